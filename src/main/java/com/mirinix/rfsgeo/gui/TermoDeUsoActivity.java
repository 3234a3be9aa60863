/*
 * Shows the terms of use and, once the user accepts them, logs in with the key and password passed
 * in by the launching Intent. The HTML terms come from a string resource and are loaded into a
 * WebView. A checkbox handler turns the continue button on or off. The continue handler runs
 * TaskEfetuarLogin through BaseActivity's startTask. A failed login shows an error dialog that
 * closes this screen. A successful login starts TaskBuscaEmpregados in the background, may clear
 * the saved password and fingerprint flag, then replaces the whole task stack with MainActivity.
 */
package com.mirinix.rfsgeo.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.controle.PrefsController;
import com.mirinix.rfsgeo.pojo.Empregado;
import com.mirinix.rfsgeo.util.AppInfo;
import com.mirinix.rfsgeo.util.BaseActivity;
import com.mirinix.rfsgeo.util.Dlg;
import com.mirinix.rfsgeo.util.Res;
import com.mirinix.rfsgeo.util.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class TermoDeUsoActivity extends BaseActivity {
    private static final String TAG = "TermoDeUsoActivity";

    /**
     * Filled from the Intent extras "chave" and "senha" in onCreate; getStringExtra gives null
     * when an extra is absent. The login task reads these fields as they stand.
     */
    private String chave;
    /**
     * Set by the login task's execute step from loginEmpregado's return value.
     */
    private Empregado empregadoLogado;
    private String senha;

    /**
     * Stays null until TaskBuscaEmpregados runs. Its onPreExecute sets an empty list, and execute
     * then replaces it with the result of listarEmpregados.
     */
    List<Empregado> listaEmpregados = null;

    // ***********************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termo_de_uso);

        // Atribui a ToolBar e coloca botão para "Voltar"
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This cannot be null here, because setSupportActionBar has just installed the toolbar as
        // the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Recupera a Chave e Senha informadas
        Intent i = getIntent();
        chave = i.getStringExtra("chave");
        senha = i.getStringExtra("senha");

        // ... é Atribuido o Conteudo no WebView.
        // O conteudo HTML sera extraido do arquivo 'strings.xml'...
        String textoDeUso = Res.getString(R.string.termo_de_uso);

        WebView myWebView = (WebView) this.findViewById(R.id.webviewTermo);
        // The MIME type names utf-8 as well as the encoding argument, so accented characters in
        // the resource text display correctly.
        myWebView.loadData(textoDeUso, "text/html; charset=utf-8", "utf-8");

    }

    // ***********************************************************************************
    public void clickAtualizaBotaoContinuar(View v){
        // Reads the checkbox state on every call instead of toggling, so the button always ends up
        // matching the box. Checked gives an enabled button with white text on blue-grey;
        // unchecked gives a disabled button in light greys.
        Button btn = (Button) findViewById(R.id.btnContinuar);
        CheckBox chkAceitoTermo =  (CheckBox) findViewById(R.id.chkDeclaroAceite);

        if(chkAceitoTermo.isChecked()){
            btn.setEnabled(true);
            btn.setTextColor(Color.parseColor("#FFFFFF"));
            btn.setBackgroundColor(Color.parseColor("#8BABBA"));
        }else{
            btn.setEnabled(false);
            btn.setTextColor(Color.parseColor("#F2F2F2"));
            btn.setBackgroundColor(Color.parseColor("#D8D8D8"));
        }
    }

    // ***********************************************************************************
    public void efetuarLogin(View v){

        // Uses the chave and senha captured in onCreate; nothing on this screen lets the user
        // change them.
        startTask(TaskEfetuarLogin(),false);

    }

    // ***********************************************************************************
    private TaskCallback TaskEfetuarLogin(){
        return new TaskCallback() {
            @Override
            public void onPreExecute() throws Exception {

            }

            @Override
            public void execute() throws Exception {
                // Device details from AppInfo are sent along with the credentials.
                empregadoLogado = ControleAplicativo.getInstance().loginEmpregado(chave,senha, AppInfo.getInfoAdicionalDispositivo());
            }

            @Override
            public void updateView(Boolean result, String errorMessage) {
                // Failure path: the only action on the error dialog is a listener that finishes
                // this activity.
                if (!result) {
                    // Trata o Login
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Encerra esta Activity
                            finish();
                        }
                    };
                    Dlg.getInstance().showErro(getContext(), listener, errorMessage);
                }else{
                    // Trata o Sucesso do Login
                    try{
                        // Verifica se existem outras credenciais...
                        startTaskBackground(TaskBuscaEmpregados());

                        // The task above has not loaded the list yet, so the stored count is read.
                        if(ControleAplicativo.getInstance().countEmpregados() > 1){
                            // With more than one stored employee, the saved password becomes an
                            // empty string and the fingerprint flag becomes false. A count of 0 or
                            // 1 leaves both as they were.
                            PrefsController.setSenhaEmpregado(getContext(), "");
                            PrefsController.setFingerPrintOk(getContext(), false);
                        }

                        // ... agora abre a MainActivity em uma nova tarefa...
                        Intent myIntent = new Intent(TermoDeUsoActivity.this, MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every existing activity in the
                        // task. Pressing back from MainActivity therefore cannot return to this
                        // screen or to earlier ones.
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        TermoDeUsoActivity.this.startActivity(myIntent);
                        finish();

                    } catch (Exception exception) {

                    }
                }
            }

            @Override
            public void error(Exception error) {

            }

            @Override
            public void onCancel() {
                // Cancelling the login task closes the terms screen as well.
                finish();
            }
        };
    }

// ***********************************************************************************
    private TaskCallback TaskBuscaEmpregados(){
        return new TaskCallback() {
            @Override
            public void onPreExecute() throws Exception {
                // Resets the list to empty so the field is non-null before the fetch runs.
                listaEmpregados = new ArrayList<>();
            }

            @Override
            public void execute() throws Exception {
                listaEmpregados = ControleAplicativo.getInstance().listarEmpregados();
            }

            @Override
            public void updateView(Boolean result, String errorMessage) {
                if (result) {

                } else {

                }
            }

            @Override
            public void error(Exception error) {

            }

            @Override
            public void onCancel() {

            }
        };
    }



}
