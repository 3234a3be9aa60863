package com.mirinix.rfsgeo.pojo.marcacaolote;

/**
 * Uma marcação off-line dentro do lote, com a data e a posição em que foi feita.
 */
public class MarcacaoOfflineOutDTO {

	/* ================================================================================ */
	/* Atributos */
	/* ================================================================================ */

	private String data;
	private double latitude;
	private double longitude;
	private String informacoesAdicionais;

	/* ================================================================================ */
	/* Implementacao de metodos */
	/* ================================================================================ */

	public void setData(String data) {
		this.data = data;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setInformacoesAdicionais(String informacoesAdicionais) {
		this.informacoesAdicionais = informacoesAdicionais;
	}
}
