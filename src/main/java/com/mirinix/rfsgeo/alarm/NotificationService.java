package com.mirinix.rfsgeo.alarm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.gui.SelecaoEmpregadoActivity;

import java.util.List;
import java.util.Random;

/**
 * Serviço que exibe uma notificação com o título e a mensagem do alarme
 * e, ao ser tocada, abre a SelecaoEmpregadoActivity com o registro do empregado.
 */
public class NotificationService extends Service {
    private static final String TAG = "NotificationService";

    public NotificationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Reads the extras forwarded by AlarmReceiver. A missing registroEmpregado reads as 0, and any
     * exception here is logged and ends without a notification. The service stops itself after.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "Onstart...");
        super.onStart(intent, startId);

        try {
            String tituloAlarme = intent.getExtras().getString("tituloAlarme");
            String mensagemAlarme = intent.getExtras().getString("mensagemAlarme");
            Integer registroEmpregado = Integer.valueOf(intent.getExtras().getInt("registroEmpregado"));

            sendNotificationCustom(tituloAlarme, mensagemAlarme, registroEmpregado.toString());
        } catch (Exception e) {
            Log.e(TAG, "Erro ao exibir a notificação do alarme: " + e);
        }
        stopSelf(startId);
    }

    private void sendNotificationCustom(String tituloAlarme, String mensagemAlarme, String registroEmpregado) {

        Intent intent = new Intent(this, SelecaoEmpregadoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("registroAlarmado", registroEmpregado);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel that already exists keeps its stored
        // importance and vibration, so edits to those values here do not reach devices where the
        // channel was already created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String adminChannelId = "canal_ta_na_hora";
            String adminChannelName = "Notificações Tá na Hora!";
            NotificationChannel adminChannel = new NotificationChannel(
                    adminChannelId,
                    adminChannelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            adminChannel.setLightColor(Color.CYAN);
            adminChannel.enableVibration(true);
            //define o padrão de vibração para cada uma das notificações
            long pattern[] = { 100, 200, 300, 400, 500, 400, 300, 200, 400 };
            adminChannel.setVibrationPattern(pattern);
            notificationManager.createNotificationChannel(adminChannel);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The channel id must equal adminChannelId. On API 26 and up the channel decides sound and
        // vibration, and setSound and setDefaults only act below that level.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "canal_ta_na_hora")
                .setSmallIcon(R.drawable.notificacao_ta_na_hora)
                .setContentTitle(tituloAlarme)
                .setContentText(mensagemAlarme)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(Color.CYAN)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                .setChannelId("canal_ta_na_hora");

        if (isForeground("com.mirinix.rfsgeo"))
        {
            Log.i(TAG, "isRunning.......");
            // The request code is the employee registration, so each employee keeps a separate
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras on a repeat.
            PendingIntent contentIntent = PendingIntent.getActivity(this,
                    Integer.parseInt(registroEmpregado),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(contentIntent);
        } else {
            Log.i(TAG, "NOT isRunning.......");
            // When the app is not on top, the parent activity declared in the manifest is placed
            // beneath SelecaoEmpregadoActivity, so Back leads there instead of out of the app.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(SelecaoEmpregadoActivity.class);
            stackBuilder.addNextIntent(intent);
            PendingIntent contentIntent = stackBuilder.getPendingIntent(
                    Integer.parseInt(registroEmpregado),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(contentIntent);
        }

        // Ids fall in 0..99. A repeated id replaces the notification already showing under it.
        int idNotificacao = new Random().nextInt(100);
        Notification notificacao = notificationBuilder.build();
        // From API 26 AlarmReceiver uses startForegroundService, which requires startForeground;
        // detaching keeps the notification shown after the service stops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(idNotificacao, notificacao);
            stopForeground(STOP_FOREGROUND_DETACH);
        }
        notificationManager.notify(idNotificacao, notificacao);
    }

    /**
     * Este método verifica se o pacote informado é o da activity no topo da pilha de tarefas.
     *
     * @return true se sim.
     */
    public boolean isForeground(String packageName) {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only the topmost task is requested. From API 21 the returned list is limited to the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> task = mActivityManager.getRunningTasks(1);
        if (task.isEmpty()) return false;
        ComponentName componentInfo = task.get(0).topActivity;
        // So the top task is the app's own even in the background; the process importance tells
        // whether it is on screen.
        ActivityManager.RunningAppProcessInfo processo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processo);
        if (componentInfo.getPackageName().equals(packageName) && processo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return true;
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
