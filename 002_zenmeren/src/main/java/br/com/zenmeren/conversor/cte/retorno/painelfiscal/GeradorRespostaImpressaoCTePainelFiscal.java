/*
 * Recognizes CTe print messages aimed at Painel Fiscal but always answers with an empty list. Such
 * prints are therefore accepted without producing any return file.
 */
package br.com.zenmeren.conversor.cte.retorno.painelfiscal;

import br.com.zenmeren.conversor.cte.recepcao.painelfiscal.ConversorEnvioCTePainelFiscal;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEnvioImpressao;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * não gera resposta para CTe
 * 
 */
public class GeradorRespostaImpressaoCTePainelFiscal implements GeradorRespostas {

	/**
	 * Requires both a print envelope and acceptance by the CTe sending converter for Painel
	 * Fiscal.
	 */
	public boolean reconhece(EMensagemCrua env) {
		if ((env instanceof EEnvelopeEnvioImpressao) && (ConversorEnvioCTePainelFiscal.getInstance(null)
		        .reconhece(env)))
			return true;
		else
			return false;
	}
	
	/**
	 * O CTe não gera resposta
	 */
	public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
		List<EMensagemCrua> list = new ArrayList<EMensagemCrua>();
		return list;
	}
	
	
	/**
	 * Not called from within this class; it only exposes the standard return file name for the
	 * message.
	 */
	protected String getNomeArquivoRetorno(EMensagemCrua env) {
		return RetornoUtil.getNomeArquivoRetorno(env);
	}
}
