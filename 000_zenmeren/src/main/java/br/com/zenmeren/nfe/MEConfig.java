package br.com.zenmeren.nfe;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.util.Arquivo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Configuracao do sistema, lida do arquivo zenmeren.properties do classpath. Cada chave
 * ausente assume o seu valor padrao.
 * <p>
 * Uma chave pode ter valor proprio para um emitente, na forma
 * {@code empresa.<CNPJ>.<chave>=valor}, p.ex. {@code empresa.12345678000195.ambiente=1}.
 */
public final class MEConfig implements KeyedConfigAmbiente {

	private static final Logger LOGGER = Logger.getLogger(MEConfig.class);

	private static final String ARQUIVO = "zenmeren.properties";

	private static final Properties PROPRIEDADES = carregar();

	private static final MEConfig GLOBAL = new MEConfig("", null);

	/**
	 * Chaves da configuracao; {@link #toString()} devolve o nome da propriedade.
	 */
	public enum ME_KEYS {
		/** Ambiente de envio: 1 producao, 2 homologacao. */
		AMBIENTE("ambiente", "2"),
		/** Completa as casas decimais dos campos numericos do MDF-e. */
		CONVERSOR_NFE_GERAL_COMPLETAR_DECIMAIS("conversor.nfe.geral.completar.decimais", "false"),
		/** Guarda o idLote do TXT Painel Fiscal no conteudo customizado, para o retorno. */
		CUSTOMIZACAO_TXT_PAINEL_FISCAL_ID_LOTE("customizacao.txt.painel.fiscal.id.lote", "true"),
		/** Inclui o infProt na resposta de arquivos invalidos. */
		GERADOR_RESPOSTA_OOBJ_GERAR_INFPROT_ARQUIVOS_INVALIDOS("gerador.resposta.oobj.gerar.infprot.arquivos.invalidos", "false"),
		/** tpImp do CT-e vindo do TXT Painel Fiscal: 1 retrato, 2 paisagem. */
		INTEGRACAO_PAINEL_FISCAL_TIPO_IMPRESSAO("integracao.painel.fiscal.tipo.impressao", "1"),
		/** Gera o dhEmi ausente do MDF-e no fuso da UF do emitente. */
		MDFE_AJUSTAR_TIMEZONE("mdfe.ajustar.timezone", "false"),
		/** Remove os zeros a esquerda do id no nome do arquivo de retorno. */
		RETORNO_REMOVER_ZEROS_ESQUERDA_ID("retorno.remover.zeros.esquerda.id", "false"),
		/** Sigla da UF da filial do emitente. */
		UF_FILIAL("uf.filial", null);

		private final String propriedade;
		private final String padrao;

		ME_KEYS(String propriedade, String padrao) {
			this.propriedade = propriedade;
			this.padrao = padrao;
		}

		@Override
		public String toString() {
			return propriedade;
		}
	}

	private final String prefixo;
	private final MEConfig superior;

	/**
	 * @param prefixo prefixo das propriedades ("" na configuracao do sistema)
	 * @param superior configuracao consultada quando a chave falta; null para o valor padrao
	 */
	private MEConfig(String prefixo, MEConfig superior) {
		this.prefixo = prefixo;
		this.superior = superior;
	}

	/**
	 * @return a configuracao do sistema
	 */
	public static MEConfig getInstance() {
		return GLOBAL;
	}

	/**
	 * @param cnpj digitos do CNPJ do emitente
	 * @param hierarquica se true, a chave sem valor para o emitente vem da configuracao do
	 *            sistema; se false, do valor padrao
	 */
	static MEConfig getInstanceEmpresa(String cnpj, boolean hierarquica) {
		return new MEConfig("empresa." + cnpj + ".", hierarquica ? GLOBAL : null);
	}

	/**
	 * @return o tpAmb da configuracao do sistema (1 ou 2)
	 */
	public static int getAmbienteGlobal() {
		return GLOBAL.getInt(ME_KEYS.AMBIENTE);
	}

	@Override
	public String getString(ME_KEYS chave) {
		String valor = PROPRIEDADES.getProperty(prefixo + chave);
		if (valor != null) {
			return valor.trim();
		}
		return superior != null ? superior.getString(chave) : chave.padrao;
	}

	@Override
	public boolean getBoolean(ME_KEYS chave) {
		return Boolean.parseBoolean(getString(chave));
	}

	@Override
	public int getInt(ME_KEYS chave) {
		return Integer.parseInt(getString(chave));
	}

	@Override
	public TIPO_AMBIENTE getAmbiente() {
		return TIPO_AMBIENTE.fromValue(getInt(ME_KEYS.AMBIENTE));
	}

	private static Properties carregar() {
		Properties propriedades = new Properties();
		URL url = Arquivo.getURLRelativaClasspath(ARQUIVO);
		if (url == null) {
			LOGGER.warn(ARQUIVO + " nao encontrado no classpath; usando os valores padrao");
			return propriedades;
		}
		try (InputStream in = url.openStream()) {
			propriedades.load(in);
		} catch (IOException e) {
			LOGGER.error("Falha ao ler " + url + "; usando os valores padrao", e);
		}
		return propriedades;
	}
}
