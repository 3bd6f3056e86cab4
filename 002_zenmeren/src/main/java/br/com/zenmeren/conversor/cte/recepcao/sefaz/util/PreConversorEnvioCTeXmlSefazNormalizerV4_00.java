/*
 * Prepares an incoming CT-e 4.00 XML for conversion by parsing it, correcting it in place and
 * serializing it back to text. preConverterParaString drives a fixed sequence of steps on one
 * CTeDocument. First the raw message is wrapped in a CTe element if needed and parsed. Then it
 * fills ide defaults and derives cCT, cDV and the Id. It copies e-mails found in the document into
 * the EConteudoCustomizado, renames participants in homologation and replaces infRespTec when the
 * inherited rule requires it.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz.util;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.UnexpectedConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.ChaveAcessoUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.CtesNFE;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.Texto;
import br.com.zenmeren.util.UCpfCnpj;
import br.com.zenmeren.util.UF;
import br.com.zenmeren.util.xmltransform.XMLParseUtil;
import br.inf.portalfiscal.cte4_00.CTeDocument;
import br.inf.portalfiscal.cte4_00.TAmb;
import br.inf.portalfiscal.cte4_00.TCTe;
import br.inf.portalfiscal.cte4_00.TModCT;
import br.inf.portalfiscal.cte4_00.TProcEmi;
import br.inf.portalfiscal.cte4_00.TRespTec;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Version 4.00 layer over the 3.00 normalizer; devePreencherInformacoesResponsavelTecnico and
 * getAmbienteAplicacao are called unqualified and are not defined here.
 */
public class PreConversorEnvioCTeXmlSefazNormalizerV4_00 extends
		PreConversorEnvioCTeXmlSefazNormalizerV3_00 {

	private static final Logger LOG = Logger.getLogger(PreConversorEnvioCTeXmlSefazNormalizerV4_00.class);

	/**
	 * Realiza validacoes, correcoes e enriquece o xml conforme os requisitos da ME SEFAZ
	 */
	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
		// Realiza um parse completo no xml CTe para preparar os ajustes/correcoes posteriores.
		CTeDocument cTeDocument;
		try {
			// Parsing with CTeDocument.type makes XmlBeans reject any root other than CTe, and
			// that XmlException becomes a schema rejection.
			cTeDocument = CTeDocument.Factory.parse(tratarXmlCte400(emsg), new XmlOptions().setDocumentType(CTeDocument.type));
		} catch (XmlException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), 
					"Erro no parse do xmlbeans SEFAZ: " + e.getMessage(), e);
		}
		
		// Ajustes do CTe. Dentro do ajustarCTE4_00(cte) sao realizadas as correcoes do CTe.
		ajustarCTE4_00(cTeDocument);
		
		// Atualiza a tag conteudoCustomizado com os emails encontrados no CTe.
		atualizarConteudoCustomComEmail4_00(cTeDocument, ecustom);
		
		// Homologacao - Colocar nome invalido para o nome dos participantes
		tratarParticipantesHomologacaoV4_00(cTeDocument);
		
		// Adiciona as informacoes do responsavel tecnico, caso seja necessario.
		preencherInformacoesResponsavelTecnico(cTeDocument);

		// Serialization happens only after every mutation, so the returned text carries the
		// computed Id, cCT, cDV, homologation names and infRespTec.
		return XmlBeanUtil.xmlText(cTeDocument);
	}

	/*
	 * Adiciona as informacoes do responsavel tecnico, caso seja necessario.
	 */
	protected void preencherInformacoesResponsavelTecnico(CTeDocument cTeDocument) {

		LOG.info("Iniciando preenchimento do Responsavel Tecnico (infRespTec)...");

		TCTe tcte = cTeDocument.getCTe();
		TCTe.InfCte infCTe = tcte.getInfCte();
		TCTe.InfCte.Emit emit = infCTe.getEmit();

		TCTe.InfCte.Ide ide = infCTe.getIde();

		// dhEmi is parsed here without a null check; it is still filled when missing because
		// ajustarCTE4_00 runs earlier in preConverterParaString.
		UF ufEmitente = UF.fromCodigo(ide.getCUF().toString());

		if (devePreencherInformacoesResponsavelTecnico(ufEmitente, emit.getCNPJ(), Data.parseDataXml(ide.getDhEmi()))){

			// substitui o infRespTec informado
			if(infCTe.isSetInfRespTec()){
				// Any infRespTec sent by the caller is removed, so the document ends up with
				// exactly one block holding the fixed values below.
				infCTe.unsetInfRespTec();
			}
			TRespTec infRespTec = infCTe.addNewInfRespTec();
			infRespTec.setCNPJ("11222333000181");
			infRespTec.setXContato("Contato Responsavel Tecnico");
			infRespTec.setEmail("suporte@empresa.example");
			infRespTec.setFone("6200000000");
		}

		LOG.info("Preenchimento do Responsavel Tecnico (infRespTec) finalizado");

	}

	private void tratarParticipantesHomologacaoV4_00(CTeDocument cTeDocument) {
		TCTe tCTe = cTeDocument.getCTe();
		TCTe.InfCte inf = tCTe.getInfCte();

		TAmb.Enum xamb = inf.getIde().getTpAmb();
		TIPO_AMBIENTE ambNota = null;
		// The application environment is always derived from the emitter CNPJ, and it also serves
		// as the fallback when tpAmb is absent.
		TIPO_AMBIENTE ambAplicacao = getAmbienteAplicacao(new UCpfCnpj(inf.getEmit().getCNPJ()));

		if (xamb != null) {
			ambNota = TIPO_AMBIENTE.fromValue(xamb.toString());
		} else {
			ambNota = ambAplicacao;
		}

		// Either source being homologation is enough: tpAmb set to production but an application
		// in homologation still triggers the renaming.
		if (TIPO_AMBIENTE.HOMOLOGACAO.equals(ambNota) || TIPO_AMBIENTE.HOMOLOGACAO.equals(ambAplicacao)) {
			String xNome = "CTE EMITIDO EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";

			// Todos os modais
			if (inf.getRem() != null) {
				inf.getRem().setXNome(xNome);
			}
			if (inf.getExped() != null) {
				inf.getExped().setXNome(xNome);
			}
			if (inf.getReceb() != null) {
				inf.getReceb().setXNome(xNome);
			}
			if (inf.getDest() != null) {
				inf.getDest().setXNome(xNome);
			}
		}

	}

	/**
	 * Obtem a lista de e-mails (lista de emails obtida em infCTe/compl/obsCont e/ou emails dos participantes)
	 * para atualizar a tag conteudoCustomizado.
	 *
	 */
	private void atualizarConteudoCustomComEmail4_00(CTeDocument cTeDocument, EConteudoCustomizado ecustom) {

		// E-mails accumulate in call order, obsCont first and then participants; duplicates are
		// not removed here.
		List<String> listaEmails = new ArrayList<String>();
		StringBuilder novoXmlCustom = new StringBuilder();
		TCTe.InfCte infCTe = cTeDocument.getCTe().getInfCte();

		//Extrai email de Compl/obsCont
		extrairEmailsComplObsContV4_00(infCTe, listaEmails);
		//Extrai email dos participantes (toma4, rem, exped, receb e dest)
		extrairEmailsPartesInteressadasV4_00(infCTe, listaEmails);

		// With no e-mail found, the existing custom content is left exactly as received.
		if (listaEmails.isEmpty()) {
			return;
		}

		// '&', '<' and '>' are escaped because the list is spliced as raw text into the XML fragment below.
		String listaString = XmlBeanUtil.escapeEComercial(Texto.merge(listaEmails, ",", true)).replace("<", "&lt;").replace(">", "&gt;");

		// Builds conteudoCustomizado/emailCopia/listaEmails, with emailCopia in the zenmeren nfe
		// namespace.
		novoXmlCustom
		.append("<conteudoCustomizado>")
		.append("<emailCopia xmlns=\"http://www.zenmeren.com.br/nfe\">")
		.append("<listaEmails>")
		.append(listaString).append("</listaEmails>");
		novoXmlCustom.append("</emailCopia>")
		.append("</conteudoCustomizado>");

		//Atualiza tag conteudoCustom
		String contCustom = ConversorUtil.getInstance().mergeConteudoCustomizado(ecustom.getXmlConteudoCustomizado(), novoXmlCustom.toString());
		ecustom.setXmlConteudoCustomizado(contCustom);
	}

	private void extrairEmailsPartesInteressadasV4_00(TCTe.InfCte infCTe,
			List<String> listaEmails) {

		if (infCTe.getIde().isSetToma4()) {
			TCTe.InfCte.Ide.Toma4 toma4 = infCTe.getIde().getToma4();
			if (toma4.isSetEmail()) {
				// Addresses are trimmed before being stored, so surrounding spaces never reach
				// listaEmails.
				listaEmails.add(toma4.getEmail().trim());
			}
		}

		if (infCTe.isSetRem()) {
			TCTe.InfCte.Rem rem = infCTe.getRem();
			if (rem.isSetEmail()) {
				listaEmails.add(rem.getEmail().trim());
			}
		}

		if (infCTe.isSetExped()) {
			TCTe.InfCte.Exped exped = infCTe.getExped();
			if (exped.isSetEmail()) {
				listaEmails.add(exped.getEmail().trim());
			}
		}

		if (infCTe.isSetReceb()) {
			TCTe.InfCte.Receb receb = infCTe.getReceb();
			if (receb.isSetEmail()) {
				listaEmails.add(receb.getEmail().trim());
			}
		}

		if (infCTe.isSetDest()) {
			TCTe.InfCte.Dest dest = infCTe.getDest();
			if (dest.isSetEmail()) {
				listaEmails.add(dest.getEmail().trim());
			}
		}
	}

	private void extrairEmailsComplObsContV4_00(TCTe.InfCte infCTe,
			List<String> listaEmails) {
		// Extrair emails do <compl/obsCont>
		if (infCTe.isSetCompl()) {
			// Returning here only ends the obsCont scan; participant e-mails are still collected
			// by the other extractor.
			if (infCTe.getCompl().getObsContArray() == null
					|| infCTe.getCompl().getObsContArray().length == 0) {
				return;
			}

			TCTe.InfCte.Compl.ObsCont[] obsContList = infCTe.getCompl().getObsContArray();
			for (TCTe.InfCte.Compl.ObsCont obsCont : obsContList) {
				// xCampo matches case-insensitively; xTexto "a@x, b@y" yields "a@x" and "b@y",
				// while "a@x,,b@y" also adds an empty string.
				if ("emailDest".equalsIgnoreCase(obsCont.getXCampo()) || "emailTransportador".equalsIgnoreCase(obsCont.getXCampo())) {

					String[] emailsCopia = obsCont.getXTexto().split(",");
					for (String email : emailsCopia) {
						listaEmails.add(email.trim());
					}
				}
			}

			// The list holds only obsCont e-mails at this point, because this extractor runs
			// before the participant one.
			if (!listaEmails.isEmpty()) {
				LOG.debug("extraindo de infCTe/compl/obsCont e-mails informados pelo ERP");
			}
		}
	}

	@Override
	public VERSAO_ME getVersaoME() {
		// This value sets infCte versao and the default versaoModal, and it feeds cCT generation.
		return VERSAO_ME.CTE_4_00;
	}

	/**
	 * Realiza ajustes/correcoes na estrutura do CTe.
	 */
	private void ajustarCTE4_00(CTeDocument enviCTe)
			throws ConversaoException {

		TCTe cte = enviCTe.getCTe();
		TCTe.InfCte infCTe = cte.getInfCte();
		// versao is overwritten regardless of what the input carried.
		cte.getInfCte().setVersao(getVersaoME().getVersao());

		// InfCTe -> Ide
		TCTe.InfCte.Ide ide = infCTe.getIde();

		// - Modelo do documento (modelo 57 para CT-e).
		if (ide.getMod() == null) {
			ide.setMod(TModCT.X_57);
		}
		// procEmi is always forced, unlike mod and tpEmis, which only receive a default when
		// absent.
		ide.setProcEmi(TProcEmi.Enum.forString(CtesNFE.ProcEmissao.APLIC_CONTRIBUINTE.getValue()));

		// definir tpEmis defaul 1 - Normal
		if (ide.getTpEmis() == null) {
			ide.setTpEmis(TCTe.InfCte.Ide.TpEmis.Enum.forString(TIPO_EMISSAO.SEFAZ_NORMAL.getValueString()));
		}

		//ajustes comuns a v4
		ajustarOutros4_00(infCTe);

		// - Codigo numerico (cCT) e digito verificador (cDV)
		definirCodigoNumericoV4_00(infCTe);

		// - Chave de acesso do CT-e
		String chCTe = ChaveAcessoUtil.montarChaveAcesso(cte);
		// The Id is built only after cCT and cDV are final, so it reflects the corrected values.
		infCTe.setId("CTe" + chCTe);

		// atualizar campo VersaoModal
		if(infCTe.getInfCTeNorm() != null && infCTe.getInfCTeNorm().getInfModal() != null 
				&& infCTe.getInfCTeNorm().getInfModal().getVersaoModal() == null){
			// versaoModal is filled only when infCTeNorm and infModal exist and no versaoModal was
			// given.
			infCTe.getInfCTeNorm().getInfModal().setVersaoModal(this.getVersaoME().getVersao());
		}
	}

	private void ajustarOutros4_00(TCTe.InfCte infCTe) {
		TCTe.InfCte.Ide ide = infCTe.getIde();
		if (ide.getDhEmi() == null) {
			// The missing emission time becomes the current time, formatted with the timezone of
			// the emitter UF taken from cUF.
			ide.setDhEmi(Data.formatarDataXmlRetornoWithTimezone(new Date(), UF.fromCodigo(infCTe.getIde().getCUF().toString())));
		}
	}

	private void definirCodigoNumericoV4_00(TCTe.InfCte infCte) throws ConversaoException {
		TCTe.InfCte.Ide ide = infCte.getIde();
		String cnfOrig = ide.getCCT();
		// A missing cCT is generated; a supplied one is kept unless it exceeds 8 characters, which
		// is rejected.
		if (cnfOrig == null){
			ide.setCCT(gerarCodigoNumerico4_00(infCte));
		} else {
			if (cnfOrig.length() > 8) {
				throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), "cCT informado tem 9 digitos, mas na versao 3.00 deve ter somente 8.");
			}
		}
		String cdvOrig = ide.getCDV();
		if (cdvOrig == null) {
			// The placeholder lets the full key be assembled so the real check digit can be
			// computed over it.
			ide.setCDV(String.valueOf(0));//valor provisorio, eh substituido ao final do metodo
		}
		// A supplied cDV must equal the computed one: supplied 3 against computed 7 is rejected,
		// while an absent cDV ends as the computed digit.
		String dv = ChaveAcesso.calculaDigitoVerificador(ChaveAcessoUtil.montarChaveAcesso(infCte));
		if (cdvOrig != null && !dv.equals(cdvOrig)) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), 
					String.format("Digito verificador da chave de acesso especificado no arquivo '%s' nao corresponde ao correto: '%s'. Nao informe o digito verificador para que o sistema calcule automaticamente.", cdvOrig, dv));
		}
		ide.setCDV(dv);
	}

	/**
	 * Gera o codigo numerico da chave de acesso a partir do hash da chave de acesso parcial.
	 */
	private String gerarCodigoNumerico4_00(TCTe.InfCte infCte) {
		// The code is produced by ChaveAcesso from the partial access key together with this
		// class's ME version.
		return new ChaveAcesso(ChaveAcessoUtil.montarChaveAcessoParcial(infCte), this.getVersaoME()).gerarCodigoNumericoHash();
	}

	/**
	 * Verifica se devemos adicionar a tag CTe neste CTe
	 */
	private String tratarXmlCte400(EMensagemCrua emsg) throws ConversaoException {

		String xml = emsg.getConteudo();
		// Only a bare infCte root is changed here; it is wrapped in CTe with the portalfiscal
		// namespace and other known types pass through unchanged.
		TIPO_DOCUMENTO tipo = TIPO_DOCUMENTO.identificaTipoDocumento(xml);
		try {
			switch (tipo) {
			case INF_CTE:
				xml = encloseInCte(XMLParseUtil.encloseInTag(xml, "CTe xmlns=\"http://www.portalfiscal.inf.br/cte\""));
				break;
			case UNKNOWN:
				// This exception is not an XmlException, so it escapes the catch below unchanged.
				throw new UnexpectedConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), "Tipo inesperado: " + tipo);
			default:
				break;
			}
		} catch (XmlException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
		}

		return xml;
	}

	private String encloseInCte(String xml) throws XmlException {
		// Round-tripping through XmlBeans checks that the wrapped text parses as a CTe document
		// before it is returned.
		CTeDocument cte = CTeDocument.Factory.parse(xml, new XmlOptions().setDocumentType(CTeDocument.type));
		return XmlBeanUtil.xmlText(cte);
	}
}
