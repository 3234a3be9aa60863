/*
 * Checks how PrefsController handles the password and logout, reading Robolectric's
 * SharedPreferences directly where the stored form matters.
 */
package com.mirinix.rfsgeo.controle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsControllerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void senhaVoltaIgualEOGravadoNaoEhASenha() {
        PrefsController.setSenhaEmpregado(app, "Çenha de rede ã 123");
        assertEquals("Çenha de rede ã 123", PrefsController.getSenhaEmpregado(app));
        // The raw value under tokenv2 in configAppRfsv2 must not contain the password's digits, so
        // the password is not stored as plain text, while non-ASCII characters still round-trip.
        assertFalse(app.getSharedPreferences("configAppRfsv2", 0).getString("tokenv2", "").contains("123"));
        PrefsController.setSenhaEmpregado(app, "");
        // An empty password is allowed and comes back as an empty string.
        assertEquals("", PrefsController.getSenhaEmpregado(app));
        // As preferências com a senha não vão para o backup do aparelho.
        assertEquals(0, app.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
    }

    @Test
    public void sairLimpaASessaoEMantemOAparelho() {
        // Device-level values are set alongside session values to check which group logout keeps.
        PrefsController.setUUIDEqpto(app, "abcd1234");
        PrefsController.setUltimaAtuCacheTodos(app, "99");
        PrefsController.setRegistroEmpregado(app, "12345");
        PrefsController.setChaveEmpregado(app, "C123456");
        PrefsController.setSenhaEmpregado(app, "segredo1");
        PrefsController.setFingerPrintOk(app, true);
        PrefsController.setIsHomeMultiusuario(app, true);
        PrefsController.setIsLogado(app, true);

        // Setting logged-in to false clears the registration, key, password, fingerprint flag and
        // multi-user home choice, while the device UUID and the cache update stamp survive.
        PrefsController.setIsLogado(app, false);
        assertFalse(PrefsController.getIsLogado(app));
        assertEquals("", PrefsController.getRegistroEmpregado(app));
        assertEquals("", PrefsController.getChaveEmpregado(app));
        assertEquals("", PrefsController.getSenhaEmpregado(app));
        assertFalse(PrefsController.getFingerPrintOk(app));
        assertFalse(PrefsController.getIsHomeMultiusuario(app));
        assertEquals("abcd1234", PrefsController.getUUIDEqpto(app));
        assertEquals("99", PrefsController.getUltimaAtuCacheTodos(app));
    }
}
