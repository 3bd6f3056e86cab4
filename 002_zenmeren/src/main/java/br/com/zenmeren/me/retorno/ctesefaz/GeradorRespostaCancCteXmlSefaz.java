/*
 * Adds nothing; all state and methods come from the extended class.
 */
package br.com.zenmeren.me.retorno.ctesefaz;

import br.com.zenmeren.conversor.cte.retorno.sefaz.GeradorRespostaCancCTeXmlSefaz;

@Deprecated
public class GeradorRespostaCancCteXmlSefaz extends GeradorRespostaCancCTeXmlSefaz {

}
