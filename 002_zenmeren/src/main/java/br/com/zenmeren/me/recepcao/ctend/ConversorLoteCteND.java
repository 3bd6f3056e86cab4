/*
 * Exposes ConversorEnvioCTeNdd under this package through a protected constructor that forwards
 * the configuration element unchanged.
 */
package br.com.zenmeren.me.recepcao.ctend;

import br.com.zenmeren.conversor.cte.recepcao.ndd.ConversorEnvioCTeNdd;

import org.dom4j.Element;

@Deprecated
public class ConversorLoteCteND extends ConversorEnvioCTeNdd {
    
    
    protected ConversorLoteCteND(final Element xconv) {
        super(xconv);
    }
}
