package br.com.zenmeren.me.recepcao.cte;

import br.com.zenmeren.cte.TEnviCTe;
import br.com.zenmeren.cte.entidade.ECTe;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.negocio.NLoteME;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.ReconhecedorPadraoEntrada;
import br.com.zenmeren.me.recepcao.ctesefaz.ConversorLoteCteXmlSefaz;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.nfe.util.ChaveAcessoUtil;
import br.com.zenmeren.nfe.util.XmlBeanUtil;
import br.com.zenmeren.util.Arquivo;
import br.com.zenmeren.util.Numero;
import br.com.zenmeren.util.UCpfCnpj;
import br.com.zenmeren.util.UF;
import br.com.zenmeren.util.exception.NaoEncontradoException;
import br.com.zenmeren.util.xml.JAXPValidate;
import br.inf.portalfiscal.cte.EnviCTeDocument;
import br.inf.portalfiscal.cte.TAmb;
import br.inf.portalfiscal.cte.TCTe;

import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.dom4j.Element;
import org.xml.sax.SAXException;

/**
 * Conversor do formato Oobj para envio de Lote de CTe, para o formato
 * do Servico Sincronizado proprio da SEFAZ.
 * 
 */
@Deprecated
public class ConversorEnvCte extends ConversorLoteCteXmlSefaz {

	private static final Logger LOGGER = Logger.getLogger(ConversorEnvCte.class);

	/**
	 * Resolved lazily on first use and then shared by every instance.
	 */
	private static URL URL_SCHEMA_OOBJ = null;

	public static final String TIPO_CONTEUDO_CUSTOMIZADO = "tpcustom-cte-xmloobj";

	/**
	 * Matches optional folder segments ending in / or \, then "lotecte-" plus 1 to 15 digits and
	 * ".xml", e.g. "saida/lotecte-42.xml".
	 */
	public static final String PADRAO_MSG_ENV_CTE = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*lotecte-[0-9]{1,15}\\.xml" ; 
	
	private static ReconhecedorPadraoEntrada reconhecedorOobj = new ReconhecedorPadraoEntrada(PADRAO_MSG_ENV_CTE);
	
	/**
	 * Construtor do conversor.
	 */
	public ConversorEnvCte() {
	}
	
	public ConversorEnvCte(Element xconv) {
		// The recognizer is static, so this replaces it for every instance and for s_reconhece,
		// not just this one.
		reconhecedorOobj = new ReconhecedorPadraoEntrada(this, xconv);
	}
	
	/** {@inheritDoc} */
	@Override
	protected String getTipoConteudoCustomizado() {
		return TIPO_CONTEUDO_CUSTOMIZADO;
	}
	
	/** {@inheritDoc} */
	@Override
	protected Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
		return ConversorUtil.getInstance().getIdLote(msg);
	}

	/**
	 * <p>Complementar Chave de Acesso Antiga.</p>
	 * 
	 * <p>Se a ME ja existe no banco, reutiliza o codigoNumerico e o DV
	 * da chave de acesso original.</p>
	 */
	@Override
	protected void completarChaveAcesso(EnviCTeDocument envi) {
		TCTe[] list = envi.getEnviCTe().getCTeArray();

		for (TCTe tcte : list) {
			try {

				TCTe.InfCte inf = tcte.getInfCte();
				
				// The lookup uses only the partial key, so the cCT and cDV sent by the ERP do not
				// affect the match. NaoEncontradoException leaves this CTe unchanged.
				EMensagemEletronicaPojo oldme = NLoteME.getInstance().consultarME(
					new ChaveAcesso(
						ChaveAcessoUtil.montarChaveAcesso(inf)
					).getParcial(),
					getAmbienteCte(tcte)
				);
				ChaveAcesso oldch = oldme.getChaveAcesso();

				LOGGER.debug("ME ja existe no banco, vou utilizar mesmo cNF e cDV: "+oldch.getNoMask());
				// Id, cCT and cDV are overwritten together so the key, its code and its check
				// digit stay consistent.
				inf.setId("CTe"+oldch.getNoMask());
				inf.getIde().setCCT( oldch.getCodigoNumerico() );
				inf.getIde().setCDV( oldch.getDv() );
				

			} catch (NaoEncontradoException e) {
				// ME ainda nao existe: mantem a chave de acesso do CTe
			}
		}
	}

	/**
	 * Move o emailCopia do CTe para a tag de conteudo customizado.
	 */
	@Override
	protected String getConteudoCustomizado(EMensagemCrua msg, ECTe eCte, TCTe tcte)
		throws ConversaoException {
		String custom = null;
		TCTe.InfCte.Ide ide = tcte.getInfCte().getIde();
		// Returns null when there is no emailCopia. The element is removed after copying so it
		// does not reach the SEFAZ XML.
		if (ide.isSetEmailCopia()) {
			StringBuilder sb = new StringBuilder(256);
			sb.append("<conteudoCustomizado>");
			sb.append(XmlBeanUtil.tagXmlText(ide.getEmailCopia()));
			sb.append("</conteudoCustomizado>");
			custom = sb.toString();
			ide.unsetEmailCopia();
			
		}
		return custom;
	}
	
	@Override
	protected URL getUrlSchema() {
		if (URL_SCHEMA_OOBJ == null) {
			StringBuilder caminho = new StringBuilder();
			caminho.append("cte/schemas/oobj/enviCte_v1.02.xsd");
			URL_SCHEMA_OOBJ = Arquivo.getURLRelativaClasspath(caminho.toString());
			if (URL_SCHEMA_OOBJ == null) {
				// Thrown on every call until the schema is found, because the cache stays null.
				throw new RuntimeException(
					"Schema Oobj-CTe nao encontrado: "+caminho.toString()
				);
			}
		}
		return URL_SCHEMA_OOBJ;
	}
	
	/**
	 * <p>Converte mensagem original a partir do esquema de classe Oobj CTe, para ser
	 * processada pelo Servico Sincronizado e modernoso CTe da SEFAZ/ET.</p>
	 * 
	 * @param msg
	 * @return String em formato de esquema de classe CTe, para ser utilizada
	 * 			no ambiente Sincronizado/Moderno.
	 * 
	 * @throws ConversaoException Caso ocorra falha na conversao.
	 * 
	 */
	@Override
	protected String converterParaLoteCteSefazString(EMensagemCrua msg)
		throws ConversaoException {
	
		String conteudoOriginal = msg.getConteudo();
		
		// Validar schema Oobj:
		try {
			// Validation runs on the untouched Oobj content, before any whitespace or root-tag
			// rewriting.
			JAXPValidate.getInstance().validateSchema(
				this.getUrlSchema(), conteudoOriginal,
				true
			);
		} catch (IOException e) {
			throw new ConversaoException(
				MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(),
				"Erro inesperado na validacao de schema",
				e
			);
		} catch (SAXException e) {
			throw new ConversaoException(
				MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
				e.getMessage(),
				e
			);
		}
		// Collapses whitespace between tags and removes every line break, including line breaks
		// inside text values.
		conteudoOriginal = conteudoOriginal
			.replaceAll(">[ \t\r\n]+<", "><")
			.replaceAll("[\r\n]+", "");
		
		
		// Esquema de classe do CTe Oobj, para manipular internamente.
		br.com.zenmeren.cte.EnviCTeDocument enviDoc = null;
		try {
			
			// Definindo tipo do documento para o XmlBeans:
			XmlOptions xmlOpts = new XmlOptions();
			xmlOpts.setDocumentType(br.com.zenmeren.cte.EnviCTeDocument.type);
			enviDoc = br.com.zenmeren.cte.EnviCTeDocument.Factory.parse(conteudoOriginal, xmlOpts);
			xmlOpts = null;
		} catch (XmlException e) {
			throw new ConversaoException(
				MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
				e.getMessage(),
				e
			);
		}
		TEnviCTe tEnviOobj = enviDoc.getEnviCTe();
		
		LOGGER.debug("definindo tipo emissao");
		// Precedence: a non-normal tpEmis sent by the ERP wins, then the subclass contingency,
		// then SEFAZ_NORMAL.
		TIPO_EMISSAO tpEmis = TIPO_EMISSAO.SEFAZ_NORMAL;
		if (tEnviOobj.isSetTpEmis() &&
				TIPO_EMISSAO.fromValue(
					tEnviOobj.getTpEmis().toString()
					, MODELO_ME.CTE) != TIPO_EMISSAO.SEFAZ_NORMAL) {
			tpEmis = TIPO_EMISSAO.fromValue(
				tEnviOobj.getTpEmis().toString()
				, MODELO_ME.CTE);
			LOGGER.debug("ERP especificou forma de emissao do lote: "+tpEmis.name());
			tEnviOobj.unsetTpEmis();
		} else {
			TIPO_EMISSAO tpEmisAux = null;
			if ( (tpEmisAux=this.getContingenciaAtivada()) != null ) {
				tpEmis = tpEmisAux;
				LOGGER.debug("TpEmis do lote obtido da configuracao da subclasse: "+tpEmis.name());
			}
		}
		
		// The environment is configured per emitter CNPJ. A homologation setting overrides any
		// tpAmb sent by the ERP.
		TIPO_AMBIENTE ambienteConfig = getAmbiente( new UCpfCnpj( tEnviOobj.getCTe().getInfCte().getEmit().getCNPJ() ) );
		
		if (ambienteConfig == TIPO_AMBIENTE.HOMOLOGACAO) {
			LOGGER.debug("Forcando ambiente de homologacao, conforme configuracao do sistema");
		} else if (tEnviOobj.isSetTpAmb()) {
			ambienteConfig = TIPO_AMBIENTE.fromValue(tEnviOobj.getTpAmb().toString());
			LOGGER.debug("ERP especificou ambiente do lote: "+ambienteConfig.getTexto());
			tEnviOobj.unsetTpAmb();
		} else {
			LOGGER.debug("Ambiente do lote obtido da configuracao: "+ambienteConfig.getTexto());
		}
		
		
		/*
		 *  AJUSTANDO SCHEMA PARA SEFAZ CTe, HORA DE TROCAR VERSAOZINHA!! O.o
		 */
		String xmlCteSefaz = enviDoc.xmlText().replaceAll(
			"<enviCTe[^>]*>", 
			"<enviCTe " 
				+ "xmlns=\"http://www.portalfiscal.inf.br/cte\" " 
				+ "versao=\"1.03\""
			+ ">"
		);
		
		
		/*
		 * Agora sim, o schema esta melhorzinho, vamos pegar esquema de classe
		 * versao 1.03 para fazer os ajustes para ambiente SEFAZ.
		 */
		br.inf.portalfiscal.cte.EnviCTeDocument enviSefaz = null;
		try {
			// Definindo tipo do documento para o XmlBeans:
			XmlOptions xmlOpts = new XmlOptions();
			xmlOpts.setDocumentType(br.inf.portalfiscal.cte.EnviCTeDocument.type);
			enviSefaz = br.inf.portalfiscal.cte.EnviCTeDocument.Factory.parse(xmlCteSefaz, xmlOpts);
			xmlOpts = null;
		} catch (XmlException e) {
			throw new ConversaoException(
				MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
				e.getMessage(),
				e
			);
		}
		
		// Only the first CTe of the lote receives tpEmis and tpAmb.
		TCTe.InfCte.Ide ide = enviSefaz.getEnviCTe().getCTeArray(0).getInfCte().getIde();
		ide.setTpEmis(TCTe.InfCte.Ide.TpEmis.Enum.forString(tpEmis.getValueString()));
		ide.setTpAmb(TAmb.Enum.forString(ambienteConfig.getValueString()));
		
		return XmlBeanUtil.xmlText(enviSefaz);
		
	}

	/**
	 * Intentionally empty: the content was already validated against the Oobj schema.
	 */
	@Override
	protected void validarSchemaSefaz(String xml) throws ConversaoException {
		// NAO FAZ NADA, JAH FOI VALIDADO NO SCHEMA ORIGINAL!
	}

	@Override
	protected void aprumarChaveAcesso(TCTe cte)
		throws ConversaoException {
		this._aprumarChaveAcesso(cte);
	}
	
	/**
	 * Recalcula a chave de acesso a partir do emitente, da data de emissao, serie e numero do CTe.
	 */
	protected void _aprumarChaveAcesso(TCTe cte) {

		TCTe.InfCte infCte = cte.getInfCte();
		TCTe.InfCte.Ide ide = infCte.getIde();

		// Prefix is cUF(2) + yyMM(4) + CNPJ(14) + model(2) + serie(3) + nCT(9) = 34 digits. For
		// example, serie 1 becomes "001" and nCT 123 becomes "000000123".
		StringBuffer sb = new StringBuffer(44);

		// yyMM comes from dhEmi, so the same CTe rebuilt in another month keeps its key.
		sb.append(
				Numero.formatar(
						UF.fromSigla(cte.getInfCte().getEmit().getEnderEmit().getUF().toString()).getCodIbge(),
						"00")).append(ide.getDhEmi().substring(2, 4) + ide.getDhEmi().substring(5, 7)).append(cte.getInfCte().getEmit().getCNPJ()).append(
				Numero.formatar(MODELO_ME.CTE.getCodigoModelo(), "00")).append(Numero.formatar(ide.getSerie().toString(), "000")).append(
				Numero.formatar(ide.getNCT().toString(), "000000000"));

		// cCT and the check digit come from the completed key, not from the input CTe.
		ChaveAcesso chaveAcesso = XmlBeanUtil.gerarChaveAcessoCompleta(new ChaveAcesso(sb.toString()));
		
		ide.setCCT(chaveAcesso.getCodigoNumerico());
		ide.setCDV(chaveAcesso.getDv());

		// The Id is "CTe" followed by the unmasked key, matching the form used in
		// completarChaveAcesso.
		infCte.setId("CTe" + chaveAcesso.getNoMask());
	}
	
	@Override
	public String getPadraoEntradaDefault() {
		return getPadraoEntrada();
	}
	
	/**
	 * Padrao de nome de arquivo reconhecido por este conversor.
	 */
	public static String getPadraoEntrada() {
		return ConversorEnvCte.PADRAO_MSG_ENV_CTE;
	}
	
	/**
	 * Somente ele mesmo reconhece sua mensagem!!
	 */
	@Override
	public boolean reconhece(EMensagemCrua msg) {
		return s_reconhece(msg);
	}
	
	/**
	 * Somente ele mesmo reconhece sua mensagem!!
	 */
	public static boolean s_reconhece(EMensagemCrua msg) {
		return reconhecedorOobj.reconhece(msg);
	}

	@Override
	public ReconhecedorPadraoEntrada getReconhecedor() {
		return reconhecedorOobj;
	}
	
}
