/*
 * Deprecated subclass with no members, inheriting everything from GeradorRespostaEnvioCTeXmlSefaz.
 */
package br.com.zenmeren.me.retorno.sefaz;

import br.com.zenmeren.conversor.cte.retorno.sefaz.GeradorRespostaEnvioCTeXmlSefaz;

@Deprecated
public class GeradorRespostaLoteCteXmlSefaz extends
            GeradorRespostaEnvioCTeXmlSefaz {
}
