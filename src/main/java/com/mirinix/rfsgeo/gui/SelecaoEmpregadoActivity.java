/*
 * Lists the employees stored on the device and lets the user choose the active one. Choosing
 * copies that employee's data into preferences through selecionaEmpregadoLogado, and the floating
 * button opens LoginActivity to add another employee. When started with a non-empty
 * "registroAlarmado" extra, it skips the list: it switches to that employee if it is not already
 * active, then finishes. Otherwise onResume and each pull gesture run TaskBuscaEmpregados. Its
 * updateView fills the list and, after atualizaTela reports a deleted employee who was active,
 * activates another. It clears the active employee and closes when no employees remain.
 */
package com.mirinix.rfsgeo.gui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.controle.PrefsController;
import com.mirinix.rfsgeo.pojo.Empregado;
import com.mirinix.rfsgeo.util.AppDemoUtil;
import com.mirinix.rfsgeo.util.BaseActivity;
import com.mirinix.rfsgeo.util.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class SelecaoEmpregadoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final String TAG = "SelecaoEmpregadoActivity";
    private SwipeRefreshLayout swipeLayout;
    /**
     * Latest result of listarEmpregados; onItemClick reads its size, so it reflects the list
     * currently shown.
     */
    List<Empregado> listaEmpregados = null;
    /**
     * Employee chosen through the alarm extra or a row click; it is read only right after being
     * set.
     */
    Empregado empregadoSelecionado = null;
    /**
     * Value of the "selecao" extra, false when absent; it is only forwarded to the adapter.
     */
    boolean apenasSelecao = false;
    /**
     * Set by atualizaTela; each successful load compares its registro with the one in preferences.
     */
    private Empregado empregadoQueFoiExcluido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate ...");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selecao_empregado);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_incluir_empregado);
        // The new employee is added in LoginActivity; when this activity comes back to the
        // foreground, onResume reloads the list.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getContext(), LoginActivity.class);
                startActivity(it);
            }
        });


        apenasSelecao=false;

        apenasSelecao = getIntent().getBooleanExtra("selecao", false);

        String registroEmpregadoAlarmado = getIntent().getStringExtra("registroAlarmado");


        // Alarm path: the extra names the employee to switch to, and the list is never shown.
        if(!AppDemoUtil.isNullOrEmpty(registroEmpregadoAlarmado)){
            // busco o objeto empregado para este registro
            empregadoSelecionado =
                    ControleAplicativo.getInstance().loadEmpregado(registroEmpregadoAlarmado);

            // If no employee is found for that registro, or the registro already matches
            // preferences, nothing is written and no toast appears, but the activity still
            // finishes below.
            if (!AppDemoUtil.isNullOrEmpty(empregadoSelecionado)){

                // o usuário selecionado precisa se diferente do usuário logado efetivamente
                if (!registroEmpregadoAlarmado.equals(PrefsController.getRegistroEmpregado(this.getContext()))) {
                    // setamos o usuário alarmado como o logado.
                    selecionaEmpregadoLogado (empregadoSelecionado);
                    Toast.makeText(getContext(), "Tá na hora - alternando para: " + empregadoSelecionado.getChave(), Toast.LENGTH_SHORT).show();

                }

            }

            // Calling finish inside onCreate skips onResume, so the list task never starts on this
            // path.
            finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {



        empregadoSelecionado = (Empregado) adapter.getItemAtPosition(position);

        // Example: with three employees, a click writes the chosen one to preferences and shows
        // "alternando para"; with a single employee, preferences are left untouched and only the
        // chosen key is shown.
        if (listaEmpregados != null && listaEmpregados.size() > 1) {

            selecionaEmpregadoLogado (empregadoSelecionado);

            String aux = "alternando para: " + empregadoSelecionado.getChave();
            Toast.makeText(getContext(), aux, Toast.LENGTH_SHORT).show();

        }else{
            String aux = "empregado selecionado: "+ empregadoSelecionado.getChave();
            Toast.makeText(getContext(), aux, Toast.LENGTH_SHORT).show();
        }


        // Every click closes the screen, whichever branch ran.
        finish();


    }

    @Override
    public void onRefresh() {
        startTaskBackground(TaskBuscaEmpregados());
    }

    private void cancelaSwipe() {
        swipeLayout.setRefreshing(false);
    }



    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume fragment...");

        //criacao do Swipe to refresh
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Assigned before the task starts because updateView ends with cancelaSwipe, which
        // dereferences swipeLayout.
        swipeLayout.setOnRefreshListener(this);       // Set the OnRefreshListener on the SwipeRefreshLayout
        swipeLayout.setColorSchemeColors(Color.rgb(0xFF, 0x99, 0x00)); //define a cor do icone do swipe
        /**
         * Showing Swipe Refresh animation while the list is loaded
         */
        swipeLayout.setRefreshing(true);

        startTaskBackground(TaskBuscaEmpregados());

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

                // Hides the list and the error panel and blanks the error text, so a reload does
                // not show stale rows or messages.
                final ListView lv = (ListView) findViewById(R.id.lvListEmpregados);
                lv.setVisibility(View.GONE);

                ((LinearLayout) findViewById(R.id.llPainelErroHistorico)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.msgErroHistorico)).setText("");
            }

            @Override
            public void execute() throws Exception {
                ControleAplicativo apl = ControleAplicativo.getInstance();
                listaEmpregados = apl.listarEmpregados();

            }

            @Override
            public void updateView(Boolean success, String error) {
                if (success) {
                    if (listaEmpregados != null && listaEmpregados.size() > 0) {
                        // The adapter receives this activity and the apenasSelecao flag as they
                        // are.
                        final AdapterListaEmpregados adapterEmpregados = new AdapterListaEmpregados(getContext(), listaEmpregados, SelecaoEmpregadoActivity.this,apenasSelecao);

                        final ListView listViewEmpregados = (ListView) findViewById(R.id.lvListEmpregados);
                        listViewEmpregados.setVisibility(View.VISIBLE);
                        listViewEmpregados.setAdapter(adapterEmpregados);
                        // Row clicks are handled by onItemClick above.
                        listViewEmpregados.setOnItemClickListener(SelecaoEmpregadoActivity.this);

                        listViewEmpregados.setOnScrollListener(new AbsListView.OnScrollListener() {
                            private boolean scrollEnabled;

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                // Nothing is needed here
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                int topRowVerticalPosition =
                                        (listViewEmpregados == null || listViewEmpregados.getChildCount() == 0) ?
                                                0 : listViewEmpregados.getChildAt(0).getTop();

                                // Swipe stays enabled only while row 0 is visible with its top at
                                // 0 or below the list's top edge; a top of -8 disables it, and an
                                // empty list counts as top.
                                boolean enabled = firstVisibleItem == 0 && topRowVerticalPosition >= 0;
                                if (null != swipeLayout && scrollEnabled != enabled) {
                                    swipeLayout.setEnabled(enabled);
                                    scrollEnabled = enabled;
                                }
                            }
                        });

                        ((LinearLayout) findViewById(R.id.llPainelErroHistorico)).setVisibility(View.GONE);

                        // verifica se o usuário corrente foi excluido e ativa o próximo usuário
                        if (empregadoQueFoiExcluido!=null && empregadoQueFoiExcluido.getRegistro().toString().equals(PrefsController.getRegistroEmpregado(getContext()))) {

                            // Reached only when the employee passed to atualizaTela is the active
                            // one; the first employee of the reloaded list becomes active.
                            // Example: if the reload returns [B, C], B is written to preferences.
                            if(listaEmpregados!=null) {
                                Empregado empregado = listaEmpregados.get(0);
                                selecionaEmpregadoLogado(empregado);
                            }else{
                                selecionaEmpregadoLogado(null);
                            }
                        }

                    }else{

                        // limpo os dados do   usuário atual


                        selecionaEmpregadoLogado(null);

                        // An empty list means no employee remains, so preferences are cleared to
                        // the logged-out state and the screen closes.
                        finish();

                    }
                } else {
                    final ListView listViewEmpregados = (ListView) findViewById(R.id.lvListMarcacoes);
                    listViewEmpregados.setVisibility(View.GONE);

                    ((LinearLayout) findViewById(R.id.llPainelErroHistorico)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.msgErroHistorico)).setText(error);
                }
                // Runs on every outcome, so the spinner always stops.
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
     * recarrega a lista apos a exclusao de um empregado
     */
    public void atualizaTela(Empregado empregado) {
        // Remembered so the reload can tell whether the deleted employee was the active one.
        empregadoQueFoiExcluido = empregado;
        startTaskBackground(TaskBuscaEmpregados());
    }


    /**
     * metodo que seta no *Preferences* os dados do usuário corrente quando selecionado
     * @param empregado
     */
    private void selecionaEmpregadoLogado(Empregado empregado) {
        // Copies the fields that mark an employee as active; registro and usoOffline are converted
        // with toString, so both must be non-null here.
        if(empregado !=null) {
            PrefsController.setChaveEmpregado(getContext(), empregado.getChave());
            PrefsController.setRegistroEmpregado(getContext(), empregado.getRegistro().toString());
            PrefsController.setNomeEmpregado(getContext(), empregado.getNomeCompleto());
            PrefsController.setTokenOffEmpregado(getContext(), empregado.getTokenOffline());
            PrefsController.setAutorizadoOffline(getContext(), empregado.getUsoOffline().toString());
            PrefsController.setTipoLiberacao(getContext(), empregado.getTipoLiberacao());
            PrefsController.setIsLogado(getContext(), true);
            // Both branches blank the saved password and reset the fingerprint flag, so switching
            // never carries over the previous employee's values.
            PrefsController.setSenhaEmpregado(getContext(), "");
            PrefsController.setFingerPrintOk(getContext(), false);
        }else{
            // A null employee means logged out: every preference written above is set to empty
            // text or false.
            PrefsController.setChaveEmpregado(getContext(), "");
            PrefsController.setRegistroEmpregado(getContext(), "");
            PrefsController.setNomeEmpregado(getContext(), "");
            PrefsController.setTokenOffEmpregado(getContext(), "");
            PrefsController.setAutorizadoOffline(getContext(), "");
            PrefsController.setTipoLiberacao(getContext(), "");
            PrefsController.setIsLogado(getContext(), false);
            PrefsController.setSenhaEmpregado(getContext(), "");
            PrefsController.setFingerPrintOk(getContext(), false);

        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button; returning true reports the
        // navigation as handled.
        onBackPressed();
        return true;
    }
}
