package br.com.zenmeren.conversor.cte.recepcao.sefaz.util;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.DigitoVerificadorInvalidoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.nfe.CtesNFE;
import br.com.zenmeren.nfe.util.ChaveAcessoUtil;
import br.com.zenmeren.nfe.util.XmlBeanUtil;
import br.com.zenmeren.util.Texto;
import br.com.zenmeren.util.UCpfCnpj;
import br.inf.portalfiscal.cte2_00.EnviCTeDocument;
import br.inf.portalfiscal.cte2_00.TAmb;
import br.inf.portalfiscal.cte2_00.TCTe;
import br.inf.portalfiscal.cte2_00.TModCT;
import br.inf.portalfiscal.cte2_00.TProcEmi;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Classe utilizada para aplicar especificamente para CTE versao 2.00 os ajustes no XML de envio no layout SEFAZ.
 */
public class PreConversorEnvioCTeXmlSefazNormalizerV2_00 extends PreConversorEnvioCTeXmlSefazNormalizerV1_04 {
  
  private static Logger log = Logger.getLogger(PreConversorEnvioCTeXmlSefazNormalizerV2_00.class);
  
  @Override
  protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
    
    EnviCTeDocument enviCTe;
    try {
      enviCTe = EnviCTeDocument.Factory.parse(emsg.getConteudo(),
          new XmlOptions().setDocumentType(EnviCTeDocument.type));
    } catch (XmlException e) {
      // Any parse failure is reported as a schema rejection carrying the parser message.
      throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
          "Erro no parse do xmlbeans SEFAZ: " + e.getMessage(), e);
    }
    
    ajustarCTE2_00(enviCTe);
    atualizarConteudoCustomComEmail(enviCTe, ecustom);
    
    // Substitui o nome dos participantes caso o CTE esteja em ambiente de homologacao.
    tratarParticipantesHomologacao(enviCTe);
    
    // Serialized after every adjustment, so all changes above reach the returned XML. The e-mail
    // list travels in ecustom instead.
    return XmlBeanUtil.xmlText(enviCTe);
  }
  
  /**
   * Ajusta detalhes do CTE para caso precise ser entregue diretamente para a SEFAZ
   * 
   * @param enviCTe
   */
  private void ajustarCTE2_00(EnviCTeDocument enviCTe) throws ConversaoException {
    
    // Only the first CTe of the batch is normalized. The e-mail and homologation steps also read
    // only index 0.
    TCTe cte = enviCTe.getEnviCTe().getCTeArray(0);
    TCTe.InfCte infCTe = cte.getInfCte();
    
    /* Versao no formato 2.00. */
    cte.getInfCte().setVersao(getVersaoME().getVersao());
    
    /* [B12] */
    TCTe.InfCte.Ide ide = infCTe.getIde();
    // Model 57 is used only when none was informed; an informed model is kept.
    if (ide.getMod() == null) {
      ide.setMod(TModCT.X_57);
    }
    
    /* Indicador do processo de emissao do CT-e */
    ide.setProcEmi(TProcEmi.Enum.forString(CtesNFE.ProcEmissao.APLIC_CONTRIBUINTE.getValue() + ""));
    
    /* Valores se nao tiver preenchidos sao gerados */
    // Runs first because dhEmi supplies the year and month of the access key.
    ajustarOutros(infCTe);
    
    // Must run before the Id is built below, because the access key read there includes cCT and
    // cDV. A missing cCT is generated here, and a missing cDV is computed here.
    definirCodigoNumerico(infCTe);
    
    /* Id no formato "CTe" seguido da chave de acesso completa. */
    String chCTe = ChaveAcessoUtil.montarChaveAcesso(cte);
    infCTe.setId("CTe" + chCTe);
    
    /* Versao do modal */
    if (infCTe.getInfCTeNorm() != null && infCTe.getInfCTeNorm().getInfModal() != null
            && infCTe.getInfCTeNorm().getInfModal().getVersaoModal() == null) {
      // Filled with the layout version only when the modal block exists and has no versaoModal of
      // its own.
      infCTe.getInfCTeNorm().getInfModal().setVersaoModal(getVersaoME().getVersao());
    }
  }
  
  private void definirCodigoNumerico(TCTe.InfCte infCTe) throws ConversaoException {
    /* [B02] Codigo numerico que compoe a Chave de Acesso: */
    TCTe.InfCte.Ide ide = infCTe.getIde();
    String cnfOrig = ide.getCCT();
    if (cnfOrig == null) {
      // The generated code is derived from the partial access key, so the fields feeding that key
      // (such as mod, defaulted earlier) have to be filled before this call.
      ide.setCCT(gerarCodigoNumerico2_00(infCTe));
    } else if (cnfOrig.length() > 8) {
      throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
          "cCT informado tem 9 digitos, mas na versao 2.00 deve ter somente 8.");
    }
    
    /* [B11] Digito verificador que compoe a Chave de Acesso: */
    String cdvOrig = ide.getCDV();
    if (cdvOrig == null) {
      /* Preenche provisoriamente com 0 para montar a chave usada no calculo. */
      ide.setCDV(String.valueOf(0));
    }
    
    /* Recalcula o digito verificador e rejeita se o informado for diferente. */
    String cdvCalculado = ChaveAcesso.calculaDigitoVerificador(ChaveAcessoUtil.montarChaveAcesso(infCTe));
    // A cDV sent by the caller is only checked, never kept as is. Any mismatch rejects the
    // message, reporting both the informed and the computed digit. When no cDV was sent, the
    // computed digit is simply stored.
    if (cdvOrig != null && !cdvCalculado.equals(cdvOrig)) {
      throw new DigitoVerificadorInvalidoException(
          MensagemBuilder.mensagemRejeicaoDigitoVerificadorInvalidoOobj(cdvOrig, cdvCalculado));
    }
    ide.setCDV(cdvCalculado);
  }
  
  private String gerarCodigoNumerico2_00(TCTe.InfCte infCte) {
    return new ChaveAcesso(ChaveAcessoUtil.montarChaveAcessoParcial(infCte), getVersaoME()).gerarCodigoNumericoHash();
  }
  
  private void ajustarOutros(TCTe.InfCte infCTe) throws ConversaoException {
    
    TCTe.InfCte.Ide ide = infCTe.getIde();
    
    /* [B09] Data e Hora de emissao do Documento Fiscal */
    if (ide.getDhEmi() == null) {
      // Filled only when missing, before the access key and Id are built.
      ide.setDhEmi(ConversorUtil.getInstance().ajustarHoraEmissaoCTe());
    }
  }
  
  /**
   * Trata partes do XML quando o CT-e esta em modo de homologacao.<br>
   * Altera a razao social dos participantes para 'CT-E EMITIDO EM AMBIENTE DE HOMOLOGACAO - SEM VALOR
   * FISCAL'.
   */
  private void tratarParticipantesHomologacao(EnviCTeDocument enviCTe) {
    TCTe tCTe = enviCTe.getEnviCTe().getCTeArray(0);
    TCTe.InfCte inf = tCTe.getInfCte();
    TAmb.Enum xamb = inf.getIde().getTpAmb();
    TIPO_AMBIENTE ambNota = null;
    
    TIPO_AMBIENTE ambAplicacao = getAmbienteAplicacao(new UCpfCnpj(inf.getEmit().getCNPJ()));
    // When tpAmb is absent, the application's environment for this emitter stands in for it.
    if (xamb != null) {
      ambNota = TIPO_AMBIENTE.fromValue(xamb.toString());
    } else {
      ambNota = ambAplicacao;
    }
    
    // Substitui o nome dos participantes caso o CTE esteja em ambiente de homologacao.
    if (TIPO_AMBIENTE.HOMOLOGACAO.equals(ambNota) || TIPO_AMBIENTE.HOMOLOGACAO.equals(ambAplicacao)) {
      
      // Either the document's tpAmb or the application's environment is enough to trigger the
      // renaming. A document marked as production is still renamed when the application runs in
      // homologation.
      String xNome = "CT-E EMITIDO EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
      
      // Only rem, exped, receb and dest are renamed. The emitter and toma4 keep their names, and
      // absent participants are skipped.
      if (inf.getRem() != null) {
        inf.getRem().setXNome(xNome);
      }
      if (inf.getExped() != null) {
        inf.getExped().setXNome(xNome);
      }
      if (inf.getReceb() != null) {
        inf.getReceb().setXNome(xNome);
      }
      if (inf.getDest() != null) {
        inf.getDest().setXNome(xNome);
      }
    }
  }
  
  @Override
  public VERSAO_ME getVersaoME() {
    // This value is written to infCte and versaoModal and is passed to the code generator.
    return VERSAO_ME.CTE_2_00;
  }
  
  /**
   * Atualiza o campo de conteudoCustomizado com e-mail de copia para utilizacao pelo conversor ERP para CT-e.
   */
  private void atualizarConteudoCustomComEmail(EnviCTeDocument envi, EConteudoCustomizado ecustom) {
    
    List<String> listaEmails = new ArrayList<String>();
    StringBuilder novoXmlCustom = new StringBuilder();
    TCTe.InfCte infCTe = envi.getEnviCTe().getCTeArray(0).getInfCte();
    
    extrairEmailsComplObsCont(infCTe, listaEmails);
    extrairEmailsPartesInteressadas(infCTe, listaEmails);
    
    // ecustom is changed only when at least one e-mail was found, and the new block is merged into
    // the existing custom XML rather than replacing it.
    if (!listaEmails.isEmpty()) {
      String contCustom = null;
      String listaString = XmlBeanUtil.escapeEComercial(Texto.merge(listaEmails, ",", true)).replace("<", "&lt;").replace(">", "&gt;");
      
      novoXmlCustom.append("<conteudoCustomizado>");
      novoXmlCustom.append("<emailCopia xmlns=\"http://www.zenmeren.com.br/nfe\">");
      novoXmlCustom.append("<listaEmails>");
      novoXmlCustom.append(listaString);
      novoXmlCustom.append("</listaEmails>");
      novoXmlCustom.append("<enviarDanfe/>");
      novoXmlCustom.append("</emailCopia>");
      novoXmlCustom.append("</conteudoCustomizado>");
      
      contCustom = ConversorUtil.getInstance().mergeConteudoCustomizado(ecustom.getXmlConteudoCustomizado(),
          novoXmlCustom.toString());
      
      ecustom.setXmlConteudoCustomizado(contCustom);
    }
  }
  
  /**
   * Extrai os emails de copia contidos no ObsCont.
   * 
   * @param infCTe
   * @param listaEmails
   */
  private void extrairEmailsComplObsCont(TCTe.InfCte infCTe, List<String> listaEmails) {
    /*
     * Olhamos se tem informacao <infCTe><compl><obsCont> com xCampo emailDest ou emailTransportador e copiamos o valor
     * para dentro do conteudoCustomizado
     */
    if (!infCTe.isSetCompl() || infCTe.getCompl().getObsContArray() == null
            || infCTe.getCompl().getObsContArray().length <= 0) {
      return;
    }
    for (TCTe.InfCte.Compl.ObsCont obsCont : infCTe.getCompl().getObsContArray()) {
      // xCampo is compared ignoring case, so "EMAILDEST" matches too. All other obsCont entries
      // are ignored.
      if ("emailDest".equalsIgnoreCase(obsCont.getXCampo()) || "emailTransportador".equalsIgnoreCase(
              obsCont.getXCampo())) {
        // obsCont com xCampo="emailDest" ou "emailTransportador"
        
        // Recupera o valor do obsCont e coloca na lista.
        // Este valor deve estar como texto corrido mesmo, podendo ter mais do que um email separado por virgula.
        String[] emailsCopia = obsCont.getXTexto().split(",");
        for (String email : emailsCopia) {
          listaEmails.add(email.trim());
        }
      }
    }
    // As called from atualizarConteudoCustomComEmail, the list starts empty and participant
    // e-mails are added afterwards. A non-empty list here therefore means obsCont supplied at
    // least one entry.
    if (!listaEmails.isEmpty()) {
      log.debug("extraindo de infCTe/compl/obsCont e-mails informados pelo ERP");
    }
  }
  
  /**
   * Extrai os enderecos de email de cada parte citada na CT-e
   * 
   * @param infCTe Detalhes do conhecimento de transporte eletronico.
   * @param listaEmails Colecao que recebera os enderecos de email de cada parte
   */
  private void extrairEmailsPartesInteressadas(TCTe.InfCte infCTe, List<String> listaEmails) {
    // Emails do tomador
    if (infCTe.getIde().isSetToma4()) {
      TCTe.InfCte.Ide.Toma4 toma4 = infCTe.getIde().getToma4();
      if (toma4.isSetEmail()) {
        listaEmails.add(toma4.getEmail().trim());
      }
    }
    
    if (infCTe.isSetRem()) {
      TCTe.InfCte.Rem rem = infCTe.getRem();
      if (rem.isSetEmail()) {
        listaEmails.add(rem.getEmail().trim());
      }
    }
    
    if (infCTe.isSetExped()) {
      TCTe.InfCte.Exped exped = infCTe.getExped();
      if (exped.isSetEmail()) {
        listaEmails.add(exped.getEmail().trim());
      }
    }
    
    if (infCTe.isSetReceb()) {
      TCTe.InfCte.Receb receb = infCTe.getReceb();
      if (receb.isSetEmail()) {
        listaEmails.add(receb.getEmail().trim());
      }
    }
    
    if (infCTe.isSetDest()) {
      TCTe.InfCte.Dest dest = infCTe.getDest();
      if (dest.isSetEmail()) {
        listaEmails.add(dest.getEmail().trim());
      }
    }
  }
}
