/*
 * Builds one DeterminadorVersaoLote per MODELO_ME when the class loads and returns that same
 * instance on every lookup, so all callers share the determiners.
 */
package br.com.zenmeren.dfe.versao;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import java.util.EnumMap;
import java.util.Map;

public class DeterminadorVersaoLoteFactory {

	private static final DeterminadorVersaoLoteFactory INSTANCE = new DeterminadorVersaoLoteFactory();

	private final Map<MODELO_ME, DeterminadorVersaoLote> determinadores = new EnumMap<>(MODELO_ME.class);

	private DeterminadorVersaoLoteFactory() {
		// Every enum constant gets an entry here, so a lookup returns null only for a null modelo.
		for (MODELO_ME modelo : MODELO_ME.values()) {
			determinadores.put(modelo, new DeterminadorVersaoLote(modelo));
		}
	}

	public static DeterminadorVersaoLoteFactory getInstance() {
		return INSTANCE;
	}

	public DeterminadorVersaoLote getDeterminadorVersaoLote(MODELO_ME modelo) {
		return determinadores.get(modelo);
	}
}
