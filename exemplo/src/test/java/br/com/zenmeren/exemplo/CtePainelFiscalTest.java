package br.com.zenmeren.exemplo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import br.com.zenmeren.conversor.cte.recepcao.painelfiscal.ConversorEnvioCTePainelFiscal;
import br.com.zenmeren.conversor.cte.retorno.painelfiscal.GeradorRespostaImpressaoCTePainelFiscal;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEnvioImpressao;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;

/**
 * Trabalhos de CT-e da integracao Painel Fiscal (TXT com campos separados por "|") executados pelo
 * {@link HospedeiroExemplo} com a configuracao config.xml, com as entradas de src/test/resources/cte/painelfiscal.
 * Cada TXT de envio gera um CT-e 1.04; os grupos 006 (NF-e) e 012 (componente do valor) aparecem duas vezes.
 * O cancelamento procura o CT-e pela emissao no mes corrente ou no anterior, por isso a data de emissao dos
 * TXT (20240115) passa a ser a de hoje.
 */
class CtePainelFiscalTest extends HospedeiroTeste {

	private static final String HOJE = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
	private static final String ENVI_201 = "cte_envi_SP_001_000000201.txt";
	private static final String ENVI_SEM_NOME_DEST = "cte_envi_SP_001_000000203.txt";
	private static final String CANC_201 = "cte_cani_SP_001_000000201.txt";
	private static final String CANC_NAO_AUTORIZADO = "cte_cani_SP_001_000000299.txt";

	CtePainelFiscalTest() {
		super("cte/painelfiscal/", "config.xml");
	}

	@Test
	void envioPainelFiscalViraEnviCTe104() throws IOException {
		String xml = enviado(ENVI_201);
		assertTrue(xml.startsWith("<enviCTe versao=\"1.04\" xmlns=\"http://www.portalfiscal.inf.br/cte\"><idLote>2001<"), xml);
		assertTrue(xml.contains("<infCte versao=\"1.04\" Id=\"CTe35" + HOJE.substring(2, 6) + "7788996600015657001000000201"), xml);
		assertEquals("2", valor(xml, "tpAmb"));
		assertEquals(3, xml.split("<infNFe>").length, xml);
		assertEquals(3, xml.split("<Comp>").length, xml);
	}

	@Test
	void cancelamentoDoCTeAutorizadoNaMesmaExecucao() throws IOException {
		String chave = chave(processar(ENVI_201));
		assertEquals("<cancCTe xmlns=\"http://www.zenmeren.com.br/cte\"><infCanc><chCTe>" + chave
				+ "</chCTe><xJust>CANCELAMENTO POR ERRO NO VALOR DO FRETE</xJust></infCanc></cancCTe>", enviado(CANC_201));
	}

	@Test
	void envioRespondeResultadoDoLoteOuRejeicao() throws IOException {
		Map<String, String> gravados = processar(ENVI_201);
		String[] linhas = resposta(gravados, ENVI_201);
		assertEquals("001|1|77889966000156|2001|201|1|100|Autorizado o uso do CT-e", linhas[0]);
		assertTrue(linhas[1].matches("002\\|" + chave(gravados) + "\\|135[0-9]{12}\\|" + HOJE + "[0-9]{6}"), linhas[1]);

		// nome do destinatario (obrigatorio no grupo 010) em branco: numero e serie vem do nome do arquivo
		gravados = processar(ENVI_SEM_NOME_DEST);
		assertNull(gravados.get("enviados/" + ENVI_SEM_NOME_DEST));
		assertEquals("001|1|77889966000156|2003|000000203|001|1002|Rejeição: Falha na conversão do arquivo: Grupo 010 não reconhecido "
				+ "pelo conversor TXT CT-e Painel Fiscal. Campo obrigatorio 'M006_NM_RAZAO_SOCIAL' (posicao 3) nao informado no grupo '010'.",
				String.join("\n", resposta(gravados, ENVI_SEM_NOME_DEST)));
	}

	@Test
	void cancelamentoRespondeHomologacaoOuRejeicao() throws IOException {
		String chave = chave(processar(ENVI_201));
		String[] linhas = resposta(processar(CANC_201), CANC_201);
		assertEquals("001|1|77889966000156|2001|201|1|101|Cancelamento de CT-e homologado", linhas[0]);
		assertTrue(linhas[1].matches("002\\|" + chave + "\\|135[0-9]{12}\\|" + HOJE + "[0-9]{6}"), linhas[1]);

		// CT-e nunca autorizado: a chave nao e achada na base e o pedido e rejeitado
		Map<String, String> gravados = processar(CANC_NAO_AUTORIZADO);
		assertNull(gravados.get("enviados/" + CANC_NAO_AUTORIZADO));
		assertEquals("001|1|77889966000156|2099|299|1|1002|Rejeição: Falha na conversão do arquivo", String.join("\n", resposta(gravados, CANC_NAO_AUTORIZADO)));
	}

	@Test
	void impressaoNaoGeraResposta() {
		// o TXT nao traz tpEmis, entao o conversor nunca emite em contingencia: o envelope de impressao
		// (reconhecido pelo nome da mensagem) e montado aqui e entregue ao gerador da impressao
		EEnvelopeEnvioImpressao env = new EEnvelopeEnvioImpressao();
		env.setMetaMensagem(msg("entrada/" + ENVI_201, null).getMetaMensagem());
		GeradorRespostaImpressaoCTePainelFiscal gerador = new GeradorRespostaImpressaoCTePainelFiscal();
		assertTrue(gerador.reconhece(env));
		assertTrue(gerador.gerarResposta(env).isEmpty());
	}

	@Test
	void campoObrigatorioAusenteRejeitaALinha() throws IOException {
		// linha que acaba antes de um campo obrigatorio
		String curto = ler(ENVI_201).replace("\n013|1000.00|MERCADORIAS DIVERSAS|", "\n013|1000.00");
		ConversaoException e = assertThrows(ConversaoException.class, () -> ConversorEnvioCTePainelFiscal.getInstance(null).converter(msg(ENVI_201, curto)));
		assertEquals(1002, e.getMensagem().getCodigo());
		assertTrue(e.getMessage().endsWith("Campo obrigatorio 'M015_DS_PROD_PRED' (posicao 2) nao informado no grupo '013'."), e.getMessage());

		// no grupo 006 os obrigatorios dependem do tipo: a nota em papel (0) exige modelo, serie, numero...
		String papel = ler(ENVI_201).replaceFirst("\n006\\|1\\|", "\n006|0|");
		e = assertThrows(ConversaoException.class, () -> ConversorEnvioCTePainelFiscal.getInstance(null).converter(msg(ENVI_201, papel)));
		assertTrue(e.getMessage().endsWith("Campo obrigatorio 'M004_MODELO_NF' (posicao 4) nao informado no grupo '006'."), e.getMessage());
	}

	@Test
	void gruposRepetidosPorEmitenteAnteriorOuCTeComplementado() throws Exception {
		// dois emitentes de documentos anteriores (017), cada um com o seu documento (025)
		String anteriores = ler(ENVI_201) + "017|11222333000181||SP|EMITENTE ANTERIOR UM LTDA\n"
				+ "025|57|1|0|100|20240110|35240111222333000181570010000001001000001007\n"
				+ "017|44556677000186|ISENTO|SP|EMITENTE ANTERIOR DOIS SA\n"
				+ "025|01|1|0|345|20240110|35240144556677000186570010000003451000003450\n";
		String xml = ConversorEnvioCTePainelFiscal.getInstance(null).converter(msg(ENVI_201, anteriores)).getConteudo();
		assertEquals(3, xml.split("<emiDocAnt>").length, xml);
		assertEquals(3, xml.split("<idDocAnt>").length, xml);

		// CT-e complementar: os componentes (024) ficam no CT-e complementado da linha 023 anterior
		String lote = ler(ENVI_201).replace("103000|0|", "103000|1|");
		String complementar = lote.substring(0, lote.indexOf("\n013|") + 1)
				+ "023|35240177889966000156570010000001001000001000|150.00|0|150.00|12.00|18.00||||||||||||||||||||\n"
				+ "024|FRETE PESO|100.00\n024|PEDAGIO|50.00\n";
		xml = ConversorEnvioCTePainelFiscal.getInstance(null).converter(msg(ENVI_201, complementar)).getConteudo();
		assertEquals(List.of("FRETE PESO", "PEDAGIO"), valores(xml.substring(xml.indexOf("<infCteComp>")), "xNome"), xml);
	}

	@Test
	void idDoLoteNaoNumericoRejeitaOEnvio() throws IOException {
		// o id do lote e o primeiro campo do grupo 001; nao numerico, o envio e rejeitado e a resposta devolve o id como veio
		Map<String, String> gravados = processar(ENVI_201, ler(ENVI_201).replaceFirst("^001\\|2001\\|", "001|L2001|"));
		assertEquals("001|1|77889966000156|L2001|000000201|001|999|Rejeição: Erro não catalogado: For input string: \"L2001\"",
				String.join("\n", resposta(gravados, ENVI_201)));
	}

	@Override
	String ler(String arquivo) throws IOException {
		return super.ler(arquivo).replace("20240115", HOJE);
	}

	/**
	 * @return as linhas do arquivo de resposta (nome sem extensao + "-ret.txt")
	 */
	private static String[] resposta(Map<String, String> gravados, String nome) {
		String resposta = gravados.get("respostas/" + nome.substring(0, nome.lastIndexOf('.')) + "-ret.txt");
		assertNotNull(resposta, "Sem resposta para " + nome + ": " + gravados.keySet());
		return resposta.split("\\R");
	}

	private static String chave(Map<String, String> gravados) {
		return gravados.entrySet().stream().filter(e -> e.getKey().startsWith("enviados/")).flatMap(e -> chaves(e.getValue()).stream()).findFirst()
				.orElseThrow(() -> new AssertionError("Sem CT-e enviado: " + gravados.keySet()));
	}
}
