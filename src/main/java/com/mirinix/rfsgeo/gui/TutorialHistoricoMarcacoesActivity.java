/*
 * Runs a two-step tutorial overlay for the marking history. The first step shows the swipe image,
 * text and button. Tapping its button hides them and reveals the add step's image, text and
 * button. Tapping the add step's button shows a toast and closes the activity.
 */
package com.mirinix.rfsgeo.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.util.BaseActivity;

public class TutorialHistoricoMarcacoesActivity extends BaseActivity {

    // ***********************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_historico_marcacoes);

    }

    // ***********************************************************************************
    public void clickEntendiSwipe(View v){
        // Esconde as informações relativas ao SWIPE
        ImageView ivSwipe = (ImageView) findViewById(R.id.ivSwipe);
        // The swipe views are set to GONE rather than INVISIBLE, so they release their layout
        // space for the add step that is shown next.
        ivSwipe.setVisibility(View.GONE);
        TextView tvHelpSwipe = (TextView) findViewById(R.id.tvHelpSwipe);
        tvHelpSwipe.setVisibility(View.GONE);
        Button btnHelpSwipe = (Button) findViewById(R.id.btnHelpSwipe);
        btnHelpSwipe.setVisibility(View.GONE);

        // Exibe as informações relativas ao ADD
        ImageView ivAdd = (ImageView) findViewById(R.id.ivAdd);
        ivAdd.setVisibility(View.VISIBLE);
        TextView tvHelpAdd = (TextView) findViewById(R.id.tvHelpAdd);
        tvHelpAdd.setVisibility(View.VISIBLE);
        Button btnHelpAdd = (Button) findViewById(R.id.btnHelpAdd);
        btnHelpAdd.setVisibility(View.VISIBLE);
    }

    // ***********************************************************************************
    public void clickEntendiAdd(View v){
        // A toast stays on screen on its own timer, so it still appears after the finish call
        // below closes the activity.
        Toast.makeText(getContext(), "clicou...", Toast.LENGTH_LONG).show();

        // Encerra o tutorial
        finish();
    }

}
