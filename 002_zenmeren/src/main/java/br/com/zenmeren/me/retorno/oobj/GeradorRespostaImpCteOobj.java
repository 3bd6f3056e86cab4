/*
 * Subclass with an empty body; all behavior is inherited unchanged.
 */
package br.com.zenmeren.me.retorno.oobj;

import br.com.zenmeren.conversor.cte.retorno.oobj.GeradorRespostaImpressaoCTeXmlOobj;

@Deprecated
public class GeradorRespostaImpCteOobj extends GeradorRespostaImpressaoCTeXmlOobj {

}
