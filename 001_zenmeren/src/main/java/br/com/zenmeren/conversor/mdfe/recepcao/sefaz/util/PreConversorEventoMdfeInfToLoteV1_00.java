/*
 * Converts a raw MDF-e event message into the event-lot format. Any embedded XML signature is
 * stripped first, and then the root element decides the branch. An eventoMDFe root is returned
 * unchanged. An infEvento root is wrapped in a namespaced eventoMDFe element and re-serialized
 * through XmlBeans, with versao set from getVersaoME. DOM and XmlBeans failures become
 * ConversaoException with the schema-failure rejection, and an unknown root gets the
 * TXT-conversion-failure rejection.
 */
package br.com.zenmeren.conversor.mdfe.recepcao.sefaz.util;

import br.com.zenmeren.dfe.util.AssinaturaME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEventoMDFeBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.UnexpectedConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.util.xml.DOMUtil;
import br.com.zenmeren.util.xmltransform.XMLParseUtil;
import br.inf.portalfiscal.mdfe3_00.EventoMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.TEvento;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class PreConversorEventoMdfeInfToLoteV1_00 extends AbstractPreConversorEventoMDFeBase {

  /**
   * Maps the root tag name of the incoming XML to the branch that handles it.
   */
  private enum TIPO_XML_SEFAZ {
    EVENTO("eventoMDFe"),
    INF("infEvento");

    private final String tagRaiz;

    private TIPO_XML_SEFAZ(String tagRaiz) {
      this.tagRaiz = tagRaiz;
    }

    /**
     * Scans both constants and returns null instead of throwing when nothing matches, which
     * includes a null tag, so callers must check the result.
     */
    public static TIPO_XML_SEFAZ fromTagRaiz(String tagRaiz) {
      for (TIPO_XML_SEFAZ tipo : values()) {
        if (tipo.tagRaiz.equals(tagRaiz)) {
          return tipo;
        }
      }
      return null;
    }
  }

  private static Logger log = Logger.getLogger(PreConversorEventoMdfeInfToLoteV1_00.class);

  @Override
  protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom)
      throws ConversaoException {

    String xml = emsg.getConteudo();

    // A plain substring test, so the DOM is parsed only when a signature element appears; removal
    // happens before the root is inspected, so neither branch returns the signature.
    if (xml.contains("<Signature")) {
      try {
        log.debug("Removendo assinatura pre-existente.");
        final Document doc = DOMUtil.parse(xml);
        AssinaturaME.removerAssinaturas(doc.getDocumentElement());
        xml = DOMUtil.documentToString(doc);
      } catch (final SAXException | TransformerException e) {
        // Malformed XML or a failed re-serialization is reported as a schema-failure rejection,
        // with the cause kept.
        throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
      }
    }

    final TIPO_XML_SEFAZ tipo = determinarTipo(xml);

    try {
      // An eventoMDFe root passes through as-is, so its versao attribute is not rewritten here.
      if (tipo == TIPO_XML_SEFAZ.EVENTO) {
        return xml;
      }
      else if (tipo == TIPO_XML_SEFAZ.INF) {
        // The wrapper supplies the portalfiscal namespace, so the bare infEvento becomes the
        // content of an eventoMDFe element that encloseInEnvEvento parses as TEvento.
        xml = XMLParseUtil.encloseInTag(xml, "eventoMDFe xmlns=\"http://www.portalfiscal.inf.br/mdfe\"");
        xml = encloseInEnvEvento(emsg, xml);
        return xml;
      }
      else {
        // determinarTipo already rejects null and only two constants exist, so this branch is
        // reached only if a constant is added without a matching branch.
        throw new UnexpectedConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(),
                                               "Tipo inesperado: " + tipo);
      }
    }
    catch (final XmlException e) {
      throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
    }
  }

  /**
   * Protected and calls the overridable getVersaoME, so a subclass changes the stamped version by
   * overriding that method. XmlException from parsing propagates to the caller, which maps it to a
   * schema-failure rejection.
   */
  protected String encloseInEnvEvento(EMensagemCrua emsg, String xml)
      throws XmlException {
    final EventoMDFeDocument envEvento =
        EventoMDFeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EventoMDFeDocument.type));
    // the eventoMDFe root is the TEvento itself, not a child of it (which would come out twice in envEvento)
    final TEvento eventoMDFe = TEvento.Factory.parse(xml, new XmlOptions().setDocumentType(TEvento.type).setLoadReplaceDocumentElement(null));
    // Overwrites any versao already present in the input with the converter's version, MDFE_1_00
    // here.
    eventoMDFe.setVersao(getVersaoME().getVersao());
    envEvento.setEventoMDFe(eventoMDFe);
    return XmlBeanUtil.xmlText(envEvento);
  }

  /**
   * Reads only the root tag name; an unrecognised root, for example envEvento, is rejected before
   * any wrapping is attempted.
   */
  private TIPO_XML_SEFAZ determinarTipo(String xml)
          throws ConversaoException {
    final String raiz = XMLParseUtil.getNomeTagRaiz(xml);
    final TIPO_XML_SEFAZ tipo = TIPO_XML_SEFAZ.fromTagRaiz(raiz);
    if (tipo == null) {
      throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), "Tag raiz não reconhecida: " + raiz);
    }
    return tipo;
  }

  /**
   * Input and output formats identify this converter as the one that turns a SEFAZ event into a
   * SEFAZ event lot.
   */
  @Override
  public FORMATO_INTEGRACAO getFormatoEntrada() {
    return FORMATO_INTEGRACAO.MDFE_EVENTO_SEFAZ;
  }

  @Override
  public FORMATO_INTEGRACAO getFormatoSaida() {
    return FORMATO_INTEGRACAO.MDFE_EVENTO_LOTE_SEFAZ;
  }

  @Override
  public VERSAO_ME getVersaoME() {
    return VERSAO_ME.MDFE_1_00;
  }

  /**
   * Returning false tells the base class that this converter does not support validation.
   */
  @Override
  protected boolean suportaValidacao() {
    return false;
  }
}
