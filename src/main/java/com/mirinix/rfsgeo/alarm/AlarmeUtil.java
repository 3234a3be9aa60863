/*
 * Schedules and cancels one-shot wake-up alarms, one per employee and alarm type, that fire
 * AlarmReceiver at a given time. Both methods derive the same request code from type and
 * registration and both target AlarmReceiver, so cancelarUmAlarme matches the PendingIntent made
 * by criarUmAlarme. Both take their Context from the AppDemoApplication singleton, so it must
 * exist before either call.
 */
package com.mirinix.rfsgeo.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.mirinix.rfsgeo.util.AppDemoApplication;

import java.util.Date;

public class AlarmeUtil {
    private static final String TAG = "AlarmeUtil";

    /**
     * Type 1 selects the marking reminder text in criarUmAlarme; any other value, such as 2, gets
     * the overtime-limit text.
     */
    public static final Integer ALARME_PROXIMA_MARCACAO = 1;
    public static final Integer ALARME_LIMITE_HORA_EXTRA = 2; //limite de 2 horas extras por dia


    /*************************/
    /** Notificar com Alarm **/
    /*************************/
    public static void cancelarUmAlarme(Integer registroEmpregado, Integer tipoAlarme){
        Log.i(TAG, "cancelando alarme do empregado:" + registroEmpregado + " - TIPO: " + tipoAlarme);

        Context context = AppDemoApplication.getInstance().getApplicationContext();

        // o id do alarme é o tipo seguido do registro do empregado
        Integer idAlarme = Integer.parseInt(tipoAlarme.toString() + registroEmpregado.toString());

        Intent intentMeuAlarm = new Intent(context, AlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code and target must equal those in criarUmAlarme for the cancel to find the
        // alarm. Intent matching ignores extras, so none are needed here. The code comes from
        // joining the digits, e.g. type 2 and registration 1234 give 21234.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idAlarme, intentMeuAlarm,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /* começa alarme exatamente */
    public static void criarUmAlarme(Date dataDaNotificacao, Integer registroEmpregado, Integer tipoAlarme){
        //verificar se a dataDaNotificacao é maior que agora
        Date dataHoraSistema = new Date();
        // A time at or before now schedules nothing and is only logged.
        if(dataDaNotificacao.after(dataHoraSistema)){

            String titulo = registroEmpregado.toString() + ", tá na hora!";
            String mensagem = "Atenção, verifique suas marcações!"; //para o tipo = 1 (normal)
            if (!tipoAlarme.equals(ALARME_PROXIMA_MARCACAO)){
                mensagem = "Atenção, está chegando seu limite de 2 horas extras diárias!"; //para os demais tipos
            }

            String idAlarmeE = tipoAlarme.toString() + registroEmpregado.toString();
            // The digits are joined and then parsed, e.g. type 1 and registration 507 give 1507. A
            // result beyond the int range makes parseInt throw NumberFormatException.
            Integer idAlarme = Integer.parseInt(idAlarmeE);

            Context context = AppDemoApplication.getInstance().getApplicationContext();

            AlarmManager alarmmgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentNotificarAlarm = new Intent(context, AlarmReceiver.class);
            intentNotificarAlarm.putExtra("tituloAlarme", titulo);
            intentNotificarAlarm.putExtra("mensagemAlarme", mensagem);
            intentNotificarAlarm.putExtra("registroEmpregado", registroEmpregado);
            intentNotificarAlarm.putExtra("tipoAlarme", tipoAlarme);

            // FLAG_CANCEL_CURRENT replaces any pending intent with this id. Rescheduling the same
            // employee and type then carries the new extras, and the new alarm replaces the
            // earlier one.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, idAlarme, intentNotificarAlarm,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // From KitKat on, set is inexact, so setExact is needed to fire at the given moment.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
                alarmmgr.setExact(AlarmManager.RTC_WAKEUP, dataDaNotificacao.getTime(), alarmIntent);
                Log.i(TAG,"configurado alarme exatamente:" + registroEmpregado + " - " + dataDaNotificacao.toString() + " - TIPO: " + tipoAlarme);
            }else{ //começa alarme INexatamente (para versão mais baixa do android)
                alarmmgr.setRepeating(AlarmManager.RTC_WAKEUP, dataDaNotificacao.getTime(),
                        0, alarmIntent);
                Log.i(TAG,"configurado alarme INExatamente:" + registroEmpregado + " - " + dataDaNotificacao.toString());
            }
        }else{ /*else do if: if(dataDaNotificacao.after(dataHoraSistema)){*/
            Log.i(TAG,"NÃO configurado alarme pois a data já passou:" + registroEmpregado + " - " + dataDaNotificacao.toString());
        }
    }

}
