/*
 * Turns a CT-e batch written against the Oobj 1.04 schema into a SEFAZ 1.04 batch string.
 * preConverterParaString drives converterLoteOobjParaSefaz, which parses the Oobj document,
 * settles the environment and emission type, collects custom content, serializes, swaps the
 * namespace, re-parses the text as the SEFAZ type and lets ajustarCTe fill defaults. The
 * EConteudoCustomizado passed in is shared state: conversion fills it, and when the panel-fiscal
 * flag is on it is extended afterwards with the batch id. The 2.00 and 3.00 classes subclass this
 * one and override the same hooks.
 */
package br.com.zenmeren.conversor.cte.recepcao.oobj.util;

import br.com.zenmeren.cte.TAmb;
import br.com.zenmeren.cte.TEnviCTe;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.UCpfCnpj;
import br.inf.portalfiscal.cte1_04.EnviCTeDocument;
import br.inf.portalfiscal.cte1_04.TCTe;
import br.inf.portalfiscal.cte1_04.TFinCTe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Preconversor que transforma o XML OBJ de entrada da mensagem em um XML na versao do .xsd 1.04.
 */
public class PreConversorEnvioCteXmlOobjToXmlSefazV1_04 
	extends PreConversorEnvioCteXmlOobjToXmlSefazV1_03 {

	private static final Logger LOGGER = Logger.getLogger(PreConversorEnvioCteXmlOobjToXmlSefazV1_04.class);
	
	@Override
	protected String preConverterParaString(EMensagemCrua msg, EConteudoCustomizado ecustom) throws ConversaoException {
		EnviCTeDocument env = null;
		String xmlOriginal = msg.getConteudo();
		
		// An XmlException from either parse is rethrown as an unchecked RuntimeException that
		// keeps the original message and cause, so it does not reach callers as a
		// ConversaoException.
		try {
			env = converterLoteOobjParaSefaz(xmlOriginal, ecustom);
			// The idLote block runs only after conversion, so it is added to whatever custom
			// content conversion already stored.
			if (MEConfig.getInstance().getBoolean(MEConfig.ME_KEYS.CUSTOMIZACAO_TXT_PAINEL_FISCAL_ID_LOTE)) {
				tratarCustomizacaoTxtPaineFiscal(ecustom, xmlOriginal);
			}
		} catch (XmlException e) {
			LOGGER.debug("Erro na conversao: " + e.getMessage(), e);
			throw new RuntimeException("Erro no parse do xmlbeans Oobj: " + e.getMessage(), e);
		}
		
		return XmlBeanUtil.xmlText(env);
	}
	
	/**
	 * Reads the first idLote of 1 to 20 digits straight from the raw XML and wraps it. For
	 * example, <idLote>123</idLote> yields
	 * <customizacaoTxtPaineFiscal><idLote>123</idLote></customizacaoTxtPaineFiscal>. The pattern
	 * matches only an unprefixed idLote tag with no attributes.
	 */
	private void tratarCustomizacaoTxtPaineFiscal(EConteudoCustomizado ecustom, String xmlOriginal){
		//inicio da captura idLote
		final String PATTERN_ID_LOTE_NRREFSIS = "<idLote>([0-9]{1,20})";
		Pattern patternIdLoteNRREFSIS = Pattern.compile(PATTERN_ID_LOTE_NRREFSIS);
		Matcher matcherXML = patternIdLoteNRREFSIS.matcher(xmlOriginal);
		String idLote = null;
		if (matcherXML.find()) {
			idLote = matcherXML.group(1);
		}
		//fim da captura
		
		StringBuilder customizado = new StringBuilder();
		customizado.append("<customizacaoTxtPaineFiscal>");
		customizado.append("<idLote>").append(idLote).append("</idLote>");
		customizado.append("</customizacaoTxtPaineFiscal>");
		
		
		
		// With no custom content yet, a new conteudoCustomizado root is built. Otherwise the block
		// is inserted before every closing conteudoCustomizado tag, and content without that tag
		// is left unchanged.
		if (ecustom.getXmlConteudoCustomizado() == null){
			StringBuilder sb = new StringBuilder();
			sb.append("<conteudoCustomizado>").append(customizado.toString()).append("</conteudoCustomizado>");
			ecustom.setXmlConteudoCustomizado(sb.toString());
			
		}else{
			String custom = ecustom.getXmlConteudoCustomizado();
			String newConteudo = customizado.toString().concat("</conteudoCustomizado>");
			custom = custom.replace("</conteudoCustomizado>",newConteudo);
			ecustom.setXmlConteudoCustomizado(custom);
		}
	}
	
	/**
	 * Converte o lote CT-e Oobj para o lote CT-e SEFAZ v1.04.
	 */
	@SuppressWarnings("deprecation")
	private EnviCTeDocument converterLoteOobjParaSefaz(String loteOobj, EConteudoCustomizado ecustom) 
			throws XmlException{
		LOGGER.debug("parseando lote CT-e Oobj 1.04.");
		
		//1. parsear xmlbeans Oobj
		br.com.zenmeren.cte.EnviCTeDocument envOobj = 
						br.com.zenmeren.cte.EnviCTeDocument.Factory.parse(loteOobj, 
								new XmlOptions().setDocumentType(br.com.zenmeren.cte.EnviCTeDocument.type));
		//2.obter dados no xmlbeans Oobj
		TEnviCTe tEnviOobj = envOobj.getEnviCTe();
		TAmb.Enum xamb = tEnviOobj.getTpAmb();
		TIPO_AMBIENTE ambNota = null;
		// The application environment comes from the emitter CNPJ of the batch's CT-e and is used
		// only when the batch carries no tpAmb.
		TIPO_AMBIENTE ambAplicacao = getAmbiente(new UCpfCnpj(tEnviOobj.getCTe().getInfCte().getEmit().getCNPJ()));
		
		if (xamb != null) {
			ambNota = TIPO_AMBIENTE.fromValue(xamb.toString());
			LOGGER.debug("ERP especificou ambiente do lote: " + ambNota.name());
			// tpAmb is removed from the batch element so it is absent from the serialized text;
			// its value is written into ide of the SEFAZ CT-e further down.
			tEnviOobj.unsetTpAmb();
		} else { //se não foi especificado usa-se o ambAplicacao encontrado
			ambNota = ambAplicacao;
		}
		
		LOGGER.debug("definindo tipo de emissao");
		// Without a tpEmis from the ERP, the emission type defaults to SEFAZ_NORMAL. A given
		// tpEmis is likewise unset from the batch and later copied into ide.
		TIPO_EMISSAO tpEmis = TIPO_EMISSAO.SEFAZ_NORMAL;
		if (tEnviOobj.getTpEmis() != null) { //tipo emissao especificado pelo ERP
			tpEmis = TIPO_EMISSAO.fromValue(tEnviOobj.getTpEmis().toString(), MODELO_ME.CTE);
			LOGGER.debug("ERP especificou forma de emissao do lote: " + tpEmis.name());
			tEnviOobj.unsetTpEmis();
		}
		
		
		LOGGER.debug("extraindo conteudo customizado");
		// Runs before serialization, so any change it makes to the Oobj CT-e is carried into the
		// text parsed as SEFAZ.
		getConteudoCustomizado(ecustom, tEnviOobj.getCTe());
		
		//4.trocar namespace de Oobj para Sefaz
		String loteCTe = XmlBeanUtil.xmlText(envOobj);
		LOGGER.debug("substituindo namespaces");
		// Swapping the inherited namespace constants in the text is what lets the same XML be
		// parsed again under the SEFAZ 1.04 types.
		loteCTe = loteCTe.replace(namespaceCTeOobj, namespaceCTeSefaz);
		LOGGER.debug("parseando xmlbean SEFAZ");
		EnviCTeDocument envi = 
				EnviCTeDocument.Factory.parse(loteCTe, new XmlOptions().setDocumentType(EnviCTeDocument.type));
		
		//define a versao do lote
		envi.getEnviCTe().setVersao(getVersaoME().getVersao());
		
		// Only the first CT-e of the SEFAZ batch receives the environment and emission type.
		TCTe.InfCte.Ide ide = envi.getEnviCTe().getCTeArray(0).getInfCte().getIde();
		//5.definir tipo de ambiente e tipo de emissao
		ide.setTpAmb(br.inf.portalfiscal.cte1_04.TAmb.Enum.forString(ambNota.getValueString()));
		ide.setTpEmis(TCTe.InfCte.Ide.TpEmis.Enum.forString(tpEmis.getValueString()));
		
		getConteudoCustomizado(ecustom, tEnviOobj.getCTe());
		// ajustarCTe works on the re-parsed SEFAZ CT-e, after tpAmb and tpEmis have been set.
		ajustarCTe(envi.getEnviCTe().getCTeArray(0));
		return envi;
	}

	/**
	 * Builds the access-key numeric code from getVersaoME, so the code follows the version the
	 * running class reports.
	 */
	protected String gerarCodigoNumerico() {
		return ChaveAcesso.gerarCodigoNumerico(getVersaoME());
	}
	
	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.CTE_1_04;
	}
	/**
	 * Ignores anything that is not a 1.04 TCTe. It stamps the infCte version, fills dhEmi through
	 * ConversorUtil and tpCTe with X_0 only when they are absent, and always overwrites verProc.
	 */
	@Override
	protected void ajustarCTe( XmlObject xmlObject ) {
		if (!(xmlObject instanceof TCTe)) {
			return;
		}
		TCTe tCte=(TCTe)xmlObject;
		TCTe.InfCte inf = tCte.getInfCte();
		tCte.getInfCte().setVersao(getVersaoME().getVersao());
		
		TCTe.InfCte.Ide ide = inf.getIde();
       if (ide.getDhEmi() == null) {
           ide.setDhEmi(ConversorUtil.getInstance().ajustarHoraEmissaoCTe());
		}

		// valor padrao quando o tpCTe nao foi informado
		if(ide.getTpCTe() == null){
			ide.setTpCTe(TFinCTe.X_0);
		}
		
		//versão do programa
		String verProc = "Oobj-CTE_" + getVersaoSistema();
		// verProc is capped at 20 characters. The 9-character prefix leaves room for 11, so a
		// system version of 1.2.3-SNAPSHOT gives Oobj-CTE_1.2.3-SNAPS.
		ide.setVerProc(verProc.length() > 20 ? verProc.substring(0, 20) : verProc);
	}	
	
}
