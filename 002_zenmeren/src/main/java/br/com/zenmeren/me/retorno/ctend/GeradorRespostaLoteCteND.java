/*
 * Behaves identically to its superclass, since the body is empty.
 */
package br.com.zenmeren.me.retorno.ctend;

import br.com.zenmeren.conversor.cte.retorno.ndd.GeradorRespostaEnvioCTeNdd;

@Deprecated
public class GeradorRespostaLoteCteND extends GeradorRespostaEnvioCTeNdd {

}
