package br.com.zenmeren.me.recepcao.nd;

import br.com.zenmeren.dfeholder.util.ChaveAcesso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Nome de um arquivo TXT da integracao ND: a chave de acesso, opcionalmente precedida de nove
 * digitos e "_", seguida de "_", da data e da hora (ex.: "dir/&lt;chave&gt;_20240115_093015_envi.txt").
 * Os eventos tambem aceitam, no lugar da chave, um id numerico do ERP (ex.: "123-ped-evt-cte.txt").
 */
public class NomeArquivoND {

	private static final Pattern INICIO_NOME = Pattern.compile("(?:[0-9]{9}_)?([0-9]{1,44})[_-]");

	private final String nomeArquivo;

	public NomeArquivoND(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	/**
	 * @return a chave de acesso do nome; no nome com id numerico, uma chave parcial com o id; null
	 *         quando o nome nao comeca por nenhum deles
	 */
	public ChaveAcesso getChaveAcesso() {
		String nome = nomeArquivo.substring(Math.max(nomeArquivo.lastIndexOf('/'), nomeArquivo.lastIndexOf('\\')) + 1);
		Matcher m = INICIO_NOME.matcher(nome);
		return m.lookingAt() ? new ChaveAcesso(m.group(1)) : null;
	}
}
