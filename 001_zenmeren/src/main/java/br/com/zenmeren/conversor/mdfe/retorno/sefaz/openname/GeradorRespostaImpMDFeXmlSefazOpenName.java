/*
 * Builds an mdfeProc reply for a print request of an MDF-e emitted in contingency. It parses the
 * MDF-e from the request's XML and wraps it with a protMDFe whose cStat and xMotivo come from the
 * contingency Mensagem, then returns the result as raw messages. Requests with normal emission get
 * an empty list. reconhece accepts only print envelopes recognised by
 * ConversorEnvioMDFeXmlSefazOpenName.
 */
package br.com.zenmeren.conversor.mdfe.retorno.sefaz.openname;

import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.openname.ConversorEnvioMDFeXmlSefazOpenName;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EEnvioImpressao;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEnvioImpressao;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.util.Data;
import br.inf.portalfiscal.mdfe3_00.EnviMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.MDFeDocument;
import br.inf.portalfiscal.mdfe3_00.MdfeProcDocument;
import br.inf.portalfiscal.mdfe3_00.TMDFe;
import br.inf.portalfiscal.mdfe3_00.TProtMDFe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class GeradorRespostaImpMDFeXmlSefazOpenName implements GeradorRespostas {

  private static final Logger LOG = Logger.getLogger(
          GeradorRespostaImpMDFeXmlSefazOpenName.class);

  @Override
  public boolean reconhece(EMensagemCrua env) {
    if (env instanceof EEnvelopeEnvioImpressao && ConversorEnvioMDFeXmlSefazOpenName.getInstance(
            null).reconhece(env)) {
      return true;
    }
    return false;
  }

  @Override
  public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
    try {
      // The cast relies on reconhece having admitted only EEnvelopeEnvioImpressao messages.
      EEnvioImpressao imp = ((EEnvelopeEnvioImpressao) env).getEnvioImpressao();
      ChaveAcesso ch = imp.getChaveAcesso();
      if (imp.getTipoEmissao() == TIPO_EMISSAO.SEFAZ_NORMAL) {
        LOG.debug("Mensagem de impressao MDFe Sefaz Open-Name nao eh de contingencia e nao "
                + "gerara resposta: " + ch);
        return new ArrayList<EMensagemCrua>();
      }
      // Parsing can throw XmlException, which the catch below logs before the method returns null,
      // so callers get null rather than an empty list when the XML cannot be read.
      TMDFe tmdFe = extrairTMDFeDocumento(imp);
      MdfeProcDocument procDocument = MdfeProcDocument.Factory.newInstance();
      MdfeProcDocument.MdfeProc mdfeProc = procDocument.addNewMdfeProc();
      mdfeProc.setMDFe(tmdFe);
      // getMdfeProc returns the mdfeProc element just added, so the protocol sits beside the MDF-e
      // inside it.
      TProtMDFe protMDFe = procDocument.getMdfeProc().addNewProtMDFe();
      TProtMDFe.InfProt infProt = protMDFe.addNewInfProt();
      // tpAmb is copied only when the MDF-e's ide has one, while verAplic always takes the ide's
      // verProc.
      if (tmdFe.getInfMDFe().getIde().getTpAmb() != null) {
        infProt.setTpAmb(tmdFe.getInfMDFe().getIde().getTpAmb());
      }
      infProt.setVerAplic(tmdFe.getInfMDFe().getIde().getVerProc());
      infProt.setChMDFe(imp.getChaveAcesso().getNoMask());
      Mensagem cstat = MensagemBuilder.mensagemEmissaoEmContingenciaOobj();
      // dhRecbto is the current time, formatted with Data.formatarDataWithTimezone, which is given
      // no UF.
      infProt.setDhRecbto(Data.formatarDataWithTimezone(Calendar.getInstance().getTime()));
      infProt.setCStat(cstat.getCodigoString());
      infProt.setXMotivo(cstat.getDescricao());
      List<EMensagemCrua> msgs = RetornoUtil.gerarListMensagemCrua(
              RetornoUtil.getNomeArquivoRetorno(env), XmlBeanUtil.xmlText(procDocument));
      return msgs;
    } catch (XmlException e) {
      LOG.error("Ocorreu um erro ao parsear o XML", e);
    }
    return null;
  }
  
  /**
   * Accepts either a bare MDFe document or an enviMDFe batch. It first parses the text as MDFe,
   * and when that yields no MDFe element it parses the same text as enviMDFe and takes the MDFe
   * inside. Parse errors propagate to the caller.
   */
  private TMDFe extrairTMDFeDocumento(EEnvioImpressao imp) throws XmlException {
    String xmlVigente = imp.getXml();
    MDFeDocument mdfe = MDFeDocument.Factory.parse(
            xmlVigente, new XmlOptions().setDocumentType(MDFeDocument.type));
    TMDFe tmdFe = mdfe.getMDFe();
    if (tmdFe == null) {
      EnviMDFeDocument enviMDFeDocument = EnviMDFeDocument.Factory.parse(
              xmlVigente, new XmlOptions().setDocumentType(EnviMDFeDocument.type));
      tmdFe = enviMDFeDocument.getEnviMDFe().getMDFe();
    }
    return tmdFe;
  }

}
