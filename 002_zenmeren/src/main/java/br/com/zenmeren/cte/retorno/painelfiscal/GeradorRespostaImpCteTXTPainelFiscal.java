/*
 * Makes GeradorRespostaImpressaoCTePainelFiscal available under this package and class name,
 * marked deprecated, inheriting all its behavior and adding nothing.
 */
package br.com.zenmeren.cte.retorno.painelfiscal;

import br.com.zenmeren.conversor.cte.retorno.painelfiscal.GeradorRespostaImpressaoCTePainelFiscal;

@Deprecated
public class GeradorRespostaImpCteTXTPainelFiscal extends GeradorRespostaImpressaoCTePainelFiscal {}
