/*
 * Converts an MDF-e event message from the Oobj XML layout into the portal-fiscal EventoMDFe
 * document that goes to the tax authority web service. preTratar trims the raw XML, and
 * validarMensagemCrua checks it against the Oobj schema that getUrlSchema locates.
 * preConverterParaString parses the input with the Oobj XMLBeans types and copies the header
 * fields into a new output event. It then rebuilds the event detail for cancellation, closure or
 * driver inclusion and returns the whole event as text. The version from getVersaoME feeds the
 * output attributes and the schema path.
 */
package br.com.zenmeren.conversor.mdfe.recepcao.oobj.util;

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
import br.inf.portalfiscal.mdfe3_00.EvCancMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.EvEncMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.EvIncCondutorMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.EventoMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.TCodUfIBGEEX;

import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.xml.sax.SAXException;

/**
 * Converte XML padrao Oobj em XML, conforme V_100, para o webservice da receita
 */
public class PreConversorEventoMdfeXmlOobjToXmlSefazV_100 extends AbstractPreConversorEventoMDFeBase {

    /**
     * Static and rewritten on every getUrlSchema call, so all instances share it and it holds the
     * last path that was resolved.
     */
    private static URL URL_SCHEMA_OOBJ = null;
    private static Logger log = Logger.getLogger(PreConversorEventoMdfeXmlOobjToXmlSefazV_100.class);

    /**
     * Together with getFormatoSaida and getVersaoME, this declares which input and output formats
     * and which ME version this converter handles.
     */
    @Override
    public FORMATO_INTEGRACAO getFormatoEntrada() {
        return FORMATO_INTEGRACAO.MDFE_EVENTO_XML_OOBJ;
    }

    @Override
    public FORMATO_INTEGRACAO getFormatoSaida() {
        return FORMATO_INTEGRACAO.MDFE_EVENTO_LOTE_SEFAZ;
    }

    @Override
    public VERSAO_ME getVersaoME() {
    	// Its version string fills the versao and versaoEvento attributes of the output and builds
    	// the schema path.
    	return VERSAO_ME.MDFE_1_00;
    }

    /**
     * Returning true declares that the input can be checked by validarMensagemCrua.
     */
    protected boolean suportaValidacao() {
    	return true;
    }

    /**
     * Builds the output event from the Oobj XML in emsg; ecustom is not read. Any XMLBeans parse
     * failure is logged and rethrown as a ConversaoException carrying the uncatalogued-error
     * rejection message.
     */
    protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
    	String conteudo = emsg.getConteudo();
    	EventoMDFeDocument eventoSefaz = null;
    	try {

	    	// Parsing with a fixed document type requires the root to be the Oobj EventoMDFe, and
	    	// a different root raises XmlException.
	    	br.com.zenmeren.mdfe.EventoMDFeDocument eventoOobjDocument = br.com.zenmeren.mdfe.EventoMDFeDocument.Factory.parse(
	                conteudo, new XmlOptions().setDocumentType(br.com.zenmeren.mdfe.EventoMDFeDocument.type));
	    	TEvento eventoOobj = eventoOobjDocument.getEventoMDFe();
	    	br.com.zenmeren.mdfe.TEvento.InfEvento infEventoOobj = eventoOobj.getInfEvento();

	    	eventoSefaz = EventoMDFeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EventoMDFeDocument.type));
	    	br.inf.portalfiscal.mdfe3_00.TEvento tEventoSefaz = eventoSefaz.addNewEventoMDFe();
	    	String versao = getVersaoME().getVersao();
            tEventoSefaz.setVersao(versao);
            br.inf.portalfiscal.mdfe3_00.TEvento.InfEvento infEventoSefaz = tEventoSefaz.addNewInfEvento();
	    	// The organ code is copied through its string form into the portal-fiscal enumeration.
	    	infEventoSefaz.setCOrgao(br.inf.portalfiscal.mdfe3_00.TCOrgaoIBGE.Enum.forString(infEventoOobj.getCOrgao().toString()));

	    	//Tag Ambiente (opcional)
	    	if (eventoOobj.getInfEvento().getTpAmb() != null) {
                String tpAmb = eventoOobj.getInfEvento().getTpAmb().toString();
                infEventoSefaz.setTpAmb(br.inf.portalfiscal.mdfe3_00.TAmb.Enum.forString(tpAmb));
	    	}

            // Se o Nro do CNPJ nao foi passado, tento identificar a partir da chave do mdfe
	    	ChaveAcesso chave = tratarChaveAcesso(infEventoOobj.getChMDFe());
	    	UCpfCnpj cnpjEmitente = chave.getCnpjEmitente();

            //Tag ChMDF-e (obrigatorio)
            infEventoSefaz.setChMDFe(infEventoOobj.getChMDFe());

            //Tag CNPJ ou CPF do autor do evento (obrigatorio)
	    	if (infEventoOobj.getCNPJ() != null) {
                infEventoSefaz.setCNPJ(infEventoOobj.getCNPJ());
            } else if (cnpjEmitente != null) {
                infEventoSefaz.setCNPJ(cnpjEmitente.getCpfCnpj());
            } else {
                log.warn("Nao consegui identificar CPF ou CNPJ do emitente");
            }

            // Tag Data do Evento (obrigatorio)
            if (infEventoOobj.getDhEvento() != null) {
            	infEventoSefaz.setDhEvento(infEventoOobj.getDhEvento());
            }

	    	// Tag Tipo do Evento (obrigatorio)
            if (infEventoOobj.getTpEvento() != null) {
            	infEventoSefaz.setTpEvento(infEventoOobj.getTpEvento());
            }

            // Identifica o tipo de evento a partir do modelo da chave e do codigo do evento
            TIPO_EVENTO_DFE tipoEvento = TIPO_EVENTO_DFE.fromId(chave.getModelo(), infEventoOobj.getTpEvento());

            // Tag Número Sequencial do Evento (obrigatorio)
            if (infEventoOobj.getNSeqEvento() == null || infEventoOobj.getNSeqEvento().equals("0")) {
                // The switch has only a default branch, so every event type gets sequence 1.
                switch (tipoEvento) {
                    default:
                        log.debug("Sequencial do evento nao foi informado. Colocarei 1, conforme definido para eventos do tipo " + tipoEvento.getDescricaoSemAcentuacao());
                        infEventoSefaz.setNSeqEvento("1");
                }
	    	} else {
                infEventoSefaz.setNSeqEvento(infEventoOobj.getNSeqEvento());
            }

            // The output detail starts empty except for versaoEvento, and its body is added as
            // text by the branches below.
            br.inf.portalfiscal.mdfe3_00.TEvento.InfEvento.DetEvento detEventoSefaz = infEventoSefaz.addNewDetEvento();
            detEventoSefaz.setVersaoEvento(versao);

            // The input detail also gets the version, so its serialized text below carries the
            // same versaoEvento.
            infEventoOobj.getDetEvento().setVersaoEvento(getVersaoME().getVersao());
            TEvento.InfEvento.DetEvento detEventoOobj = infEventoOobj.getDetEvento();

            if(detEventoOobj != null) {
                Document detEventoDoc;
                try {
                    // Serializing the Oobj detail and re-reading it with dom4j lets the branches
                    // read child values by element name. A dom4j parse error becomes a
                    // ConversaoException.
                    detEventoDoc = DocumentHelper.parseText(XmlBeanUtil.xmlText(detEventoOobj));
                } catch (DocumentException e) {
                    throw new ConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(),
                            "Erro inesperado na validacao de schema: " + e.getMessage(), e);
                }

                // Event types other than these three leave the detail with only its versaoEvento
                // attribute.
                switch (tipoEvento) {
                    case CANCELAMENTO:
                        EvCancMDFeDocument evCanc = EvCancMDFeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EvCancMDFeDocument.type));
                        EvCancMDFeDocument.EvCancMDFe cancMDFe = evCanc.addNewEvCancMDFe();

                        // The cursor sits on detEvento's end token, so insertChars puts the
                        // serialized cancellation just before the closing tag, as character text
                        // rather than child elements.
                        XmlCursor cursor = detEventoSefaz.newCursor();
                        cursor.toEndToken();

                        // elementText returns null for an absent child, so a missing nProt or
                        // xJust is set as null.
                        Element evCancMDFe = detEventoDoc.getRootElement().element("evCancMDFe");

                        // descEvento is a fixed constant and is not copied from the input.
                        cancMDFe.setDescEvento(EvCancMDFeDocument.EvCancMDFe.DescEvento.CANCELAMENTO);
                        cancMDFe.setNProt(evCancMDFe.elementText("nProt"));
                        cancMDFe.setXJust(evCancMDFe.elementText("xJust"));

                        cursor.insertChars(XmlBeanUtil.xmlText(evCanc, false));

                        infEventoSefaz.setDetEvento(detEventoSefaz);
                        break;

                    case ENCERRAMENTO:
                        EvEncMDFeDocument evEncDocument =
                                EvEncMDFeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EvEncMDFeDocument.type));
                        EvEncMDFeDocument.EvEncMDFe encMDFe = evEncDocument.addNewEvEncMDFe();

                        // Same technique as cancellation: the cursor goes to the end of detEvento
                        // and receives the closure XML as text.
                        XmlCursor cursorEnc = detEventoSefaz.newCursor();
                        cursorEnc.toEndToken();

                        Element evEncMDFe = detEventoDoc.getRootElement().element("evEncMDFe");

                        encMDFe.setDescEvento(EvEncMDFeDocument.EvEncMDFe.DescEvento.ENCERRAMENTO);
                        encMDFe.setNProt(evEncMDFe.elementText("nProt"));
                        encMDFe.setDtEnc(evEncMDFe.elementText("dtEnc"));
                        // The UF code goes through the portal-fiscal enumeration by its string
                        // form, and cMun is copied as plain text.
                        encMDFe.setCUF(TCodUfIBGEEX.Enum.forString(evEncMDFe.elementText("cUF")));
                        encMDFe.setCMun(evEncMDFe.elementText("cMun"));

                        cursorEnc.insertChars(XmlBeanUtil.xmlText(evEncDocument, false));

                        infEventoSefaz.setDetEvento(detEventoSefaz);
                        break;

                    // Only one condutor is read and written, with xNome and CPF as its only
                    // fields.
                    case INCLUSAO_CONDUTOR:
                        EvIncCondutorMDFeDocument evIncCondutorDocument = EvIncCondutorMDFeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EvIncCondutorMDFeDocument.type));
                        EvIncCondutorMDFeDocument.EvIncCondutorMDFe evIncCondutorMDFeSefaz = evIncCondutorDocument.addNewEvIncCondutorMDFe();

                        XmlCursor cursorIncompCondutor = detEventoSefaz.newCursor();
                        cursorIncompCondutor.toEndToken();

                        evIncCondutorMDFeSefaz.setDescEvento(EvIncCondutorMDFeDocument.EvIncCondutorMDFe.DescEvento.INCLUSAO_CONDUTOR);
                        EvIncCondutorMDFeDocument.EvIncCondutorMDFe.Condutor condutorSefaz = evIncCondutorMDFeSefaz.addNewCondutor();

                        Element evIncCondutorMDFe = detEventoDoc.getRootElement().element("evIncCondutorMDFe");
                        Element condutor = evIncCondutorMDFe.element("condutor");

                        condutorSefaz.setXNome(condutor.elementText("xNome"));
                        condutorSefaz.setCPF(condutor.elementText("CPF"));

                        cursorIncompCondutor.insertChars(XmlBeanUtil.xmlText(evIncCondutorDocument, false));

                        infEventoSefaz.setDetEvento(detEventoSefaz);
                        break;
                }
            }

    	} catch (XmlException e) {
            log.error(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), e);
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), e.getMessage(), e);
    	}

    	// The replacements strip every CDATA opening and closing marker anywhere in the serialized
    	// text, including any inside copied field values.
    	String s = XmlBeanUtil.xmlText(eventoSefaz);
    	s = s.replace("<![CDATA[", "");
    	s = s.replace("]]>", "");

    	return s;
    }

    /**
     * For version V, the path becomes mdfe/schemas/oobj/V/eventoMDFe_vV.xsd, looked up relative to
     * the classpath. A missing resource throws a RuntimeException.
     */
    protected URL getUrlSchema() {
        String caminho = "mdfe/schemas/oobj/" + getVersaoME().getVersao() + "/eventoMDFe_v" + getVersaoME().getVersao() + ".xsd";

        URL_SCHEMA_OOBJ = Arquivo.getURLRelativaClasspath(caminho);
        if (URL_SCHEMA_OOBJ == null) {
    		throw new RuntimeException("Schema Oobj nao encontrado: " + caminho);
    	}
        return URL_SCHEMA_OOBJ;
    }

    /**
     * Trims the XML content in place and returns the same message object.
     */
    protected EMensagemCrua preTratar(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
    	emsg.setConteudo(XmlBeanUtil.trimXml(emsg.getConteudo()));
        return emsg;
    }

    /**
     * An IOException maps to the uncatalogued-error rejection. A SAXException means a schema
     * violation and maps to the Oobj schema-failure rejection, carrying the parser's message.
     */
    protected void validarMensagemCrua(String conteudo) throws ConversaoException {
        try {
            JAXPValidate.getInstance().validateSchema(getUrlSchema(), conteudo, true);
        } catch (IOException e) {
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), "Erro inesperado na validacao de schema", e);
        } catch (SAXException e) {
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
        }
    }
}
