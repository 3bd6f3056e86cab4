/*
 * Declares no members; every behavior comes from the extended class.
 */
package br.com.zenmeren.me.retorno.cte;

import br.com.zenmeren.conversor.cte.retorno.oobj.GeradorRespostaCruaEnvioCTeXmlOobj;

@Deprecated
public class GeradorRespostaCruaCte extends GeradorRespostaCruaEnvioCTeXmlOobj {

}
