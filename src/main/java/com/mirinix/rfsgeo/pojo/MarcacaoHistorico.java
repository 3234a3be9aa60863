/*
 * Describes one entry in the marking history: the raw date-time, a processed-status string and the
 * date text used for display. It implements Serializable, which lets it go into an Intent or
 * Bundle extra. The only constructor takes all three values.
 */
package com.mirinix.rfsgeo.pojo;

import java.io.Serializable;

public class MarcacaoHistorico implements Serializable{

    /* ================================================================================ */
    /* Atributos */
    /* ================================================================================ */

    private String dataHora;
    /**
     * The status is kept as free text; this class checks no allowed values.
     */
    private String processado;
    /**
     * This is stored separately from dataHora and nothing here derives one from the other, so
     * whoever calls the constructor must keep the two consistent.
     */
    private String dataExibicao;

    /* ================================================================================ */
    /* Construtores */
    /* ================================================================================ */

    public MarcacaoHistorico(String dataHora, String processado, String dataExibicao) {
        super();
        this.dataHora = dataHora;
        this.processado = processado;
        this.dataExibicao = dataExibicao;
    }

    /* ================================================================================ */
    /* Implementacao de metodos */
    /* ================================================================================ */

    public String getDataHora() {
        return dataHora;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public String getProcessado() {
        return processado;
    }

    public void setProcessado(String processado) {
        this.processado = processado;
    }

    public String getDataExibicao() {
        return dataExibicao;
    }

    public void setDataExibicao(String dataExibicao) {
        this.dataExibicao = dataExibicao;
    }

    /* ================================================================================ */

}
