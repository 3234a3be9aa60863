/*
 * Shows the employees as a grid with pull-to-refresh, plus a switch that decides whether this
 * screen opens first when the app starts. Each resume and each swipe run a background task whose
 * callback fills listaEmpregados in execute and then builds the grid adapter in updateView. The
 * switch state is read from and written to PrefsController, so the choice survives restarts. The
 * SwipeRefreshLayout is looked up in onResume, and its spinner is stopped at the end of every
 * task, whether the task succeeded or not.
 */
package com.mirinix.rfsgeo.gui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.Toast;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.controle.PrefsController;
import com.mirinix.rfsgeo.pojo.Empregado;
import com.mirinix.rfsgeo.util.AppDemoUtil;
import com.mirinix.rfsgeo.util.BaseActivity;
import com.mirinix.rfsgeo.util.BaseFragment;
import com.mirinix.rfsgeo.util.Res;
import com.mirinix.rfsgeo.util.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class HomeMultiUsuarioFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "HomeMultiUsuarioFragment";
    /**
     * Written by the background task and read by updateView; it starts null and is reset to an
     * empty list before each fetch.
     */
    List<Empregado> listaEmpregados = null;
    /**
     * Sampled once in onCreateView and only logged here.
     */
    boolean isConectadoInternet = false;
    private SwipeRefreshLayout swipeLayout;

    public HomeMultiUsuarioFragment() {
        Log.i(TAG, "constructor fragment...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView fragment...");
        isConectadoInternet = AppDemoUtil.isConnectingToInternet(getContext());
        Log.i(TAG, "conectado a internet: " + isConectadoInternet);
        View view = inflater.inflate(R.layout.fragment_home_multi_usuario, container, false);
        getActivity().setTitle(Res.getString(R.string.title_activity_home_multi_usuario));
        return view;
    }

    @Override
    public void onRefresh() {
        startTaskBackground(TaskBuscaEmpregados());
    }

    /**
     * Relies on swipeLayout having been set in onResume, which runs before any swipe can trigger a
     * refresh.
     */
    private void cancelaSwipe() {
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume fragment HomeMultiUsuarioFragment...");
        // Views are looked up here rather than in onCreateView, so the refresh listener and colour
        // are bound again each time the fragment returns to the foreground.
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(255, 153, 0));
        // Shows the spinner at once because a fetch starts at the end of this method.
        swipeLayout.setRefreshing(true);

        Switch swtTelaInicial = (Switch) getView().findViewById(R.id.swtTelaIncial);
        if (PrefsController.getIsHomeMultiusuario(getContext())) {
            swtTelaInicial.setChecked(true);
        } else {
            swtTelaInicial.setChecked(false);
        }

        // The listener is attached after setChecked, so restoring the saved state neither writes
        // the preference back nor shows the toast.
        swtTelaInicial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.i(TAG, "switchTelaInicial - isHabilitado: " + isChecked);
                PrefsController.setIsHomeMultiusuario(getContext(), isChecked);

                if (isChecked) {
                    Toast.makeText(getContext(), "Ativado! A tela multiusuário será aberta automaticamente ao iniciar o app!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Reloads the list on every resume, not only on first display.
        startTaskBackground(TaskBuscaEmpregados());
    }

    private TaskCallback TaskBuscaEmpregados() {
        return new TaskCallback() {
            @Override
            public void onPreExecute() throws Exception {
                // Gives updateView an empty, non-null list if execute fails before assigning a new
                // one.
                listaEmpregados = new ArrayList<>();
            }

            @Override
            public void execute() throws Exception {
                listaEmpregados = ControleAplicativo.getInstance().listarEmpregados();

                if (listaEmpregados != null) {  //mesmo sem empregado cadastrado permitir mostrar opçao de gerenciar empregados
                    Empregado funcionario = new Empregado(9999L, "gerenciar empregados", "chave", "dataLogin", 0, "tokenOffline", "tipoLiberacao", "dtUltima", "dtAtuUltima", "dtFolga", 0, "dataSugestao", "dataHoraLimiteHE");
                    // Added after the fetched employees, so this entry is always the last cell in
                    // the grid.
                    listaEmpregados.add(funcionario);
                }
            }

            @Override
            public void updateView(Boolean sucesso, String mensagem) {
                if (sucesso) {
                    AdapterHomeMultiUsuarios multiUsuarios = new AdapterHomeMultiUsuarios(getContext(), listaEmpregados, (BaseActivity) getActivity());
                    GridView gridview = (GridView) getView().findViewById(R.id.gridView1);
                    gridview.setAdapter(multiUsuarios);
                }

                // Runs on both success and failure, so the spinner does not keep turning after a
                // failed fetch.
                cancelaSwipe();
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
