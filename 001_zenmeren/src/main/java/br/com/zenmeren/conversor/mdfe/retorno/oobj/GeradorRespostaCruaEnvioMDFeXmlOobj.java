/*
 * Builds the rejection reply for an MDF-e submission received in the Oobj XML format, as a
 * retConsReciMDFe document. Its cStat and xMotivo come from the message's ValidacaoException, or
 * the uncatalogued-error message when none is attached. When a config key is on, the original
 * submission is parsed and an infProt carrying a rebuilt access key is added; a failure there is
 * only logged. The XML is returned as a list of raw messages under a configured file name.
 * reconhece accepts messages of exactly EMensagemCrua that the Oobj submission converter
 * recognises.
 */
package br.com.zenmeren.conversor.mdfe.retorno.oobj;

import br.com.zenmeren.conversor.mdfe.recepcao.oobj.ConversorEnvioMDFeXmlOobj;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.mdfe.EnviMDFeDocument;
import br.com.zenmeren.mdfe.RetConsReciMDFeDocument;
import br.com.zenmeren.mdfe.TAmb;
import br.com.zenmeren.mdfe.TMDFe;
import br.com.zenmeren.mdfe.TProtMDFe;
import br.com.zenmeren.mdfe.TRetConsReciMDFe;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.me.recepcao.exception.ValidacaoException;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.ConfigFactoryDelegate;
import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.Version;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;

public class GeradorRespostaCruaEnvioMDFeXmlOobj implements GeradorRespostas {

  private static final Logger LOGGER = Logger.getLogger(GeradorRespostaCruaEnvioMDFeXmlOobj.class);

  /**
   * Delegates to the ConversorUtil singleton, which throws IDLoteInvalidoException when no lot id
   * can be derived.
   */
  public static Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
    return ConversorUtil.getInstance().getIdLote(msg);
  }

  @Override
  public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
    Long id;

    try {
      id = getIdLote(env);
    }
    catch (final IDLoteInvalidoException e) {
      // Falls back to lot id 1 so that a reply is still produced for messages without a usable id.
      id = 1L;
    }

    final ValidacaoException ex = env.getException();
    Mensagem cstat;
    if (ex == null) {
      // With no attached exception, the cause is unknown, so the generic uncatalogued-error
      // rejection is used.
      cstat = MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj();
    }
    else {
      cstat = ex.getMensagem();
    }

    final RetConsReciMDFeDocument retDoc = RetConsReciMDFeDocument.Factory.newInstance();
    final TRetConsReciMDFe ret = retDoc.addNewRetConsReciMDFe();
    ret.setIdLote(id.toString());
    ret.setTpAmb(TAmb.Enum.forString(MEConfig.getInstance().getAmbiente().getValueString()));
    // Uses the latest MDF-e sending version, not the version of the submitted document.
    ret.setVersao(VERSAO_ME.getUltimaVersao(MODELO_ME.MDFE, OPERACAO.ENVIO).getVersao());
    ret.setVerAplic(Version.getSimplifiedVersion());
    ret.setOrigemResp(TRetConsReciMDFe.OrigemResp.O);
    ret.setCStat(cstat.getCodigoString());
    ret.setXMotivo(cstat.getDescricao());

    // Any failure while building infProt is caught and logged, including XmlException and the
    // RuntimeException for a missing emitter. Parsing and key assembly run before protMDFe is
    // added, so a failure there leaves the reply without it.
    if (ConfigFactoryDelegate.getInstance().getBoolean(MEConfig.ME_KEYS.GERADOR_RESPOSTA_OOBJ_GERAR_INFPROT_ARQUIVOS_INVALIDOS)) {
      try {
        adicionarInfProt(ret, env);
      } catch (final Exception e) {
        LOGGER.error(e.getMessage(), e);
      }
    }

    return RetornoUtil.gerarListMensagemCrua(getNomeArqRetorno(env), XmlBeanUtil.xmlText(retDoc));
  }

  private static void adicionarInfProt(TRetConsReciMDFe ret, EMensagemCrua env)
	      throws XmlException {
    // The raw content must have an enviMDFe root; anything else raises XmlException.
    final EnviMDFeDocument envi = EnviMDFeDocument.Factory.parse(env.getConteudo());
    final String chave = montarChaveAcesso(envi);
    final TProtMDFe.InfProt infprot = ret.addNewProtMDFe().addNewInfProt();
    infprot.setChMDFe(chave);
  }

  // chave de acesso: cUF + AAMM + CNPJ + mod + serie + nMDF + tpEmis + cMDF + cDV
  private static String montarChaveAcesso(EnviMDFeDocument enviDoc) {
    // Example: cUF 35, mod 58, serie 1, nMDF 123 and cMDF 1234 give "35" + AAMM + CNPJ + "58" +
    // "001" + "000000123" + tpEmis + "00001234" + cDV.
    final TMDFe.InfMDFe inf = enviDoc.getEnviMDFe().getMDFe().getInfMDFe();
    final TMDFe.InfMDFe.Ide ide = inf.getIde();
    String cnpjEmi = null;
    // The CNPJ is required; without emitter data the key cannot be built, so this throws with the
    // MDF-e number in the message.
    if (inf.getEmit() != null) {
      cnpjEmi = inf.getEmit().getCNPJ();
    } else {
      throw new RuntimeException(String.format("A nota %s não possui os dados do emitente preenchidos.", ide.getNMDF()));
    }

    final StringBuilder sb = new StringBuilder();
    sb.append(ide.getCUF());
    // Takes characters 2–3, the two-digit year, and 5–6, the month, of an ISO-style dhEmi to form
    // AAMM.
    sb.append(new StringBuilder().append(ide.getDhEmi().substring(2, 4)).append(ide.getDhEmi().substring(5, 7)).toString());
    sb.append(cnpjEmi);
    sb.append(StringUtils.leftPad(String.valueOf(ide.getMod()), 2, "0"));
    sb.append(StringUtils.leftPad(String.valueOf(ide.getSerie()), 3, "0"));
    sb.append(StringUtils.leftPad(ide.getNMDF().toString(), 9, "0"));
    // A missing tpEmis defaults to "1".
    sb.append(enviDoc.getEnviMDFe().getMDFe().getInfMDFe().getIde().getTpEmis() != null ?
        enviDoc.getEnviMDFe().getMDFe().getInfMDFe().getIde().getTpEmis().toString() : "1");

    String cnf;
    if (ide.getCMDF() != null) {
      cnf = StringUtils.leftPad(ide.getCMDF().toString(), 8, "0");
      // leftPad never shortens, so a cMDF longer than 8 digits is cut to its last 8, for example
      // 123456789 becomes "23456789".
      if (cnf.length() > 8) {
        cnf = cnf.substring(cnf.length() - 8);
      }
    }
    else {
      // A missing cMDF becomes "00000000".
      cnf = StringUtils.leftPad("", 8, "0");
    }
    sb.append(cnf);
    // A missing check digit is written as "0".
    sb.append(ide.getCDV() != null ? ide.getCDV() : "0");

    return sb.toString();
  }

  protected String getNomeArqRetorno(EMensagemCrua env) {
    // The config flag decides whether leading zeros of the lot id are dropped from the reply file
    // name.
    return RetornoUtil.getNomeArquivoRetorno(env, MEConfig.getInstance().getBoolean(MEConfig.ME_KEYS.RETORNO_REMOVER_ZEROS_ESQUERDA_ID));
  }

  @Override
  public boolean reconhece(EMensagemCrua env) {
    // An exact class match, so subclasses of EMensagemCrua are never handled here.
    if (!env.getClass().equals(EMensagemCrua.class)) {
      return false;
    }

    // Recognition is delegated to the Oobj submission converter, so replies are generated only for
    // messages in that converter's format.
    if (ConversorEnvioMDFeXmlOobj.getInstance(null).reconhece(env)) {
      return true;
    }

    return false;
  }
}
