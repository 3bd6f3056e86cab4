/*
 * Runs NDD integration TXT files (semicolon-separated records) through the example host and also
 * straight through the NDD envio and evento converters. Host tests read the converted file under
 * enviados/ and the response line under respostas/. resposta splits that line into positional
 * fields, such as "ID" plus key, cStat, reason, key and protocol. Direct converter tests edit a
 * fixture in memory with text replacements and then check either the XML produced or the exact
 * ConversaoException message. Envio file names begin with the 44-digit key, which the tests take
 * with substring(0, 44) to compare against the output.
 */
package br.com.zenmeren.exemplo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import br.com.zenmeren.conversor.cte.recepcao.ndd.ConversorEnvioCTeNdd;
import br.com.zenmeren.conversor.cte.recepcao.ndd.ConversorEventoCTeNdd;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;

/**
 * Trabalhos de CT-e da integracao NDD (TXT com campos separados por ";") executados pelo
 * {@link HospedeiroExemplo} com a configuracao config.xml, com as entradas de src/test/resources/cte/ndd.
 * Cada TXT de envio gera um CT-e; os grupos que se repetem (infNF, infNFe, infCorrecao) aparecem duas
 * vezes.
 */
class CteNddTest extends HospedeiroTeste {

	private static final String NS_SEFAZ = "xmlns=\"http://www.portalfiscal.inf.br/cte\"";
	private static final String CH_104 = "35240112345678000199570010000000011000000013";
	/**
	 * Envio file names are the key, then a date and a time, then _envi.txt. The suffix after the
	 * key carries no data the tests read.
	 */
	private static final String ENVI_104 = CH_104 + "_20240115_093015_envi.txt";
	private static final String ENVI_200 = "35240112345678000199570010000000021000000029_20240115_093016_envi.txt";
	private static final String ENVI_300 = "35240112345678000199570010000000031000000034_20240115_093017_envi.txt";
	private static final String ENVI_400 = "35240112345678000199570010000000041000000040_20240115_093018_envi.txt";
	private static final String ENVI_SEM_CRT = "35240112345678000199570010000000051000000055_20240115_093019_envi.txt";

	CteNddTest() {
		super("cte/ndd/", "config.xml");
	}

	@Test
	void envioNddViraXmlSefazDaVersaoDoTxt() throws IOException {
		// Columns: input file, expected infCte versao, expected start of the root element, and a
		// group the fixture repeats. 4.00 yields a bare CTe with no enviCTe wrapper. 2.00 still
		// uses infNF, while 3.00 and 4.00 use infNFe.
		String[][] casos = { { ENVI_104, "1.04", "<enviCTe versao=\"1.04\" ", "<infNF>" }, { ENVI_200, "2.00", "<enviCTe versao=\"2.00\" ", "<infNF>" },
				{ ENVI_300, "3.00", "<enviCTe versao=\"3.00\" ", "<infNFe>" }, { ENVI_400, "4.00", "<CTe ", "<infNFe>" } };
		for (String[] caso : casos) {
			String xml = enviado(caso[0]);
			assertTrue(xml.startsWith(caso[2] + NS_SEFAZ), xml);
			assertTrue(xml.contains("<infCte versao=\"" + caso[1] + "\" Id=\"CTe" + caso[0].substring(0, 44) + "\">"), xml);
			// Splitting on a tag that occurs twice inside the document gives three pieces, so 3
			// means the repeated group was kept twice.
			assertEquals(3, xml.split(caso[3]).length, xml);
			assertEquals("2", valor(xml, "tpAmb"));
		}
	}

	@Test
	void cancelamentoNddViraCancCTe() throws IOException {
		String nome = CH_104 + "_20240116_100000-ped-canc.txt";
		String xml = enviado(nome);
		assertEquals(CH_104, valor(xml, "chCTe"));
		assertEquals("135260000000002", valor(xml, "nProt"));
		assertEquals("Cancelamento por erro de digitacao", valor(xml, "xJust"));
	}

	@Test
	void eventoNddViraEventoSefazDoTipo() throws IOException {
		// Columns: file prefix, whose first digit is the layout version, then the expected
		// tpEvento, then the detail element. For example "4005" gives version "4.00", tpEvento
		// 110190 and evIECTe. 610110 appears only from version 3 on, and 110190 and 110191 only in
		// 4.
		String[][] casos = { { "2001", "110111", "evCancCTe" }, { "2002", "110110", "evCCeCTe" }, { "2003", "110160", "evRegMultimodal" },
				{ "3001", "110111", "evCancCTe" }, { "3002", "110110", "evCCeCTe" }, { "3003", "110160", "evRegMultimodal" },
				{ "3004", "610110", "evPrestDesacordo" }, { "4001", "110111", "evCancCTe" }, { "4002", "110110", "evCCeCTe" },
				{ "4003", "110160", "evRegMultimodal" }, { "4004", "610110", "evPrestDesacordo" }, { "4005", "110190", "evIECTe" },
				{ "4006", "110191", "evCancIECTe" } };
		for (String[] caso : casos) {
			String nome = caso[0] + "-ped-evt-cte.txt";
			String versao = caso[0].charAt(0) + ".00";
			String xml = enviado(nome);
			// The Id attribute must start with "ID" followed by the tpEvento, so the event type is
			// part of the identifier.
			assertTrue(xml.startsWith("<eventoCTe versao=\"" + versao + "\" " + NS_SEFAZ + "><infEvento Id=\"ID" + caso[1]), xml);
			assertEquals(caso[1], valor(xml, "tpEvento"));
			assertTrue(xml.contains("<detEvento versaoEvento=\"" + versao + "\"><" + caso[2] + ">"), xml);
			// Only the 110110 fixtures carry two infCorrecao groups, and both must survive
			// conversion.
			if (caso[1].equals("110110")) {
				assertEquals(3, xml.split("<infCorrecao>").length, xml);
			}
		}
	}

	@Test
	void envioNaoConvertidoRespondeRejeicao() throws IOException {
		// ENVI_SEM_CRT lacks the mandatory CRT field, so conversion fails and nothing is written
		// under enviados.
		Map<String, String> gravados = processar(ENVI_SEM_CRT);
		assertNull(gravados.get("enviados/" + ENVI_SEM_CRT));
		String[] campos = resposta(gravados, ENVI_SEM_CRT);
		String chave = ENVI_SEM_CRT.substring(0, 44);
		// A failed conversion still answers with six fields: "ID" plus the key taken from the file
		// name, 1002, the reason, the key again, and an empty last field where the protocol would
		// go.
		assertEquals(6, campos.length);
		assertEquals("ID" + chave, campos[0]);
		assertEquals("1002", campos[1]);
		assertEquals("Rejeição: Falha na conversão do arquivo", campos[2]);
		assertEquals(chave, campos[3]);
		assertEquals("", campos[5]);
	}

	@Test
	void loteProcessadoRespondeAutorizacao() throws IOException {
		String[] campos = resposta(processar(ENVI_300), ENVI_300);
		String chave = ENVI_300.substring(0, 44);
		assertEquals("ID" + chave, campos[0]);
		assertEquals("100", campos[1]);
		assertEquals("Autorizado o uso do CT-e", campos[2]);
		assertEquals(chave, campos[3]);
		// A protocol number is 15 digits beginning with 135, the same shape the cancellation and
		// event responses are checked against.
		assertTrue(campos[5].matches("135[0-9]{12}"), campos[5]);
	}

	@Test
	void cancelamentoRespondeHomologacao() throws IOException {
		String nome = CH_104 + "_20240116_100000-ped-canc.txt";
		String[] campos = resposta(processar(nome), nome);
		assertEquals("ID" + CH_104, campos[0]);
		assertEquals("101", campos[1]);
		assertEquals(CH_104, campos[3]);
		assertTrue(campos[5].matches("135[0-9]{12}"), campos[5]);
	}

	@Test
	void eventoRespondeRegistroOuRejeicao() throws IOException {
		String[] campos = resposta(processar("3002-ped-evt-cte.txt"), "3002-ped-evt-cte.txt");
		String chave = ENVI_300.substring(0, 44);
		// Event responses have 12 fields, unlike the six of envio and cancellation. The key sits
		// at index 6 and the tpEvento at 7, and the protocol is the last field.
		assertEquals(12, campos.length);
		assertEquals("ID" + chave, campos[0]);
		assertEquals("2", campos[1]);
		assertEquals("35", campos[3]);
		assertEquals("135", campos[4]);
		assertEquals(chave, campos[6]);
		assertEquals("110110", campos[7]);
		assertEquals("1", campos[9]);
		assertTrue(campos[11].matches("135[0-9]{12}"), campos[11]);

		// chave de acesso com 43 digitos: rejeitada, a resposta leva o id do nome do arquivo
		String[] rejeicao = resposta(processar("4007-ped-evt-cte.txt"), "4007-ped-evt-cte.txt");
		assertEquals("ID4007", rejeicao[0]);
		assertEquals("1002", rejeicao[1]);
		assertEquals("4007", rejeicao[3]);
	}

	@Test
	void contingenciaRespondeImpressao() throws IOException {
		String nome = "35240112345678000199570010000000065000000063_20240115_093020_envi.txt";
		Map<String, String> gravados = processar(nome);
		// tpEmis 5 in the converted XML makes the host answer 1001 instead of sending the CT-e for
		// authorization.
		assertEquals("5", valor(gravados.get("enviados/" + nome), "tpEmis"));
		String[] campos = resposta(gravados, nome);
		assertEquals("ID" + nome.substring(0, 44), campos[0]);
		assertEquals("1001", campos[1]);
		assertEquals("CT-e emitido em contingência", campos[2]);
	}

	@Test
	void chaveDiferenteDoNomeRespondeAbort() throws IOException {
		String nome = "35240112345678000199570010000000071000000078_20240115_093021_envi.txt";
		String original = nome.substring(0, 44);
		Map<String, String> gravados = processar(nome);
		String atual = resposta(gravados, nome)[3];
		// The changed key shares the first 35 digits with the one in the file name and differs
		// after them. Response field 3 reports the changed key.
		assertTrue(atual.startsWith(original.substring(0, 35)) && !atual.equals(original), atual);
		// The abort file is named after the original key and pairs the original and changed keys.
		assertEquals("<abort><chaveOriginal>" + original + "</chaveOriginal><chaveAlterada>" + atual + "</chaveAlterada></abort>",
				gravados.get("respostas/abort-" + original + ".xml"));
	}

	@Test
	void versaoLidaDoPrimeiroRegistro() throws Exception {
		String lote300 = ler(ENVI_300);
		// The version comes from the first 00000 record, anchored by ^ so only the start of the
		// file is edited. Switching 3.00 to 4.00 in that record alone yields a 4.00 CTe.
		String xml = ConversorEnvioCTeNdd.getInstance(null).converter(msg(ENVI_300, lote300.replaceFirst("^00000;3.00", "00000;4.00"))).getConteudo();
		assertTrue(xml.startsWith("<CTe " + NS_SEFAZ + "><infCte versao=\"4.00\" "), xml);

		ConversaoException e = assertThrows(ConversaoException.class,
				() -> ConversorEnvioCTeNdd.getInstance(null).converter(msg(ENVI_300, lote300.replaceFirst("^00000;3.00", "00000;1.03"))));
		assertTrue(e.getMessage().contains("nao suportada"), e.getMessage());

		// no evento, o leiaute 1.00 do TXT vai para a versao 3.00
		String evento = ler("3001-ped-evt-cte.txt").replaceFirst("^0000;3.00", "0000;1.00");
		assertEquals(VERSAO_ME.CTE_3_00, ConversorEventoCTeNdd.getInstance(null).determinarVersaoDestino(msg("3001-ped-evt-cte.txt", evento)));
	}

	@Test
	void campoObrigatorioAusenteOuEmBrancoRejeitaALinha() throws Exception {
		ConversaoException ausente = assertThrows(ConversaoException.class,
				() -> ConversorEnvioCTeNdd.getInstance(null).converter(msg(ENVI_SEM_CRT, ler(ENVI_SEM_CRT))));
		// The message names the field, its 1-based position and the record group, so an absent
		// trailing field and a blank one report the same way.
		assertEquals("Campo obrigatorio 'CRT' (posicao 6) nao informado no grupo '12000'.", ausente.getMessage());

		// Replacing ";TRANSPORTES EXEMPLO;" with ";;" keeps the field count but empties xNome,
		// which counts as missing too.
		String emBranco = ler(ENVI_400).replace(";TRANSPORTES EXEMPLO;", ";;");
		ConversaoException branco = assertThrows(ConversaoException.class,
				() -> ConversorEnvioCTeNdd.getInstance(null).converter(msg(ENVI_400, emBranco)));
		assertEquals("Campo obrigatorio 'xNome' (posicao 4) nao informado no grupo '12000'.", branco.getMessage());
	}

	@Test
	void camposDoTxtNaOrdemDoLeiaute() throws Exception {
		for (String envi : new String[] { ENVI_104, ENVI_400 }) {
			// The same three values are fed in reverse order for ICMS60: 6.00 must go to
			// vICMSSTRet and 12.00 to pICMSSTRet, showing each field is mapped by its position in
			// the record.
			String icms60 = ConversorEnvioCTeNdd.getInstance(null)
					.converter(msg(envi, ler(envi).replace("14100;00;50.00;12.00;6.00", "14160;60;50.00;6.00;12.00"))).getConteudo();
			assertEquals("6.00", valor(icms60, "vICMSSTRet"), envi);
			assertEquals("12.00", valor(icms60, "pICMSSTRet"), envi);
		}

		String lote = ler(ENVI_104);

		String icms90 = ConversorEnvioCTeNdd.getInstance(null)
				.converter(msg(ENVI_104, lote.replace("14100;00;50.00;12.00;6.00", "14190;90;;50.00;12.00;6.00;1.00"))).getConteudo();
		// Cutting at <ICMS90> makes valor find vICMS inside that group and not an earlier element
		// of the same name.
		String grupo90 = icms90.substring(icms90.indexOf("<ICMS90>"));
		assertEquals("6.00", valor(grupo90, "vICMS"));
		assertEquals("1.00", valor(grupo90, "vCred"));

		// 2.00: o ICMS60 e a duplicata, com a fatura na mesma cobr
		String lote200 = ler(ENVI_200).replace("14100;00;50.00;12.00;6.00", "14160;60;50.00;6.00;12.00")
				+ "22050;\n22052;FAT1;100.00;0.00;100.00\n22056;DUP1;2024-02-15;50.00\n";
		String xml200 = ConversorEnvioCTeNdd.getInstance(null).converter(msg(ENVI_200, lote200)).getConteudo();
		assertEquals("6.00", valor(xml200, "vICMSSTRet"));
		assertEquals("DUP1", valor(xml200, "nDup"));
		assertEquals("2024-02-15", valor(xml200, "dVenc"));
		assertEquals(2, xml200.split("<cobr>").length, xml200);
	}

	@Test
	void unidadesEDocumentosAnterioresRepetidosNoLote() throws Exception {
		// The text to replace must match the two 15240 NF-e records of the 3.00 and 4.00 fixtures
		// exactly; otherwise replace does nothing and the lacre assertions fail.
		String notas = "15240;35240122345678000199550010000001011000001011;;\n15240;35240122345678000199550010000001021000001020;;\n";
		// A 15210 note with two transport units (15212), each followed by its seal (15214) and a
		// cargo unit (15216) with its own seal (15218). The expected nLacre order shows each seal
		// stays under the unit that precedes it.
		String notaComDuasUnidades = "15210;;;01;1;101;2024-01-10;0.00;0.00;0.00;0.00;100.00;100.00;5102;;;\n"
				+ "15212;1;ABC1234;\n15214;LTR1\n15216;1;CONT1;\n15218;LCG1\n15212;1;DEF5678;\n15214;LTR2\n15216;1;CONT2;\n15218;LCG2\n";
		// Under one 15300 group, two 15310 emitters each open a 15320 document list, so two
		// idDocAnt are expected, one per emitter.
		String doisEmitentesAnteriores = "15240;35240122345678000199550010000001011000001011;;\n15300;\n15310;33345678000199;;SP;EMITENTE A\n"
				+ "15320;\n15321;07;1;;123;2024-01-01\n15310;44345678000199;;SP;EMITENTE B\n15320;\n"
				+ "15322;35240144345678000199570010000000091000000090\n";
		for (String envi : new String[] { ENVI_300, ENVI_400 }) {
			String lote = ler(envi);
			String xml = ConversorEnvioCTeNdd.getInstance(null).converter(msg(envi, lote.replace(notas, notaComDuasUnidades))).getConteudo();
			assertEquals(List.of("LTR1", "LCG1", "LTR2", "LCG2"), valores(xml, "nLacre"), xml);

			xml = ConversorEnvioCTeNdd.getInstance(null).converter(msg(envi, lote.replace(notas, doisEmitentesAnteriores))).getConteudo();
			assertEquals(3, xml.split("<idDocAnt>").length, xml);
		}

		// 2.00: duas unidades na NF, unidades em dois infOutros e um segundo infDoc
		String notas200 = "15210;;;01;1;101;2024-01-10;0.00;0.00;0.00;0.00;100.00;100.00;5102;;;\n"
				+ "15210;;;01;1;102;2024-01-10;0.00;0.00;0.00;0.00;200.00;200.00;5102;;;\n";
		// For 2.00, seals come from units under NF, NF-e (15242/15244) and two infOutros (15270).
		// A 15200 record starts a second infDoc. All nine seals must keep their file order.
		String documentos200 = notaComDuasUnidades
				+ "15240;35240122345678000199550010000001011000001011;;\n15242;1;GHI9012;\n15244;LTR3\n"
				+ "15270;99;OUTROS;1;2024-01-10;100.00;\n15272;1;JKL3456;\n15274;LTR4\n15272;1;MNO7890;\n15274;LTR5\n"
				+ "15270;99;OUTROS;2;2024-01-10;100.00;\n15280;1;CONT3;\n15282;LCG3\n"
				+ "15200;\n15240;35240122345678000199550010000001021000001020;;\n15242;1;PQR1234;\n15244;LTR6\n";
		String xml = ConversorEnvioCTeNdd.getInstance(null).converter(msg(ENVI_200, ler(ENVI_200).replace(notas200, documentos200))).getConteudo();
		assertEquals(List.of("LTR1", "LCG1", "LTR2", "LCG2", "LTR3", "LTR4", "LTR5", "LCG3", "LTR6"), valores(xml, "nLacre"), xml);
	}

	/**
	 * @return os campos da linha de resposta ND do arquivo (nome sem extensao + "-ret-" + data e hora)
	 */
	private static String[] resposta(Map<String, String> gravados, String nome) {
		// For example, "x_envi.txt" gives the prefix "respostas/x_envi-ret-". The timestamp after
		// -ret- is unknown in advance, so the first entry starting with the prefix is taken.
		String prefixo = "respostas/" + nome.substring(0, nome.lastIndexOf('.')) + "-ret-";
		// The -1 limit keeps trailing empty fields, so a missing protocol still shows up as an
		// empty last field rather than shortening the array.
		return gravados.entrySet().stream().filter(e -> e.getKey().startsWith(prefixo)).map(e -> e.getValue().split(";", -1)).findFirst()
				.orElseThrow(() -> new AssertionError("Sem resposta para " + nome + ": " + gravados.keySet()));
	}
}
