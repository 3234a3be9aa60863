/*
 * Shows one detailed card per stored employee, built from the Empregado fields with coded values
 * turned into Portuguese labels. The user can delete an employee from the device after answering a
 * yes/no dialog. Deletion goes through ControleAplicativo.excluirEmpregado, after which
 * SelecaoEmpregadoActivity is asked to refresh. When apenasSelecao is true the delete column is
 * hidden, so the same adapter also serves a list used only for picking.
 */
package com.mirinix.rfsgeo.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.pojo.Empregado;
import com.mirinix.rfsgeo.util.BaseActivity;
import com.mirinix.rfsgeo.util.Dlg;

import java.util.List;

public class AdapterListaEmpregados extends BaseAdapter {

    private static final String TAG = "AdapterListaEmpregados";

    private BaseActivity activity;
    private Context context;
    private List<Empregado> listaEmpregados;

    /**
     * When true, the delete control is hidden. It is set only through the constructor.
     */
    private boolean apenasSelecao = false;

    /**
     * String resources for the two buttons of the confirm dialog, passed to Dlg.showYesNo.
     */
    private final int[] botoesSimNao    = {R.string.btDialogoSim, R.string.btDialogoNao};


    /**
     * When deletion is enabled, activity must be a SelecaoEmpregadoActivity, because the confirm
     * handler casts to it.
     */
    public AdapterListaEmpregados(Context context, List<Empregado>  listaEmpregados, BaseActivity activity, boolean apenasSelecao){
        this.context             = context;
        this.listaEmpregados     = listaEmpregados;
        this.activity            = activity;
        this.apenasSelecao       = apenasSelecao;
    }

    @Override
    public int getCount() {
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Empregado empregado = listaEmpregados.get(position);



        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new row, and the recycled view argument is ignored.
        View retorno = mInflater.inflate(R.layout.adapter_lista_empregados, null);

        //dados registro
        TextView tvRegistro = (TextView) retorno.findViewById(R.id.tvRegistro);
        // Unlike the home adapter, this list shows the registration number rather than the key.
        tvRegistro.setText( empregado.getRegistro().toString());

        TextView tvNome = (TextView) retorno.findViewById(R.id.tvNome);
        tvNome.setText(empregado.getNomeCompleto());

        TextView tvDataLogin = (TextView) retorno.findViewById(R.id.tvDataLogin);
        tvDataLogin.setText("data de login: " + empregado.getDataLogin());

        TextView tvLiberacao = (TextView) retorno.findViewById(R.id.tvLiberacao);
        String perfil = "Normal";
        // "ALL" and "ALM" get their own labels, and any other value shows as Normal. equals is
        // called on the literal, so a null release type also shows as Normal instead of throwing.
        if ("ALL".equals(empregado.getTipoLiberacao())) perfil = "fora da base dia todo";
        else if ("ALM".equals(empregado.getTipoLiberacao())) perfil = "fora da base almoço";

        String usoOff = "X";
        // Each of these three flags maps 0 to NÃO and 1 to SIM, and any other value leaves its
        // marker ("X", "XX" or "yy") in the text. equals is called on the field itself, so a null
        // flag throws here.
        if (empregado.getUsoOffline().equals(0)) usoOff = " / off-line: NÃO";
        else if (empregado.getUsoOffline().equals(1)) usoOff = " / off-line: SIM";

        String ultimos6dias = "XX";
        if (empregado.getDescansouUltimos6Dias().equals(0)) ultimos6dias = " \n- Descansou últimos 6 dias: NÃO";
        else if (empregado.getDescansouUltimos6Dias().equals(1)) ultimos6dias = " \n- Descansou últimos 6 dias: SIM";

        String possuiHorario = "yy";
        if (empregado.getPossuiHorarioPonto().equals(0)) possuiHorario = " \n- Horário permite Tá na hora: NÃO";
        else if (empregado.getPossuiHorarioPonto().equals(1)) possuiHorario = " \n- Horário permite Tá na hora: SIM";

        // Date and description fields are concatenated directly, so a null one appears as the text
        // null.
        tvLiberacao.setText(
                "- perfil: "                    + perfil + usoOff +
                " \n- Última marcação ON: "      + empregado.getDataUltimaMarcacao() +
                ultimos6dias +
                possuiHorario +
                " \n- Sugestão próxima: "       + empregado.getDataHoraSugestao() +
                " \n- Descrição sugestão: "     + empregado.getDescricaoSugestao() +
                " \n- Limite HE: "              + empregado.getDataHoraLimiteHE() +
                " \n- Descrição limite HE: "    + empregado.getDescricaoLimiteHoraExtra() +
                " \n- Sugestão Manual: "        + empregado.getDataHoraSugestaoManual() +
                " \n- Alerta ativado: "         + empregado.getAlertaAtivado() +
                " \n- Data do cache: "          + empregado.getDataAtuUltimaMarcacao()
        );



        //--para exclusao
        final LinearLayout llExcluir = (LinearLayout) retorno.findViewById(R.id.llColunaExcluirEmpregado);
        // The tag holds the position, and the listener reads it back to find the employee when the
        // tap happens.
        llExcluir.setTag(position);
        llExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int posicao = (int) view.getTag();
                final Empregado empregado = listaEmpregados.get(posicao);

                DialogInterface.OnClickListener lstConfirm = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // BUTTON_POSITIVE deletes the employee first and then refreshes the screen
                        // with the removed employee. BUTTON_NEGATIVE only logs, and any other
                        // button value does nothing.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                Log.i(TAG, "Removeu o empregado do aparelho");
                                ControleAplicativo.getInstance().excluirEmpregado(empregado);
                                ((SelecaoEmpregadoActivity)activity).atualizaTela(empregado);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                Log.i(TAG, "não removeu o empregado");
                                break;
                        }
                    }
                };
                // Deletion happens only inside lstConfirm, once the user picks a button.
                Dlg.getInstance().showYesNo(context, lstConfirm,"Deseja remover o empregado deste aparelho?",R.string.tituloQuestaoConfirmar, botoesSimNao );
            }
        }); //-- fim caso clicar na exclusao



        //--oculta exclusao quando seleciona empregado
        if (apenasSelecao){
            // INVISIBLE still reserves the column's space, so the row layout does not shift when
            // deletion is disabled.
            llExcluir.setVisibility(View.INVISIBLE);
        }



        return retorno;
    }

}
