/*
 * Carries the server's answer for one accepted punch: the employee name, the registered date and
 * time as text, and a message, all fixed at construction because there are no setters.
 */
package com.mirinix.rfsgeo.pojo;

/**
 * Marcação de ponto aceita pelo servidor: nome do empregado, data/hora registrada e mensagem.
 */
public class MarcacaoRegistrada {

	/* ================================================================================ */
	/* Atributos */
	/* ================================================================================ */

	private String nome;
	/**
	 * Kept as the text the server sent; nothing here parses it.
	 */
	private String dataHora;
	private String mensagem;

	/* ================================================================================ */
	/* Construtores */
	/* ================================================================================ */

	public MarcacaoRegistrada(String nome, String dataHora, String mensagem) {
		// Calls Object's constructor explicitly, which adds nothing; every field is assigned just
		// below and never changed afterwards.
		super();
		this.nome = nome;
		this.dataHora = dataHora;
		this.mensagem = mensagem;
	}

	/* ================================================================================ */
	/* Implementacao de metodos */
	/* ================================================================================ */

	public String getNome() {
		return nome;
	}

	public String getDataHora() {
		return dataHora;
	}

	public String getMensagem() {
		return mensagem;
	}
}
