/*
 * Pre-converts a 2.00 CT-e event XML by removing pre-existing signatures from the document and
 * returning the rest as text. It reports CT-e event input, CT-e event lot output and no
 * validation. The 3.00 and 4.00 event classes reuse it and change only the reported version.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz.util;

import br.com.zenmeren.dfe.util.AssinaturaME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEventoCTeBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.util.xml.DOMUtil;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class PreConversorEventoCTeInfToLoteV2_00 extends AbstractPreConversorEventoCTeBase {

    private static Logger log = Logger.getLogger(PreConversorEventoCTeInfToLoteV2_00.class);

    /**
     * Apenas remove as assinaturas pre-existentes do elemento eventoCTe, se necessario.
     */
    protected String preConverterParaString(final EMensagemCrua emsg, final EConteudoCustomizado ecustom) throws ConversaoException {
        String xml = emsg.getConteudo();
        // Unsigned input skips parsing, so its text comes back unchanged.
        if (xml.contains("<Signature")) {
            try {
                log.debug("Removendo assinatura pre-existente.");
                Document doc = DOMUtil.parse(xml);
                // Unlike PreConversorEventoCTeInfToLote, which passes the first eventoCTe element,
                // this hands the root element to removerAssinaturas.
                AssinaturaME.removerAssinaturas(doc.getDocumentElement());
                xml = DOMUtil.documentToString(doc);
            } catch (SAXException e) {
                // Both failure kinds map to the schema-failure rejection with the original cause
                // attached.
                throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
            } catch (TransformerException e) {
                throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
            }
        }
        return xml;
    }

    public FORMATO_INTEGRACAO getFormatoEntrada() {

        return FORMATO_INTEGRACAO.CTE_EVENTO_SEFAZ;
    }

    public FORMATO_INTEGRACAO getFormatoSaida() {

        return FORMATO_INTEGRACAO.CTE_EVENTO_LOTE_SEFAZ;
    }

    public VERSAO_ME getVersaoME() {

        return VERSAO_ME.CTE_2_00;
    }

    protected boolean suportaValidacao() {

        return false;
    }
}
