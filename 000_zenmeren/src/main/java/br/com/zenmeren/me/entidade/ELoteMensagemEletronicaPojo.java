/*
 * Holds one document's membership in a batch and the SEFAZ outcome for that document.
 * ELotePojo.vincular sets lote and mensagemEletronica here and points the document back to this
 * link as its current one. EMensagemEletronicaPojo.montarProcString then reads the batch,
 * nProtAutorizacao, retornoProcessamentoSefaz and xMotivoRetornoSefaz from that current link to
 * build the protocol.
 */
package br.com.zenmeren.me.entidade;

import br.com.zenmeren.mensagem.Mensagem;

import java.util.Date;

/**
 * Vinculo de um documento com o lote em que foi enviado, com o retorno da SEFAZ para o documento.
 */
public class ELoteMensagemEletronicaPojo {

	/**
	 * Situacao do documento no lote.
	 */
	public enum STATUS_ME {
		NAO_PROCESSADA,
		AUTORIZADA,
		AUTORIZADA_EPC,
		AUTORIZADA_FS,
		AUTORIZADA_OFF,
		AUTORIZADA_SUBS,
		REJEITADA,
		REJEITADA_EPC,
		REJEITADA_FS,
		REJEITADA_OFF,
		REJEITADA_LIMITE_MAXIMO,
		REJEITADA_LIMITE_SEGURANCA,
		DENEGADA,
		CANCELADA,
		ENCERRADA,
		INUTILIZADA,
		SUBSTITUIDA,
		IMPRESSAO_SOLICITADA,
		IMPRESSA,
		IMPRESSA_EPC,
		IMPRESSA_FS,
		IMPRESSA_OFF,
		REIMPRESSA,
		FALHA_IMPRESSAO
	}

	private ELotePojo lote;
	private EMensagemEletronicaPojo mensagemEletronica;
	/**
	 * A new link stays NAO_PROCESSADA until a status is set.
	 */
	private STATUS_ME status = STATUS_ME.NAO_PROCESSADA;
	private Mensagem retornoProcessamentoSefaz;
	private String xMotivoRetornoSefaz;
	private Long nProtAutorizacao;
	private Long nProtDenegacao;
	private Long nProtCancelamento;
	private Mensagem retornoCancelamento;
	private Date dataCancelamento;

	/**
	 * ELotePojo.vincular sets this, and montarProcString throws IllegalStateException while it is
	 * null.
	 */
	public ELotePojo getLote() {
		return lote;
	}

	public void setLote(ELotePojo lote) {
		this.lote = lote;
	}

	public EMensagemEletronicaPojo getMensagemEletronica() {
		return mensagemEletronica;
	}

	public void setMensagemEletronica(EMensagemEletronicaPojo mensagemEletronica) {
		this.mensagemEletronica = mensagemEletronica;
	}

	public STATUS_ME getStatus() {
		return status;
	}

	public void setStatus(STATUS_ME status) {
		this.status = status;
	}

	/**
	 * @return o status do documento no retorno da SEFAZ
	 */
	public Mensagem getRetornoProcessamentoSefaz() {
		return retornoProcessamentoSefaz;
	}

	public void setRetornoProcessamentoSefaz(Mensagem retornoProcessamentoSefaz) {
		this.retornoProcessamentoSefaz = retornoProcessamentoSefaz;
	}

	/**
	 * @return o xMotivo do retorno da SEFAZ para o documento, como veio
	 */
	public String getXMotivoRetornoSefaz() {
		// When this text is present, montarProcString uses it in place of the description of
		// retornoProcessamentoSefaz.
		return xMotivoRetornoSefaz;
	}

	public void setXMotivoRetornoSefaz(String xMotivoRetornoSefaz) {
		this.xMotivoRetornoSefaz = xMotivoRetornoSefaz;
	}

	public Long getNProtAutorizacao() {
		// When this is null, montarProcString leaves the Id attribute off infProt.
		return nProtAutorizacao;
	}

	public void setNProtAutorizacao(Long nProtAutorizacao) {
		this.nProtAutorizacao = nProtAutorizacao;
	}

	public Long getNProtDenegacao() {
		return nProtDenegacao;
	}

	public Long getNProtCancelamento() {
		return nProtCancelamento;
	}

	public void setNProtCancelamento(Long nProtCancelamento) {
		this.nProtCancelamento = nProtCancelamento;
	}

	public Mensagem getRetornoCancelamento() {
		return retornoCancelamento;
	}

	public void setRetornoCancelamento(Mensagem retornoCancelamento) {
		this.retornoCancelamento = retornoCancelamento;
	}

	public Date getDataCancelamento() {
		return dataCancelamento;
	}

	public void setDataCancelamento(Date dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}
}
