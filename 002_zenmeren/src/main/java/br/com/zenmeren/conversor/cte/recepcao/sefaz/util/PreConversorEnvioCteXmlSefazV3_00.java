/*
 * Prepares a CT-e XML received as text so it can be sent as a 3.00 enviCTe lot.
 * preConverterParaString first strips any existing signatures, then removes an emailCopia element,
 * copying it into the custom content when listaEmails is also filled. It then classifies the text
 * with determinarTipo. An ENVI document is returned as is; INF and CTE documents are wrapped by
 * encloseInEnviCTe, with INF first placed inside a CTe element. Each step works on the text left
 * by the step before it.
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
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.util.xml.DOMUtil;
import br.com.zenmeren.util.xmltransform.XMLParseUtil;
import br.com.zenmeren.util.xmltransform.XmlUtil;
import br.inf.portalfiscal.cte3_00.CTeDocument;
import br.inf.portalfiscal.cte3_00.EnviCTeDocument;
import br.inf.portalfiscal.cte3_00.TCTe;
import br.inf.portalfiscal.cte3_00.TEnviCTe;

import java.util.Objects;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class PreConversorEnvioCteXmlSefazV3_00 extends PreConversorEnvioCteXmlSefazV2_00 {

    private static final Logger LOG = Logger.getLogger( PreConversorEnvioCteXmlSefazV1_04.class );

    private static final String EMAIL_COPIA = "emailCopia";
    private static final String LISTA_EMAILS = "listaEmails";
    private static final String TAG_FECHA_EMAIL_COPIA = "</emailCopia>";
    /**
     * The opening tag comes from the closing one with the slash removed: "</emailCopia>" gives
     * "<emailCopia>". Both are matched literally, so an opening tag with attributes or a prefix is
     * not found.
     */
    private static final String TAG_ABRE_EMAIL_COPIA = TAG_FECHA_EMAIL_COPIA.replace("/", "");

    private static final String TAG_FECHA_CONTEUDO_CUSTOMIZADO = "</conteudoCustomizado>";
    /**
     * Built the same way, giving "<conteudoCustomizado>", to wrap the fragment stored in
     * EConteudoCustomizado.
     */
    private static final String TAG_ABRE_CONTEUDO_CUSTOMIZADO = TAG_FECHA_CONTEUDO_CUSTOMIZADO.replace("/", "");

    /**
     * Returns the XML text of the lot and may add the emailCopia fragment to ecustom as a side
     * effect. Parse, serialization and XmlBeans failures become the schema-failure rejection. An
     * invalid lot ID gets its own rejection carrying that ID.
     */
    protected String preConverterParaString(final EMensagemCrua emsg, final EConteudoCustomizado ecustom) throws ConversaoException {
        String xmlSefaz = emsg.getConteudo();
        // A plain substring test decides whether a DOM parse is needed, so text without signatures
        // is never reparsed.
        if ( xmlSefaz.contains("<Signature") ) {
            try {
                LOG.debug( "Removendo assinatura pre-existente." );
                Document doc = DOMUtil.parse( xmlSefaz );
                AssinaturaME.getInstance( MODELO_ME.CTE, doc ).removerAssinaturas();
                xmlSefaz = DOMUtil.documentToString( doc );
            } catch (SAXException e) {
                throw new ConversaoException( MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e );
            } catch (TransformerException e) {
                throw new ConversaoException( MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e );
            }
        }
        // Runs before determinarTipo and before any XmlBeans parse, so neither of them sees the
        // emailCopia element.
        xmlSefaz = this.verificarTagEmailCopiaERetornaXml(xmlSefaz, ecustom);
        final PreConversorEnvioCteXmlSefazV1_03.TIPO_XML_SEFAZ tipo = this.determinarTipo( xmlSefaz );
        try {
            if ( tipo != PreConversorEnvioCteXmlSefazV1_03.TIPO_XML_SEFAZ.ENVI ) {
                if ( tipo == PreConversorEnvioCteXmlSefazV1_03.TIPO_XML_SEFAZ.INF ) {
                    // Wrapping an INF fragment in a namespaced CTe element gives it the same shape
                    // as CTE input, so both then go through the common enveloping step.
                    xmlSefaz = XMLParseUtil.encloseInTag( xmlSefaz, "CTe xmlns=\"http://www.portalfiscal.inf.br/cte\"" );
                } else if ( ! (tipo == PreConversorEnvioCteXmlSefazV1_03.TIPO_XML_SEFAZ.CTE) ) {

                    // Any type other than ENVI, INF or CTE is rejected with the uncatalogued-error
                    // message naming the type.
                    throw new UnexpectedConversaoException( MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(),
                            "Tipo inesperado: " + tipo );
                }

                xmlSefaz = this.encloseInEnviCTe(emsg, xmlSefaz);
            }
        } catch (XmlException e) {
            throw new ConversaoException( MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e );
        } catch (IDLoteInvalidoException e) {
            throw new ConversaoException( MensagemBuilder.mensagemRejeicaoLoteIDInvalidoOobj(e.getIdLote()) );
        }

        return xmlSefaz;
    }

    /**
     * Returns the XML without its first emailCopia element. The fragment is copied into ecustom
     * only when the first emailCopia and the first listaEmails both have non-blank content.
     * Removal, however, happens whenever both literal tags are present.
     */
    protected String verificarTagEmailCopiaERetornaXml(String xmlSefaz, final EConteudoCustomizado ecustom) {

        final String emailCopiaConteudo = XmlUtil.getConteudoPrimeiraTag(xmlSefaz, EMAIL_COPIA);
        if (StringUtils.isNotBlank(emailCopiaConteudo) && StringUtils.isNotBlank(XmlUtil.getConteudoPrimeiraTag(xmlSefaz, LISTA_EMAILS))) {
            final String trechoConteudoCustomizadoXml = TAG_ABRE_EMAIL_COPIA + emailCopiaConteudo + TAG_FECHA_EMAIL_COPIA;
            setarConteudoCustomizado(ecustom, trechoConteudoCustomizadoXml);
        }

        if (xmlSefaz.contains(TAG_ABRE_EMAIL_COPIA) && xmlSefaz.contains(TAG_FECHA_EMAIL_COPIA)) {
            // Cuts from the first opening tag to the end of the first closing tag. For
            // "<a><emailCopia>x</emailCopia></a>" the start is 3 and the end is 16 + 13 = 29,
            // leaving "<a></a>".
            final int indexInicioTagEmailCopia = xmlSefaz.indexOf(TAG_ABRE_EMAIL_COPIA);
            final int indexFimTagEmailCopia = xmlSefaz.indexOf(TAG_FECHA_EMAIL_COPIA) + TAG_FECHA_EMAIL_COPIA.length();

            xmlSefaz = xmlSefaz.substring(0, indexInicioTagEmailCopia) +
                    xmlSefaz.substring(indexFimTagEmailCopia);
        }

        return xmlSefaz;
    }

    /**
     * Wraps the fragment in conteudoCustomizado after XmlBeanUtil.escapeEComercial. When ecustom
     * is null, nothing is stored. Existing custom XML is merged with the new fragment through
     * ConversorUtil, not overwritten.
     */
    private void setarConteudoCustomizado(final EConteudoCustomizado ecustom, final String trechoConteudoCustomizadoXml){

        final String custom = TAG_ABRE_CONTEUDO_CUSTOMIZADO
                + XmlBeanUtil.escapeEComercial(trechoConteudoCustomizadoXml)
                + TAG_FECHA_CONTEUDO_CUSTOMIZADO;
        if (Objects.nonNull(ecustom)) {
            if (Objects.isNull(ecustom.getXmlConteudoCustomizado())) {
                ecustom.setXmlConteudoCustomizado(custom);
            } else {
                ecustom.setXmlConteudoCustomizado(
                        ConversorUtil.getInstance().mergeConteudoCustomizado(ecustom.getXmlConteudoCustomizado(), custom));
            }
        }
    }

    public VERSAO_ME getVersaoME() {
        return VERSAO_ME.CTE_3_00;
    }

    protected boolean suportaValidacao() {
        return true;
    }

    public FORMATO_INTEGRACAO getFormatoEntrada() {
        return FORMATO_INTEGRACAO.CTE_CTE_SEFAZ;
    }

    public FORMATO_INTEGRACAO getFormatoSaida() {
        return FORMATO_INTEGRACAO.CTE_LOTE_SEFAZ;
    }

    /**
     * Builds an enviCTe that holds exactly the one parsed CTe. The lot ID comes from ConversorUtil
     * for the raw message, and the lot versao is copied from infCte so the two match. Parse errors
     * propagate as XmlException.
     */
    protected String encloseInEnviCTe(EMensagemCrua emsg, String xml) throws XmlException, IDLoteInvalidoException {
        CTeDocument cte = CTeDocument.Factory.parse( xml, new XmlOptions().setDocumentType(CTeDocument.type) );
        EnviCTeDocument enviCte = EnviCTeDocument.Factory
                .newInstance( new XmlOptions().setDocumentType(EnviCTeDocument.type) );
        TEnviCTe envi = enviCte.addNewEnviCTe();
        envi.setIdLote(ConversorUtil.getInstance().getIdLote(emsg).toString());
        envi.setVersao( cte.getCTe().getInfCte().getVersao() );
        TCTe[] arr = new TCTe[]{cte.getCTe()};
        envi.setCTeArray( arr );
        return XmlBeanUtil.xmlText( enviCte );
    }
}
