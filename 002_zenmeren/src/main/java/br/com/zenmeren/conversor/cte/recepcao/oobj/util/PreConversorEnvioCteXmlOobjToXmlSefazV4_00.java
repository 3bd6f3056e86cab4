/*
 * Converts an incoming CT-e 4.00 message in the Oobj layout into a SEFAZ CT-e document and returns
 * it as XML text. preConverterParaString drives converterLoteOobjParaSefaz4_00. That method first
 * normalizes the raw content into an enviCTe batch through tratarXmlCte400 and parses it. It then
 * resolves environment and emission type from the batch or from defaults, and moves emailCopia
 * into the custom-content object. Finally it extracts the CTe, swaps the Oobj namespace for the
 * SEFAZ one, reparses it under the SEFAZ schema and fills defaults through ajustarCTe.
 */
package br.com.zenmeren.conversor.cte.recepcao.oobj.util;

import br.com.zenmeren.cte4_00.EnviCTeDocument;
import br.com.zenmeren.cte4_00.TAmb;
import br.com.zenmeren.cte4_00.TEnviCTe;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.me.recepcao.exception.UnexpectedConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtilAPI;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.UCpfCnpj;
import br.com.zenmeren.util.xmltransform.XMLParseUtil;
import br.inf.portalfiscal.cte4_00.CTeDocument;
import br.inf.portalfiscal.cte4_00.TCTe;
import br.inf.portalfiscal.cte4_00.TFinCTe;

import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Reuses the 3.00 pre-converter and overrides its string conversion, CTe adjustment and version
 * hooks for the 4.00 schema.
 */
public class PreConversorEnvioCteXmlOobjToXmlSefazV4_00 extends PreConversorEnvioCteXmlOobjToXmlSefazV3_00 {

    private static final Logger LOGGER = Logger.getLogger(PreConversorEnvioCteXmlOobjToXmlSefazV4_00.class);

    
    @Override
    protected String preConverterParaString(EMensagemCrua msg, 
            EConteudoCustomizado ecustom) throws ConversaoException {

        CTeDocument cTeDocument;
        try {

            cTeDocument = converterLoteOobjParaSefaz4_00(msg, ecustom);

        } catch (XmlException e) {
            LOGGER.debug("Erro na conversao: " + e.getMessage(), e);
            // Parse failures of the batch or of the rebuilt SEFAZ CTe surface here as an unchecked
            // exception, unlike the schema failures handled inside tratarXmlCte400.
            throw new RuntimeException("Erro no parse do xmlbeans Oobj: " + e.getMessage(), e);
        }

        return XmlBeanUtil.xmlText(cTeDocument);
    }

    
    private CTeDocument converterLoteOobjParaSefaz4_00(EMensagemCrua msg, 
            EConteudoCustomizado ecustom) throws XmlException, ConversaoException {
        
        LOGGER.debug("parseando lote CT-e Oobj 4.00.");
        // tratarXmlCte400 has already wrapped a bare CTe or infCte in an enviCTe element, so
        // parsing as EnviCTeDocument works for those inputs too.
        EnviCTeDocument enviCTeDocumentOobj = EnviCTeDocument.Factory.parse(this.tratarXmlCte400(msg), new XmlOptions().setDocumentType(EnviCTeDocument.type));
        TEnviCTe tEnviCTeOobj = enviCTeDocumentOobj.getEnviCTe();

        TIPO_AMBIENTE ambNota = null;
        
        // determina o ambiente associado aa aplicacao
        TIPO_AMBIENTE ambAplicacao = getAmbiente(new UCpfCnpj(tEnviCTeOobj.getCTeArray(0).getInfCte().getEmit().getCNPJ()));

        // pega ambiente do lote (se especificado), ou do emitente.
        TAmb.Enum tpAmb = tEnviCTeOobj.getTpAmb();
        if (tpAmb != null) {
            // pega tipo de ambiente especificado pelo erp
            ambNota = TIPO_AMBIENTE.fromValue(tpAmb.toString());
            LOGGER.debug("ERP especificou ambiente do lote: " + ambNota.name());
            // apaga o campo do lote.
            tEnviCTeOobj.unsetTpAmb();
        } else {
            // se nao foi especificado, usa o ambiente da aplicacao.
            ambNota = ambAplicacao;
        }

        LOGGER.debug("definindo tipo de emissao");
        // Without a batch tpEmis the CTe gets normal emission; the chosen value is written into
        // ide after the reparse.
        TIPO_EMISSAO tpEmis = TIPO_EMISSAO.SEFAZ_NORMAL;
        if (tEnviCTeOobj.getTpEmis() != null) {
            // pega tipo de emissao especificado pelo erp
            tpEmis = TIPO_EMISSAO.fromValue(tEnviCTeOobj.getTpEmis(), MODELO_ME.CTE);
            LOGGER.debug("ERP especificou forma de emissao do lote: " + tpEmis.name());
            // apaga o campo do lote.
            tEnviCTeOobj.unsetTpEmis();
        }

        LOGGER.debug("extraindo conteudo customizado");
        // Must run before the batch is serialized, because it unsets emailCopia from ide, which
        // keeps that tag out of the text reparsed under the SEFAZ schema.
        getConteudoCustomizado4_00(ecustom, tEnviCTeOobj.getCTeArray(0));

        // tirar o EnviCte
        String cteUnico = XmlBeanUtil.xmlText(enviCTeDocumentOobj);
        // Pulls the CTe element out of the batch and rewraps it with the Oobj namespace so the
        // following replace can move it to the SEFAZ namespace.
        cteUnico = XmlBeanUtilAPI.getTagUnicaXml("CTe", cteUnico);
        cteUnico = XMLParseUtil.encloseInTag(cteUnico, "CTe xmlns=\"http://www.zenmeren.com.br/cte\"");

        // converte string para comunicacao com o SEFAZ
        LOGGER.debug("substituindo namespaces");
        cteUnico = cteUnico.replace(PreConversorEnvioCteXmlOobjToXmlSefazV1_03.namespaceCTeOobj,
                PreConversorEnvioCteXmlOobjToXmlSefazV1_03.namespaceCTeSefaz);

        CTeDocument cTeDocumentSefaz = CTeDocument.Factory.parse(cteUnico, new XmlOptions().setDocumentType(CTeDocument.type));
        cTeDocumentSefaz.getCTe().getInfCte().setVersao(this.getVersaoME().getVersao());

        br.inf.portalfiscal.cte4_00.TCTe.InfCte.Ide ide = cTeDocumentSefaz.getCTe().getInfCte().getIde();
        // ambNota is the batch tpAmb when the ERP sent one, otherwise the environment resolved
        // from the first CTe's emitter CNPJ.
        ide.setTpAmb(br.inf.portalfiscal.cte4_00.TAmb.Enum.forString(ambNota.getValueString()));
        ide.setTpEmis(br.inf.portalfiscal.cte4_00.TCTe.InfCte.Ide.TpEmis.Enum.forString(tpEmis.getValueString()));

        getConteudoCustomizado4_00(ecustom, tEnviCTeOobj.getCTeArray(0));
        ajustarCTe(cTeDocumentSefaz.getCTe());

        return cTeDocumentSefaz;
    }

    
    @Override
    protected void ajustarCTe(XmlObject xmlObject) {

        // Objects of any other type, such as CTe beans from other schema versions, are left
        // untouched.
        if (!(xmlObject instanceof TCTe)) {
            return;
        }

        TCTe tCte = (TCTe) xmlObject;

        TCTe.InfCte inf = tCte.getInfCte();

        tCte.getInfCte().setVersao(this.getVersaoME().getVersao());

        TCTe.InfCte.Ide ide = inf.getIde();
        // A missing emission date defaults to the current time, formatted with timezone.
        if (ide.getDhEmi() == null) {
            ide.setDhEmi(Data.formatarDataXmlRetornoWithTimezone(new Date()));
        }

        if (ide.getTpCTe() == null) {
            ide.setTpCTe(TFinCTe.X_0);
        }

        // verProc limitado a 20 caracteres
        String verProc = "Oobj-CTE_" + this.getVersaoSistema();
        // The prefix takes 9 characters, so a system version longer than 11 is cut; for example
        // "1.2.3.4567-SNAPSHOT" yields "Oobj-CTE_1.2.3.4567-".
        ide.setVerProc(verProc.length() > 20 ? verProc.substring(0, 20) : verProc);
    }

    
    
    

     /**
      * Moves the Oobj-only emailCopia element out of the CTe ide into the custom content, wrapped
      * in a conteudoCustomizado tag with ampersands escaped. A null ecustom makes this a no-op.
      * Without emailCopia, custom stays null and that null is stored or merged as is.
      */
     private void getConteudoCustomizado4_00(EConteudoCustomizado ecustom, br.com.zenmeren.cte4_00.TCTe tcte) {

        if (ecustom == null) {
            return;
        }

        br.com.zenmeren.cte4_00.TCTe.InfCte.Ide ide = tcte.getInfCte().getIde();

        String custom = null;
        if (ide.isSetEmailCopia()) {
            custom = "<conteudoCustomizado>" + XmlBeanUtil.escapeEComercial(XmlBeanUtil.tagXmlText(ide.getEmailCopia())) + "</conteudoCustomizado>";
            ide.unsetEmailCopia();
        }

        // With no existing custom content the new value is stored directly; otherwise it is merged
        // with what is already there.
        if (ecustom.getXmlConteudoCustomizado() == null) {
            ecustom.setXmlConteudoCustomizado(custom);
        } else {
            ecustom.setXmlConteudoCustomizado(ConversorUtil.getInstance().mergeConteudoCustomizado(ecustom.getXmlConteudoCustomizado(), custom));
        }
    }

    
    @Override
    public VERSAO_ME getVersaoME() {
        // Supplies the infCte version set on the converted document and the fallback batch version
        // in encloseInEnviCte.
        return VERSAO_ME.CTE_4_00;
    }
    

    /**
     * Routes the raw content by detected document type. A bare infCte is wrapped in a CTe and then
     * in an enviCTe. A CTe has its root tag rewritten and is then wrapped in an enviCTe. UNKNOWN
     * is rejected, and any other type is returned unchanged.
     */
    private String tratarXmlCte400(EMensagemCrua msg) throws ConversaoException {
        
        String xml = msg.getConteudo();
        TIPO_DOCUMENTO tipo = TIPO_DOCUMENTO.identificaTipoDocumento(xml);

        try {

            switch (tipo) {

                case OOBJ_INF_CTE:
                    xml = encloseInEnviCte(msg, XMLParseUtil.encloseInTag(xml, "CTe xmlns=\"http://www.zenmeren.com.br/cte\""));
                    break;

                case OOBJ_CTE:
                    xml = encloseInEnviCte(msg, 
                            xml.replaceFirst("\\<CTe[^\\>]*\\>", "<CTe xmlns=\"http://www.zenmeren.com.br/cte\">"));
                    break;

                case UNKNOWN:
                    throw new UnexpectedConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), "Tipo inesperado: " + tipo);

                default:
            }

        } catch (XmlException e) {

            // A schema parse failure while wrapping becomes an Oobj schema rejection carrying the
            // parser message.
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
        
        } catch (IDLoteInvalidoException e) {

            // An invalid batch id becomes a rejection that reports that id.
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoLoteIDInvalidoOobj(e.getIdLote()));
        
        }
        
        return xml;
    }

    
    /**
     * Builds a fresh enviCTe batch around a single CTe, taking the batch id from the message and
     * copying the parsed CTe into it.
     */
    private String encloseInEnviCte(EMensagemCrua emsg, String xml) throws XmlException, IDLoteInvalidoException {

        br.com.zenmeren.cte4_00.CTeDocument cte = br.com.zenmeren.cte4_00.CTeDocument.Factory.parse(xml, new XmlOptions().setDocumentType(br.com.zenmeren.cte4_00.CTeDocument.type));
        
        EnviCTeDocument enviDoc = EnviCTeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EnviCTeDocument.type));
        TEnviCTe envi = enviDoc.addNewEnviCTe();
        envi.setIdLote(ConversorUtil.getInstance().getIdLote(emsg).toString());
        
        String versao = cte.getCTe().getInfCte().getVersao();
        // When infCte has no versao attribute, the batch version falls back to the 4.00 version of
        // this converter.
        envi.setVersao((versao != null) ? versao : this.getVersaoME().getVersao());
        
        envi.addNewCTe().set(cte.getCTe());

        return XmlBeanUtil.xmlText(enviDoc);
    }
    
    
}
