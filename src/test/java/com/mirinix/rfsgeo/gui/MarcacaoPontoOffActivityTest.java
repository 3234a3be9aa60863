/*
 * Robolectric tests of off-line punching. With the server stopped, the on-line screen offers
 * off-line mode. MarcacaoPontoOffActivity takes a GPS position whose time must match the device
 * clock, checks the password locally, and stores the punch through ControleAplicativo. It then
 * starts the success screen with isOffline set. The other tests cover a GPS time far from the
 * device clock, an employee allowed off-line only at lunch, and the one-hour question raised by an
 * already stored off-line punch.
 */
package com.mirinix.rfsgeo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirinix.rfsgeo.AppEmTeste;
import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.pojo.MarcacaoOffLine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** Marcar o ponto sem o servidor. */
@RunWith(RobolectricTestRunner.class)
public class MarcacaoPontoOffActivityTest {

    @Before
    public void preparar() throws Exception {
        // Clearing the server keeps earlier tests' data out of each test.
        AppEmTeste.servidor().limpar();
        // The off-line screen also needs fine location to take GPS positions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** As primeiras posições são descartadas: manda seis, todas com a hora dada. */
    private static void gps(double lat, double lon, long hora) {
        for (int i = 0; i < 6; i++) {
            AppEmTeste.posicaoGps(lat, lon, hora, false);
        }
    }

    @Test
    public void servidorForaMarcaOffLineNoAparelho() throws Exception {
        AppEmTeste.logar("C123456", "segredo1");
        // The server is stopped after login, so login works but the punch screen cannot reach it.
        AppEmTeste.pararServidor();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // marcarPonto first opens the on-line screen, which offers off-line mode after its server
        // call fails.
        main.marcarPonto();
        MarcacaoPontoActivity online = AppEmTeste.abrirProxima(main, MarcacaoPontoActivity.class);
        AppEmTeste.esperarDialogo("Deseja marcar ponto no modo OFF-LINE?");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MarcacaoPontoOffActivity tela = AppEmTeste.abrirProxima(online, MarcacaoPontoOffActivity.class);

        long agora = System.currentTimeMillis();
        gps(-25.4100, -49.2600, agora);
        TextView gpsTexto = tela.findViewById(R.id.txtTituloGps);
        // This position is accepted for C123456 with the off-line authorisation message.
        AppEmTeste.esperar(() -> "autorizado a marcar OFF-LINE!".equals(gpsTexto.getText().toString()));

        ((EditText) tela.findViewById(R.id.edSenha)).setText("errada");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The wrong password is rejected without the server, with a dialog.
        tela.clickRegistrarPontoOff(null);
        AppEmTeste.esperarDialogo("Senha inválida!");

        ((EditText) tela.findViewById(R.id.edSenha)).setText("segredo1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tela.clickRegistrarPontoOff(null);
        AppEmTeste.esperar(tela::isFinishing);

        // Exactly one record is stored under 12345, carrying the GPS time formatted to the minute
        // and the sent latitude.
        List<MarcacaoOffLine> linhas = ControleAplicativo.getInstance().listarMarcacoesOff("12345");
        assertEquals(1, linhas.size());
        String dataHora = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(agora);
        assertEquals(dataHora, linhas.get(0).getData());
        assertEquals(-25.41, linhas.get(0).getLatitude(), 1e-9);
        // The success screen is started with isOffline true; building it from that intent shows
        // the stored time.
        Intent sucesso = shadowOf(tela).getNextStartedActivity();
        assertTrue(sucesso.getBooleanExtra("isOffline", false));
        SucessoMarcacaoActivity telaSucesso = Robolectric.buildActivity(SucessoMarcacaoActivity.class, sucesso).setup().get();
        assertEquals(dataHora, ((TextView) telaSucesso.findViewById(R.id.tvDataHoraMarcacao)).getText().toString());
    }

    @Test
    public void horaDoGpsLongeDoRelogioDoAparelhoEhRecusada() throws Exception {
        AppEmTeste.logar("C123456", "segredo1");
        MarcacaoPontoOffActivity tela = Robolectric.buildActivity(MarcacaoPontoOffActivity.class).setup().get();
        // A GPS time 15 minutes behind the device clock triggers the discrepancy error.
        gps(-25.4100, -49.2600, System.currentTimeMillis() - 15 * 60_000L);
        AppEmTeste.esperarDialogo("Erro ao obter localização, data e hora - Diferença significativa entre GPS e horário do sistema.");
        // Nothing is stored; for an employee with no off-line punches the list call returns null,
        // not an empty list.
        assertTrue(ControleAplicativo.getInstance().listarMarcacoesOff("12345") == null);
    }

    @Test
    public void liberacaoAlmSoAutorizaDasOnzeAsQuinze() throws Exception {
        // C345678 is an employee whose off-line use is limited to lunch time.
        AppEmTeste.logar("C345678", "segredo3");
        MarcacaoPontoOffActivity tela = Robolectric.buildActivity(MarcacaoPontoOffActivity.class).setup().get();
        // The expected text depends on the real device hour: at 14h the punch is authorised, at
        // 15h it is refused, since the upper bound is exclusive.
        int hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        gps(-25.4100, -49.2600, System.currentTimeMillis());
        String esperado = hora >= 11 && hora < 15 ? "autorizado a marcar OFF-LINE!"
                : "uso OFF-LINE liberado apenas no horário de almoço (11h-15h) !";
        TextView gpsTexto = tela.findViewById(R.id.txtTituloGps);
        AppEmTeste.esperar(() -> esperado.equals(gpsTexto.getText().toString()));
    }

    @Test
    public void marcacaoOffLineDeAgoraPedeConfirmacaoDeUmaHora() throws Exception {
        AppEmTeste.logar("C123456", "segredo1");
        long agora = System.currentTimeMillis();
        // An off-line punch is stored for the current minute before the screen opens.
        ControleAplicativo.getInstance().registrarPontoOffLine(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(agora), "12345", -25.41, -49.26, "off");
        MarcacaoPontoOffActivity tela = Robolectric.buildActivity(MarcacaoPontoOffActivity.class).setup().get();
        gps(-25.4100, -49.2600, agora);
        // The alert panel appears once the position is accepted while a punch from the same minute
        // is stored.
        AppEmTeste.esperar(() -> tela.findViewById(R.id.llAlerta).getVisibility() == View.VISIBLE);
        ((EditText) tela.findViewById(R.id.edSenha)).setText("segredo1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tela.clickRegistrarPontoOff(null);
        // The one-hour question appears, and the stored count stays at 1 until it is answered.
        AppEmTeste.esperarDialogo("Deseja marcar o ponto com MENOS de 1 hora de intervalo?");
        assertEquals(1, ControleAplicativo.getInstance().listarMarcacoesOff("12345").size());
    }
}
