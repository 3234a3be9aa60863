/*
 * Shows the confirmation screen after a time mark, reading name, date-time, message, registration
 * and an offline flag from the launching Intent. Online, it hands a TaskCallback to startTask
 * whose execute step reloads the marks list and the employee for that registration and refreshes
 * that employee's alarms. The date-time label is filled only when that task reports success.
 * Offline, the label is filled at once and no task runs. The activity finishes itself on pause, on
 * cancel, from the close handler, or after the error dialog is acknowledged.
 */
package com.mirinix.rfsgeo.gui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.pojo.Empregado;
import com.mirinix.rfsgeo.pojo.ListaMarcacoesHistoricoDTO;
import com.mirinix.rfsgeo.util.BaseActivity;
import com.mirinix.rfsgeo.util.Dlg;
import com.mirinix.rfsgeo.util.TaskCallback;

public class SucessoMarcacaoActivity extends BaseActivity {

    private String nome;
    private String dataHora;
    private String mensagem;
    private String registro;
    /**
     * Stays false unless the Intent carries isOffline=true; a missing extra also yields false, so
     * the online path is the default.
     */
    private Boolean isOffline = false;

    ListaMarcacoesHistoricoDTO listaMarcacoes = null;
    /**
     * Loaded by the same registration as the marks list and passed straight to the alarm refresh,
     * so execute keeps this load before atualizaAlarmesEmpregado.
     */
    Empregado empregadoQueMarcou = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sucesso_marcacao);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        View viewActionBar = getLayoutInflater().inflate(R.layout.action_mensagem_sucesso, null);
        getSupportActionBar().setCustomView(viewActionBar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        nome = getIntent().getStringExtra("nome");
        dataHora = getIntent().getStringExtra("dataHora");
        mensagem = getIntent().getStringExtra("mensagem");
        registro = getIntent().getStringExtra("registro");
        isOffline = getIntent().getBooleanExtra("isOffline", false);

        if (!isOffline) {
            startTask(TaskBuscaMarcacoes(), false);
        } else {
            TextView txtDataHora = (TextView) findViewById(R.id.tvDataHoraMarcacao);
            txtDataHora.setText(dataHora);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause ends the activity, so the confirmation is never left in the back stack for the
        // user to return to.
        finish();
    }

    public void fecharTela(View view) {

        finish();
    }

    private TaskCallback TaskBuscaMarcacoes() {
        return new TaskCallback() {
            @Override
            public void onPreExecute() throws Exception {
            }

            @Override
            public void execute() throws Exception {
                listaMarcacoes = ControleAplicativo.getInstance().listarMarcacoes(getContext(), registro);
                empregadoQueMarcou = ControleAplicativo.getInstance().loadEmpregado(registro);
                ControleAplicativo.getInstance().atualizaAlarmesEmpregado(empregadoQueMarcou);
            }

            @Override
            public void updateView(Boolean result, String msgFin) {
                // On failure the label stays empty and the error dialog's button closes the
                // screen; on success the label shows the date-time from the Intent, not data from
                // the task.
                if (!result) {
                    String msgErro = "Erro ao atualizar lista marcações no sucesso - " + msgFin;
                    DialogInterface.OnClickListener thisListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };
                    Dlg.getInstance().showErro(getContext(), thisListener, msgErro);
                } else {
                    TextView txtDataHora = (TextView) findViewById(R.id.tvDataHoraMarcacao);
                    txtDataHora.setText(dataHora);
                }
            }

            @Override
            public void error(Exception ex) {
                // Shows only a toast with the exception message; this handler itself does not
                // finish the activity.
                toast("Ocorreu um erro: " + ex.getMessage());
            }

            @Override
            public void onCancel() {
                finish();
            }
        };
    }
}
