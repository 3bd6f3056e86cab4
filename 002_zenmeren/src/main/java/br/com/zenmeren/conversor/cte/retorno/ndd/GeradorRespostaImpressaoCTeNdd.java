/*
 * Deprecated subclass of GeradorRespostaImpND that adds no members and inherits all its behavior.
 */
package br.com.zenmeren.conversor.cte.retorno.ndd;

import br.com.zenmeren.me.retorno.nd.GeradorRespostaImpND;

@Deprecated
public class GeradorRespostaImpressaoCTeNdd extends GeradorRespostaImpND {

}
