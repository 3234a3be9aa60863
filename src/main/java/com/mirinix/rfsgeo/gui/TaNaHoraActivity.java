/*
 * Configures a reminder alert for the next time mark of the employee whose registration is stored
 * in preferences. onCreate loads that employee once and fills the suggestion and overtime-limit
 * texts. onResume parses the stored manual and automatic suggestions into dates, picks a mode in
 * tipoAlarme, syncs the on/off switch and calls atualizaTelaTipo. That method is also reached from
 * the switch listener and both mode buttons. It sets the hour and minute pickers and persists the
 * choice through ControleAplicativo: automatic mode clears the manual alert and stores the
 * automatic suggestion, while manual mode stores the next occurrence built by criarAlarmeManual.
 */
package com.mirinix.rfsgeo.gui;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.controle.PrefsController;
import com.mirinix.rfsgeo.pojo.Empregado;
import com.mirinix.rfsgeo.util.AppDemoUtil;
import com.mirinix.rfsgeo.util.BaseActivity;
import com.mirinix.rfsgeo.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TaNaHoraActivity extends BaseActivity {

    private static final String TAG = "TaNaHoraActivity";
    private Switch switchAlertaAtivado;

    /**
     * Empty until onCreate reads the registration from preferences.
     */
    private String registro = "";

    /**
     * Loaded once in onCreate; onResume and every handler dereference it, so loadEmpregado must
     * find the employee.
     */
    Empregado empregadoSelecionado = null;

    CoordinatorLayout layoutPrincipal;

    /**
     * Assigned only inside atualizaTelaTipo while the alert is on; criarAlarmeManual reads them,
     * so that method must have run first.
     */
    NumberPicker nHora;
    NumberPicker nMinuto;

    /**
     * Null when the employee's string is missing or not in dd/MM/yyyy HH:mm form, since the parse
     * failure is swallowed.
     */
    Date dataHoraSugestaoManual = null;
    Date dataHoraSugestaoAutomatica = null;
    Boolean alertaAtivado;
    /**
     * 1 selects the automatic suggestion and 2 the manual time, as set by the two mode handlers.
     */
    Integer tipoAlarme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ta_na_hora);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        registro = PrefsController.getRegistroEmpregado(getApplicationContext());
        empregadoSelecionado = ControleAplicativo.getInstance().loadEmpregado(registro);

        EditText edSugestao = (EditText) findViewById(R.id.edSugestaoProxima);
        EditText edLimiteHE = (EditText) findViewById(R.id.edLimiteHoraExtra);
        TextView lblSugestao = (TextView) findViewById(R.id.txtDescricaoSugestao);
        TextView lblLimiteHE = (TextView) findViewById(R.id.txtDescricaoLimiteHE);

        // Each text falls back to a fixed placeholder when the employee value is null or empty.
        edLimiteHE.setText(!AppDemoUtil.isNullOrEmpty(empregadoSelecionado.getDataHoraLimiteHE()) ? empregadoSelecionado.getDataHoraLimiteHE()  : "Sem sugestão limite!");
        edSugestao.setText(!AppDemoUtil.isNullOrEmpty(empregadoSelecionado.getDataHoraSugestao()) ? empregadoSelecionado.getDataHoraSugestao() : "Sem sugestão!");

        lblSugestao.setText(!AppDemoUtil.isNullOrEmpty(empregadoSelecionado.getDescricaoSugestao()) ? empregadoSelecionado.getDescricaoSugestao() : "sugestão automática...");
        lblLimiteHE.setText(!AppDemoUtil.isNullOrEmpty(empregadoSelecionado.getDescricaoLimiteHoraExtra()) ? empregadoSelecionado.getDescricaoLimiteHoraExtra() : "sugestão limite HE automática...");

        TextView tvChaveUsuarioLogado = (TextView) findViewById(R.id.tvChaveUsuarioLogado);
        TextView tvNomeUsuarioLogado = (TextView) findViewById(R.id.tvNomeUsuarioLogado);

        tvChaveUsuarioLogado.setText(PrefsController.getChaveEmpregado(getContext()));
        tvNomeUsuarioLogado.setText(PrefsController.getNomeEmpregado(getContext()));

        switchAlertaAtivado = (Switch) findViewById(R.id.swtAlertaAtivado);
    }

    @Override
    protected void onResume() {

        super.onResume();

        layoutPrincipal = (CoordinatorLayout) findViewById(R.id.coordinatorLayoutTaNaHora);

        try {
            // A failed parse leaves the field as it was, which is null on the first resume but the
            // previous value on later ones.
            this.dataHoraSugestaoManual = DateUtil.stringToDate(empregadoSelecionado.getDataHoraSugestaoManual(), "dd/MM/yyyy HH:mm");
        } catch (Exception e){}
        try {
            this.dataHoraSugestaoAutomatica = DateUtil.stringToDate(empregadoSelecionado.getDataHoraSugestao(), "dd/MM/yyyy HH:mm");
        } catch (Exception e){}

        // Manual mode is kept only while the manual time is still ahead; for example, a manual
        // 08:00 seen at 09:00 the same day switches back to automatic.
        if (!AppDemoUtil.isNullOrEmpty(dataHoraSugestaoManual) && dataHoraSugestaoManual.after(new Date())){
            tipoAlarme = 2;
        } else {
            tipoAlarme = 1;
        }

        final LinearLayout llAlertaProximaMarcacao = (LinearLayout)  findViewById(R.id.llAlertaProxima);

        // Only the value 1 counts as enabled; 0 or any other number leaves the alert off.
        if (empregadoSelecionado.getAlertaAtivado().equals(1)){
            alertaAtivado = true;
        } else {
            alertaAtivado = false;
        }

        // On the first resume no listener is attached yet, so restoring the saved state does not
        // write it back.
        switchAlertaAtivado.setChecked(alertaAtivado);

        if (alertaAtivado) {
            llAlertaProximaMarcacao.setVisibility(View.VISIBLE);
        } else {
            llAlertaProximaMarcacao.setVisibility(View.GONE);
        }

        // Set again on every resume, replacing the previous listener. Each toggle persists the new
        // state before redrawing, and atualizaTelaTipo does nothing once the alert is turned off.
        switchAlertaAtivado.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isHabilitado) {

                Log.i(TAG, "switchAlertaAtivado - isHabilitado: " + isHabilitado);

                alertaAtivado = isHabilitado;
                ControleAplicativo.getInstance().atualizaAlertaEmpregado(empregadoSelecionado.getRegistro().toString(), isHabilitado);
                if (isHabilitado) {
                    Toast.makeText(getContext(), "Alerta ligado!", Toast.LENGTH_SHORT).show();
                    llAlertaProximaMarcacao.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getContext(), "Alerta desligado!", Toast.LENGTH_SHORT).show();
                    llAlertaProximaMarcacao.setVisibility(View.GONE);
                }
                atualizaTelaTipo();
            }
        });
        atualizaTelaTipo();
    }

    public void atualizaTelaAutomatico(View view) {
        tipoAlarme = 1;
        atualizaTelaTipo();
    }

    public void atualizaTelaManual(View view) {
        tipoAlarme = 2;
        atualizaTelaTipo();
    }

    /**
     * Returns without touching the views when the alert is off. Every call resets the pickers from
     * the suggestions, so an unsaved manual choice is lost when the user switches mode or toggles
     * the switch.
     */
    private void atualizaTelaTipo(){

        if (alertaAtivado) {
            LinearLayout llAlertaAutomatico = (LinearLayout) findViewById(R.id.llAlertaAutomatico);
            LinearLayout llAlertaManual = (LinearLayout) findViewById(R.id.llAlertaManual);
            Button btnAuto = (Button) findViewById(R.id.btnAutomatico);
            Button btnManual = (Button) findViewById(R.id.btnManual);

            nHora = (NumberPicker)findViewById(R.id.numberPickerHora);
            nMinuto = (NumberPicker)findViewById(R.id.numberPickerMinuto);
            nHora.setMinValue(0);
            nHora.setMaxValue(23);
            nHora.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int valor) {
                    // Pads single digits, so 7 shows as 07.
                    return String.format("%02d",valor);
                }
            });
            nHora.setValue(getHoraManualConfigurada());


            nMinuto.setMinValue(0);
            nMinuto.setMaxValue(59);
            nMinuto.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int valor) {
                    return String.format("%02d",valor);
                }
            });
            nMinuto.setValue(getMinutoManualConfigurado());


            if (tipoAlarme.equals(1)) {
                // Automatic mode first clears any stored manual alert, even when no automatic
                // suggestion exists to replace it.
                ControleAplicativo.getInstance().atualizaAlertaManualEmpregado(empregadoSelecionado.getRegistro().toString(), null);

                if (!AppDemoUtil.isNullOrEmpty(dataHoraSugestaoAutomatica)){
                    // Written with seconds, unlike the dd/MM/yyyy HH:mm form the suggestions are
                    // parsed from.
                    String sDataHoraSugestao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(dataHoraSugestaoAutomatica.getTime());
                    ControleAplicativo.getInstance().atualizaAlertaAutomaticoEmpregado(empregadoSelecionado.getRegistro().toString(), sDataHoraSugestao);
                    String msgAlerta = "";

                    // A past suggestion is still stored; only the message differs. For example, a
                    // suggestion at 17:30 today seen at 14:00 gives "hoje as 17:30", while one for
                    // tomorrow shows its full date.
                    if (dataHoraSugestaoAutomatica.before(new Date())) {
                        msgAlerta = "horário da sugestão automática já passou...";
                    } else if (DateUtil.isSameDay(dataHoraSugestaoAutomatica, new Date())) {
                        msgAlerta = "alerta definido para hoje as " + new SimpleDateFormat("HH:mm").format(dataHoraSugestaoAutomatica.getTime());
                    } else {
                        msgAlerta = "alerta definido para " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(dataHoraSugestaoAutomatica.getTime());
                    }

                    Toast.makeText(getContext(), msgAlerta, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "não foi possível sugerir horário automaticamente...", Toast.LENGTH_SHORT).show();
                }

                llAlertaAutomatico.setVisibility(View.VISIBLE);
                llAlertaManual.setVisibility(View.GONE);

                btnAuto.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btnAuto.setTextColor(getResources().getColor(R.color.colorWhite));

                btnManual.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                btnManual.setTextColor(getResources().getColor(R.color.colorPrimary));

            } else {
                // Entering manual mode saves an alarm right away from the picker values just
                // loaded, without waiting for clickSalvarAlarme.
                criarAlarmeManual();

                llAlertaAutomatico.setVisibility(View.GONE);
                llAlertaManual.setVisibility(View.VISIBLE);

                btnAuto.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                btnAuto.setTextColor(getResources().getColor(R.color.colorPrimary));

                btnManual.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btnManual.setTextColor(getResources().getColor(R.color.colorWhite));

            }

        }

    }

    /**
     * Takes the hour from the manual date, else the automatic one, else the current hour plus one;
     * for example, with no suggestions at 14:20 it returns 15.
     */
    private Integer getHoraManualConfigurada(){
        Integer hora = null;
        if (!AppDemoUtil.isNullOrEmpty(dataHoraSugestaoManual)) {
            try {
                // If a manual date exists but formatting fails, the automatic date is not tried
                // and the value falls straight to the fallback.
                hora = Integer.parseInt(DateUtil.dateTimeToString(dataHoraSugestaoManual, "HH"));
            } catch (Exception e){}
        } else if (!AppDemoUtil.isNullOrEmpty(dataHoraSugestaoAutomatica)){
            try {
                hora = Integer.parseInt(DateUtil.dateTimeToString(dataHoraSugestaoAutomatica, "HH"));
            } catch (Exception e){}
        }
        hora = (AppDemoUtil.isNullOrEmpty(hora) ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1 : hora);
        return hora;
    }

    private Integer getMinutoManualConfigurado(){
        Integer minuto = null;
        if (!AppDemoUtil.isNullOrEmpty(dataHoraSugestaoManual)) {
            try {
                minuto = Integer.parseInt(DateUtil.dateTimeToString(dataHoraSugestaoManual, "mm"));
            } catch (Exception e){}
        } else if (!AppDemoUtil.isNullOrEmpty(dataHoraSugestaoAutomatica)){
            try {
                minuto = Integer.parseInt(DateUtil.dateTimeToString(dataHoraSugestaoAutomatica, "mm"));
            } catch (Exception e){}
        }
        // Unlike the hour, the minute fallback is the current minute with no offset, so the
        // default is one hour from now.
        minuto = (AppDemoUtil.isNullOrEmpty(minuto) ? Calendar.getInstance().get(Calendar.MINUTE) : minuto);
        return minuto;
    }

    /**
     * Saves the picker values as a manual alarm; the pickers are only set once atualizaTelaTipo
     * has run with the alert on.
     */
    public void clickSalvarAlarme(View view) {
            criarAlarmeManual();

    }


    /**
     * Builds today at the picked hour and minute with seconds zeroed, then moves to the next day
     * if that time is already past. For example, at 18:30 picking 07:15 stores tomorrow at 07:15
     * and announces "amanhã as 07:15".
     */
    private void criarAlarmeManual() {

        Calendar mAlarmCalendar = Calendar.getInstance();

        mAlarmCalendar.setTimeInMillis(System.currentTimeMillis());
        mAlarmCalendar.set(Calendar.HOUR_OF_DAY, nHora.getValue());
        mAlarmCalendar.set(Calendar.MINUTE, nMinuto.getValue());
        mAlarmCalendar.set(Calendar.SECOND, 0);

        double difMinutos = DateUtil.diferencaEntreDatasEmMinutos(new Date(), mAlarmCalendar.getTime());

        // horário já passou hoje: agenda para o dia seguinte
        if (difMinutos < 0) {
            mAlarmCalendar.add(Calendar.DATE, 1);
        }

        // Uses the same dd/MM/yyyy HH:mm:ss form as the automatic suggestion written in
        // atualizaTelaTipo.
        String sDataHoraSugestao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(mAlarmCalendar.getTime());
        ControleAplicativo.getInstance().atualizaAlertaManualEmpregado(empregadoSelecionado.getRegistro().toString(), sDataHoraSugestao);

        String msgAlerta = "";

        // After the one-day shift the date is never today, so this test chooses between the two
        // messages.
        if (DateUtil.isSameDay(mAlarmCalendar.getTime(), new Date())) {
            msgAlerta = "alerta definido para hoje as " + new SimpleDateFormat("HH:mm").format(mAlarmCalendar.getTime());
        } else {
            msgAlerta = "alerta definido para amanhã as " + new SimpleDateFormat("HH:mm").format(mAlarmCalendar.getTime());
        }

        Toast.makeText(getContext(), msgAlerta, Toast.LENGTH_LONG).show();
    }

}
