/*
 * Queries the server date and time on the AsyncTask background thread, for the employee
 * registration kept in preferences. Any failure is stored rather than thrown and the result is
 * then null, so callers check getException after get().
 */
package com.mirinix.rfsgeo.service;

import android.os.AsyncTask;

import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.controle.PrefsController;
import com.mirinix.rfsgeo.util.AppDemoApplication;

import java.util.Date;

public class ConsultaDataHoraServidor extends AsyncTask<String, Void, Date> {

	Exception exception = null;

	@Override
	protected Date doInBackground(String... params) {

		Date dataServidor = null;

		try {
			dataServidor = ControleAplicativo.getInstance().atualizarDataHoraAtual(PrefsController.getRegistroEmpregado(AppDemoApplication.getInstance().getApplicationContext()));
		} catch (Exception ex) {
			exception = ex;
		}

		return dataServidor;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

}
