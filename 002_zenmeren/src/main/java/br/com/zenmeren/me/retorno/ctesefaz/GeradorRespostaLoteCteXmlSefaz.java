/*
 * Declares no members; the superclass provides every method it has.
 */
package br.com.zenmeren.me.retorno.ctesefaz;

import br.com.zenmeren.conversor.cte.retorno.sefaz.GeradorRespostaEnvioCTeXmlSefaz;

@Deprecated
public class GeradorRespostaLoteCteXmlSefaz extends GeradorRespostaEnvioCTeXmlSefaz {

}
