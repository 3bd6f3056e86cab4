package br.com.zenmeren.me.entidade.evento;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EVENTO_DFE;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.UF;

import java.util.Date;

/**
 * Evento de um documento fiscal eletronico, com o retorno da SEFAZ.
 */
public class EEventoDFe {

	private Mensagem cStat;
	private String xMotivo;
	private ChaveAcesso chaveAcesso;
	private Integer codOrgao;
	private TIPO_AMBIENTE tpAmb;
	private String versaoAplicativoSefaz;
	private VERSAO_ME versaoEvento;
	private TIPO_EVENTO_DFE tipoEvento;
	private Integer numSeqEvento;
	private Date dhEvento;
	private Date dhRegEvento;
	private Long nProt;
	private String xmlEvento;

	/**
	 * @return o status do retorno da SEFAZ, ou null quando o evento nao chegou a ser processado
	 */
	public Mensagem getCStat() {
		return cStat;
	}

	public void setCStat(Mensagem cStat) {
		this.cStat = cStat;
	}

	public Integer getCStatInteiro() {
		return cStat == null ? null : cStat.getCodigo();
	}

	/**
	 * @return o xMotivo do retorno da SEFAZ, como veio
	 */
	public String getxMotivo() {
		return xMotivo;
	}

	public void setxMotivo(String xMotivo) {
		this.xMotivo = xMotivo;
	}

	public ChaveAcesso getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(ChaveAcesso chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public String getChaveAcessoString() {
		return chaveAcesso == null ? null : chaveAcesso.getNoMask();
	}

	/**
	 * @return a UF do orgao que registrou o evento, ou null quando o orgao nao e uma UF
	 */
	public UF getCodOrgao() {
		return UF.fromCodigo(codOrgao);
	}

	/**
	 * @return o codigo IBGE do orgao (cOrgao)
	 */
	public Integer getCodOrgaoInteiro() {
		return codOrgao;
	}

	public void setCodOrgao(Integer codOrgao) {
		this.codOrgao = codOrgao;
	}

	public TIPO_AMBIENTE getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(TIPO_AMBIENTE tpAmb) {
		this.tpAmb = tpAmb;
	}

	public String getVersaoAplicativoSefaz() {
		return versaoAplicativoSefaz;
	}

	public void setVersaoAplicativoSefaz(String versaoAplicativoSefaz) {
		this.versaoAplicativoSefaz = versaoAplicativoSefaz;
	}

	public VERSAO_ME getVersaoEvento() {
		return versaoEvento;
	}

	public void setVersaoEvento(VERSAO_ME versaoEvento) {
		this.versaoEvento = versaoEvento;
	}

	public TIPO_EVENTO_DFE getTipoEvento() {
		return tipoEvento;
	}

	public void setTipoEvento(TIPO_EVENTO_DFE tipoEvento) {
		this.tipoEvento = tipoEvento;
	}

	public Integer getNumSeqEvento() {
		return numSeqEvento;
	}

	public void setNumSeqEvento(Integer numSeqEvento) {
		this.numSeqEvento = numSeqEvento;
	}

	public Date getDhEvento() {
		return dhEvento;
	}

	public void setDhEvento(Date dhEvento) {
		this.dhEvento = dhEvento;
	}

	/**
	 * @return a data do evento no formato do leiaute, no fuso do orgao
	 */
	public String getDhEventoString() {
		return Data.formatarDataXmlRetornoWithTimezone(dhEvento, getCodOrgao());
	}

	public Date getDhRegEvento() {
		return dhRegEvento;
	}

	public void setDhRegEvento(Date dhRegEvento) {
		this.dhRegEvento = dhRegEvento;
	}

	public Long getNProt() {
		return nProt;
	}

	public void setNProt(Long nProt) {
		this.nProt = nProt;
	}

	/**
	 * @return o XML procEvento devolvido pela SEFAZ, ou null quando o evento nao chegou a ser processado
	 */
	public String getXmlEvento() {
		return xmlEvento;
	}

	public void setXmlEvento(String xmlEvento) {
		this.xmlEvento = xmlEvento;
	}
}
