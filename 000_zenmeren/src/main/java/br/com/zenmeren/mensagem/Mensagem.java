package br.com.zenmeren.mensagem;

/**
 * Mensagem de status: codigo (cStat) e descricao (xMotivo).
 * <p>
 * Codigos de tres digitos sao os da SEFAZ. Os codigos proprios do programa tem quatro digitos; os que
 * comecam por 1 correspondem ao codigo SEFAZ dos tres ultimos digitos (ex.: 1215 e 215).
 */
public class Mensagem {

	static final int AUTORIZADO_USO = 100;
	static final int LOTE_PROCESSADO = 104;
	static final int USO_DENEGADO = 110;
	static final int AUTORIZADO_FORA_PRAZO = 150;

	private final int codigo;
	private final String descricao;

	public Mensagem(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getCodigoString() {
		return String.valueOf(codigo);
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * @return o cStat desta mensagem, que e a propria mensagem
	 */
	public Mensagem getCStat() {
		return this;
	}

	/**
	 * @return true para o uso autorizado (100) e o uso autorizado fora do prazo (150)
	 */
	public boolean isAutorizacaoHomologada() {
		return codigo == AUTORIZADO_USO || codigo == AUTORIZADO_FORA_PRAZO;
	}

	/**
	 * O lote assincrono processado tem cStat 104; no lote sincrono o status do lote e o do documento,
	 * e o lote esta processado quando o documento foi autorizado ou denegado.
	 */
	public boolean isLoteProcessado() {
		return codigo == LOTE_PROCESSADO || codigo == USO_DENEGADO || isAutorizacaoHomologada();
	}

	@Override
	public String toString() {
		return codigo + " - " + descricao;
	}
}
