package com.mirinix.rfsgeo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.mirinix.rfsgeo.util.AppDemoUtil;

import java.util.Date;

/**
 * Started service that, every 45 seconds, broadcasts the server date and time with the
 * BROADCAST_ACTION action. The loop runs on its own thread, off the main thread. Binding is not
 * supported.
 */
public class BroadcastService extends Service {

	private static final String TAG = "BroadcastService";

	// Ação do broadcast
	public static final String BROADCAST_ACTION = "com.mirinix.rfs.atualizahora";

	private Handler handler;

	Intent intent;

	String mensagemErro = "";

	int counter = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		handler = new Handler(thread.getLooper());
		intent = new Intent(BROADCAST_ACTION);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Removing before posting keeps only one loop running when the service is started again.
		handler.removeCallbacks(sendUpdatesToUI);
		handler.post(sendUpdatesToUI);
	}

	private Runnable sendUpdatesToUI = new Runnable() {
		public void run() {
			Log.i(TAG, "sendUpdatesToUI run...");

			// Não chama no inicio, por isso o incremento após o IF
			if (counter > 0) {
				executaConsultaDataHoraServidor();
			}
			counter++;
			// The runnable reschedules itself, so the loop keeps running until onDestroy removes
			// it.
			handler.postDelayed(this, 45000); // Tempo de 45 segundos
		}
	};

	private void executaConsultaDataHoraServidor() {
		Log.d(TAG, "executaConsultaDataHoraServidor...");
		Date dataServidor = null;
		try {

			// Chama a Task para consultar a data e hora do servidor
			ConsultaDataHoraServidor task = new ConsultaDataHoraServidor();

			// get() blocks the handler's thread (not the main one) until the query returns.
			dataServidor = task.execute().get();

			if (AppDemoUtil.isNullOrEmpty(task.getException()) == false)
				throw task.getException(); // Propaga o erro...
		} catch (Exception ex) {
			mensagemErro = ex.getMessage();
		}

		// Receivers read "time" as epoch milliseconds. A value of -1 marks a failure, and only
		// then is "mensagem" added.
		if (AppDemoUtil.isNullOrEmpty(dataServidor) == false) {
			// Passa pela intent o tempo (data/hora)
			intent.putExtra("time", dataServidor.getTime());
			intent.removeExtra("mensagem");
		} else {
			// Passa pela intent o tempo (data/hora)
			intent.putExtra("time", -1L);
			// Passa a mensagem de erro do servidor
			intent.putExtra("mensagem", mensagemErro);
		}

		// Envia a intent propagando o broadcast
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(sendUpdatesToUI);
		handler.getLooper().quit();
		super.onDestroy();
	}

}
