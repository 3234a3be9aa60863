/*
 * Runs the multi-user home end to end. Two logged-in employees appear as grid cells followed by a
 * management cell. Each cell's actions switch the current employee and open punching, the history
 * list or employee selection. The last step checks that the multi-user switch makes a new
 * MainActivity start on this fragment.
 */
package com.mirinix.rfsgeo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.mirinix.rfsgeo.AppEmTeste;
import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.PrefsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** A tela multiusuário. */
@RunWith(RobolectricTestRunner.class)
public class HomeMultiUsuarioFragmentTest {

    @Test
    public void gradeTrocaEmpregadoEAbreMarcacaoOuUltimas() throws Exception {
        AppEmTeste.servidor().limpar();
        // Only the employee with registration 23456 gets a punch, so that employee's history
        // starts with one entry.
        AppEmTeste.servidor().adicionarMarcacao("23456", new Date());
        AppEmTeste.logar("C234567", "segredo2");
        AppEmTeste.logar("C123456", "segredo1");
        Context app = RuntimeEnvironment.getApplication();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_multi_usuario));
        // The grid is filled after background work, so the test waits for both the view and its
        // adapter.
        AppEmTeste.esperar(() -> main.findViewById(R.id.gridView1) != null && ((GridView) main.findViewById(R.id.gridView1)).getAdapter() != null);
        GridView g = main.findViewById(R.id.gridView1);
        // There are three cells: one per logged-in employee, plus the management cell at index 2.
        assertEquals(3, g.getAdapter().getCount());
        View bruno = g.getAdapter().getView(1, null, g);
        assertEquals("C234567", ((TextView) bruno.findViewById(R.id.tvRegistro)).getText().toString());

        bruno.findViewById(R.id.llLinhaMarcarPonto).performClick();
        assertEquals("23456", PrefsController.getRegistroEmpregado(app));
        assertEquals(MarcacaoPontoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        g.getAdapter().getView(0, null, g).findViewById(R.id.llLinhaUltimas).performClick();
        assertEquals("12345", PrefsController.getRegistroEmpregado(app));
        g.getAdapter().getView(1, null, g).findViewById(R.id.llLinhaUltimas).performClick();
        assertEquals("Bruno Lima", PrefsController.getNomeEmpregado(app));
        // The row 0 click also started a history screen; this discards that intent so the next one
        // opened is the history for row 1.
        shadowOf(main).getNextStartedActivity();
        ListaMarcacoesActivity ultimas = AppEmTeste.abrirProxima(main, ListaMarcacoesActivity.class);
        ListView lista = ultimas.findViewById(R.id.lvListMarcacoes);
        AppEmTeste.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1);
        AppEmTeste.servidor().adicionarMarcacao("23456", new Date());
        ((MarcacaoHistoricoFragment) ultimas.getSupportFragmentManager().findFragmentById(R.id.layout_fragments_lista_marcacoes)).onRefresh();
        // onRefresh reloads from the server, so the second punch added above brings the list to
        // two entries.
        AppEmTeste.esperar(() -> lista.getAdapter().getCount() == 2);
        // Girar a tela recria a activity sem empilhar outra lista.
        assertEquals(1, Robolectric.buildActivity(ListaMarcacoesActivity.class).setup().recreate().get().getSupportFragmentManager().getFragments().size());

        g.getAdapter().getView(2, null, g).findViewById(R.id.llGerenciarEmpregados).performClick();
        assertEquals(SelecaoEmpregadoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ((Switch) main.findViewById(R.id.swtTelaIncial)).setChecked(true);
        // Turning the switch on stores the multi-user home preference, which a fresh MainActivity
        // reads to show this fragment.
        assertTrue(PrefsController.getIsHomeMultiusuario(app));
        MainActivity outra = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(outra.getSupportFragmentManager().findFragmentById(R.id.layout_fragments_home) instanceof HomeMultiUsuarioFragment);
    }
}
