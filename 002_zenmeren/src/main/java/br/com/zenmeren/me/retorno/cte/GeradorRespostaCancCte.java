/*
 * Adds nothing to its superclass, so all behavior is inherited unchanged.
 */
package br.com.zenmeren.me.retorno.cte;

import br.com.zenmeren.conversor.cte.retorno.oobj.GeradorRespostaCancCTeXmlOobj;

@Deprecated
public class GeradorRespostaCancCte extends GeradorRespostaCancCTeXmlOobj {

}
