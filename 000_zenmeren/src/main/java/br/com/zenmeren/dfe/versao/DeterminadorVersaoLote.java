package br.com.zenmeren.dfe.versao;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.recepcao.ConversorUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Determina a versao de leiaute de destino de um modelo de documento.
 */
public class DeterminadorVersaoLote {

	private final MODELO_ME modelo;

	DeterminadorVersaoLote(MODELO_ME modelo) {
		this.modelo = modelo;
	}

	/**
	 * @param versaoInformada versao informada pelo ERP; sem ela vale a versao mais recente
	 * @return a versao do modelo, ou null quando o modelo nao tem a versao informada
	 */
	public VERSAO_ME getVersaoLote(String versaoInformada, OPERACAO operacao) {
		if (StringUtils.isBlank(versaoInformada)) {
			return VERSAO_ME.getUltimaVersao(modelo, operacao);
		}
		return VERSAO_ME.from(versaoInformada, modelo, operacao);
	}

	/**
	 * Como {@link #getVersaoLote(String, OPERACAO)}, com a versao informada no proprio XML (o
	 * primeiro atributo versao).
	 */
	public VERSAO_ME getVersaoLoteExtrairVersaoErpFromConteudo(String conteudo, OPERACAO operacao) {
		return getVersaoLote(ConversorUtil.getInstance().extrairVersaoInformadaErpFromXml(conteudo), operacao);
	}
}
