package br.com.zenmeren.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UCpfCnpjTest {

	@Test
	void cnpj() {
		assertTrue(UCpfCnpj.isValidCNPJ("11222333000181"));
		assertTrue(UCpfCnpj.isValidCNPJ("11.222.333/0001-81"));
		assertFalse(UCpfCnpj.isValidCNPJ("11222333000182"));
		assertFalse(UCpfCnpj.isValidCNPJ("11111111111111"));
		assertFalse(UCpfCnpj.isValidCNPJ("1122233300018"));
		assertFalse(UCpfCnpj.isValidCNPJ(null));
	}

	@Test
	void cpf() {
		assertTrue(UCpfCnpj.isValidCPF("529.982.247-25"));
		assertFalse(UCpfCnpj.isValidCPF("52998224724"));
		assertFalse(UCpfCnpj.isValidCPF("00000000000"));
	}

	@Test
	void mascaraRemovida() {
		assertEquals("11222333000181", UCpfCnpj.retiraMascara("11.222.333/0001-81"));
		assertEquals("11222333000181", new UCpfCnpj(" 11.222.333/0001-81 ").getCpfCnpj());
	}
}
