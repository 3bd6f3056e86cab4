/*
 * Version 1.04 variant that only turns a single CTe or a bare infCte into an enviCTe batch. It
 * first removes any existing signatures, then uses determinarTipo to decide the wrapping: an
 * infCte is enclosed in a namespaced CTe, and a CTe is enclosed by encloseInEnviCTe. A batch is
 * returned as is, apart from signature removal. Unlike the parent, it does not call ajustarCTE and
 * does not rename the CST tags, so CTe content is not rewritten.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz.util;

import br.com.zenmeren.dfe.util.AssinaturaME;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.me.recepcao.exception.UnexpectedConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.nfe.util.XmlBeanUtil;
import br.com.zenmeren.util.xml.DOMUtil;
import br.com.zenmeren.util.xmltransform.XMLParseUtil;
import br.inf.portalfiscal.cte1_04.CTeDocument;
import br.inf.portalfiscal.cte1_04.EnviCTeDocument;
import br.inf.portalfiscal.cte1_04.TCTe;
import br.inf.portalfiscal.cte1_04.TEnviCTe;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class PreConversorEnvioCteXmlSefazV1_04 extends PreConversorEnvioCteXmlSefazV1_03 {
	private static Logger log = Logger.getLogger(PreConversorEnvioCteXmlSefazV1_04.class);
	
	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
		//deve converter um arquivo no formato CTE_CTE_SEFAZ para outro no formato CTE_LOTE_SEFAZ, o
		//objetivo e' ajustar os valores
		String xmlSefaz = emsg.getConteudo();
		
		// Detection is a plain substring test. Signatures are stripped on a DOM copy that is then
		// serialized back, and parse or serialize errors are reported as a schema failure.
		if (xmlSefaz.contains("<Signature")) {
			//Remover assinatura compatibiliza a conversao do lote assinado
			try {
				log.debug("Removendo assinatura pre-existente.");
				Document doc = DOMUtil.parse(xmlSefaz);
				AssinaturaME.getInstance(MODELO_ME.CTE, doc).removerAssinaturas();
				
				xmlSefaz = DOMUtil.documentToString(doc);
			} catch (SAXException e) {
				throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
			} catch (TransformerException e) {
				throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
			}
		}
		
		// determinarTipo throws for an unknown root, so tipo is never null here.
		TIPO_XML_SEFAZ tipo = determinarTipo(xmlSefaz);
		try {
			if (tipo != TIPO_XML_SEFAZ.ENVI) {
				//quando nao for lote, preencher tags faltantes para valer como lote
				if (tipo == TIPO_XML_SEFAZ.INF) {
					// After this the text has a CTe root and falls through to the same batch
					// wrapping as a CTe input.
					xmlSefaz = XMLParseUtil.encloseInTag(xmlSefaz, "CTe xmlns=\"http://www.portalfiscal.inf.br/cte\"");
				} else if (tipo != TIPO_XML_SEFAZ.CTE) {
					// Guards against enum constants other than the three handled here.
					throw new UnexpectedConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), "Tipo inesperado: " + tipo);
				}
				
				xmlSefaz = encloseInEnviCTe(emsg, xmlSefaz);
			}
			
			return xmlSefaz;
		} catch (XmlException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
		} catch (IDLoteInvalidoException e) {
			// The rejection carries the rejected batch id, but the original exception is not
			// attached as its cause.
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoLoteIDInvalidoOobj(e.getIdLote()));
		}
	}
	
	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.CTE_1_04;
	}
	
	@Override
	protected boolean suportaValidacao() {
		return true;
	}
	
	@Override
	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.CTE_CTE_SEFAZ;
	}

	@Override
	public FORMATO_INTEGRACAO getFormatoSaida() {
		return FORMATO_INTEGRACAO.CTE_LOTE_SEFAZ;
	}
	
	
	/**
	 * Parses the text with the 1.04 bindings and builds a new batch around it. The batch id comes
	 * from ConversorUtil for this message, and the batch version is copied from the CTe's infCte,
	 * so batch and CTe agree. Parse and id errors propagate to preConverterParaString, which maps
	 * them to rejections.
	 */
	protected String encloseInEnviCTe(EMensagemCrua emsg, String xml) throws XmlException, IDLoteInvalidoException {
		CTeDocument cte = CTeDocument.Factory.parse(xml, new XmlOptions().setDocumentType(CTeDocument.type));
		EnviCTeDocument enviCte = EnviCTeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EnviCTeDocument.type));
		
		TEnviCTe envi = enviCte.addNewEnviCTe();
		envi.setIdLote(ConversorUtil.getInstance().getIdLote(emsg).toString());
		envi.setVersao(cte.getCTe().getInfCte().getVersao());
		TCTe[] arr = {cte.getCTe()};
		envi.setCTeArray(arr);
		
		return XmlBeanUtil.xmlText(enviCte);
	}
	
}
