/*
 * Converts a CT-e 3.00 event XML written in the Oobj schema (the br.com.zenmeren.cte3_00 types)
 * into the matching SEFAZ event document (br.inf.portalfiscal.cte3_00) and returns it as a string.
 * preTratar trims the raw content, and preConverterParaString hands it to parseXMLLoteEvento. That
 * method parses the input, copies the infEvento header, fills in defaults for a missing
 * environment or event type, and resolves the event kind and sequence number. preencherDetEvento
 * then sends detEvento to one parse method per event kind. Each of those reparses the
 * event-specific child element as its typed Oobj document and copies its fields into a freshly
 * built SEFAZ document.
 */
package br.com.zenmeren.conversor.cte.recepcao.oobj.util;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EVENTO_DFE;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEventoBase;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEventoCTeBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.inf.portalfiscal.cte3_00.EvCCeCTeDocument;
import br.inf.portalfiscal.cte3_00.EvCECTeDocument;
import br.inf.portalfiscal.cte3_00.EvCancCECTeDocument;
import br.inf.portalfiscal.cte3_00.EvCancCTeDocument;
import br.inf.portalfiscal.cte3_00.EvEPECCTeDocument;
import br.inf.portalfiscal.cte3_00.EvPrestDesacordoDocument;
import br.inf.portalfiscal.cte3_00.EvRegMultimodalDocument;
import br.inf.portalfiscal.cte3_00.EventoCTeDocument;
import br.inf.portalfiscal.cte3_00.TAmb;
import br.inf.portalfiscal.cte3_00.TCOrgaoIBGE;
import br.inf.portalfiscal.cte3_00.TEvento;
import br.inf.portalfiscal.cte3_00.TModTransp;
import br.inf.portalfiscal.cte3_00.TUf;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class PreConversorEventoCTeXmlOobjToXmlSefazV3_00 extends AbstractPreConversorEventoCTeBase {

   /**
    * Shared static logger; the converted XML is logged only at trace level, and missing-field
    * defaults are logged at warn or debug.
    */
   private static Logger LOG = Logger.getLogger(PreConversorEventoCTeXmlOobjToXmlSefazV3_00.class);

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
      return VERSAO_ME.CTE_3_00;
   }

   /**
    * Returning false means no validation is requested for this input format; validarMensagemCrua
    * below is likewise a no-op.
    */
   @Override
   protected boolean suportaValidacao() {
      return false;
   }

   @Override
   protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
      EventoCTeDocument evCTeDocument;
      try {
         evCTeDocument = parseXMLLoteEvento(emsg.getConteudo(), emsg);
      } catch (XmlException e) {
         throw new RuntimeException("Erro no parse do xmlbeans Oobj: " + e.getMessage(), e);
      }
      // Serialization goes through XmlBeanUtil.xmlText, and that string is the only output of the
      // conversion.
      String xmlResultante = XmlBeanUtil.xmlText(evCTeDocument);
      LOG.trace("XML SEFAZ proveniente do XML Oobj:\n" + xmlResultante);
      return xmlResultante;
   }

   /**
    * Builds the SEFAZ document top-down. First it creates the empty eventoCTe/infEvento skeleton,
    * then parses the Oobj input, copies header fields, and finally builds detEvento. Returns the
    * root document, which is later serialized as a whole.
    */
   private EventoCTeDocument parseXMLLoteEvento(String xml, EMensagemCrua emsg) throws XmlException, ConversaoException {
      EventoCTeDocument evCTeSefazParsed = EventoCTeDocument.Factory.newInstance(new XmlOptions().setDocumentType(EventoCTeDocument.type));
      TEvento tEvSefaz = evCTeSefazParsed.addNewEventoCTe();
      TEvento.InfEvento infEvCTeSefaz = tEvSefaz.addNewInfEvento();

      br.com.zenmeren.cte3_00.EventoCTeDocument evCTeOobj = br.com.zenmeren.cte3_00.EventoCTeDocument.Factory.parse(xml,
            new XmlOptions().setDocumentType(br.com.zenmeren.cte3_00.EventoCTeDocument.type));
      br.com.zenmeren.cte3_00.TEvento tEvCTeOobj = evCTeOobj.getEventoCTe();
      br.com.zenmeren.cte3_00.TEvento.InfEvento infEvCTeOobj = tEvCTeOobj.getInfEvento();

      // The root versao attribute is copied as-is, and the Id is set only when the input carries
      // one.
      tEvSefaz.setVersao(tEvCTeOobj.getVersao());
      if (infEvCTeOobj.getId() != null) {
         infEvCTeSefaz.setId(infEvCTeOobj.getId());
      }

	  // The access key is handled before any field is copied because its model feeds both the
	  // event-type lookup and the sequence-number call further down.
	  ChaveAcesso chAcesso = tratarChaveAcesso(infEvCTeOobj.getChCTe());

      infEvCTeSefaz.setChCTe(infEvCTeOobj.getChCTe());
      infEvCTeSefaz.setCNPJ(infEvCTeOobj.getCNPJ());
      // cOrgao belongs to a different enum type in each schema, so it is converted through its
      // string form. The same pattern is used for every enum in this class.
      infEvCTeSefaz.setCOrgao(TCOrgaoIBGE.Enum.forString(infEvCTeOobj.getCOrgao().toString()));
      if (infEvCTeOobj.getDhEvento() != null) {
         infEvCTeSefaz.setDhEvento(infEvCTeOobj.getDhEvento());
      }
      // The default homologation value is written to both the Oobj object and the SEFAZ object. It
      // must be written to the Oobj side too, because the environment is read back from
      // infEvCTeOobj when the TIPO_AMBIENTE value is computed. Without it, getTpAmb() would be
      // null there.
      if (infEvCTeOobj.getTpAmb() != null) {
         infEvCTeSefaz.setTpAmb(TAmb.Enum.forString(infEvCTeOobj.getTpAmb().toString()));
      } else {
         LOG.warn("Tipo de ambiente do evento nao informado. Assumindo homologacao");
         infEvCTeOobj.setTpAmb(br.com.zenmeren.cte3_00.TAmb.X_2);
         infEvCTeSefaz.setTpAmb(TAmb.X_2);
      }
      // The fallback 110110 is also written back into the Oobj object because
      // TIPO_EVENTO_DFE.fromId reads the type from infEvCTeOobj, not from the SEFAZ copy.
      if (infEvCTeOobj.getTpEvento() != null) {
         infEvCTeSefaz.setTpEvento(infEvCTeOobj.getTpEvento());
      } else {
         LOG.debug("tipo de evento nao foi informado. Assumindo CC-e (110110), conforme definido no schema Oobj");
         infEvCTeOobj.setTpEvento("110110");
         infEvCTeSefaz.setTpEvento("110110");
      }

      // The event kind is looked up from the key's model plus the tpEvento code. If fromId yields
      // null, defaultIfNull turns it into CARTA_CORRECAO, so the switch in preencherDetEvento
      // always receives a non-null value.
      TIPO_EVENTO_DFE tpEvento = TIPO_EVENTO_DFE.fromId(chAcesso.getModelo(), infEvCTeOobj.getTpEvento());
      tpEvento = (TIPO_EVENTO_DFE) ObjectUtils.defaultIfNull(tpEvento, TIPO_EVENTO_DFE.CARTA_CORRECAO);
      TIPO_AMBIENTE ambiente = TIPO_AMBIENTE.fromValue(infEvCTeOobj.getTpAmb().intValue());
      // nSeqEvento is not copied directly. It comes from obterNumeroSequencial, which receives the
      // key, the resolved event kind, the environment, the message's isPeriferico flag and the
      // Oobj's own nSeqEvento.
      infEvCTeSefaz.setNSeqEvento(obterNumeroSequencial(chAcesso, tpEvento, ambiente, emsg.isPeriferico(), infEvCTeOobj.getNSeqEvento()));

      // An empty detEvento is added first. preencherDetEvento then fills it in place and returns
      // the same object, which is set back on infEvento.
      TEvento.InfEvento.DetEvento detEvSefaz = infEvCTeSefaz.addNewDetEvento();
      infEvCTeSefaz.setDetEvento(preencherDetEvento(tpEvento, infEvCTeOobj.getDetEvento(), detEvSefaz));

      return evCTeSefazParsed;
   }

   /**
    * Each case replaces the contents of detEventoSefaz with the typed event document built for
    * that kind. Any kind without a case throws an unchecked NotImplementedException, so nothing is
    * written for it.
    */
   private TEvento.InfEvento.DetEvento preencherDetEvento(TIPO_EVENTO_DFE tpEvento, br.com.zenmeren.cte3_00.TEvento.InfEvento.DetEvento detEventoOobj,
         TEvento.InfEvento.DetEvento detEventoSefaz) throws XmlException, ConversaoException {
      LOG.debug("preenchendo os dados de detalhamento de evento tipo " + tpEvento + " - inicio");
      switch (tpEvento) {
         case CARTA_CORRECAO -> detEventoSefaz.set(parseCartaCorrecao(detEventoOobj));
         case CANCELAMENTO -> detEventoSefaz.set(parseCancelamento(detEventoOobj));
         case EPEC_CTE -> detEventoSefaz.set(parseEpec(detEventoOobj));
         case REGISTRO_MULTIMODAL -> detEventoSefaz.set(parseRegistroMultimodal(detEventoOobj));
         case PRESTACAO_SERVICO_DESACORDO -> detEventoSefaz.set(parsePrestacaoServicoDesacordoCte(detEventoOobj));
         case COMPROVANTE_ENTREGA_ELETRONICO -> detEventoSefaz.set(parseComprovanteEntregaCTe(detEventoOobj));
         case CANCELAMENTO_COMPROVANTE_ENTREGA_ELETRONICO -> detEventoSefaz.set(parseCancelamentoComprovanteEntregaCTe(detEventoOobj));
         default -> throw new NotImplementedException(
               "Tipo de evento nao reconhecido: " + tpEvento + ". Registro do modal ira em branco.");
      }

      // versaoEvento is copied after the switch, so it applies to every handled kind. It is never
      // reached for unknown kinds, because the default branch throws first.
      detEventoSefaz.setVersaoEvento(detEventoOobj.getVersaoEvento());
      LOG.debug("preenchendo os dados de detalhamento de evento tipo " + tpEvento + " - fim");
      return detEventoSefaz;
   }

   private EvRegMultimodalDocument parseRegistroMultimodal(br.com.zenmeren.cte3_00.TEvento.InfEvento.DetEvento detEventoOobj)
         throws XmlException {
      // Two option sets are built: the SEFAZ one creates the output document, and the Oobj one is
      // used to parse the input fragment as the Oobj evRegMultimodal type.
      XmlOptions xmlOptionsSefaz = new XmlOptions();
      xmlOptionsSefaz.setSavePrettyPrint();
      xmlOptionsSefaz.setDocumentType(EvRegMultimodalDocument.type);
      xmlOptionsSefaz.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

      XmlOptions xmlOptionsOobj = new XmlOptions();
      xmlOptionsOobj.setSavePrettyPrint();
      xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte3_00.EvRegMultimodalDocument.type);
      xmlOptionsOobj.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

      EvRegMultimodalDocument evDoc = EvRegMultimodalDocument.Factory.newInstance(xmlOptionsSefaz);
      EvRegMultimodalDocument.EvRegMultimodal evMultimodalSefaz = evDoc.addNewEvRegMultimodal();

      // The parse takes the first DOM child of the Oobj detEvento and relies on the event-specific
      // element being that first child node. All six event parse methods repeat this step.
      br.com.zenmeren.cte3_00.EvRegMultimodalDocument evMultimodalDocumentOobj = br.com.zenmeren.cte3_00.EvRegMultimodalDocument.Factory.parse(
            detEventoOobj.getDomNode().getFirstChild(), xmlOptionsOobj);
      br.com.zenmeren.cte3_00.EvRegMultimodalDocument.EvRegMultimodal evMultimodalOobj = evMultimodalDocumentOobj.getEvRegMultimodal();

      evMultimodalSefaz
            .setDescEvento(EvRegMultimodalDocument.EvRegMultimodal.DescEvento.Enum.forString(evMultimodalOobj.getDescEvento().toString()));
      evMultimodalSefaz.setXRegistro(evMultimodalOobj.getXRegistro());
      // nDoc is optional, so it is copied only when it has non-whitespace text; blank or null
      // values leave the element absent.
      if (StringUtils.isNotBlank(evMultimodalOobj.getNDoc())) {
         evMultimodalSefaz.setNDoc(evMultimodalOobj.getNDoc());
      }

      return evDoc;
   }

   /**
    * Builds evEPECCTe by copying the justification, monetary values, tomador, modal and start/end
    * states. The descriptive and enum fields are converted through their string values.
    */
   private EvEPECCTeDocument parseEpec(br.com.zenmeren.cte3_00.TEvento.InfEvento.DetEvento detEventoOobj) throws XmlException {
      XmlOptions xmlOptionsSefaz = new XmlOptions();
      xmlOptionsSefaz.setSavePrettyPrint();
      xmlOptionsSefaz.setDocumentType(EvEPECCTeDocument.type);
      xmlOptionsSefaz.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

      XmlOptions xmlOptionsOobj = new XmlOptions();
      xmlOptionsOobj.setSavePrettyPrint();
      xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte3_00.EvEPECCTeDocument.type);
      xmlOptionsOobj.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

      EvEPECCTeDocument evDoc = EvEPECCTeDocument.Factory.newInstance(xmlOptionsSefaz);
      EvEPECCTeDocument.EvEPECCTe evEPECSefaz = evDoc.addNewEvEPECCTe();

      br.com.zenmeren.cte3_00.EvEPECCTeDocument evEpecDocumentOobj = br.com.zenmeren.cte3_00.EvEPECCTeDocument.Factory.parse(
            detEventoOobj.getDomNode().getFirstChild(), xmlOptionsOobj);
      br.com.zenmeren.cte3_00.EvEPECCTeDocument.EvEPECCTe evEPECOobj = evEpecDocumentOobj.getEvEPECCTe();

      evEPECSefaz.setDescEvento(EvEPECCTeDocument.EvEPECCTe.DescEvento.Enum.forString(evEPECOobj.getDescEvento().toString()));
      evEPECSefaz.setXJust(evEPECOobj.getXJust());
      evEPECSefaz.setVICMS(evEPECOobj.getVICMS());
      evEPECSefaz.setVTPrest(evEPECOobj.getVTPrest());
      evEPECSefaz.setVCarga(evEPECOobj.getVCarga());
      // The tomador group is filled by preencherToma04, which creates the Toma4 element itself.
      preencherToma04(evEPECSefaz, evEPECOobj);
      evEPECSefaz.setModal(TModTransp.Enum.forString(evEPECOobj.getModal().toString()));
      evEPECSefaz.setUFIni(TUf.Enum.forString(evEPECOobj.getUFIni().toString()));
      evEPECSefaz.setUFFim(TUf.Enum.forString(evEPECOobj.getUFFim().toString()));

      return evDoc;
   }

   /**
    * Always adds one Toma4 and maps toma and UF through their string values. For example, if the
    * Oobj CNPJ holds digits, only CNPJ is set. If it is blank or null, CPF is copied instead, even
    * when CPF is absent as well. IE is copied only when not blank.
    */
   private void preencherToma04(EvEPECCTeDocument.EvEPECCTe evEpecSefaz, br.com.zenmeren.cte3_00.EvEPECCTeDocument.EvEPECCTe evEpecOobj) {
      EvEPECCTeDocument.EvEPECCTe.Toma4 toma04Sefaz = evEpecSefaz.addNewToma4();
      br.com.zenmeren.cte3_00.EvEPECCTeDocument.EvEPECCTe.Toma4 toma04Oobj = evEpecOobj.getToma4();
      toma04Sefaz.setToma(EvEPECCTeDocument.EvEPECCTe.Toma4.Toma.Enum.forString(toma04Oobj.getToma().toString()));
      toma04Sefaz.setUF(TUf.Enum.forString(toma04Oobj.getUF().toString()));
      String cnpj = toma04Oobj.getCNPJ();
      if (StringUtils.isNotBlank(cnpj)) {
         toma04Sefaz.setCNPJ(cnpj);
      } else {
         toma04Sefaz.setCPF(toma04Oobj.getCPF());
      }
      if (StringUtils.isNotBlank(toma04Oobj.getIE())) {
         toma04Sefaz.setIE(toma04Oobj.getIE());
      }
   }

   /**
    * Cancellation keeps the descEvento from the input, mapped by string, rather than forcing a
    * constant. nProt is copied only when non-null, and xJust is always copied.
    */
   private EvCancCTeDocument parseCancelamento(br.com.zenmeren.cte3_00.TEvento.InfEvento.DetEvento detEventoOobj) throws XmlException {
      XmlOptions xmlOptionsSefaz = new XmlOptions();
      xmlOptionsSefaz.setSavePrettyPrint();
      xmlOptionsSefaz.setDocumentType(EvCancCTeDocument.type);
      xmlOptionsSefaz.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

      EvCancCTeDocument evDoc = EvCancCTeDocument.Factory.newInstance(xmlOptionsSefaz);
      EvCancCTeDocument.EvCancCTe evCancSefaz = evDoc.addNewEvCancCTe();

      XmlOptions xmlOptionsOobj = new XmlOptions();
      xmlOptionsOobj.setSavePrettyPrint();
      xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte3_00.EvCancCTeDocument.type);
      xmlOptionsOobj.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

      br.com.zenmeren.cte3_00.EvCancCTeDocument evCancDocumentOobj = br.com.zenmeren.cte3_00.EvCancCTeDocument.Factory.parse(
            detEventoOobj.getDomNode().getFirstChild(), xmlOptionsOobj);
      br.com.zenmeren.cte3_00.EvCancCTeDocument.EvCancCTe evCanOobj = evCancDocumentOobj.getEvCancCTe();

      evCancSefaz.setDescEvento(EvCancCTeDocument.EvCancCTe.DescEvento.Enum.forString(evCanOobj.getDescEvento().toString()));
      if (evCanOobj.getNProt() != null) {
         evCancSefaz.setNProt(evCanOobj.getNProt());
      }
      evCancSefaz.setXJust(evCanOobj.getXJust());

      return evDoc;
   }

   /**
    * Correction letter: descEvento and xCondUso are always set to the fixed SEFAZ constants,
    * whatever the Oobj input holds for them.
    */
   private EvCCeCTeDocument parseCartaCorrecao(br.com.zenmeren.cte3_00.TEvento.InfEvento.DetEvento detEventoOobj)
         throws XmlException {
      XmlOptions xmlOptionsSefaz = new XmlOptions();
      xmlOptionsSefaz.setSavePrettyPrint();
      xmlOptionsSefaz.setDocumentType(EvCCeCTeDocument.type);
      xmlOptionsSefaz.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

      XmlOptions xmlOptionsOobj = new XmlOptions();
      xmlOptionsOobj.setSavePrettyPrint();
      xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte3_00.EvCCeCTeDocument.type);
      xmlOptionsOobj.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

      EvCCeCTeDocument evDoc = EvCCeCTeDocument.Factory.newInstance(xmlOptionsSefaz);
      EvCCeCTeDocument.EvCCeCTe evCCeSefaz = evDoc.addNewEvCCeCTe();

      br.com.zenmeren.cte3_00.EvCCeCTeDocument cceDocumentOobj = br.com.zenmeren.cte3_00.EvCCeCTeDocument.Factory.parse(
            detEventoOobj.getDomNode().getFirstChild(), xmlOptionsOobj);
      br.com.zenmeren.cte3_00.EvCCeCTeDocument.EvCCeCTe evCceOobj = cceDocumentOobj.getEvCCeCTe();

      evCCeSefaz.setDescEvento(EvCCeCTeDocument.EvCCeCTe.DescEvento.CARTA_DE_CORRECAO);
      evCCeSefaz.setXCondUso(
            EvCCeCTeDocument.EvCCeCTe.XCondUso.A_CARTA_DE_CORRECAO_E_DISCIPLINADA_PELO_ART_58_B_DO_CONVENIO_SINIEF_06_89_FICA_PERMITIDA_A_UTILIZACAO_DE_CARTA_DE_CORRECAO_PARA_REGULARIZACAO_DE_ERRO_OCORRIDO_NA_EMISSAO_DE_DOCUMENTOS_FISCAIS_RELATIVOS_A_PRESTACAO_DE_SERVICO_DE_TRANSPORTE_DESDE_QUE_O_ERRO_NAO_ESTEJA_RELACIONADO_COM_I_AS_VARIAVEIS_QUE_DETERMINAM_O_VALOR_DO_IMPOSTO_TAIS_COMO_BASE_DE_CALCULO_ALIQUOTA_DIFERENCA_DE_PRECO_QUANTIDADE_VALOR_DA_PRESTACAO_II_A_CORRECAO_DE_DADOS_CADASTRAIS_QUE_IMPLIQUE_MUDANCA_DO_EMITENTE_TOMADOR_REMETENTE_OU_DO_DESTINATARIO_III_A_DATA_DE_EMISSAO_OU_DE_SAIDA);

      // Each Oobj infCorrecao becomes one SEFAZ infCorrecao, in the same order. For example, three
      // corrections in the input give three in the output. With an empty array, no infCorrecao is
      // added.
      for (br.com.zenmeren.cte3_00.EvCCeCTeDocument.EvCCeCTe.InfCorrecao infCorrOobj : evCceOobj.getInfCorrecaoArray()) {
         EvCCeCTeDocument.EvCCeCTe.InfCorrecao infSefaz = evCCeSefaz.addNewInfCorrecao();
         infSefaz.setCampoAlterado(infCorrOobj.getCampoAlterado());
         infSefaz.setGrupoAlterado(infCorrOobj.getGrupoAlterado());
         infSefaz.setValorAlterado(infCorrOobj.getValorAlterado());
         // nroItemAlterado is optional and is copied only when it is not blank.
         if (StringUtils.isNotBlank(infCorrOobj.getNroItemAlterado())) {
            infSefaz.setNroItemAlterado(infCorrOobj.getNroItemAlterado());
         }
      }

      return evDoc;
   }

   /**
    * Delivery proof: the required fields are checked before anything is copied, descEvento is
    * fixed to the SEFAZ constant, and the remaining values are copied directly.
    */
   private EvCECTeDocument parseComprovanteEntregaCTe(br.com.zenmeren.cte3_00.TEvento.InfEvento.DetEvento detEventoOobj)
         throws XmlException, ConversaoException {
      XmlOptions xmlOptionsSefaz = new XmlOptions();
      xmlOptionsSefaz.setSavePrettyPrint();
      xmlOptionsSefaz.setDocumentType(EvCECTeDocument.type);
      xmlOptionsSefaz.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

      XmlOptions xmlOptionsOobj = new XmlOptions();
      xmlOptionsOobj.setSavePrettyPrint();
      xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte3_00.EvCECTeDocument.type);
      xmlOptionsOobj.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

      EvCECTeDocument evDoc = EvCECTeDocument.Factory.newInstance(xmlOptionsSefaz);
      EvCECTeDocument.EvCECTe evCECTeSefaz = evDoc.addNewEvCECTe();

      br.com.zenmeren.cte3_00.EvCECTeDocument evCECTeDocumentOobj = br.com.zenmeren.cte3_00.EvCECTeDocument.Factory.parse(
            detEventoOobj.getDomNode().getFirstChild(), xmlOptionsOobj);
      br.com.zenmeren.cte3_00.EvCECTeDocument.EvCECTe evCECTeOobj = evCECTeDocumentOobj.getEvCECTe();

      // Validation runs before any field is written, so on failure the ConversaoException leaves
      // evCECTeSefaz with no fields set.
      validaCamposObrigatorios(evCECTeOobj);

      evCECTeSefaz.setDescEvento(EvCECTeDocument.EvCECTe.DescEvento.COMPROVANTE_DE_ENTREGA_DO_CT_E);
      evCECTeSefaz.setNProt(evCECTeOobj.getNProt());
      evCECTeSefaz.setDhEntrega(evCECTeOobj.getDhEntrega());
      evCECTeSefaz.setNDoc(evCECTeOobj.getNDoc());
      evCECTeSefaz.setXNome(evCECTeOobj.getXNome());
      evCECTeSefaz.setHashEntrega(evCECTeOobj.getHashEntrega());
      evCECTeSefaz.setDhHashEntrega(evCECTeOobj.getDhHashEntrega());
      // Latitude and longitude are checked independently, so either one may appear without the
      // other.
      if (evCECTeOobj.getLatitude() != null) {
         evCECTeSefaz.setLatitude(evCECTeOobj.getLatitude());
      }
      if (evCECTeOobj.getLongitude() != null) {
         evCECTeSefaz.setLongitude(evCECTeOobj.getLongitude());
      }
      // Each Oobj infEntrega contributes exactly one SEFAZ infEntrega holding only its chNFe, in
      // input order.
      for (br.com.zenmeren.cte3_00.EvCECTeDocument.EvCECTe.InfEntrega infEntrega : evCECTeOobj.getInfEntregaArray()) {
         EvCECTeDocument.EvCECTe.InfEntrega entrega = evCECTeSefaz.addNewInfEntrega();
         entrega.setChNFe(infEntrega.getChNFe());
      }

      return evDoc;
   }

   /**
    * Only dhEntrega, dhHashEntrega, xNome and nDoc are checked, and isAnyBlank treats null, empty
    * and whitespace-only as missing. For example, xNome equal to "  " triggers the rejection.
    * nProt, hashEntrega and infEntrega are not checked here.
    */
   private void validaCamposObrigatorios(br.com.zenmeren.cte3_00.EvCECTeDocument.EvCECTe evCECTeOobj) throws ConversaoException {
      if (StringUtils.isAnyBlank(evCECTeOobj.getDhEntrega(), evCECTeOobj.getDhHashEntrega(), evCECTeOobj.getXNome(),
            evCECTeOobj.getNDoc())) {
         throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj());
      }
   }

   /**
    * Cancelling a delivery proof sets descEvento to the fixed constant and copies both protocol
    * numbers, nProt and nProtCE, with no null or blank checks.
    */
   private EvCancCECTeDocument parseCancelamentoComprovanteEntregaCTe(br.com.zenmeren.cte3_00.TEvento.InfEvento.DetEvento detEventoOobj)
         throws XmlException {
      XmlOptions xmlOptionsSefaz = new XmlOptions();
      xmlOptionsSefaz.setSavePrettyPrint();
      xmlOptionsSefaz.setDocumentType(EvCancCECTeDocument.type);
      xmlOptionsSefaz.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

      XmlOptions xmlOptionsOobj = new XmlOptions();
      xmlOptionsOobj.setSavePrettyPrint();
      xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte3_00.EvCancCECTeDocument.type);
      xmlOptionsOobj.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

      EvCancCECTeDocument evDoc = EvCancCECTeDocument.Factory.newInstance(xmlOptionsSefaz);
      EvCancCECTeDocument.EvCancCECTe evCancCECTeSefaz = evDoc.addNewEvCancCECTe();

      br.com.zenmeren.cte3_00.EvCancCECTeDocument evCancCECTeDocumentOobj = br.com.zenmeren.cte3_00.EvCancCECTeDocument.Factory.parse(
            detEventoOobj.getDomNode().getFirstChild(), xmlOptionsOobj);
      br.com.zenmeren.cte3_00.EvCancCECTeDocument.EvCancCECTe evCancCECTeOobj = evCancCECTeDocumentOobj.getEvCancCECTe();

      evCancCECTeSefaz.setDescEvento(EvCancCECTeDocument.EvCancCECTe.DescEvento.CANCELAMENTO_DO_COMPROVANTE_DE_ENTREGA_DO_CT_E);
      evCancCECTeSefaz.setNProt(evCancCECTeOobj.getNProt());
      evCancCECTeSefaz.setNProtCE(evCancCECTeOobj.getNProtCE());

      return evDoc;
   }

   @Override
   protected EMensagemCrua preTratar(EMensagemCrua emsg, EConteudoCustomizado ecustom) {
      // The raw content is replaced by its trimmed form on the same EMensagemCrua instance, which
      // is then returned.
      emsg.setConteudo(XmlBeanUtil.trimXml(emsg.getConteudo()));
      return emsg;
   }

   @Override
   protected void validarMensagemCrua(String conteudo) {
      // nao valida nada
   }

   /**
    * Disagreement event: descEvento is fixed, indDesacordoOper is mapped between schemas by its
    * string value, and xObs is optional.
    */
   private EvPrestDesacordoDocument parsePrestacaoServicoDesacordoCte(br.com.zenmeren.cte3_00.TEvento.InfEvento.DetEvento detEventoOobj)
         throws XmlException {
      XmlOptions xmlOptionsSefaz = new XmlOptions();
      xmlOptionsSefaz.setSavePrettyPrint();
      xmlOptionsSefaz.setDocumentType(EvPrestDesacordoDocument.type);
      xmlOptionsSefaz.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

      XmlOptions xmlOptionsOobj = new XmlOptions();
      xmlOptionsOobj.setSavePrettyPrint();
      xmlOptionsOobj.setDocumentType(br.com.zenmeren.cte3_00.EvPrestDesacordoDocument.type);
      xmlOptionsOobj.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

      EvPrestDesacordoDocument evPrestDesacordoDocumentSefaz = EvPrestDesacordoDocument.Factory.newInstance(xmlOptionsSefaz);
      EvPrestDesacordoDocument.EvPrestDesacordo evPrestDesacordoSefaz = evPrestDesacordoDocumentSefaz.addNewEvPrestDesacordo();

      br.com.zenmeren.cte3_00.EvPrestDesacordoDocument evPrestDesacordoDocumentOobj = br.com.zenmeren.cte3_00.EvPrestDesacordoDocument.Factory
            .parse(detEventoOobj.getDomNode().getFirstChild(), xmlOptionsOobj);
      br.com.zenmeren.cte3_00.EvPrestDesacordoDocument.EvPrestDesacordo evPrestDesacordoOobj = evPrestDesacordoDocumentOobj
            .getEvPrestDesacordo();

      evPrestDesacordoSefaz.setDescEvento(EvPrestDesacordoDocument.EvPrestDesacordo.DescEvento.PRESTACAO_DO_SERVICO_EM_DESACORDO);
      evPrestDesacordoSefaz
            .setIndDesacordoOper(EvPrestDesacordoDocument.EvPrestDesacordo.IndDesacordoOper.Enum.forString(evPrestDesacordoOobj.getIndDesacordoOper().toString()));
      // This check uses isNotEmpty instead of isNotBlank, unlike the other optional fields here. A
      // whitespace-only xObs is therefore still copied, while null or "" is skipped.
      if (StringUtils.isNotEmpty(evPrestDesacordoOobj.getXObs())) {
         evPrestDesacordoSefaz.setXObs(evPrestDesacordoOobj.getXObs());
      }
      return evPrestDesacordoDocumentSefaz;
   }

}
