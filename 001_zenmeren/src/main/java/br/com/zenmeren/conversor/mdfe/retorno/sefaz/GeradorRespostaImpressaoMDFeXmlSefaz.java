/*
 * Produces a retConsReciMDFe reply for a print request of an MDF-e emitted in contingency,
 * reporting the access key, an Id taken from the batch and the current time. Requests with normal
 * emission get an empty list, so no reply is made. The reply name follows the configured choice on
 * leading zeros in the Id. reconhece accepts only print envelopes that the MDF-e send converter
 * also recognises.
 */
package br.com.zenmeren.conversor.mdfe.retorno.sefaz;

import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.ConversorEnvioMDFeXmlSefaz;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EEnvioImpressao;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEnvioImpressao;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.me.retorno.oobj.GeradorRespostaOobjUtil;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.Data;
import br.inf.portalfiscal.mdfe3_00.RetConsReciMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.TProtMDFe;
import br.inf.portalfiscal.mdfe3_00.TRetConsReciMDFe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class GeradorRespostaImpressaoMDFeXmlSefaz implements GeradorRespostas {

  private static Logger log = Logger.getLogger(GeradorRespostaImpressaoMDFeXmlSefaz.class);

  @Override
  public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
    // The cast relies on reconhece having admitted only EEnvelopeEnvioImpressao messages; any
    // other type would throw ClassCastException here.
    EEnvioImpressao imp = ((EEnvelopeEnvioImpressao) env).getEnvioImpressao();
    ChaveAcesso ch = imp.getChaveAcesso();
    if (imp.getTipoEmissao() == TIPO_EMISSAO.SEFAZ_NORMAL) {
      log.debug("Mensagem de impressao MDF-e Sefaz nao eh de contingencia e nao gerara "
              + "resposta: " + ch);
      return new ArrayList<EMensagemCrua>();
    }
    RetConsReciMDFeDocument retDoc = RetConsReciMDFeDocument.Factory.newInstance();
    TRetConsReciMDFe ret = retDoc.addNewRetConsReciMDFe();
    
    Long idLote;
    try {
      // When the batch id cannot be read, the catch falls back to 1. If getIdLote returns null
      // instead, the Id below becomes "ID" plus the unmasked key.
      idLote = GeradorRespostaOobjUtil.getIdLote(env);
    } catch (IDLoteInvalidoException e) {
      // caso nao consiga recuperar o idLote usa 1
      idLote = 1L;
    }

    // Both the outer cStat and the protocol cStat come from the same contingency Mensagem, while
    // the outer xMotivo names the emission type's value.
    Mensagem cstat = MensagemBuilder.mensagemEmissaoEmContingenciaOobj(MODELO_ME.MDFE);
    ret.setCStat(cstat.getCodigoString());
    ret.setXMotivo("Emissão em contingência. Tipo Emissão: "
            + imp.getTipoEmissao().getValue());
    TProtMDFe.InfProt inf = ret.addNewProtMDFe().addNewInfProt();
    inf.setId(idLote != null ? idLote.toString() : ("ID" + ch.getNoMask()));
    inf.setChMDFe(ch.getNoMask());
    // The receipt time is the moment the reply is generated, formatted with the emitting UF's
    // timezone.
    inf.setDhRecbto(Data.formatarDataXmlRetornoWithTimezone(new Date(), ch.getUfEmitente()));
    inf.setCStat(cstat.getCodigoString());
    inf.setXMotivo("MDF-e emitido em contingência");
    return RetornoUtil.gerarListMensagemCrua(
            getNomeArqRetorno(env), gerarConteudo(retDoc));
  }

  protected String gerarConteudo(RetConsReciMDFeDocument retDoc) {
    return XmlBeanUtil.xmlText(retDoc);
  }
  
  protected String getNomeArqRetorno(EMensagemCrua env) {
    // The boolean read from MEConfig is passed to RetornoUtil along with the envelope to decide
    // the reply file name.
    return RetornoUtil.getNomeArquivoRetorno(env, MEConfig.getInstance().getBoolean(
            MEConfig.ME_KEYS.RETORNO_REMOVER_ZEROS_ESQUERDA_ID));
  }

  @Override
  public boolean reconhece(EMensagemCrua env) {
    if (env instanceof EEnvelopeEnvioImpressao && ConversorEnvioMDFeXmlSefaz.getInstance(
            null).reconhece(env)) {
      return true;
    }
    return false;
  }
}
