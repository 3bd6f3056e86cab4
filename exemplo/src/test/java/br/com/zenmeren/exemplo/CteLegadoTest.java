/*
 * Runs legacy CT-e 1.02 inputs through the example host and checks the files it writes. Each
 * processar call returns those files keyed by path: converted XML under enviados/ and responses
 * under respostas/. For the proprietary lot, the access key is computed during conversion, so
 * tests rebuild the expected 44-digit key from the UF, the emission month in yyMM, the
 * emitter/model/series block and the nine-digit nCT, then check cCT at positions 34 to 42 and the
 * check digit at 43. The cancellation and resend cases first process the input that authorizes the
 * CT-e, within the same test.
 */
package br.com.zenmeren.exemplo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import br.com.zenmeren.dfeholder.util.ChaveAcesso;

/**
 * Conversores antigos de CT-e 1.02 (lote proprio, lote ou CT-e SEFAZ, cancelamento SEFAZ),
 * executados pelo {@link HospedeiroExemplo} com a configuracao config-legado.xml sobre os arquivos de
 * src/test/resources/cte/legado.
 */
class CteLegadoTest extends HospedeiroTeste {

	/**
	 * The namespace is compared as literal text at the start of the output, so a change in
	 * attribute order or quoting in the generated XML breaks these startsWith checks.
	 */
	private static final String NS_SEFAZ = "xmlns=\"http://www.portalfiscal.inf.br/cte\"";
	/** cUF, CNPJ, mod e serie dos CT-e de teste. */
	private static final String UF = "35";
	private static final String EMITENTE_MOD_SERIE = "1122233300018157102";
	/** CT-e 1 e 2 do lote 1021-cte.xml, emitidos em 03/2011. */
	private static final String CHAVE_1 = "35110311222333000181571020000000010000000119";
	private static final String CHAVE_2 = "35110311222333000181571020000000020000000221";

	CteLegadoTest() {
		super("cte/legado/", "config-legado.xml");
	}

	@Test
	void loteSefazDeDoisCTe() throws IOException {
		// The SEFAZ lot holds two CT-e, and each is written as its own enviados file named by its
		// key, not as the lot file.
		Map<String, String> gravados = processar("1021-cte.xml");
		String cte = gravados.get("enviados/" + CHAVE_2 + ".xml");
		assertTrue(cte.startsWith("<CTe " + NS_SEFAZ + "><infCte versao=\"1.02\" Id=\"CTe" + CHAVE_2 + "\">"), cte);
		assertEquals("0", valor(cte, "procEmi"));
		assertEquals("Oobj-CTE_ESALES-OOBJ", valor(cte, "verProc"));
		assertTrue(gravados.containsKey("enviados/" + CHAVE_1 + ".xml"));
		String ret = gravados.get("respostas/resp-1021-cte.xml");
		assertTrue(ret.startsWith("<retConsReciCTe versao=\"1.02\" " + NS_SEFAZ), ret);
		assertEquals("104", valor(ret, "cStat"));
		// The lazy .*? pairs each chCTe with the nearest following cStat, so the lot-level cStat
		// 104 that precedes the protocols is skipped. DOTALL is not set, so each key and its cStat
		// must be on the same line of the response.
		Matcher prot = Pattern.compile("<chCTe>(\\d+)</chCTe>.*?<cStat>(\\d+)</cStat>").matcher(ret);
		assertTrue(prot.find());
		assertEquals(CHAVE_1 + " 100", prot.group(1) + " " + prot.group(2));
		assertTrue(prot.find());
		assertEquals(CHAVE_2 + " 100", prot.group(1) + " " + prot.group(2));
	}

	@Test
	void loteProprioGanhaChaveDoMesDeEmissao() throws IOException {
		Map<String, String> gravados = processar("lotecte-1024.xml");
		String chave = chaveGravada(gravados);
		// lotecte-1024.xml carries no dhEmi, so the key month comes from the clock at run time.
		// nCT 3 appears left-padded to the nine digits 000000003.
		assertTrue(chave.startsWith(UF + mesCorrente() + EMITENTE_MOD_SERIE + "000000003"), chave);
		// The digit the utility computes for the whole key must equal its last character,
		// substring(43).
		assertEquals(ChaveAcesso.calculaDigitoVerificador(chave), chave.substring(43));
		String cte = gravados.get("enviados/" + chave + ".xml");
		assertTrue(cte.startsWith("<CTe " + NS_SEFAZ + "><infCte versao=\"1.02\" Id=\"CTe" + chave + "\">"), cte);
		assertEquals(chave.substring(34, 43), valor(cte, "cCT"));
		assertEquals("1", valor(cte, "tpEmis"));
		assertEquals("2", valor(cte, "tpAmb"));
		// emailCopia from the proprietary lot must not reach the SEFAZ XML.
		assertFalse(cte.contains("emailCopia"), cte);
		String ret = gravados.get("respostas/resp-lotecte-1024.xml");
		// The response to a proprietary-layout input uses the proprietary namespace and echoes the
		// lot number as idLote, unlike the SEFAZ lot above.
		assertTrue(ret.startsWith("<retConsReciCTe versao=\"1.02\" xmlns=\"http://www.zenmeren.com.br/cte\""), ret);
		assertEquals(chave, valor(ret, "chCTe"));
		assertTrue(ret.contains("<cStat>100</cStat>"), ret);
		assertEquals("1024", valor(ret, "idLote"));

		// Inserting a dhEmi of 2011-03-15 right after nCT moves the key month from the current one
		// to 1103, so the month follows the emission date when one is present.
		String emitido = ler("lotecte-1024.xml").replace("<nCT>3</nCT>", "<nCT>3</nCT><dhEmi>2011-03-15T09:30:00</dhEmi>");
		chave = chaveGravada(processar("lotecte-1024.xml", emitido));
		assertTrue(chave.startsWith(UF + "1103" + EMITENTE_MOD_SERIE + "000000003"), chave);
	}

	@Test
	void cancelamentoDeCTeDoLote() throws IOException {
		// The lot that authorizes CHAVE_1 is processed first, so the cancellation refers to a CT-e
		// the host has already handled.
		processar("1021-cte.xml");
		Map<String, String> gravados = processar(CHAVE_1 + "-ped-canc.xml");
		// Only the response is written: a cancellation produces no enviados file.
		assertEquals(1, gravados.size());
		String ret = gravados.get("respostas/resp-" + CHAVE_1 + "-ped-canc.xml");
		assertTrue(ret.startsWith("<retCancCTe " + NS_SEFAZ), ret);
		assertEquals("101", valor(ret, "cStat"));
		assertEquals(CHAVE_1, valor(ret, "chCTe"));
		assertEquals("2", valor(ret, "tpAmb"));
		assertEquals(15, valor(ret, "nProt").length());
	}

	@Test
	void digitoVerificadorErradoRejeitaOCTe() throws IOException {
		Map<String, String> gravados = processar("1023-cte.xml");
		assertEquals(1, gravados.size());
		String ret = gravados.get("respostas/resp-1023-cte.xml");
		assertEquals("253", valor(ret, "cStat"));
		assertEquals("Rejeição: Dígito verificador da chave de acesso do CT-e inválido", valor(ret, "xMotivo"));
		// A rejected CT-e gets a response without any chCTe element, and valor gives null for the
		// missing tag.
		assertNull(valor(ret, "chCTe"));
	}

	/**
	 * O CT-e 3 autorizado pelo leiaute SEFAZ, com o cCT do ERP, e reenviado no leiaute proprio no mesmo mes:
	 * o conversor do lote proprio recalcula a chave, acha o CT-e pela chave parcial e mantem o cCT e o cDV.
	 */
	@Test
	void cteJaProcessadoMantemAChaveNoReenvio() throws IOException {
		// Worked length: 2 (UF) + 4 (yyMM) + 19 (emitter, model, series) + 9 (nCT 3) + 9 (cCT 33)
		// = 43 digits, so appending the check digit gives the full 44-digit key.
		String semDv = UF + mesCorrente() + EMITENTE_MOD_SERIE + "000000003" + "000000033";
		String chave = semDv + ChaveAcesso.calculaDigitoVerificador(semDv);
		// The fixture's emission date is set to now so the SEFAZ CT-e falls in the same month as
		// the later resend. Its cDV is set to the digit computed above, since a wrong digit gets
		// rejected with 253.
		String sefaz = ler("1022-cte.xml").replace("2011-03-15T09:30:00", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()))
				.replace("<cDV>4</cDV>", "<cDV>" + chave.substring(43) + "</cDV>");
		assertTrue(processar("1025-cte.xml", sefaz).containsKey("enviados/" + chave + ".xml"));

		// The resend in the proprietary layout must land on the key already authorized, keeping
		// cCT 000000033 rather than producing a new code.
		Map<String, String> gravados = processar("lotecte-1024.xml");
		assertEquals(chave, chaveGravada(gravados));
		assertEquals("000000033", valor(gravados.get("enviados/" + chave + ".xml"), "cCT"));
		assertEquals(chave, valor(gravados.get("respostas/resp-lotecte-1024.xml"), "chCTe"));
	}

	/**
	 * Pela linha de comando: o CT-e sem serie falha na conversao, e o arquivo seguinte ainda e convertido e
	 * respondido.
	 */
	@Test
	void arquivoQueFalhaNaoInterrompeAExecucao(@TempDir Path pasta) throws Exception {
		// Removing the serie element makes this copy fail in conversion, while the second file is
		// an untouched copy of the same lot.
		Path semSerie = Files.writeString(pasta.resolve("1030-cte.xml"), ler("1021-cte.xml").replace("<serie>102</serie>", ""));
		Path bom = Files.writeString(pasta.resolve("1031-cte.xml"), ler("1021-cte.xml"));
		Path saida = pasta.resolve("saida");
		// -c names the configuration and -s the output folder; the remaining arguments are input
		// files, processed in the order given.
		HospedeiroExemplo.main(new String[] { "-c", "config-legado.xml", "-s", saida.toString(), semSerie.toString(), bom.toString() });
		// The failed file leaves no response, and the next file is still processed and answered
		// with 104.
		assertFalse(Files.exists(saida.resolve("respostas/resp-1030-cte.xml")));
		assertEquals("104", valor(Files.readString(saida.resolve("respostas/resp-1031-cte.xml")), "cStat"));
	}

	private static String mesCorrente() {
		return new SimpleDateFormat("yyMM").format(new Date());
	}

	/**
	 * @return a chave do CT-e gravado em enviados (o arquivo tem a chave como nome)
	 */
	private static String chaveGravada(Map<String, String> gravados) {
		// "enviados/" is 9 characters long, so substring(9, 53) takes the 44-character key that
		// follows it. Only the first enviados entry is used.
		return gravados.keySet().stream().filter(n -> n.startsWith("enviados/")).map(n -> n.substring(9, 53)).findFirst().orElse("");
	}
}
