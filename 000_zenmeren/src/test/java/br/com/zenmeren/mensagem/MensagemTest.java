/*
 * Checks which SEFAZ cStat codes MensagemBuilder marks as authorized or as lot processed, and how
 * internal rejections map to SEFAZ codes.
 */
package br.com.zenmeren.mensagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import org.junit.jupiter.api.Test;

class MensagemTest {

	/**
	 * Builds the CT-e message for a cStat, with null as the second argument.
	 */
	private static Mensagem sefaz(int cStat) {
		return MensagemBuilder.mensagem(cStat, null, MODELO_ME.CTE);
	}

	@Test
	void autorizacaoHomologada() {
		// Both 100 and 150 count as authorized, while 104 and 110 do not.
		assertTrue(sefaz(100).isAutorizacaoHomologada());
		assertTrue(sefaz(150).isAutorizacaoHomologada());
		assertFalse(sefaz(104).isAutorizacaoHomologada());
		assertFalse(sefaz(110).isAutorizacaoHomologada());
		assertEquals("Autorizado o uso do CT-e", sefaz(100).getDescricao());
	}

	@Test
	void loteProcessado() {
		// Lot processed holds for 104, 100 and 110 but not for 105.
		assertTrue(sefaz(104).isLoteProcessado());
		assertTrue(sefaz(100).isLoteProcessado());
		assertTrue(sefaz(110).isLoteProcessado());
		assertFalse(sefaz(105).isLoteProcessado());
	}

	@Test
	void correspondenteSefaz() {
		// The internal schema failure maps to SEFAZ 215 and the uncatalogued error to 999; a SEFAZ
		// message maps to itself, and the TXT conversion failure has no match, giving null.
		Mensagem schema = MensagemBuilder.mensagemSefazCorrespondente(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj());
		assertEquals("215", schema.getCodigoString());
		assertEquals("999", MensagemBuilder.mensagemSefazCorrespondente(
				MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj()).getCodigoString());
		Mensagem sefaz = MensagemBuilder.mensagemRejeicaoErroNaoCatalogado();
		assertEquals(sefaz, MensagemBuilder.mensagemSefazCorrespondente(sefaz));
		assertNull(MensagemBuilder.mensagemSefazCorrespondente(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj()));
	}
}
