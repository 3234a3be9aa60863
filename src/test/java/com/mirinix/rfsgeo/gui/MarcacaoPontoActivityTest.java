package com.mirinix.rfsgeo.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirinix.rfsgeo.AppEmTeste;
import com.mirinix.rfsgeo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import servidor.ServidorRfs;

/** J4: marcar o ponto on-line. */
@RunWith(RobolectricTestRunner.class)
public class MarcacaoPontoActivityTest {

    private static final long HORA = 3600_000L;
    private ServidorRfs servidor;
    private Date agoraServidor;

    @Before
    public void preparar() throws Exception {
        servidor = AppEmTeste.servidor();
        servidor.limpar();
        agoraServidor = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("10/06/2026 09:00");
        servidor.ajustarRelogio(agoraServidor);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private MarcacaoPontoActivity abrirPeloMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_marcacao_ponto));
        MarcacaoPontoActivity tela = AppEmTeste.abrirProxima(main, MarcacaoPontoActivity.class);
        TextView hora = tela.findViewById(R.id.textViewHora);
        AppEmTeste.esperar(() -> "09:00".equals(hora.getText().toString()));
        return tela;
    }

    @Test
    public void marcaNaBaseEMostraSucesso() throws Exception {
        servidor.adicionarMarcacao("12345", new Date(agoraServidor.getTime() - 7 * 24 * HORA));
        AppEmTeste.logar("C123456", "segredo1");
        MarcacaoPontoActivity tela = abrirPeloMenu();
        assertEquals("10/06/2026", ((TextView) tela.findViewById(R.id.textViewData)).getText().toString());

        AppEmTeste.posicaoGps(-25.4285, -49.2734, System.currentTimeMillis(), false);
        TextView gps = tela.findViewById(R.id.txtTituloGps);
        AppEmTeste.esperar(() -> gps.getText().toString().equals("Você está na Base Centro."));
        ImageView resultado = tela.findViewById(R.id.imgResultadoLocalizacao);
        assertEquals(R.mipmap.success, shadowOf(resultado.getDrawable()).getCreatedFromResId());

        ((EditText) tela.findViewById(R.id.edSenha)).setText("segredo1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tela.clickRegistrarPonto(null);
        AppEmTeste.esperar(tela::isFinishing);
        assertEquals(2, servidor.empregado("12345").getMarcacoes().size());
        SucessoMarcacaoActivity sucesso = AppEmTeste.abrirProxima(tela, SucessoMarcacaoActivity.class);
        TextView dataHora = sucesso.findViewById(R.id.tvDataHoraMarcacao);
        AppEmTeste.esperar(() -> "10/06/2026 09:00".equals(dataHora.getText().toString()));
    }
}
