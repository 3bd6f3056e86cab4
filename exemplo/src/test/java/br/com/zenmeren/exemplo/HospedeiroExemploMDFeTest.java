/*
 * Runs MDF-e inputs from mdfe/ through the shared test host in three families: zenmeren layout
 * (lotemdfe-, loteeventomdfe-), SEFAZ layout (mdfe-, eventomdfe-), and free-named SEFAZ files
 * (mdfe-sefaz-comp-, evento-mdfe-sefaz-comp-). Each test reads the SEFAZ message recorded under
 * "enviados/", always in the portalfiscal namespace, or the reply under "respostas/resp-". A reply
 * keeps the namespace of its input's layout, and free-named inputs are answered with a proc.
 * Rejected inputs leave no "enviados/" entry but still get a reply that carries the rejection
 * status.
 */
package br.com.zenmeren.exemplo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.ConversorEventoMDFeXmlSefaz;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;

/**
 * Trabalhos de MDF-e executados pelo {@link HospedeiroExemplo} com a configuracao config.xml: cada
 * arquivo de src/test/resources/mdfe e convertido, enviado ao substituto da SEFAZ (ou a impressao, na
 * contingencia) e respondido no leiaute do ERP.
 */
class HospedeiroExemploMDFeTest extends HospedeiroTeste {

	/**
	 * This namespace is used by every sent message and by replies to SEFAZ-layout inputs.
	 */
	private static final String NS_SEFAZ = "xmlns=\"http://www.portalfiscal.inf.br/mdfe\"";
	/**
	 * This namespace is used by replies to zenmeren-layout inputs.
	 */
	private static final String NS_OOBJ = "xmlns=\"http://www.zenmeren.com.br/mdfe\"";
	/**
	 * This is the emitter CNPJ expected in each converted event and returned by originator
	 * identification.
	 */
	private static final String CNPJ = "11222333000181";

	HospedeiroExemploMDFeTest() {
		super("mdfe/", "config.xml");
	}

	@Test
	void loteOobjViraLoteSefaz() throws IOException {
		// A zenmeren lot becomes a 3.00 enviMDFe. procEmi is set to 0 and infRespTec is added,
		// while qCTe and ObsCont are not carried over.
		String xml = enviado("lotemdfe-1.xml");
		assertTrue(xml.startsWith("<enviMDFe versao=\"3.00\" " + NS_SEFAZ));
		String chave = chave(xml);
		// The key is 44 digits, so substring(43) is its last character, which must equal cDV.
		assertEquals(chave.substring(43), valor(xml, "cDV"));
		assertEquals("0", valor(xml, "procEmi"));
		assertEquals("Transportes Sao Joao", valor(xml, "xNome"));
		assertNull(valor(xml, "qCTe"));
		assertFalse(xml.contains("ObsCont"));
		assertTrue(xml.contains("<infRespTec>"));
	}

	@Test
	void eventoOobjViraEventoSefazComOCorpoDoTipo() throws IOException {
		// Each pair holds a file number and the body element expected for that event. The first
		// digit of the number selects the version.
		String[][] casos = { { "11", "evCancMDFe" }, { "12", "evEncMDFe" }, { "13", "evIncCondutorMDFe" }, { "14", "evIncDFeMDFe" },
				{ "15", "evPagtoOperMDFe" }, { "16", "evConfirmaServMDFe" }, { "17", "evAlteracaoPagtoServMDFe" },
				{ "21", "evCancMDFe" }, { "22", "evEncMDFe" }, { "23", "evIncCondutorMDFe" } };
		for (String[] caso : casos) {
			String xml = enviado("loteeventomdfe-" + caso[0] + ".xml");
			// A number starting with "1" expects 3.00, and any other expects 1.00. So "21" gives
			// eventoMDFe versao "1.00" with an evCancMDFe body.
			assertTrue(xml.startsWith("<eventoMDFe versao=\"" + (caso[0].startsWith("1") ? "3.00" : "1.00") + "\" " + NS_SEFAZ), xml);
			assertEquals(CNPJ, valor(xml, "CNPJ"));
			assertTrue(xml.contains("<" + caso[1] + " " + NS_SEFAZ + "><descEvento>"), xml);
		}
	}

	@Test
	void loteSefazNormalizado() throws IOException {
		String xml = enviado("mdfe-5.xml");
		assertTrue(xml.startsWith("<enviMDFe versao=\"3.00\" " + NS_SEFAZ));
		assertEquals("5", valor(xml, "idLote"));
		// cMDF must equal the key characters at positions 35 to 42, eight digits taken from the Id
		// of the normalised lot.
		assertEquals(chave(xml).substring(35, 43), valor(xml, "cMDF"));
		assertEquals("0", valor(xml, "procEmi"));
	}

	@Test
	void eventoSefazAssinadoOuAvulso() throws IOException {
		String raiz = ler("eventomdfe-31.xml");
		// A complete SEFAZ event passes through unchanged.
		assertEquals(raiz, processar("eventomdfe-31.xml", raiz).get("enviados/eventomdfe-31.xml"));
		String avulso = enviado("eventomdfe-33.xml");
		// A bare event is wrapped in exactly one eventoMDFe root, counted as split pieces minus
		// one.
		assertTrue(avulso.startsWith("<eventoMDFe versao=\"3.00\" " + NS_SEFAZ + "><infEvento "), avulso);
		assertEquals(1, avulso.split("<eventoMDFe").length - 1);
		String assinado = enviado("eventomdfe-34.xml");
		// The signature of a signed event is removed before sending.
		assertFalse(assinado.contains("Signature"));
		assertEquals("110111", valor(assinado, "tpEvento"));

		// No file name is set, so the CNPJ must be found from the content alone.
		EMensagemCrua msg = new EMensagemCrua();
		msg.setConteudo(raiz);
		assertEquals(CNPJ, ConversorEventoMDFeXmlSefaz.getInstance(null).identificarOriginador(msg));
	}

	@Test
	void mDFeAvulsoComNomeLivreGanhaOLote() throws IOException {
		String xml = enviado("mdfe-sefaz-comp-A1.xml");
		// A free-named standalone MDFe is wrapped in an enviMDFe with idLote 1.
		assertTrue(xml.startsWith("<enviMDFe versao=\"3.00\" " + NS_SEFAZ + "><idLote>1</idLote><MDFe>"), xml);
	}

	@Test
	void eventoComNomeLivre() throws IOException {
		String xml = enviado("evento-mdfe-sefaz-comp-E1.xml");
		assertEquals("110117", valor(xml, "tpEvento"));
	}

	@Test
	void loteOobjRejeitado() throws IOException {
		// The rejected zenmeren lot sends nothing. Its reply keeps idLote 4 and marks origemResp
		// "O".
		Map<String, String> gravados = processar("lotemdfe-4.xml");
		assertNull(gravados.get("enviados/lotemdfe-4.xml"));
		String resp = gravados.get("respostas/resp-lotemdfe-4.xml");
		assertTrue(resp.startsWith("<retConsReciMDFe versao=\"3.00\" " + NS_OOBJ));
		assertEquals("1215", valor(resp, "cStat"));
		assertEquals("4", valor(resp, "idLote"));
		assertEquals("O", valor(resp, "origemResp"));
	}

	@Test
	void retornoDoEventoOobj() throws IOException {
		String resp = resposta("loteeventomdfe-11.xml");
		assertTrue(resp.startsWith("<retEventoMDFe versao=\"3.00\" " + NS_OOBJ + "><idLote>11</idLote>"), resp);
		assertEquals("135", valor(resp, "cStat"));
		assertEquals("Cancelamento", valor(resp, "xEvento"));
		// The reply's Id attribute is "ID" followed by its own nProt.
		assertEquals("ID" + valor(resp, "nProt"), atributo(resp, "Id"));
	}

	@Test
	void contingenciaOobj() throws IOException {
		Map<String, String> gravados = processar("lotemdfe-3.xml");
		String resp = gravados.get("respostas/resp-lotemdfe-3.xml");
		assertTrue(resp.startsWith("<retConsReciMDFe " + NS_OOBJ));
		assertEquals("1001", valor(resp, "cStat"));
		// The contingency still records a sent message, and the reply's chMDFe must match that
		// message's key.
		assertEquals(chave(gravados.get("enviados/lotemdfe-3.xml")), valor(resp, "chMDFe"));
		assertEquals("3", valor(resp, "idLote"));
	}

	@Test
	void retornoDoLoteOobj() throws IOException {
		Map<String, String> gravados = processar("lotemdfe-1.xml");
		String resp = gravados.get("respostas/resp-lotemdfe-1.xml");
		assertTrue(resp.startsWith("<retConsReciMDFe versao=\"3.00\" " + NS_OOBJ));
		// The outer status is 104 and an inner cStat of 100 must also appear, so the check uses
		// contains because valor returns the first match.
		assertEquals("104", valor(resp, "cStat"));
		assertEquals(chave(gravados.get("enviados/lotemdfe-1.xml")), valor(resp, "chMDFe"));
		assertTrue(resp.contains("<cStat>100</cStat>"));
		assertEquals("1", valor(resp, "idLote"));
		assertEquals("O", valor(resp, "origemResp"));
	}

	@Test
	void loteSefazRejeitado() throws IOException {
		String resp = resposta("mdfe-8.xml");
		assertTrue(resp.startsWith("<retConsReciMDFe versao=\"3.00\" " + NS_SEFAZ));
		assertEquals("1215", valor(resp, "cStat"));
		// A rejected SEFAZ lot's reply has no idLote.
		assertNull(valor(resp, "idLote"));
	}

	@Test
	void retornoDoLoteSefaz() throws IOException {
		Map<String, String> gravados = processar("mdfe-5.xml");
		String resp = gravados.get("respostas/resp-mdfe-5.xml");
		assertTrue(resp.startsWith("<retConsReciMDFe versao=\"3.00\" " + NS_SEFAZ));
		assertEquals("104", valor(resp, "cStat"));
		assertEquals(chave(gravados.get("enviados/mdfe-5.xml")), valor(resp, "chMDFe"));
		assertTrue(resp.contains("<cStat>100</cStat>"));
		// Here the Id attribute is "MDFe" followed by nProt, while the zenmeren event reply uses
		// the "ID" prefix.
		assertEquals("MDFe" + valor(resp, "nProt"), atributo(resp, "Id"));
	}

	@Test
	void retornoDoEventoSefaz() throws IOException {
		String resp = resposta("eventomdfe-31.xml");
		assertTrue(resp.startsWith("<retEventoMDFe versao=\"3.00\" " + NS_SEFAZ + "><infEvento "), resp);
		assertEquals("135", valor(resp, "cStat"));
		assertEquals("Encerramento", valor(resp, "xEvento"));
	}

	@Test
	void contingenciaSefaz() throws IOException {
		String resp = resposta("mdfe-7.xml");
		assertTrue(resp.startsWith("<retConsReciMDFe " + NS_SEFAZ));
		assertEquals("1001", valor(resp, "cStat"));
		assertTrue(resp.contains("<xMotivo>MDF-e emitido em contingência</xMotivo></infProt>"));
	}

	@Test
	void procDoLoteComNomeLivre() throws IOException {
		Map<String, String> gravados = processar("mdfe-sefaz-comp-A1.xml");
		String resp = gravados.get("respostas/resp-mdfe-sefaz-comp-A1.xml");
		assertTrue(resp.startsWith("<mdfeProc "), resp);
		assertTrue(resp.contains("<infMDFe Id=\"MDFe" + chave(gravados.get("enviados/mdfe-sefaz-comp-A1.xml")) + "\""));
		assertEquals("100", valor(resp, "cStat"));
	}

	@Test
	void rejeicaoComNomeLivre() throws IOException {
		String resp = resposta("mdfe-sefaz-comp-R1.xml");
		assertTrue(resp.startsWith("<mdfeProc " + NS_SEFAZ + "><MDFe>"), resp);
		assertEquals("35261211222333000181580010000000101123456780", valor(resp, "chMDFe"));
		assertEquals("215", valor(resp, "cStat"));
		assertTrue(valor(resp, "xMotivo").startsWith("Rejeição: Digito verificador"));
	}

	@Test
	void procDoEventoComNomeLivre() throws IOException {
		String resp = resposta("evento-mdfe-sefaz-comp-E1.xml");
		assertTrue(resp.startsWith("<procEventoMDFe "), resp);
		assertTrue(resp.contains("</eventoMDFe>"));
		assertTrue(resp.contains("<retEventoMDFe versao=\"3.00\"><infEvento><tpAmb>2</tpAmb>"));
		assertEquals("135", valor(resp, "cStat"));
	}

	@Test
	void contingenciaComNomeLivre() throws IOException {
		Map<String, String> gravados = processar("mdfe-sefaz-comp-C1.xml");
		String resp = gravados.get("respostas/resp-mdfe-sefaz-comp-C1.xml");
		assertTrue(resp.startsWith("<mdfeProc " + NS_SEFAZ + "><MDFe>"), resp);
		assertEquals(chave(gravados.get("enviados/mdfe-sefaz-comp-C1.xml")), valor(resp, "chMDFe"));
		assertEquals("1001", valor(resp, "cStat"));
		// dhRecbto must be an ISO date-time with seconds and an explicit ±hh:mm offset.
		assertTrue(valor(resp, "dhRecbto").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d\\d:\\d\\d"));
	}

	/**
	 * A versao de destino e a do primeiro atributo versao do conteudo; sem ele, a mais recente (3.00);
	 * versao desconhecida rejeita a mensagem.
	 */
	@Test
	void versaoPeloConteudo() throws IOException {
		String oobj = enviado("lotemdfe-2.xml");
		// lotemdfe-2 carries version 1.00 in its content, so both enviMDFe and infMDFe use 1.00,
		// and infRespTec is not added for that version.
		assertTrue(oobj.startsWith("<enviMDFe versao=\"1.00\" "));
		assertTrue(oobj.contains("<infMDFe versao=\"1.00\" "));
		assertFalse(oobj.contains("infRespTec"));
		assertTrue(enviado("mdfe-6.xml").startsWith("<enviMDFe versao=\"1.00\" "));
		assertTrue(resposta("eventomdfe-32.xml").startsWith("<retEventoMDFe versao=\"1.00\" "));
		assertEquals("1", valor(enviado("loteeventomdfe-21.xml"), "nSeqEvento"));

		// Every "3.00" in the text becomes "2.00", an unknown version. Nothing is sent, and the
		// reply quotes the schema failure.
		Map<String, String> gravados = processar("mdfe-99.xml", ler("mdfe-5.xml").replace("3.00", "2.00"));
		assertNull(gravados.get("enviados/mdfe-99.xml"));
		assertEquals("Rejeição: Falha no schema XML do MDF-e: Versao nao suportada", valor(gravados.get("respostas/resp-mdfe-99.xml"), "xMotivo"));
	}

	/**
	 * O padrao de cada conversor casa com o nome inteiro (diretorios e o nome do arquivo).
	 */
	@Test
	void reconhecimentoPeloNomeInteiro() throws IOException {
		String lote = ler("lotemdfe-1.xml");
		for (String nome : new String[] { "xlotemdfe-1.xml", "lotemdfe-1.xml.bak", "lotemdfe-.xml", "C:\\erp\\lotemdfe-1.xml",
				"mdfe-sefaz-comp-.xml", "eventomdfe-7.xml.xml" }) {
			// Each name fails to match a pattern in full, through a prefix, a suffix, an empty
			// number, a drive path or a doubled extension. So processar returns an empty map.
			assertTrue(hospedeiro.processar(nome, lote).isEmpty(), nome);
		}
		// A relative path with backslash directories still matches, and the reply is named from
		// the file name alone.
		Map<String, String> gravados = processar("erp\\saida\\lotemdfe-1.xml", lote);
		assertTrue(gravados.get("respostas/resp-lotemdfe-1.xml").startsWith("<retConsReciMDFe versao=\"3.00\" " + NS_OOBJ));
	}

	/**
	 * Mensagens que a conversao rejeita: a resposta de cada leiaute traz o status da rejeicao.
	 */
	@Test
	void rejeicoes() throws IOException {
		// Removing the emit block makes the SEFAZ lot fail with 1999.
		String semEmitente = ler("mdfe-5.xml").replaceAll("<emit>.*</emit>", "");
		assertEquals("1999", valor(processar("mdfe-91.xml", semEmitente).get("respostas/resp-mdfe-91.xml"), "cStat"));

		// Dropping a final 6 before each closing chMDFe shortens the key. The zenmeren event reply
		// keeps idLote 92 and carries 1002.
		String chaveCurta = ler("loteeventomdfe-11.xml").replaceAll("6</chMDFe>", "</chMDFe>");
		String resp = processar("loteeventomdfe-92.xml", chaveCurta).get("respostas/resp-loteeventomdfe-92.xml");
		assertTrue(resp.startsWith("<retEventoMDFe " + NS_OOBJ + "><idLote>92</idLote>"), resp);
		assertEquals("1002", valor(resp, "cStat"));

		String semOrgao = ler("eventomdfe-31.xml").replace("<cOrgao>35</cOrgao>", "");
		assertEquals("1215", valor(processar("eventomdfe-93.xml", semOrgao).get("respostas/resp-eventomdfe-93.xml"), "cStat"));

		// The same content without cOrgao gets 1215 under the SEFAZ name and 215 under a free
		// name, where the reply is a procEventoMDFe.
		resp = processar("evento-mdfe-sefaz-comp-R2.xml", semOrgao).get("respostas/resp-evento-mdfe-sefaz-comp-R2.xml");
		assertTrue(resp.startsWith("<procEventoMDFe " + NS_SEFAZ + "><eventoMDFe versao=\"3.00\"><infEvento "), resp);
		assertEquals("215", valor(resp, "cStat"));
	}

	/**
	 * @return a chave de acesso do Id do infMDFe
	 */
	private static String chave(String xml) {
		// This takes the first 44-digit key found in an Id="MDFe..." attribute and fails the test
		// when there is none.
		List<String> chaves = achados(xml, "Id=\"MDFe([0-9]{44})\"");
		assertFalse(chaves.isEmpty(), xml);
		return chaves.get(0);
	}
}
