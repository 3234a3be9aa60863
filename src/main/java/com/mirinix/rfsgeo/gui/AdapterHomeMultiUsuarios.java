/*
 * Fills the multi-user home list, where each entry of the employee list becomes either a
 * management tile or an employee row. Tapping a row saves that employee as the current session
 * through PrefsController and then hands control to MainActivity. A registro of 9999 marks the
 * management tile, whose tap calls gerenciarEmpregados. Other rows show the key and full name, and
 * their two clickable areas call marcarPonto or listarUltimas. The adapter keeps no state beyond
 * the list, context and activity passed to its constructor, and it inflates a fresh row on every
 * getView call.
 */
package com.mirinix.rfsgeo.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.PrefsController;
import com.mirinix.rfsgeo.pojo.Empregado;
import com.mirinix.rfsgeo.util.BaseActivity;

import java.util.List;

public class AdapterHomeMultiUsuarios extends BaseAdapter {

    private static final String TAG = "AdapterHomeMultiUsuarios";

    private Context context;
    private BaseActivity activity;
    private List<Empregado> listaEmpregados;
    private final int[] botoesSimNao    = {R.string.btDialogoSim, R.string.btDialogoNao};


    /**
     * Leaves activity null. The click handlers cast it to MainActivity, so they need the
     * three-argument constructor.
     */
    public AdapterHomeMultiUsuarios(Context context, List<Empregado>  listaEmpregados){
        this.context             = context;
        this.listaEmpregados     = listaEmpregados;
    }

    /**
     * activity must be a MainActivity for the casts in the click handlers to succeed.
     */
    public AdapterHomeMultiUsuarios(Context context, List<Empregado>  listaEmpregados, BaseActivity activity){
        this.context             = context;
        this.listaEmpregados     = listaEmpregados;
        this.activity            = activity;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        if(listaEmpregados!=null)
            return listaEmpregados.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return listaEmpregados.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Empregado empregado = listaEmpregados.get(position);

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View retorno = null;
        // Compares against the Long 9999, so only an entry with that registro gets the management
        // layout. A null registro throws before any layout is chosen.
        if (empregado.getRegistro().equals(9999L)) {
            // With a null parent, the layout_* attributes on the layout's root are not applied.
            retorno = mInflater.inflate(R.layout.widget_gerenciar_empregado_home, null);


            //--cliques
            final LinearLayout llItem = (LinearLayout) retorno.findViewById(R.id.llGerenciarEmpregados);
            // The tag carries the position, so the listener looks the employee up when the tap
            // happens.
            llItem.setTag(position);
            llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int posicao = (int) view.getTag();
                    Empregado empregado = listaEmpregados.get(posicao);

                    ((MainActivity)activity).gerenciarEmpregados();
                }
            });



        } else {
            retorno = mInflater.inflate(R.layout.widget_empregado_home, null);


            //--exibir
            TextView tvRegistro = (TextView) retorno.findViewById(R.id.tvRegistro);
            // The field named tvRegistro shows the employee key (getChave), not the registration
            // number.
            tvRegistro.setText( empregado.getChave().toString());

            TextView tvNome = (TextView) retorno.findViewById(R.id.tvNome);
            tvNome.setText(empregado.getNomeCompleto());

            //--cliques
            final LinearLayout llItem = (LinearLayout) retorno.findViewById(R.id.llLinhaMarcarPonto);
            llItem.setTag(position);
            llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int posicao = (int) view.getTag();
                    Empregado empregado = listaEmpregados.get(posicao);

                    // The preferences are updated before marcarPonto is called, so by then they
                    // already hold this employee.
                    selecionaEmpregadoLogado(empregado);
                    Toast.makeText(context,"alternando para: " + empregado.getChave(), Toast.LENGTH_SHORT).show();
                    ((MainActivity)activity).marcarPonto();
                }
            });


            final LinearLayout llItem2 = (LinearLayout) retorno.findViewById(R.id.llLinhaUltimas);
            llItem2.setTag(position);
            llItem2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int posicao = (int) view.getTag();
                    Empregado empregado = listaEmpregados.get(posicao);

                    // Same switch as the punch row, but this one is followed by listarUltimas.
                    selecionaEmpregadoLogado(empregado);
                    Toast.makeText(context,"alternando para: " + empregado.getChave(), Toast.LENGTH_SHORT).show();
                    ((MainActivity)activity).listarUltimas();
                }
            });


        }

        return retorno;
    }

    /**
     * A non-null employee becomes the session, one setter and commit per field. A null employee
     * clears the session and logs out.
     */
    private void selecionaEmpregadoLogado(Empregado empregado){

        if (empregado!=null){
            PrefsController.setChaveEmpregado(context,           empregado.getChave() );
            PrefsController.setRegistroEmpregado(context,       empregado.getRegistro().toString() );
            PrefsController.setNomeEmpregado(context,           empregado.getNomeCompleto());
            PrefsController.setTokenOffEmpregado(context,       empregado.getTokenOffline());
            // The offline flag is stored as its toString(), so a value of 1 is saved as "1".
            PrefsController.setAutorizadoOffline(context,       empregado.getUsoOffline().toString());
            PrefsController.setTipoLiberacao(context,           empregado.getTipoLiberacao());
            // Passing true does not trigger the reset that false does, so the fields just written
            // are kept.
            PrefsController.setIsLogado(context,                true);

            // With more than two entries in the list (for example 3), the stored password is
            // blanked and the fingerprint flag reset. With two or fewer entries, both are kept
            // from the previous employee.
            if (listaEmpregados.size()>2) {
                PrefsController.setSenhaEmpregado(context, "");
                PrefsController.setFingerPrintOk(context, false);
            }
        }

        else{
            PrefsController.setChaveEmpregado(context,       "" );
            PrefsController.setRegistroEmpregado(context,    "" );
            PrefsController.setNomeEmpregado(context,        "");
            PrefsController.setTokenOffEmpregado(context,    "");
            PrefsController.setAutorizadoOffline(context,    "");
            PrefsController.setTipoLiberacao(context,        "");
            // setIsLogado(false) already blanks these same keys, so the setters above write values
            // it would also write.
            PrefsController.setIsLogado(context,             false);

            // Runs after the logout reset, replacing its plain empty password with padded text.
            // Both forms read back as an empty string.
            PrefsController.setSenhaEmpregado(context,       "");
            PrefsController.setFingerPrintOk(context,         false);
        }

    }

}
