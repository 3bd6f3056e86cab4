package br.com.zenmeren.me.retorno.nd;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.me.entidade.EEnvioImpressao;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEnvioImpressao;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.ReconhecedorPadraoEntrada;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.mensagem.MensagemBuilder;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Resposta ND do CT-e enviado para impressao: so a emissao em contingencia tem resposta, uma
 * linha (ver {@link RespostaNDUtil#gerarLinha}) com o status de contingencia, a data corrente e o
 * protocolo vazio.
 */
public class GeradorRespostaImpND implements GeradorRespostas {

	private static final Logger LOGGER = Logger.getLogger(GeradorRespostaImpND.class);

	/** Nome do TXT de envio ND: &lt;chave&gt;_&lt;data&gt;_&lt;hora&gt;_envi.txt, com diretorios opcionais. */
	private static final String PADRAO_ENVIO_CTE_ND = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*[0-9]{20}57[0-9]{22}_[0-9]{8}_[0-9]{6}_envi\\.txt";

	private final ReconhecedorPadraoEntrada reconhecedor = new ReconhecedorPadraoEntrada(PADRAO_ENVIO_CTE_ND);

	@Override
	public boolean reconhece(EMensagemCrua msg) {
		return msg instanceof EEnvelopeEnvioImpressao && reconhecedor.reconhece(msg);
	}

	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua msg) {
		EEnvioImpressao imp = ((EEnvelopeEnvioImpressao) msg).getEnvioImpressao();
		if (imp.getTipoEmissao() == TIPO_EMISSAO.SEFAZ_NORMAL) {
			LOGGER.debug("Impressao de emissao normal nao gera resposta: " + imp.getChaveAcesso());
			return Collections.emptyList();
		}
		return RespostaNDUtil.gerarRespostaSemProtocolo(msg.getMetaMensagem().getNome(), imp.getChaveAcesso(),
				MensagemBuilder.mensagemEmissaoEmContingenciaOobj(MODELO_ME.CTE));
	}
}
