/*
 * Hosts the punch history fragment under a toolbar with an up arrow, and shows a help toast for
 * each status label. replaceFragment lets hosted fragments swap the container content, optionally
 * keeping the previous fragment on the back stack. The fragment is added only on a fresh start,
 * because after recreation the fragment manager restores it.
 */
package com.mirinix.rfsgeo.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.util.BaseActivity;

public class ListaMarcacoesActivity extends BaseActivity {

    Fragment fragmentListaMarcacoes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on every onCreate, but this instance is only added when there is no saved state.
        fragmentListaMarcacoes = new MarcacaoHistoricoFragment();

        setContentView(R.layout.activity_lista_marcacoes);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment already added.
        if (savedInstanceState == null)
            addFragment(fragmentListaMarcacoes);
    }

    private void addFragment(Fragment currentFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_fragments_lista_marcacoes, currentFragment);
        transaction.commit();
    }

    /**
     * Passing true lets the back button return to the replaced fragment; passing false drops it.
     */
    public void replaceFragment(Fragment currentFragment, Boolean isRegisterPreviousFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_fragments_lista_marcacoes, currentFragment);

        // A Boolean object is unboxed here, so passing null would throw a NullPointerException.
        if (isRegisterPreviousFragment) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

    public void clickAjudaMarcado(View view) {
        Toast.makeText(getBaseContext(), "marcado: a marcação está no servidor do Meu RH Mirinix e em breve será enviada ao SAP.", Toast.LENGTH_LONG).show();
    }

    public void clickAjudaProcessado(View view) {
        Toast.makeText(getBaseContext(), "enviado: a marcação foi enviada ao SAP.", Toast.LENGTH_LONG).show();
    }

    public void clickAjudaProcessadoSap(View view) {
        Toast.makeText(getBaseContext(), "SAP: a marcação já está no SAP.", Toast.LENGTH_LONG).show();
    }
}
