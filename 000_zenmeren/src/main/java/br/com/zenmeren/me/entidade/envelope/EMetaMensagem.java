package br.com.zenmeren.me.entidade.envelope;

/**
 * Dados de identificacao de uma mensagem.
 */
public class EMetaMensagem {

	private String nome;

	/**
	 * @return o nome do arquivo da mensagem, podendo conter diretorios, ex.: "dir/lotecte-42.xml"
	 */
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
