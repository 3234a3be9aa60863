/*
 * One Robolectric scenario for the "Tá na hora" alert. The fake server gets a punch at the current
 * time for registration 12345. MainActivity loads that employee and refreshes the history so the
 * alert button appears, and the button opens TaNaHoraActivity. Turning the switch on stores the
 * alert and schedules an alarm at the suggested time, four hours after the punch truncated to the
 * minute. Manual mode stores the chosen time with seconds and reschedules the alarm. Turning the
 * switch off clears the manual time.
 */
package com.mirinix.rfsgeo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;

import com.mirinix.rfsgeo.AppEmTeste;
import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.pojo.Empregado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** O alerta "Tá na hora", automático e manual, agenda um alarme exato. */
@RunWith(RobolectricTestRunner.class)
public class TaNaHoraActivityTest {

    /**
     * Minute-precision format, used both to truncate times and to compare them with the stored
     * suggestion.
     */
    private static final SimpleDateFormat MINUTO = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @Test
    public void alertaAutomaticoEManualAgendamAlarme() throws Exception {
        AppEmTeste.servidor().limpar();
        Date agora = new Date();
        // The punch time drives the suggestion asserted further down.
        AppEmTeste.servidor().adicionarMarcacao("12345", agora);
        AppEmTeste.logar("C123456", "segredo1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the stored employee reports possuiHorarioPonto 1. The rest of the flow
        // depends on that flag.
        AppEmTeste.esperar(() -> Integer.valueOf(1).equals(ControleAplicativo.getInstance().loadEmpregado("12345").getPossuiHorarioPonto()));
        MarcacaoHistoricoFragment historico = (MarcacaoHistoricoFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_fragments_home);
        // Forces the history to reload so the alert button's visibility is re-evaluated.
        historico.onRefresh();
        View botao = main.findViewById(R.id.fab_ta_na_hora);
        AppEmTeste.esperar(() -> botao.getVisibility() == View.VISIBLE);
        botao.performClick();
        TaNaHoraActivity tela = AppEmTeste.abrirProxima(main, TaNaHoraActivity.class);

        // AlarmManager from the application, so shadowOf sees the alarms the screen schedules.
        AlarmManager alarmes = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ((Switch) tela.findViewById(R.id.swtAlertaAtivado)).setChecked(true);
        Empregado empregado = ControleAplicativo.getInstance().loadEmpregado("12345");
        assertEquals(Integer.valueOf(1), empregado.getAlertaAtivado());
        ShadowAlarmManager.ScheduledAlarm alarme = shadowOf(alarmes).getNextScheduledAlarm();
        // Worked example: agora 09:17:42 formats to 09:17, parses back to 09:17:00, and adding 4 *
        // 3600000 ms gives 13:17. A punch at 22:30 gives 02:30 on the next day.
        String sugestao = MINUTO.format(new Date(MINUTO.parse(MINUTO.format(agora)).getTime() + 4 * 3600_000L));
        assertEquals(sugestao, empregado.getDataHoraSugestao());
        // The alarm fires at the start of the suggested minute.
        assertEquals(MINUTO.parse(sugestao).getTime(), alarme.getTriggerAtMs());
        assertEquals(112345, shadowOf(alarme.operation).getRequestCode());

        tela.findViewById(R.id.btnManual).performClick();
        Calendar escolhido = Calendar.getInstance();
        // Near midnight this moves escolhido to the next day, while the pickers only receive hour
        // and minute, for example 23:10 becomes 1 and 10. The later assertion therefore expects
        // the screen to place that time on the next day.
        escolhido.add(Calendar.HOUR_OF_DAY, 2);
        ((NumberPicker) tela.findViewById(R.id.numberPickerHora)).setValue(escolhido.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) tela.findViewById(R.id.numberPickerMinuto)).setValue(escolhido.get(Calendar.MINUTE));
        tela.clickSalvarAlarme(null);
        // The saved time has minute precision, so seconds and milliseconds are dropped, for
        // example 11:17:42.123 becomes 11:17:00.000.
        escolhido.set(Calendar.SECOND, 0);
        escolhido.set(Calendar.MILLISECOND, 0);
        // The manual value is stored with seconds, unlike the automatic suggestion.
        String manual = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(escolhido.getTime());
        assertEquals(manual, ControleAplicativo.getInstance().loadEmpregado("12345").getDataHoraSugestaoManual());
        assertEquals(escolhido.getTimeInMillis(), shadowOf(alarmes).getNextScheduledAlarm().getTriggerAtMs());

        ((Switch) tela.findViewById(R.id.swtAlertaAtivado)).setChecked(false);
        // Turning the switch off removes the manual time from the stored employee.
        assertNull(ControleAplicativo.getInstance().loadEmpregado("12345").getDataHoraSugestaoManual());
    }
}
