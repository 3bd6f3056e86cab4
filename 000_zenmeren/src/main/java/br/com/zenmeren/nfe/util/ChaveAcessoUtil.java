package br.com.zenmeren.nfe.util;

/**
 * Chave de acesso dos leiautes antigos do CT-e; os membros comuns vem de
 * {@link br.com.zenmeren.model.xml.wrapper.support.ChaveAcessoUtil}.
 */
public final class ChaveAcessoUtil extends br.com.zenmeren.model.xml.wrapper.support.ChaveAcessoUtil {

	private ChaveAcessoUtil() {
	}
}
