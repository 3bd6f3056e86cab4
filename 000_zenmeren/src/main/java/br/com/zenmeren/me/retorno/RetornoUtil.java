package br.com.zenmeren.me.retorno;

import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.entidade.envelope.EMetaMensagem;
import br.com.zenmeren.me.recepcao.ConversorUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Rotinas comuns aos geradores de resposta.
 * <p>
 * O arquivo de resposta fica no diretorio do arquivo recebido, com o nome dele precedido de
 * {@value #PREFIXO_RETORNO}: "dir/lotemdfe-42.xml" responde em "dir/resp-lotemdfe-42.xml". O id do
 * lote continua no nome, e {@link ConversorUtil#getIdLoteString(String)} o recupera.
 */
public final class RetornoUtil {

	public static final String PREFIXO_RETORNO = "resp-";

	private RetornoUtil() {
	}

	/**
	 * @return lista com um unico arquivo de resposta
	 */
	public static List<EMensagemCrua> gerarListMensagemCrua(String nomeArquivo, String conteudo) {
		EMetaMensagem meta = new EMetaMensagem();
		meta.setNome(nomeArquivo);
		EMensagemCrua msg = new EMensagemCrua();
		msg.setMetaMensagem(meta);
		msg.setConteudo(conteudo);
		msg.setDirecao(EMensagemCrua.DIRECAO.SAIDA);
		List<EMensagemCrua> msgs = new ArrayList<>();
		msgs.add(msg);
		return msgs;
	}

	public static String getNomeArquivoRetorno(EMensagemCrua env) {
		return getNomeArquivoRetorno(env, false);
	}

	/**
	 * @param removerZerosEsquerdaId se true, o id do lote sai sem zeros a esquerda no nome
	 */
	public static String getNomeArquivoRetorno(EMensagemCrua env, boolean removerZerosEsquerdaId) {
		String nome = env.getMetaMensagem().getNome();
		if (removerZerosEsquerdaId) {
			int[] id = ConversorUtil.getInstance().localizarIdLote(nome);
			if (id != null) {
				String semZeros = StringUtils.defaultIfEmpty(StringUtils.stripStart(nome.substring(id[0], id[1]), "0"), "0");
				nome = nome.substring(0, id[0]) + semZeros + nome.substring(id[1]);
			}
		}
		int inicioNome = Math.max(nome.lastIndexOf('/'), nome.lastIndexOf('\\')) + 1;
		return nome.substring(0, inicioNome) + PREFIXO_RETORNO + nome.substring(inicioNome);
	}
}
