/*
 * Lists punch records as rows, each with its display date and a status tick chosen from the
 * processado code. One constructor uses the given list as is, while the other copies only the
 * records whose dataHora falls on a given day. Rows for records dated today are shown in bold.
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
import com.mirinix.rfsgeo.pojo.MarcacaoHistorico;
import com.mirinix.rfsgeo.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterListaMarcacoes extends BaseAdapter {

    private Context context;
    private List<MarcacaoHistorico>  lista;

    public AdapterListaMarcacoes(Context context, List<MarcacaoHistorico>  lista){
        this.context    = context;
        this.lista      = lista;
    }

    /**
     * Builds its own list, so later changes to listaOriginal do not show up here. dataHora is
     * parsed as dd/MM/yyyy HH:mm, and a record whose parsing or day comparison throws is left out.
     */
    public AdapterListaMarcacoes(Context context, List<MarcacaoHistorico> listaOriginal, Date data){
        this.context = context;
        this.lista = new ArrayList<>();

        for (MarcacaoHistorico p : listaOriginal){
            try {
                Date dataPonto = DateUtil.stringToDate(p.getDataHora(), "dd/MM/yyyy HH:mm");
                if (DateUtil.isSameDay(dataPonto, data))
                    lista.add(p);
            } catch (Exception e) {}
        }

    }

    @Override
    public int getCount() {
        // lista must be non-null, since there is no null check here as there is in the employee
        // adapters.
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
        MarcacaoHistorico item = lista.get(position);

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View retorno = mInflater.inflate(R.layout.adapter_lista_marcacoes, null);


        TextView tvData = (TextView) retorno.findViewById(R.id.tvDataMarcacao);
        tvData.setText( item.getDataExibicao() );

        //--marcacoes de hoje em negrito
        try{
            // Uses the same format as the day filter. If parsing throws, the row keeps the normal
            // typeface.
            Date data = DateUtil.stringToDate(item.getDataHora(), "dd/MM/yyyy HH:mm");
            if (DateUtil.isToday(data)){
                tvData.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
        catch(Exception e){}



        ImageView tickStatus = (ImageView) retorno.findViewById(R.id.tickStatusMarcacao);
        // Codes "1", "2" and "3" each pick their own status icon. Any other value, including null,
        // leaves the layout's default image.
        if ("1".equals(item.getProcessado())) {
            tickStatus.setImageResource(R.drawable.tick_recebido_mirinix);
        }
        else if ("2".equals(item.getProcessado())) {
            tickStatus.setImageResource(R.drawable.tick_enviado_sap);
        }
        else if ("3".equals(item.getProcessado())) {
            tickStatus.setImageResource(R.drawable.tick_processado_sap);
        }

        return retorno;
    }
}
