/*
 * Converts an Oobj CT-e 3.00 batch into a SEFAZ 3.00 batch string, following the 2.00 steps with
 * the 3.00 schema types. converterLoteOobjParaSefaz3_00 parses the batch, resolves the environment
 * and emission type, moves emailCopia into the custom content, swaps the namespace, parses again
 * and lets ajustarCTe fill defaults. preTratar escapes ampersands in the raw message content.
 * Unlike the older converters, a missing dhEmi is set to the current time with its timezone.
 */
package br.com.zenmeren.conversor.cte.recepcao.oobj.util;

import br.com.zenmeren.cte3_00.TAmb;
import br.com.zenmeren.cte3_00.TEnviCTe;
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
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.UCpfCnpj;
import br.inf.portalfiscal.cte3_00.EnviCTeDocument;
import br.inf.portalfiscal.cte3_00.TCTe;
import br.inf.portalfiscal.cte3_00.TFinCTe;

import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Preconversor que transforma o XML OBJ de entrada da mensagem em um XML na
 * versao do .xsd 3.00.
 */
public class PreConversorEnvioCteXmlOobjToXmlSefazV3_00 extends PreConversorEnvioCteXmlOobjToXmlSefazV2_00 {

	private static final Logger LOGGER = Logger.getLogger(PreConversorEnvioCteXmlOobjToXmlSefazV3_00.class);
	
	@Override
	protected String preConverterParaString(EMensagemCrua msg, EConteudoCustomizado ecustom) throws ConversaoException {
		EnviCTeDocument env = null;
		String xmlOriginal = msg.getConteudo();
		
		try {
			// A parse failure is wrapped in an unchecked RuntimeException with the original
			// message and cause.
			env = converterLoteOobjParaSefaz3_00(xmlOriginal, ecustom);
		} catch (XmlException e) {
			LOGGER.debug("Erro na conversao: " + e.getMessage(), e);
			throw new RuntimeException("Erro no parse do xmlbeans Oobj: " + e.getMessage(), e);
		}
		
		return XmlBeanUtil.xmlText(env);
	}
	
	@SuppressWarnings("deprecation")
	private EnviCTeDocument converterLoteOobjParaSefaz3_00(String loteOobj, EConteudoCustomizado ecustom) 
			throws ConversaoException, XmlException{
		LOGGER.debug("parseando lote CT-e Oobj 3.00.");
		
		//1. parsear xmlbeans Oobj
		br.com.zenmeren.cte3_00.EnviCTeDocument envOobj = 
						br.com.zenmeren.cte3_00.EnviCTeDocument.Factory.parse(loteOobj, 
								new XmlOptions().setDocumentType(br.com.zenmeren.cte3_00.EnviCTeDocument.type));
		//2.obter dados no xmlbeans Oobj
		TEnviCTe tEnviOobj = envOobj.getEnviCTe();
		TAmb.Enum xamb = tEnviOobj.getTpAmb();
		TIPO_AMBIENTE ambNota = null;
		// The fallback environment comes from the emitter CNPJ of the first CT-e and applies only
		// when the batch has no tpAmb.
		TIPO_AMBIENTE ambAplicacao = getAmbiente(new UCpfCnpj(tEnviOobj.getCTeArray(0).getInfCte().getEmit().getCNPJ()));
		
		if (xamb != null) {
			ambNota = TIPO_AMBIENTE.fromValue(xamb.toString());
			LOGGER.debug("ERP especificou ambiente do lote: " + ambNota.name());
			// tpAmb is removed from the batch so it is absent from the serialized text; its value
			// is set on ide after the SEFAZ parse.
			tEnviOobj.unsetTpAmb();
		} else { //se não foi especificado usa-se o ambAplicacao encontrado
			ambNota = ambAplicacao;
		}
		
		
		LOGGER.debug("definindo tipo de emissao");
		TIPO_EMISSAO tpEmis = TIPO_EMISSAO.SEFAZ_NORMAL;
		if (tEnviOobj.getTpEmis() != null) { //tipo emissao especificado pelo ERP
			// The 3.00 tpEmis value is passed to fromValue directly rather than through toString.
			// Without it, SEFAZ_NORMAL stays the default.
			tpEmis = TIPO_EMISSAO.fromValue(tEnviOobj.getTpEmis(), MODELO_ME.CTE);
			LOGGER.debug("ERP especificou forma de emissao do lote: " + tpEmis.name());
			tEnviOobj.unsetTpEmis();
		}
		
		LOGGER.debug("extraindo conteudo customizado");
		// Runs before serialization because it unsets emailCopia, keeping that Oobj-only element
		// out of the SEFAZ parse.
		getConteudoCustomizado3_00(ecustom, tEnviOobj.getCTeArray(0)); 
		
		//4.trocar namespace de Oobj para Sefaz
		String loteCTe = XmlBeanUtil.xmlText(envOobj);
		LOGGER.debug("substituindo namespaces");
		// Replacing the Oobj namespace with the SEFAZ one in the text is what lets the batch be
		// parsed as the 3.00 SEFAZ type.
		loteCTe = loteCTe.replace(namespaceCTeOobj, namespaceCTeSefaz);
		
		LOGGER.debug("parseando xmlbean SEFAZ");
		EnviCTeDocument envi = 
				EnviCTeDocument.Factory.parse(loteCTe, new XmlOptions().setDocumentType(EnviCTeDocument.type));
		
		//define a versao do lote
		envi.getEnviCTe().setVersao(getVersaoME().getVersao());
		
		// Only the first CT-e of the SEFAZ batch receives tpAmb and tpEmis.
		br.inf.portalfiscal.cte3_00.TCTe.InfCte.Ide ide = envi.getEnviCTe().getCTeArray(0).getInfCte().getIde();
		//5.definir tipo de ambiente e tipo de emissao
		ide.setTpAmb(br.inf.portalfiscal.cte3_00.TAmb.Enum.forString(ambNota.getValueString()));
		ide.setTpEmis(br.inf.portalfiscal.cte3_00.TCTe.InfCte.Ide.TpEmis.Enum.forString(tpEmis.getValueString()));
		
		// emailCopia was unset by the first call, so here custom is null and only the existing
		// content is handed on.
		getConteudoCustomizado3_00(ecustom, tEnviOobj.getCTeArray(0));
		ajustarCTe(envi.getEnviCTe().getCTeArray(0));
		return envi;
	}
	
	/**
	 * Touches only a 3.00 SEFAZ TCTe; other objects return untouched. It stamps version 3.00 on
	 * infCte, defaults dhEmi and tpCTe when absent, and always rewrites verProc.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "deprecation" })
	protected void ajustarCTe(XmlObject xmlObject) {
		if (!(xmlObject instanceof TCTe)) {
			return;
		}
		TCTe tCte = (TCTe) xmlObject;
		br.inf.portalfiscal.cte3_00.TCTe.InfCte inf = tCte.getInfCte();
		tCte.getInfCte().setVersao(getVersaoME().getVersao());

		TCTe.InfCte.Ide ide = inf.getIde();

		if (ide.getDhEmi() == null) {
			// A missing dhEmi becomes the current moment, formatted by Data with its timezone,
			// instead of the ConversorUtil value the older converters use.
			ide.setDhEmi(Data.formatarDataXmlRetornoWithTimezone(new Date()));
		}

		// valor padrao quando o tpCTe nao foi informado
		if (ide.getTpCTe() == null) {
			ide.setTpCTe(TFinCTe.X_0);
		}
	
		//versão do programa
		String verProc = "Oobj-CTE_" + getVersaoSistema();
		// The prefix plus the system version is cut to its first 20 characters.
		ide.setVerProc(verProc.length() > 20 ? verProc.substring(0, 20) : verProc);
	}

	@Override
	protected String gerarCodigoNumerico() {
		// The access-key numeric code is generated for CTE_3_00.
		return ChaveAcesso.gerarCodigoNumerico(getVersaoME());
	}

	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.CTE_3_00;
	}
	
	/**
	 * Same as the 2.00 helper but typed for 3.00. It wraps the escaped emailCopia in
	 * conteudoCustomizado, unsets it, then stores the result or merges it through ConversorUtil.
	 */
	private void getConteudoCustomizado3_00(EConteudoCustomizado ecustom, br.com.zenmeren.cte3_00.TCTe tcte) {
		br.com.zenmeren.cte3_00.TCTe.InfCte.Ide ide = tcte.getInfCte().getIde();
		
		//emailCopia
		String custom = null;
		if (ide.isSetEmailCopia()) {
			custom = new StringBuilder("<conteudoCustomizado>")
 				   .append(XmlBeanUtil.escapeEComercial(XmlBeanUtil.tagXmlText(ide.getEmailCopia())))
 				   .append("</conteudoCustomizado>")
 				   .toString();
			ide.unsetEmailCopia();
		}
		
		if (ecustom.getXmlConteudoCustomizado() == null)
			ecustom.setXmlConteudoCustomizado(custom);
		else 
			ecustom.setXmlConteudoCustomizado(ConversorUtil.getInstance()
							.mergeConteudoCustomizado(ecustom.getXmlConteudoCustomizado(), custom));
	}
	
	/**
	 * Escapes the ampersands in the raw content through XmlBeanUtil, changing the given message in
	 * place and returning that same instance; ecustom is not read.
	 */
	protected EMensagemCrua preTratar(EMensagemCrua emsg, EConteudoCustomizado ecustom) {
		//escapa os '&' do conteudo da mensagem
		emsg.setConteudo(XmlBeanUtil.escapeEComercial(emsg.getConteudo()));
		return emsg;
	}
}
