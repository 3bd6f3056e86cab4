/*
 * Checks CNPJ check-digit validation, which accepts the masked form, and mask removal.
 */
package br.com.zenmeren.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UCpfCnpjTest {

	@Test
	void cnpj() {
		assertTrue(UCpfCnpj.isValidCNPJ("11.222.333/0001-81"));
		// Changing only the last check digit makes the CNPJ invalid.
		assertFalse(UCpfCnpj.isValidCNPJ("11222333000182"));
		// Fourteen equal digits are rejected.
		assertFalse(UCpfCnpj.isValidCNPJ("11111111111111"));
	}

	@Test
	void mascaraRemovida() {
		assertEquals("11222333000181", UCpfCnpj.retiraMascara("11.222.333/0001-81"));
		// The constructor also trims surrounding spaces.
		assertEquals("11222333000181", new UCpfCnpj(" 11.222.333/0001-81 ").getCpfCnpj());
	}
}
