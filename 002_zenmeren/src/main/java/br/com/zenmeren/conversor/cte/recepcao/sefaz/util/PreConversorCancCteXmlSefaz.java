/*
 * Turns a SEFAZ CT-e cancellation XML into the Oobj cancellation document. The raw content is
 * parsed to DOM, chCTe, tpAmb and xJust are read by XPath from cancCTe/infCanc, and they are
 * copied into a new CancCTeDocument that is serialized back to text. The DOM builder is created
 * once in the constructor and reused by every preConverterParaString call on the same object, so
 * conversion depends on that construction succeeding.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz.util;

import br.com.zenmeren.cte.CancCTeDocument;
import br.com.zenmeren.cte.TAmb;
import br.com.zenmeren.cte.TCancCTe;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorCancelamentoBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.nfe.util.XmlBeanUtil;
import br.com.zenmeren.util.xml.XPathReader;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class PreConversorCancCteXmlSefaz 
	extends AbstractPreConversorCancelamentoBase {
	
	private static Logger log = Logger.getLogger(PreConversorCancCteXmlSefaz.class);
	private DocumentBuilderFactory documentBuilderFactory;
	private DocumentBuilder documentBuilder;
	
	/**
	 * If the factory rejects the feature or cannot build a parser, the error is only logged and
	 * documentBuilder stays null; the next parse then throws, and preConverterParaString wraps
	 * that as a ConversaoException.
	 */
	public PreConversorCancCteXmlSefaz() {
		super();
		documentBuilderFactory = DocumentBuilderFactory.newInstance();
		
		try {
			// bloqueia DOCTYPE para evitar entidades externas no XML recebido
			this.documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			this.documentBuilder = this.documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			log.error("problema ao criar builder XML", e);
		}
	}

	@Override
	protected boolean suportaValidacao() {		
		return false;
	}

	@Override
	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.CTE_LOTE_SEFAZ;
	}

	@Override
	public FORMATO_INTEGRACAO getFormatoSaida() {		
		return FORMATO_INTEGRACAO.CTE_XML_OOBJ;
	}

	@Override
	public VERSAO_ME getVersaoME() {		
		// No ME version is tied to this conversion, so callers receive null.
		return null;
	}
	
	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom)
			throws ConversaoException {
		
		try {			
			Document document = this.documentBuilder.parse(new InputSource(new StringReader(emsg.getConteudo())));
		    XPathReader reader = new XPathReader(document);
		    
		    CancCTeDocument docOobj = CancCTeDocument.Factory.newInstance();
		    TCancCTe.InfCanc info = docOobj.addNewCancCTe().addNewInfCanc();
		    
		    String chCTe = reader.getValorString("cancCTe/infCanc/chCTe");
		    info.setChCTe(chCTe);
		    
		    String tpAmb = reader.getValorString("cancCTe/infCanc/tpAmb");
		    info.setTpAmb(TAmb.Enum.forString(tpAmb.toString()));
		    
		    String xJust = reader.getValorString("cancCTe/infCanc/xJust");
		    info.setXJust(xJust);
		    
		    String xml = XmlBeanUtil.xmlText(docOobj);
		    log.info("XML Oobj gerado do XML de cancelamento SEFAZ: \n" + xml);
			return xml;
			
		} catch (Exception e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
		}
	}

}
