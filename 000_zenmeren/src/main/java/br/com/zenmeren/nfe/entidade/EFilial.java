/*
 * Holds the municipality given at construction; NEmpresa.consultarFilial builds it from the
 * configured branch UF.
 */
package br.com.zenmeren.nfe.entidade;

/**
 * Filial (estabelecimento) de um emitente.
 */
public class EFilial {

	private final EMunicipio eMunicipio;

	public EFilial(EMunicipio eMunicipio) {
		this.eMunicipio = eMunicipio;
	}

	public EMunicipio getEMunicipio() {
		return eMunicipio;
	}
}
