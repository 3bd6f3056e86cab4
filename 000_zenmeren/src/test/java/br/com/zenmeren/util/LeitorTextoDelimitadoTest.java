/*
 * Checks that LeitorTextoDelimitado finds a line by its leading group id and returns its fields
 * one per next() call.
 */
package br.com.zenmeren.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LeitorTextoDelimitadoTest {

	/**
	 * Mixes CRLF and LF line ends; group 004 has an empty middle field and ends with a separator.
	 */
	private static final String CONTEUDO = "001|42\r\n004|12345678000195||ISENTO|\n005|A\r\n005|B\n";

	@Test
	void leCamposDoGrupoEmSequencia() {
		LeitorTextoDelimitado.Grupo grupo = new LeitorTextoDelimitado(CONTEUDO, "|").getGrupo("004");
		assertEquals("12345678000195", grupo.next());
		assertEquals("", grupo.next());
		assertEquals("ISENTO", grupo.next());
		// The trailing separator gives one more empty field before next() returns null.
		assertEquals("", grupo.next());
		assertNull(grupo.next());
	}

	@Test
	void grupoRepetidoDevolveOPrimeiroEAusenteDevolveNull() {
		LeitorTextoDelimitado leitor = new LeitorTextoDelimitado(CONTEUDO, "|");
		assertEquals("A", leitor.getGrupo("005").next());
		assertNull(leitor.getGrupo("002"));
		assertNull(new LeitorTextoDelimitado("", "|").getGrupo("001"));
	}
}
