/*
 * Robolectric tests of MainActivity start-up. The first test opens the app with nobody logged in.
 * It checks the About screen, the logged-out menu, the environment label, and the device id kept
 * in preferences across launches. The second test logs in two employees and checks that onResume
 * refreshes the cached last punch of each. It also checks that a second resume soon after does not
 * refresh again.
 */
package com.mirinix.rfsgeo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirinix.rfsgeo.AppEmTeste;
import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.controle.PrefsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Abrir o app deslogado. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void abreDeslogadoComMenuOffESobre() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs posted UI work, such as loading the About text into the WebView, before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Sobre", toolbar.getTitle().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.nav_entrar));
        // Logged out, the menu offers Enter but has no punch item.
        assertNull(nav.getMenu().findItem(R.id.nav_marcacao_ponto));
        TextView ambiente = activity.findViewById(R.id.txtAmbienteApp);
        assertEquals("Versão 1.0 - Desenvolvimento", ambiente.getText().toString());
        WebView descricao = activity.findViewById(R.id.wvDescSobre);
        assertTrue(shadowOf(descricao).getLastLoadData().data.contains("Registro de ponto eletrônico"));

        // The equipment id is created on the first launch and is eight characters long.
        String uuid = PrefsController.getUUIDEqpto(RuntimeEnvironment.getApplication());
        assertEquals(8, uuid.length());
        // A second launch reuses the stored id instead of creating a new one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(uuid, PrefsController.getUUIDEqpto(RuntimeEnvironment.getApplication()));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragments_home) instanceof SobreFragment);
    }

    /** Com dois empregados, o onResume atualiza o cache de ambos, no máximo a cada 2 minutos. */
    @Test
    public void resumeAtualizaCacheDeTodosOsEmpregados() throws Exception {
        AppEmTeste.servidor().limpar();
        Date agora = new Date();
        // The server gets a punch for registration 23456 one hour ago (3600_000 ms).
        AppEmTeste.servidor().adicionarMarcacao("23456", new Date(agora.getTime() - 3600_000L));
        AppEmTeste.logar("C234567", "segredo2");
        AppEmTeste.logar("C123456", "segredo1");
        // Logging in alone does not fill 23456's cached last punch; only the resume refresh does.
        assertNull(ControleAplicativo.getInstance().loadEmpregado("23456").getDataUltimaMarcacao());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String esperado = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(agora.getTime() - 3600_000L));
        // The refresh runs in the background and stores the punch formatted to the minute, so the
        // test polls until it matches.
        AppEmTeste.esperar(() -> esperado.equals(ControleAplicativo.getInstance().loadEmpregado("23456").getDataUltimaMarcacao()));
        // The time of the last all-employees refresh is saved as a non-empty preference.
        assertTrue(PrefsController.getUltimaAtuCacheTodos(RuntimeEnvironment.getApplication()).length() > 0);

        // A newer punch is added, so any further refresh would change the cached value.
        AppEmTeste.servidor().adicionarMarcacao("23456", agora);
        // Pausing and resuming right away falls inside the two-minute window since the last
        // refresh.
        controller.pause().resume();
        // Waiting, sleeping and waiting again gives any background refresh started by the resume
        // time to finish before the check.
        AppEmTeste.esperar(() -> true);
        Thread.sleep(500);
        AppEmTeste.esperar(() -> true);
        // The cache still holds the older punch, which shows the second resume skipped the
        // refresh.
        assertEquals(esperado, ControleAplicativo.getInstance().loadEmpregado("23456").getDataUltimaMarcacao());
    }
}
