/*
 * Holds the data of one employee as a mutable bean. This covers identity (registro, chave,
 * nomeCompleto), login and offline-use data, dates of the last marking and the last day off, and
 * the fields for the suggested time and the overtime limit. Every date and time is kept as a
 * String, and every flag as a boxed Integer; nothing here parses or validates them. The
 * no-argument constructor leaves all fields null for setters to fill. The thirteen-argument
 * constructor sets all but five of them.
 */
package com.mirinix.rfsgeo.pojo;

public class Empregado {
	
	/* ================================================================================ */
	/* Atributos */
	/* ================================================================================ */
	
	private Integer alertaAtivado;
    /**
     * dataHoraSugestaoManual, descricaoLimiteHoraExtra, descricaoSugestao, possuiHorarioPonto and
     * alertaAtivado are not constructor parameters. They stay null until their setters are called,
     * even after the full constructor.
     */
    private String dataHoraSugestaoManual;
    private String descricaoLimiteHoraExtra;
    private String descricaoSugestao;
    /**
     * The Integer flags (possuiHorarioPonto, usoOffline, descansouUltimos6Dias, alertaAtivado) can
     * be null, so a caller that unboxes them must check first. ListaMarcacoesHistoricoDTO keeps
     * the same-named possuiHorarioPonto and descansouUltimos6Dias as Boolean, so copying between
     * the two classes needs a conversion.
     */
    private Integer possuiHorarioPonto;
	/**
	 * A boxed Long, so getRegistro returns null on an object built with the no-argument
	 * constructor.
	 */
	private Long registro;
	private String chave;
    private String nomeCompleto;
    private String dataLogin;
    private Integer usoOffline;
    private String tokenOffline;
    private String tipoLiberacao;
    private String dataUltimaMarcacao;
    private String dataAtuUltimaMarcacao;
    private String dataUltimaFolga;
    private Integer descansouUltimos6Dias;
    private String dataHoraSugestao;
    private String dataHoraLimiteHE;

    /* ================================================================================ */
	/* Construtores */
	/* ================================================================================ */
	
	public Empregado() { 
		super();
	}

	/**
	 * The parameter order differs from the field order: nomeCompleto comes before chave. Both are
	 * Strings, so swapping the two arguments still compiles but stores each value in the other's
	 * field.
	 */
	public Empregado(Long registro, String nomeCompleto, String chave, String dataLogin, Integer usoOffline,
                     String tokenOffline, String tipoLiberacao, String dataUltimaMarcacao, String dataAtuUltimaMarcacao,
                     String dataUltimaFolga, Integer descansouUltimos6Dias, String dataHoraSugestao, String dataHoraLimiteHE){
		this.registro = registro;
		this.chave = chave;
		this.nomeCompleto = nomeCompleto;
		this.dataLogin = dataLogin;
		this.usoOffline = usoOffline;
        this.tokenOffline = tokenOffline;
		this.tipoLiberacao = tipoLiberacao;
		this.dataUltimaMarcacao = dataUltimaMarcacao;
		this.dataAtuUltimaMarcacao = dataAtuUltimaMarcacao;
		this.dataUltimaFolga = dataUltimaFolga;
		this.descansouUltimos6Dias = descansouUltimos6Dias;
		this.dataHoraSugestao = dataHoraSugestao;
		this.dataHoraLimiteHE = dataHoraLimiteHE;
	}
	
	/* ================================================================================ */
	/* Implementacao de metodos */
	/* ================================================================================ */
	
	public String getChave() {
		return chave;
	}

	
	public void setChave(String chave) {
		this.chave = chave;
	}

	public Long getRegistro() {
		return registro;
	}

	public void setRegistro(Long registro) {
		this.registro = registro;
	}

	public String getNomeCompleto() {
		return nomeCompleto;
	}

	public void setNomeCompleto(String nomeCompleto) {
		this.nomeCompleto = nomeCompleto;
	}

	public String getDataLogin() {
		return dataLogin;
	}

	public void setDataLogin(String dataLogin) {
		this.dataLogin = dataLogin;
	}

    public String getTokenOffline() {
        return tokenOffline;
    }
    
    public void setTokenOffline(String tokenOffline) {
        this.tokenOffline = tokenOffline;
    }

	/**
	 * May return null, because neither the no-argument constructor nor a null argument to the full
	 * constructor sets a value.
	 */
	public Integer getUsoOffline() {
        return usoOffline;
	}

    public void setUsoOffline(Integer usoOffline) {
        this.usoOffline = usoOffline;
    }

	public String getTipoLiberacao() {
		return tipoLiberacao;
	}

	public void setTipoLiberacao(String tipoLiberacao) {
		this.tipoLiberacao = tipoLiberacao;
	}

	public String getDataUltimaMarcacao() {
		return dataUltimaMarcacao;
	}

	public void setDataUltimaMarcacao(String dataUltimaMarcacao) {
		this.dataUltimaMarcacao = dataUltimaMarcacao;
	}

	public String getDataAtuUltimaMarcacao() {
		return dataAtuUltimaMarcacao;
	}

	public void setDataAtuUltimaMarcacao(String dataAtuUltimaMarcacao) {
		this.dataAtuUltimaMarcacao = dataAtuUltimaMarcacao;
	}

	public String getDataUltimaFolga() {
		return dataUltimaFolga;
	}

	public void setDataUltimaFolga(String dataUltimaFolga) {
		this.dataUltimaFolga = dataUltimaFolga;
	}

	public Integer getDescansouUltimos6Dias() {
        return descansouUltimos6Dias;
    }

    public void setDescansouUltimos6Dias(Integer descansouUltimos6Dias) {
        this.descansouUltimos6Dias = descansouUltimos6Dias;
    }

	public String getDataHoraSugestao() {
		return dataHoraSugestao;
	}

	public void setDataHoraSugestao(String dataHoraSugestao) {
		this.dataHoraSugestao = dataHoraSugestao;
	}

	public String getDataHoraLimiteHE() {
		return dataHoraLimiteHE;
	}

	public void setDataHoraLimiteHE(String dataHoraLimiteHE) {
		this.dataHoraLimiteHE = dataHoraLimiteHE;
	}

    public Integer getAlertaAtivado() {
        return alertaAtivado;
    }

    public void setAlertaAtivado(Integer alertaAtivado) {
        this.alertaAtivado = alertaAtivado;
    }

    public String getDataHoraSugestaoManual() {
        return dataHoraSugestaoManual;
    }

    public void setDataHoraSugestaoManual(String dataHoraSugestaoManual) {
        this.dataHoraSugestaoManual = dataHoraSugestaoManual;
    }

    public String getDescricaoSugestao() { return descricaoSugestao; }

    public void setDescricaoSugestao(String descricaoSugestao) { this.descricaoSugestao = descricaoSugestao; }

    public Integer getPossuiHorarioPonto() { return possuiHorarioPonto; }

    public void setPossuiHorarioPonto(Integer possuiHorarioPonto) { this.possuiHorarioPonto = possuiHorarioPonto; }

    public String getDescricaoLimiteHoraExtra() { return descricaoLimiteHoraExtra; }

    public void setDescricaoLimiteHoraExtra(String descricaoLimiteHoraExtra) { this.descricaoLimiteHoraExtra = descricaoLimiteHoraExtra; }

    /* ================================================================================ */
}
