package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EVENTO_DFE;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Base dos passos de conversao de eventos de documentos.
 */
public abstract class AbstractPreConversorEventoBase extends AbstractPreConversorBase {

	/**
	 * Prefixos sugeridos na gravacao dos eventos: os namespaces dos leiautes ficam como padrao,
	 * sem prefixo.
	 */
	public static final Map<String, String> namespaceMap = Map.of(
			"http://www.portalfiscal.inf.br/cte", "",
			"http://www.portalfiscal.inf.br/mdfe", "",
			"http://www.zenmeren.com.br/cte", "",
			"http://www.zenmeren.com.br/mdfe", "");

	/**
	 * @throws ConversaoException quando a chave nao tem 44 digitos
	 */
	protected ChaveAcesso tratarChaveAcesso(String chave) throws ConversaoException {
		String digitos = StringUtils.trimToEmpty(chave);
		if (!digitos.matches("[0-9]{44}")) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), "Chave de acesso invalida: " + chave);
		}
		return new ChaveAcesso(digitos);
	}

	/**
	 * O sequencial do evento e o informado, quando positivo, sem zeros a esquerda; senao 1. O
	 * historico de eventos do documento nao fica neste programa, por isso a chave, o tipo, o
	 * ambiente e a indicacao de documento periferico nao alteram o resultado.
	 */
	protected String obterNumeroSequencial(ChaveAcesso chave, TIPO_EVENTO_DFE tipo, TIPO_AMBIENTE ambiente, boolean periferico,
			String nSeqEventoInformado) {
		String nSeq = StringUtils.stripStart(StringUtils.trimToEmpty(nSeqEventoInformado), "0");
		return nSeq.isEmpty() || !StringUtils.isNumeric(nSeq) ? "1" : nSeq;
	}

	protected OPERACAO getOperacao() {
		return OPERACAO.EVENTO;
	}
}
