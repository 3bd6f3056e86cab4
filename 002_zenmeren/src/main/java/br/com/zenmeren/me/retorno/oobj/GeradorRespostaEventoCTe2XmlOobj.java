package br.com.zenmeren.me.retorno.oobj;

import br.com.zenmeren.conversor.cte.retorno.oobj.GeradorRespostaEventoCTeXmlOobj;

/**
 * Conversor do retorno do evento para o ME.
 */
@Deprecated
public class GeradorRespostaEventoCTe2XmlOobj extends GeradorRespostaEventoCTeXmlOobj {

}
