/*
 * Robolectric tests for the employee selection screen, opened from MainActivity in two ways:
 * clickTrocarEmpregado, which only switches employees, and gerenciarEmpregados, which also allows
 * removal. Before each test the fake server is emptied and two keys are logged in, so the list
 * must load exactly two rows. The shared state checked after each UI action is in PrefsController
 * and in the stored employees from ControleAplicativo. listaCarregada and removerComSim handle the
 * asynchronous list load and the confirmation dialog.
 */
package com.mirinix.rfsgeo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirinix.rfsgeo.AppEmTeste;
import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.controle.PrefsController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Gerenciar e trocar os empregados do aparelho. */
@RunWith(RobolectricTestRunner.class)
public class SelecaoEmpregadoActivityTest {

    /**
     * Application context, used to read the preferences that the screen writes.
     */
    private Context app;

    @Before
    public void preparar() throws Exception {
        // Clearing first keeps employees from an earlier test out of the list. The two logins that
        // follow give row 0 the key C123456 (registration 12345) and row 1 registration 34567.
        AppEmTeste.servidor().limpar();
        AppEmTeste.logar("C123456", "segredo1");
        AppEmTeste.logar("C345678", "segredo3");
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls until the adapter is set and holds exactly quantidade rows, because the list fills
     * after the activity starts. Tests then build rows straight from the adapter.
     */
    private static ListView listaCarregada(SelecaoEmpregadoActivity tela, int quantidade) {
        ListView lista = tela.findViewById(R.id.lvListEmpregados);
        AppEmTeste.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == quantidade);
        return lista;
    }

    private static void removerComSim(ListView lista, int posicao) {
        // Builds a fresh row with a null convertView, so the click reaches whatever handler
        // getView attaches to the remove column for that position.
        lista.getAdapter().getView(posicao, null, lista).findViewById(R.id.llColunaExcluirEmpregado).performClick();
        assertEquals("Deseja remover o empregado deste aparelho?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirms with the positive button. Idling the main looper then runs the posted work, so
        // the removal has finished before the caller asserts anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trocaPeloCabecalhoSemColunaDeRemover() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The header path. Here the remove column is expected to stay hidden.
        main.clickTrocarEmpregado(null);
        SelecaoEmpregadoActivity tela = AppEmTeste.abrirProxima(main, SelecaoEmpregadoActivity.class);
        ListView lista = listaCarregada(tela, 2);
        View linha = lista.getAdapter().getView(0, null, lista);
        // INVISIBLE rather than GONE, so the column is hidden but still takes its space in the
        // row.
        assertEquals(View.INVISIBLE, linha.findViewById(R.id.llColunaExcluirEmpregado).getVisibility());
        assertTrue(((TextView) linha.findViewById(R.id.tvLiberacao)).getText().toString().contains("fora da base dia todo / off-line: SIM"));

        // Picking row 0 writes both registration and key to the preferences and closes the screen.
        lista.performItemClick(linha, 0, 0);
        assertEquals("12345", PrefsController.getRegistroEmpregado(app));
        assertEquals("C123456", PrefsController.getChaveEmpregado(app));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void removerOAtualTrocaERemoverOUltimoSai() {
        ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class).setup();
        // Management path, where the remove column is VISIBLE.
        controle.get().gerenciarEmpregados();
        SelecaoEmpregadoActivity tela = AppEmTeste.abrirProxima(controle.get(), SelecaoEmpregadoActivity.class);
        ListView lista = listaCarregada(tela, 2);
        assertEquals(View.VISIBLE, lista.getAdapter().getView(0, null, lista).findViewById(R.id.llColunaExcluirEmpregado).getVisibility());

        // Removes row 1 (registration 34567). The list drops to one row, the employee is deleted,
        // and the preferences point at 12345.
        removerComSim(lista, 1);
        listaCarregada(tela, 1);
        assertNull(ControleAplicativo.getInstance().loadEmpregado("34567"));
        assertEquals("12345", PrefsController.getRegistroEmpregado(app));

        // Removing the last employee closes the screen and clears the logged-in flag.
        removerComSim(lista, 0);
        AppEmTeste.esperar(tela::isFinishing);
        assertFalse(PrefsController.getIsLogado(app));
        // Pausing and resuming MainActivity makes it rebuild the drawer, which then offers the
        // nav_entrar item.
        controle.pause().resume();
        NavigationView nav = controle.get().findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_entrar) != null);

        // The finishing screen's views still respond. Its add button starts LoginActivity, read
        // back as the next started intent.
        tela.findViewById(R.id.fab_incluir_empregado).performClick();
        Intent login = shadowOf(tela).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
