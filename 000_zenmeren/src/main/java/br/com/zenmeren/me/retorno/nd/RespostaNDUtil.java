package br.com.zenmeren.me.retorno.nd;

import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.util.Data;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Rotinas comuns as respostas da integracao ND (TXT com campos separados por ";").
 */
public final class RespostaNDUtil {

	private RespostaNDUtil() {
	}

	/**
	 * Monta o arquivo de resposta, no diretorio do arquivo recebido, com o nome dele sem a extensao
	 * seguido de "-ret-" e da data e hora da resposta: "dir/x_envi.txt" responde em
	 * "dir/x_envi-ret-20240115093020.txt".
	 */
	public static EMensagemCrua gerarMensagemCrua(String nomeArquivoEntrada, String conteudo, Date data) {
		String nome = StringUtils.substringBeforeLast(nomeArquivoEntrada, ".") + "-ret-" + Data.formatar(data, "yyyyMMddHHmmss") + ".txt";
		return RetornoUtil.gerarListMensagemCrua(nome, conteudo).get(0);
	}

	/**
	 * Linha de resposta de um documento: "ID" junto da chave, cStat, xMotivo, a chave, a data e o
	 * protocolo (vazio quando nao ha), ex.: "ID&lt;chave&gt;;100;Autorizado o uso do CT-e;&lt;chave&gt;;2024-01-15T09:30:20;135240000012345".
	 */
	public static String gerarLinha(ChaveAcesso ch, String cStat, String xMotivo, Date data, Long nProt) {
		StringBuilder sb = new StringBuilder(255);
		sb.append("ID").append(ch).append(";");
		sb.append(cStat).append(";");
		sb.append(xMotivo).append(";");
		sb.append(ch.getNoMask()).append(";");
		sb.append(Data.formatarDataXmlRetorno(data)).append(";");
		sb.append(nProt != null ? nProt.toString() : "");
		return sb.toString();
	}

	/**
	 * @return a resposta de uma so linha com o status informado, a data corrente e o protocolo vazio
	 */
	static List<EMensagemCrua> gerarRespostaSemProtocolo(String nomeArquivoEntrada, ChaveAcesso ch, Mensagem cstat) {
		Date agora = new Date();
		String linha = gerarLinha(ch, cstat.getCodigoString(), cstat.getDescricao(), agora, null);
		return Collections.singletonList(gerarMensagemCrua(nomeArquivoEntrada, linha, agora));
	}
}
