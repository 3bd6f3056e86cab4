package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

/**
 * Reconhece mensagens pelo nome (o caminho do arquivo): a expressao regular tem de casar com o
 * nome inteiro, diferenciando maiusculas de minusculas.
 */
public class ReconhecedorPadraoEntrada {

	/**
	 * Atributo do elemento de configuracao do conversor que substitui o seu padrao de entrada.
	 */
	public static final String ATRIBUTO_PADRAO_ENTRADA = "padraoEntrada";

	private final Pattern padrao;

	public ReconhecedorPadraoEntrada(String padrao) {
		this.padrao = Pattern.compile(padrao);
	}

	/**
	 * @param xconv elemento de configuracao do conversor (pode ser null); sem o atributo
	 *            {@value #ATRIBUTO_PADRAO_ENTRADA} vale o padrao default do conversor
	 */
	public ReconhecedorPadraoEntrada(Conversor conversor, Element xconv) {
		this(StringUtils.defaultIfBlank(xconv == null ? null : xconv.attributeValue(ATRIBUTO_PADRAO_ENTRADA),
				conversor.getPadraoEntradaDefault()));
	}

	public boolean reconhece(EMensagemCrua msg) {
		return msg.getMetaMensagem() != null && msg.getMetaMensagem().getNome() != null
				&& padrao.matcher(msg.getMetaMensagem().getNome()).matches();
	}
}
