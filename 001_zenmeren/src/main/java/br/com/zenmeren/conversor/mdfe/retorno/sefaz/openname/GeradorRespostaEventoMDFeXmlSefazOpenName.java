/*
 * Variant of the MDF-e event reply whose recognition follows ConversorEventoMDFeXmlSefazOpenname.
 * For a processed event it returns the event's stored XML text instead of building a
 * retEventoMDFe. For a message that failed conversion, it wraps the original event and a
 * retEventoMDFe carrying the error into a procEventoMDFe document.
 */
package br.com.zenmeren.conversor.mdfe.retorno.sefaz.openname;

import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.openname.ConversorEventoMDFeXmlSefazOpenname;
import br.com.zenmeren.conversor.mdfe.retorno.sefaz.GeradorRespostaEventoMDFeXmlSefaz;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEventoDFe;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ValidacaoException;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.inf.portalfiscal.mdfe3_00.ProcEventoMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.TAmb;
import br.inf.portalfiscal.mdfe3_00.TEvento;
import br.inf.portalfiscal.mdfe3_00.TProcEvento;
import br.inf.portalfiscal.mdfe3_00.TRetEvento;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class GeradorRespostaEventoMDFeXmlSefazOpenName extends GeradorRespostaEventoMDFeXmlSefaz {
  
  private static final Logger LOG = Logger.getLogger(
          GeradorRespostaEventoMDFeXmlSefazOpenName.class);

  @Override
  public boolean reconhece(EMensagemCrua msg) {
    return ConversorEventoMDFeXmlSefazOpenname.getInstance(null).reconhece(msg);
  }

  @Override
  protected List<EMensagemCrua> tratarRetorno(EEnvelopeEventoDFe env) {
    // Overrides the parent's cStat check and XML building: the reply content is getXmlEvento of
    // the event, passed through unchanged.
    return RetornoUtil.gerarListMensagemCrua(
            getNomeArquivoRetorno(env), env.getEvento().getXmlEvento());
  }
  
  /**
   * Quando ocorrer erro no momento da conversao da msg.
   */
  @Override
  protected List<EMensagemCrua> tratarRetorno(EMensagemCrua msg) {
    // Expects the failed message to carry a ValidacaoException; its cStat code and message text
    // fill the retEventoMDFe.
    ValidacaoException ve = msg.getException();
    ProcEventoMDFeDocument document = ProcEventoMDFeDocument.Factory.newInstance();
    TProcEvento procEvento = document.addNewProcEventoMDFe();
    TEvento evento = null;
    try {
      // the eventoMDFe root is the TEvento itself, not a child of it (which would come out twice in procEventoMDFe)
      evento = TEvento.Factory.parse(
              msg.getConteudo(), new XmlOptions().setDocumentType(TEvento.type).setLoadReplaceDocumentElement(null));
    } catch (XmlException e) {
      // A parse failure is only logged, and building the document carries on.
      LOG.error("Ocorreu um erro ao parsear o XML do evento.", e);
    }
    TEvento tEvento = procEvento.addNewEventoMDFe();
    tEvento.set(evento);
    TRetEvento retEvento = procEvento.addNewRetEventoMDFe();
    TRetEvento.InfEvento infEvento = retEvento.addNewInfEvento();
    // tpAmb is found by plain text search between the first <tpAmb> and </tpAmb> in the raw
    // content; when that is missing or blank, the configured environment is used.
    String tpAmb = StringUtils.substringBetween(msg.getConteudo(), "<tpAmb>", "</tpAmb>");
    if (StringUtils.isNotBlank(tpAmb)) {
      infEvento.setTpAmb(TAmb.Enum.forString(tpAmb));
    } else {
      infEvento.setTpAmb(TAmb.Enum.forString(getAmbienteConfig(null).getValueString()));
    }
    String cStatCodigo = msg.getException().getMensagem().getCStat().getCodigoString();
    // A four-character code loses its first character, so 1234 is written as 234; codes of any
    // other length pass through unchanged.
    infEvento.setCStat(cStatCodigo.length() == 4 ? cStatCodigo.substring(1) : cStatCodigo);
    // xMotivo is the exception's own message text, not the Mensagem description the parent uses.
    infEvento.setXMotivo(ve.getMessage());
    return RetornoUtil.gerarListMensagemCrua(
            getNomeArquivoRetorno(msg), XmlBeanUtil.xmlText(document));
  }

}
