/*
 * Empty subclass; calls are handled entirely by the inherited implementation.
 */
package br.com.zenmeren.me.retorno.ctend;

import br.com.zenmeren.conversor.cte.retorno.ndd.GeradorRespostaEventoCTeNdd;

@Deprecated
public class GeradorRespostaEventoCteND extends GeradorRespostaEventoCTeNdd {

}
