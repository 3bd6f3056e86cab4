/*
 * Holds the SEFAZ reply to a cancellation request as three plain fields, set and read through
 * unchecked accessors.
 */
package br.com.zenmeren.me.entidade;

import br.com.zenmeren.mensagem.Mensagem;

import java.util.Date;

/**
 * Retorno da SEFAZ para um pedido de cancelamento.
 */
public class ERetCanc {

	private Mensagem cStat;
	private Date dhCancelamento;
	/**
	 * Boxed, so it stays null until setNProt is called.
	 */
	private Long nProt;

	public Mensagem getCStat() {
		return cStat;
	}

	public void setCStat(Mensagem cStat) {
		this.cStat = cStat;
	}

	public Date getDhCancelamento() {
		return dhCancelamento;
	}

	public void setDhCancelamento(Date dhCancelamento) {
		this.dhCancelamento = dhCancelamento;
	}

	public Long getNProt() {
		return nProt;
	}

	public void setNProt(Long nProt) {
		this.nProt = nProt;
	}
}
