/*
 * Builds the about screen: sets the activity title, renders an HTML description in a WebView and
 * shows version and environment text in a label; no state is kept.
 */
package com.mirinix.rfsgeo.gui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.util.Ambiente;
import com.mirinix.rfsgeo.util.AppInfo;
import com.mirinix.rfsgeo.util.BaseFragment;
import com.mirinix.rfsgeo.util.Res;

public class SobreFragment extends BaseFragment {

    private static final String TAG = "SobreFragment";

    public SobreFragment() {
        Log.i(TAG, "constructor fragment...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView fragment...");

        View view = inflater.inflate(R.layout.fragment_sobre, container, false);
        getActivity().setTitle(Res.getString(R.string.title_activity_sobre));

        WebView descricao = (WebView) view.findViewById(R.id.wvDescSobre);
        String text = Res.getString(R.string.descricao_sobre);
        // The string resource is loaded as HTML and declared as UTF-8, so non-ASCII text is
        // decoded correctly.
        descricao.loadData(text, "text/html; charset=utf-8", "utf-8");
        descricao.getSettings();
        // A zero ARGB value is fully transparent, letting the layout background show behind the
        // page.
        descricao.setBackgroundColor(0x00000000);

        TextView ambiente = (TextView) view.findViewById(R.id.txtAmbienteApp);
        // DSV, HML and PRD all show getVersaoAmbiente(); any other environment value leaves the
        // label as inflated.
        switch (Ambiente.getAmbiente()) {
            case DSV:
                ambiente.setText(AppInfo.getVersaoAmbiente());
                break;
            case HML:
                ambiente.setText(AppInfo.getVersaoAmbiente());
                break;
            case PRD:
                ambiente.setText(AppInfo.getVersaoAmbiente());
                break;
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume fragment...");

    }

}
