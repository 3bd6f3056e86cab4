/*
 * Builds the retEventoMDFe XML reply for an MDF-e event message and returns it as raw messages
 * under the name given by getNomeArquivoRetorno. gerarResposta sends event envelopes to the
 * overload that copies cStat, key, event type, sequence, registration time and protocol from the
 * processed event. Any other message goes to the overload that reports the ValidacaoException held
 * in the message. reconhece defers to the MDF-e event converter, and the protected helpers are the
 * points subclasses override.
 */
package br.com.zenmeren.conversor.mdfe.retorno.sefaz;

import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.ConversorEventoMDFeXmlSefaz;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEventoDFe;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.entidade.evento.EEventoDFe;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ValidacaoException;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.ConfigFactoryDelegate;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.UCpfCnpj;
import br.inf.portalfiscal.mdfe3_00.RetEventoMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.TAmb;
import br.inf.portalfiscal.mdfe3_00.TCOrgaoIBGE;
import br.inf.portalfiscal.mdfe3_00.TRetEvento;

import java.util.List;

import oobj.nfe.negocio.envionfe.CstatUndefinedException;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public class GeradorRespostaEventoMDFeXmlSefaz implements GeradorRespostas {

  @Override
  public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
    // The cast matters because overloads are chosen by static type: without it, event envelopes
    // would also reach the error overload.
    if (env instanceof EEnvelopeEventoDFe) {
      final EEnvelopeEventoDFe envelope = (EEnvelopeEventoDFe) env;
      return tratarRetorno(envelope);
    } else {
      return tratarRetorno(env);
    }
  }

  /**
   * Quando ocorrer erro no momento da conversao da msg.
   */
  protected List<EMensagemCrua> tratarRetorno(EMensagemCrua msg) {
    // Expects the message to carry a ValidacaoException, whose Mensagem supplies cStat and
    // xMotivo; this reply sets no version, key or protocol, and the environment comes from
    // configuration looked up with a null CNPJ.
    ValidacaoException ve = msg.getException();
    RetEventoMDFeDocument retEventoDoc = RetEventoMDFeDocument.Factory
        .newInstance(new XmlOptions()
            .setDocumentType(RetEventoMDFeDocument.type));
    TRetEvento retEnv = retEventoDoc.addNewRetEventoMDFe();
    TRetEvento.InfEvento inf = retEnv.addNewInfEvento();
    inf.setTpAmb(TAmb.Enum.forString(getAmbienteConfig(null).getValueString()));
    inf.setCStat(ve.getMensagem().getCodigoString());
    inf.setXMotivo(ve.getMensagem().getDescricao());
    return RetornoUtil.gerarListMensagemCrua(
            getNomeArquivoRetorno(msg), converterRespostaString(retEventoDoc));
  }

  /**
   * Requires a processed event. When its cStat is null, the method waits one second and then
   * throws CstatUndefinedException instead of building a reply.
   */
  protected List<EMensagemCrua> tratarRetorno(final EEnvelopeEventoDFe env) {
    EEventoDFe eventoDFe = env.getEvento();
    if (eventoDFe.getCStatInteiro() == null) {
      try {
        // aguarda um segundo antes de sinalizar o retorno sem cStat
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        // Restoring the interrupt flag lets code further up still see the interruption that cut
        // the wait short.
        Thread.currentThread().interrupt();
      }
      throw new CstatUndefinedException("Erro inesperado: retorno de evento MDFe sem cStat");
    }
    RetEventoMDFeDocument retEnvDoc = RetEventoMDFeDocument.Factory
        .newInstance(new XmlOptions()
            .setDocumentType(RetEventoMDFeDocument.type));
    TRetEvento retEvento = retEnvDoc.addNewRetEventoMDFe();
    retEvento.setVersao(eventoDFe.getVersaoEvento().getVersao());
    TRetEvento.InfEvento inf = retEvento.addNewInfEvento();
    TAmb.Enum tpAmb = TAmb.Enum
        .forString(eventoDFe.getTpAmb().getValueString());
    inf.setTpAmb(tpAmb);
    String verAplic = eventoDFe.getVersaoAplicativoSefaz();
    // The optional fields verAplic, event type, sequence, registration time and protocol are
    // written only when present, so null values leave those elements out of the XML.
    if (verAplic != null) {
      inf.setVerAplic(verAplic);
    }
    // Codigo da UF do emitente do Evento
    TCOrgaoIBGE.Enum cOrgao = TCOrgaoIBGE.Enum.forString(eventoDFe.getCodOrgao()
        .getCodIbgeString());
    inf.setCOrgao(cOrgao);
    inf.setCStat(String.valueOf(eventoDFe.getCStatInteiro()));

    // xMotivo is the description of the Mensagem that MensagemBuilder builds from cStat and the
    // event's own xMotivo for the MDF-e model, not the event's text copied as is.
    Mensagem mensagem = MensagemBuilder.mensagem(
            eventoDFe.getCStatInteiro(), eventoDFe.getxMotivo(), MODELO_ME.MDFE);
    inf.setXMotivo(mensagem.getDescricao());
    inf.setChMDFe(eventoDFe.getChaveAcessoString());
    if (eventoDFe.getTipoEvento() != null) {
      inf.setTpEvento(String.valueOf(eventoDFe.getTipoEvento().getTipoId()));
      inf.setXEvento(eventoDFe.getTipoEvento().getDescricaoSemAcentuacao());
    }
    if (eventoDFe.getNumSeqEvento() != null) {
      inf.setNSeqEvento(String.valueOf(eventoDFe.getNumSeqEvento()));
    }
    if (eventoDFe.getDhRegEvento() != null) {
      // The registration time is formatted with the timezone tied to the event's cOrgao.
      inf.setDhRegEvento(Data.formatarDataXmlRetornoWithTimezone(
              eventoDFe.getDhRegEvento(), eventoDFe.getCodOrgao()));
    }
    if (eventoDFe.getNProt() != null) {
      inf.setNProt(String.valueOf(eventoDFe.getNProt()));
      // 'I' + "D" is evaluated left to right as char plus String, giving the text "ID" followed by
      // the protocol, so an nProt of 123 yields the Id ID123.
      inf.setId('I' + "D" + eventoDFe.getNProt());
    }
    // CHECKSTYLE:OFF
    return RetornoUtil.gerarListMensagemCrua(
            getNomeArquivoRetorno(env), converterRespostaString(retEnvDoc));
    // CHECKSTYLE:ON
  }

  protected String converterRespostaString(XmlObject retDoc) {
    return XmlBeanUtil.xmlText(retDoc);
  }

  @Override
  public boolean reconhece(EMensagemCrua msg) {
    // Recognition is delegated entirely to the event converter's reconhece, so this generator
    // answers the same messages that converter accepts.
    return ConversorEventoMDFeXmlSefaz.getInstance(null).reconhece(msg);
  }

  protected String getNomeArquivoRetorno(EMensagemCrua env) {
    return RetornoUtil.getNomeArquivoRetorno(env);
  }

  protected TIPO_AMBIENTE getAmbienteConfig(UCpfCnpj cnpj) {
    return ConfigFactoryDelegate.getInstance(cnpj, true).getAmbiente();
  }

  protected String getIdLote(EMensagemCrua env) {
    // The batch id is derived from the reply file name, not read from the message content.
    return ConversorUtil.getInstance().getIdLoteString(getNomeArquivoRetorno(env));
  }
}
