package br.com.zenmeren.me.entidade;

import static br.com.zenmeren.util.xmltransform.XMLParseUtil.acrescentarElemento;
import static br.com.zenmeren.util.xmltransform.XMLParseUtil.removerPrologo;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.UF;

import java.util.EnumSet;
import java.util.Set;

/**
 * Documento fiscal eletronico (ME) guardado pelo programa, com o XML enviado a SEFAZ.
 */
public class EMensagemEletronicaPojo implements EConteudoCustomizado {

	/**
	 * Situacoes especiais assinaladas no documento.
	 */
	public enum MARCACAO {
		/** Contingencia detectada no emissor (tpEmis FS). */
		CONTINGENCIA_FS
	}

	private ELoteMensagemEletronicaPojo loteMeVigente;
	private ChaveAcesso chaveAcesso;
	private TIPO_AMBIENTE ambiente;
	private UF ufReceptora;
	private String versao;
	private String versaoAplicativoProcessador;
	private String digestValue;
	private String xmlNormal;
	private String tipoConteudoCustomizado;
	private String xmlConteudoCustomizado;
	private final Set<MARCACAO> marcacoes = EnumSet.noneOf(MARCACAO.class);

	/**
	 * @return o vinculo do documento com o ultimo lote em que foi enviado
	 */
	public ELoteMensagemEletronicaPojo getLoteMeVigente() {
		return loteMeVigente;
	}

	public void setLoteMeVigente(ELoteMensagemEletronicaPojo loteMeVigente) {
		this.loteMeVigente = loteMeVigente;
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

	public String getCnpjEmitString() {
		return chaveAcesso == null ? null : chaveAcesso.getCnpjEmitente().getCpfCnpj();
	}

	public Integer getNumrDocumentoFiscal() {
		return chaveAcesso == null ? null : chaveAcesso.getNumero();
	}

	public Integer getSerie() {
		return chaveAcesso == null ? null : chaveAcesso.getSerie();
	}

	public TIPO_AMBIENTE getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(TIPO_AMBIENTE ambiente) {
		this.ambiente = ambiente;
	}

	/**
	 * @return a UF da SEFAZ que recebe o documento
	 */
	public UF getUfReceptora() {
		return ufReceptora;
	}

	public void setUfReceptora(UF ufReceptora) {
		this.ufReceptora = ufReceptora;
	}

	/**
	 * @return a versao do leiaute do documento, ex.: "3.00"
	 */
	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public String getVersaoAplicativoProcessador() {
		return versaoAplicativoProcessador;
	}

	public void setVersaoAplicativoProcessador(String versaoAplicativoProcessador) {
		this.versaoAplicativoProcessador = versaoAplicativoProcessador;
	}

	/**
	 * @return o DigestValue da assinatura do documento, em Base64
	 */
	public String getDigestValue() {
		return digestValue;
	}

	public void setDigestValue(String digestValue) {
		this.digestValue = digestValue;
	}

	/**
	 * @return o XML do documento (elemento CTe ou MDFe, ou o proc ja montado)
	 */
	public String getXmlNormalString() {
		return xmlNormal;
	}

	public void setXmlNormalString(String xmlNormal) {
		this.xmlNormal = xmlNormal;
	}

	public void setTipoConteudoCustomizado(String tipoConteudoCustomizado) {
		this.tipoConteudoCustomizado = tipoConteudoCustomizado;
	}

	@Override
	public String getXmlConteudoCustomizado() {
		return xmlConteudoCustomizado;
	}

	@Override
	public void setXmlConteudoCustomizado(String xmlConteudoCustomizado) {
		this.xmlConteudoCustomizado = xmlConteudoCustomizado;
	}

	public void addMarcacao(MARCACAO marcacao) {
		marcacoes.add(marcacao);
	}

	/**
	 * Monta o XML de distribuicao (cteProc ou mdfeProc): o documento seguido do protocolo do lote
	 * vigente.
	 *
	 * @throws IllegalStateException quando o documento nao tem XML ou nao foi processado em um lote
	 */
	public String montarProcString() {
		if (xmlNormal == null || loteMeVigente == null || loteMeVigente.getLote() == null) {
			throw new IllegalStateException("ME sem XML ou sem lote processado: " + getChaveAcessoString());
		}
		boolean mdfe = chaveAcesso.getModelo() == MODELO_ME.MDFE;
		String doc = mdfe ? "MDFe" : "CTe";
		String namespace = mdfe ? "http://www.portalfiscal.inf.br/mdfe" : "http://www.portalfiscal.inf.br/cte";
		Long nProt = loteMeVigente.getNProtAutorizacao();
		Mensagem cStat = loteMeVigente.getRetornoProcessamentoSefaz();
		String xMotivo = loteMeVigente.getXMotivoRetornoSefaz() != null ? loteMeVigente.getXMotivoRetornoSefaz()
				: cStat == null ? null : cStat.getDescricao();
		ELotePojo lote = loteMeVigente.getLote();

		StringBuilder sb = new StringBuilder(xmlNormal.length() + 600);
		sb.append('<').append(doc.toLowerCase()).append("Proc xmlns=\"").append(namespace)
				.append("\" versao=\"").append(versao).append("\">");
		sb.append(removerPrologo(xmlNormal));
		sb.append("<prot").append(doc).append(" versao=\"").append(versao).append("\"><infProt");
		if (nProt != null) {
			sb.append(" Id=\"").append(doc).append(nProt).append('"');
		}
		sb.append('>');
		acrescentarElemento(sb, "tpAmb", lote.getAmbiente() == null ? null : lote.getAmbiente().getValueString());
		acrescentarElemento(sb, "verAplic", lote.getVersaoAplicativoSefaz());
		acrescentarElemento(sb, "ch" + doc, getChaveAcessoString());
		acrescentarElemento(sb, "dhRecbto", Data.formatarDataXmlRetornoWithTimezone(lote.getDataHoraProcessamento(), ufReceptora));
		acrescentarElemento(sb, "nProt", nProt == null ? null : nProt.toString());
		acrescentarElemento(sb, "digVal", digestValue);
		acrescentarElemento(sb, "cStat", cStat == null ? null : cStat.getCodigoString());
		acrescentarElemento(sb, "xMotivo", xMotivo);
		sb.append("</infProt></prot").append(doc).append("></").append(doc.toLowerCase()).append("Proc>");
		return sb.toString();
	}
}
