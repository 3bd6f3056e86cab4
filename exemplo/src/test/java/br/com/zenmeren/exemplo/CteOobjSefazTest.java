/*
 * Runs CT-e in the proprietary Oobj layout and in the SEFAZ layout through the example host with
 * config.xml, and checks what goes to enviados/ and respostas/. Oobj inputs are answered in the
 * Oobj namespace with idLote and origemResp. SEFAZ inputs are answered in the SEFAZ namespace,
 * except some Oobj cancellations, where the test expects the SEFAZ envelope. Version 4.00 goes out
 * as a single CTe and gets a synchronous retCTe, while the older versions keep enviCTe and
 * retConsReciCTe. Cancellation and event tests refer to CHAVE, which only exists after
 * lotecte-300.xml is processed in the same test.
 */
package br.com.zenmeren.exemplo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Trabalhos de CT-e no leiaute proprio (Oobj) e o envio no leiaute SEFAZ, executados pelo
 * {@link HospedeiroExemplo} com a configuracao config.xml sobre os arquivos de
 * src/test/resources/cte/oobj-sefaz.
 */
class CteOobjSefazTest extends HospedeiroTeste {

	private static final String NS_SEFAZ = "xmlns=\"http://www.portalfiscal.inf.br/cte\"";
	private static final String NS_OOBJ = "xmlns=\"http://www.zenmeren.com.br/cte\"";
	/** Segundo CT-e de lotecte-300.xml, que traz a chave pronta; alvo do cancelamento e dos eventos. */
	private static final String CHAVE = "35240512345678000195570010000000021123456788";
	/** CT-e que nenhum lote autoriza. */
	private static final String CHAVE_FORA_DA_BASE = "35240512345678000195570010000000991000000995";

	CteOobjSefazTest() {
		super("cte/oobj-sefaz/", "config.xml");
	}

	/**
	 * A versao de destino e a do primeiro atributo versao do conteudo. O leiaute Oobj 1.0x tem um CT-e
	 * por lote; a 4.00 envia so o primeiro CT-e, sem o lote, e a SEFAZ responde de forma sincrona.
	 */
	@Test
	void loteOobjDeCadaVersaoNaVersaoDoConteudo() throws IOException {
		// Columns: the lot file suffix, which is also its idLote, then the expected versao and the
		// number of CT-e. 1.0x lots carry one CT-e and 2.00/3.00 lots carry two.
		String[][] casos = { { "103", "1.03", "1" }, { "104", "1.04", "1" }, { "200", "2.00", "2" }, { "300", "3.00", "2" } };
		for (String[] caso : casos) {
			Map<String, String> gravados = processar("lotecte-" + caso[0] + ".xml");
			String lote = gravados.get("enviados/lotecte-" + caso[0] + ".xml");
			assertTrue(lote.startsWith("<enviCTe versao=\"" + caso[1] + "\" " + NS_SEFAZ + ">"), lote);
			assertEquals(caso[0], valor(lote, "idLote"));
			assertFalse(lote.contains("emailCopia"), lote);
			List<String> chaves = chaves(lote);
			assertEquals(Integer.parseInt(caso[2]), chaves.size(), lote);
			String ret = gravados.get("respostas/resp-lotecte-" + caso[0] + ".xml");
			assertTrue(ret.startsWith("<retConsReciCTe versao=\"" + caso[1] + "\" " + NS_OOBJ), ret);
			assertEquals("104", valor(ret, "cStat"));
			// The response must list the same keys as the converted lot, in the same order.
			assertEquals(chaves, valores(ret, "chCTe"));
			// Cutting at the first <protCTe skips the lot-level cStat 104, leaving one 100 per
			// CT-e.
			assertEquals(Collections.nCopies(chaves.size(), "100"), valores(ret.substring(ret.indexOf("<protCTe")), "cStat"));
			assertEquals(caso[0], valor(ret, "idLote"));
			assertEquals("O", valor(ret, "origemResp"));
		}

		Map<String, String> gravados = processar("lotecte-400.xml");
		String cte = gravados.get("enviados/lotecte-400.xml");
		assertTrue(cte.startsWith("<CTe " + NS_SEFAZ + "><infCte versao=\"4.00\" Id=\"CTe"), cte);
		assertEquals(1, chaves(cte).size());
		String ret = gravados.get("respostas/resp-lotecte-400.xml");
		assertTrue(ret.startsWith("<retCTe versao=\"4.00\" " + NS_OOBJ), ret);
		assertEquals("100", valor(ret, "cStat"));
		assertEquals(chaves(cte), valores(ret, "chCTe"));
	}

	@Test
	void cte400AvulsoOuInfCteAvulsoVaiComoUmCTe() throws IOException {
		String lote = ler("lotecte-400.xml");
		// The + 6 is the length of "</CTe>", so the whole first CT-e element is cut out. nCT
		// changes from 5 to 7 so the output can be traced to this copy.
		String cte = lote.substring(lote.indexOf("<CTe>"), lote.indexOf("</CTe>") + 6).replace("<nCT>5</nCT>", "<nCT>7</nCT>");
		// Dropping 5 characters ("<CTe>") at the start and 6 ("</CTe>") at the end leaves just
		// infCte, which is renumbered to 8.
		String inf = cte.substring(5, cte.length() - 6).replace("<nCT>7</nCT>", "<nCT>8</nCT>");
		String[][] casos = { { "lotecte-407.xml", cte.replace("<CTe>", "<CTe " + NS_OOBJ + ">"), "7" },
				{ "lotecte-408.xml", inf.replace("<infCte ", "<infCte " + NS_OOBJ + " "), "8" } };
		for (String[] caso : casos) {
			Map<String, String> gravados = processar(caso[0], caso[1]);
			String convertido = gravados.get("enviados/" + caso[0]);
			assertTrue(convertido.startsWith("<CTe " + NS_SEFAZ + "><infCte versao=\"4.00\" Id=\"CTe"), convertido);
			assertEquals(caso[2], valor(convertido, "nCT"));
			assertEquals("100", valor(gravados.get("respostas/resp-" + caso[0]), "cStat"));
		}
	}

	@Test
	void versaoSemConversorRejeitaOLote() throws IOException {
		// The content of lotecte-104 is relabelled 1.02. The Oobj converter has no 1.02 mapping,
		// so the lot is rejected with 1215 naming the converter.
		String ret = processar("lotecte-102.xml", ler("lotecte-104.xml").replace("\"1.04\"", "\"1.02\""))
				.get("respostas/resp-lotecte-102.xml");
		assertEquals("1215", valor(ret, "cStat"));
		assertTrue(valor(ret, "xMotivo").endsWith("nao suportada pelo conversor ConversorEnvioCTeXmlOobj"), ret);
	}

	/**
	 * O digito verificador informado e conferido com o da chave montada do CT-e.
	 */
	@Test
	void digitoVerificadorErradoRejeitaOLoteOobj() throws IOException {
		// An explicit cCT and a cDV of 5 are inserted. The digit computed from the assembled key
		// is 0, so the mismatch rejects the whole lot before anything is sent.
		String errado = ler("lotecte-300.xml").replaceFirst("<cUF>35</cUF>", "<cUF>35</cUF><cCT>12345678</cCT>")
				.replaceFirst("<tpImp>1</tpImp>", "<tpImp>1</tpImp><cDV>5</cDV>");
		Map<String, String> gravados = processar("lotecte-301.xml", errado);
		assertFalse(gravados.containsKey("enviados/lotecte-301.xml"));
		String ret = gravados.get("respostas/resp-lotecte-301.xml");
		// This response is expected with versao 4.00 even though the input is the 3.00 lot.
		assertTrue(ret.startsWith("<retConsReciCTe versao=\"4.00\" " + NS_OOBJ), ret);
		assertEquals("1215", valor(ret, "cStat"));
		assertTrue(valor(ret, "xMotivo").startsWith("Digito verificador da chave de acesso especificado no arquivo '5' nao corresponde ao correto: '0'."), ret);
		assertEquals("301", valor(ret, "idLote"));
		assertEquals("O", valor(ret, "origemResp"));
	}

	@Test
	void digitoVerificadorErradoRejeitaOLoteSefaz() throws IOException {
		String nome = "000113-envlot.xml";
		// Changing cDV from 7 to 6 in the SEFAZ lot is rejected with 253, in the SEFAZ namespace,
		// and nothing is sent.
		Map<String, String> gravados = processar(nome, ler("000103-envlot.xml").replace("<cDV>7</cDV>", "<cDV>6</cDV>"));
		assertFalse(gravados.containsKey("enviados/" + nome));
		String ret = gravados.get("respostas/resp-" + nome);
		assertTrue(ret.startsWith("<retConsReciCTe versao=\"4.00\" " + NS_SEFAZ), ret);
		assertEquals("253", valor(ret, "cStat"));
		assertEquals("Rejeição: Dígito verificador da chave de acesso do CT-e inválido", valor(ret, "xMotivo"));
	}

	@Test
	void loteSefazDeCadaVersao() throws IOException {
		String[][] casos = { { "000103-envlot.xml", "1.03" }, { "000104-envlot.xml", "1.04" }, { "000200-envlot.xml", "2.00" },
				{ "000300-envlot.xml", "3.00" } };
		for (String[] caso : casos) {
			Map<String, String> gravados = processar(caso[0]);
			String lote = gravados.get("enviados/" + caso[0]);
			assertTrue(lote.startsWith("<enviCTe versao=\"" + caso[1] + "\" " + NS_SEFAZ + ">"), lote);
			assertEquals(2, chaves(lote).size(), lote);
			String ret = gravados.get("respostas/resp-" + caso[0]);
			assertTrue(ret.startsWith("<retConsReciCTe versao=\"" + caso[1] + "\" " + NS_SEFAZ), ret);
			assertEquals("104", valor(ret, "cStat"));
			assertEquals(chaves(lote), valores(ret, "chCTe"));
			// The [ >] after protCTe matches only the element's start tag, with or without
			// attributes. Two matches mean one protocol per CT-e.
			assertEquals(2, achados(ret, "(<protCTe[ >])").size(), ret);
		}

		Map<String, String> gravados = processar("000400-cte.xml");
		String cte = gravados.get("enviados/000400-cte.xml");
		assertTrue(cte.startsWith("<CTe " + NS_SEFAZ + "><infCte versao=\"4.00\" Id=\"CTe"), cte);
		String ret = gravados.get("respostas/resp-000400-cte.xml");
		assertTrue(ret.startsWith("<retCTe versao=\"4.00\" " + NS_SEFAZ), ret);
		assertEquals("100", valor(ret, "cStat"));
		assertEquals(chaves(cte), valores(ret, "chCTe"));
	}

	@Test
	void contingenciaOobjRespondeAImpressao() throws IOException {
		String nome = "lotecte-405.xml";
		// tpEmis 5 placed right after idLote puts the Oobj 4.00 lot in contingency. Its response
		// has no versao attribute, which the startsWith check relies on.
		Map<String, String> gravados = processar(nome, ler("lotecte-400.xml").replace("</idLote>", "</idLote><tpEmis>5</tpEmis>"));
		String cte = gravados.get("enviados/" + nome);
		assertEquals("5", valor(cte, "tpEmis"));
		String ret = gravados.get("respostas/resp-" + nome);
		assertTrue(ret.startsWith("<retConsReciCTe " + NS_OOBJ), ret);
		assertEquals("1001", valor(ret, "cStat"));
		assertEquals("Documento impresso em contingência.", valor(ret, "xMotivo"));
		assertEquals("405", valor(ret, "idLote"));
		assertEquals(chaves(cte), valores(ret, "chCTe"));
	}

	@Test
	void contingenciaSefazRespondeAImpressao() throws IOException {
		String nome = "000405-cte.xml";
		Map<String, String> gravados = processar(nome, ler("000400-cte.xml").replace("<tpEmis>1</tpEmis>", "<tpEmis>5</tpEmis>"));
		String ret = gravados.get("respostas/resp-" + nome);
		assertTrue(ret.startsWith("<retConsReciCTe " + NS_SEFAZ), ret);
		assertEquals("1001", valor(ret, "cStat"));
		// For SEFAZ input, the contingency reason also names the tpEmis.
		assertEquals("Documento impresso em contingência. Tipo Emissão: 5", valor(ret, "xMotivo"));
		assertEquals(chaves(gravados.get("enviados/" + nome)), valores(ret, "chCTe"));
	}

	/**
	 * O segundo CT-e de 000300-envlot.xml em contingencia vai a impressao; o primeiro segue no lote para a SEFAZ.
	 */
	@Test
	void loteComUmCTeEmContingencia() throws IOException {
		String chave = "35240512345678000195570010000000185123456780";
		// The second CT-e gets a new key and matching cDV together with tpEmis 5, so its key stays
		// valid and only its emission type changes.
		String lote = ler("000300-envlot.xml").replace("35240512345678000195570010000000181123456788", chave)
				.replace("<tpEmis>1</tpEmis><cDV>8</cDV>", "<tpEmis>5</tpEmis><cDV>0</cDV>");
		Map<String, String> gravados = processar("000301-envlot.xml", lote);
		String ret = gravados.get("respostas/resp-000301-envlot.xml");
		// The main response keeps the lot's 104 and a single 100 for the first CT-e. The
		// contingency CT-e goes to a second response with suffix -2 and cStat 1001.
		assertEquals(List.of("104", "100"), valores(ret, "cStat"));
		assertFalse(ret.contains(chave), ret);
		String impressao = gravados.get("respostas/resp-000301-envlot-2.xml");
		assertEquals(List.of(chave), valores(impressao, "chCTe"));
		assertEquals("1001", valor(impressao, "cStat"));
	}

	@Test
	void cancelamentoDeCTeAutorizadoNaMesmaExecucao() throws IOException {
		// Authorizes CHAVE first, so the cancellation finds it.
		processar("lotecte-300.xml");
		String nome = "canccte-" + CHAVE + ".xml";
		Map<String, String> gravados = processar(nome);
		// The cancellation file is forwarded unchanged: the sent copy equals the input.
		assertEquals(ler(nome), gravados.get("enviados/" + nome));
		// Cancellation responses are named respCanccte- plus the key, not resp- plus the file
		// name.
		String ret = gravados.get("respostas/respCanccte-" + CHAVE + ".xml");
		assertTrue(ret.startsWith("<retCancCTe " + NS_OOBJ), ret);
		assertEquals("101", valor(ret, "cStat"));
		assertEquals(CHAVE, valor(ret, "chCTe"));
		assertEquals("2", valor(ret, "tpAmb"));
		assertEquals("SIMULADA_1.00", valor(ret, "verAplic"));
		assertEquals(15, valor(ret, "nProt").length());
		assertTrue(ret.contains("<dhRecbto>"), ret);
	}

	@Test
	void cancelamentoDeCTeForaDaBaseRespondeComOEnvelope() throws IOException {
		String nome = "canccte-" + CHAVE_FORA_DA_BASE + ".xml";
		// The same cancellation with a key no lot has authorized is still answered 101, but in the
		// SEFAZ namespace and without nProt.
		String ret = processar(nome, ler("canccte-" + CHAVE + ".xml").replace(CHAVE, CHAVE_FORA_DA_BASE))
				.get("respostas/respCanccte-" + CHAVE_FORA_DA_BASE + ".xml");
		// fora da base vale a resposta herdada do gerador SEFAZ
		assertTrue(ret.startsWith("<retCancCTe " + NS_SEFAZ), ret);
		assertEquals("101", valor(ret, "cStat"));
		assertEquals(CHAVE_FORA_DA_BASE, valor(ret, "chCTe"));
		assertNull(valor(ret, "nProt"));
	}

	@Test
	void cancelamentoRejeitadoTemAChaveDoNomeDoArquivo() throws IOException {
		String nome = "canccte-" + CHAVE_FORA_DA_BASE + ".xml";
		Map<String, String> gravados = processar(nome,
				ler("canccte-" + CHAVE + ".xml").replace(CHAVE, CHAVE_FORA_DA_BASE).replace("</cancCTe>", ""));
		assertFalse(gravados.containsKey("enviados/" + nome));
		String ret = gravados.get("respostas/respCanccte-" + CHAVE_FORA_DA_BASE + ".xml");
		assertTrue(ret.startsWith("<retCancCTe " + NS_OOBJ), ret);
		assertEquals("1215", valor(ret, "cStat"));
		assertTrue(valor(ret, "xMotivo").startsWith("Rejeição: Falha no schema XML"), ret);
		assertEquals(CHAVE_FORA_DA_BASE, valor(ret, "chCTe"));
		assertEquals("35", valor(ret, "cUF"));
	}

	/**
	 * Os eventos 3.00 sao os 4.00 com a versao trocada: os detalhes de evento em comum tem o mesmo leiaute.
	 */
	@Test
	void eventoDeCadaTipoDeCadaVersao() throws IOException {
		// Each code is the version digit followed by the tpEvento. For example, "4110180" is
		// version 4.00 with tpEvento 110180. 3.00 has no 110190 or 110191 entries.
		String[] eventos = { "2110110", "2110111", "2110160", "4110110", "4110111", "4110113", "4110160", "4610110", "4110180",
				"4110181", "4110190", "4110191", "3110110", "3110111", "3110113", "3110160", "3610110", "3110180", "3110181" };
		for (String evento : eventos) {
			String nome = "loteeventocte-" + evento + ".xml";
			String versao = evento.charAt(0) + ".00";
			// 3.00 inputs reuse the 4.00 fixture with every "4.00" attribute value replaced by
			// "3.00", so both versions need the same detail layout.
			String conteudo = versao.equals("3.00") ? ler("loteeventocte-4" + evento.substring(1) + ".xml").replace("\"4.00\"", "\"3.00\"")
					: ler(nome);
			Map<String, String> gravados = processar(nome, conteudo);
			String ev = gravados.get("enviados/" + nome);
			// The event Id is "ID", the tpEvento, the 44-digit key and the two-digit sequence 01.
			assertTrue(ev.startsWith("<eventoCTe versao=\"" + versao + "\" " + NS_SEFAZ + "><infEvento Id=\"ID" + evento.substring(1) + CHAVE + "01\">"), ev);
			assertTrue(ev.contains("<detEvento versaoEvento=\"" + versao + "\"><ev"), ev);
			String ret = gravados.get("respostas/resp-" + nome);
			// The response echoes the whole code, version digit included, as idLote.
			assertTrue(ret.startsWith("<retEventoCTe versao=\"" + versao + "\" " + NS_OOBJ + "><idLote>" + evento + "</idLote>"), ret);
			assertEquals("135", valor(ret, "cStat"));
			assertEquals(evento.substring(1), valor(ret, "tpEvento"));
			assertEquals(CHAVE, valor(ret, "chCTe"));
			// atributo takes the first Id attribute of the response, which must be "ID" plus the
			// protocol number.
			assertEquals("ID" + valor(ret, "nProt"), atributo(ret, "Id"));
		}
	}

	@Test
	void eventoComChaveInvalidaRespondeARejeicao() throws IOException {
		String nome = "loteeventocte-99.xml";
		// A leading 9 makes the key 45 digits, so conversion fails with 1002. The reason quotes
		// the invalid key, and nothing is sent.
		Map<String, String> gravados = processar(nome, ler("loteeventocte-4110110.xml").replace("<chCTe>" + CHAVE, "<chCTe>9" + CHAVE));
		assertFalse(gravados.containsKey("enviados/" + nome));
		String ret = gravados.get("respostas/resp-" + nome);
		assertTrue(ret.startsWith("<retEventoCTe " + NS_OOBJ + "><idLote>99</idLote>"), ret);
		assertEquals("1002", valor(ret, "cStat"));
		assertEquals("Rejeição: Falha na conversão do arquivo: Chave de acesso invalida: 9" + CHAVE, valor(ret, "xMotivo"));
	}
}
