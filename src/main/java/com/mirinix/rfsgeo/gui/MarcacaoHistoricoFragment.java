/*
 * Shows an employee's history of time-clock marks, loaded by three tasks. One fetches the employee
 * list and the selected employee's cached last-mark dates, one reads the offline marks kept on the
 * device, and one fetches the marks list and re-reads the offline marks. onResume resets the
 * offline lists, wires the pull-to-refresh layout and the today-only switch, then starts the
 * tasks; onRefresh and the switch start them again. The tasks share state through fields: execute
 * fills lists and dates, and updateView reads them to pick the visible panel, offer to send
 * pending offline marks and, on failure, show the last known mark. Offline marks are read only
 * when the saved authorization flag is "1".
 */
package com.mirinix.rfsgeo.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.controle.PrefsController;
import com.mirinix.rfsgeo.pojo.Empregado;
import com.mirinix.rfsgeo.pojo.ListaMarcacoesHistoricoDTO;
import com.mirinix.rfsgeo.pojo.MarcacaoOffLine;
import com.mirinix.rfsgeo.util.AppDemoUtil;
import com.mirinix.rfsgeo.util.BaseFragment;
import com.mirinix.rfsgeo.util.DateUtil;
import com.mirinix.rfsgeo.util.Dlg;
import com.mirinix.rfsgeo.util.Res;
import com.mirinix.rfsgeo.util.TaskCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the refresh listener itself so onResume can register this instance on the swipe
 * layout.
 */
public class MarcacaoHistoricoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = "MarcacaoHistoricoFragment";
    private SwipeRefreshLayout swipeLayout;
    private Switch switchMarcacoesDeHoje;
    /**
     * Replaced by an empty DTO in onPreExecute and by the service result in execute; updateView
     * reads getListaMarcacoesRetorno from it.
     */
    ListaMarcacoesHistoricoDTO listaMarcacoes = null;
    /**
     * Only its size is used: the logged-user panel appears when it holds more than one employee.
     */
    List<Empregado> listaEmpregados = null;
    /**
     * Loaded by registro in TaskBuscaEmpregados; it decides the fab_ta_na_hora visibility and
     * supplies the two cached online dates.
     */
    Empregado empregadoSelecionado = null;
    /**
     * Mirrors the saved today-only preference and is flipped by the switch; it chooses the adapter
     * constructor and the empty-panel text.
     */
    Boolean isMarcacoesDeHoje = false;
    /**
     * Saved authorization flag, reread on each onResume; only the exact string "1" enables offline
     * loading and the pending-send prompt.
     */
    private String isAutorizadoOff = "";
    /**
     * Every offline mark for registro, as returned by listarMarcacoesOff.
     */
    List<MarcacaoOffLine> listaTodasMarcacoesOff = null;
    /**
     * The not-yet-sent subset (isEnviado false). It stays null when nothing was read, which
     * suppresses the send prompt; onResume and onRefresh null it so an earlier list cannot trigger
     * the prompt.
     */
    List<MarcacaoOffLine> listaMarcacoesOffPendentes = null;
    /**
     * Label resources for the yes/no dialog, passed in this order to showYesNo.
     */
    private final int[] botoesSimNao = {R.string.btDialogoSim, R.string.btDialogoNao};
    Date dataAtualServidor = null;
    private Date dataUltimaMarcacaoNoCacheON = null; //data de acordo com o ON
    /**
     * Update time of that cached mark, shown as the "atualizado" text even when the offline date
     * is the one displayed.
     */
    private Date dataAtuUltimaMarcacaoNoCacheON = null;
    /**
     * Parsed from the first offline entry; kept unchanged if parsing fails, and set to null only
     * by TaskBuscaMarcacoesOff when offline use is not authorized.
     */
    private Date dataHoraUltimaMarcacaoOff = null;
    /**
     * Later of the cached online date and the offline date; being a field, it keeps its last value
     * when both sources are empty.
     */
    private Date dataHoraUltimaMarcacaoConhecida = null;
    /**
     * Employee id read from preferences and passed to every lookup.
     */
    private String registro = "";


    public MarcacaoHistoricoFragment()
    {
        Log.i(TAG, "constructor fragment...");
    }

    /**
     * Root view kept from onCreateView so atualizaBotaoTaNaHora can find its button.
     */
    View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView fragment...");

        view = inflater.inflate(R.layout.activity_fragment_lista_marcacoes, container, false);

        // The add button opens MarcacaoPontoActivity; no data is loaded here, only in onResume.
        FloatingActionButton fabIncluirMarcacao = (FloatingActionButton) view.findViewById(R.id.fab_incluir_marcacao);
        fabIncluirMarcacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MarcacaoPontoActivity.class);
                startActivity(intent);
            }
        });
        getActivity().setTitle(Res.getString(R.string.title_activity_lista_marcacoes));


        return  view;
    }

    @Override
    public void onRefresh() {
        // Cleared first so the pending-send prompt appears only if this reload finds unsent marks.
        listaMarcacoesOffPendentes = null;
        atualizaListasIniOuRefresh();
        // The offline cache refresh is requested only when the host is MainActivity.
        if (this.getActivity() instanceof MainActivity) ((MainActivity) this.getActivity()).atualizaCacheOffline();
    }

    /**
     * Starts the three tasks one after another; the dates set by the employee and offline reads
     * feed the cache panel that the marks task shows on failure.
     */
    private void atualizaListasIniOuRefresh()
    {
        //busca lista de empregados...
        startTaskBackground(TaskBuscaEmpregados());
        //busca a lista de marcacoes
        startTaskBackground(TaskBuscaMarcacoesOff());
        startTaskBackground(TaskBuscaMarcacoes());
    }

    /**
     * Rebinds the button listener on each call, then shows the button only for a loaded employee
     * whose getPossuiHorarioPonto equals 1; a null or empty employee hides it.
     */
    private void atualizaBotaoTaNaHora()
    {
        FloatingActionButton fabTaNaHora = (FloatingActionButton) view.findViewById(R.id.fab_ta_na_hora);
        fabTaNaHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), TaNaHoraActivity.class);
                startActivity(intent);
            }
        });

        if (!AppDemoUtil.isNullOrEmpty(empregadoSelecionado) && (empregadoSelecionado.getPossuiHorarioPonto().equals(1)))
            fabTaNaHora.setVisibility(View.VISIBLE);
        else
            fabTaNaHora.setVisibility(View.GONE);
    }

    /**
     * Ends the spinner started in onResume or in the switch listener; the marks task calls it at
     * the end of updateView on both success and failure.
     */
    private void cancelaSwipe()
    {
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.i(TAG,"onResume fragment...");
        // Read before any task starts, because the offline branches of both marks tasks test it.
        isAutorizadoOff = PrefsController.getAutorizadoOffline(getContext());
        listaTodasMarcacoesOff = null;
        listaMarcacoesOffPendentes = null;

        // The swipe layout and the switch are looked up from getView on every resume, so
        // onCreateView must already have returned the layout.
        swipeLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(255,153,0));
        // The spinner turns on now and is turned off by cancelaSwipe once the marks task updates
        // the view.
        swipeLayout.setRefreshing(true);

        switchMarcacoesDeHoje = (Switch)getView().findViewById(R.id.swtSomenteHoje);
        // The saved choice is applied to the switch before this call attaches its listener.
        isMarcacoesDeHoje = PrefsController.getSomenteMarcHoje(getContext());
        if (isMarcacoesDeHoje)
        {
            switchMarcacoesDeHoje.setChecked(true);
        }else{
            switchMarcacoesDeHoje.setChecked(false);
        }

        // Toggling saves the choice and reloads only the two marks tasks; employee data is left as
        // is, and a toast appears only when the filter is turned on.
        switchMarcacoesDeHoje.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isHabilitado) {
                Log.i(TAG,"switchMarcacoesDeHoje - isHabilitado: " + isHabilitado);
                isMarcacoesDeHoje = isHabilitado;
                PrefsController.setSomenteMarcHoje(getContext(),isHabilitado);

                if (isHabilitado)
                    Toast.makeText(getContext(), "Ativado! Serão exibidas apenas as marcações de hoje.", Toast.LENGTH_LONG).show();

                swipeLayout.setRefreshing(true);
                startTaskBackground(TaskBuscaMarcacoes());
                startTaskBackground(TaskBuscaMarcacoesOff());
            }
        });
        // Reread here because the employee and offline tasks use registro without reading it again
        // themselves.
        registro = PrefsController.getRegistroEmpregado(getContext());
        // Started last, once the flag, the id and the reset lists above are in place.
        atualizaListasIniOuRefresh();
    }

    //busca marcacoes pendentes off line
    private TaskCallback TaskBuscaMarcacoesOff() {
        // Reads offline marks only; its updateView, error and onCancel do nothing, so results
        // reach the screen only through fields read later by the marks task.
        TaskCallback taskOff = new TaskCallback() {

            @Override
            public void onPreExecute() throws Exception {
                // Starts from an empty list, which is what remains when offline use is not
                // authorized.
                listaTodasMarcacoesOff = new ArrayList<MarcacaoOffLine>();
            }

            @Override
            public void execute() throws Exception {
                if ("1".equals(isAutorizadoOff)) //Apenas carrega marcacoes offline se estiver autorizado
                {
                    listaTodasMarcacoesOff = ControleAplicativo.getInstance().listarMarcacoesOff(registro);
                    // A null or empty result leaves the pending list and the offline date as they
                    // were.
                    if (listaTodasMarcacoesOff != null && listaTodasMarcacoesOff.size() > 0) {
                        try {
                            // The first entry's date is taken as the last offline mark; text in
                            // dd/MM/yyyy HH:mm form parses, while a bad value throws, is ignored
                            // and keeps the previous date.
                            dataHoraUltimaMarcacaoOff = DateUtil.stringToDate(listaTodasMarcacoesOff.get(0).getData(), "dd/MM/yyyy HH:mm");
                        }catch (Exception ex){}

                        // Rebuilt from scratch with only the entries whose isEnviado is false,
                        // e.g. three marks with one already sent give two pending.
                        listaMarcacoesOffPendentes = new ArrayList<MarcacaoOffLine>();
                        for (MarcacaoOffLine marcacao : listaTodasMarcacoesOff) {
                            if (marcacao.isEnviado() == false) {
                                listaMarcacoesOffPendentes.add(marcacao);
                            }
                        }
                    }
                } else { //Se nao estiver autorizado não exibe marcaoes offline
                    // With no offline date, the failure panel falls back to the cached online date
                    // alone.
                    dataHoraUltimaMarcacaoOff = null;
                }
            }
            @Override
            public void updateView(Boolean success, String msg) {
            }

            @Override
            public void error(Exception errorOccurred) {
            }

            @Override
            public void onCancel() {
            }
        };

        return taskOff;
    }

    //busca lista de marcacoes on e off line...
    private TaskCallback TaskBuscaMarcacoes() {
        // Main load: fetches the marks, refreshes the offline lists the same way
        // TaskBuscaMarcacoesOff does, then chooses the panel and stops the spinner.
        TaskCallback task = new TaskCallback() {

            @Override
            public void onPreExecute() throws Exception {

                // Reset to an empty DTO so the previous result is dropped before loading starts.
                listaMarcacoes = new ListaMarcacoesHistoricoDTO();
                // Puts the screen in a waiting state: cache and list panels hidden, the no-marks
                // panel reused for a waiting message, and the error panel hidden and cleared.
                LinearLayout llCache = (LinearLayout) getView().findViewById(R.id.llCacheUltima);
                llCache.setVisibility(View.GONE);

                LinearLayout llPainel = (LinearLayout) getView().findViewById(R.id.llPainelMarcacoes);
                llPainel.setVisibility(View.GONE);

                LinearLayout llPainelSemMarcacoes = (LinearLayout)getView().findViewById(R.id.llPainelSemMarcacoes);
                llPainelSemMarcacoes.setVisibility(View.VISIBLE);

                TextView txtTitulo = (TextView)getView().findViewById(R.id.msgTitulo);
                txtTitulo.setText("aguarde");

                TextView txtMensagem = (TextView)getView().findViewById(R.id.msgNenhumaMarcacao);
                txtMensagem.setText("atualizando marcações...");

                LinearLayout llPainelErro = (LinearLayout) getView().findViewById(R.id.llPainelErroHistorico);
                llPainelErro.setVisibility(View.GONE);

                TextView txtMensagemErro = (TextView) getView().findViewById(R.id.msgErroHistorico);
                txtMensagemErro.setText("");

                // Reread so the lookup in execute uses the current employee id.
                registro = PrefsController.getRegistroEmpregado(getContext());
            }
            @Override
            public void execute() throws Exception {
                // The service call takes the Context as well as the id.
                listaMarcacoes = ControleAplicativo.getInstance().listarMarcacoes(getContext(),registro);
                //Verifica se tem marcacoes off line
                if ("1".equals(isAutorizadoOff)) { //Apenas carrega marcacoes offline se estiver autorizado
                    // Same offline read as TaskBuscaMarcacoesOff, repeated so the pending list is
                    // current when this updateView asks about sending; an unauthorized user's
                    // offline date is not cleared here.
                    listaTodasMarcacoesOff = ControleAplicativo.getInstance().listarMarcacoesOff(registro);

                    if (listaTodasMarcacoesOff != null && listaTodasMarcacoesOff.size() > 0) {
                        try {
                            dataHoraUltimaMarcacaoOff = DateUtil.stringToDate(listaTodasMarcacoesOff.get(0).getData(), "dd/MM/yyyy HH:mm");
                        }catch (Exception ex){}

                        listaMarcacoesOffPendentes = new ArrayList<MarcacaoOffLine>();
                        for (MarcacaoOffLine marcacao : listaTodasMarcacoesOff) {
                            if (marcacao.isEnviado() == false) {
                                listaMarcacoesOffPendentes.add(marcacao);
                            }
                        }
                    }
                }

            }
            @Override
            public void updateView(Boolean success, String msg) {
                // When success is false, msg is shown as the error text.
                if (success) {
                    // Shown again after a failed load hid it.
                    switchMarcacoesDeHoje.setVisibility(View.VISIBLE);

                    // The prompt needs both the flag and at least one unsent mark, and it is
                    // raised before the list is built.
                    if ("1".equals(isAutorizadoOff)) //Apenas pergunta quando estiver autorizado
                    {
                        //Abre uma janela para perguntar ao usuário se ele deseja enviar marcações off line.
                        if (listaMarcacoesOffPendentes != null && listaMarcacoesOffPendentes.size() > 0) {
                            DialogInterface.OnClickListener listenerSimNao = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            //abre uma outra janela para preencher a senha
                                            Intent intent = new Intent(getContext(), ListaMarcacoesOffActivity.class);
                                            // This extra tells ListaMarcacoesOffActivity to ask
                                            // for the password.
                                            intent.putExtra("solicitarSenha", "SIM");
                                            startActivity(intent);
                                        }
                                        break;
                                        case DialogInterface.BUTTON_NEGATIVE: {
                                            Log.i(TAG, "deseja enviar offline: false");
                                        }
                                        break;
                                    }
                                }
                            };
                            // botoesSimNao supplies the two button labels.
                            Dlg.getInstance().showYesNo(getContext(), listenerSimNao, "Enviar marcações off-line agora?", R.string.tituloQuestaoEnviarPendentesOff, botoesSimNao);
                        }
                    }
                    AdapterListaMarcacoes adapterListaMarcacoes;
                    //Retorna apenas as marcacoes do dia
                    if (isMarcacoesDeHoje)
                    {
                        // With the today filter on, the current date goes to the three-argument
                        // constructor; otherwise every returned mark is handed to the adapter.
                        adapterListaMarcacoes = new AdapterListaMarcacoes(getContext(), listaMarcacoes.getListaMarcacoesRetorno(), new Date());
                    }else{
                        adapterListaMarcacoes = new AdapterListaMarcacoes(getContext(), listaMarcacoes.getListaMarcacoesRetorno());
                    }
                    //remover aqui o painel de sem marcações e mostrar a lista
                    if ((listaMarcacoes.getListaMarcacoesRetorno() != null && listaMarcacoes.getListaMarcacoesRetorno().size() > 0) &&
                            (adapterListaMarcacoes.getCount() > 0)
                            )
                    {
                        // This branch runs only when the source list and the adapter are both
                        // non-empty. With the today filter on, a non-empty list can yield a count
                        // of 0 and fall through to the "Sem marcações hoje!" panel.
                        LinearLayout llPainelMarcacoes = (LinearLayout)getView().findViewById(R.id.llPainelMarcacoes);
                        llPainelMarcacoes.setVisibility(View.VISIBLE);
                        // Declared final so the scroll listener below can read it.
                        final ListView listViewMarcacoes = (ListView) getView().findViewById(R.id.lvListMarcacoes);
                        listViewMarcacoes.setVisibility(View.VISIBLE);
                        listViewMarcacoes.setAdapter(adapterListaMarcacoes);

                        // habilita o swipe apenas quando a lista estiver no topo
                        listViewMarcacoes.setOnScrollListener(new AbsListView.OnScrollListener() {
                            // Last value pushed to the swipe layout; it starts false, so a first
                            // check that also yields false makes no call.
                            private boolean scrollEnabled;

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                // Top of the first visible child, or 0 when no child is laid out.
                                int topRowVerticalPosition = (listViewMarcacoes == null || listViewMarcacoes.getChildCount() == 0) ?
                                        0 : listViewMarcacoes.getChildAt(0).getTop();
                                // Swipe is allowed only at the very top: item 0 with its top at
                                // -12 px (partly scrolled off) gives false, while item 0 with its
                                // top at 0 gives true.
                                boolean newScrollEnabled = (firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                                // The layout is changed only when the value differs, so ordinary
                                // scroll events make no call.
                                if (null !=swipeLayout && scrollEnabled != newScrollEnabled) {
                                    swipeLayout.setEnabled(newScrollEnabled);
                                    scrollEnabled = newScrollEnabled;
                                }
                            }

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                            }
                        });

                        //remover aqui o painel de ERRO e mostrar a lista
                        LinearLayout llPainelErroHistorico = (LinearLayout)getView().findViewById(R.id.llPainelErroHistorico);
                        // The error and no-marks panels are hidden, leaving only the list.
                        llPainelErroHistorico.setVisibility(View.GONE);

                        LinearLayout llPainelSemMarcacoes = (LinearLayout)getView().findViewById(R.id.llPainelSemMarcacoes);
                        llPainelSemMarcacoes.setVisibility(View.GONE);

                    }else{ //senao listar do onLine return ok, mas com a lista vazia
                        //show panel ñ tem marcacoes
                        LinearLayout llPainelSemMarcacoes = (LinearLayout)getView().findViewById(R.id.llPainelSemMarcacoes);
                        // Reached on success with a null or empty list, or when the today filter
                        // leaves the adapter empty; the message depends on whether the filter is
                        // on.
                        llPainelSemMarcacoes.setVisibility(View.VISIBLE);
                        TextView txtTitulo = (TextView)getView().findViewById(R.id.msgTitulo);
                        txtTitulo.setText(":)");
                        TextView txtMensagem = (TextView)getView().findViewById(R.id.msgNenhumaMarcacao);
                        txtMensagem.setText("Sem marcações nos últimos dias!");
                        if (isMarcacoesDeHoje)
                            txtMensagem.setText("Sem marcações hoje!");
                    }
                }else{
                    //listar do offline cache com a descrição do erro do server.
                    //carregar msg erro
                    LinearLayout llPainelMarcacoes = (LinearLayout)getView().findViewById(R.id.llPainelMarcacoes);
                    // Failure: the list and no-marks panels are hidden and msg fills the error
                    // panel.
                    llPainelMarcacoes.setVisibility(View.GONE);
                    LinearLayout llPainelSemMarcacoes = (LinearLayout)getView().findViewById(R.id.llPainelSemMarcacoes);
                    llPainelSemMarcacoes.setVisibility(View.GONE);
                    LinearLayout llPainelErroHistorico = (LinearLayout)getView().findViewById(R.id.llPainelErroHistorico);
                    llPainelErroHistorico.setVisibility(View.VISIBLE);
                    TextView txtMensagemErro = (TextView) getView().findViewById(R.id.msgErroHistorico);
                    txtMensagemErro.setText(msg);

                    // Then shows the last known mark from the cached dates and hides the today
                    // switch, which the success branch shows again.
                    atualizaTelaUltimaMarcacaoOffline();

                }
                // Runs on both branches, so the spinner stops whatever the result.
                cancelaSwipe();
            }

            @Override
            public void error(Exception errorOccurred) {
            }

            @Override
            public void onCancel() {
            }
        };

        return task;
    }

    private TaskCallback TaskBuscaEmpregados() {
        // Loads the employee list and the selected employee; its updateView sets the
        // fab_ta_na_hora button and the logged-user panel.
        TaskCallback task = new TaskCallback() {

            @Override
            public void onPreExecute() throws Exception {
                listaEmpregados = new ArrayList<Empregado>();
            }

            @Override
            public void execute() throws Exception {
                listaEmpregados = ControleAplicativo.getInstance().listarEmpregados();
                // Looked up by registro; when found, its two date strings are parsed with the same
                // dd/MM/yyyy HH:mm pattern used for offline marks.
                empregadoSelecionado = ControleAplicativo.getInstance().loadEmpregado(registro);
                if (empregadoSelecionado != null) {
                    // A parse exception here is not caught in this method and leaves execute.
                    dataUltimaMarcacaoNoCacheON= DateUtil.stringToDate(empregadoSelecionado.getDataUltimaMarcacao(), "dd/MM/yyyy HH:mm");
                    dataAtuUltimaMarcacaoNoCacheON= DateUtil.stringToDate(empregadoSelecionado.getDataAtuUltimaMarcacao(), "dd/MM/yyyy HH:mm");
                }
            }

            @Override
            public void updateView(Boolean success, String msg) {
                // Nothing on the screen changes when success is false.
                if (success) {
                    atualizaBotaoTaNaHora();
                    LinearLayout llUsuarioLogado = (LinearLayout) getView().findViewById(R.id.llPainelUsuarioLogadoHistorico);
                    // When not logged in, the host is cast to MainActivity and this fragment is
                    // replaced by SobreFragment; the code below still runs afterwards.
                    if (!ControleAplicativo.getInstance().isLogado(getContext()))
                    {
                        SobreFragment fragment = new SobreFragment();
                        ((MainActivity) getActivity()).replaceFragment(fragment, false);
                    }
                    // The key and name panel appears only when there is more than one employee;
                    // one or none hides it.
                    if (listaEmpregados != null && listaEmpregados.size() > 1) {

                        TextView tvChaveUsuarioLogado = (TextView) getView().findViewById(R.id.tvChaveUsuarioLogado);
                        TextView tvNomeUsuarioLogado = (TextView) getView().findViewById(R.id.tvNomeUsuarioLogado);
                        tvChaveUsuarioLogado.setText(PrefsController.getChaveEmpregado(getContext()));
                        tvNomeUsuarioLogado.setText(PrefsController.getNomeEmpregado(getContext()));
                        llUsuarioLogado.setVisibility(View.VISIBLE);
                    }else{
                        llUsuarioLogado.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void error(Exception errorOccurred) {
            }

            @Override
            public void onCancel() {
            }
        };

        return task;
    }

    /**
     * Fills the cache panel with the later of the cached online last mark and the last offline
     * mark; it is called only from the failure branch of the marks task.
     */
    private void atualizaTelaUltimaMarcacaoOffline()
    {
        TextView tvUltimaCache = (TextView) getView().findViewById(R.id.textViewUltimaMarcacaoCache);
        TextView tvAtuCache = (TextView) getView().findViewById(R.id.textViewAtuCache);

        //quando estiver sem sinal de internet device/server... nesses casos, para exibir a ultima marcacao na tela...
        //switch Exibir marcacoes de hoje
        switchMarcacoesDeHoje.setVisibility(View.GONE);

        try
        {
            // Starts from the online date when it is set.
            if (!AppDemoUtil.isNullOrEmpty(dataUltimaMarcacaoNoCacheON))
                dataHoraUltimaMarcacaoConhecida = dataUltimaMarcacaoNoCacheON;

            // The offline date replaces it only when later, e.g. online 08:00 and offline 12:05 on
            // the same day give 12:05; with no known date, the offline one is taken as is.
            if (!AppDemoUtil.isNullOrEmpty(dataHoraUltimaMarcacaoOff))
            {
                if (!AppDemoUtil.isNullOrEmpty(dataHoraUltimaMarcacaoConhecida))
                {
                    if (dataHoraUltimaMarcacaoOff.after(dataHoraUltimaMarcacaoConhecida))
                    {
                        dataHoraUltimaMarcacaoConhecida = dataHoraUltimaMarcacaoOff;
                    }
                }else
                {
                    dataHoraUltimaMarcacaoConhecida = dataHoraUltimaMarcacaoOff;
                }
            }

            String sUltimaCache, sAtuCache;
            sUltimaCache = sAtuCache = "";
            LinearLayout lUltimaCache = (LinearLayout) getView().findViewById(R.id.llCacheUltima);
            // With a known date, the panel shows it in dd/MM/yy HH:mm together with the online
            // update time; with none, the panel is hidden and both texts are set empty.
            if (!AppDemoUtil.isNullOrEmpty(dataHoraUltimaMarcacaoConhecida))
            {
                lUltimaCache.setVisibility(View.VISIBLE);
                sUltimaCache = "Última marcação: " + DateUtil.dateTime2ToString(dataHoraUltimaMarcacaoConhecida,"dd/MM/yy HH:mm");
                // The update time always comes from the online cache, even when the mark shown is
                // the offline one.
                sAtuCache = "atualizado " + DateUtil.dateTime2ToString(dataAtuUltimaMarcacaoNoCacheON, "dd/MM/yy HH:mm");
            }else{
                lUltimaCache.setVisibility(View.GONE);
            }
            tvUltimaCache.setText(sUltimaCache);
            tvAtuCache.setText(sAtuCache);

        }catch(Exception ex)
        {
            // Any failure, including one while formatting, is only logged; texts not yet set keep
            // their previous content.
            Log.e(TAG,"ocorreu um erro: " + ex);
        }
    }



}
