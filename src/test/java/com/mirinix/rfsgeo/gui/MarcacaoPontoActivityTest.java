/*
 * Robolectric tests of the on-line punch screen MarcacaoPontoActivity. preparar pins the fake
 * server's clock and grants fine location, so the screen shows 09:00. The GPS positions sent
 * through AppEmTeste.posicaoGps then decide whether the employee may punch. The helpers open the
 * screen from the drawer, wait for the server time, send a position, type the password and tap
 * register. The tests cover success, the interval questions (under 1 hour, under 11 hours, no
 * weekly 24-hour rest), validation errors and a fake-GPS refusal. They also cover the server-down
 * error, the 45-second clock refresh done by BroadcastService, and fingerprint use with the stored
 * password.
 */
package com.mirinix.rfsgeo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.Switch;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirinix.rfsgeo.AppEmTeste;
import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.PrefsController;
import com.mirinix.rfsgeo.service.BroadcastService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import keystore.ProvedorAndroidKeyStore;
import servidor.ServidorRfs;

/** Marcar o ponto on-line. */
@RunWith(RobolectricTestRunner.class)
public class MarcacaoPontoActivityTest {

    /**
     * One hour in milliseconds; punch times are written as offsets from agoraServidor.
     */
    private static final long HORA = 3600_000L;
    private ServidorRfs servidor;
    /**
     * The server's pinned "now". Placing punches relative to it makes the interval checks
     * independent of the real clock.
     */
    private Date agoraServidor;

    @Before
    public void preparar() throws Exception {
        servidor = AppEmTeste.servidor();
        servidor.limpar();
        agoraServidor = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("10/06/2026 09:00");
        // The screen's date and time come from this server clock, which is why they read
        // 10/06/2026 and 09:00.
        servidor.ajustarRelogio(agoraServidor);
        // The screen needs fine location before it accepts GPS positions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private MarcacaoPontoActivity abrirPeloMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_marcacao_ponto));
        MarcacaoPontoActivity tela = AppEmTeste.abrirProxima(main, MarcacaoPontoActivity.class);
        TextView hora = tela.findViewById(R.id.textViewHora);
        // Seeing 09:00 proves the server time was fetched before the test goes on.
        AppEmTeste.esperar(() -> "09:00".equals(hora.getText().toString()));
        return tela;
    }

    @Test
    public void marcaNaBaseEMostraSucesso() throws Exception {
        // A punch a week earlier satisfies every interval rule, so registering asks no question.
        servidor.adicionarMarcacao("12345", new Date(agoraServidor.getTime() - 7 * 24 * HORA));
        AppEmTeste.logar("C123456", "segredo1");
        MarcacaoPontoActivity tela = abrirPeloMenu();
        assertEquals("10/06/2026", ((TextView) tela.findViewById(R.id.textViewData)).getText().toString());

        AppEmTeste.posicaoGps(-25.4285, -49.2734, System.currentTimeMillis(), false);
        TextView gps = tela.findViewById(R.id.txtTituloGps);
        // For C123456 this position yields the base message and the success icon.
        AppEmTeste.esperar(() -> gps.getText().toString().equals("Você está na Base Centro."));
        ImageView resultado = tela.findViewById(R.id.imgResultadoLocalizacao);
        assertEquals(R.mipmap.success, shadowOf(resultado.getDrawable()).getCreatedFromResId());

        ((EditText) tela.findViewById(R.id.edSenha)).setText("segredo1");
        // Advancing the main looper two seconds runs any work the screen scheduled after the text
        // change before the register call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tela.clickRegistrarPonto(null);
        AppEmTeste.esperar(tela::isFinishing);
        // The server now holds the week-old punch plus the new one.
        assertEquals(2, servidor.empregado("12345").getMarcacoes().size());
        SucessoMarcacaoActivity sucesso = AppEmTeste.abrirProxima(tela, SucessoMarcacaoActivity.class);
        TextView dataHora = sucesso.findViewById(R.id.tvDataHoraMarcacao);
        // The success screen shows the server's time, not the device clock.
        AppEmTeste.esperar(() -> "10/06/2026 09:00".equals(dataHora.getText().toString()));
    }

    /** Loga, abre a tela, manda a posição na base, digita a senha e toca em marcar. */
    private MarcacaoPontoActivity marcarComSenha(String chave, String senha, String digitada, double lat, double lon) throws Exception {
        AppEmTeste.logar(chave, senha);
        MarcacaoPontoActivity tela = abrirPeloMenu();
        AppEmTeste.posicaoGps(lat, lon, System.currentTimeMillis(), false);
        // The login form becomes visible once the position is accepted; only then is the password
        // typed.
        AppEmTeste.esperar(() -> tela.findViewById(R.id.llusuario_login_form).getVisibility() == View.VISIBLE);
        ((EditText) tela.findViewById(R.id.edSenha)).setText(digitada);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tela.clickRegistrarPonto(null);
        // Idling makes the result of the register call, a dialog or finishing, visible to the
        // caller.
        shadowOf(Looper.getMainLooper()).idle();
        return tela;
    }

    @Test
    public void intervaloMenorQueUmaHoraPerguntaEMarcaComSim() throws Exception {
        // A last punch half an hour earlier triggers the one-hour question.
        servidor.adicionarMarcacao("12345", new Date(agoraServidor.getTime() - HORA / 2));
        MarcacaoPontoActivity tela = marcarComSenha("C123456", "segredo1", "segredo1", -25.4285, -49.2734);
        assertEquals("Deseja marcar o ponto com MENOS de 1 hora de intervalo?", AppEmTeste.ultimaMensagem());
        // Nothing is sent until the question is answered.
        assertEquals(1, servidor.empregado("12345").getMarcacoes().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppEmTeste.esperar(tela::isFinishing);
        assertEquals(2, servidor.empregado("12345").getMarcacoes().size());
    }

    @Test
    public void intervaloMenorQueOnzeHorasPergunta() throws Exception {
        // Ten hours since the last punch is under 11, so the 11-hour question appears instead of
        // the one-hour one.
        servidor.adicionarMarcacao("12345", new Date(agoraServidor.getTime() - 10 * HORA));
        marcarComSenha("C123456", "segredo1", "segredo1", -25.4285, -49.2734);
        assertEquals("Deseja marcar o ponto com MENOS de 11 horas de intervalo?", AppEmTeste.ultimaMensagem());
    }

    @Test
    public void semDescansoDe24HorasPergunta() throws Exception {
        // Twelve punches 12 hours apart span the last six days with no 24-hour gap. The newest is
        // 12 hours old, so only the weekly-rest question applies.
        for (int i = 1; i <= 12; i++) {
            servidor.adicionarMarcacao("12345", new Date(agoraServidor.getTime() - i * 12 * HORA));
        }
        marcarComSenha("C123456", "segredo1", "segredo1", -25.4285, -49.2734);
        assertEquals("Deseja marcar o ponto sem um descanso semanal de 24 horas?", AppEmTeste.ultimaMensagem());
    }

    @Test
    public void senhaVaziaMostraErro() throws Exception {
        // An empty password is caught on the screen with a dialog.
        marcarComSenha("C123456", "segredo1", "", -25.4285, -49.2734);
        assertEquals("Informe a senha de rede!", AppEmTeste.ultimaMensagem());
    }

    @Test
    public void foraDaBaseSemLiberacaoNaoAutorizaEGpsFalsoEhRecusado() throws Exception {
        // For C234567, the same position that succeeds for C123456 gives the failure icon and
        // offers the update-location panel.
        AppEmTeste.logar("C234567", "segredo2");
        MarcacaoPontoActivity tela = abrirPeloMenu();
        AppEmTeste.posicaoGps(-25.4285, -49.2734, System.currentTimeMillis(), false);
        ImageView resultado = tela.findViewById(R.id.imgResultadoLocalizacao);
        AppEmTeste.esperar(() -> resultado.getDrawable() != null);
        assertEquals(R.mipmap.failure, shadowOf(resultado.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.llusuario_atualizacao_form).getVisibility());
        assertTrue(tela.findViewById(R.id.btnAtualizarLocalizacao).isEnabled());

        // Asks for a new position; the next one is flagged as mock (last argument true), and the
        // screen refuses it with a dialog.
        tela.clickAtualizaLocalizacao(null);
        AppEmTeste.posicaoGps(-25.3900, -49.2500, System.currentTimeMillis(), true);
        AppEmTeste.esperarDialogo("GPS falso detectado!!");
    }

    /** Quem pode marcar off-line recebe a oferta (ver MarcacaoPontoOffActivityTest); quem não pode, o erro. */
    @Test
    public void servidorForaDoArSemPermissaoOffLineMostraErro() throws Exception {
        AppEmTeste.logar("C234567", "segredo2");
        // The server is stopped before the screen opens, so the initial time fetch fails and its
        // error is shown in a dialog.
        AppEmTeste.pararServidor();
        Robolectric.buildActivity(MarcacaoPontoActivity.class).setup();
        AppEmTeste.esperarDialogo("Erro ao buscar data/hora do servidor: Falha de comunicação!");
    }

    @Test
    public void servicoTrazAHoraDoServidorA45SegundosEMostraFalha() throws Exception {
        AppEmTeste.logar("C123456", "segredo1");
        MarcacaoPontoActivity tela = abrirPeloMenu();
        // Opening the screen starts BroadcastService; the test then creates and starts that
        // service by hand.
        Intent servico = shadowOf(tela).getNextStartedService();
        assertEquals(BroadcastService.class.getName(), servico.getComponent().getClassName());
        Robolectric.buildService(BroadcastService.class, servico).create().startCommand(0, 1);
        // The service runs on its own looper thread named BroadcastService, which the test finds
        // and drives with idle.
        Looper fila = ShadowLooper.getAllLoopers().stream()
                .filter(l -> l.getThread().getName().equals("BroadcastService") && l.getThread().isAlive()).findFirst().get();
        shadowOf(fila).idle();

        // Um servidor que não responde não prende a thread principal.
        String url = System.getProperty("rfsgeo.urlApiDsv");
        // A socket bound on loopback that never accepts: connections to it get no HTTP answer.
        try (ServerSocket mudo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("rfsgeo.urlApiDsv", "http://127.0.0.1:" + mudo.getLocalPort() + "/api");
            long inicio = System.currentTimeMillis();
            // Advancing 45 seconds fires the periodic time request. The real elapsed time staying
            // under 5 seconds shows the main thread is not blocked by the silent server.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
            assertTrue(System.currentTimeMillis() - inicio < 5000);
        } finally {
            System.setProperty("rfsgeo.urlApiDsv", url);
        }
        shadowOf(fila).idle();

        // Moving the server clock two hours ahead makes the next 45-second tick show 11:00.
        servidor.ajustarRelogio(new Date(agoraServidor.getTime() + 2 * HORA));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        shadowOf(fila).idle();
        TextView hora = tela.findViewById(R.id.textViewHora);
        AppEmTeste.esperar(() -> "11:00".equals(hora.getText().toString()));

        // With the server stopped, the next tick shows the loading panel with the communication
        // error text.
        AppEmTeste.pararServidor();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        shadowOf(fila).idle();
        AppEmTeste.esperar(() -> tela.findViewById(R.id.llCorpoCarregando).getVisibility() == View.VISIBLE);
        assertEquals("Falha de comunicação!", ((TextView) tela.findViewById(R.id.txtErroSincHorario)).getText().toString());
    }

    /** Com sensor e digital cadastrada, a marcação usa a digital e a senha guardada no login. */
    @Test
    public void digitalMarcaComASenhaGuardada() throws Exception {
        // Installs ProvedorAndroidKeyStore before the fingerprint path is used.
        ProvedorAndroidKeyStore.instalar();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        FingerprintManager leitor = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(leitor);
        // Detected hardware, one enrolled fingerprint and a secure keyguard are set together; with
        // these the fingerprint switch is visible.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        servidor.adicionarMarcacao("12345", new Date(agoraServidor.getTime() - 7 * 24 * HORA));
        AppEmTeste.logar("C123456", "segredo1");

        MarcacaoPontoActivity tela = abrirPeloMenu();
        Switch digital = tela.findViewById(R.id.swtDigital);
        assertEquals(View.VISIBLE, digital.getVisibility());
        digital.setChecked(true);
        // Turning the switch on saves the fingerprint flag in preferences.
        assertTrue(PrefsController.getFingerPrintOk(RuntimeEnvironment.getApplication()));
        AppEmTeste.posicaoGps(-25.4285, -49.2734, System.currentTimeMillis(), false);
        AppEmTeste.esperar(() -> tela.findViewById(R.id.llusuario_login_form).getVisibility() == View.VISIBLE);
        // With fingerprint on, the password panel is hidden.
        assertEquals(View.GONE, tela.findViewById(R.id.llPainelSenha).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tela.clickRegistrarPonto(null);
        TextView mensagem = tela.findViewById(R.id.tvMensagemDigital);
        // The register tap starts fingerprint authentication and prompts for a touch.
        assertEquals("Toque o sensor", mensagem.getText().toString());
        sensor.authenticationFails();
        // A failed read keeps the screen waiting with a retry message; the following success
        // registers the punch.
        assertEquals("Reconhecimento falhou, tente novamente!", mensagem.getText().toString());
        sensor.authenticationSucceeds();
        AppEmTeste.esperar(tela::isFinishing);
        assertEquals(2, servidor.empregado("12345").getMarcacoes().size());
    }
}
