/*
 * Converts an Oobj CT-e 2.00 batch into a SEFAZ 2.00 batch string. It reuses the inherited
 * environment lookup, namespace constants and system version, and replaces every step that depends
 * on the schema. converterLoteOobjParaSefaz2_00 follows the same path as the 1.04 converter, but
 * it reads the first CT-e from an array and moves emailCopia into the custom content with its own
 * 2.00-typed helper. The inherited panel-fiscal idLote step is not called here. ajustarCTe and
 * getVersaoME are overridden so the shared flow stamps 2.00 data.
 */
package br.com.zenmeren.conversor.cte.recepcao.oobj.util;

import br.com.zenmeren.cte2_00.TAmb;
import br.com.zenmeren.cte2_00.TEnviCTe;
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
import br.com.zenmeren.util.UCpfCnpj;
import br.inf.portalfiscal.cte2_00.EnviCTeDocument;
import br.inf.portalfiscal.cte2_00.TCTe;
import br.inf.portalfiscal.cte2_00.TFinCTe;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Preconversor que transforma o XML OBJ de entrada da mensagem em um XML na
 * versao do .xsd 2.00.
 */
public class PreConversorEnvioCteXmlOobjToXmlSefazV2_00 extends PreConversorEnvioCteXmlOobjToXmlSefazV1_04 {

	private static final Logger LOGGER = Logger.getLogger(PreConversorEnvioCteXmlOobjToXmlSefazV2_00.class);
	
	@Override
	protected String preConverterParaString(EMensagemCrua msg, EConteudoCustomizado ecustom) throws ConversaoException {
		EnviCTeDocument env = null;
		String xmlOriginal = msg.getConteudo();
		
		// A parse failure becomes an unchecked RuntimeException that keeps the original cause.
		try {
			env = converterLoteOobjParaSefaz2_00(xmlOriginal, ecustom);
		} catch (XmlException e) {
			LOGGER.debug("Erro na conversao: " + e.getMessage(), e);
			throw new RuntimeException("Erro no parse do xmlbeans Oobj: " + e.getMessage(), e);
		}
		
		return XmlBeanUtil.xmlText(env);
	}

	@SuppressWarnings("deprecation")
	private EnviCTeDocument converterLoteOobjParaSefaz2_00(String loteOobj, EConteudoCustomizado ecustom) 
			throws XmlException{
		LOGGER.debug("parseando lote CT-e Oobj 2.00.");
		
		//1. parsear xmlbeans Oobj
		br.com.zenmeren.cte2_00.EnviCTeDocument envOobj = 
						br.com.zenmeren.cte2_00.EnviCTeDocument.Factory.parse(loteOobj, 
								new XmlOptions().setDocumentType(br.com.zenmeren.cte2_00.EnviCTeDocument.type));
		//2.obter dados no xmlbeans Oobj
		TEnviCTe tEnviOobj = envOobj.getEnviCTe();
		TAmb.Enum xamb = tEnviOobj.getTpAmb();
		TIPO_AMBIENTE ambNota = null;
		// The fallback environment is derived from the emitter CNPJ of the first CT-e only.
		TIPO_AMBIENTE ambAplicacao = getAmbiente(new UCpfCnpj(tEnviOobj.getCTeArray(0).getInfCte().getEmit().getCNPJ()));
		
		if (xamb != null) {
			ambNota = TIPO_AMBIENTE.fromValue(xamb.toString());
			LOGGER.debug("ERP especificou ambiente do lote: " + ambNota.name());
			// Unsetting tpAmb here, and tpEmis below, keeps both out of the serialized batch;
			// their values go into ide of the SEFAZ CT-e instead.
			tEnviOobj.unsetTpAmb();
		} else { //se não foi especificado usa-se o ambAplicacao encontrado
			ambNota = ambAplicacao;
		}
		
		
		LOGGER.debug("definindo tipo de emissao");
		TIPO_EMISSAO tpEmis = TIPO_EMISSAO.SEFAZ_NORMAL;
		if (tEnviOobj.getTpEmis() != null) { //tipo emissao especificado pelo ERP
			tpEmis = TIPO_EMISSAO.fromValue(tEnviOobj.getTpEmis().toString(), MODELO_ME.CTE);
			LOGGER.debug("ERP especificou forma de emissao do lote: " + tpEmis.name());
			tEnviOobj.unsetTpEmis();
		}
		
		LOGGER.debug("extraindo conteudo customizado");
		// Must run before serialization because it unsets emailCopia, so that Oobj element never
		// reaches the SEFAZ parse.
		getConteudoCustomizado(ecustom, tEnviOobj.getCTeArray(0)); 
		
		//4.trocar namespace de Oobj para Sefaz
		String loteCTe = XmlBeanUtil.xmlText(envOobj);
		LOGGER.debug("substituindo namespaces");
		// The text replacement of the Oobj namespace by the SEFAZ one lets the serialized XML be
		// parsed as the 2.00 SEFAZ type.
		loteCTe = loteCTe.replace(namespaceCTeOobj, namespaceCTeSefaz);
		LOGGER.debug("parseando xmlbean SEFAZ");
		EnviCTeDocument envi = 
				EnviCTeDocument.Factory.parse(loteCTe, new XmlOptions().setDocumentType(EnviCTeDocument.type));
		
		//define a versao do lote
		envi.getEnviCTe().setVersao(getVersaoME().getVersao());
		
		// Only the first CT-e in the SEFAZ batch gets the resolved tpAmb and tpEmis.
		br.inf.portalfiscal.cte2_00.TCTe.InfCte.Ide ide = envi.getEnviCTe().getCTeArray(0).getInfCte().getIde();
		//5.definir tipo de ambiente e tipo de emissao
		ide.setTpAmb(br.inf.portalfiscal.cte2_00.TAmb.Enum.forString(ambNota.getValueString()));
		ide.setTpEmis(br.inf.portalfiscal.cte2_00.TCTe.InfCte.Ide.TpEmis.Enum.forString(tpEmis.getValueString()));
		
		// On this second call emailCopia is already unset, so custom is null and only the existing
		// custom content is passed on.
		getConteudoCustomizado(ecustom, tEnviOobj.getCTeArray(0));
		ajustarCTe(envi.getEnviCTe().getCTeArray(0));
		return envi;
	}
	
	/**
	 * Acts only on a 2.00 SEFAZ TCTe; any other type returns untouched. It sets the infCte version
	 * to 2.00, fills dhEmi and tpCTe only when they are missing, and always rewrites verProc, cut
	 * to 20 characters.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void ajustarCTe(XmlObject xmlObject) {
		if (!(xmlObject instanceof TCTe)) {
			return;
		}
		TCTe tCte = (TCTe) xmlObject;
		br.inf.portalfiscal.cte2_00.TCTe.InfCte inf = tCte.getInfCte();
		tCte.getInfCte().setVersao(getVersaoME().getVersao());

		TCTe.InfCte.Ide ide = inf.getIde();

		if (ide.getDhEmi() == null) {
			ide.setDhEmi(ConversorUtil.getInstance().ajustarHoraEmissaoCTe());
		}

		// valor padrao quando o tpCTe nao foi informado
		if (ide.getTpCTe() == null) {
			ide.setTpCTe(TFinCTe.X_0);
		}
	
		//versão do programa
		String verProc = "Oobj-CTE_" + getVersaoSistema();
		ide.setVerProc(verProc.length() > 20 ? verProc.substring(0, 20) : verProc);
	}

	@Override
	protected String gerarCodigoNumerico() {
		// The access-key numeric code is generated for CTE_2_00.
		return ChaveAcesso.gerarCodigoNumerico(getVersaoME());
	}

	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.CTE_2_00;
	}
	
	/**
	 * Takes emailCopia from the Oobj CT-e, escapes the ampersands in its tag text, wraps it in
	 * conteudoCustomizado and then unsets it. The result becomes the custom content when none
	 * exists; otherwise ConversorUtil merges it into the existing content.
	 */
	@SuppressWarnings("deprecation")
	private void getConteudoCustomizado(EConteudoCustomizado ecustom, br.com.zenmeren.cte2_00.TCTe tcte) {
		br.com.zenmeren.cte2_00.TCTe.InfCte.Ide ide = tcte.getInfCte().getIde();
		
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
}
