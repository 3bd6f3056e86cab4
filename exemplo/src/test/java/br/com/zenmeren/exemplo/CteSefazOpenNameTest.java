/*
 * Runs CT-e inputs from cte/sefaz-openname/ through the shared test host and checks two outputs
 * per job: the converted message recorded under "enviados/" plus the input name, and the reply
 * under "respostas/resp-" plus the input name. It covers SEFAZ-layout cancellations and events of
 * each version, and free-named lots, events and contingency files, both accepted and rejected. A
 * cancellation finds a protocol only when the lot authorising the same key ran earlier in the same
 * test, so that order is kept inside the test.
 */
package br.com.zenmeren.exemplo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Trabalhos de CT-e no leiaute SEFAZ (cancelamento, evento) e de nome livre, executados pelo
 * {@link HospedeiroExemplo} com a configuracao config.xml sobre os arquivos de
 * src/test/resources/cte/sefaz-openname.
 */
class CteSefazOpenNameTest extends HospedeiroTeste {

	/**
	 * The namespace attribute is spliced into startsWith prefixes right after the root name, so
	 * these checks also fix the attribute order of each reply.
	 */
	private static final String NS = "xmlns=\"http://www.portalfiscal.inf.br/cte\"";
	/** CT-e 4.00 de cte-sefaz-comp-400.xml, alvo dos eventos. */
	private static final String CHAVE = "35240148215379000183570010000000031000000015";
	/** CT-e que nenhum lote autoriza. */
	private static final String CHAVE_FORA_DA_BASE = "35240148215379000183570010000000991000000016";

	/**
	 * Every input named by a test is read relative to this folder, and config.xml decides which
	 * converter takes each file name.
	 */
	CteSefazOpenNameTest() {
		super("cte/sefaz-openname/", "config.xml");
	}

	@Test
	void cancelamentoDeCTeAutorizadoNaMesmaExecucao() throws IOException {
		// The 4.00 lot must run first: it authorises CHAVE, and the cancellation below then gets a
		// real protocol instead of the fallback reply built from the envelope.
		processar("cte-sefaz-comp-400.xml");
		// The cancellation file is named after the key, so the name alone ties it to CHAVE.
		Map<String, String> gravados = processar(CHAVE + "-ped-canc.xml");
		String oobj = gravados.get("enviados/" + CHAVE + "-ped-canc.xml");
		assertTrue(oobj.contains("xmlns=\"http://www.zenmeren.com.br/cte\""), oobj);
		assertEquals(CHAVE, valor(oobj, "chCTe"));
		assertEquals("Cancelamento por erro na emissao", valor(oobj, "xJust"));
		String ret = gravados.get("respostas/resp-" + CHAVE + "-ped-canc.xml");
		assertTrue(ret.startsWith("<retCancCTe " + NS), ret);
		assertEquals("101", valor(ret, "cStat"));
		assertEquals("2", valor(ret, "tpAmb"));
		// nProt must be exactly 15 characters long, and its digits are not checked here.
		assertEquals("SIMULADA_1.00", valor(ret, "verAplic"));
		assertEquals(15, valor(ret, "nProt").length());
		assertTrue(ret.contains("<dhRecbto>"), ret);
	}

	@Test
	void cancelamentoDeCTeForaDaBaseRespondeComOEnvelope() throws IOException {
		// No lot in this test authorises this key, yet the reply is still 101. chCTe and cUF come
		// from the request, while nProt and tpAmb are left out.
		String ret = resposta(CHAVE_FORA_DA_BASE + "-ped-canc.xml");
		assertEquals("101", valor(ret, "cStat"));
		assertEquals(CHAVE_FORA_DA_BASE, valor(ret, "chCTe"));
		assertEquals("35", valor(ret, "cUF"));
		assertNull(valor(ret, "nProt"));
		assertNull(valor(ret, "tpAmb"));
	}

	@Test
	void cancelamentoRejeitadoTemAChaveDoNomeDoArquivo() throws IOException {
		String nome = CHAVE_FORA_DA_BASE + "-ped-canc.xml";
		// An inline DOCTYPE with an internal entity is prepended. The message is rejected before
		// sending, and the reply still gets its key and cUF, which the test name ties to the file
		// name.
		Map<String, String> gravados = processar(nome, "<!DOCTYPE cancCTe [<!ENTITY x \"y\">]>" + ler(nome));
		assertFalse(gravados.containsKey("enviados/" + nome));
		String ret = gravados.get("respostas/resp-" + nome);
		assertEquals("215", valor(ret, "cStat"));
		assertTrue(valor(ret, "xMotivo").startsWith("Rejeição: Falha no schema XML: DOCTYPE"), ret);
		assertEquals(CHAVE_FORA_DA_BASE, valor(ret, "chCTe"));
		assertEquals("35", valor(ret, "cUF"));
		assertEquals("OOBJ-CTE-EE", valor(ret, "verAplic"));
	}

	@Test
	void eventoDeCadaVersao() throws IOException {
		// um evento por versao: cada versao tem o seu pre-conversor, schema e resposta
		for (String evento : new String[] { "2110111", "3110111", "4110190" }) {
			// Each code packs the version into its first digit and the event type into the rest.
			// For example, "3110111" expects retEventoCTe versao "3.00" and tpEvento "110111".
			String nome = "eventocte-" + evento + ".xml";
			Map<String, String> gravados = processar(nome);
			// Valid events are passed on unchanged, byte for byte equal to the input.
			assertEquals(ler(nome), gravados.get("enviados/" + nome));
			String ret = gravados.get("respostas/resp-" + nome);
			assertTrue(ret.startsWith("<retEventoCTe versao=\"" + evento.charAt(0) + ".00\" " + NS), ret);
			assertEquals("135", valor(ret, "cStat"));
			assertEquals(evento.substring(1), valor(ret, "tpEvento"));
			assertEquals(CHAVE, valor(ret, "chCTe"));
			// The reply's Id attribute is "ID" followed by its own nProt.
			assertEquals("ID" + valor(ret, "nProt"), atributo(ret, "Id"));
		}
	}

	@Test
	void eventoPeloNomeDaChaveSemAAssinaturaRecebida() throws IOException {
		String nome = CHAVE + "-ped-eve.xml";
		// A Signature element is appended after infEvento. What is sent must equal the unsigned
		// input after trimming, so a received signature is dropped.
		String assinado = ler("eventocte-3110111.xml").replace("</infEvento>",
				"</infEvento><Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignatureValue>AA==</SignatureValue></Signature>");
		Map<String, String> gravados = processar(nome, assinado);
		assertEquals(ler("eventocte-3110111.xml").trim(), gravados.get("enviados/" + nome));
		assertEquals("135", valor(gravados.get("respostas/resp-" + nome), "cStat"));
	}

	@Test
	void versaoDoEventoVemDoConteudo() throws IOException {
		String registroMultimodal = ler("eventocte-3110160.xml");
		// The name says version 2, but the content says 2.00 on a Registro Multimodal event. The
		// test expects that event to be checked against the 2.00 schema and fail as not
		// facet-valid with 1215.
		String ret = processar("eventocte-21.xml", registroMultimodal.replace("versao=\"3.00\"", "versao=\"2.00\""))
				.get("respostas/resp-eventocte-21.xml");
		assertEquals("1215", valor(ret, "cStat"));
		assertTrue(valor(ret, "xMotivo").contains("'Registro Multimodal' is not facet-valid"), ret);

		// With content version 1.00, the reply uses the 1.00 root, but the SEFAZ event converter
		// rejects that version, again with 1215.
		ret = processar("eventocte-11.xml", registroMultimodal.replace("versao=\"3.00\"", "versao=\"1.00\""))
				.get("respostas/resp-eventocte-11.xml");
		assertTrue(ret.startsWith("<retEventoCTe versao=\"1.00\" " + NS), ret);
		assertEquals("1215", valor(ret, "cStat"));
		assertTrue(valor(ret, "xMotivo").contains("nao suportada pelo conversor ConversorEventoCTeXmlSefaz"), ret);
	}

	@Test
	void eventoDeNomeLivreRespondeOProcEvento() throws IOException {
		String nome = "evento-cte-sefaz-comp-7.xml";
		// A free-named event is sent as read, and the reply wraps the sent eventoCTe together with
		// a retEventoCTe in a procEventoCTe.
		Map<String, String> gravados = processar(nome, ler("eventocte-4110190.xml"));
		assertEquals(ler("eventocte-4110190.xml"), gravados.get("enviados/" + nome));
		String proc = gravados.get("respostas/resp-" + nome);
		assertTrue(proc.startsWith("<procEventoCTe " + NS + " versao=\"4.00\"><eventoCTe "), proc);
		assertTrue(proc.contains("<retEventoCTe versao=\"4.00\">"), proc);
		assertEquals("135", valor(proc, "cStat"));
		// The search starts at retEventoCTe so that valor reads tpEvento from the reply, not from
		// the echoed event.
		assertEquals("110190", valor(proc.substring(proc.indexOf("<retEventoCTe")), "tpEvento"));
	}

	@Test
	void eventoDeNomeLivreRejeitadoVaiNoProcEventoComARejeicao() throws IOException {
		String nome = "evento-cte-sefaz-comp-E1.xml";
		// Removing the first CNPJ makes the event fail schema validation. The proc still holds
		// exactly one eventoCTe, counted as split pieces minus one, and reports 215 with tpAmb 2.
		String proc = processar(nome, ler("eventocte-4110190.xml").replaceFirst("<CNPJ>[0-9]+</CNPJ>", ""))
				.get("respostas/resp-" + nome);
		assertTrue(proc.startsWith("<procEventoCTe " + NS + "><eventoCTe versao=\"4.00\"><infEvento "), proc);
		assertEquals(1, proc.split("<eventoCTe").length - 1);
		assertEquals("215", valor(proc, "cStat"));
		assertEquals("2", valor(proc.substring(proc.indexOf("<retEventoCTe")), "tpAmb"));
		assertTrue(valor(proc, "xMotivo").startsWith("cvc-complex-type"), proc);
	}

	@Test
	void loteDeNomeLivreRespondeOCteProcDoPrimeiroCTe() throws IOException {
		Map<String, String> gravados = processar("cte-sefaz-comp-300.xml");
		String lote = gravados.get("enviados/cte-sefaz-comp-300.xml");
		// The 3.00 file holds two CTe inside one enviCTe with idLote 300.
		assertTrue(lote.startsWith("<enviCTe versao=\"3.00\" " + NS + "><idLote>300</idLote>"), lote);
		assertEquals(2, lote.split("<CTe>").length - 1);
		String proc = gravados.get("respostas/resp-cte-sefaz-comp-300.xml");
		assertTrue(proc.startsWith("<cteProc " + NS + " versao=\"3.00\"><CTe "), proc);
		// The cteProc wraps only one CTe, the first one, with key ...0011000000010.
		assertEquals(1, proc.split("<CTe ").length - 1);
		assertEquals("35240148215379000183570010000000011000000010", valor(proc, "chCTe"));
		assertEquals("100", valor(proc, "cStat"));

		gravados = processar("cte-sefaz-comp-400.xml");
		// A 4.00 CT-e is sent bare as CTe, with no enviCTe around it.
		assertTrue(gravados.get("enviados/cte-sefaz-comp-400.xml").startsWith("<CTe " + NS + "><infCte versao=\"4.00\" Id=\"CTe" + CHAVE));
		proc = gravados.get("respostas/resp-cte-sefaz-comp-400.xml");
		assertTrue(proc.startsWith("<cteProc " + NS + " versao=\"4.00\">"), proc);
		assertEquals(CHAVE, valor(proc, "chCTe"));
		assertEquals("100", valor(proc, "cStat"));
	}

	@Test
	void loteDeNomeLivreRejeitadoRespondeOCteProcComARejeicao() throws IOException {
		String nome = "cte-sefaz-comp-401.xml";
		// Changing cDV from 5 to 7 makes the key check fail. Nothing is sent, and the cteProc
		// carries 215 and the verAplic of the input.
		Map<String, String> gravados = processar(nome, ler("cte-sefaz-comp-400.xml").replace("<cDV>5</cDV>", "<cDV>7</cDV>"));
		assertFalse(gravados.containsKey("enviados/" + nome));
		String proc = gravados.get("respostas/resp-" + nome);
		assertTrue(proc.startsWith("<cteProc " + NS + "><CTe><infCte versao=\"4.00\" Id=\"CTe" + CHAVE), proc);
		assertEquals(CHAVE, valor(proc, "chCTe"));
		assertEquals("215", valor(proc, "cStat"));
		assertEquals("ERP 1.0", valor(proc, "verAplic"));
		assertTrue(valor(proc, "xMotivo").startsWith("Rejeição: Digito verificador da chave de acesso especificado no arquivo '7'"), proc);
	}

	@Test
	void idDoLoteDeNomeLivre() throws IOException {
		// CT-e 4.00 avulso nao precisa de id de lote
		assertTrue(processar("cte-sefaz-comp-sem-id.xml", ler("cte-sefaz-comp-400.xml")).containsKey("enviados/cte-sefaz-comp-sem-id.xml"));

		// o CT-e 3.00 avulso vai num enviCTe, cujo idLote vem do nome
		String cte300 = ler("cte-sefaz-comp-400.xml").replace("\"4.00\"", "\"3.00\"");
		// Every "4.00" in the text became "3.00", so this CT-e must go in an enviCTe. A name with
		// no number leaves no idLote, which gives 003 and quotes the input path.
		String proc = processar("cte-sefaz-comp-sem-id.xml", cte300).get("respostas/resp-cte-sefaz-comp-sem-id.xml");
		assertEquals("003", valor(proc, "cStat"));
		assertEquals("Rejeição: ID do lote inválido: entrada/cte-sefaz-comp-sem-id.xml", valor(proc, "xMotivo"));
		// When "lote-7" is in the name, the lot is accepted with idLote 7.
		String lote = processar("cte-sefaz-comp-lote-7.xml", cte300).get("enviados/cte-sefaz-comp-lote-7.xml");
		assertTrue(lote.startsWith("<enviCTe versao=\"3.00\" " + NS + "><idLote>7</idLote>"), lote);
	}

	@Test
	void contingenciaDeNomeLivreRespondeOCteProcLocal() throws IOException {
		// The contingency file is answered locally with tpEmis 4 and 1001. There is no nProt,
		// because no authorisation took place.
		Map<String, String> gravados = processar("cte-sefaz-comp-C4.xml");
		String proc = gravados.get("respostas/resp-cte-sefaz-comp-C4.xml");
		assertTrue(proc.startsWith("<cteProc " + NS + "><CTe><infCte "), proc);
		assertEquals("4", valor(proc, "tpEmis"));
		assertEquals("35240148215379000183570010000000044000000017", valor(proc, "chCTe"));
		assertEquals("1001", valor(proc, "cStat"));
		assertEquals("Emissão em contingência", valor(proc, "xMotivo"));
		assertNull(valor(proc, "nProt"));
	}
}
