/*
 * Robolectric tests of the login flow. The drawer's Enter item opens LoginActivity, whose
 * irParaTermoUso checks the key and password and opens the terms screen. There, the continue
 * button works only after the accept box is ticked, and it logs in against the fake server. The
 * two ateOTermo helpers drive this path up to the terms screen, one starting at MainActivity and
 * the other at a given LoginActivity. A successful login stores the employee and reopens
 * MainActivity with the logged-in menu. An empty key or a wrong password leaves the user logged
 * out with an error dialog.
 */
package com.mirinix.rfsgeo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** Entrar pelo menu, termo de uso e login no servidor. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void servidor() throws Exception {
        // Clearing the fake server keeps one test's data out of the next.
        AppEmTeste.servidor().limpar();
    }

    private TermoDeUsoActivity ateOTermo(String chave, String senha) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_entrar));
        // Continues with the login screen that the menu item started, read from MainActivity's
        // next started intent by AppEmTeste.abrirProxima.
        return ateOTermo(AppEmTeste.abrirProxima(main, LoginActivity.class), chave, senha);
    }

    private TermoDeUsoActivity ateOTermo(LoginActivity login, String chave, String senha) {
        ((EditText) login.findViewById(R.id.edChave)).setText(chave);
        ((EditText) login.findViewById(R.id.edSenha)).setText(senha);
        // The button handler is called directly with a null View instead of clicking a view.
        login.irParaTermoUso(null);
        return AppEmTeste.abrirProxima(login, TermoDeUsoActivity.class);
    }

    @Test
    public void loginComSucessoAbreMainLogada() {
        TermoDeUsoActivity termo = ateOTermo("C123456", "segredo1");
        // Continue starts disabled and is enabled only by ticking the acceptance box.
        assertFalse(termo.findViewById(R.id.btnContinuar).isEnabled());
        termo.findViewById(R.id.chkDeclaroAceite).performClick();
        assertTrue(termo.findViewById(R.id.btnContinuar).isEnabled());
        termo.findViewById(R.id.btnContinuar).performClick();
        // Login runs off the main thread; the terms screen finishes once it succeeds, so the test
        // waits for that.
        AppEmTeste.esperar(termo::isFinishing);

        // A successful login stores the employee under registration "12345" and saves that
        // registration in preferences.
        assertNotNull(ControleAplicativo.getInstance().loadEmpregado("12345"));
        assertEquals("12345", PrefsController.getRegistroEmpregado(RuntimeEnvironment.getApplication()));
        MainActivity main = AppEmTeste.abrirProxima(termo, MainActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.nav_marcacao_ponto));
        // Once logged in, the menu gains the punch item and the off-line item becomes visible.
        assertTrue(nav.getMenu().findItem(R.id.nav_marcacao_offline).isVisible());
        TextView nome = nav.getHeaderView(0).findViewById(R.id.textViewNomeMenu);
        TextView chave = nav.getHeaderView(0).findViewById(R.id.textViewRegistroMenu);
        assertEquals("Ana Paula Souza", nome.getText().toString());
        // The drawer header shows the employee's name from the server and the key that was typed.
        assertEquals("C123456", chave.getText().toString());
        // After login the home area holds the history fragment instead of the About fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_fragments_home) instanceof MarcacaoHistoricoFragment);

        // Um segundo empregado no aparelho (o "+" da seleção): a digital sai e a senha guardada é esquecida.
        PrefsController.setFingerPrintOk(RuntimeEnvironment.getApplication(), true);
        // Building LoginActivity directly stands for adding another employee, with a different
        // key, on the same device.
        TermoDeUsoActivity segundo = ateOTermo(Robolectric.buildActivity(LoginActivity.class).setup().get(), "C234567", "segredo2");
        segundo.findViewById(R.id.chkDeclaroAceite).performClick();
        segundo.findViewById(R.id.btnContinuar).performClick();
        AppEmTeste.esperar(segundo::isFinishing);
        // Logging in the second employee turns the fingerprint flag off and replaces the stored
        // password with an empty string.
        assertFalse(PrefsController.getFingerPrintOk(RuntimeEnvironment.getApplication()));
        assertEquals("", PrefsController.getSenhaEmpregado(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void chaveVaziaESenhaErradaMostramErro() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_entrar));
        LoginActivity login = AppEmTeste.abrirProxima(main, LoginActivity.class);
        // With both fields empty, validation shows a dialog and no next activity is started.
        login.irParaTermoUso(null);
        assertEquals("Informe a chave e senha do usuário!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        TermoDeUsoActivity termo = ateOTermo("C123456", "errada");
        termo.findViewById(R.id.chkDeclaroAceite).performClick();
        // The login handler is called directly with a wrong password.
        termo.efetuarLogin(null);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // The server's answer arrives asynchronously, so the test waits until a different dialog
        // replaces the one present before the call.
        AppEmTeste.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != dialogo);
        assertEquals("Chave ou senha inválida!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A rejected login leaves the logged-in flag false.
        assertFalse(PrefsController.getIsLogado(RuntimeEnvironment.getApplication()));
    }
}
