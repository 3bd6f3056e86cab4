/*
 * Converts an MDF-e submission written in the integration's own XML schema into the SEFAZ 3.00
 * lote document and returns it as text. preConverterParaString passes the raw message through
 * tratarXmlMDFe and then into converter. converter parses the input type, moves any obsCont
 * entries into the custom-content holder, rewrites the namespace and reparses the text as the
 * SEFAZ type, then fills in version, tpAmb, tpEmis, model and emission date. The
 * EConteudoCustomizado argument is shared output: it receives the obsCont XML, and those entries
 * are removed from the lote.
 */
package br.com.zenmeren.conversor.mdfe.recepcao.oobj.util;

import br.com.zenmeren.conversor.mdfe.recepcao.util.AbstractPreConversorMDFeV3_00;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.mdfe.TEnviMDFe;
import br.com.zenmeren.mdfe.TMDFe;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.UnexpectedConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.EmpresaConfig;
import br.com.zenmeren.nfe.KeyedConfigAmbiente;
import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.UCpfCnpj;
import br.com.zenmeren.util.UF;
import br.com.zenmeren.xmlcustom.ConteudoCustomizadoDocument;
import br.com.zenmeren.xmlcustom.TListaObsCont;
import br.inf.portalfiscal.mdfe3_00.EnviMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.TAmb;
import br.inf.portalfiscal.mdfe3_00.TModMD;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class PreConversorEnvioMdfeXmlOobjToXmlSefazV3_00 extends AbstractPreConversorMDFeV3_00 {
	private static Logger log = Logger.getLogger(PreConversorEnvioMdfeXmlOobjToXmlSefazV3_00.class);


	public PreConversorEnvioMdfeXmlOobjToXmlSefazV3_00() {
	}

	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.MDFE_XML_OOBJ;
	}

	public FORMATO_INTEGRACAO getFormatoSaida() {
		return FORMATO_INTEGRACAO.MDFE_LOTE_SEFAZ;
	}
	
	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.MDFE_3_00;
	}
	
	@Override
	protected boolean suportaValidacao() {
		return false;
	}

	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
		EnviMDFeDocument envi;
		// An XmlException from either parse is rethrown unchecked, with the parser message
		// prepended, not as a ConversaoException.
		try {
			envi = converter(tratarXmlMDFe(emsg), ecustom);
		} catch (XmlException e) {
			throw new RuntimeException("Erro no parse do xmlbeans Oobj: "+e.getMessage(), e);
		}
		return XmlBeanUtil.xmlText(envi);
	}

	/**
	 * Returns a new SEFAZ document built from the parsed input. If obsCont is present while
	 * ecustom is null, the resulting exception is only logged, and the entries stay in the lote.
	 */
	public EnviMDFeDocument converter(String enviMDFeOobjString, EConteudoCustomizado ecustom) throws XmlException, ConversaoException {
		log.debug("parseando xmlbean oobj");
		br.com.zenmeren.mdfe.EnviMDFeDocument enviMDFeOobj = br.com.zenmeren.mdfe.EnviMDFeDocument.Factory.parse(enviMDFeOobjString, new XmlOptions().setDocumentType(br.com.zenmeren.mdfe.EnviMDFeDocument.type));
		TEnviMDFe tEnviOobj = enviMDFeOobj.getEnviMDFe();
		TMDFe.InfMDFe infMDFe = tEnviOobj.getMDFe().getInfMDFe();
		// This must run before the serialization on the next line, because the obsCont removal
		// only reaches the lote through this same xmlbean.
		tratarObsCont(infMDFe, ecustom);
		String loteMDFe = XmlBeanUtil.xmlText(enviMDFeOobj); 

		log.debug("substituindo namespaces");
		// This is a plain text replace over the whole serialized document, so any occurrence of
		// the input namespace URI, even in element text, becomes the SEFAZ namespace. That is what
		// lets the SEFAZ type accept the parse below.
		loteMDFe = loteMDFe.replace("http://www.zenmeren.com.br/mdfe", "http://www.portalfiscal.inf.br/mdfe");

		log.debug("parseando xmlbean SEFAZ");
		EnviMDFeDocument envi = EnviMDFeDocument.Factory.parse(loteMDFe, new XmlOptions().setDocumentType(EnviMDFeDocument.type));
		envi.getEnviMDFe().setVersao(getVersaoME().getVersao());
		br.inf.portalfiscal.mdfe3_00.TMDFe.InfMDFe.Ide ide = envi.getEnviMDFe().getMDFe().getInfMDFe().getIde();

		// AJUSTE CASO USE DO TIPOS OOBJ AO INVES DO XML SEFAZ
		TAmb.Enum amb = null;
		// tpAmb is carried over by its string form into the SEFAZ enum, and only when the input
		// set it. tpEmis below follows the same rule.
		if (infMDFe.getIde().getTpAmb() != null) {
			amb = TAmb.Enum.forString(infMDFe.getIde().getTpAmb().toString());
			ide.setTpAmb(amb);
		}
		
		// AJUSTE CASO USE DO TIPOS OOBJ AO INVES DO XML SEFAZ
		br.inf.portalfiscal.mdfe3_00.TMDFe.InfMDFe.Ide.TpEmis.Enum tpemis = null;
		if (infMDFe.getIde().getTpEmis() != null) {
			tpemis = br.inf.portalfiscal.mdfe3_00.TMDFe.InfMDFe.Ide.TpEmis.Enum.forString(infMDFe.getIde().getTpEmis().toString());
			ide.setTpEmis(tpemis);
		}
		
		aprumar(envi.getEnviMDFe().getMDFe());

		return envi;
	}
	
	/**
	 * Forces infMDFe versao, sets mod to 58 when it is absent, and stamps the current time when
	 * dhEmi is absent. An emission date that is already present is left as it is.
	 */
	private void aprumar(br.inf.portalfiscal.mdfe3_00.TMDFe mdfe) throws XmlException, UnexpectedConversaoException {
		br.inf.portalfiscal.mdfe3_00.TMDFe.InfMDFe infMDFe = mdfe.getInfMDFe();
		mdfe.getInfMDFe().setVersao(this.getVersaoME().getVersao());
		
		// ajuste do modelo para 58
		br.inf.portalfiscal.mdfe3_00.TMDFe.InfMDFe.Ide ide = infMDFe.getIde();
		if(ide.getMod() == null) {
			ide.setMod(TModMD.X_58);
		}

		if (ide.getDhEmi() == null) {
			// The configuration is looked up by the emitter CNPJ of the converted document.
			KeyedConfigAmbiente config = EmpresaConfig.getInstance(new UCpfCnpj(infMDFe.getEmit().getCNPJ()), true);
			
			Calendar cal = Calendar.getInstance();
			Date dhEmi = cal.getTime();
			
			// When MDFE_AJUSTAR_TIMEZONE is on, the UF taken from cUF and the current time go to
			// Data.ajustarDataUfTimezone, and dhEmi is set only if that call returns non-null. A
			// ParseException becomes an UnexpectedConversaoException carrying the schema-failure
			// rejection message.
			if (config.getBoolean(MEConfig.ME_KEYS.MDFE_AJUSTAR_TIMEZONE)) {
				log.debug("Habilitado para ajustar timezone da data de emissao do MDF-e");
				
				try {
					String dtEmit = Data.ajustarDataUfTimezone(UF.fromCodigo(infMDFe.getIde().getCUF().toString()), dhEmi);
					
					if (dtEmit != null) {
						ide.setDhEmi(Data.formatarDataXmlRetornoWithTimezone(dhEmi));	
					}
					
				} catch (ParseException e) {
					throw new UnexpectedConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
				}
			} else {
				log.debug("Nao habilitado para ajustar timezone da data de emissao do MDF-e. propriedade: " 
					+ '"' + MEConfig.ME_KEYS.MDFE_AJUSTAR_TIMEZONE + '"');
				ide.setDhEmi(Data.formatarDataXmlRetornoWithTimezone(dhEmi));	
			}
		}
	}
	
	/**
	 * Any exception is caught and logged, so a failure here never stops the conversion.
	 */
	private void tratarObsCont(br.com.zenmeren.mdfe.TMDFe.InfMDFe infMDFe, EConteudoCustomizado ecustom) {
		try{
			br.com.zenmeren.mdfe.TMDFe.InfMDFe.InfAdic infAdic = infMDFe.getInfAdic();
			
			//Verificando a lista de obsCont
			TMDFe.InfMDFe.InfAdic.ObsCont[] obsContArray = null;
			if(infAdic !=null){
				// verificando se tem o obsCont
				obsContArray = infAdic.getObsContArray();
				// A null array or an empty one skips the move and leaves ecustom untouched.
				if (obsContArray != null && obsContArray.length > 0) {
					// tratando o obsCont em xml customizado. Colocando na variavel ecustom o conteudo
					String xmlCustom = tratarObsContArray(obsContArray);
					ecustom.setXmlConteudoCustomizado(xmlCustom);

					// removendo o obsCont do xmlbean
					infAdic.setObsContArray(null);
				}
			}
		} catch (Exception e) {
			log.error("Nao foi possivel tratar o obsCont (provavelmente havera problema de impressao no futuro): ", e);
		}
	}
	
	/**
	 * Builds a ConteudoCustomizado document with one ListaObsCont that copies xCampo and xTexto
	 * from each input entry in the same order, then serializes it. Two input entries give two
	 * obsCont children.
	 */
	private String tratarObsContArray(TMDFe.InfMDFe.InfAdic.ObsCont[] obsContArray) {
		ConteudoCustomizadoDocument customDoc = ConteudoCustomizadoDocument.Factory.newInstance();
		ConteudoCustomizadoDocument.ConteudoCustomizado conteudoCustom = customDoc.addNewConteudoCustomizado();
		TListaObsCont listaObsCont =  conteudoCustom.addNewListaObsCont();
		for (TMDFe.InfMDFe.InfAdic.ObsCont obsCont : obsContArray) {
			// inserindo o conteudo
			TListaObsCont.ObsCont obsContCustom = listaObsCont.addNewObsCont();
			obsContCustom.setXCampo(obsCont.getXCampo());
			obsContCustom.setXTexto(obsCont.getXTexto());
		}

		// convertendo para xmltext
		return XmlBeanUtil.xmlText(customDoc);
	}
	

}
