package com.mirinix.rfsgeo.util;

/**
 * Resposta de HttpHelper.doPut: o texto recebido e o código HTTP.
 */
public class HttpRetorno {

	private String retorno;
	private int responseCode;

	public void setRetorno(String retorno) {
		this.retorno = retorno;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
}
