/*
 * Supplies one shared converter for MDF-e SEFAZ event files named "evento-mdfe-sefaz-comp-" plus a
 * free alphanumeric suffix, reusing the parent event conversion and replacing only the default
 * input file-name pattern.
 */
package br.com.zenmeren.conversor.mdfe.recepcao.sefaz.openname;

import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.ConversorEventoMDFeXmlSefaz;

import org.dom4j.Element;

/**
 * Conversor para eventos MDF-e SEFAZ com nome de arquivo livre.
 * 
 */
public class ConversorEventoMDFeXmlSefazOpenname extends
        ConversorEventoMDFeXmlSefaz {

    /** instancia unica **/
    private static ConversorEventoMDFeXmlSefazOpenname instance = null;

    /**
     * Regex para eventos MDF-e SEFAZ.
     */
    public static final String PADRAO_MSG_EVENTO_SEFAZ_XML_OPENNAME = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*evento-mdfe-sefaz-comp-([A-Za-z0-9-_]+)\\.xml";

    protected ConversorEventoMDFeXmlSefazOpenname(Element xconv)
    {
        super(xconv);
    }

    public synchronized static ConversorEventoMDFeXmlSefazOpenname getInstance(
            Element xconv) {
        // The first call fixes the configuration element; later calls ignore their argument and
        // return that same instance.
        if (instance == null) {
            instance = new ConversorEventoMDFeXmlSefazOpenname(xconv);
        }
        return instance;
    }

    @Override
    public String getPadraoEntradaDefault() {
        // Optional directory prefixes are accepted, e.g. "in/evento-mdfe-sefaz-comp-A1.xml"
        // matches.
        return PADRAO_MSG_EVENTO_SEFAZ_XML_OPENNAME;
    }

}
