/*
 * Reply for an MDF-e batch send recognised by ConversorEnvioMDFeXmlSefazOpenName. It reuses the
 * parent's reply list, then replaces the first reply's content with a proc XML of the batch's
 * first MDF-e.
 */
package br.com.zenmeren.conversor.mdfe.retorno.sefaz.openname;

import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.openname.ConversorEnvioMDFeXmlSefazOpenName;
import br.com.zenmeren.conversor.mdfe.retorno.sefaz.GeradorRespostaEnvioMDFeXmlSefaz;
import br.com.zenmeren.me.entidade.ELotePojo;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeLote;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;

import java.util.List;

import org.apache.log4j.Logger;

public class GeradorRespostaLoteMDFeSefazOpenname extends GeradorRespostaEnvioMDFeXmlSefaz {

  private static final Logger LOG = Logger.getLogger(GeradorRespostaLoteMDFeSefazOpenname.class);

  @Override
  public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
    // The parent builds the reply list and its names; only the content of the first item is
    // changed here.
    List<EMensagemCrua> msgs = super.gerarResposta(env);
    ELotePojo lote = ((EEnvelopeLote) env).getLote();
    // substitui o conteudo do retorno pelo XML proc da primeira ME do lote
    try {
      EMensagemEletronicaPojo primeiraME = lote.getPrimeiraME();
      String xml = primeiraME.getXmlNormalString();
      TIPO_DOCUMENTO tipoDocumento = TIPO_DOCUMENTO.identificaTipoDocumento(xml);
      // Stored XML that is already a proc document is used as is; otherwise montarProcString
      // builds one.
      if (!tipoDocumento.isProc()) {
        xml = primeiraME.montarProcString();
      }
      msgs.get(0).setConteudo(xml);
    } catch (Exception e) {
      LOG.error("Ocorreu um erro ao montar o XML Proc.", e);
    }
    return msgs;
  }

  @Override
  public boolean reconhece(EMensagemCrua env) {
    if (env instanceof EEnvelopeLote && ConversorEnvioMDFeXmlSefazOpenName.getInstance(
            null).reconhece(env)) {
      return true;
    }
    return false;
  }

}
