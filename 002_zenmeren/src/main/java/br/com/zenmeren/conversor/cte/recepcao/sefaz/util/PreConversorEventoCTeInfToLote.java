/*
 * Pre-converts a CT-e event XML by removing existing signatures from its eventoCTe element and
 * otherwise returning the message text. It reports CT-e event input, the NFE_EVENTO_LOTE_SEFAZ
 * output format and version 2.00, and turns validation off.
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
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class PreConversorEventoCTeInfToLote extends AbstractPreConversorEventoCTeBase {

    private static Logger log = Logger.getLogger(PreConversorEventoCTeInfToLote.class);

    @Override
    protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
        String xml = emsg.getConteudo();
        if (xml.contains("<Signature")) {
            try {
                log.debug("Removendo assinatura pre-existente.");
                Document doc = DOMUtil.parse(xml);
                // Only signatures under the first element named "eventoCTe" are removed. The
                // rest of the document is serialized back untouched.
                AssinaturaME.removerAssinaturas((Element) doc.getElementsByTagName("eventoCTe").item(0));
                xml = DOMUtil.documentToString(doc);
            } catch (SAXException e) {
                // Parse and serialization failures both become the schema-failure rejection,
                // keeping the original message and cause.
                throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
            } catch (TransformerException e) {
                throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
            }
        }
        return xml;
    }

    @Override
    public FORMATO_INTEGRACAO getFormatoEntrada() {

        return FORMATO_INTEGRACAO.CTE_EVENTO_SEFAZ;
    }

    @Override
    public FORMATO_INTEGRACAO getFormatoSaida() {

        return FORMATO_INTEGRACAO.NFE_EVENTO_LOTE_SEFAZ;
    }

    @Override
    public VERSAO_ME getVersaoME() {

        return VERSAO_ME.CTE_2_00;
    }

    /**
     * Returns false, unlike the 3.00 CT-e sending pre-converter in this package.
     */
    @Override
    protected boolean suportaValidacao() {

        return false;
    }
}
