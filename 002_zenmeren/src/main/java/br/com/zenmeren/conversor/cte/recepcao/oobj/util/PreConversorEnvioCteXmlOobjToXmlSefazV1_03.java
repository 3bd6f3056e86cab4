/*
 * Turns an ERP XML CTe lote into a SEFAZ enviCTe lote at version 1.03. validarMensagemCrua checks
 * the raw text against the ERP schema for the version found in it. converterParaLoteCteSefazString
 * parses the lote, pulls emission type, environment and copy e-mails out of it, swaps the root to
 * the SEFAZ namespace and reparses. converterParaLoteCteSefaz accepts either a lote or a lone CTe,
 * wraps the latter, and runs aprumarVersaoCte, which sets versions, fixed ide fields and a rebuilt
 * access key on each CTe. preConverterParaString then forces homologation when configured and
 * rewrites the lote text from 1.02 to 1.03.
 */
package br.com.zenmeren.conversor.cte.recepcao.oobj.util;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEnvioBase;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.CtesNFE;
import br.com.zenmeren.util.Arquivo;
import br.com.zenmeren.util.Numero;
import br.com.zenmeren.util.UCpfCnpj;
import br.com.zenmeren.util.UF;
import br.com.zenmeren.util.xml.JAXPValidate;
import br.inf.portalfiscal.cte.CTeDocument;
import br.inf.portalfiscal.cte.EnviCTeDocument;
import br.inf.portalfiscal.cte.TAmb;
import br.inf.portalfiscal.cte.TCTe;
import br.inf.portalfiscal.cte.TEnviCTe;
import br.inf.portalfiscal.cte.TModCT;
import br.inf.portalfiscal.cte.TProcEmi;

import java.io.IOException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.xml.sax.SAXException;

public class PreConversorEnvioCteXmlOobjToXmlSefazV1_03 extends AbstractPreConversorEnvioBase {

	/**
	 * Content-type key under which the copy e-mails removed from the CTe are stored as custom
	 * content.
	 */
	public static final String TIPO_CONTEUDO_CUSTOMIZADO = "tpcustom-cte-xmloobj";
	private static final Logger LOGGER = Logger.getLogger(PreConversorEnvioCteXmlOobjToXmlSefazV1_03.class);
	
	
	public static CharSequence namespaceCTeOobj = "http://www.zenmeren.com.br/cte";
	/**
	 * Written into the rebuilt enviCTe start tag so the ERP text reparses as a SEFAZ document.
	 */
	public static CharSequence namespaceCTeSefaz = "http://www.portalfiscal.inf.br/cte";
	
	/**
	 * Looks only at the first CTe: its emitter CNPJ selects the configured environment, and
	 * homologation sets tpAmb again after conversion. An XmlException from the 1.02-to-1.03
	 * rewrite is reported as an ERP schema failure.
	 */
	protected String preConverterParaString(EMensagemCrua msg, EConteudoCustomizado ecustom) throws ConversaoException {
		EnviCTeDocument envi = converterParaLoteCteSefaz(msg, ecustom);
		// aprumar parada da sefaz
		TCTe tcte = envi.getEnviCTe().getCTeArray(0);
		TCTe.InfCte inf = tcte.getInfCte();
		TCTe.InfCte.Ide ide = inf.getIde();
		if (getAmbiente(new UCpfCnpj(inf.getEmit().getCNPJ())) == TIPO_AMBIENTE.HOMOLOGACAO) {
			LOGGER.debug(new StringBuilder("Forçando ambiente de homologacao para cte, conforme parametro AMBIENTE: ").append(inf.getId()).toString());
			ide.setTpAmb(TAmb.Enum.forString(TIPO_AMBIENTE.HOMOLOGACAO.getValueString()));
		}
		String xmlSefaz = XmlBeanUtil.xmlText(envi);
		try {
			return ConversorUtil.getInstance().converterLoteCte102Para103(xmlSefaz);
		} catch (XmlException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e);
		}
	}
	
	@Override
	protected boolean suportaValidacao() {
		return true;
	}

	@Override
	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.CTE_XML_OOBJ;
	}

	@Override
	public FORMATO_INTEGRACAO getFormatoSaida() {
		return FORMATO_INTEGRACAO.CTE_LOTE_SEFAZ;
	}

	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.CTE_1_03;
	}
	
	/**
	 * Lower case "enviCte_v" is used for 1.03 and 1.04 and "enviCTe_v" for other versions. For
	 * example, 1.03 gives cte/schemas/oobj/1.03/enviCte_v1.03.xsd and 2.00 gives
	 * cte/schemas/oobj/2.00/enviCTe_v2.00.xsd. A resource that is not found raises
	 * ConversaoException instead of returning null.
	 */
	protected URL getUrlSchema( String versao) throws ConversaoException {
		StringBuilder caminho = new StringBuilder();
		caminho.append("cte/schemas/oobj/");
		caminho.append(versao);
		String envi = (versao.equals("1.04") || versao.equals("1.03")) ? "/enviCte_v" : "/enviCTe_v";
		caminho.append(envi).append(versao).append(".xsd");
		URL URL_SCHEMA_CTE_OOBJ = Arquivo.getURLRelativaClasspath(caminho.toString());
		if (URL_SCHEMA_CTE_OOBJ == null) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), "Schema Acme-CTe nao encontrado: " + caminho.toString());	
		}
		return URL_SCHEMA_CTE_OOBJ;
	}

	/**
	 * Runs on the raw text before any parsing. I/O problems map to the uncatalogued-error
	 * rejection, and SAX errors (schema violations) map to the schema-failure rejection carrying
	 * the parser's message.
	 */
	@Override
	protected void validarMensagemCrua(String conteudo) throws ConversaoException {
		try {	
			String versaoConteudo = extraiVersaoConteudo(conteudo);
			LOGGER.debug(new StringBuilder("Versão extraída do conteúdo: ").append(versaoConteudo).toString());
			URL urlSchema = getUrlSchema(versaoConteudo);
			LOGGER.debug(new StringBuilder("URL do SCHEMA: ").append(urlSchema).toString());
			JAXPValidate.getInstance().validateSchema(urlSchema, conteudo, true);
		} catch (IOException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), "Erro inesperado na validacao de schema", e);
		} catch (SAXException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
		}
	}
	
	/**
	 * Takes the first versao attribute with digits on both sides of a dot. For versao="1.03" the
	 * match is versao="1.03", and removing versao= and the quotes leaves 1.03. Without a match the
	 * whole content is returned as the version string.
	 */
	protected String extraiVersaoConteudo(String conteudo) {
	      String regex = "versao=\"(\\d+\\.\\d+)\"";
	      Pattern pattern = Pattern.compile(regex);
	      Matcher matcher = pattern.matcher(conteudo);
	      if (matcher.find()) {
	    	  return StringUtils.remove(matcher.group(),"versao=").replaceAll("\"", "");
	      } else {
	          return conteudo;
	      }
	}
	
	/**
	 * Converte a mensagem crua no envelope XML de lote de CTe v1.03 para um envelope Xml de lote de CTe da Sefaz.
	 * 
	 * @throws ConversaoException 
	 */
	protected EnviCTeDocument converterParaLoteCteSefaz(EMensagemCrua msg, EConteudoCustomizado ecustom) throws ConversaoException {
		String xmlSefaz = converterParaLoteCteSefazString(msg, ecustom);
		EnviCTeDocument envidoc;
		// The "<enviCTe" test comes first because a lote's text also contains "<CTe"; only text
		// with no enviCTe tag is handled as a lone CTe.
		if( xmlSefaz.contains("<enviCTe")){
			try {
				XmlOptions xmlOpts = new XmlOptions();
				xmlOpts.setDocumentType(EnviCTeDocument.type);		
				envidoc = EnviCTeDocument.Factory.parse(xmlSefaz, xmlOpts);
				xmlOpts = null;
			} catch (XmlException e) {
				LOGGER.debug(new StringBuilder("Erro na conversao: ").append(e.getMessage()).toString(), e);
				throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), e.getMessage(), e);
			}
		} else if (xmlSefaz.contains("<CTe")){
			try{
				XmlOptions xmlOpts = new XmlOptions();
				xmlOpts.setDocumentType(CTeDocument.type);
				CTeDocument ndoc = CTeDocument.Factory.parse(xmlSefaz, xmlOpts);
				xmlOpts = null;
				
				TCTe cte = ndoc.getCTe();
				
				// The lone CTe goes into a new lote whose idLote is a random non-negative int.
				envidoc = EnviCTeDocument.Factory.newInstance();
				TEnviCTe envi = envidoc.addNewEnviCTe();
				envi.setCTeArray(new TCTe[]{cte});
				envi.setIdLote(new StringBuilder().append(RandomUtils.nextInt()).toString());
			} catch (XmlException e) {
				throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), e.getMessage(), e);
			}
		} else{
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), "Arquivo nao é um documento XML de CTe ou de lote de CTe.");
		}
		// Runs on both paths, so every CTe gets the version, fixed ide fields and access key
		// whatever shape came in.
		aprumarVersaoCte(envidoc);
		return envidoc;
	}

	protected String converterParaLoteCteSefazString(EMensagemCrua msg, EConteudoCustomizado ecustom) throws ConversaoException {
		String conteudoOriginal = msg.getConteudo();
		
		// Whitespace between tags is dropped first, then any remaining line breaks, including
		// those inside text values. For example, "</a>\n  <b>" becomes "</a><b>".
		conteudoOriginal = conteudoOriginal.replaceAll(">[ 	\r\n]+<", "><");
		conteudoOriginal = conteudoOriginal.replaceAll("[\r\n]+", "");
		
		br.com.zenmeren.cte.EnviCTeDocument enviDoc;
		// Parsed with the ERP (br.com.zenmeren.cte) types; a failure here is an ERP schema
		// rejection.
		try {
			XmlOptions xmlOpts = new XmlOptions();
			xmlOpts.setDocumentType(br.com.zenmeren.cte.EnviCTeDocument.type);
			enviDoc = br.com.zenmeren.cte.EnviCTeDocument.Factory.parse(conteudoOriginal, xmlOpts);
			xmlOpts = null;
		} catch (XmlException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
		}

		br.com.zenmeren.cte.TEnviCTe tEnviOobj = enviDoc.getEnviCTe();
		
		LOGGER.debug("definindo tipo de emissao");
		// SEFAZ_NORMAL stays unless the ERP lote sets tpEmis, and the chosen value is written to
		// the CTe's ide after the SEFAZ reparse.
		TIPO_EMISSAO tpEmis = TIPO_EMISSAO.SEFAZ_NORMAL;
		// The ERP emission type is taken and its element removed, as the SEFAZ lote has no tpEmis.
		if (tEnviOobj.isSetTpEmis()) {
			tpEmis = TIPO_EMISSAO.fromValue(tEnviOobj.getTpEmis().toString(), MODELO_ME.CTE);
			LOGGER.debug(new StringBuilder("ERP especificou forma de emissao do lote: ").append(tpEmis.name()).toString());
			tEnviOobj.unsetTpEmis();
		}

		// ambiente verificado a partir do CNPJ do emitente
		TIPO_AMBIENTE ambienteConfig = getAmbiente(new UCpfCnpj(tEnviOobj.getCTe().getInfCte().getEmit().getCNPJ()));
		// Homologation from configuration overrides the ERP, whose tpAmb is dropped unread.
		// Otherwise an ERP tpAmb replaces the configured value. In both cases the lote element is
		// unset before the root is rewritten.
		if (ambienteConfig == TIPO_AMBIENTE.HOMOLOGACAO) {
			LOGGER.debug("Forcando ambiente de homologacao, conforme configuracao do sistema");
			// the SEFAZ lote has no tpAmb
			if (tEnviOobj.isSetTpAmb()) {
				tEnviOobj.unsetTpAmb();
			}
		} else {
			if (tEnviOobj.isSetTpAmb()) {
				ambienteConfig = TIPO_AMBIENTE.fromValue(tEnviOobj.getTpAmb().toString());
				LOGGER.debug(new StringBuilder("ERP especificou ambiente do lote: ").append(ambienteConfig.getTexto()).toString());
				tEnviOobj.unsetTpAmb();
			} else {
				LOGGER.debug(new StringBuilder("Ambiente do lote obtido da configuracao: ").append(ambienteConfig.getTexto()).toString());
			}
		}
		
		// Must run before serialization so the copy e-mail element has left the CTe before the
		// SEFAZ reparse.
		getConteudoCustomizado(ecustom, tEnviOobj.getCTe());

		String xmlToParse = XmlBeanUtil.xmlText(enviDoc);
		String versao = getVersaoME().getVersao();
		// Every start tag beginning "<enviCTe" is replaced with one carrying the SEFAZ namespace
		// and the version from getVersaoME (1.03 here). The closing </enviCTe> does not match,
		// since it starts with "</".
		String xmlCteSefaz = xmlToParse.replaceAll("<enviCTe[^>]*>", new StringBuilder("<enviCTe xmlns=\"").append(namespaceCTeSefaz).append("\" versao=\"").append(versao).append("\">").toString());

		EnviCTeDocument enviSefaz;
		try {
			XmlOptions xmlOpts = new XmlOptions();
			xmlOpts.setDocumentType(EnviCTeDocument.type);
			enviSefaz = EnviCTeDocument.Factory.parse(xmlCteSefaz, xmlOpts);
			xmlOpts = null;
		} catch (XmlException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
		}

		// tpEmis and tpAmb are applied to the first CTe only, using the values chosen before the
		// namespace swap.
		TCTe.InfCte.Ide ide = enviSefaz.getEnviCTe().getCTeArray(0).getInfCte().getIde();
		ide.setTpEmis(TCTe.InfCte.Ide.TpEmis.Enum.forString(tpEmis.getValueString()));
		ide.setTpAmb(TAmb.Enum.forString(ambienteConfig.getValueString()));		

		return XmlBeanUtil.xmlText(enviSefaz);
	}

	/**
	 * Sets the lote version, then runs ajustarCTe on each CTe in array order; an empty lote only
	 * gets its version.
	 */
	protected void aprumarVersaoCte(EnviCTeDocument envidoc) throws ConversaoException {
		TCTe[] ctes;
		envidoc.getEnviCTe().setVersao(getVersaoME().getVersao());
		ctes = envidoc.getEnviCTe().getCTeArray();
		for (int i = 0; i < ctes.length; i++) {
			ajustarCTe(ctes[i]);
		}
	}

	@Override
	protected Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
		return ConversorUtil.getInstance().getIdLote(msg);
	}
	
	@Override
	protected String getTipoConteudoCustomizado() {
		return TIPO_CONTEUDO_CUSTOMIZADO;
	}
	
	/**
	 * Moves emailCopia from the ERP ide into a <conteudoCustomizado> fragment and unsets it. With
	 * no e-mail, custom stays null: an empty ecustom then receives null, and an existing value is
	 * merged with null by ConversorUtil.
	 */
	protected void getConteudoCustomizado(EConteudoCustomizado ecustom, br.com.zenmeren.cte.TCTe tcte) {
		br.com.zenmeren.cte.TCTe.InfCte.Ide ide = tcte.getInfCte().getIde();
		
		String custom = null;
		
		// emails
		if (ide.isSetEmailCopia()) {
			StringBuilder sb = new StringBuilder(256);
			sb.append("<conteudoCustomizado>");
			sb.append(XmlBeanUtil.escapeEComercial(XmlBeanUtil.tagXmlText(ide.getEmailCopia())));
			sb.append("</conteudoCustomizado>");
			
			custom = sb.toString();
			ide.unsetEmailCopia();
		}
		
		if (ecustom.getXmlConteudoCustomizado() == null) {
			ecustom.setXmlConteudoCustomizado(custom);
		} else {
			ecustom.setXmlConteudoCustomizado(ConversorUtil.getInstance().mergeConteudoCustomizado(ecustom.getXmlConteudoCustomizado(), custom));
		}
	}
	
	/**
	 * Empty hook called last in ajustarCTe, after the access key is rebuilt, so an override sees
	 * every standard adjustment.
	 */
	protected void aprumarOutros(TCTe cte) {
	}
	
	/**
	 * Joined after "Acme-CTE_" this gives 27 characters, which ajustarCTe cuts to 20.
	 */
	protected String getVersaoSistema() {
		return "VENDAS-ACME-CTE-EE";
	}
	
	/**
	 * Monta a chave de acesso do CTe e atualiza cCT, cDV e Id.
	 * 
	 * @param cte
	 */
	protected void aprumarChaveAcesso(TCTe cte) {
		TCTe.InfCte infCte = cte.getInfCte();
		TCTe.InfCte.Ide ide = infCte.getIde();
		
		// montar nova chave
		StringBuffer sb = new StringBuffer(44);
		// For a dhEmi starting yyyy-MM, characters 2-3 give the two-digit year and 5-6 the month.
		// The key concatenates the UF IBGE code (2), year (2), month (2), emitter CNPJ (14), model
		// (2), serie (3) and nCT (9), 34 digits in all. XmlBeanUtil completes this into the full
		// key, whose numeric code and check digit go into cCT and cDV.
		sb.append(Numero.formatar(UF.fromSigla(cte.getInfCte().getEmit().getEnderEmit().getUF().toString()).getCodIbge(),"00"));
		sb.append(cte.getInfCte().getIde().getDhEmi().substring(2, 4));
		sb.append(cte.getInfCte().getIde().getDhEmi().substring(5, 7));
		sb.append(cte.getInfCte().getEmit().getCNPJ());
		sb.append(Numero.formatar(MODELO_ME.CTE.getCodigoModelo(),"00"));
		sb.append(Numero.formatar(ide.getSerie().toString(),"000"));
		sb.append(Numero.formatar(ide.getNCT().toString(),"000000000"));
		ChaveAcesso chaveAcesso = XmlBeanUtil.gerarChaveAcessoCompleta(new ChaveAcesso(sb.toString()));

		ide.setCCT(chaveAcesso.getCodigoNumerico());
		ide.setCDV(chaveAcesso.getDv());
		// Id is "CTe" plus the unmasked key, so it changes whenever UF, month, CNPJ, serie or nCT
		// changes.
		infCte.setId(new StringBuilder("CTe").append(chaveAcesso.getNoMask()).toString());
	}

	/**
	 * Objects that are not SEFAZ TCTe are skipped. dhEmi is filled before aprumarChaveAcesso
	 * because the key reads year and month from it, and a null dhEmi would fail there.
	 */
	protected void ajustarCTe(XmlObject xmlObject) {
		if (!(xmlObject instanceof br.inf.portalfiscal.cte.TCTe)) {
			return;
		}

		TCTe tCte = (TCTe)xmlObject;
		
		TCTe.InfCte infCte = tCte.getInfCte();
		
		infCte.setVersao(getVersaoME().getVersao());
		TCTe.InfCte.Ide ide = infCte.getIde();

		ide.setMod(TModCT.X_57);

		// data/hora de emissao: se nao for setada, ajustar.
		if (ide.getDhEmi() == null) {
			ide.setDhEmi(ConversorUtil.getInstance().ajustarHoraEmissaoCTe());
		}
		
		ide.setProcEmi(TProcEmi.Enum.forString(CtesNFE.ProcEmissao.APLIC_CONTRIBUINTE.getValue()));
		
		String verProc = new StringBuilder("Acme-CTE_").append(getVersaoSistema()).toString();
		// "Acme-CTE_VENDAS-ACME-CTE-EE" is 27 characters, so verProc becomes its first 20:
		// "Acme-CTE_VENDAS-ACME".
		ide.setVerProc(verProc.length() > 20 ? verProc.substring(0, 20) : verProc);
		
		aprumarChaveAcesso(tCte);
		
		aprumarOutros(tCte);
	}
}
