/*
 * Converts an MDF-e event message in the Oobj XML layout into an event document built from the
 * portalfiscal 3.00 types, and returns it as a string. The raw content is first trimmed by
 * preTratar and checked by validarMensagemCrua against the schema that getUrlSchema locates.
 * preConverterParaString then parses the content, copies the event header field by field, and
 * picks one branch per event type; that branch fills a typed event body from a dom4j tree of the
 * input detEvento. The two payment events share the same fill steps, written once for each
 * generated type in the private preencher helpers. These helpers read children by name and copy
 * optional values only when they are not blank.
 */
package br.com.zenmeren.conversor.mdfe.recepcao.oobj.util;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EVENTO_DFE;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.mdfe.TEvento;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEventoMDFeBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.util.Arquivo;
import br.com.zenmeren.util.UCpfCnpj;
import br.com.zenmeren.util.xml.JAXPValidate;
import br.inf.portalfiscal.mdfe3_00.EvAlteracaoPagtoServMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.EvCancMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.EvConfirmaServMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.EvEncMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.EvIncCondutorMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.EvIncDFeMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.EvPagtoOperMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.EventoMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.TAmb;
import br.inf.portalfiscal.mdfe3_00.TCOrgaoIBGE;
import br.inf.portalfiscal.mdfe3_00.TCodUfIBGEEX;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.xml.sax.SAXException;

@SuppressWarnings("unused")
public class PreConversorEventoMdfeXmlOobjToXmlSefazV3_00 extends AbstractPreConversorEventoMDFeBase {

    private final static Logger LOGGER = Logger.getLogger(PreConversorEventoMdfeXmlOobjToXmlSefazV3_00.class);

    /**
     * Child element name read by every event branch except INCLUSAO_CONDUTOR.
     */
    private static final String N_PROT = "nProt";

    /**
     * Input format key: event messages in the Oobj XML layout.
     */
    @Override
    public FORMATO_INTEGRACAO getFormatoEntrada() {
        return FORMATO_INTEGRACAO.MDFE_EVENTO_XML_OOBJ;
    }

    /**
     * Output format key; the string built by preConverterParaString has a single eventoMDFe root.
     */
    @Override
    public FORMATO_INTEGRACAO getFormatoSaida() {
        return FORMATO_INTEGRACAO.MDFE_EVENTO_LOTE_SEFAZ;
    }

    /**
     * The version string returned here is used in three places: the event versao attribute,
     * versaoEvento on detEvento, and the schema folder and file name in getUrlSchema.
     */
    @Override
    public VERSAO_ME getVersaoME() {
        return VERSAO_ME.MDFE_3_00;
    }

    /**
     * Declares validation support; validarMensagemCrua below is the matching check.
     */
    @Override
    protected boolean suportaValidacao() {
        return true;
    }

    /**
     * Builds the output by copying values across, never by attaching input nodes. An XmlException
     * raised while parsing or building is logged and rethrown as a ConversaoException carrying the
     * uncatalogued-error rejection message.
     */
    @Override
    protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {

        String conteudo = emsg.getConteudo();

        EventoMDFeDocument eventoSefaz = null;
        try {
            br.com.zenmeren.mdfe.EventoMDFeDocument eventoOobjDocument;
            // Parsed with the input layout's own generated classes, which share simple names such
            // as TEvento with the portalfiscal output classes; that is why the output types are
            // written fully qualified.
            eventoOobjDocument = br.com.zenmeren.mdfe.EventoMDFeDocument.Factory.parse(conteudo, new XmlOptions().setDocumentType(br.com.zenmeren.mdfe.EventoMDFeDocument.type));
            TEvento eventoOobj = eventoOobjDocument.getEventoMDFe();
            TEvento.InfEvento infEventoOobj = eventoOobj.getInfEvento();

            // The output document starts empty, and every field below is set explicitly, so an
            // input field with no copy step is dropped.
            eventoSefaz =
                EventoMDFeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EventoMDFeDocument.type));

            br.inf.portalfiscal.mdfe3_00.TEvento tEventoSefaz = eventoSefaz.addNewEventoMDFe();
            String versao = getVersaoME().getVersao();
            tEventoSefaz.setVersao(versao);
            br.inf.portalfiscal.mdfe3_00.TEvento.InfEvento infEventoSefaz = tEventoSefaz.addNewInfEvento();

            // cOrgao is matched through its string form because the input and output enums are
            // unrelated generated classes.
            infEventoSefaz.setCOrgao(TCOrgaoIBGE.Enum.forString(infEventoOobj.getCOrgao().toString()));
            // tpAmb is optional in the input; when it is absent, nothing is set on the output.
            if (infEventoOobj.getTpAmb() != null) {
                final String tpAmb = infEventoOobj.getTpAmb().toString();
                infEventoSefaz.setTpAmb(TAmb.Enum.forString(tpAmb));
            }

            // The access key is decoded by the inherited tratarChaveAcesso. Its emitter CNPJ is
            // the fallback for CNPJ, and its modelo takes part in choosing the event type below.
            ChaveAcesso chaveAcesso = tratarChaveAcesso(infEventoOobj.getChMDFe());
            UCpfCnpj cnpjEmitente = chaveAcesso.getCnpjEmitente();
            infEventoSefaz.setChMDFe(infEventoOobj.getChMDFe());

            // CNPJ precedence is the input's own CNPJ, then the emitter CNPJ from the key. If
            // neither exists the field stays unset and only a warning is logged, and conversion
            // carries on.
            if (infEventoOobj.getCNPJ() != null) {
                infEventoSefaz.setCNPJ(infEventoOobj.getCNPJ());
            } else if (cnpjEmitente != null) {
                infEventoSefaz.setCNPJ(cnpjEmitente.getCpfCnpj());
            } else {
                LOGGER.warn("Nao consegui identificar CPF ou CNPJ do emitente");
            }

            // dhEvento and tpEvento are copied only when present in the input.
            if (infEventoOobj.getDhEvento() != null) {
                infEventoSefaz.setDhEvento(infEventoOobj.getDhEvento());
            }

            if (infEventoOobj.getTpEvento() != null) {
                infEventoSefaz.setTpEvento(infEventoOobj.getTpEvento());
            }

            // The event type is derived from the key's modelo together with tpEvento. The
            // environment is read back from the tpAmb just written to the output, not from the
            // input.
            TIPO_EVENTO_DFE tipoEvento = TIPO_EVENTO_DFE.fromId(chaveAcesso.getModelo(), infEventoOobj.getTpEvento());
            TIPO_AMBIENTE tipoAmbiente = TIPO_AMBIENTE.fromValue(infEventoSefaz.getTpAmb().intValue());

            // The inherited obterNumeroSequencial computes nSeqEvento from the key, event type,
            // environment, the message's peripheral flag and the input sequence value; its result
            // is what goes into the output.
            String nSeqEvento = obterNumeroSequencial(chaveAcesso, tipoEvento, tipoAmbiente, emsg.isPeriferico(), infEventoOobj.getNSeqEvento());

            infEventoSefaz.setNSeqEvento(nSeqEvento);

            // The output detEvento starts with versaoEvento only; the switch appends the event
            // body as text at its end.
            br.inf.portalfiscal.mdfe3_00.TEvento.InfEvento.DetEvento detEventoSefaz = infEventoSefaz.addNewDetEvento();
            detEventoSefaz.setVersaoEvento(versao);

            // The version is written onto the input detEvento too, so the serialized copy parsed
            // below carries the same versaoEvento.
            infEventoOobj.getDetEvento().setVersaoEvento(getVersaoME().getVersao());
            TEvento.InfEvento.DetEvento detEventoOobj = infEventoOobj.getDetEvento();

            if (detEventoOobj != null) {
                // The input detEvento is serialized and re-read as a dom4j tree so each branch can
                // look up children by element name. A dom4j parse failure becomes a
                // ConversaoException.
                Document detEventoDoc;
                try {
                    detEventoDoc = DocumentHelper.parseText(XmlBeanUtil.xmlText(detEventoOobj));
                } catch (DocumentException e1) {
                    throw new ConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), "Erro inesperado na validacao de schema: " + e1.getMessage(), e1);
                }
                // If fromId gives null, requireNonNull throws a NullPointerException here. A type
                // with no case falls to default and leaves detEvento holding only versaoEvento.
                switch (Objects.requireNonNull(tipoEvento)) {
                case CANCELAMENTO:
                    // Every branch follows the same steps: create the typed document, move a
                    // cursor to the end token of detEventoSefaz, fill the typed element from the
                    // dom4j child of the same name, insert the typed document's XML text, then set
                    // detEvento again.
                    EvCancMDFeDocument evCanc = EvCancMDFeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EvCancMDFeDocument.type));
                    EvCancMDFeDocument.EvCancMDFe cancMDFe = evCanc.addNewEvCancMDFe();
                    // At the end token, inserted text lands inside detEvento after its existing
                    // content.
                    XmlCursor cursor = detEventoSefaz.newCursor();
                    cursor.toEndToken();

                    // Only the first evCancMDFe child is read; dom4j element returns null when
                    // there is none.
                    Element evCancMDFe = detEventoDoc.getRootElement().element("evCancMDFe");

                    // descEvento is a fixed constant for each branch; the description in the input
                    // is not read.
                    cancMDFe.setDescEvento(EvCancMDFeDocument.EvCancMDFe.DescEvento.CANCELAMENTO);
                    cancMDFe.setNProt(evCancMDFe.elementText(N_PROT));
                    cancMDFe.setXJust(evCancMDFe.elementText("xJust"));
                    // The body goes in as character text rather than as child elements. The CDATA
                    // markers are stripped before returning, so it comes out as nested markup.
                    cursor.insertChars(XmlBeanUtil.xmlText(evCanc, false));

                    infEventoSefaz.setDetEvento(detEventoSefaz);

                    break;
                case ENCERRAMENTO:
                    EvEncMDFeDocument evEncDocument =
                        EvEncMDFeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EvEncMDFeDocument.type));
                    EvEncMDFeDocument.EvEncMDFe encMDFe = evEncDocument.addNewEvEncMDFe();
                    cursor = detEventoSefaz.newCursor();
                    cursor.toEndToken();

                    Element evEncMDFe = detEventoDoc.getRootElement().element("evEncMDFe");

                    // nProt, dtEnc, cUF and cMun are always copied; elementText gives null for an
                    // element that is absent.
                    encMDFe.setDescEvento(EvEncMDFeDocument.EvEncMDFe.DescEvento.ENCERRAMENTO);
                    encMDFe.setNProt(evEncMDFe.elementText(N_PROT));
                    encMDFe.setDtEnc(evEncMDFe.elementText("dtEnc"));
                    encMDFe.setCUF(TCodUfIBGEEX.Enum.forString(evEncMDFe.elementText("cUF")));
                    encMDFe.setCMun(evEncMDFe.elementText("cMun"));

                    // indEncPorTerceiro is optional: a missing or blank value leaves it unset
                    // instead of passing null or blank to forString.
                    if (StringUtils.isNotBlank(evEncMDFe.elementText("indEncPorTerceiro"))) {
                        encMDFe.setIndEncPorTerceiro(EvEncMDFeDocument.EvEncMDFe.IndEncPorTerceiro.Enum.forString(evEncMDFe.elementText("indEncPorTerceiro")));
                    }

                    cursor.insertChars(XmlBeanUtil.xmlText(evEncDocument, false));
                    infEventoSefaz.setDetEvento(detEventoSefaz);

                    break;
                case INCLUSAO_CONDUTOR:
                    EvIncCondutorMDFeDocument evIncCondutorDocument =
                        EvIncCondutorMDFeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EvIncCondutorMDFeDocument.type));

                    EvIncCondutorMDFeDocument.EvIncCondutorMDFe evIncCondutorMDFeSefaz = evIncCondutorDocument.addNewEvIncCondutorMDFe();

                    cursor = detEventoSefaz.newCursor();
                    cursor.toEndToken();

                    evIncCondutorMDFeSefaz.setDescEvento(EvIncCondutorMDFeDocument.EvIncCondutorMDFe.DescEvento.INCLUSAO_CONDUTOR);

                    EvIncCondutorMDFeDocument.EvIncCondutorMDFe.Condutor condutorSefaz = evIncCondutorMDFeSefaz.addNewCondutor();

                    // Only the first condutor child is read, and only its xNome and CPF are
                    // copied.
                    Element condutor = detEventoDoc.getRootElement().element("evIncCondutorMDFe").element("condutor");
                    condutorSefaz.setXNome(condutor.elementText("xNome"));
                    condutorSefaz.setCPF(condutor.elementText("CPF"));

                    cursor.insertChars(XmlBeanUtil.xmlText(evIncCondutorDocument, false));

                    infEventoSefaz.setDetEvento(detEventoSefaz);

                    break;
                case INCLUSAO_DE_DFE:
                    EvIncDFeMDFeDocument evInclusaoDfeDocument =
                        EvIncDFeMDFeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EvIncDFeMDFeDocument.type));

                    EvIncDFeMDFeDocument.EvIncDFeMDFe evInclusaoDfeSefaz = evInclusaoDfeDocument.addNewEvIncDFeMDFe();

                    cursor = detEventoSefaz.newCursor();
                    cursor.toEndToken();

                    Element evInclusaoDfeMdfeOobj = detEventoDoc.getRootElement().element("evIncDFeMDFe");

                    // The load municipality fields come straight from the input's cMunCarrega and
                    // xMunCarrega text.
                    evInclusaoDfeSefaz.setDescEvento(EvIncDFeMDFeDocument.EvIncDFeMDFe.DescEvento.INCLUSAO_DF_E);
                    evInclusaoDfeSefaz.setNProt(evInclusaoDfeMdfeOobj.elementText(N_PROT));
                    evInclusaoDfeSefaz.setCMunCarrega(evInclusaoDfeMdfeOobj.elementText("cMunCarrega"));
                    evInclusaoDfeSefaz.setXMunCarrega(evInclusaoDfeMdfeOobj.elementText("xMunCarrega"));

                    // Each infDoc child becomes one output infDoc, in document order, carrying
                    // cMunDescarga, xMunDescarga and chNFe only. With no infDoc children the loop
                    // does nothing.
                    List infDocOobjList = evInclusaoDfeMdfeOobj.elements("infDoc");
                    for (Object infDocOobjObject : infDocOobjList) {
                        Element infDocOobj = (Element)infDocOobjObject;
                        EvIncDFeMDFeDocument.EvIncDFeMDFe.InfDoc infDocSefaz = evInclusaoDfeSefaz.addNewInfDoc();
                        infDocSefaz.setCMunDescarga(infDocOobj.elementText("cMunDescarga"));
                        infDocSefaz.setXMunDescarga(infDocOobj.elementText("xMunDescarga"));
                        infDocSefaz.setChNFe(infDocOobj.elementText("chNFe"));
                    }

                    cursor.insertChars(XmlBeanUtil.xmlText(evInclusaoDfeDocument, false));

                    infEventoSefaz.setDetEvento(detEventoSefaz);

                    break;
                case PAGAMENTO_OPERACAO_TRANSPORTE:
                    EvPagtoOperMDFeDocument evPagtoOperMDFeDocument =
                        EvPagtoOperMDFeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EvPagtoOperMDFeDocument.type));
                    EvPagtoOperMDFeDocument.EvPagtoOperMDFe evPagtoOperMDFeSefaz = evPagtoOperMDFeDocument.addNewEvPagtoOperMDFe();

                    cursor = detEventoSefaz.newCursor();
                    cursor.toEndToken();

                    Element evPagtoOperMDFeOobj = detEventoDoc.getRootElement().element("evPagtoOperMDFe");

                    // nProt is copied before infViagens and infPag are filled.
                    evPagtoOperMDFeSefaz.setDescEvento(EvPagtoOperMDFeDocument.EvPagtoOperMDFe.DescEvento.PAGAMENTO_OPERACAO_MDF_E);
                    evPagtoOperMDFeSefaz.setNProt(evPagtoOperMDFeOobj.elementText(N_PROT));

                    EvPagtoOperMDFeDocument.EvPagtoOperMDFe.InfViagens infViagensSefaz = evPagtoOperMDFeSefaz.addNewInfViagens();

                    // Only the first infViagens child is read; qtdViagens and nroViagem are copied
                    // as text.
                    Element infViagensOobj = evPagtoOperMDFeOobj.element("infViagens");

                    infViagensSefaz.setQtdViagens(infViagensOobj.elementText("qtdViagens"));
                    infViagensSefaz.setNroViagem(infViagensOobj.elementText("nroViagem"));

                    // Adds one output infPag per input infPag through the EvPagtoOperMDFe
                    // overload.
                    preencherInfPag(evPagtoOperMDFeSefaz, evPagtoOperMDFeOobj);

                    cursor.insertChars(XmlBeanUtil.xmlText(evPagtoOperMDFeDocument, false));
                    infEventoSefaz.setDetEvento(detEventoSefaz);

                    break;
                case CONFIRMACAO_SERVICO_TRANSPORTE:
                    EvConfirmaServMDFeDocument evConfirmaServMdfeDocument =
                        EvConfirmaServMDFeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EvConfirmaServMDFeDocument.type));
                    EvConfirmaServMDFeDocument.EvConfirmaServMDFe evConfirmaServMdfe = evConfirmaServMdfeDocument.addNewEvConfirmaServMDFe();

                    cursor = detEventoSefaz.newCursor();
                    cursor.toEndToken();

                    Element evConfirmaServMdfeOobj = detEventoDoc.getRootElement().element("evConfirmaServMDFe");

                    // The confirmation body carries only descEvento and nProt.
                    evConfirmaServMdfe.setDescEvento(EvConfirmaServMDFeDocument.EvConfirmaServMDFe.DescEvento.CONFIRMACAO_SERVICO_TRANSPORTE);
                    evConfirmaServMdfe.setNProt(evConfirmaServMdfeOobj.elementText(N_PROT));

                    cursor.insertChars(XmlBeanUtil.xmlText(evConfirmaServMdfeDocument, false));
                    infEventoSefaz.setDetEvento(detEventoSefaz);

                    break;
                case ALTERACAO_PAGAMENTO_SERVICO_TRANSPORTE:
                    EvAlteracaoPagtoServMDFeDocument evAlteracaoPagtoServMdfeDocument =
                        EvAlteracaoPagtoServMDFeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EvAlteracaoPagtoServMDFeDocument.type));
                    EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe evAlteracaoPagtoServMdfe =
                        evAlteracaoPagtoServMdfeDocument.addNewEvAlteracaoPagtoServMDFe();

                    cursor = detEventoSefaz.newCursor();
                    cursor.toEndToken();

                    Element evAlteracaoPagtoServMdfeOobj = detEventoDoc.getRootElement().element("evAlteracaoPagtoServMDFe");

                    evAlteracaoPagtoServMdfe.setDescEvento(EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe.DescEvento.ALTERACAO_PAGAMENTO_SERVICO_MD_FE);
                    evAlteracaoPagtoServMdfe.setNProt(evAlteracaoPagtoServMdfeOobj.elementText(N_PROT));

                    // Same fill as the operation payment branch, through the overload for the
                    // alteration event's own InfPag type.
                    preencherInfPag(evAlteracaoPagtoServMdfe, evAlteracaoPagtoServMdfeOobj);

                    cursor.insertChars(XmlBeanUtil.xmlText(evAlteracaoPagtoServMdfeDocument, false));
                    infEventoSefaz.setDetEvento(detEventoSefaz);

                    break;
                // Other event types get no body inside detEvento.
                default:
                    break;
                }
            }
        } catch (XmlException e) {
            LOGGER.error(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), e);
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), e.getMessage(), e);
        }

        // Serialization happens outside the try block, so an earlier exception means no string is
        // produced. The replace removes every occurrence of both markers, not only those around
        // the inserted body. For example, <![CDATA[<evCancMDFe>..</evCancMDFe>]]> turns into
        // <evCancMDFe>..</evCancMDFe>.
        String s = XmlBeanUtil.xmlText(eventoSefaz);
        // Remove os marcadores CDATA do XML gerado
        s = s.replace("<![CDATA[", "").replace("]]>", "");

        return s;
    }

    @Override
    protected URL getUrlSchema() {
        // A version of 3.00 would give mdfe/schemas/oobj/3.00/eventoMDFe_v3.00.xsd, resolved
        // relative to the classpath.
        String caminho = "mdfe/schemas/oobj/" + getVersaoME().getVersao() + "/eventoMDFe_v" + getVersaoME().getVersao() + ".xsd";
        final URL urlSchemaOobj = Arquivo.getURLRelativaClasspath(caminho);
        // A missing schema raises an unchecked exception, so it bypasses the ConversaoException
        // rejection path.
        if (urlSchemaOobj == null) {
            throw new RuntimeException("Schema Oobj nao encontrado: " + caminho);
        }
        return urlSchemaOobj;
    }

    @Override
    protected EMensagemCrua preTratar(EMensagemCrua emsg, EConteudoCustomizado ecustom) {
        emsg.setConteudo(XmlBeanUtil.trimXml(emsg.getConteudo()));
        return emsg;
    }

    @Override
    protected void validarMensagemCrua(String conteudo) throws ConversaoException {
        try {
            // Each call looks the schema up again through getUrlSchema. An IOException maps to the
            // uncatalogued-error rejection with a fixed detail, while a SAXException maps to the
            // schema-failure rejection and keeps the SAX message as detail.
            JAXPValidate.getInstance().validateSchema(getUrlSchema(), conteudo, true);
        } catch (IOException e1) {
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), "Erro inesperado na validacao de schema", e1);
        } catch (SAXException e1) {
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e1.getMessage(), e1);
        }
    }

    /**
     * Builds one output infPag per input infPag, in input order. Each is filled with name and
     * document, Comp entries, indAntecipaAdiant, vContrato and indPag, vAdiant and infPrazo,
     * tpAntecip, and finally infBanc.
     */
    private void preencherInfPag(EvPagtoOperMDFeDocument.EvPagtoOperMDFe evPagtoOperMDFeSefaz, Element evPagtoOperMDFeOobj) {
        List infPagOobjList = evPagtoOperMDFeOobj.elements("infPag");
        for (Object infPagOobjObject : infPagOobjList) {
            Element infPagOobj = (Element)infPagOobjObject;
            EvPagtoOperMDFeDocument.EvPagtoOperMDFe.InfPag infPagSefaz = evPagtoOperMDFeSefaz.addNewInfPag();

            preencherDadosResponsavel(infPagOobj, infPagSefaz);

            preencherInformacoesComponentesFrete(infPagOobj, infPagSefaz);

            // Optional enum, set only when the input holds non-blank text.
            if (StringUtils.isNotBlank(infPagOobj.elementText("indAntecipaAdiant"))) {
                infPagSefaz.setIndAntecipaAdiant(EvPagtoOperMDFeDocument.EvPagtoOperMDFe.InfPag.IndAntecipaAdiant.Enum.forString(infPagOobj.elementText("indAntecipaAdiant")));
            }

            // vContrato and indPag are copied without a blank check, so an absent element passes
            // null to the setter.
            infPagSefaz.setVContrato(infPagOobj.elementText("vContrato"));
            infPagSefaz.setIndPag(EvPagtoOperMDFeDocument.EvPagtoOperMDFe.InfPag.IndPag.Enum.forString(infPagOobj.elementText("indPag")));

            preencherInfPrazo(infPagOobj, infPagSefaz);

            // tpAntecip follows the same optional rule as indAntecipaAdiant.
            if (StringUtils.isNotBlank(infPagOobj.elementText("tpAntecip"))) {
                infPagSefaz.setTpAntecip(EvPagtoOperMDFeDocument.EvPagtoOperMDFe.InfPag.TpAntecip.Enum.forString(infPagOobj.elementText("tpAntecip")));
            }

            preencherInformacoesBancarias(infPagOobj, infPagSefaz);
        }
    }

    /**
     * An output infBanc is always added. The input infBanc is taken as the first such child, and
     * each of its four fields is copied only when the text is not blank.
     */
    private void preencherInformacoesBancarias(Element infPagOobj, EvPagtoOperMDFeDocument.EvPagtoOperMDFe.InfPag infPagSefaz) {
        EvPagtoOperMDFeDocument.EvPagtoOperMDFe.InfPag.InfBanc infBancSefaz = infPagSefaz.addNewInfBanc();
        Element infBancOobj = infPagOobj.element("infBanc");

        if (StringUtils.isNotBlank(infBancOobj.elementText("codBanco"))) {
            infBancSefaz.setCodBanco(infBancOobj.elementText("codBanco"));
        }
        if (StringUtils.isNotBlank(infBancOobj.elementText("codAgencia"))) {
            infBancSefaz.setCodAgencia(infBancOobj.elementText("codAgencia"));
        }
        if (StringUtils.isNotBlank(infBancOobj.elementText("CNPJIPEF"))) {
            infBancSefaz.setCNPJIPEF(infBancOobj.elementText("CNPJIPEF"));
        }
        if (StringUtils.isNotBlank(infBancOobj.elementText("PIX"))) {
            infBancSefaz.setPIX(infBancOobj.elementText("PIX"));
        }
    }

    /**
     * xNome is optional. At most one document is copied, checked in the order CPF, CNPJ,
     * idEstrangeiro: an infPag holding both a CPF and a CNPJ yields only the CPF.
     */
    private void preencherDadosResponsavel(Element infPagOobj, EvPagtoOperMDFeDocument.EvPagtoOperMDFe.InfPag infPagSefaz) {
        if (StringUtils.isNotBlank(infPagOobj.elementText("xNome"))) {
            infPagSefaz.setXNome(infPagOobj.elementText("xNome"));
        }

        if (StringUtils.isNotBlank(infPagOobj.elementText("CPF"))) {
            infPagSefaz.setCPF(infPagOobj.elementText("CPF"));
        } else if (StringUtils.isNotBlank(infPagOobj.elementText("CNPJ"))) {
            infPagSefaz.setCNPJ(infPagOobj.elementText("CNPJ"));
        } else if (StringUtils.isNotBlank(infPagOobj.elementText("idEstrangeiro"))) {
            infPagSefaz.setIdEstrangeiro(infPagOobj.elementText("idEstrangeiro"));
        }
    }

    /**
     * Each Comp child becomes one output Comp in input order. tpComp and vComp are always copied,
     * while xComp is copied only when it is not blank.
     */
    private void preencherInformacoesComponentesFrete(Element infPagOobj, EvPagtoOperMDFeDocument.EvPagtoOperMDFe.InfPag infPagSefaz) {
        List compOobjList = infPagOobj.elements("Comp");
        for (Object compOobjObject : compOobjList) {
            Element compOobj = (Element)compOobjObject;
            EvPagtoOperMDFeDocument.EvPagtoOperMDFe.InfPag.Comp compSefaz = infPagSefaz.addNewComp();
            compSefaz.setTpComp(EvPagtoOperMDFeDocument.EvPagtoOperMDFe.InfPag.Comp.TpComp.Enum.forString(compOobj.elementText("tpComp")));
            compSefaz.setVComp(compOobj.elementText("vComp"));
            if (StringUtils.isNotBlank(compOobj.elementText("xComp"))) {
                compSefaz.setXComp(compOobj.elementText("xComp"));
            }
        }
    }

    /**
     * vAdiant is optional. Each infPrazo child becomes one output installment holding nParcela,
     * dVenc and vParcela as text; with none, no installment is added.
     */
    private void preencherInfPrazo(Element infPagOobj, EvPagtoOperMDFeDocument.EvPagtoOperMDFe.InfPag infPagSefaz) {
        if (StringUtils.isNotBlank(infPagOobj.elementText("vAdiant"))) {
            infPagSefaz.setVAdiant(infPagOobj.elementText("vAdiant"));
        }
        List infPrazoOobjList = infPagOobj.elements("infPrazo");
        for (Object infPrazoOobjObject : infPrazoOobjList) {
            Element infPrazoOobj = (Element)infPrazoOobjObject;
            EvPagtoOperMDFeDocument.EvPagtoOperMDFe.InfPag.InfPrazo infPrazoSefaz = infPagSefaz.addNewInfPrazo();
            infPrazoSefaz.setNParcela(infPrazoOobj.elementText("nParcela"));
            infPrazoSefaz.setDVenc(infPrazoOobj.elementText("dVenc"));
            infPrazoSefaz.setVParcela(infPrazoOobj.elementText("vParcela"));
        }
    }

    /**
     * Same steps and order as the EvPagtoOperMDFe overload, split into named helpers. It applies
     * to the alteration event's generated InfPag, which shares field names but is a separate
     * class, so the helpers cannot be shared.
     */
    private void preencherInfPag(EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe evAlteracaoPagtoServMdfe, Element evAlteracaoPagtoServMdfeOobj) {
        List infPagOobjList = evAlteracaoPagtoServMdfeOobj.elements("infPag");
        for (Object infPagOobjObject : infPagOobjList) {
            Element infPagOobj = (Element)infPagOobjObject;
            EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe.InfPag infPagSefaz = evAlteracaoPagtoServMdfe.addNewInfPag();

            preencherInformacoesResponsavel(infPagOobj, infPagSefaz);

            preencherInformacoesComponentesFrete(infPagOobj, infPagSefaz);

            preencherIndicadorAntecipacaoAdiantamento(infPagOobj, infPagSefaz);

            infPagSefaz.setVContrato(infPagOobj.elementText("vContrato"));
            infPagSefaz.setIndPag(EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe.InfPag.IndPag.Enum.forString(infPagOobj.elementText("indPag")));

            preencherInfPrazo(infPagOobj, infPagSefaz);

            preencherTipoAntecipacao(infPagOobj, infPagSefaz);

            preencherInformacoesBancarias(infPagOobj, infPagSefaz);
        }
    }

    /**
     * Set only when the input indAntecipaAdiant is not blank.
     */
    private void preencherIndicadorAntecipacaoAdiantamento(Element infPagOobj, EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe.InfPag infPagSefaz) {
        if (StringUtils.isNotBlank(infPagOobj.elementText("indAntecipaAdiant"))) {
            infPagSefaz.setIndAntecipaAdiant(EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe.InfPag.IndAntecipaAdiant.Enum.forString(infPagOobj.elementText("indAntecipaAdiant")));
        }
    }

    /**
     * Set only when the input tpAntecip is not blank.
     */
    private void preencherTipoAntecipacao(Element infPagOobj, EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe.InfPag infPagSefaz) {
        if (StringUtils.isNotBlank(infPagOobj.elementText("tpAntecip"))) {
            infPagSefaz.setTpAntecip(EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe.InfPag.TpAntecip.Enum.forString(infPagOobj.elementText("tpAntecip")));
        }
    }

    /**
     * Same rule as preencherDadosResponsavel: optional xNome, then the first non-blank of CPF,
     * CNPJ, idEstrangeiro.
     */
    private void preencherInformacoesResponsavel(Element infPagOobj, EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe.InfPag infPagSefaz) {
        if (StringUtils.isNotBlank(infPagOobj.elementText("xNome"))) {
            infPagSefaz.setXNome(infPagOobj.elementText("xNome"));
        }

        if (StringUtils.isNotBlank(infPagOobj.elementText("CPF"))) {
            infPagSefaz.setCPF(infPagOobj.elementText("CPF"));
        } else if (StringUtils.isNotBlank(infPagOobj.elementText("CNPJ"))) {
            infPagSefaz.setCNPJ(infPagOobj.elementText("CNPJ"));
        } else if (StringUtils.isNotBlank(infPagOobj.elementText("idEstrangeiro"))) {
            infPagSefaz.setIdEstrangeiro(infPagOobj.elementText("idEstrangeiro"));
        }
    }

    /**
     * Always adds infBanc and copies each of codBanco, codAgencia, CNPJIPEF and PIX only when it
     * is not blank.
     */
    private void preencherInformacoesBancarias(Element infPagOobj, EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe.InfPag infPagSefaz) {
        EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe.InfPag.InfBanc infBancSefaz = infPagSefaz.addNewInfBanc();
        Element infBancOobj = infPagOobj.element("infBanc");

        if (StringUtils.isNotBlank(infBancOobj.elementText("codBanco"))) {
            infBancSefaz.setCodBanco(infBancOobj.elementText("codBanco"));
        }
        if (StringUtils.isNotBlank(infBancOobj.elementText("codAgencia"))) {
            infBancSefaz.setCodAgencia(infBancOobj.elementText("codAgencia"));
        }
        if (StringUtils.isNotBlank(infBancOobj.elementText("CNPJIPEF"))) {
            infBancSefaz.setCNPJIPEF(infBancOobj.elementText("CNPJIPEF"));
        }
        if (StringUtils.isNotBlank(infBancOobj.elementText("PIX"))) {
            infBancSefaz.setPIX(infBancOobj.elementText("PIX"));
        }
    }

    /**
     * One output Comp per input Comp; tpComp and vComp are required, and xComp is copied when not
     * blank.
     */
    private void preencherInformacoesComponentesFrete(Element infPagOobj, EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe.InfPag infPagSefaz) {
        List compOobjList = infPagOobj.elements("Comp");
        for (Object compOobjObject : compOobjList) {
            Element compOobj = (Element)compOobjObject;
            EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe.InfPag.Comp compSefaz = infPagSefaz.addNewComp();
            compSefaz.setTpComp(EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe.InfPag.Comp.TpComp.Enum.forString(compOobj.elementText("tpComp")));
            compSefaz.setVComp(compOobj.elementText("vComp"));
            if (StringUtils.isNotBlank(compOobj.elementText("xComp"))) {
                compSefaz.setXComp(compOobj.elementText("xComp"));
            }
        }
    }

    /**
     * Optional vAdiant, then one output installment per infPrazo child, in input order.
     */
    private void preencherInfPrazo(Element infPagOobj, EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe.InfPag infPagSefaz) {
        if (StringUtils.isNotBlank(infPagOobj.elementText("vAdiant"))) {
            infPagSefaz.setVAdiant(infPagOobj.elementText("vAdiant"));
        }

        List infPrazoOobjList = infPagOobj.elements("infPrazo");
        for (Object infPrazoOobjObject : infPrazoOobjList) {
            Element infPrazoOobj = (Element)infPrazoOobjObject;
            EvAlteracaoPagtoServMDFeDocument.EvAlteracaoPagtoServMDFe.InfPag.InfPrazo infPrazoSefaz = infPagSefaz.addNewInfPrazo();
            infPrazoSefaz.setNParcela(infPrazoOobj.elementText("nParcela"));
            infPrazoSefaz.setDVenc(infPrazoOobj.elementText("dVenc"));
            infPrazoSefaz.setVParcela(infPrazoOobj.elementText("vParcela"));
        }
    }

}
