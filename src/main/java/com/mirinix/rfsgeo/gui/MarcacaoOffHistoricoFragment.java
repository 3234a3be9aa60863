/*
 * Shows the offline clock markings saved for the employee whose registro is stored in preferences,
 * as a list with swipe-to-refresh, with a panel above it for the active employee's key and name.
 * Two TaskCallback objects do the work. Their execute loads data through ControleAplicativo into
 * the fragment fields listaMarcacoesOff and listaEmpregados, and their updateView reads those
 * fields to choose between the list, empty and error panels. onResume starts both tasks and turns
 * the refresh spinner on, while a pull gesture reloads only the markings. When the employees task
 * finds nobody logged in, it swaps this screen for SobreFragment.
 */
package com.mirinix.rfsgeo.gui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.controle.PrefsController;
import com.mirinix.rfsgeo.pojo.Empregado;
import com.mirinix.rfsgeo.pojo.MarcacaoHistorico;
import com.mirinix.rfsgeo.pojo.MarcacaoOffLine;
import com.mirinix.rfsgeo.util.BaseFragment;
import com.mirinix.rfsgeo.util.Res;
import com.mirinix.rfsgeo.util.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class MarcacaoOffHistoricoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "MarcacaoHistoricoOffFragment";

    List<MarcacaoHistorico> listaMarcacoes = null;
    /**
     * Filled by the employees task; its size decides whether the logged-in panel appears.
     */
    List<Empregado> listaEmpregados = null;
    /**
     * Reassigned by each markings execute and read by that task's updateView, so it holds the
     * result of the latest load.
     */
    List<MarcacaoOffLine> listaMarcacoesOff = null;
    /**
     * Bound in onResume; cancelaSwipe and the scroll listener dereference it, so it must be set
     * before any markings task finishes.
     */
    private SwipeRefreshLayout swipeLayout;


    public MarcacaoOffHistoricoFragment() {
        Log.i(TAG, "constructor MarcacaoOffHistoricoFragment...");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView MarcacaoOffHistoricoFragment...");

        // The returned view is what getView() yields later, so every findViewById in onResume and
        // in the tasks searches this layout.
        View view = inflater.inflate(R.layout.activity_fragment_lista_marcacoes_off, container, false);

        getActivity().setTitle(Res.getString(R.string.title_activity_lista_marcacoes_off));

        return view;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only the markings; the employee panel keeps what the last
        // onResume loaded.
        startTaskBackground(TaskBuscaMarcacoesOffline());
    }

    private void cancelaSwipe() {
        // Stops the spinner started by onResume or by the pull gesture; the markings updateView
        // calls it on both success and failure.
        swipeLayout.setRefreshing(false);
    }



    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume fragment...");

        // This task never touches swipeLayout, so it can start before the layout is looked up
        // below.
        startTaskBackground(TaskBuscaEmpregados());

        //criacao do Swipe to refresh
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);       // Set the OnRefreshListener on the SwipeRefreshLayout
        swipeLayout.setColorSchemeColors(Color.rgb(0xFF, 0x99, 0x00)); //define a cor do icone do swipe
        /**
         * Showing Swipe Refresh animation while the list is loaded
         */
        swipeLayout.setRefreshing(true);

        // Started only after swipeLayout is assigned, because its updateView ends by calling
        // cancelaSwipe.
        startTaskBackground(TaskBuscaMarcacoesOffline());

    }


    /**
     * Task que faz a busca das marcacoes Off-Line salvas.
     *
     * @return TaskCallback
     */
    private TaskCallback TaskBuscaMarcacoesOffline() {
        return new TaskCallback() {
            // Hides the list and error panels and blanks the old error text before loading, so a
            // reload never shows stale rows or a stale message; the empty panel is left as it was.
            @Override
            public void onPreExecute() throws Exception {
                listaMarcacoes = new ArrayList<>();

                ((LinearLayout) getView().findViewById(R.id.llPainelMarcacoes)).setVisibility(View.GONE);
                ((LinearLayout) getView().findViewById(R.id.llPainelErroHistorico)).setVisibility(View.GONE);
                ((TextView) getView().findViewById(R.id.msgErroHistorico)).setText("");
            }

            @Override
            public void execute() throws Exception {
                // The registro saved in preferences selects whose markings are listed, so
                // switching the active employee changes what the next refresh shows.
                String registro = PrefsController.getRegistroEmpregado(getContext());
                ControleAplicativo apl = ControleAplicativo.getInstance();
                listaMarcacoesOff = apl.listarMarcacoesOff(registro);

            }

            @Override
            public void updateView(Boolean success, String error) {
                if (success) {
                    // A non-empty list shows the list panel, a null or empty list shows the
                    // no-markings panel, and a failure shows the error panel with the message
                    // passed in.
                    if (listaMarcacoesOff != null && listaMarcacoesOff.size() > 0) {
                        // A new adapter is built on each successful load and replaces the previous
                        // one on the ListView.
                        final AdapterListaMarcacoesOff adapterMarcacoes = new AdapterListaMarcacoesOff(getContext(), listaMarcacoesOff);

                        ((LinearLayout) getView().findViewById(R.id.llPainelMarcacoes)).setVisibility(View.VISIBLE);

                        final ListView listViewMarcacoes = (ListView) getView().findViewById(R.id.lvListMarcacoes);
                        listViewMarcacoes.setVisibility(View.VISIBLE);
                        listViewMarcacoes.setAdapter(adapterMarcacoes);

                        // Enables the swipe gesture only while the list is scrolled to its very
                        // top.
                        listViewMarcacoes.setOnScrollListener(new AbsListView.OnScrollListener() {
                            // Last value passed to setEnabled, starting false, so setEnabled runs
                            // only when the computed state changes; if the first computed state is
                            // false, no call is made and the layout keeps its current state.
                            private boolean scrollEnabled;

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                // Nothing is needed here
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                // With no child views the top is taken as 0, so an empty list
                                // counts as being at the top.
                                int topRowVerticalPosition =
                                        (listViewMarcacoes == null || listViewMarcacoes.getChildCount() == 0) ?
                                                0 : listViewMarcacoes.getChildAt(0).getTop();

                                // Example: firstVisibleItem 0 with its top at 0 gives true;
                                // firstVisibleItem 0 with its top at -15, a row partly scrolled
                                // off, gives false, as does any firstVisibleItem above 0.
                                boolean enabled = firstVisibleItem == 0 && topRowVerticalPosition >= 0;
                                if (null != swipeLayout && scrollEnabled != enabled) {
                                    swipeLayout.setEnabled(enabled);
                                    scrollEnabled = enabled;
                                }
                            }
                        });

                        ((LinearLayout) getView().findViewById(R.id.llPainelErroHistorico)).setVisibility(View.GONE);
                        ((LinearLayout) getView().findViewById(R.id.llPainelSemMarcacoes)).setVisibility(View.GONE);

                    } else {
                        ((LinearLayout) getView().findViewById(R.id.llPainelSemMarcacoes)).setVisibility(View.VISIBLE);
                        ((TextView) getView().findViewById(R.id.msgNenhumaMarcacao)).setText("Nenhuma marcação off-line!");
                    }
                } else {
                    ((LinearLayout) getView().findViewById(R.id.llPainelMarcacoes)).setVisibility(View.GONE);
                    ((LinearLayout) getView().findViewById(R.id.llPainelSemMarcacoes)).setVisibility(View.GONE);
                    ((LinearLayout) getView().findViewById(R.id.llPainelErroHistorico)).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.msgErroHistorico)).setText(error);
                }
                // Runs after all three branches, so the spinner stops even when the load failed.
                cancelaSwipe();
            }

            @Override
            public void error(Exception e) {

            }

            @Override
            public void onCancel() {
            }

        };
    }




    /**
     * Task que faz a busca dos empregados associados no device
     *
     * @return TaskCallback
     */
    private TaskCallback TaskBuscaEmpregados() {
        return new TaskCallback() {
            @Override
            public void onPreExecute() throws Exception {
                listaEmpregados = new ArrayList<>();
            }

            @Override
            public void execute() throws Exception {
                ControleAplicativo apl = ControleAplicativo.getInstance();
                // The full list of employees stored on the device; only its size is used below.
                listaEmpregados = apl.listarEmpregados();
            }

            @Override
            public void updateView(Boolean success, String error) {

                // The panel shows the active employee's key and name, read from preferences rather
                // than from listaEmpregados.
                LinearLayout llUsuarioLogado = (LinearLayout) getView().findViewById(R.id.llPainelUsuarioLogadoHistorico);
                TextView tvChaveUsuarioLogado = (TextView) getView().findViewById(R.id.tvChaveUsuarioLogado);
                TextView tvNomeUsuarioLogado = (TextView) getView().findViewById(R.id.tvNomeUsuarioLogado);

                if (success) {

                    // With no logged user the fragment is replaced by SobreFragment; the code
                    // below still runs afterwards on this fragment's view.
                    if (!ControleAplicativo.getInstance().isLogado(getContext())){
                        // o usuario é redirecionado para a tela inicial/home.
                        final SobreFragment f = new SobreFragment();
                        ((MainActivity) getActivity()).replaceFragment(f, false);
                    }

                    // Example: two employees on the device show the panel, while one or none hide
                    // it. On failure neither branch runs and the panel keeps its previous
                    // visibility.
                    if (listaEmpregados != null && listaEmpregados.size() > 1) {
                        //exibe o painel com a chave e o nome do usuario logado...

                        llUsuarioLogado.setVisibility(View.VISIBLE);

                        tvChaveUsuarioLogado.setText(PrefsController.getChaveEmpregado(getContext()));
                        tvNomeUsuarioLogado.setText(PrefsController.getNomeEmpregado(getContext()));

                    }else{
                        //nao exibe porque nao ha mais de um empregado no device...
                        llUsuarioLogado.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void error(Exception e) {

            }

            @Override
            public void onCancel() {

            }
        };
    }

}
