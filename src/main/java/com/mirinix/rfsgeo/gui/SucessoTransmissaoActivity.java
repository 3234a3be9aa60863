/*
 * Shows the transmission success screen with the employee name from the Intent, then runs two
 * chained tasks for the registration. The first asks ControleAplicativo to update the employee's
 * current date-time and keeps the returned Date. Only when it reports success does its updateView
 * start the second, which reloads the marks list. Failures and cancellation in either task are
 * silently ignored, and the screen stays open until fecharTela finishes it.
 */
package com.mirinix.rfsgeo.gui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.pojo.ListaMarcacoesHistoricoDTO;
import com.mirinix.rfsgeo.util.BaseActivity;
import com.mirinix.rfsgeo.util.TaskCallback;

import java.util.Date;

public class SucessoTransmissaoActivity extends BaseActivity {

    private static final String TAG = "SucessoTransmissaoActivity";
    private String nome, registro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sucesso_transmissao);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        View viewActionBar = getLayoutInflater().inflate(R.layout.action_sucesso_transmissao, null);
        getSupportActionBar().setCustomView(viewActionBar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        nome = getIntent().getStringExtra("nome");
        registro = getIntent().getStringExtra("registro");
        TextView lblEmpregado = (TextView) findViewById(R.id.tvNomeTransmissao);
        lblEmpregado.setText(nome);
        // The date-time update starts after the name label is set, so the name shows regardless of
        // the task's outcome.
        startTask(TaskAtualizaDataAtual(registro), false);
    }

    public void fecharTela(View view){
        finish();
     }

    /**
     * registro is passed in and declared final so the anonymous callback can capture it; it has
     * the same value as the field set just before.
     */
    private TaskCallback TaskAtualizaDataAtual(final String registro) {

        return new TaskCallback() {
            // Lives in the callback instance so execute can hand its result to updateView; it
            // stays null if execute throws before assigning it.
            Date dataAtualDoEmpregado = null;

            @Override
            public void onPreExecute() throws Exception {
            }

            @Override
            public void execute() throws Exception {
                Log.i(TAG, "TaskAtualizaDataAtual execute...");
                dataAtualDoEmpregado = ControleAplicativo.getInstance().atualizarDataHoraAtual(registro);
            }

            @Override
            public void updateView(Boolean isSucesso, String msgFin) {
                Log.i(TAG, "TaskAtualizaDataAtual updateView...");
                if (isSucesso) {
                    // The marks list is reloaded only after the date-time update succeeded; on
                    // failure the chain stops here with no message.
                    startTask(TaskBuscaMarcacoes(registro, dataAtualDoEmpregado));
                }

            }

            @Override
            public void error(Exception ex) {
            }

            @Override
            public void onCancel() {
            }
        };
    }

    private TaskCallback TaskBuscaMarcacoes(final String registro, final Date dataAtualDoEmpregado) {

        return new TaskCallback() {
            ListaMarcacoesHistoricoDTO listaMarcacoes = null;

            @Override
            public void onPreExecute() throws Exception {
                // Starts from an empty DTO that execute then replaces with the loaded list.
                listaMarcacoes = new ListaMarcacoesHistoricoDTO();
            }

            @Override
            public void execute() throws Exception {
                Log.i(TAG, "TaskBuscaMarcacoes execute...: " + registro);
                listaMarcacoes = ControleAplicativo.getInstance().listarMarcacoes(getContext(), registro);
            }

            @Override
            public void updateView(Boolean isSucesso, String msgFin) {
                Log.i(TAG, "TaskBuscaMarcacoes execute...: isSucesso: " + isSucesso);
                if (isSucesso) {

                } else {

                }
            }

            @Override
            public void error(Exception ex) {
            }

            @Override
            public void onCancel() {
            }
        };
    }
}
