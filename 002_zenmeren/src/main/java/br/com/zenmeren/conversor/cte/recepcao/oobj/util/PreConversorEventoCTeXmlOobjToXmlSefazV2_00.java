/*
 * Turns an own-namespace CT-e 2.00 event into SEFAZ event text. The trimmed XML is parsed with the
 * own-namespace XMLBeans types and given default tpAmb and tpEvento; its nSeqEvento is replaced by
 * the value from obterNumeroSequencial. It is then moved to the SEFAZ namespace by text
 * replacement and parsed again as the SEFAZ type before being returned as text. The ChaveAcesso
 * from the event's chCTe drives both the event type lookup and the sequence number.
 */
package br.com.zenmeren.conversor.cte.recepcao.oobj.util;

import br.com.zenmeren.cte2_00.TAmb;
import br.com.zenmeren.cte2_00.TEvento;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EVENTO_DFE;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEventoCTeBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.inf.portalfiscal.cte2_00.EventoCTeDocument;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Converte o evento de CT-e 2.00 do leiaute proprio (Oobj) no evento SEFAZ 2.00. Os dois leiautes
 * tem os mesmos elementos, inclusive os detalhes dos eventos, em namespaces diferentes: o evento
 * recebe os ajustes da versao 3.00 (tpAmb homologacao e tpEvento CC-e quando ausentes, nSeqEvento
 * recalculado) e passa ao namespace da SEFAZ.
 */
public class PreConversorEventoCTeXmlOobjToXmlSefazV2_00 extends AbstractPreConversorEventoCTeBase {

	private static final Logger LOGGER = Logger.getLogger(PreConversorEventoCTeXmlOobjToXmlSefazV2_00.class);

	@Override
	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.CTE_EVENTO_XML_OOBJ;
	}

	@Override
	public FORMATO_INTEGRACAO getFormatoSaida() {
		return FORMATO_INTEGRACAO.CTE_EVENTO_SEFAZ;
	}

	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.CTE_2_00;
	}

	/**
	 * Returns false, so this converter reports no validation support to its base class.
	 */
	@Override
	protected boolean suportaValidacao() {
		return false;
	}

	@Override
	protected EMensagemCrua preTratar(EMensagemCrua emsg, EConteudoCustomizado ecustom) {
		emsg.setConteudo(XmlBeanUtil.trimXml(emsg.getConteudo()));
		return emsg;
	}

	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
		try {
			// Forcing the document type makes XMLBeans read the content as the own-namespace
			// EventoCTe.
			br.com.zenmeren.cte2_00.EventoCTeDocument evOobj = br.com.zenmeren.cte2_00.EventoCTeDocument.Factory.parse(emsg.getConteudo(),
					new XmlOptions().setDocumentType(br.com.zenmeren.cte2_00.EventoCTeDocument.type));
			TEvento.InfEvento infEvento = evOobj.getEventoCTe().getInfEvento();
			ChaveAcesso chAcesso = tratarChaveAcesso(infEvento.getChCTe());
			// Must run before the nSeqEvento step, which calls intValue() on tpAmb.
			if (infEvento.getTpAmb() == null) {
				LOGGER.warn("Tipo de ambiente do evento nao informado. Assumindo homologacao");
				infEvento.setTpAmb(TAmb.X_2);
			}
			if (infEvento.getTpEvento() == null) {
				infEvento.setTpEvento(TIPO_EVENTO_DFE.CARTA_CORRECAO.getTipoId().toString());
			}
			// fromId gives null for a code it does not know for the key's model; the
			// CARTA_CORRECAO fallback is used only for numbering, and the XML keeps its original
			// tpEvento.
			TIPO_EVENTO_DFE tpEvento = ObjectUtils.defaultIfNull(TIPO_EVENTO_DFE.fromId(chAcesso.getModelo(), infEvento.getTpEvento()),
					TIPO_EVENTO_DFE.CARTA_CORRECAO);
			// The informed nSeqEvento is passed in and then overwritten by the computed one.
			infEvento.setNSeqEvento(obterNumeroSequencial(chAcesso, tpEvento, TIPO_AMBIENTE.fromValue(infEvento.getTpAmb().intValue()),
					emsg.isPeriferico(), infEvento.getNSeqEvento()));

			// Every occurrence of the own namespace text is replaced, including any inside text
			// content.
			String xml = XmlBeanUtil.xmlText(evOobj).replace(PreConversorEnvioCteXmlOobjToXmlSefazV1_03.namespaceCTeOobj,
					PreConversorEnvioCteXmlOobjToXmlSefazV1_03.namespaceCTeSefaz);
			// The second parse checks that the result reads as the SEFAZ 2.00 type; its
			// XmlException reaches the same catch.
			EventoCTeDocument evSefaz = EventoCTeDocument.Factory.parse(xml, new XmlOptions().setDocumentType(EventoCTeDocument.type));
			String xmlResultante = XmlBeanUtil.xmlText(evSefaz);
			LOGGER.trace("XML SEFAZ proveniente do XML Oobj:\n" + xmlResultante);
			return xmlResultante;
		} catch (XmlException e) {
			// A parse failure in either step reaches the caller as an unchecked exception, not as
			// ConversaoException.
			throw new RuntimeException("Erro no parse do xmlbeans Oobj: " + e.getMessage(), e);
		}
	}
}
