package br.com.zenmeren.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilitarios de texto.
 */
public final class Texto {

	private static final Pattern EMAIL = Pattern.compile("[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;.]+");

	private Texto() {
	}

	/**
	 * Alinha o valor a direita em {@code tamanho} posicoes, completando a esquerda com
	 * {@code preenchimento}; se for maior, mantem os {@code tamanho} caracteres da direita.
	 * Preenchimento vazio nao completa.
	 */
	public static String alinhaDireitaTruncado(String valor, int tamanho, String preenchimento) {
		String texto = StringUtils.defaultString(valor).trim();
		if (texto.length() > tamanho) {
			return StringUtils.right(texto, tamanho);
		}
		if (StringUtils.isEmpty(preenchimento)) {
			return texto;
		}
		return StringUtils.leftPad(texto, tamanho, preenchimento);
	}

	/**
	 * Junta os itens com o separador, ignorando os vazios.
	 * 
	 * @param semRepeticao se true, cada item entra uma so vez
	 */
	public static String merge(List<String> itens, String separador, boolean semRepeticao) {
		Collection<String> lista = semRepeticao ? new LinkedHashSet<>() : new ArrayList<>();
		for (String item : itens) {
			if (StringUtils.isNotBlank(item)) {
				lista.add(item);
			}
		}
		return String.join(separador, lista);
	}

	/**
	 * Troca os caracteres acentuados pelos equivalentes sem acento (p.ex. c cedilha por "c") e remove
	 * os demais caracteres fora do ASCII, sem alterar a marcacao XML.
	 */
	public static String removeAcentuacaoAscii(String texto) {
		if (texto == null) {
			return null;
		}
		String semAcento = Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return semAcento.replace('\u00ba', 'o').replace('\u00aa', 'a').replaceAll("[^\\x00-\\x7F]", "");
	}

	/**
	 * @return true se todos os enderecos da lista, separados por {@code separador}, forem e-mails
	 *         validos
	 */
	public static boolean validarListaEmails(String lista, String separador) {
		if (StringUtils.isBlank(lista)) {
			return false;
		}
		for (String email : StringUtils.splitByWholeSeparatorPreserveAllTokens(lista, separador)) {
			if (!EMAIL.matcher(email.trim()).matches()) {
				return false;
			}
		}
		return true;
	}
}
