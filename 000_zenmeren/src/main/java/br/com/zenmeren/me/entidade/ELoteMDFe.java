/*
 * MDF-e batch that uses the base link and document classes directly, with no MDF-e subclasses.
 */
package br.com.zenmeren.me.entidade;

import java.util.ArrayList;
import java.util.List;

/**
 * Lote de MDF-e.
 */
public class ELoteMDFe extends ELotePojo {

	public ELoteMDFe() {
		super(new ArrayList<ELoteMensagemEletronicaPojo>());
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ELoteMensagemEletronicaPojo> getListLoteMensagemEletronica() {
		return (List<ELoteMensagemEletronicaPojo>) super.getListLoteMensagemEletronica();
	}

	@Override
	public EMensagemEletronicaPojo montar() {
		// Adds an empty document that is already linked to this batch through vincular.
		return vincular(getListLoteMensagemEletronica(), new ELoteMensagemEletronicaPojo(), new EMensagemEletronicaPojo());
	}
}
