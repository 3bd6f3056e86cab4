/*
 * Checks that identificaTipoDocumento classifies a document by its root element name and
 * namespace, skipping a leading XML declaration.
 */
package br.com.zenmeren.me.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TIPO_DOCUMENTOTest {

	@Test
	void raizENamespace() {
		assertEquals(TIPO_DOCUMENTO.INF_CTE,
				TIPO_DOCUMENTO.identificaTipoDocumento("<infCte xmlns=\"http://www.portalfiscal.inf.br/cte\"/>"));
		assertEquals(TIPO_DOCUMENTO.OOBJ_CTE,
				TIPO_DOCUMENTO.identificaTipoDocumento("<?xml version=\"1.0\"?><CTe xmlns=\"http://www.zenmeren.com.br/cte\"/>"));
		assertTrue(TIPO_DOCUMENTO.identificaTipoDocumento("<mdfeProc xmlns=\"http://www.portalfiscal.inf.br/mdfe\"/>").isProc());
		// Delimited text with no XML root, and a root with no namespace such as evento, both give
		// UNKNOWN.
		assertEquals(TIPO_DOCUMENTO.UNKNOWN, TIPO_DOCUMENTO.identificaTipoDocumento("001|texto"));
		assertEquals(TIPO_DOCUMENTO.UNKNOWN, TIPO_DOCUMENTO.identificaTipoDocumento("<evento/>"));
	}
}
