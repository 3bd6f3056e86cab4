/*
 * Takes a CTe XML message that is either an enviCTe batch or a single CTe, wraps a lone CTe in a
 * new batch with a random batch id, and rewrites every CTe of the batch in place.
 * preConverterParaString drives the flow: it parses, sets the batch version from getVersaoME,
 * calls ajustarCTE for each CTe, serializes, then renames the CSTxxComp tags to CSTxx. ajustarCTE
 * fixes the Ide fields, then rebuilds the access key Id through aprumarChaveAcesso, then moves
 * substitute data out of infAdCteSub through aprumarOutros. Schema validation uses the enviCte
 * XSD, which is resolved once and kept in a static field.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz.util;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEnvioBase;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.nfe.CtesNFE;
import br.com.zenmeren.nfe.util.ChaveAcessoUtil;
import br.com.zenmeren.nfe.util.XmlBeanUtil;
import br.com.zenmeren.util.Arquivo;
import br.com.zenmeren.util.xml.JAXPValidate;
import br.com.zenmeren.util.xmltransform.XMLParseUtil;
import br.inf.portalfiscal.cte.CTeDocument;
import br.inf.portalfiscal.cte.EnviCTeDocument;
import br.inf.portalfiscal.cte.TCTe;
import br.inf.portalfiscal.cte.TCTe.InfCte;
import br.inf.portalfiscal.cte.TCTe.InfCte.Ide;
import br.inf.portalfiscal.cte.TCTe.InfCte.InfCTeNorm;
import br.inf.portalfiscal.cte.TCTe.InfCte.InfCTeNorm.InfCteSub;
import br.inf.portalfiscal.cte.TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS;
import br.inf.portalfiscal.cte.TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS.RefNF;
import br.inf.portalfiscal.cte.TEnviCTe;
import br.inf.portalfiscal.cte.TModCT;
import br.inf.portalfiscal.cte.TProcEmi;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.xml.sax.SAXException;

public class PreConversorEnvioCteXmlSefazV1_03 extends AbstractPreConversorEnvioBase {
	
	/**
	 * Maps the name of the document's root tag to the kind of input. determinarTipo uses it to
	 * choose how much wrapping the XML needs.
	 */
	protected enum TIPO_XML_SEFAZ {
		ENVI("enviCTe"),
		CTE("CTe"),
		INF("infCte");
		
		private final String tagRaiz;
		
		TIPO_XML_SEFAZ(String tagRaiz) {
			this.tagRaiz = tagRaiz;
		}
		
		
		public static TIPO_XML_SEFAZ fromTagRaiz(String tagRaiz) {
			for (TIPO_XML_SEFAZ tipo : values()) {
				if (tipo.tagRaiz.equals(tagRaiz))
					return tipo;
			}
			
			// Also reached for a null tag, because equals(null) is false for every constant.
			return null;
		}
	}
	
	
	private static final Logger log = Logger.getLogger(PreConversorEnvioCteXmlSefazV1_03.class);
	
	/**
	 * Filled on the first getUrlSchema call and reused afterwards. Being static, it is shared by
	 * this class and by every subclass, whatever version they report.
	 */
	private static URL URL_SCHEMA_CTE_SEFAZ = null; //NOSONAR Nao e' constante
	

	@Override
	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.CTE_LOTE_SEFAZ;
	}

	@Override
	public FORMATO_INTEGRACAO getFormatoSaida() {
		return FORMATO_INTEGRACAO.CTE_LOTE_SEFAZ;
	}

	@Override
	protected boolean suportaValidacao() {
		return true;
	}

	/**
	 * The kind of input is chosen by substring. "<enviCTe" is tested first, so a batch, which also
	 * contains "<CTe", is parsed as a batch. Text with neither marker is rejected.
	 */
	@Override
	protected String preConverterParaString(EMensagemCrua msg, EConteudoCustomizado ecustom) throws ConversaoException {
		//deve converter um arquivo no formato CTE_LOTE_SEFAZ para outro no formato CTE_LOTE_SEFAZ, o
		//objetivo e' ajustar os valores
		String xmlSefaz = msg.getConteudo();
		
		EnviCTeDocument envidoc;
		TCTe[] ctes;
		
		//pode vir um lote ou um CTe somente, converter
		if (xmlSefaz.contains("<enviCTe")) {
			//arquivo no formato lote sefaz
			try {
				XmlOptions xmlOpts = new XmlOptions();
				// Forces XMLBeans to bind the root as the given document type, not to infer it.
				xmlOpts.setDocumentType(EnviCTeDocument.type);
				envidoc = EnviCTeDocument.Factory.parse(xmlSefaz, xmlOpts);
				xmlOpts = null;
			} catch (XmlException e) {
				log.debug("Erro na conversao: " + e.getMessage(), e);
				throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), e.getMessage(), e);
			}
		} else if (xmlSefaz.contains("<CTe")) {
			//pode ser o arquivo CTe sem o lote
			try {
				XmlOptions xmlOpts = new XmlOptions();
				xmlOpts.setDocumentType(CTeDocument.type);
				
				CTeDocument ctedoc = CTeDocument.Factory.parse(xmlSefaz, xmlOpts);
				xmlOpts = null;
				TCTe cte = ctedoc.getCTe();
				
				envidoc = EnviCTeDocument.Factory.newInstance();
				TEnviCTe envi = envidoc.addNewEnviCTe();
				
				TCTe[] ctearr = {cte};
				envi.setCTeArray(ctearr);
				
				// A lone CTe gets a random batch id, since the input carries none; nextInt yields
				// a non-negative int.
				envi.setIdLote(String.valueOf(RandomUtils.nextInt()));
			} catch (XmlException e) {
				throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), e.getMessage(), e);
			}
		} else {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), 
					"Arquivo nao é um documento XML de CTe ou de lote de CTe.");
		}
		
		// Applies to both branches, so a parsed batch's own version is overwritten as well.
		envidoc.getEnviCTe().setVersao(getVersaoME().getVersao());
		
		ctes = envidoc.getEnviCTe().getCTeArray();
		
		// CTes are changed in place inside envidoc. The first ConversaoException stops the loop,
		// and no XML is returned.
		for (int i = 0; i < ctes.length; i++) {
			ajustarCTE(ctes[i]);
		}
		
		// The rename runs on serialized text, so it hits opening and closing tags and any matching
		// text content. For example, "<CST00Comp>" becomes "<CST00>". The patterns contain no
		// regex metacharacters, so replaceAll acts as a literal replace.
		xmlSefaz = XmlBeanUtil.xmlText(envidoc);
		//normaliza os nomes das tags CSTxxComp para CSTxx
		xmlSefaz = xmlSefaz.replaceAll("CST00Comp", "CST00").
				replaceAll("CST20Comp", "CST20").
				replaceAll("CST45Comp", "CST45").
				replaceAll("CST80Comp", "CST80").
				replaceAll("CST81Comp", "CST81").
				replaceAll("CST90Comp", "CST90");
		
		return xmlSefaz;
	}
	
	
	/**
	 * Runs only when the alternative infAdCteSub tag is present. It creates infCTeNorm and
	 * infCteSub when they are absent and copies the substitute data into them. infAdCteSub is
	 * removed at the end, so only the standard structure stays.
	 */
	protected void aprumarOutros(TCTe cte) {
		if (cte.getInfCte().isSetInfAdCteSub()) {
			//quando subsituto, pode vir informacoes equivalentes na tag infAdCteSub alternativa
			InfCTeNorm infCTeNorm = null;
			if (!cte.getInfCte().isSetInfCTeNorm()) {
				infCTeNorm = cte.getInfCte().addNewInfCTeNorm();
			} else {
				infCTeNorm = cte.getInfCte().getInfCTeNorm();
			}
			
			InfCteSub infCteSub = null;
			if (!infCTeNorm.isSetInfCteSub()) {
				infCteSub = infCTeNorm.addNewInfCteSub();
			} else {
				infCteSub = infCTeNorm.getInfCteSub();
			}
			
			// chCte is always taken from infAdCteSub, replacing any value already in infCteSub.
			infCteSub.setChCte(cte.getInfCte().getInfAdCteSub().getChCTe().toString());
			
			if (cte.getInfCte().getInfAdCteSub().isSetRefCte()) {
				TomaICMS tomaICMS = null;
				// tomaICMS is built only when the alternative carries refCte.
				if (!infCteSub.isSetTomaICMS()) {
					tomaICMS = infCteSub.addNewTomaICMS();
				} else {
					tomaICMS = infCteSub.getTomaICMS();
				}
				
				// For refCte, refNFe and refNF, a value already in tomaICMS wins, and the
				// alternative only fills gaps.
				if (!tomaICMS.isSetRefCte())
					tomaICMS.setRefCte(cte.getInfCte().getInfAdCteSub().getRefCte().toString());
				
				if (!tomaICMS.isSetRefNFe() && cte.getInfCte().getInfAdCteSub().isSetRefNFe())
					tomaICMS.setRefNFe(cte.getInfCte().getInfAdCteSub().getRefNFe().toString());
				
				if (!tomaICMS.isSetRefNF() && cte.getInfCte().getInfAdCteSub().isSetRefNF()) {
					RefNF refNF = tomaICMS.addNewRefNF();
					
					// Each refNF field is copied only when it is not blank, so empty source fields
					// leave the new element without them.
					if (StringUtils.isNotBlank(cte.getInfCte().getInfAdCteSub().getRefNF().getCNPJ())) {
						refNF.setCNPJ(cte.getInfCte().getInfAdCteSub().getRefNF().getCNPJ());
					}
					if (StringUtils.isNotBlank(cte.getInfCte().getInfAdCteSub().getRefNF().getDEmi())) {
						refNF.setDEmi(cte.getInfCte().getInfAdCteSub().getRefNF().getDEmi());
					}
					if (StringUtils.isNotBlank(cte.getInfCte().getInfAdCteSub().getRefNF().getNro())) {
						refNF.setNro(cte.getInfCte().getInfAdCteSub().getRefNF().getNro());
					}
					if (StringUtils.isNotBlank(cte.getInfCte().getInfAdCteSub().getRefNF().getSerie())) {
						refNF.setSerie(cte.getInfCte().getInfAdCteSub().getRefNF().getSerie());
					}
					if (StringUtils.isNotBlank(cte.getInfCte().getInfAdCteSub().getRefNF().getSubserie())) {
						refNF.setSubserie(cte.getInfCte().getInfAdCteSub().getRefNF().getSubserie());
					}
					if (StringUtils.isNotBlank(cte.getInfCte().getInfAdCteSub().getRefNF().getValor())) {
						refNF.setValor(cte.getInfCte().getInfAdCteSub().getRefNF().getValor());
					}
					if (StringUtils.isNotBlank(cte.getInfCte().getInfAdCteSub().getRefNF().getMod().toString())) {
						refNF.setMod(cte.getInfCte().getInfAdCteSub().getRefNF().getMod());
					}
				}
				
			}
			
			// Removed after the copy, so the data is not present twice in the output.
			cte.getInfCte().unsetInfAdCteSub();
		}
	}


	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.CTE_1_03;
	}

	/**
	 * For a version string v, the resolved path is cte/schemas/sefaz/motor/v/enviCte_vv.xsd. If it
	 * is not found, a RuntimeException is thrown and the field stays null, so the next call tries
	 * again.
	 */
	@Override
	protected URL getUrlSchema() {
		if (URL_SCHEMA_CTE_SEFAZ == null) {
			StringBuilder caminho = new StringBuilder();
			String versao = getVersaoME().getVersao();
			caminho.append("cte/schemas/sefaz/motor/").append(versao).append("/");
			caminho.append("enviCte_v").append(versao).append(".xsd");
			
			URL_SCHEMA_CTE_SEFAZ = Arquivo.getURLRelativaClasspath(caminho.toString());	
			if (URL_SCHEMA_CTE_SEFAZ == null) 
				throw new RuntimeException("Schema CTe-SEFAZ nao encontrado: " + caminho.toString());
		}
		
		return URL_SCHEMA_CTE_SEFAZ;
	}


	@Override
	protected void validarMensagemCrua(String conteudo) throws ConversaoException {
		try {
			// I/O problems are reported as an uncatalogued error. SAXException is reported as a
			// schema failure carrying the parser's message.
			JAXPValidate.getInstance().validateSchema(getUrlSchema(), conteudo, true);
		} catch (IOException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), 
					"Erro inesperado na validacao de schema", e);
		} catch (SAXException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
		}
	}
	
	
	/**
	 * Builds the 44-character access key from infCte and compares its last character with the
	 * computed check digit. A mismatch is rejected, and the digit is not corrected. A key shorter
	 * than 44 characters makes charAt(43) throw StringIndexOutOfBoundsException.
	 */
	protected void aprumarChaveAcesso(TCTe cte) throws ConversaoException {
		//corrigir chave de acesso e dv
		String strch = ChaveAcessoUtil.montarChaveAcesso(cte.getInfCte());
		
		//validacao de dv da chave
		String dv = ChaveAcesso.calculaDigitoVerificador(strch);
		
		if (dv.charAt(0) != strch.charAt(43)) 
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoDigVerificadorInvalido(null, MODELO_ME.CTE), 
					String.format("Chave %s deveria usar digito verificador %s.", strch, dv));
		
		// Replaces any incoming Id with "CTe" followed by the rebuilt key.
		cte.getInfCte().setId("CTe" + strch);
		
		String id = cte.getInfCte().getId();
		// Read back and checked: 3 for the "CTe" prefix plus 44 for the key gives 47, and the
		// suffix must equal the key.
		if (StringUtils.isBlank(id) || id.length() != 47 || !id.substring(3).equals(strch)) 
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoDigVerificadorChaveCompostaInvalido(null, MODELO_ME.CTE));
	}


	/**
	 * The Ide fields are rewritten before aprumarChaveAcesso, so the key is built from the
	 * adjusted infCte. aprumarOutros runs last.
	 */
	protected void ajustarCTE(TCTe cte) throws ConversaoException {
		InfCte infCte = cte.getInfCte();
		infCte.setVersao(getVersaoME().getVersao());
		
		Ide ide = infCte.getIde();
		
		ide.setMod(TModCT.X_57); //reescrever forcadamente a cada conversao como 57
		
		// An existing emission time is kept; only a missing one is filled.
		if (ide.getDhEmi() == null) {
			ide.setDhEmi(ConversorUtil.getInstance().ajustarHoraEmissaoCTe());
		}
		
		// Overwritten unconditionally, like the model.
		ide.setProcEmi(TProcEmi.Enum.forString(CtesNFE.ProcEmissao.APLIC_CONTRIBUINTE.getValue()));
		
		aprumarChaveAcesso(cte);
		aprumarOutros(cte);
	}
	

	/**
	 * Trata apenas de detectar o tipo de arquivo de entrada para preconversao.
	 */
	protected TIPO_XML_SEFAZ determinarTipo(String xml) throws ConversaoException {
		// Unlike the substring tests in preConverterParaString, this looks only at the root
		// element's name. An unrecognized root is rejected with that name in the message.
		String raiz = XMLParseUtil.getNomeTagRaiz(xml);
		TIPO_XML_SEFAZ tipo = TIPO_XML_SEFAZ.fromTagRaiz(raiz);
		if (tipo == null)
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(),
					"Tag raiz n\ufffdo reconhecida: " + raiz);
		return tipo;
	}
	
}
