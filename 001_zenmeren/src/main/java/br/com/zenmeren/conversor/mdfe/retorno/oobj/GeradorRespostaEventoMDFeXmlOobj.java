/*
 * Builds the OOBJ-layout retEventoMDFe XML reply for MDF-e event messages and returns it as a list
 * of raw messages named after the input file. gerarResposta dispatches on the runtime type. A
 * parsed event envelope gets an infEvento filled from its EEventoDFe, while any other message gets
 * only the validation error from its exception. Both paths take idLote from the return file name
 * and serialize through converterRespostaString before handing off to RetornoUtil. The protected
 * helpers can be overridden to change naming, environment lookup or serialization.
 */
package br.com.zenmeren.conversor.mdfe.retorno.oobj;

import br.com.zenmeren.conversor.mdfe.recepcao.oobj.ConversorEventoMDFeXmlOobj;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.mdfe.RetEventoMDFeDocument;
import br.com.zenmeren.mdfe.TAmb;
import br.com.zenmeren.mdfe.TCOrgaoIBGE;
import br.com.zenmeren.mdfe.TRetEvento;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEventoDFe;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.entidade.evento.EEventoDFe;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ValidacaoException;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.ConfigFactoryDelegate;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.UCpfCnpj;

import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Gerador de resposta de evento MDF-e no padrao OOBJ
 * 
 */
public class GeradorRespostaEventoMDFeXmlOobj implements GeradorRespostas {

  /**
   * The cast picks the overload: an EEnvelopeEventoDFe, including subclasses, takes the event
   * path, and every other message takes the error-only path.
   */
  public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
    if((env instanceof EEnvelopeEventoDFe))
      return _gerarResposta((EEnvelopeEventoDFe) env);

    return _gerarResposta(env);
  }

  /**
   * Gera a descricao do erro de validacao da mensagem
   */
  private List<EMensagemCrua> _gerarResposta(EMensagemCrua msg) {
    // Expects the message to carry a ValidacaoException, whose Mensagem supplies cStat and xMotivo
    // below.
    ValidacaoException ve = msg.getException();
    RetEventoMDFeDocument retEventoDoc = RetEventoMDFeDocument.Factory.newInstance(new XmlOptions().setDocumentType(RetEventoMDFeDocument.type));
    TRetEvento retEnv = retEventoDoc.addNewRetEventoMDFe();
    retEnv.setIdLote(getIdLote(msg));

    TRetEvento.InfEvento inf = retEnv.addNewInfEvento();
    // The environment comes from configuration looked up with a null CNPJ, not from the message.
    inf.setTpAmb(TAmb.Enum.forString(getAmbienteConfig(null).getValueString()));
    inf.setCStat(ve.getMensagem().getCodigoString());
    inf.setXMotivo(ve.getMensagem().getDescricao());

    return RetornoUtil.gerarListMensagemCrua(getNomeArquivoRetorno(msg), converterRespostaString(retEventoDoc));
  }

  private List<EMensagemCrua> _gerarResposta(EEnvelopeEventoDFe env) {
    EEventoDFe eventoDFe = env.getEvento();

    // A missing numeric cStat is fatal. The thread waits one second, restores its interrupt flag
    // if woken, and then throws, so no reply is produced.
    if(eventoDFe.getCStatInteiro() == null) {
      try {
        Thread.sleep(1000L);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      throw new RuntimeException("Erro inesperado: retorno de evento MDFe sem cStat");
    }

    RetEventoMDFeDocument retEnvDoc = RetEventoMDFeDocument.Factory.newInstance(new XmlOptions().setDocumentType(RetEventoMDFeDocument.type));
    TRetEvento retEvento = retEnvDoc.addNewRetEventoMDFe();
    retEvento.setIdLote(getIdLote(env));
    retEvento.setVersao(eventoDFe.getVersaoEvento().getVersao());
    TRetEvento.InfEvento inf = retEvento.addNewInfEvento();

    TAmb.Enum tpAmb = TAmb.Enum.forString(eventoDFe.getTpAmb().getValueString());
    inf.setTpAmb(tpAmb);

    String verAplic = eventoDFe.getVersaoAplicativoSefaz();
    if (verAplic != null) {
      inf.setVerAplic(verAplic);
    }

    TCOrgaoIBGE.Enum cOrgao = TCOrgaoIBGE.Enum.forString(eventoDFe.getCodOrgao().getCodIbgeString());
    inf.setCOrgao(cOrgao);

    ValidacaoException ve = env.getException();
    String cStat = null;
    // cStat prefers the event's own status and falls back to the validation message. If both are
    // absent, it stays null.
    if(eventoDFe.getCStat() != null) {
      cStat = eventoDFe.getCStat().getCodigoString();
    } else if(ve.getMensagem() != null) {
      cStat = ve.getMensagem().getCodigoString();
    }
    inf.setCStat(cStat);

    String xMotivo;
    // When the event has a status, an envelope error text overrides that status's description.
    // Otherwise the description comes from the validation message.
    if(eventoDFe.getCStat() != null) {
      if(env.getMsgErro() != null) {
        xMotivo = env.getMsgErro();
      } else {
        xMotivo = eventoDFe.getCStat().getDescricao();
      }
    } else {
      xMotivo = ve.getMensagem().getDescricao();
    }
    inf.setXMotivo(xMotivo);

    inf.setChMDFe(eventoDFe.getChaveAcessoString());

    // Optional fields are written only when present, so a rejected event may carry just the
    // environment, cOrgao, status and key.
    if(eventoDFe.getTipoEvento() != null) {
      inf.setTpEvento(eventoDFe.getTipoEvento().getTipoId() + "");
      inf.setXEvento(eventoDFe.getTipoEvento().getDescricaoSemAcentuacao());
    }

    if(eventoDFe.getNumSeqEvento() != null) {
      inf.setNSeqEvento(eventoDFe.getNumSeqEvento() + "");
    }

    if(eventoDFe.getDhRegEvento() != null) {
      inf.setDhRegEvento(Data.formatarDataXmlRetornoWithTimezone(eventoDFe.getDhRegEvento(), eventoDFe.getCodOrgao()));
    }

    // nProt fills both the protocol and the Id attribute. For example, nProt 123 gives Id "ID123".
    if(eventoDFe.getNProt() != null) {
      inf.setNProt(eventoDFe.getNProt() + "");
      inf.setId("ID" + eventoDFe.getNProt());
    }

    return RetornoUtil.gerarListMensagemCrua(getNomeArquivoRetorno(env), converterRespostaString(retEnvDoc));
  }

  /**
   * Converte o documento de retorno em texto XML
   */
  protected String converterRespostaString(XmlObject retDoc) {
    return XmlBeanUtil.xmlText(retDoc);
  }

  public boolean reconhece(EMensagemCrua msg) {
    return ConversorEventoMDFeXmlOobj.getInstance(null).reconhece(msg);
  }

  protected String getNomeArquivoRetorno(EMensagemCrua env) {
    return RetornoUtil.getNomeArquivoRetorno(env);
  }

  protected TIPO_AMBIENTE getAmbienteConfig(UCpfCnpj cnpj) {
    return ConfigFactoryDelegate.getInstance(cnpj, true).getAmbiente();
  }

  /**
   * The lote id is derived from the return file name, so it follows any override of
   * getNomeArquivoRetorno.
   */
  protected String getIdLote(EMensagemCrua env) {
    return ConversorUtil.getInstance().getIdLoteString(getNomeArquivoRetorno(env));
  }

}
