/*
 * Lists punches stored offline and uploads the pending ones in one batch after asking for the
 * network password. The upload button, or an intent extra solicitarSenha equal to SIM, opens a
 * password dialog; its Enviar button stores the password in senhaUpload and starts TaskUpLoadLote.
 * execute keeps only unsent punches and stores the server reply in transmissaoLoteRetorno, which
 * updateView then reads to open the success screen. On success, a new offline token derived from
 * the employee key and the password is saved to preferences.
 */
package com.mirinix.rfsgeo.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.controle.PrefsController;
import com.mirinix.rfsgeo.pojo.MarcacaoLoteRegistrada;
import com.mirinix.rfsgeo.pojo.MarcacaoOffLine;
import com.mirinix.rfsgeo.util.AppDemoApplication;
import com.mirinix.rfsgeo.util.AppDemoException;
import com.mirinix.rfsgeo.util.AppDemoUtil;
import com.mirinix.rfsgeo.util.AppInfo;
import com.mirinix.rfsgeo.util.BaseActivity;
import com.mirinix.rfsgeo.util.Dlg;
import com.mirinix.rfsgeo.util.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class ListaMarcacoesOffActivity extends BaseActivity {

    /**
     * Created with the activity, but added to the container only on a fresh start.
     */
    Fragment fragmentListaMarcacoes = new MarcacaoOffHistoricoFragment();
    private static final String TAG = "ListaMarcacoesOffActivity";
    /**
     * Set by execute and read by updateView on success.
     */
    MarcacaoLoteRegistrada transmissaoLoteRetorno = null;
    /**
     * Filled by the dialog's confirm button just before the task starts; the task reads it both
     * for the upload and for the token.
     */
    String senhaUpload = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_marcacoes_off);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fabUpload = (FloatingActionButton) findViewById(R.id.fab_upload_marcacoes);
        fabUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                solicitarSenhaUpload();
            }
        });

        Intent intent = this.getIntent();
        String origem = intent.getStringExtra("solicitarSenha");

        // The constant-first equals handles a missing extra, for which getStringExtra returns
        // null; the dialog opens before the list fragment is added.
        if("SIM".equals(origem)) {
            solicitarSenhaUpload();
        }

        // On recreation the fragment manager restores the fragment already added.
        if (savedInstanceState == null)
            addFragment(fragmentListaMarcacoes);

    }

    private void solicitarSenhaUpload() {
        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflated with a null parent because the view becomes the dialog's content, not part of
        // the activity layout.
        View promptsView = li.inflate(R.layout.prompts, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.edSenhaUpload);

        // set dialog message
        alertDialogBuilder
                .setTitle("Enviar marcações off-line").setCancelable(false)
                .setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        senhaUpload = userInput.getText().toString();
                        startTask(TaskUpLoadLote());
                    }
                })
                .setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // The window exists once create has run, so the background is set before show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        alertDialog.show();
    }

    private TaskCallback TaskUpLoadLote() {
        return new TaskCallback() {

            @Override
            public void onPreExecute() throws Exception {
            }

            @Override
            public void execute() throws Exception {
                // Key and registration come from preferences, not from the dialog; only the
                // password is typed.
                String chaveEmpregado = PrefsController.getChaveEmpregado(getApplicationContext());
                String identificacaoEmpregado = PrefsController.getRegistroEmpregado(getApplicationContext());
                List<MarcacaoOffLine> listaMarcacoesOff = ControleAplicativo.getInstance().listarMarcacoesOff(identificacaoEmpregado);

                // The password is checked first, so with a blank password and no punches the user
                // sees the password message.
                if (senhaUpload == null || senhaUpload.trim().equals("")) {
                    throw new AppDemoException("Informe a senha de rede!");
                } else if (listaMarcacoesOff == null || listaMarcacoesOff.size() <= 0) {
                    throw new AppDemoException("Sem marcações pendentes de transmissão!");
                }

                //ignorar a marcaçao enviada(anterior já recebida) e enviar somente o que falta (marcação atual)
                List<MarcacaoOffLine> listaMarc = new ArrayList<>();

                // Example: three stored punches with one already sent leave two in listaMarc; if
                // all three were sent, listaMarc is empty and the check below throws.
                for(MarcacaoOffLine mo : listaMarcacoesOff) {
                    if(!mo.isEnviado())
                        listaMarc.add(mo);
                }

                try {
                    if(listaMarc.size() <= 0)
                        throw new AppDemoException("Sem marcações pendentes de transmissão!");

                    // Device details get an ";offLine" suffix before being sent with the batch.
                    String dadosAdicionais = AppInfo.getInfoAdicionalDispositivo() + ";offLine";
                    transmissaoLoteRetorno = ControleAplicativo.getInstance().registrarPontoEmLote(chaveEmpregado, senhaUpload, identificacaoEmpregado, dadosAdicionais, listaMarc);
                }catch (Exception ex) {
                    Log.i(TAG, "erro ao enviar lote: " + ex);
                    // Rethrown after logging, so the failure is not swallowed inside execute.
                    throw ex;
                }
            }

            @Override
            public void updateView(Boolean sucesso, String mensagem) {

                if (sucesso) {
                    String chaveEmpregado = PrefsController.getChaveEmpregado(getApplicationContext());
                    // The token is derived from key plus password and saved only after the upload
                    // call returned without error.
                    PrefsController.setTokenOffEmpregado(AppDemoApplication.getInstance().getApplicationContext(), AppDemoUtil.gerarToken(chaveEmpregado + senhaUpload));

                    try {
                        Intent intent = new Intent(ListaMarcacoesOffActivity.this, SucessoTransmissaoActivity.class);
                        // Any exception while building or starting the intent is logged, and the
                        // activity then stays open because finish is skipped.
                        intent.putExtra("nome", transmissaoLoteRetorno.getNome());
                        intent.putExtra("registro", PrefsController.getRegistroEmpregado(getApplicationContext()));
                        startActivity(intent);
                        // Finishing removes this list from the back stack, so pressing back on the
                        // success screen does not return here.
                        finish();

                    } catch (Exception ex) {
                        Log.e(TAG, "ocorreu um erro: " + ex);
                    }
                } else {
                    // Shows the message passed to updateView in an error dialog.
                    Dlg.getInstance().showErro(getContext(), null, mensagem);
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


    private void addFragment(Fragment currentFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_fragments_lista_marcacoes_off, currentFragment);
        transaction.commit();
    }

    public void replaceFragment(Fragment currentFragment, Boolean isRegisterPreviousFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_fragments_lista_marcacoes_off, currentFragment);

        // true keeps the replaced fragment reachable with the back button.
        if (isRegisterPreviousFragment) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

    public void clickAjudaOffline(View view) {
        Toast.makeText(getBaseContext(), "off-line: a marcação está apenas neste celular/tablet", Toast.LENGTH_LONG).show();
    }

    public void clickAjudaTransmitido(View view) {
        Toast.makeText(getBaseContext(), "transmitido: a marcação foi enviada para a Mirinix", Toast.LENGTH_LONG).show();
    }
}
