package com.mirinix.rfsgeo.util;

/**
 * Ambientes da aplicação, identificados pela sigla gravada em R.string.app_env.
 */
public enum AmbienteEnum {

	DSV("Desenvolvimento"),
	HML("Homologação"),
	PRD("Produção");

	private final String descricao;

	AmbienteEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}

	public static AmbienteEnum toEnum(String sigla) {
		return AmbienteEnum.valueOf(sigla.trim().toUpperCase());
	}
}
