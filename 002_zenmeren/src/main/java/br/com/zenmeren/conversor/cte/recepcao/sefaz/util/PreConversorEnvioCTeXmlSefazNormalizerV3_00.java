package br.com.zenmeren.conversor.cte.recepcao.sefaz.util;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.ChaveAcessoUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.CtesNFE;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.Texto;
import br.com.zenmeren.util.UCpfCnpj;
import br.com.zenmeren.util.UF;
import br.inf.portalfiscal.cte3_00.EnviCTeDocument;
import br.inf.portalfiscal.cte3_00.TAmb;
import br.inf.portalfiscal.cte3_00.TCTe;
import br.inf.portalfiscal.cte3_00.TModCT;
import br.inf.portalfiscal.cte3_00.TProcEmi;
import br.inf.portalfiscal.cte3_00.TRespTec;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Classe utilizada para aplicar especificamente para CTE versao 3.00 os ajustes no XML de envio no layout SEFAZ.
 */
public class PreConversorEnvioCTeXmlSefazNormalizerV3_00 extends PreConversorEnvioCTeXmlSefazNormalizerV2_00 {
  private static final Logger LOG = Logger.getLogger(PreConversorEnvioCTeXmlSefazNormalizerV3_00.class);
  
  /**
   * Replaces the 2.00 flow entirely without calling it. The helpers below repeat the 2.00 steps
   * against the 3.00 schema types, adding tpEmis, infRespTec and UF-based timezones.
   */
  @Override
  protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws
          ConversaoException {
    
    EnviCTeDocument enviCTe;
    try {
      enviCTe = EnviCTeDocument.Factory.parse(emsg.getConteudo(),
          new XmlOptions().setDocumentType(EnviCTeDocument.type));
    } catch (XmlException e) {
      // Any parse failure becomes a schema rejection carrying the parser message.
      throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
          "Erro no parse do xmlbeans SEFAZ: " + e.getMessage(), e);
    }
    
    ajustarCTE3_00(enviCTe);
    atualizarConteudoCustomComEmail3_00(enviCTe, ecustom);
    
    // Substitui o nome dos participantes caso o CTE esteja em ambiente de homologacao.
    tratarParticipantesHomologacaoV3_00(enviCTe);
    preencherInformacoesResponsavelTecnico(enviCTe);
    return XmlBeanUtil.xmlText(enviCTe);
  }
  
  /**
   * Unlike the other steps, this runs over every CTe in the batch. It reads dhEmi, so it must stay
   * after ajustarCTE3_00, which may have just filled that date for the first CTe.
   */
  protected void preencherInformacoesResponsavelTecnico(EnviCTeDocument enviCTe) {
    LOG.info("Iniciando preenchimento do Responsavel Tecnico (infRespTec)...");
    
    for (final TCTe tcte : enviCTe.getEnviCTe().getCTeArray()) {
      final TCTe.InfCte infCTe = tcte.getInfCte();
      final TCTe.InfCte.Emit emit = infCTe.getEmit();
      final TCTe.InfCte.Ide ide = infCTe.getIde();
      
      // cUF is looked up through its string form to obtain the emitter's UF for the rule below.
      final UF ufEmitente = UF.fromCodigo(ide.getCUF().toString());
      
      if (devePreencherInformacoesResponsavelTecnico(ufEmitente, emit.getCNPJ(),
              Data.parseDataXml(ide.getDhEmi()))) {
        
        /* Deleta as informações do responsável técnico se já houver */
        if (infCTe.isSetInfRespTec()) {
          // Removing first keeps a single infRespTec block, because addNewInfRespTec appends a new
          // element instead of reusing the existing one.
          infCTe.unsetInfRespTec();
        }
        
        // The block is always filled with the same fixed contact data, whatever the emitter.
        TRespTec infRespTec = infCTe.addNewInfRespTec();
        infRespTec.setCNPJ("11222333000181");
        infRespTec.setXContato("Contato Responsavel Exemplo");
        infRespTec.setEmail("suporte@empresa.example");
        infRespTec.setFone("1100000000");
      }
      
    }
    LOG.info("Preenchimento do Responsavel Tecnico (infRespTec) finalizado");
  }
  
  private void ajustarCTE3_00(EnviCTeDocument enviCTe) throws ConversaoException {
    
    // Only the first CTe is normalized here, and the e-mail and homologation steps also read only
    // index 0.
    TCTe cte = enviCTe.getEnviCTe().getCTeArray(0);
    TCTe.InfCte infCTe = cte.getInfCte();
    
    /* Versao no formato 3.00. */
    cte.getInfCte().setVersao(getVersaoME().getVersao());
    
    /* [B12] */
    TCTe.InfCte.Ide ide = infCTe.getIde();
    // Model 57 is used only when none was informed.
    if (ide.getMod() == null) {
      ide.setMod(TModCT.X_57);
    }
    
    /* Indicador do processo de emissao do CT-e */
    ide.setProcEmi(TProcEmi.Enum.forString(CtesNFE.ProcEmissao.APLIC_CONTRIBUINTE.getValue()));
    
    /* Tipo de emissao: normal se nao informado */
    if (ide.getTpEmis() == null) {
      // Defaults to normal emission only when missing, and is set before the access key is
      // assembled below.
      ide.setTpEmis(TCTe.InfCte.Ide.TpEmis.Enum.forString(TIPO_EMISSAO.SEFAZ_NORMAL.getValueString()));
    }
    
    /* Valores se nao tiver preenchidos sao gerados */
    ajustarOutros3_00(infCTe);
    
    // Must run before the Id is built below, since the access key includes cCT and cDV. A missing
    // cCT is generated, and a missing cDV is computed.
    definirCodigoNumericoV3_00(infCTe);
    
    /* Id no formato "CTe" seguido da chave de acesso completa. */
    String chCTe = ChaveAcessoUtil.montarChaveAcesso(cte);
    infCTe.setId("CTe" + chCTe);
    
    /* Versao do modal */
    if (infCTe.getInfCTeNorm() != null && infCTe.getInfCTeNorm().getInfModal() != null
            && infCTe.getInfCTeNorm().getInfModal().getVersaoModal() == null) {
      // Filled only when the modal block exists and lacks its own versaoModal.
      infCTe.getInfCTeNorm().getInfModal().setVersaoModal(getVersaoME().getVersao());
    }
  }
  
  private void definirCodigoNumericoV3_00(TCTe.InfCte infCTe) throws ConversaoException {
    /* [B02] Codigo numerico que compoe a Chave de Acesso: */
    TCTe.InfCte.Ide ide = infCTe.getIde();
    String cnfOrig = ide.getCCT();
    if (cnfOrig == null) {
      // The generated code comes from the partial access key, so mod and tpEmis are set above
      // before this call.
      ide.setCCT(gerarCodigoNumerico3_00(infCTe));
    } else if (cnfOrig.length() > 8) {
      throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
          "cCT informado tem 9 digitos, mas na versao 3.00 deve ter somente 8.");
    }
    
    /* [B11] Digito verificador que compoe a Chave de Acesso: */
    String cdvOrig = ide.getCDV();
    if (cdvOrig == null) {
      /* Preenche provisoriamente com 0 para montar a chave usada no calculo. */
      ide.setCDV(String.valueOf(0));
    }
    
    /* Recalcula o digito verificador e rejeita se o informado for diferente. */
    String dv = ChaveAcesso.calculaDigitoVerificador(ChaveAcessoUtil.montarChaveAcesso(infCTe));
    // A mismatching cDV is rejected with a schema-failure message that tells the sender to omit
    // the digit so it is calculated automatically.
    if (cdvOrig != null && !dv.equals(cdvOrig)) {
      throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), String.format(
              "Digito verificador da chave de acesso especificado no arquivo '%s' nao corresponde ao correto: '%s'. " +
                      "Nao informe o digito verificador para que o sistema calcule automaticamente.",
              cdvOrig, dv));
    }
    ide.setCDV(dv);
  }
  
  private String gerarCodigoNumerico3_00(TCTe.InfCte infCte) {
    return new ChaveAcesso(ChaveAcessoUtil.montarChaveAcessoParcial(infCte), getVersaoME()).gerarCodigoNumericoHash();
  }
  
  private void ajustarOutros3_00(TCTe.InfCte infCTe) {
    
    TCTe.InfCte.Ide ide = infCTe.getIde();
    
    /* [B09] Data e Hora de emissao do Documento Fiscal */
    if (ide.getDhEmi() == null) {
      // The default emission time is now, formatted with the timezone of the emitter's UF taken
      // from cUF.
      ide.setDhEmi(Data.formatarDataXmlRetornoWithTimezone(new Date(),
              UF.fromCodigo(infCTe.getIde().getCUF().toString())));
    }
  }
  
  /**
   * Trata partes do XML quando o CT-e esta em modo de homologacao.<br>
   * Altera a razao social dos participantes para 'CT-E EMITIDO EM AMBIENTE DE HOMOLOGACAO - SEM VALOR
   * FISCAL'.
   */
  private void tratarParticipantesHomologacaoV3_00(EnviCTeDocument enviCTe) {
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
      
      // Either environment being homologation triggers the renaming, even when tpAmb says
      // production.
      String xNome = "CT-E EMITIDO EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
      
      // Only rem, exped, receb and dest are renamed; absent participants are skipped.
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
    return VERSAO_ME.CTE_3_00;
  }
  
  /**
   * Atualiza o campo de conteudoCustomizado com e-mail de copia para utilizacao pelo conversor ERP para CT-e.
   */
  private void atualizarConteudoCustomComEmail3_00(EnviCTeDocument envi, EConteudoCustomizado ecustom) {
    
    List<String> listaEmails = new ArrayList<String>();
    StringBuilder novoXmlCustom = new StringBuilder();
    TCTe.InfCte infCTe = envi.getEnviCTe().getCTeArray(0).getInfCte();
    
    extrairEmailsComplObsContV3_00(infCTe, listaEmails);
    extrairEmailsPartesInteressadasV3_00(infCTe, listaEmails);
    
    // ecustom is changed only when e-mails were found, and the block is merged into the existing
    // custom XML.
    if (!listaEmails.isEmpty()) {
      // Escaping "&", "<" and ">" is needed because the addresses are concatenated raw into an XML
      // string. An unescaped one would leave the fragment malformed before the merge.
      String listaString = XmlBeanUtil.escapeEComercial(Texto.merge(listaEmails, ",", true))
              .replace("<", "&lt;").replace(">", "&gt;");
      
      novoXmlCustom.append("<conteudoCustomizado>");
      novoXmlCustom.append("<emailCopia xmlns=\"http://www.zenmeren.com.br/nfe\">");
      novoXmlCustom.append("<listaEmails>");
      novoXmlCustom.append(listaString);
      novoXmlCustom.append("</listaEmails>");
      // Unlike the 2.00 block, no enviarDanfe element is added.
      novoXmlCustom.append("</emailCopia>");
      novoXmlCustom.append("</conteudoCustomizado>");
      
      String contCustom = ConversorUtil.getInstance()
              .mergeConteudoCustomizado(ecustom.getXmlConteudoCustomizado(), novoXmlCustom.toString());
      
      ecustom.setXmlConteudoCustomizado(contCustom);
    }
  }
  
  /**
   * Extrai os emails de copia contidos no ObsCont.
   * 
   * @param infCTe
   * @param listaEmails
   */
  private void extrairEmailsComplObsContV3_00(TCTe.InfCte infCTe, List<String> listaEmails) {
    /*
     * Olhamos se tem informacao <infCTe><compl><obsCont> com xCampo emailDest ou emailTransportador e copiamos o valor
     * para dentro do conteudoCustomizado
     */
    if (!infCTe.isSetCompl() || infCTe.getCompl().getObsContArray() == null
            || infCTe.getCompl().getObsContArray().length <= 0) {
      return;
    }
    for (TCTe.InfCte.Compl.ObsCont obsCont : infCTe.getCompl().getObsContArray()) {
      // xCampo is matched ignoring case; all other obsCont entries are ignored.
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
    // This runs before participant e-mails are added, so a non-empty list here came from obsCont.
    if (!listaEmails.isEmpty()) {
      LOG.debug("extraindo de infCTe/compl/obsCont e-mails informados pelo ERP");
    }
  }
  
  /**
   * Extrai os enderecos de email de cada parte citada na CT-e
   * 
   * @param infCTe Detalhes do conhecimento de transporte eletronico.
   * @param listaEmails Colecao que recebera os enderecos de email de cada parte
   */
  private void extrairEmailsPartesInteressadasV3_00(TCTe.InfCte infCTe, List<String> listaEmails) {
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
