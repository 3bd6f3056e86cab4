/*
 * Subclass adding nothing to GeradorRespostaImpressaoMDFeXmlSefaz, exposing it under this package.
 */
package br.com.zenmeren.me.retorno.sefaz;

import br.com.zenmeren.conversor.mdfe.retorno.sefaz.GeradorRespostaImpressaoMDFeXmlSefaz;

public class GeradorRespostaMdfeImpressaoSefaz extends GeradorRespostaImpressaoMDFeXmlSefaz {


}
