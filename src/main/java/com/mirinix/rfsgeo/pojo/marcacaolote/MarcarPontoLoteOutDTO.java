/*
 * Holds the request body for a batch of offline punches: the employee key, the password and the
 * list of punches, all filled through setters only.
 */
package com.mirinix.rfsgeo.pojo.marcacaolote;

import java.util.List;

/**
 * Corpo do lote de marcações off-line enviado ao servidor (gerado pelo Gson).
 */
public class MarcarPontoLoteOutDTO {

	/* ================================================================================ */
	/* Atributos */
	/* ================================================================================ */

	private String chave;
	private String senha;
	/**
	 * Gson names JSON members after the fields by default, so renaming this field or the other two
	 * changes the keys the server receives.
	 */
	private List<MarcacaoOfflineOutDTO> listaMarcacaoInDTO;

	/* ================================================================================ */
	/* Implementacao de metodos */
	/* ================================================================================ */

	public void setChave(String chave) {
		this.chave = chave;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public void setListaMarcacaoInDTO(List<MarcacaoOfflineOutDTO> listaMarcacaoInDTO) {
		this.listaMarcacaoInDTO = listaMarcacaoInDTO;
	}
}
