/*
 * Drives the punch-reminder alarm end to end under Robolectric. The test fires the scheduled
 * PendingIntent, runs the NotificationService it started, and checks the notification text and
 * where a tap leads. The tap intent depends on how the app looks to the system, so ActivityManager
 * tasks and process importance are set by hand for three cases: app on screen, app in the
 * background, and no app task at all.
 */
package com.mirinix.rfsgeo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.mirinix.rfsgeo.AppEmTeste;
import com.mirinix.rfsgeo.controle.PrefsController;
import com.mirinix.rfsgeo.gui.MainActivity;
import com.mirinix.rfsgeo.gui.SelecaoEmpregadoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;

/** O alarme dispara, a notificação aparece e o toque troca para o empregado. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void alarmeNotificaEToqueTrocaOEmpregado() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two employees are logged in, so the tap has a real switch between employees to perform.
        AppEmTeste.logar("C123456", "segredo1");
        AppEmTeste.logar("C234567", "segredo2");
        AlarmeUtil.criarUmAlarme(new Date(System.currentTimeMillis() + 60_000L), 12345, AlarmeUtil.ALARME_PROXIMA_MARCACAO);

        // A parte do sistema: dispara o PendingIntent do alarme e roda o serviço que o receiver iniciou.
        AlarmManager alarmes = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarmes).getNextScheduledAlarm().operation.send();
        // Idling the main looper lets the broadcast receiver run and start the service before the
        // started-service intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent servico = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), servico.getComponent().getClassName());
        ActivityManager atividades = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo tarefa = new ActivityManager.RunningTaskInfo();
        tarefa.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf(atividades).setTasks(Collections.singletonList(tarefa));
        // Marking this process as foreground, together with a task whose top is MainActivity,
        // makes the app look open on screen to the service.
        ActivityManager.RunningAppProcessInfo processo = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        processo.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(atividades).setProcesses(Collections.singletonList(processo));
        // Building the service with the same intent the receiver used reproduces what the system
        // would do; startCommand(0, 1) passes no flags and start id 1.
        NotificationService rodado = Robolectric.buildService(NotificationService.class, servico).create().startCommand(0, 1).get();
        // Iniciado com startForegroundService: passa a primeiro plano e para sozinho, deixando a notificação.
        assertNotNull(shadowOf(rodado).getLastForegroundNotification());
        assertTrue(shadowOf(rodado).isStoppedBySelf());

        NotificationManager notificacoes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(notificacoes).getAllNotifications().get(0);
        assertEquals("12345, tá na hora!", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Atenção, verifique suas marcações!", n.extras.getString(Notification.EXTRA_TEXT));

        Intent toque = shadowOf(n.contentIntent).getSavedIntent();
        // With the app on screen, the tap intent carries no FLAG_ACTIVITY_CLEAR_TASK, so it opens
        // on top of the current stack.
        assertEquals(0, toque.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals("12345", toque.getStringExtra("registroAlarmado"));
        SelecaoEmpregadoActivity tela = Robolectric.buildActivity(SelecaoEmpregadoActivity.class, toque).setup().get();
        // Opening the selection screen with the tap intent makes 12345 the current registration
        // and finishes the screen at once.
        assertEquals("12345", PrefsController.getRegistroEmpregado(app));
        assertTrue(tela.isFinishing());

        // App em segundo plano (a tarefa existe, o processo não está na tela): o toque abre numa pilha nova.
        notificacoes.cancelAll();
        // Cancelling the old PendingIntent keeps the next notification from getting back the same
        // one with its saved intent, so the checks below see the newly built intents.
        n.contentIntent.cancel();
        processo.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Robolectric.buildService(NotificationService.class, servico).create().startCommand(0, 1);
        // In the background case the PendingIntent holds an array of intents, and the first one,
        // the root of the new stack, must carry FLAG_ACTIVITY_CLEAR_TASK.
        Intent pilha = shadowOf(shadowOf(notificacoes).getAllNotifications().get(0).contentIntent).getSavedIntents()[0];
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, pilha.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Sem tarefa do app (o padrão do Robolectric): a notificação sai mesmo assim e o toque abre a seleção.
        notificacoes.cancelAll();
        shadowOf(atividades).setTasks(Collections.emptyList());
        Robolectric.buildService(NotificationService.class, servico).create().startCommand(0, 1);
        Notification semTarefa = shadowOf(notificacoes).getAllNotifications().get(0);
        // Sending the tap shows which activity would be started and that the registration extra
        // reaches it.
        semTarefa.contentIntent.send();
        Intent aberta = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelecaoEmpregadoActivity.class.getName(), aberta.getComponent().getClassName());
        assertEquals("12345", aberta.getStringExtra("registroAlarmado"));
    }
}
