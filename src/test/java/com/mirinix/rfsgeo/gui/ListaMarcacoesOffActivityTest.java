/*
 * Robolectric tests for the off-line punch list screen. Punches recorded off-line through
 * ControleAplicativo are listed newest first, sent in one batch after a network-password prompt,
 * and then flagged as sent. preparar clears the fake server and logs in one employee before each
 * test. The first test goes from the drawer to the list and checks the empty-password error, the
 * upload, and the success screen. It then recreates the activity and checks that nothing is left
 * pending. The second test checks that the history screen offers the upload and opens the password
 * prompt directly.
 */
package com.mirinix.rfsgeo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.List;

import servidor.ServidorRfs;

/** Listar e enviar as marcações off-line. */
@RunWith(RobolectricTestRunner.class)
public class ListaMarcacoesOffActivityTest {

    /**
     * Fake server shared by both tests; it is cleared in preparar so punch counts start from zero.
     */
    private ServidorRfs servidor;

    @Before
    public void preparar() throws Exception {
        servidor = AppEmTeste.servidor();
        servidor.limpar();
        // Logging in with key C123456 yields registration "12345", the key the tests use
        // afterwards to read both the server and the local off-line store.
        AppEmTeste.logar("C123456", "segredo1");
    }

    /** Toca no botão de envio, digita a senha e toca em "Enviar". */
    private static void enviarComSenha(ListaMarcacoesOffActivity tela, String senha) {
        // The upload button opens the password AlertDialog. getLatestDialog finds it because it is
        // the most recent dialog shown.
        tela.findViewById(R.id.fab_upload_marcacoes).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.edSenhaUpload)).setText(senha);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the caller checks
        // dialogs or the finishing state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listaPendentesEEnviaOLote() throws Exception {
        ControleAplicativo.getInstance().registrarPontoOffLine("09/06/2026 08:01", "12345", -25.41, -49.26, "off");
        ControleAplicativo.getInstance().registrarPontoOffLine("09/06/2026 12:02", "12345", -25.42, -49.27, "off");
        // The drawer lives in MainActivity, so the list is reached through its off-line menu item,
        // not by building the list activity directly.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_marcacao_offline));
        ListaMarcacoesOffActivity tela = AppEmTeste.abrirProxima(main, ListaMarcacoesOffActivity.class);

        ListView lista = tela.findViewById(R.id.lvListMarcacoes);
        // The adapter is attached after a background load, so the test waits for it before reading
        // rows.
        AppEmTeste.esperar(() -> lista.getAdapter() != null);
        // Item 0 is the later of the two punches, which shows the list is ordered newest first.
        assertEquals("09/06/2026 12:02", ((MarcacaoOffLine) lista.getAdapter().getItem(0)).getData());
        View linha = lista.getAdapter().getView(0, null, lista);
        // A row for a punch not yet sent draws its date in bold.
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) linha.findViewById(R.id.tvDataMarcacao)).getTypeface());

        // An empty password is rejected with a dialog before anything is uploaded.
        enviarComSenha(tela, "");
        AppEmTeste.esperarDialogo("Informe a senha de rede!");

        enviarComSenha(tela, "segredo1");
        AppEmTeste.esperar(tela::isFinishing);
        // Both punches reach the server. Index 1 holds the earlier time and index 0 the later
        // latitude, so the server keeps them newest first too.
        List<ServidorRfs.Marcacao> recebidas = servidor.empregado("12345").getMarcacoes();
        assertEquals(2, recebidas.size());
        assertEquals("09/06/2026 08:01", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(recebidas.get(1).data));
        assertEquals(-25.42, recebidas.get(0).latitude, 1e-9);
        // After the upload, the local records remain and each one reports isEnviado true.
        for (MarcacaoOffLine m : ControleAplicativo.getInstance().listarMarcacoesOff("12345")) {
            assertTrue(m.isEnviado());
        }
        SucessoTransmissaoActivity sucesso = AppEmTeste.abrirProxima(tela, SucessoTransmissaoActivity.class);
        assertEquals("Ana Paula Souza", ((TextView) sucesso.findViewById(R.id.tvNomeTransmissao)).getText().toString());
        // The server history returned to the success screen starts with the later punch.
        assertEquals("09/06/2026 12:02", ControleAplicativo.getInstance().listarMarcacoes(sucesso, "12345").getListaMarcacoesRetorno().get(0).getDataExibicao());

        // Girar a tela recria a activity sem empilhar outra lista.
        ListaMarcacoesOffActivity denovo = Robolectric.buildActivity(ListaMarcacoesOffActivity.class).setup().recreate().get();
        // A single fragment after recreate means the list fragment is not added a second time.
        assertEquals(1, denovo.getSupportFragmentManager().getFragments().size());
        enviarComSenha(denovo, "segredo1");
        // Every punch is already sent, so a new upload attempt only reports that nothing is
        // pending.
        AppEmTeste.esperarDialogo("Sem marcações pendentes de transmissão!");
    }

    @Test
    public void historicoPerguntaSeEnviaAsPendentesEAbreASenha() throws Exception {
        // One pending off-line punch is what makes the history screen ask about sending.
        ControleAplicativo.getInstance().registrarPontoOffLine("09/06/2026 08:01", "12345", -25.41, -49.26, "off");
        // As Tasks rodam assim que iniciadas, antes de o onResume do histórico seguir (como pode
        // acontecer no aparelho).
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening MainActivity while logged in with pending punches raises this question.
        AppEmTeste.esperarDialogo("Enviar marcações off-line agora?");
        // Accepting starts the list screen. That screen shows the password prompt on its own,
        // without the upload button being tapped.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListaMarcacoesOffActivity tela = AppEmTeste.abrirProxima(main, ListaMarcacoesOffActivity.class);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The dialog found is the upload prompt, recognised by its password field.
        assertNotEquals(null, prompt.findViewById(R.id.edSenhaUpload));
    }
}
