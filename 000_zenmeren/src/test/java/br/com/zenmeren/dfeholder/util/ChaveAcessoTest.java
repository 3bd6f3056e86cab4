/*
 * Checks ChaveAcesso against a CT-e key built from BASE: the module-11 check digit, the split of a
 * full key into its fields, and the 8-digit numeric code derived from a partial key.
 */
package br.com.zenmeren.dfeholder.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.util.UF;

import org.junit.jupiter.api.Test;

class ChaveAcessoTest {

	/**
	 * Holds 42 digits: the 34-digit partial key, then tpEmis 1 and seven digits of the numeric
	 * code; the tests append the code's last digit and then the check digit.
	 */
	private static final String BASE = "352401112223330001815700100000012310000000";

	@Test
	void digitoVerificadorModulo11() {
		// exemplo do manual de integracao: digito 5
		assertEquals("5", ChaveAcesso.calculaDigitoVerificador("52060433009911002506550120000007800267301615"));
		assertEquals("9", ChaveAcesso.calculaDigitoVerificador(BASE + "6"));
	}

	@Test
	void restosZeroEUmResultamDigitoZero() {
		// Both bases are expected to give check digit 0, the module-11 rule for remainders 0 and
		// 1.
		assertEquals("0", ChaveAcesso.calculaDigitoVerificador(BASE + "5"));
		assertEquals("0", ChaveAcesso.calculaDigitoVerificador(BASE + "0"));
	}

	@Test
	void partesDaChave() {
		// The "CTe" prefix is accepted; the code "00000006" is BASE's seven zeros plus the
		// appended 6.
		ChaveAcesso chave = new ChaveAcesso("CTe" + BASE + "69");
		assertEquals(UF.SP, chave.getUfEmitente());
		assertEquals("11222333000181", chave.getCnpjEmitente().getCpfCnpj());
		assertEquals(MODELO_ME.CTE, chave.getModelo());
		assertEquals(123, chave.getNumero());
		assertEquals("00000006", chave.getCodigoNumerico());
		assertEquals("9", chave.getDv());
		assertEquals(BASE.substring(0, 34), chave.getParcial().getNoMask());
	}

	@Test
	void codigoNumericoHashDependeSoDaChaveParcial() {
		String parcial = BASE.substring(0, 35);
		String codigo = new ChaveAcesso(parcial, null).gerarCodigoNumericoHash();
		assertEquals(8, codigo.length());
		assertEquals(codigo, new ChaveAcesso(parcial, null).gerarCodigoNumericoHash());
	}
}
