package br.com.zenmeren.me.entidade;

/**
 * Conteudo customizado que o ERP envia junto com o documento, no formato
 * {@code <conteudoCustomizado>...</conteudoCustomizado>}.
 */
public interface EConteudoCustomizado {

	/**
	 * @return o XML do conteudo customizado, ou null quando nao ha
	 */
	String getXmlConteudoCustomizado();

	void setXmlConteudoCustomizado(String xmlConteudoCustomizado);
}
