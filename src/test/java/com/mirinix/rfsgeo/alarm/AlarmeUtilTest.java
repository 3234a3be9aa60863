/*
 * Checks AlarmeUtil against Robolectric's shadow AlarmManager. A past date schedules nothing, and
 * a future date schedules an alarm at that exact time. Cancelling removes only the alarm of the
 * given type for a registration.
 */
package com.mirinix.rfsgeo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AlarmeUtilTest {

    private final AlarmManager alarmes = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);

    @Test
    public void idEhTipoMaisRegistroEDataPassadaNaoAgenda() {
        // A time one second in the past must not be scheduled at all, so no alarm is pending
        // afterwards.
        AlarmeUtil.criarUmAlarme(new Date(System.currentTimeMillis() - 1000), 12345, AlarmeUtil.ALARME_PROXIMA_MARCACAO);
        assertNull(shadowOf(alarmes).getNextScheduledAlarm());

        long quando = System.currentTimeMillis() + 3600_000L;
        AlarmeUtil.criarUmAlarme(new Date(quando), 12345, AlarmeUtil.ALARME_LIMITE_HORA_EXTRA);
        ShadowAlarmManager.ScheduledAlarm alarme = shadowOf(alarmes).getNextScheduledAlarm();
        assertEquals(quando, alarme.getTriggerAtMs());
        // The PendingIntent request code joins type and registration: for registration 12345 and
        // the hour-limit type, the test expects 212345.
        assertEquals(212345, shadowOf(alarme.operation).getRequestCode());
        assertEquals("Atenção, está chegando seu limite de 2 horas extras diárias!", shadowOf(alarme.operation).getSavedIntent().getStringExtra("mensagemAlarme"));
    }

    @Test
    public void cancelarTiraSoOAlarmeDoTipo() {
        long quando = System.currentTimeMillis() + 3600_000L;
        AlarmeUtil.criarUmAlarme(new Date(quando), 12345, AlarmeUtil.ALARME_PROXIMA_MARCACAO);
        AlarmeUtil.criarUmAlarme(new Date(quando + 1000), 12345, AlarmeUtil.ALARME_LIMITE_HORA_EXTRA);
        // Both alarms share registration 12345 and differ only in type, so leaving exactly one
        // behind shows that cancelling matches the combined code and not the registration alone.
        AlarmeUtil.cancelarUmAlarme(12345, AlarmeUtil.ALARME_PROXIMA_MARCACAO);
        assertEquals(1, shadowOf(alarmes).getScheduledAlarms().size());
        assertEquals(212345, shadowOf(shadowOf(alarmes).getNextScheduledAlarm().operation).getRequestCode());
    }
}
