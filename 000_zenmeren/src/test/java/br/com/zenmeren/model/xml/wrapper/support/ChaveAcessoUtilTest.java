/*
 * Checks that access keys are built from parsed XMLBeans documents: CT-e 3.00, CT-e 1.03 through
 * the other ChaveAcessoUtil, and MDF-e 3.00 from an issuer with a CPF.
 */
package br.com.zenmeren.model.xml.wrapper.support;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.junit.jupiter.api.Test;

class ChaveAcessoUtilTest {

	/**
	 * Year and month 2401 come from dhEmi; tpEmis 5 and cCT 6 go into the 3.00 key, and its final
	 * 0 matches the cDV given here.
	 */
	private static final String IDE_CTE = "<cUF>35</cUF><cCT>6</cCT><mod>57</mod><serie>1</serie><nCT>123</nCT>"
			+ "<dhEmi>2024-01-15T10:00:00-03:00</dhEmi><tpEmis>5</tpEmis><cDV>0</cDV>";

	private static String enviCTe(String ide) {
		return "<enviCTe xmlns=\"http://www.portalfiscal.inf.br/cte\"><CTe><infCte><ide>" + ide
				+ "</ide><emit><CNPJ>11222333000181</CNPJ></emit></infCte></CTe></enviCTe>";
	}

	@Test
	void chaveCte300TemTpEmisECodigoDe8Digitos() throws XmlException {
		// The same XML text is read as each schema version by forcing the document type, since
		// both versions share one namespace.
		br.inf.portalfiscal.cte3_00.TCTe.InfCte inf = br.inf.portalfiscal.cte3_00.EnviCTeDocument.Factory
				.parse(enviCTe(IDE_CTE), new XmlOptions().setDocumentType(br.inf.portalfiscal.cte3_00.EnviCTeDocument.type))
				.getEnviCTe().getCTeArray(0).getInfCte();
		assertEquals("35240111222333000181570010000001235" + "00000006" + "0", ChaveAcessoUtil.montarChaveAcesso(inf));
		assertEquals("35240111222333000181570010000001235", ChaveAcessoUtil.montarChaveAcessoParcial(inf));
	}

	@Test
	void chaveCte103NaoTemTpEmisETemCodigoDe9Digitos() throws XmlException {
		br.inf.portalfiscal.cte.TCTe.InfCte inf = br.inf.portalfiscal.cte.EnviCTeDocument.Factory
				.parse(enviCTe(IDE_CTE), new XmlOptions().setDocumentType(br.inf.portalfiscal.cte.EnviCTeDocument.type))
				.getEnviCTe().getCTeArray(0).getInfCte();
		// The 1.03 key has no tpEmis digit, so the partial key has 34 digits and cCT is padded to
		// 9.
		assertEquals("3524011122233300018157001000000123" + "000000006" + "0",
				br.com.zenmeren.nfe.util.ChaveAcessoUtil.montarChaveAcesso(inf));
	}

	@Test
	void chaveMdfeDeEmitenteCpfSemTpEmisCodigoEDv() throws XmlException {
		String xml = "<enviMDFe xmlns=\"http://www.portalfiscal.inf.br/mdfe\"><MDFe><infMDFe><ide><cUF>52</cUF><serie>2</serie>"
				+ "<nMDF>7</nMDF><dhEmi>2024-02-01T08:00:00-03:00</dhEmi></ide><emit><CPF>12345678909</CPF></emit></infMDFe></MDFe></enviMDFe>";
		br.inf.portalfiscal.mdfe3_00.TMDFe mdfe = br.inf.portalfiscal.mdfe3_00.EnviMDFeDocument.Factory
				.parse(xml, new XmlOptions().setDocumentType(br.inf.portalfiscal.mdfe3_00.EnviMDFeDocument.type))
				.getEnviMDFe().getMDFe();
		// The 11-digit CPF is left-padded to 14 digits; model 58, serie 002 and nMDF 000000007 are
		// followed by 1 for the absent tpEmis, a zero code and a zero check digit.
		assertEquals("52240200012345678909580020000000071" + "00000000" + "0", ChaveAcessoUtil.montarChaveAcesso(mdfe));
	}
}
