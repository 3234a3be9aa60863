/*
 * Holds the result of a location check: a building name, whether the user is authorized, whether
 * the user is at the base, and a message. The single constructor requires all four values; setters
 * can change them afterwards.
 */
package com.mirinix.rfsgeo.pojo;

public class LocalizacaoMirinix {
	
	/* ================================================================================ */
	/* Atributos */
	/* ================================================================================ */

	private String nomePredioMirinix;
	/**
	 * Primitive booleans, so these flags are never null, unlike the Boolean fields of
	 * ListaMarcacoesHistoricoDTO.
	 */
	private boolean autorizado;
	private boolean naBase;	// Armazena se está na Base ou não
	private String mensagem;
    
    /* ================================================================================ */
	/* Construtores */
	/* ================================================================================ */
	
	public LocalizacaoMirinix(String nomePredioMirinix, boolean autorizado, boolean naBase, String mensagem) {
		super();
		this.nomePredioMirinix = nomePredioMirinix;
		this.autorizado = autorizado;
		this.naBase = naBase;
		this.mensagem = mensagem;
	}
	
	/* ================================================================================ */
	/* Implementacao de metodos */
	/* ================================================================================ */
	
	public String getNomePredioMirinix() {
		return nomePredioMirinix;
	}

	public void setNomePredioMirinix(String nomePredioMirinix) {
		this.nomePredioMirinix = nomePredioMirinix;
	}

	public boolean isAutorizado() {
		return autorizado;
	}

	public void setAutorizado(boolean autorizado) {
		this.autorizado = autorizado;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	
	public boolean isNaBase() {
		return naBase;
	}

	public void setNaBase(boolean naBase) {
		this.naBase = naBase;
	}
	
	/* ================================================================================ */

}
