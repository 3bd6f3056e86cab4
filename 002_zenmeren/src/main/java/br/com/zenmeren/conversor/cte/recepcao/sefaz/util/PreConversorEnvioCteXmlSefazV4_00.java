/*
 * Changes the 3.00 pre-conversion for CT-e 4.00 so that the result is a single CTe document
 * instead of an enviCTe lot. Signature removal and emailCopia handling follow the same steps as in
 * 3.00, but encloseInEnviCTe is never called. CTE input is returned as is, INF input is only
 * wrapped in a namespaced CTe element, and an enviCTe input is rejected.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz.util;

import br.com.zenmeren.dfe.util.AssinaturaME;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.UnexpectedConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.util.xml.DOMUtil;
import br.com.zenmeren.util.xmltransform.XMLParseUtil;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class PreConversorEnvioCteXmlSefazV4_00 extends PreConversorEnvioCteXmlSefazV3_00 {

    private static final Logger LOG = Logger.getLogger( PreConversorEnvioCteXmlSefazV4_00.class );

    @Override
    protected String preConverterParaString(final EMensagemCrua emsg, final EConteudoCustomizado ecustom) throws ConversaoException {
        String xmlSefaz = emsg.getConteudo();
        // No parse happens unless the text contains "<Signature", so unsigned input keeps its
        // original text.
        if ( xmlSefaz.contains("<Signature") ) {
            try {
                LOG.debug( "Removendo assinatura pre-existente." );
                Document doc = DOMUtil.parse( xmlSefaz );
                AssinaturaME.getInstance( MODELO_ME.CTE, doc ).removerAssinaturas();
                xmlSefaz = DOMUtil.documentToString( doc );
            } catch (SAXException | TransformerException e) {
                // Parse and serialization failures share one multi-catch that maps them to the
                // schema-failure rejection.
                throw new ConversaoException( MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e );
            }
        }
        // Inherited from the 3.00 class, so ecustom receives the emailCopia fragment under the
        // same conditions.
        xmlSefaz = this.verificarTagEmailCopiaERetornaXml(xmlSefaz, ecustom);
        final PreConversorEnvioCteXmlSefazV1_03.TIPO_XML_SEFAZ tipo = this.determinarTipo( xmlSefaz );
        if ( tipo != PreConversorEnvioCteXmlSefazV1_03.TIPO_XML_SEFAZ.CTE ) {
            if ( tipo == PreConversorEnvioCteXmlSefazV1_03.TIPO_XML_SEFAZ.INF ) {
                xmlSefaz = XMLParseUtil.encloseInTag( xmlSefaz, "CTe xmlns=\"http://www.portalfiscal.inf.br/cte\"" );
            } else if ( tipo == PreConversorEnvioCteXmlSefazV1_03.TIPO_XML_SEFAZ.ENVI ) {
                throw new UnexpectedConversaoException( MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(),
                        "Tipo inesperado: " + tipo );
            }
        }
        return xmlSefaz;
    }

    @Override
    public VERSAO_ME getVersaoME() {

        return VERSAO_ME.CTE_4_00;
    }
}
