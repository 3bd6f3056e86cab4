/*
 * Converts a CT-e event XML written in the input schema into a SEFAZ version 4.00 eventoCTe
 * document and returns it as text. preConverterParaString parses the raw content.
 * parseXMLLoteEvento400 copies the infEvento header fields, fills in defaults for environment and
 * event type, and works out the sequence number. preencherDetEvento400 then dispatches on the
 * resolved event type to one parse method per event kind. Each of those methods re-parses the
 * first child of the source detEvento as its specific event document, copies fields across into a
 * newly built SEFAZ document, and returns it to be grafted into detEvento. Access-key handling,
 * sequence numbering and the namespace prefix map are inherited from the version 3.00 converter.
 */
package br.com.zenmeren.conversor.cte.recepcao.oobj.util;

import br.com.zenmeren.cte4_00.EvIECTeDocument;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EVENTO_DFE;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.inf.portalfiscal.cte4_00.EvCCeCTeDocument;
import br.inf.portalfiscal.cte4_00.EvCECTeDocument;
import br.inf.portalfiscal.cte4_00.EvCancCECTeDocument;
import br.inf.portalfiscal.cte4_00.EvCancCTeDocument;
import br.inf.portalfiscal.cte4_00.EvCancIECTeDocument;
import br.inf.portalfiscal.cte4_00.EvEPECCTeDocument;
import br.inf.portalfiscal.cte4_00.EvPrestDesacordoDocument;
import br.inf.portalfiscal.cte4_00.EvRegMultimodalDocument;
import br.inf.portalfiscal.cte4_00.EventoCTeDocument;
import br.inf.portalfiscal.cte4_00.TAmb;
import br.inf.portalfiscal.cte4_00.TCOrgaoIBGE;
import br.inf.portalfiscal.cte4_00.TEvento;
import br.inf.portalfiscal.cte4_00.TModTransp;
import br.inf.portalfiscal.cte4_00.TUf;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Converte um evento de CT-e no XML Oobj para o formato da versao 4.00 utilizado na SEFAZ.
 */
public class PreConversorEventoCTeXmlOobjToXmlSefazV4_00 extends PreConversorEventoCTeXmlOobjToXmlSefazV3_00 {
    /**
     * Static logger shared by all instances; trace output carries the whole generated XML, and
     * debug marks the start and end of each detEvento fill.
     */
    private static Logger logger = Logger.getLogger(PreConversorEventoCTeXmlOobjToXmlSefazV4_00.class);

    /**
     * Together with getFormatoSaida and getVersaoME, this pairs the CT-e event input format with
     * SEFAZ event output for version 4.00, which is how this converter is identified.
     */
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
        return VERSAO_ME.CTE_4_00;
    }

    /**
     * Returns false, so the inherited flow is told not to validate for this converter;
     * validarMensagemCrua below is also a no-op.
     */
    @Override
    protected boolean suportaValidacao() {
        return false;
    }

    /**
     * Parses the raw message content, builds the SEFAZ document and serialises it with
     * XmlBeanUtil. A malformed input XML surfaces as an unchecked RuntimeException wrapping the
     * XmlException, not as ConversaoException. ConversaoException still propagates from the field
     * checks further down.
     */
    @Override
    protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
        EventoCTeDocument evCTeDocument;
        try {
            evCTeDocument = parseXMLLoteEvento400(emsg.getConteudo(), emsg);
        } catch (XmlException e) {
            throw new RuntimeException("Erro no parse do xmlbeans Oobj: " + e.getMessage(), e);
        }
        // The serialised text is both logged at trace level and returned, so enabling trace logs
        // every converted event in full.
        String xmlResultante = XmlBeanUtil.xmlText(evCTeDocument);
        logger.trace("XML SEFAZ proveniente do XML Oobj:\n" + xmlResultante);
        return xmlResultante;
    }

    /**
     * Builds the SEFAZ eventoCTe skeleton first, then parses the source and copies header fields
     * into it. The order of the defaulting steps matters: the environment and event-type defaults
     * are written back into the source object because later lines read them from there, not from
     * the SEFAZ side.
     */
    private EventoCTeDocument parseXMLLoteEvento400(String xml, EMensagemCrua emsg) throws XmlException,
            ConversaoException {
        EventoCTeDocument evCTeSefazParsed = EventoCTeDocument.Factory.newInstance(
                new XmlOptions().setDocumentType(EventoCTeDocument.type));
        TEvento tEvSefaz = evCTeSefazParsed.addNewEventoCTe();
        TEvento.InfEvento infEvCTeSefaz = tEvSefaz.addNewInfEvento();

        // The source schema types share simple names with the SEFAZ types, so they are referenced
        // by full package name throughout; mixing the two up compiles in some places but produces
        // the wrong document type.
        br.com.zenmeren.cte4_00.EventoCTeDocument evCTeOobj = br.com.zenmeren.cte4_00.EventoCTeDocument.Factory.parse(xml,
                new XmlOptions().setDocumentType(br.com.zenmeren.cte4_00.EventoCTeDocument.type));
        br.com.zenmeren.cte4_00.TEvento tEvCTeOobj = evCTeOobj.getEventoCTe();
        br.com.zenmeren.cte4_00.TEvento.InfEvento infEvCTeOobj = tEvCTeOobj.getInfEvento();

        // The version attribute of the event is copied verbatim from the source, with no check
        // against 4.00.
        tEvSefaz.setVersao(tEvCTeOobj.getVersao());
        // Id is optional in the source and is copied only when present, leaving the SEFAZ
        // attribute absent otherwise.
        if (infEvCTeOobj.getId() != null) {
            infEvCTeSefaz.setId(infEvCTeOobj.getId());
        }
        // The access key is processed by the inherited tratarChaveAcesso before anything else uses
        // it. Its model feeds event-type resolution and the whole key object feeds the sequence
        // number.
        ChaveAcesso chAcesso = tratarChaveAcesso(infEvCTeOobj.getChCTe());
        infEvCTeSefaz.setChCTe(infEvCTeOobj.getChCTe());
        infEvCTeSefaz.setCNPJ(infEvCTeOobj.getCNPJ());
        // Code enums differ between the two schemas, so the value is moved across by its string
        // form: the source enum's text is looked up in the SEFAZ enum.
        infEvCTeSefaz.setCOrgao(TCOrgaoIBGE.Enum.forString(infEvCTeOobj.getCOrgao().toString()));
        // dhEvento is copied only when present; no current time is filled in here.
        if (infEvCTeOobj.getDhEvento() != null) {
            infEvCTeSefaz.setDhEvento(infEvCTeOobj.getDhEvento());
        }
        // A missing tpAmb falls back to homologation, written as TAmb X_2 on both sides. Setting
        // the source object too is required, because the TIPO_AMBIENTE lookup below calls
        // getTpAmb().intValue() on the source and would otherwise hit null.
        if (infEvCTeOobj.getTpAmb() != null) {
            infEvCTeSefaz.setTpAmb(TAmb.Enum.forString(infEvCTeOobj.getTpAmb().toString()));
        } else {
            logger.warn("Tipo de ambiente do evento nao informado. Assumindo homologacao");
            infEvCTeOobj.setTpAmb(br.com.zenmeren.cte4_00.TAmb.X_2);
            infEvCTeSefaz.setTpAmb(TAmb.X_2);
        }
        // A missing tpEvento falls back to 110110, written into both documents. For example, an
        // input without tpEvento ends up resolved as CARTA_CORRECAO and is converted by
        // parseCartaCorrecao400.
        if (infEvCTeOobj.getTpEvento() != null) {
            infEvCTeSefaz.setTpEvento(infEvCTeOobj.getTpEvento());
        } else {
            logger.debug("tipo de evento nao foi informado. Assumindo CC-e (110110), conforme definido no schema Oobj");
            infEvCTeOobj.setTpEvento("110110");
            infEvCTeSefaz.setTpEvento("110110");
        }
        // Resolves the event type from the key model and the code. If fromId yields null, for
        // instance for a code it does not map, CARTA_CORRECAO is used, so detEvento is parsed as a
        // correction letter.
        TIPO_EVENTO_DFE tpEvento = ObjectUtils.defaultIfNull(
                TIPO_EVENTO_DFE.fromId(chAcesso.getModelo(), infEvCTeOobj.getTpEvento()), TIPO_EVENTO_DFE.CARTA_CORRECAO);
        // The environment enum is built from the integer value of the (possibly defaulted) source
        // tpAmb.
        TIPO_AMBIENTE ambiente = TIPO_AMBIENTE.fromValue(Integer.valueOf(infEvCTeOobj.getTpAmb().intValue()));
        // The sequence number comes from the inherited obterNumeroSequencial, given the key,
        // resolved type, environment, whether the message is peripheral, and the source
        // nSeqEvento. The result may differ from the number in the input.
        infEvCTeSefaz.setNSeqEvento(obterNumeroSequencial(chAcesso, tpEvento, ambiente, emsg.isPeriferico(),
                infEvCTeOobj.getNSeqEvento()));

        // A new detEvento is added and then filled by preencherDetEvento400. That method returns
        // the same object, which is then set as detEvento of infEvento.
        TEvento.InfEvento.DetEvento detEvSefaz = infEvCTeSefaz.addNewDetEvento();
        infEvCTeSefaz.setDetEvento(preencherDetEvento400(tpEvento, infEvCTeOobj.getDetEvento(), detEvSefaz));
        return evCTeSefazParsed;
    }

    /**
     * Preenche os dados do detalhamento do evento do CT-e conforme o tipo do evento.
     * 
     * @param tpEvento
     *            Tipo do evento.
     * @param detEventoOobj
     *            Detalhamento do evento em XmlBeans Oobj.
     * @param detEventoSefaz
     *            Detalhamento do evento do documento XML conforme versao 4.00 da SEFAZ.
     * @throws ConversaoException
     */
    private TEvento.InfEvento.DetEvento preencherDetEvento400(TIPO_EVENTO_DFE tpEvento,
            br.com.zenmeren.cte4_00.TEvento.InfEvento.DetEvento detEventoOobj, TEvento.InfEvento.DetEvento detEventoSefaz)
            throws XmlException, ConversaoException {
        // Each case builds a complete event-specific document. set() then copies it into
        // detEventoSefaz, so the specific element becomes the child of detEvento.
        logger.debug("preenchendo os dados de detalhamento de evento tipo " + tpEvento + " - inicio");

        switch (tpEvento) {
            case CARTA_CORRECAO:
                detEventoSefaz.set(parseCartaCorrecao400(detEventoOobj));
                break;
            case CANCELAMENTO:
                detEventoSefaz.set(parseCancelamento400(detEventoOobj));
                break;
            case EPEC_CTE:
                detEventoSefaz.set(parseEpec400(detEventoOobj));
                break;
            case REGISTRO_MULTIMODAL:
                detEventoSefaz.set(parseRegistroMultimodal400(detEventoOobj));
                break;
            case PRESTACAO_SERVICO_DESACORDO:
                detEventoSefaz.set(parsePrestacaoServicoDesacordoCte400(detEventoOobj));
                break;
            case COMPROVANTE_ENTREGA_ELETRONICO:
                detEventoSefaz.set(parseComprovanteEntregaCTe400(detEventoOobj));
                break;
            case CANCELAMENTO_COMPROVANTE_ENTREGA_ELETRONICO:
                detEventoSefaz.set(parseCancelamentoComprovanteEntregaCTe400(detEventoOobj));
                break;
            case INSUCESSO_ENTREGA_CTE:
                detEventoSefaz.set(parseInsucessoEntregaCTe400(detEventoOobj));
                break;
            case CANCELAMENTO_INSUCESSO_ENTREGA_CTE:
                detEventoSefaz.set(parseCancelamentoInsucessoEntregaCTe400(detEventoOobj));
                break;
            // Event types without a case here, including any type fromId may return beyond these
            // nine, end the conversion with NotImplementedException. This is unchecked, not a
            // ConversaoException.
            default:
                throw new NotImplementedException("Tipo de evento nao reconhecido: " + tpEvento
                        + ". Registro do modal ira em branco.");
        }
        // versaoEvento is written after set() because set replaces the content of detEventoSefaz;
        // the attribute is taken from the source detEvento as is.
        detEventoSefaz.setVersaoEvento(detEventoOobj.getVersaoEvento());
        logger.debug("preenchendo os dados de detalhamento de evento tipo " + tpEvento + " - fim");
        return detEventoSefaz;
    }

    /**
     * Preenche os dados do detalhamento da evento do tipo REGISTRO_MULTIMODAL para conformidade com a versao 4.00 da
     * SEFAZ.
     * 
     * @param detEventoOobj
     *            Documento do evento em XmlBeans.
     * @return Detalhamento do evento do documento XML conforme versao 4.00 da SEFAZ.
     * @throws XmlException
     */
    private EvRegMultimodalDocument parseRegistroMultimodal400(
            br.com.zenmeren.cte4_00.TEvento.InfEvento.DetEvento detEventoOobj) throws XmlException {
        // Every parse method builds two option sets: one typed to the SEFAZ document being
        // created, and one typed to the source document being re-parsed. Both use pretty printing
        // and the inherited suggested prefix map.
        XmlOptions xmlOptionsSefaz = new XmlOptions();
        xmlOptionsSefaz.setSavePrettyPrint();
        xmlOptionsSefaz.setDocumentType(EvRegMultimodalDocument.type);
        xmlOptionsSefaz.setSaveSuggestedPrefixes(namespaceMap);
        XmlOptions xmlOptionsOobj = new XmlOptions();
        xmlOptionsOobj.setSavePrettyPrint();
        xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte4_00.EvRegMultimodalDocument.type);
        xmlOptionsOobj.setSaveSuggestedPrefixes(namespaceMap);

        EvRegMultimodalDocument evDoc = EvRegMultimodalDocument.Factory.newInstance(xmlOptionsSefaz);
        EvRegMultimodalDocument.EvRegMultimodal evMultimodalSefaz = evDoc.addNewEvRegMultimodal();

        // The source detEvento is re-parsed from its first DOM child. This relies on the specific
        // event element being that first child; anything else there makes the typed parse fail
        // with XmlException.
        br.com.zenmeren.cte4_00.EvRegMultimodalDocument evMultimodalDocumentOobj = br.com.zenmeren.cte4_00.EvRegMultimodalDocument.Factory.parse(
                detEventoOobj.getDomNode().getFirstChild(), xmlOptionsOobj);
        br.com.zenmeren.cte4_00.EvRegMultimodalDocument.EvRegMultimodal evMultimodalOobj = evMultimodalDocumentOobj.getEvRegMultimodal();

        // descEvento is translated through its string value, so the source text must match a SEFAZ
        // enum entry.
        evMultimodalSefaz.setDescEvento(EvRegMultimodalDocument.EvRegMultimodal.DescEvento.Enum.forString(evMultimodalOobj.getDescEvento()
                .toString()));
        // xRegistro is copied unconditionally. nDoc is copied only when it has non-whitespace
        // content, so a blank nDoc leaves the element out instead of emitting it empty.
        evMultimodalSefaz.setXRegistro(evMultimodalOobj.getXRegistro());
        if (StringUtils.isNotBlank(evMultimodalOobj.getNDoc())) {
            // Numero do documento para o registro do modal.
            evMultimodalSefaz.setNDoc(evMultimodalOobj.getNDoc());
        }

        return evDoc;
    }

    /**
     * Preenche os dados do detalhamento da evento do tipo EPEC_CTE traduzindo o documento XmlBeans Oobj para a
     * traducao na versao 4.00 da SEFAZ.
     * 
     * @param detEventoOobj
     *            Documento do evento em XmlBeans.
     * @return Detalhamento do evento do documento XML conforme versao 4.00 da SEFAZ.
     * @throws XmlException
     */
    private EvEPECCTeDocument parseEpec400(br.com.zenmeren.cte4_00.TEvento.InfEvento.DetEvento detEventoOobj) throws XmlException {
        // EPEC conversion copies justification, ICMS, service and cargo values, the tomador block,
        // modal and start and end states. Enumerated fields are converted by string value.
        XmlOptions xmlOptionsSefaz = new XmlOptions();
        xmlOptionsSefaz.setSavePrettyPrint();
        xmlOptionsSefaz.setDocumentType(EvEPECCTeDocument.type);
        xmlOptionsSefaz.setSaveSuggestedPrefixes(namespaceMap);

        XmlOptions xmlOptionsOobj = new XmlOptions();
        xmlOptionsOobj.setSavePrettyPrint();
        xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte4_00.EvEPECCTeDocument.type);
        xmlOptionsOobj.setSaveSuggestedPrefixes(namespaceMap);

        br.com.zenmeren.cte4_00.EvEPECCTeDocument.EvEPECCTe evepecOobj;
        EvEPECCTeDocument.EvEPECCTe evepecSefaz;
        EvEPECCTeDocument evDoc = EvEPECCTeDocument.Factory.newInstance(xmlOptionsSefaz);
        evepecSefaz = evDoc.addNewEvEPECCTe();
        
        br.com.zenmeren.cte4_00.EvEPECCTeDocument evEpecDocumentOobj = br.com.zenmeren.cte4_00.EvEPECCTeDocument.Factory.parse(detEventoOobj.getDomNode().getFirstChild(), xmlOptionsOobj);
        evepecOobj = evEpecDocumentOobj.getEvEPECCTe();
        
        evepecSefaz.setDescEvento(EvEPECCTeDocument.EvEPECCTe.DescEvento.Enum.forString(evepecOobj.getDescEvento().toString()));
        evepecSefaz.setXJust(evepecOobj.getXJust());
        evepecSefaz.setVICMS(evepecOobj.getVICMS());
        evepecSefaz.setVTPrest(evepecOobj.getVTPrest());
        evepecSefaz.setVCarga(evepecOobj.getVCarga());
        // The tomador group is filled by preencherToma04V400 before modal and states are set,
        // keeping the element order that addNew produces.
        preencherToma04V400(evepecSefaz, evepecOobj);
        // Modal, UFIni and UFFim are read through toString() on the source values, so each must be
        // present in the source.
        evepecSefaz.setModal(TModTransp.Enum.forString(evepecOobj.getModal().toString()));
        evepecSefaz.setUFIni(TUf.Enum.forString(evepecOobj.getUFIni().toString()));
        evepecSefaz.setUFFim(TUf.Enum.forString(evepecOobj.getUFFim().toString()));
        
        return evDoc;
    }

    /**
     * Preenche os dados do tomador do servico do cte para conformidade com a versao 4.00 da SEFAZ.
     * 
     * @param evepecSefaz
     *            Documento de detalhamento do evento SEFAZ sendo preenchido.
     * @param evepecOobj
     *            Documento base para conversao em XmlBeans.
     */
    private void preencherToma04V400(EvEPECCTeDocument.EvEPECCTe evepecSefaz,
            br.com.zenmeren.cte4_00.EvEPECCTeDocument.EvEPECCTe evepecOobj) {
        // Always creates a toma4 group on the SEFAZ side and reads the source toma4, which must
        // therefore exist.
        EvEPECCTeDocument.EvEPECCTe.Toma4 toma04Sefaz = evepecSefaz.addNewToma4();
        br.com.zenmeren.cte4_00.EvEPECCTeDocument.EvEPECCTe.Toma4 toma04Oobj = evepecOobj.getToma4();

        toma04Sefaz.setToma(EvEPECCTeDocument.EvEPECCTe.Toma4.Toma.Enum.forString(toma04Oobj.getToma().toString()));
        toma04Sefaz.setUF(TUf.Enum.forString(toma04Oobj.getUF().toString()));
        // CNPJ and CPF are exclusive here: a non-blank CNPJ wins. Otherwise CPF is copied even if
        // it is itself null or blank, so an input with neither yields a CPF taken from the source
        // as is.
        String cnpj = toma04Oobj.getCNPJ();
        if (StringUtils.isNotBlank(cnpj)) {
            toma04Sefaz.setCNPJ(cnpj);
        } else {
            toma04Sefaz.setCPF(toma04Oobj.getCPF());
        }
        // IE is optional and skipped when blank.
        if (StringUtils.isNotBlank(toma04Oobj.getIE())) {
            toma04Sefaz.setIE(toma04Oobj.getIE());
        }
    }

    /**
     * Preenche os dados do detalhamento da evento do tipo CANCELAMENTO para conformidade com a versao 4.00 da SEFAZ.
     * 
     * @param detEventoOobj
     *            Detalhamento do evento base para conversao do documento.
     * @return Detalhamento do evento do documento XML conforme versao 4.00 da SEFAZ.
     * @throws XmlException
     */
    private EvCancCTeDocument parseCancelamento400(br.com.zenmeren.cte4_00.TEvento.InfEvento.DetEvento detEventoOobj)
            throws XmlException {
        // Cancellation keeps the source descEvento via string lookup. nProt is copied only if
        // non-null, and xJust is always copied.
        XmlOptions xmlOptionsSefaz = new XmlOptions();
        xmlOptionsSefaz.setSavePrettyPrint();
        xmlOptionsSefaz.setDocumentType(EvCancCTeDocument.type);
        xmlOptionsSefaz.setSaveSuggestedPrefixes(namespaceMap);

        EvCancCTeDocument evDoc = EvCancCTeDocument.Factory.newInstance(xmlOptionsSefaz);
        EvCancCTeDocument.EvCancCTe evCancSefaz = evDoc.addNewEvCancCTe();

        XmlOptions xmlOptionsOobj = new XmlOptions();
        xmlOptionsOobj.setSavePrettyPrint();
        xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte4_00.EvCancCTeDocument.type);
        xmlOptionsOobj.setSaveSuggestedPrefixes(namespaceMap);

        br.com.zenmeren.cte4_00.EvCancCTeDocument evCancDocumentOobj = br.com.zenmeren.cte4_00.EvCancCTeDocument.Factory.parse(detEventoOobj
                .getDomNode().getFirstChild(), xmlOptionsOobj);
        br.com.zenmeren.cte4_00.EvCancCTeDocument.EvCancCTe evCanOobj = evCancDocumentOobj.getEvCancCTe();

        evCancSefaz.setDescEvento(EvCancCTeDocument.EvCancCTe.DescEvento.Enum.forString(evCanOobj.getDescEvento()
                .toString()));
        // Unlike other optional fields here, nProt is tested only for null, so an empty string is
        // still copied.
        if (evCanOobj.getNProt() != null) {
            evCancSefaz.setNProt(evCanOobj.getNProt());
        }
        evCancSefaz.setXJust(evCanOobj.getXJust());

        return evDoc;
    }

    /**
     * Preenche os dados do detalhamento da evento do CT-e do tipo CARTA_CORRECAO traduzindo o documento XmlBeans Oobj
     * para a traducao na versao 4.00 da SEFAZ.
     * 
     * @param detEventoOobj
     *            Documento do evento em XmlBeans.
     * @return Detalhamento do evento do documento XML conforme versao 4.00 da SEFAZ.
     * @throws XmlException
     */
    private EvCCeCTeDocument parseCartaCorrecao400(br.com.zenmeren.cte4_00.TEvento.InfEvento.DetEvento detEventoOobj)
            throws XmlException {
        // The correction letter always gets fixed descEvento and xCondUso constants from the SEFAZ
        // enums, whatever the source carries. Only the correction entries are taken from the
        // input.
        XmlOptions xmlOptionsSefaz = new XmlOptions();
        xmlOptionsSefaz.setSavePrettyPrint();
        xmlOptionsSefaz.setDocumentType(EvCCeCTeDocument.type);
        xmlOptionsSefaz.setSaveSuggestedPrefixes(namespaceMap);
        XmlOptions xmlOptionsOobj = new XmlOptions();
        xmlOptionsOobj.setSavePrettyPrint();
        xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte4_00.EvCCeCTeDocument.type);
        xmlOptionsOobj.setSaveSuggestedPrefixes(namespaceMap);

        EvCCeCTeDocument evDoc = EvCCeCTeDocument.Factory.newInstance(xmlOptionsSefaz);
        EvCCeCTeDocument.EvCCeCTe evCCeSefaz = evDoc.addNewEvCCeCTe();

        br.com.zenmeren.cte4_00.EvCCeCTeDocument cceDocumentOobj = br.com.zenmeren.cte4_00.EvCCeCTeDocument.Factory.parse(
                detEventoOobj.getDomNode().getFirstChild(), xmlOptionsOobj);
        br.com.zenmeren.cte4_00.EvCCeCTeDocument.EvCCeCTe evCceOobj = cceDocumentOobj.getEvCCeCTe();

        evCCeSefaz.setDescEvento(EvCCeCTeDocument.EvCCeCTe.DescEvento.CARTA_DE_CORRECAO);
        evCCeSefaz.setXCondUso(EvCCeCTeDocument.EvCCeCTe.XCondUso.A_CARTA_DE_CORRECAO_E_DISCIPLINADA_PELO_ART_58_B_DO_CONVENIO_SINIEF_06_89_FICA_PERMITIDA_A_UTILIZACAO_DE_CARTA_DE_CORRECAO_PARA_REGULARIZACAO_DE_ERRO_OCORRIDO_NA_EMISSAO_DE_DOCUMENTOS_FISCAIS_RELATIVOS_A_PRESTACAO_DE_SERVICO_DE_TRANSPORTE_DESDE_QUE_O_ERRO_NAO_ESTEJA_RELACIONADO_COM_I_AS_VARIAVEIS_QUE_DETERMINAM_O_VALOR_DO_IMPOSTO_TAIS_COMO_BASE_DE_CALCULO_ALIQUOTA_DIFERENCA_DE_PRECO_QUANTIDADE_VALOR_DA_PRESTACAO_II_A_CORRECAO_DE_DADOS_CADASTRAIS_QUE_IMPLIQUE_MUDANCA_DO_EMITENTE_TOMADOR_REMETENTE_OU_DO_DESTINATARIO_III_A_DATA_DE_EMISSAO_OU_DE_SAIDA);

        // Each source infCorrecao becomes one new SEFAZ infCorrecao, in the same order. An empty
        // array produces a correction letter with no entries.
        br.com.zenmeren.cte4_00.EvCCeCTeDocument.EvCCeCTe.InfCorrecao[] arInfCorrOobj = evCceOobj.getInfCorrecaoArray();
        br.com.zenmeren.cte4_00.EvCCeCTeDocument.EvCCeCTe.InfCorrecao infCorrOobj;
        EvCCeCTeDocument.EvCCeCTe.InfCorrecao infSefaz;
        for (br.com.zenmeren.cte4_00.EvCCeCTeDocument.EvCCeCTe.InfCorrecao infCorr : arInfCorrOobj) {
            infCorrOobj = infCorr;
            infSefaz = evCCeSefaz.addNewInfCorrecao();
            infSefaz.setCampoAlterado(infCorrOobj.getCampoAlterado());
            infSefaz.setGrupoAlterado(infCorrOobj.getGrupoAlterado());
            infSefaz.setValorAlterado(infCorrOobj.getValorAlterado());
            // nroItemAlterado is optional and omitted when blank. Group, field and value are
            // copied unconditionally.
            if (StringUtils.isNotBlank(infCorrOobj.getNroItemAlterado())) {
                infSefaz.setNroItemAlterado(infCorrOobj.getNroItemAlterado());
            }
        }

        return evDoc;
    }

    /**
     * Preenche os dados do detalhamento da evento do CT-e do tipo COMPROVANTE_ENTREGA_ELETRONICO traduzindo o
     * documento XmlBeans Oobj para a traducao na versao 4.00 da SEFAZ.
     * 
     * @param detEventoOobj
     *            Documento do evento em XmlBeans.
     * @return Detalhamento do evento do documento XML conforme versao 4.00 da SEFAZ.
     * @throws XmlException
     * @throws ConversaoException
     */
    private EvCECTeDocument parseComprovanteEntregaCTe400(br.com.zenmeren.cte4_00.TEvento.InfEvento.DetEvento detEventoOobj)
            throws XmlException, ConversaoException {
        // The delivery receipt is validated before any field is copied. A missing required field
        // therefore stops conversion with ConversaoException instead of producing a partial
        // document.
        XmlOptions xmlOptionsSefaz = new XmlOptions();
        xmlOptionsSefaz.setSavePrettyPrint();
        xmlOptionsSefaz.setDocumentType(EvCECTeDocument.type);
        xmlOptionsSefaz.setSaveSuggestedPrefixes(namespaceMap);
        XmlOptions xmlOptionsOobj = new XmlOptions();
        xmlOptionsOobj.setSavePrettyPrint();
        xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte4_00.EvCECTeDocument.type);
        xmlOptionsOobj.setSaveSuggestedPrefixes(namespaceMap);

        EvCECTeDocument evDoc = EvCECTeDocument.Factory.newInstance(xmlOptionsSefaz);
        EvCECTeDocument.EvCECTe evCECTeSefaz = evDoc.addNewEvCECTe();

        br.com.zenmeren.cte4_00.EvCECTeDocument evCECTeDocumentOobj = br.com.zenmeren.cte4_00.EvCECTeDocument.Factory.parse(
                detEventoOobj.getDomNode().getFirstChild(), xmlOptionsOobj);
        br.com.zenmeren.cte4_00.EvCECTeDocument.EvCECTe evCECTeOobj = evCECTeDocumentOobj.getEvCECTe();

        validaCamposObrigatoriosV400(evCECTeOobj);

        // descEvento is a fixed constant; nProt and the hash are copied without the blank check
        // applied to the four fields validated above.
        evCECTeSefaz.setDescEvento(EvCECTeDocument.EvCECTe.DescEvento.COMPROVANTE_DE_ENTREGA_DO_CT_E);
        evCECTeSefaz.setNProt(evCECTeOobj.getNProt());
        evCECTeSefaz.setDhEntrega(evCECTeOobj.getDhEntrega());
        evCECTeSefaz.setNDoc(evCECTeOobj.getNDoc());
        evCECTeSefaz.setXNome(evCECTeOobj.getXNome());
        evCECTeSefaz.setHashEntrega(evCECTeOobj.getHashEntrega());
        evCECTeSefaz.setDhHashEntrega(evCECTeOobj.getDhHashEntrega());

        // Latitude and longitude are checked independently, so an input can end up with only one
        // of them.
        if (evCECTeOobj.getLatitude() != null) {
            evCECTeSefaz.setLatitude(evCECTeOobj.getLatitude());
        }
        if (evCECTeOobj.getLongitude() != null) {
            evCECTeSefaz.setLongitude(evCECTeOobj.getLongitude());
        }
        // Each source infEntrega yields one SEFAZ infEntrega carrying only its chNFe, in the same
        // order.
        br.com.zenmeren.cte4_00.EvCECTeDocument.EvCECTe.InfEntrega[] infEntregas = evCECTeOobj.getInfEntregaArray();
        EvCECTeDocument.EvCECTe.InfEntrega entrega;
        for (br.com.zenmeren.cte4_00.EvCECTeDocument.EvCECTe.InfEntrega infEntrega : infEntregas) {
            entrega = evCECTeSefaz.addNewInfEntrega();
            entrega.setChNFe(infEntrega.getChNFe());
        }
        return evDoc;
    }

    /**
     * Valida os campos obrigatorios do evento de comprovante de entrega do CT-e.
     * 
     * @param evCECTeOobj
     *            Documento base para a conversao em XMlBeans.
     * @throws ConversaoException
     */
    private void validaCamposObrigatoriosV400(br.com.zenmeren.cte4_00.EvCECTeDocument.EvCECTe evCECTeOobj)
            throws ConversaoException {
        // Rejects the event when any of dhEntrega, dhHashEntrega, xNome or nDoc is null, empty or
        // whitespace. For example, xNome of "  " alone is enough to throw. The rejection message
        // comes from MensagemBuilder as a schema failure.
        if (StringUtils.isAnyBlank(evCECTeOobj.getDhEntrega(), evCECTeOobj.getDhHashEntrega(), evCECTeOobj.getXNome(),
                evCECTeOobj.getNDoc())) {
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj());
        }
    }

    /**
     * Preenche os dados do detalhamento da evento do tipo CANCELAMENTO_COMPROVANTE_ENTREGA_ELETRONICO traduzindo o
     * documento XmlBeans Oobj para a traducao na versao 4.00 da SEFAZ.
     * 
     * @param detEventoOobj
     *            Documento do evento em XmlBeans.
     * @return Detalhamento do evento do documento XML conforme versao 4.00 da SEFAZ.
     * @throws XmlException
     */
    private EvCancCECTeDocument parseCancelamentoComprovanteEntregaCTe400(
            br.com.zenmeren.cte4_00.TEvento.InfEvento.DetEvento detEventoOobj) throws XmlException {
        // Cancelling a delivery receipt sets the fixed descEvento constant and copies both
        // protocol numbers without any presence check.
        XmlOptions xmlOptionsSefaz = new XmlOptions();
        xmlOptionsSefaz.setSavePrettyPrint();
        xmlOptionsSefaz.setDocumentType(EvCancCECTeDocument.type);
        xmlOptionsSefaz.setSaveSuggestedPrefixes(namespaceMap);

        XmlOptions xmlOptionsOobj = new XmlOptions();
        xmlOptionsOobj.setSavePrettyPrint();
        xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte4_00.EvCancCECTeDocument.type);
        xmlOptionsOobj.setSaveSuggestedPrefixes(namespaceMap);

        EvCancCECTeDocument evDoc = EvCancCECTeDocument.Factory.newInstance(xmlOptionsSefaz);
        EvCancCECTeDocument.EvCancCECTe evCancCECTeSefaz = evDoc.addNewEvCancCECTe();

        br.com.zenmeren.cte4_00.EvCancCECTeDocument evCancCECTeDocumentOobj = br.com.zenmeren.cte4_00.EvCancCECTeDocument.Factory.parse(
                detEventoOobj.getDomNode().getFirstChild(), xmlOptionsOobj);
        br.com.zenmeren.cte4_00.EvCancCECTeDocument.EvCancCECTe evCancCECTeOobj = evCancCECTeDocumentOobj.getEvCancCECTe();

        evCancCECTeSefaz.setDescEvento(EvCancCECTeDocument.EvCancCECTe.DescEvento.CANCELAMENTO_DO_COMPROVANTE_DE_ENTREGA_DO_CT_E);
        evCancCECTeSefaz.setNProt(evCancCECTeOobj.getNProt());
        evCancCECTeSefaz.setNProtCE(evCancCECTeOobj.getNProtCE());

        return evDoc;
    }

    /**
     * Trims text and whitespace around the XML before parsing, so the parser in
     * parseXMLLoteEvento400 receives content that starts and ends at the XML itself. The same
     * message object is modified and returned.
     */
    @Override
    protected EMensagemCrua preTratar(EMensagemCrua emsg, EConteudoCustomizado ecustom) {
        // Remove texto e espacos antes e depois do XML
        emsg.setConteudo(XmlBeanUtil.trimXml(emsg.getConteudo()));
        return emsg;
    }

    /**
     * A mensagem crua nao e validada.
     */
    @Override
    protected void validarMensagemCrua(String conteudo) {
        // no-op
    }

    /**
     * Preenche os dados do detalhamento de um evento de Prestacao de Servico em Desacordo.
     * 
     * @param detEventoOobj
     *            Documento do evento em XmlBeans.
     * @return Detalhamento do evento do documento XML conforme versao 4.00 da SEFAZ.
     * @throws XmlException
     */
    private EvPrestDesacordoDocument parsePrestacaoServicoDesacordoCte400(
            br.com.zenmeren.cte4_00.TEvento.InfEvento.DetEvento detEventoOobj) throws XmlException {
        // The disagreement event uses a fixed descEvento and translates indDesacordoOper by string
        // value.
        XmlOptions xmlOptionsSefaz = new XmlOptions();
        xmlOptionsSefaz.setSavePrettyPrint();
        xmlOptionsSefaz.setDocumentType(EvPrestDesacordoDocument.type);
        xmlOptionsSefaz.setSaveSuggestedPrefixes(namespaceMap);

        XmlOptions xmlOptionsOobj = new XmlOptions();
        xmlOptionsOobj.setSavePrettyPrint();
        xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte4_00.EvPrestDesacordoDocument.type);
        xmlOptionsOobj.setSaveSuggestedPrefixes(namespaceMap);

        EvPrestDesacordoDocument evPrestDesacordoDocumentSefaz = EvPrestDesacordoDocument.Factory
                .newInstance(xmlOptionsSefaz);
        EvPrestDesacordoDocument.EvPrestDesacordo evPrestDesacordoSefaz = evPrestDesacordoDocumentSefaz
                .addNewEvPrestDesacordo();

        br.com.zenmeren.cte4_00.EvPrestDesacordoDocument evPrestDesacordoDocumentOobj = br.com.zenmeren.cte4_00.EvPrestDesacordoDocument.Factory.parse(
                detEventoOobj.getDomNode().getFirstChild(), xmlOptionsOobj);
        br.com.zenmeren.cte4_00.EvPrestDesacordoDocument.EvPrestDesacordo evPrestDesacordoOobj = evPrestDesacordoDocumentOobj.getEvPrestDesacordo();

        evPrestDesacordoSefaz.setDescEvento(EvPrestDesacordoDocument.EvPrestDesacordo.DescEvento.PRESTACAO_DO_SERVICO_EM_DESACORDO);
        evPrestDesacordoSefaz.setIndDesacordoOper(EvPrestDesacordoDocument.EvPrestDesacordo.IndDesacordoOper.Enum.forString(evPrestDesacordoOobj.getIndDesacordoOper()
                .toString()));

        // xObs uses isNotEmpty, not isNotBlank, so a whitespace-only observation is still copied
        // while an empty or null one is left out.
        if (StringUtils.isNotEmpty(evPrestDesacordoOobj.getXObs())) {
            evPrestDesacordoSefaz.setXObs(evPrestDesacordoOobj.getXObs());
        }

        return evPrestDesacordoDocumentSefaz;
    }

    /**
     * Throws the schema-failure ConversaoException when tpMotivo is null or when nProt or
     * dhTentativaEntrega is blank. This guard also keeps the later tpMotivo intValue() call from
     * dereferencing null.
     */
    private void validaCamposObrigatoriosInsucessoEntrega(EvIECTeDocument.EvIECTe evIECteOobj) throws ConversaoException {
        if (evIECteOobj.getTpMotivo() == null
                || StringUtils.isAnyBlank(evIECteOobj.getNProt(), evIECteOobj.getDhTentativaEntrega())) {
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj());
        }
    }

    /**
     * Preenche os dados do detalhamento da evento do CT-e do tipo INSUCESSO_ENTREGA_CTE traduzindo o documento
     * XmlBeans Oobj para a traducao na versao 4.00 da SEFAZ.
     * 
     * @param detEventoOobj
     *            Documento do evento em XmlBeans.
     * @return Detalhamento do evento do documento XML conforme versao 4.00 da SEFAZ.
     * @throws XmlException
     * @throws ConversaoException
     */
    private br.inf.portalfiscal.cte4_00.EvIECTeDocument parseInsucessoEntregaCTe400(
            br.com.zenmeren.cte4_00.TEvento.InfEvento.DetEvento detEventoOobj) throws XmlException, ConversaoException {
        // The SEFAZ types for this event are written with their full package names because the
        // simple name EvIECTeDocument is imported from the source schema package.
        XmlOptions xmlOptionsSefaz = new XmlOptions();
        xmlOptionsSefaz.setSavePrettyPrint();
        xmlOptionsSefaz.setDocumentType(br.inf.portalfiscal.cte4_00.EvIECTeDocument.type);
        xmlOptionsSefaz.setSaveSuggestedPrefixes(namespaceMap);

        XmlOptions xmlOptionsOobj = new XmlOptions();
        xmlOptionsOobj.setSavePrettyPrint();
        xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte4_00.EvIECTeDocument.type);
        xmlOptionsOobj.setSaveSuggestedPrefixes(namespaceMap);

        br.inf.portalfiscal.cte4_00.EvIECTeDocument evInsucessoEntregaDocumentSefaz = br.inf.portalfiscal.cte4_00.EvIECTeDocument.Factory.newInstance(xmlOptionsSefaz);
        br.inf.portalfiscal.cte4_00.EvIECTeDocument.EvIECTe evInsucessoEntregaSefaz = evInsucessoEntregaDocumentSefaz.addNewEvIECTe();

        EvIECTeDocument evIECTeDocumentOobj = EvIECTeDocument.Factory.parse(detEventoOobj.getDomNode().getFirstChild(),
                xmlOptionsOobj);
        EvIECTeDocument.EvIECTe evIECTeOobj = evIECTeDocumentOobj.getEvIECTe();

        // descEvento is set before validation. If validation then fails, the partly built document
        // is simply discarded with the exception.
        evInsucessoEntregaSefaz.setDescEvento(br.inf.portalfiscal.cte4_00.EvIECTeDocument.EvIECTe.DescEvento.INSUCESSO_NA_ENTREGA_DO_CT_E);

        validaCamposObrigatoriosInsucessoEntrega(evIECTeOobj);

        evInsucessoEntregaSefaz.setNProt(evIECTeOobj.getNProt());
        evInsucessoEntregaSefaz.setDhTentativaEntrega(evIECTeOobj.getDhTentativaEntrega());
        if (evIECTeOobj.getNTentativa() != null) {
            evInsucessoEntregaSefaz.setNTentativa(evIECTeOobj.getNTentativa());
        }
        // tpMotivo is moved across by its integer value through forInt, not by string like the
        // other enums in this class.
        evInsucessoEntregaSefaz.setTpMotivo(br.inf.portalfiscal.cte4_00.EvIECTeDocument.EvIECTe.TpMotivo.Enum.forInt(evIECTeOobj.getTpMotivo().intValue()));
        // Each optional field (xJustMotivo, coordinates, hash and hash time) is copied only when
        // non-null, so empty strings still pass through.
        if (evIECTeOobj.getXJustMotivo() != null) {
            evInsucessoEntregaSefaz.setXJustMotivo(evIECTeOobj.getXJustMotivo());
        }
        if (evIECTeOobj.getLatitude() != null) {
            evInsucessoEntregaSefaz.setLatitude(evIECTeOobj.getLatitude());
        }
        if (evIECTeOobj.getLongitude() != null) {
            evInsucessoEntregaSefaz.setLongitude(evIECTeOobj.getLongitude());
        }
        if (evIECTeOobj.getHashTentativaEntrega() != null) {
            evInsucessoEntregaSefaz.setHashTentativaEntrega(evIECTeOobj.getHashTentativaEntrega());
        }
        if (evIECTeOobj.getDhHashTentativaEntrega() != null) {
            evInsucessoEntregaSefaz.setDhHashTentativaEntrega(evIECTeOobj.getDhHashTentativaEntrega());
        }

        return evInsucessoEntregaDocumentSefaz;
    }

    /**
     * Preenche os dados do detalhamento da evento do CT-e do tipo CANCELAMENTO_INSUCESSO_ENTREGA_CTE traduzindo o
     * documento XmlBeans Oobj para a traducao na versao 4.00 da SEFAZ.
     * 
     * @param detEventoOobj
     *            Documento do evento em XmlBeans.
     * @return Detalhamento do evento do documento XML conforme versao 4.00 da SEFAZ.
     * @throws XmlException
     */
    private EvCancIECTeDocument parseCancelamentoInsucessoEntregaCTe400(
            br.com.zenmeren.cte4_00.TEvento.InfEvento.DetEvento detEventoOobj) throws XmlException {
        // Cancelling a delivery failure sets the fixed descEvento constant and copies nProt and
        // nProtIE without any presence check.
        XmlOptions xmlOptionsSefaz = new XmlOptions();
        xmlOptionsSefaz.setSavePrettyPrint();
        xmlOptionsSefaz.setDocumentType(EvCancIECTeDocument.type);
        xmlOptionsSefaz.setSaveSuggestedPrefixes(namespaceMap);

        XmlOptions xmlOptionsOobj = new XmlOptions();
        xmlOptionsOobj.setSavePrettyPrint();
        xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte4_00.EvCancIECTeDocument.type);
        xmlOptionsOobj.setSaveSuggestedPrefixes(namespaceMap);

        EvCancIECTeDocument evDoc = EvCancIECTeDocument.Factory.newInstance(xmlOptionsSefaz);
        EvCancIECTeDocument.EvCancIECTe evCancieCteSefaz = evDoc.addNewEvCancIECTe();

        br.com.zenmeren.cte4_00.EvCancIECTeDocument evCancIECteDocumentOobj = br.com.zenmeren.cte4_00.EvCancIECTeDocument.Factory.parse(
                detEventoOobj.getDomNode().getFirstChild(), xmlOptionsOobj);
        br.com.zenmeren.cte4_00.EvCancIECTeDocument.EvCancIECTe evCancIECteOobj = evCancIECteDocumentOobj.getEvCancIECTe();

        evCancieCteSefaz.setDescEvento(EvCancIECTeDocument.EvCancIECTe.DescEvento.CANCELAMENTO_DO_INSUCESSO_DE_ENTREGA_DO_CT_E);
        evCancieCteSefaz.setNProt(evCancIECteOobj.getNProt());
        evCancieCteSefaz.setNProtIE(evCancIECteOobj.getNProtIE());

        return evDoc;
    }
}
