/*
 * Re-exposes the sefaz-package ConversorCancCteXmlSefaz here, forwarding the configuration element
 * through a protected constructor.
 */
package br.com.zenmeren.me.recepcao.ctesefaz;

import org.dom4j.Element;

public class ConversorCancCteXmlSefaz extends br.com.zenmeren.me.recepcao.sefaz.ConversorCancCteXmlSefaz {

    
    protected ConversorCancCteXmlSefaz(final Element xconv) {
        super(xconv);
    }
}
