/*
 * Empty body, so this type offers exactly the inherited behavior and nothing more.
 */
package br.com.zenmeren.me.retorno.ctesefaz;

import br.com.zenmeren.conversor.cte.retorno.sefaz.GeradorRespostaCruaEnvioCTeXmlSefaz;

@Deprecated
public class GeradorRespostaCruaLoteCteXmlSefaz extends GeradorRespostaCruaEnvioCTeXmlSefaz{

}
