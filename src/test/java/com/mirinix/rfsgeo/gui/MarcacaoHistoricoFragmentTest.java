/*
 * Robolectric test of the punch history fragment shown in MainActivity's home area. It lists the
 * server's punches newest first with a status tick per row, filters to today with a switch, and
 * reloads on onRefresh. When communication fails, it replaces the list with an error panel and the
 * cached last punch. The fake server is cleared first, then steered by adding punches or stopping
 * it.
 */
package com.mirinix.rfsgeo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.mirinix.rfsgeo.AppEmTeste;
import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.pojo.MarcacaoHistorico;
import com.mirinix.rfsgeo.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** As marcações do servidor no histórico da MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MarcacaoHistoricoFragmentTest {

    /**
     * One hour in milliseconds, used to place punches relative to midnight.
     */
    private static final long HORA = 3600_000L;

    @Before
    public void servidor() throws Exception {
        AppEmTeste.servidor().limpar();
    }

    /**
     * Inflates row posicao through the adapter and returns the resource id its status tick was
     * created from, so it can be compared with R.drawable constants.
     */
    private static int desenho(ListView lista, int posicao) {
        View linha = lista.getAdapter().getView(posicao, null, lista);
        return shadowOf(((ImageView) linha.findViewById(R.id.tickStatusMarcacao)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listaFiltraAtualizaEMostraErroComServidorFora() throws Exception {
        Date agora = new Date();
        // Punches are placed around today's midnight: 36 hours before falls two days back and 12
        // hours before falls yesterday, so only the one at agora is today.
        long meiaNoite = DateUtil.zerarHora(agora).getTime();
        AppEmTeste.servidor().adicionarMarcacao("12345", new Date(meiaNoite - 36 * HORA));
        AppEmTeste.servidor().adicionarMarcacao("12345", agora);
        AppEmTeste.servidor().adicionarMarcacao("12345", new Date(meiaNoite - 12 * HORA));
        AppEmTeste.logar("C123456", "segredo1");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tela = main.findViewById(R.id.layout_fragments_home);
        ListView lista = tela.findViewById(R.id.lvListMarcacoes);
        // The adapter is set after a background load, so the test waits for all three rows.
        AppEmTeste.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
        String hoje = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(agora);
        // Row 0 is the current punch, so rows are newest first.
        assertEquals(hoje, ((MarcacaoHistorico) lista.getAdapter().getItem(0)).getDataExibicao());
        // The ticks differ by row: the newest shows the received tick, yesterday's the sent tick,
        // and the oldest the processed tick.
        assertEquals(R.drawable.tick_recebido_mirinix, desenho(lista, 0));
        assertEquals(R.drawable.tick_enviado_sap, desenho(lista, 1));
        assertEquals(R.drawable.tick_processado_sap, desenho(lista, 2));

        ((Switch) tela.findViewById(R.id.swtSomenteHoje)).setChecked(true);
        // With the switch on, only today's punch remains.
        AppEmTeste.esperar(() -> lista.getAdapter().getCount() == 1);

        AppEmTeste.servidor().adicionarMarcacao("12345", agora);
        MarcacaoHistoricoFragment fragment = (MarcacaoHistoricoFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_fragments_home);
        // onRefresh fetches again; the filter stays on, so the new punch from today brings the
        // count to 2.
        fragment.onRefresh();
        AppEmTeste.esperar(() -> lista.getAdapter().getCount() == 2);

        // With the server stopped, the next refresh fails.
        AppEmTeste.pararServidor();
        fragment.onRefresh();
        View erro = tela.findViewById(R.id.llPainelErroHistorico);
        AppEmTeste.esperar(() -> erro.getVisibility() == View.VISIBLE);
        assertEquals("Falha de comunicação!", ((TextView) tela.findViewById(R.id.msgErroHistorico)).getText().toString());
        assertEquals(View.GONE, tela.findViewById(R.id.llPainelMarcacoes).getVisibility());
        // The cached-last-punch line uses a two-digit year, unlike the list rows.
        String ultima = "Última marcação: " + new SimpleDateFormat("dd/MM/yy HH:mm").format(agora);
        assertEquals(ultima, ((TextView) tela.findViewById(R.id.textViewUltimaMarcacaoCache)).getText().toString());
        assertTrue(tela.findViewById(R.id.llCacheUltima).getVisibility() == View.VISIBLE);
        // The today switch is hidden while the error panel is shown.
        assertEquals(View.GONE, tela.findViewById(R.id.swtSomenteHoje).getVisibility());

        // O servidor volta: a lista e o filtro "somente hoje" voltam também.
        AppEmTeste.servidor().adicionarMarcacao("12345", agora);
        // Once the server answers again, the list panel and the switch come back.
        fragment.onRefresh();
        AppEmTeste.esperar(() -> tela.findViewById(R.id.llPainelMarcacoes).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.swtSomenteHoje).getVisibility());
    }
}
