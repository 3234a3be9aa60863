/*
 * Lists offline punch records, each with its date and a status tick derived from the sent and
 * confirmed flags. Records not yet sent are shown in bold.
 */
package com.mirinix.rfsgeo.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.pojo.MarcacaoOffLine;

import java.util.List;

public class AdapterListaMarcacoesOff extends BaseAdapter {

    private Context context;
    private List<MarcacaoOffLine>  lista;

    public AdapterListaMarcacoesOff(Context context, List<MarcacaoOffLine>  lista){
        this.context    = context;
        this.lista      = lista;
    }


    @Override
    public int getCount() {
        // lista must be non-null, since getCount has no null check.
        return lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        MarcacaoOffLine item = lista.get(position);

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View retorno = mInflater.inflate(R.layout.adapter_lista_marcacoes_off, null);


        TextView tvData = (TextView) retorno.findViewById(R.id.tvDataMarcacao);
        tvData.setText( item.getData() );
        try{
            // Parses as (!isEnviado()) == true, so bold marks the records not yet sent.
            if (!item.isEnviado()==true){
                tvData.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
        catch(Exception e){}



        ImageView tickStatus = (ImageView) retorno.findViewById(R.id.tickStatusMarcacao);
        // The three checks run in order and the last match wins. A confirmed record therefore
        // shows the processed icon whatever its sent flag: for example, sent=false with
        // confirmed=true ends on tick_processado_sap.
        if (item.isEnviado()==false)    tickStatus.setImageResource(R.drawable.tick_recebido_mirinix);
        if (item.isEnviado()==true)     tickStatus.setImageResource(R.drawable.tick_enviado_sap);
        if (item.isConfirmado()==true)  tickStatus.setImageResource(R.drawable.tick_processado_sap);


        return retorno;
    }
}
