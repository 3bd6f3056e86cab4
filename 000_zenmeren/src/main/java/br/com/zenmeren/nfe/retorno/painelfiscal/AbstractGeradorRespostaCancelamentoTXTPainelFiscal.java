package br.com.zenmeren.nfe.retorno.painelfiscal;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.ECancelamento;
import br.com.zenmeren.me.entidade.ERetCanc;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeCancelamento;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.negocio.NLoteME;
import br.com.zenmeren.me.recepcao.exception.ValidacaoException;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.util.UtilitariosIntegracaoPainelFiscal;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.exception.NaoEncontradoException;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Resposta ao TXT de cancelamento do Painel Fiscal, no leiaute da resposta de envio:
 * <pre>
 * 001|TpAmb|CNPJ_Emitente|NrRefSis|NrDocumento|NrSerie|Status|Msg
 * 002|ChaveAcesso|NumeroProtocolo|DataCancelamento (AAAAMMDDhhmmss), so quando todos estao presentes
 * </pre>
 * O cancelamento processado ({@link EEnvelopeCancelamento}) responde com o retorno da SEFAZ; a
 * mensagem crua, com a sua falha e os campos do TXT recebido (CNPJ, NrRefSis, numero e serie).
 */
public abstract class AbstractGeradorRespostaCancelamentoTXTPainelFiscal implements GeradorRespostas {

	private static final Logger LOGGER = Logger.getLogger(AbstractGeradorRespostaCancelamentoTXTPainelFiscal.class);

	private static final String PATTERN_GRUPO001 = "001|%s|%s|%s|%s|%s|%s|%s";
	private static final String PATTERN_GRUPO002 = "002|%s|%s|%s";

	private final UtilitariosIntegracaoPainelFiscal utilsPainelFiscal = UtilitariosIntegracaoPainelFiscal.getInstance();

	/**
	 * @return o modelo do documento cancelado, que define o status da resposta
	 */
	protected abstract MODELO_ME getModelo();

	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua msg) {
		String conteudo = msg instanceof EEnvelopeCancelamento ? gerarConteudoEnvelope((EEnvelopeCancelamento) msg)
				: gerarConteudoMensagemCrua(msg);
		return Collections.singletonList(
				utilsPainelFiscal.gerarMensagemCruaRetorno(msg.getMetaMensagem().getNome(), conteudo, OPERACAO.CANCELAMENTO));
	}

	/**
	 * A mensagem deve trazer a ValidacaoException. Os campos do TXT sao os do grupo 001 de
	 * cancelamento: CNPJ_EMITENTE|NRREFSIS|NR_DOCUMENTO|NR_SERIE; os ausentes ficam vazios.
	 */
	private String gerarConteudoMensagemCrua(EMensagemCrua msg) {
		ValidacaoException ve = msg.getException();
		String[] campos = StringUtils.splitPreserveAllTokens(StringUtils.trimToEmpty(msg.getConteudo()), "|");
		return String.format(PATTERN_GRUPO001, utilsPainelFiscal.getTpAmbToRetorno(), campo(campos, 1), campo(campos, 2),
				campo(campos, 3), campo(campos, 4), utilsPainelFiscal.getStatusPainelFiscal(ve.getMensagem(), getModelo()), ve.getMotivo());
	}

	private String gerarConteudoEnvelope(EEnvelopeCancelamento env) {
		ECancelamento ecanc = env.getECanc();
		ERetCanc eret = ecanc.getERetCanc();
		Mensagem ret = eret.getCStat();
		ChaveAcesso ch = ecanc.getChaveAcesso();

		StringBuilder sb = new StringBuilder();
		sb.append(String.format(PATTERN_GRUPO001, ecanc.getTpAmb() == TIPO_AMBIENTE.PRODUCAO ? "0" : "1",
				ch.getCnpjEmitente().getCpfCnpj(), StringUtils.defaultString(getNrRefSis(ecanc)), ch.getNumero(), ch.getSerie(),
				utilsPainelFiscal.getStatusPainelFiscal(ret, getModelo()), ret.getDescricao()));
		sb.append(System.lineSeparator());

		String dataCancelamento = Data.formatar(eret.getDhCancelamento(), utilsPainelFiscal.FORMATO_PAINEL_FISCAL_AAAAMMDDHHMMSS);
		if (eret.getNProt() != null && dataCancelamento != null) {
			sb.append(String.format(PATTERN_GRUPO002, ch.getNoMask(), eret.getNProt(), dataCancelamento));
		}
		return sb.toString();
	}

	/**
	 * @return o NrRefSis guardado no documento cancelado, ou null quando o documento nao esta na
	 *         base local
	 */
	private String getNrRefSis(ECancelamento ecanc) {
		try {
			return utilsPainelFiscal.getIdLoteConteudoCustomizadoBanco(
					NLoteME.getInstance().consultarME(ecanc.getChaveAcesso(), ecanc.getTpAmb()));
		} catch (NaoEncontradoException e) {
			LOGGER.debug(e.getMessage());
			return null;
		}
	}

	private static String campo(String[] campos, int indice) {
		return StringUtils.defaultString(ArrayUtils.get(campos, indice));
	}
}
