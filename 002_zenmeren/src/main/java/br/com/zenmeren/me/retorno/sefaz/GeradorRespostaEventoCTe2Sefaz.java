/*
 * Subclass with no members of its own, so all behaviour comes from
 * GeradorRespostaEventoCTeXmlSefaz.
 */
package br.com.zenmeren.me.retorno.sefaz;

import br.com.zenmeren.conversor.cte.retorno.sefaz.GeradorRespostaEventoCTeXmlSefaz;

public class GeradorRespostaEventoCTe2Sefaz extends
            GeradorRespostaEventoCTeXmlSefaz {
}
