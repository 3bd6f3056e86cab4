/*
 * Uses the same lazy singleton scheme as the submission converter, applied to CT-e event files; it
 * only swaps in its own input-name pattern and otherwise behaves as ConversorEventoCTeXmlSefaz.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz.openname;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.ConversorEventoCTeXmlSefaz;

import org.dom4j.Element;

public class ConversorEventoCTeXmlSefazOpenname 
	extends ConversorEventoCTeXmlSefaz {

	private static ConversorEventoCTeXmlSefazOpenname instance;
	/**
	 * Works like the submission pattern but requires the evento-cte-sefaz-comp- prefix, e.g.
	 * x/evento-cte-sefaz-comp-42.xml.
	 */
	private final static String PADRAO_MSG_EVENTO_SEFAZ_XML_OPENNAME = 
            "([a-zA-Z0-9 \\-_]*[\\\\\\/])*evento-cte-sefaz-comp-([A-Za-z0-9-_]+)\\.xml";
	
	@SuppressWarnings("JavaDefaultMethodsNotOverriddenByDelegation")
	ConversorEventoCTeXmlSefazOpenname(final Element xconv) {
		super(xconv);

	}
	
	public static synchronized ConversorEventoCTeXmlSefazOpenname getInstance(final Element xconv) {
		if(instance == null) {
			instance = new ConversorEventoCTeXmlSefazOpenname(xconv);
		}
		return instance;		
	}


	@Override
	public String getPadraoEntradaDefault() {
		return PADRAO_MSG_EVENTO_SEFAZ_XML_OPENNAME;
	}
	
}
