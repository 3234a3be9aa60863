package com.mirinix.rfsgeo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.PrefsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: abrir o app deslogado. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void abreDeslogadoComMenuOffESobre() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Sobre", toolbar.getTitle().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.nav_entrar));
        assertNull(nav.getMenu().findItem(R.id.nav_marcacao_ponto));
        TextView ambiente = activity.findViewById(R.id.txtAmbienteApp);
        assertEquals("Versão 1.0 - Desenvolvimento", ambiente.getText().toString());

        String uuid = PrefsController.getUUIDEqpto(RuntimeEnvironment.getApplication());
        assertEquals(8, uuid.length());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(uuid, PrefsController.getUUIDEqpto(RuntimeEnvironment.getApplication()));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragments_home) instanceof SobreFragment);
    }
}
