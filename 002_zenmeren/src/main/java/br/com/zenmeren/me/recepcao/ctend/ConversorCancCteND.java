/*
 * Exposes ConversorCancCTeNdd under this package, handing the configuration element unchanged to
 * its constructor.
 */
package br.com.zenmeren.me.recepcao.ctend;

import br.com.zenmeren.conversor.cte.recepcao.ndd.ConversorCancCTeNdd;

import org.dom4j.Element;

@Deprecated
public class ConversorCancCteND extends ConversorCancCTeNdd {
    
    
    public ConversorCancCteND(final Element xconv) {
        super(xconv);
    }
}
