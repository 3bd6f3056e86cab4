/*
 * Checks Data's conversions between Date and XML date text in each UF's time zone, and between
 * string patterns.
 */
package br.com.zenmeren.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DataTest {

	/** 2024-03-15 12:00:00 UTC. */
	private static final Date DATA = Date.from(Instant.parse("2024-03-15T12:00:00Z"));

	@Test
	void formataDataXmlNoFusoDaUf() {
		// 12:00 UTC is 09:00 at the -03:00 expected for SP and BA and 08:00 for MT, which
		// formatarDataXmlRetorno writes without an offset.
		assertEquals("2024-03-15T09:00:00-03:00", Data.formatarDataXmlRetornoWithTimezone(DATA, UF.SP));
		assertEquals("2024-03-15T08:00:00", Data.formatarDataXmlRetorno(DATA, UF.MT));
		assertEquals("2024-03-15T09:00:00.000-03:00", Data.formatarComMilisETimezone(UF.BA, DATA));
	}

	@Test
	void ajustaDataAoFusoDaUfSemDeslocamento() throws Exception {
		assertEquals("2024-03-15T08:00:00", Data.ajustarDataUfTimezone(UF.RR, DATA));
		// A null UF gives null rather than an exception.
		assertNull(Data.ajustarDataUfTimezone(null, DATA));
	}

	@Test
	void leDataXmlComESemDeslocamento() {
		// 08:00 at -04:00 is the same instant as 12:00 UTC; text without an offset survives parse
		// and format unchanged, and blank text gives null.
		assertEquals(DATA, Data.parseDataXml("2024-03-15T08:00:00-04:00"));
		assertEquals(DATA, Data.parseDataXml(Data.formatarDataXmlRetornoWithTimezone(DATA)));
		assertEquals("2024-03-15T09:00:00", Data.formatarDataXmlRetorno(Data.parseDataXml("2024-03-15T09:00:00")));
		assertNull(Data.parseDataXml(" "));
	}

	@Test
	void converteEntreFormatos() {
		assertEquals("2024-03-15", Data.converter("20240315", "yyyyMMdd", "yyyy-MM-dd"));
		assertEquals("2024-03-15T10:20:30", Data.converter("20240315102030", "yyyyMMddHHmmss", "yyyy-MM-dd'T'HH:mm:ss"));
		// Input longer than the pattern is accepted and its two extra digits are ignored, while
		// the nonexistent 31 February raises IllegalArgumentException.
		assertEquals("10:20:30", Data.converter("2024031510203099", "yyyyMMddHHmmss", "HH:mm:ss"));
		assertThrows(IllegalArgumentException.class, () -> Data.converter("20240231", "yyyyMMdd", "yyyy-MM-dd"));
	}

	@Test
	void formataComPadraoInformado() {
		assertEquals("2403", Data.formatar(DATA, "yyMM"));
		assertNull(Data.formatar(null, "yyyyMMddHHmmss"));
	}
}
