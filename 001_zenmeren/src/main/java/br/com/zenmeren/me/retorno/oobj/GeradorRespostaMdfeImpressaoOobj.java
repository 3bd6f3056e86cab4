/*
 * Deprecated subclass adding nothing to GeradorRespostaImpressaoMDFeXmlOobj, exposing it under
 * this name.
 */
package br.com.zenmeren.me.retorno.oobj;

import br.com.zenmeren.conversor.mdfe.retorno.oobj.GeradorRespostaImpressaoMDFeXmlOobj;

@Deprecated
public class GeradorRespostaMdfeImpressaoOobj extends GeradorRespostaImpressaoMDFeXmlOobj {

}
