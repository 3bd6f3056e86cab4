/*
 * Holds one UF, fixed at construction; NEmpresa.consultarFilial passes it already checked
 * non-null.
 */
package br.com.zenmeren.nfe.entidade;

import br.com.zenmeren.util.UF;

/**
 * Municipio de uma filial.
 */
public class EMunicipio {

	private final UF uf;

	public EMunicipio(UF uf) {
		this.uf = uf;
	}

	public UF getUf() {
		return uf;
	}
}
