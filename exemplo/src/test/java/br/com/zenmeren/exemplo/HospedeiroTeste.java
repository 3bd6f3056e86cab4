package br.com.zenmeren.exemplo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestInstance.Lifecycle;
import org.junit.jupiter.api.io.TempDir;

import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.entidade.envelope.EMetaMensagem;

/**
 * Base dos testes de trabalhos executados pelo {@link HospedeiroExemplo}: um hospedeiro por classe, que grava
 * numa pasta temporaria, com as entradas de uma pasta de src/test/resources.
 */
@TestInstance(Lifecycle.PER_CLASS)
abstract class HospedeiroTeste {

	private final String pasta;
	private final String configuracao;
	HospedeiroExemplo hospedeiro;

	/**
	 * @param pasta pasta das entradas em src/test/resources, com a barra final
	 * @param configuracao arquivo de configuracao do hospedeiro
	 */
	HospedeiroTeste(String pasta, String configuracao) {
		this.pasta = pasta;
		this.configuracao = configuracao;
	}

	@BeforeAll
	void criarHospedeiro(@TempDir Path saida) throws Exception {
		hospedeiro = new HospedeiroExemplo(HospedeiroExemplo.lerConfiguracao(configuracao), saida.toFile());
	}

	Map<String, String> processar(String arquivo) throws IOException {
		return processar(arquivo, ler(arquivo));
	}

	/**
	 * @param nome nome na pasta entrada, ou o caminho inteiro se tem "\"
	 * @return o conteudo de cada arquivo gravado, pela pasta e nome ("enviados/x.xml", "respostas/resp-x.xml")
	 */
	Map<String, String> processar(String nome, String conteudo) throws IOException {
		Map<String, String> gravados = new HashMap<>();
		for (File arquivo : hospedeiro.processar(nome.contains("\\") ? nome : "entrada/" + nome, conteudo)) {
			gravados.put(arquivo.getParentFile().getName() + "/" + arquivo.getName(), Files.readString(arquivo.toPath()));
		}
		return gravados;
	}

	/**
	 * @return o arquivo que o processamento da entrada gravou em enviados, ou null
	 */
	String enviado(String arquivo) throws IOException {
		return processar(arquivo).get("enviados/" + arquivo);
	}

	/**
	 * @return a resposta ("resp-" + nome) que o processamento da entrada gravou, ou null
	 */
	String resposta(String arquivo) throws IOException {
		return processar(arquivo).get("respostas/resp-" + arquivo);
	}

	String ler(String arquivo) throws IOException {
		try (InputStream in = getClass().getResourceAsStream("/" + pasta + arquivo)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * @return o grupo 1 de cada ocorrencia da expressao, em ordem
	 */
	static List<String> achados(String texto, String expressao) {
		return Pattern.compile(expressao).matcher(texto).results().map(r -> r.group(1)).toList();
	}

	/**
	 * @return o texto de cada elemento com o nome, em ordem
	 */
	static List<String> valores(String xml, String elemento) {
		return achados(xml, "<" + elemento + "(?: [^>]*)?>([^<]*)</" + elemento + ">");
	}

	/**
	 * @return o texto do primeiro elemento com o nome, ou null
	 */
	static String valor(String xml, String elemento) {
		return primeiro(valores(xml, elemento));
	}

	static String atributo(String xml, String atributo) {
		return primeiro(achados(xml, " " + atributo + "=\"([^\"]*)\""));
	}

	/**
	 * @return as chaves de acesso dos Id dos infCte, em ordem
	 */
	static List<String> chaves(String xml) {
		return achados(xml, "Id=\"CTe([0-9]{44})\"");
	}

	private static String primeiro(List<String> lista) {
		return lista.isEmpty() ? null : lista.get(0);
	}

	static EMensagemCrua msg(String nome, String conteudo) {
		EMetaMensagem meta = new EMetaMensagem();
		meta.setNome(nome);
		EMensagemCrua msg = new EMensagemCrua();
		msg.setMetaMensagem(meta);
		msg.setConteudo(conteudo);
		return msg;
	}
}
