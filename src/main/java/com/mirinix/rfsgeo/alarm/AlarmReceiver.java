/*
 * Receives the broadcast that AlarmeUtil schedules with AlarmManager and passes its title,
 * message, employee registration and alarm type on to NotificationService, which builds the
 * notification.
 */
package com.mirinix.rfsgeo.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG,"O alarme executou as: " + new Date());

        String titulo = intent.getExtras().getString("tituloAlarme");
        String mensagem = intent.getExtras().getString("mensagemAlarme");
        // getInt yields 0 when the key is absent, so a missing registration or type reaches the
        // service as 0.
        Integer registroEmpregado = intent.getExtras().getInt("registroEmpregado");
        Integer tipoAlarme = intent.getExtras().getInt("tipoAlarme");

        Log.i(TAG,titulo + " " + mensagem);

        Intent intentServico = new Intent(context, NotificationService.class);
        intentServico.putExtra("tituloAlarme", titulo);
        intentServico.putExtra("mensagemAlarme", mensagem);
        intentServico.putExtra("registroEmpregado", registroEmpregado);
        intentServico.putExtra("tipoAlarme", tipoAlarme);

        // From API 26 a background app must use startForegroundService, and NotificationService
        // then calls startForeground.
        if(android.os.Build.VERSION.SDK_INT>=26){
            context.startForegroundService(intentServico);
        }else{
            context.startService(intentServico);
        }
    }
}
