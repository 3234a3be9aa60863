/*
 * Login screen that shows the build environment label and, when irParaTermoUso is invoked,
 * forwards the typed key and password to the terms-of-use screen instead of checking them here. It
 * also stores the application context in the Ctx singleton on creation.
 */
package com.mirinix.rfsgeo.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.util.Ambiente;
import com.mirinix.rfsgeo.util.AppDemoUtil;
import com.mirinix.rfsgeo.util.AppInfo;
import com.mirinix.rfsgeo.util.BaseActivity;
import com.mirinix.rfsgeo.util.Ctx;
import com.mirinix.rfsgeo.util.Dlg;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Uses the application context rather than the activity, so holders of Ctx do not keep
        // this screen alive.
        Ctx.getInstance().setContext(getApplicationContext());

        TextView txtAmbiente = (TextView)findViewById(R.id.txtAmbienteApp);

        // All three listed environments show the same version text; any other value leaves the
        // layout's default text.
        switch (Ambiente.getAmbiente()) {
            case DSV:
                txtAmbiente.setText(AppInfo.getVersaoAmbiente());
                break;

            case HML:
                txtAmbiente.setText(AppInfo.getVersaoAmbiente());
                break;

            case PRD:
                txtAmbiente.setText(AppInfo.getVersaoAmbiente());
                break;
        }
    }

    public void irParaTermoUso(View v) {
        EditText edChave = (EditText) findViewById(R.id.edChave);
        EditText edSenha = (EditText) findViewById(R.id.edSenha);
        String chave = edChave.getText().toString().trim();
        String senha = edSenha.getText().toString().trim();

        // Only the key is required; the password is forwarded even when empty, after trimming.
        if (!AppDemoUtil.isNullOrEmpty(chave)) {
            vaiParaTermoUso(chave, senha);

        } else {
            Dlg.getInstance().showErro(getContext(), null, "Informe a chave e senha do usuário!");
        }
    }

    private void vaiParaTermoUso(String chave, String senha) {
        Intent intent = new Intent(this, TermoDeUsoActivity.class);
        intent.putExtra("chave", chave);
        intent.putExtra("senha", senha);
        startActivity(intent);
    }

    private void vaiParaMarcacaoPonto() {
        Intent intent = new Intent(this, MarcacaoPontoActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so back from the punch screen cannot return
        // to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
