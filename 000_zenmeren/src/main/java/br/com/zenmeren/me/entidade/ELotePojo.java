package br.com.zenmeren.me.entidade;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;

import java.util.Date;
import java.util.List;

/**
 * Lote de documentos enviado a SEFAZ, com os dados do processamento do lote.
 */
public abstract class ELotePojo {

	private final List<? extends ELoteMensagemEletronicaPojo> listLoteMensagemEletronica;
	private boolean sincrono;
	private String versao;
	private TIPO_AMBIENTE ambiente;
	private Long numrRecibo;
	private String versaoAplicativoSefaz;
	private Date dataHoraProcessamento;

	/**
	 * @param listLoteMensagemEletronica lista do tipo de documento do lote, preenchida pela subclasse
	 */
	protected ELotePojo(List<? extends ELoteMensagemEletronicaPojo> listLoteMensagemEletronica) {
		this.listLoteMensagemEletronica = listLoteMensagemEletronica;
	}

	/**
	 * @return os vinculos do lote com seus documentos, na ordem do lote
	 */
	public List<? extends ELoteMensagemEletronicaPojo> getListLoteMensagemEletronica() {
		return listLoteMensagemEletronica;
	}

	/**
	 * @return o primeiro documento do lote, ou null quando o lote esta vazio
	 */
	public EMensagemEletronicaPojo getPrimeiraME() {
		return listLoteMensagemEletronica.isEmpty() ? null : listLoteMensagemEletronica.get(0).getMensagemEletronica();
	}

	/**
	 * Acrescenta ao lote um documento vazio, ja vinculado a ele.
	 *
	 * @return o documento acrescentado
	 */
	public abstract EMensagemEletronicaPojo montar();

	/**
	 * Vincula o documento ao lote por meio de lme e acrescenta o vinculo a lista do lote.
	 */
	protected <T extends ELoteMensagemEletronicaPojo, M extends EMensagemEletronicaPojo> M vincular(List<T> lista, T lme, M eme) {
		lme.setLote(this);
		lme.setMensagemEletronica(eme);
		eme.setLoteMeVigente(lme);
		lista.add(lme);
		return eme;
	}

	public boolean getSincrono() {
		return sincrono;
	}

	public void setSincrono(boolean sincrono) {
		this.sincrono = sincrono;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public TIPO_AMBIENTE getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(TIPO_AMBIENTE ambiente) {
		this.ambiente = ambiente;
	}

	/**
	 * @return o numero do recibo do lote assincrono, ou null
	 */
	public Long getNumrRecibo() {
		return numrRecibo;
	}

	public void setNumrRecibo(Long numrRecibo) {
		this.numrRecibo = numrRecibo;
	}

	public String getVersaoAplicativoSefaz() {
		return versaoAplicativoSefaz;
	}

	public void setVersaoAplicativoSefaz(String versaoAplicativoSefaz) {
		this.versaoAplicativoSefaz = versaoAplicativoSefaz;
	}

	public Date getDataHoraProcessamento() {
		return dataHoraProcessamento;
	}

	public void setDataHoraProcessamento(Date dataHoraProcessamento) {
		this.dataHoraProcessamento = dataHoraProcessamento;
	}
}
