package br.com.zenmeren.cte.entidade;

import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo;

/**
 * Vinculo de um CT-e com seu lote.
 */
public class ECTeLoteCTe extends ELoteMensagemEletronicaPojo {

	@Override
	public ECTe getMensagemEletronica() {
		return (ECTe) super.getMensagemEletronica();
	}
}
