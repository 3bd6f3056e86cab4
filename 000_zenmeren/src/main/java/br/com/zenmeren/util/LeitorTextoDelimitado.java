package br.com.zenmeren.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Le um texto delimitado em que cada linha e um registro e o primeiro campo de cada linha e o
 * codigo do grupo, p.ex. "004|CNPJ|IE|...".
 */
public class LeitorTextoDelimitado {

	private final List<String[]> registros = new ArrayList<>();

	/**
	 * @param conteudo texto com um registro por linha (CR/LF)
	 * @param delimitador separador de campos, tomado literalmente (nao e expressao regular)
	 */
	public LeitorTextoDelimitado(String conteudo, String delimitador) {
		if (conteudo == null) {
			return;
		}
		for (String linha : conteudo.split("[\\r\\n]+")) {
			if (StringUtils.isNotEmpty(linha)) {
				registros.add(StringUtils.splitByWholeSeparatorPreserveAllTokens(linha, delimitador));
			}
		}
	}

	/**
	 * @return o primeiro registro cujo codigo de grupo e o informado, ou null se nao houver
	 */
	public Grupo getGrupo(String codigo) {
		for (String[] campos : registros) {
			if (campos[0].trim().equals(codigo)) {
				return new Grupo(campos);
			}
		}
		return null;
	}

	/**
	 * Registro de um grupo; os campos sao lidos em sequencia, a partir do campo seguinte ao
	 * codigo do grupo.
	 */
	public static class Grupo {

		private final String[] campos;
		private int posicao = 1;

		Grupo(String[] campos) {
			this.campos = campos;
		}

		/**
		 * @return o proximo campo ("" se vazio), ou null depois do ultimo
		 */
		public String next() {
			return posicao < campos.length ? campos[posicao++] : null;
		}
	}
}
