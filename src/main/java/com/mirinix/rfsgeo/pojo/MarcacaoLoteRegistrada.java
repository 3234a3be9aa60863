package com.mirinix.rfsgeo.pojo;

/**
 * Resposta do servidor ao lote de marcações off-line, lida pelo Gson.
 */
public class MarcacaoLoteRegistrada {

	/* ================================================================================ */
	/* Atributos */
	/* ================================================================================ */

	private String nome;

	/* ================================================================================ */
	/* Implementacao de metodos */
	/* ================================================================================ */

	public String getNome() {
		return nome;
	}
}
