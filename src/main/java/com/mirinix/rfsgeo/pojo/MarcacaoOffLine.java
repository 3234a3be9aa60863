/*
 * Holds one time punch kept on the device until it is transmitted: the registration it belongs to,
 * the date and time as text, the position, extra information and two status flags. Only getters
 * and setters exist, so every value comes from whoever builds or loads the object.
 */
package com.mirinix.rfsgeo.pojo;

/**
 * Marcação de ponto guardada no aparelho (tabela TB_MARCACOES_OFF) até ser transmitida.
 */
public class MarcacaoOffLine {

	/* ================================================================================ */
	/* Atributos */
	/* ================================================================================ */

	private Integer numSeq;
	/**
	 * Registration of the employee the punch belongs to; the tests list offline punches by this
	 * value, for example 12345.
	 */
	private String numReg;
	private String data;
	private double latitude;
	private double longitude;
	private String informacoesAdicionais;
	/**
	 * Set once a batch containing this punch is accepted; the tests show it stays false when the
	 * batch is refused for a wrong password.
	 */
	private boolean enviado;
	private boolean confirmado;

	/* ================================================================================ */
	/* Implementacao de metodos */
	/* ================================================================================ */

	public Integer getNumSeq() {
		return numSeq;
	}

	public void setNumSeq(Integer numSeq) {
		this.numSeq = numSeq;
	}

	public String getNumReg() {
		return numReg;
	}

	public void setNumReg(String numReg) {
		this.numReg = numReg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getInformacoesAdicionais() {
		return informacoesAdicionais;
	}

	public void setInformacoesAdicionais(String informacoesAdicionais) {
		this.informacoesAdicionais = informacoesAdicionais;
	}

	public boolean isEnviado() {
		return enviado;
	}

	public void setEnviado(boolean enviado) {
		this.enviado = enviado;
	}

	public boolean isConfirmado() {
		return confirmado;
	}

	public void setConfirmado(boolean confirmado) {
		this.confirmado = confirmado;
	}
}
