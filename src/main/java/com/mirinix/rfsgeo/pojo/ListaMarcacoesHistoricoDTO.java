/*
 * Carries the marking history together with summary data sent with it: the suggested time, the
 * last marking, the overtime limit and its description, whether the person rested in the last six
 * days, and whether a punch schedule exists. There is only a no-argument constructor, so every
 * field, the list included, is filled through setters.
 */
package com.mirinix.rfsgeo.pojo;

import java.util.List;

public class ListaMarcacoesHistoricoDTO {
	
	/* ================================================================================ */
	/* Atributos */
	/* ================================================================================ */

	private String dataHoraSugestao;
	private String dataHoraUltimaMarcacao;
	/**
	 * Boxed Booleans, so each of these flags has three states (true, false or null when unset);
	 * unboxing a null throws.
	 */
	private Boolean descansouUltimos6Dias;
	private String descricaoLimiteHoraExtra;
	private String descricaoSugestao;
    private String limiteHoraExtra;
    private Boolean possuiHorarioPonto;
	/**
	 * Starts as null, not as an empty list. Callers must check for null before iterating when the
	 * setter has not been called.
	 */
	private List<MarcacaoHistorico> listaMarcacoesRetorno = null;

	/* ================================================================================ */
	/* Construtores */
	/* ================================================================================ */
	
	public ListaMarcacoesHistoricoDTO() {
		super();
	}
	
	/* ================================================================================ */
	/* Implementacao de metodos */
	/* ================================================================================ */
	
	public String getDataHoraSugestao() {
		return dataHoraSugestao;
	}
	
	public void setDataHoraSugestao(String dataHoraSugestao) {
		this.dataHoraSugestao = dataHoraSugestao;
	}

    public String getLimiteHoraExtra() {
        return limiteHoraExtra;
    }
	
	public void setLimiteHoraExtra(String limiteHoraExtra) {
		this.limiteHoraExtra = limiteHoraExtra;
	}
	
	public List<MarcacaoHistorico> getListaMarcacoesRetorno() {
		return listaMarcacoesRetorno;
	}
	
	public void setListaMarcacoesRetorno(List<MarcacaoHistorico> lista) {
		// Keeps the reference it is given, and the getter hands back that same object, so changes
		// made through either side are visible in both.
		this.listaMarcacoesRetorno = lista;
	}
	
	public Boolean getDescansouUltimos6Dias() {
		return descansouUltimos6Dias;
	}
	
	public void setDescansouUltimos6Dias(Boolean descansouUltimos6Dias) {
		this.descansouUltimos6Dias = descansouUltimos6Dias;
	}
	
	public String getDataHoraUltimaMarcacao() {
		return dataHoraUltimaMarcacao;
	}
	
	public void setDataHoraUltimaMarcacao(String dataHoraUltimaMarcacao) {
		this.dataHoraUltimaMarcacao = dataHoraUltimaMarcacao;
	}

	public String getDescricaoSugestao() {
		return descricaoSugestao;
	}

	public void setDescricaoSugestao(String descricaoSugestao) {
		this.descricaoSugestao = descricaoSugestao;
	}

    public String getDescricaoLimiteHoraExtra() {
        return descricaoLimiteHoraExtra;
    }

    public void setDescricaoLimiteHoraExtra(String descricaoLimiteHoraExtra) {
        this.descricaoLimiteHoraExtra = descricaoLimiteHoraExtra;
    }

	public Boolean getPossuiHorarioPonto() {
		return possuiHorarioPonto;
	}

	public void setPossuiHorarioPonto(Boolean possuiHorarioPonto) {
		this.possuiHorarioPonto = possuiHorarioPonto;
	}
	/* ================================================================================ */
}
