package br.com.zenmeren.dfeholder.enums;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Tipos de evento (tpEvento) de CT-e e MDF-e, com a descricao do leiaute de cada evento.
 */
public enum TIPO_EVENTO_DFE {

	CANCELAMENTO(110111, "Cancelamento", MODELO_ME.CTE, MODELO_ME.MDFE),

	CARTA_CORRECAO(110110, "Carta de Correção", MODELO_ME.CTE),
	EPEC_CTE(110113, "EPEC", MODELO_ME.CTE),
	REGISTRO_MULTIMODAL(110160, "Registro Multimodal", MODELO_ME.CTE),
	PRESTACAO_SERVICO_DESACORDO(610110, "Prestação do Serviço em Desacordo", MODELO_ME.CTE),
	COMPROVANTE_ENTREGA_ELETRONICO(110180, "Comprovante de Entrega do CT-e", MODELO_ME.CTE),
	CANCELAMENTO_COMPROVANTE_ENTREGA_ELETRONICO(110181, "Cancelamento do Comprovante de Entrega do CT-e", MODELO_ME.CTE),
	INSUCESSO_ENTREGA_CTE(110190, "Insucesso na Entrega do CT-e", MODELO_ME.CTE),
	CANCELAMENTO_INSUCESSO_ENTREGA_CTE(110191, "Cancelamento do Insucesso de Entrega do CT-e", MODELO_ME.CTE),

	ENCERRAMENTO(110112, "Encerramento", MODELO_ME.MDFE),
	INCLUSAO_CONDUTOR(110114, "Inclusão Condutor", MODELO_ME.MDFE),
	INCLUSAO_DE_DFE(110115, "Inclusão DF-e", MODELO_ME.MDFE),
	PAGAMENTO_OPERACAO_TRANSPORTE(110116, "Pagamento Operação MDF-e", MODELO_ME.MDFE),
	CONFIRMACAO_SERVICO_TRANSPORTE(110117, "Confirmação Serviço Transporte", MODELO_ME.MDFE),
	ALTERACAO_PAGAMENTO_SERVICO_TRANSPORTE(110118, "Alteração Pagamento Serviço MDF-e", MODELO_ME.MDFE);

	private final Integer tipoId;
	private final String descricao;
	private final MODELO_ME[] modelos;

	TIPO_EVENTO_DFE(int tipoId, String descricao, MODELO_ME... modelos) {
		this.tipoId = tipoId;
		this.descricao = descricao;
		this.modelos = modelos;
	}

	/**
	 * @return o codigo tpEvento, ex.: 110110
	 */
	public Integer getTipoId() {
		return tipoId;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * @return a descricao sem acentos, como no xEvento, ex.: "Carta de Correcao"
	 */
	public String getDescricaoSemAcentuacao() {
		return StringUtils.stripAccents(descricao);
	}

	/**
	 * @return o tipo de evento do modelo com o codigo tpEvento, ou null quando o modelo nao tem o evento
	 */
	public static TIPO_EVENTO_DFE fromId(MODELO_ME modelo, String tpEvento) {
		for (TIPO_EVENTO_DFE tipo : values()) {
			if (tipo.tipoId.toString().equals(StringUtils.trim(tpEvento)) && ArrayUtils.contains(tipo.modelos, modelo)) {
				return tipo;
			}
		}
		return null;
	}
}
