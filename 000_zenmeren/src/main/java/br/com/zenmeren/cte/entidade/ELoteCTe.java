package br.com.zenmeren.cte.entidade;

import br.com.zenmeren.me.entidade.ELotePojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lote de CT-e.
 */
public class ELoteCTe extends ELotePojo {

	private Long idLoteERP;

	public ELoteCTe() {
		super(new ArrayList<ECTeLoteCTe>());
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ECTeLoteCTe> getListLoteMensagemEletronica() {
		return (List<ECTeLoteCTe>) super.getListLoteMensagemEletronica();
	}

	/**
	 * Acrescenta ao lote um CT-e vazio, ja vinculado a ele: o CT-e e preenchido depois a partir do XML.
	 */
	@Override
	public ECTe montar() {
		return vincular(getListLoteMensagemEletronica(), new ECTeLoteCTe(), new ECTe());
	}

	public void setIdLoteERP(Long idLoteERP) {
		this.idLoteERP = idLoteERP;
	}
}
