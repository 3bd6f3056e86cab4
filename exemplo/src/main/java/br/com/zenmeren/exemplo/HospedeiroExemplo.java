package br.com.zenmeren.exemplo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import br.com.zenmeren.conversor.cte.recepcao.ndd.ConversorEnvioCTeNdd;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.me.entidade.ECancelamento;
import br.com.zenmeren.me.entidade.EEnvioImpressao;
import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo.STATUS_ME;
import br.com.zenmeren.me.entidade.ELotePojo;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeAbortDfe;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeCancelamento;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEnvioImpressao;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEventoDFe;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeLote;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.entidade.envelope.EMensagemProcessavel;
import br.com.zenmeren.me.entidade.envelope.EMetaMensagem;
import br.com.zenmeren.me.negocio.NLoteME;
import br.com.zenmeren.me.recepcao.Conversor;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.nd.NomeArquivoND;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.stubs.sefaz.SefazSimulada;
import br.com.zenmeren.util.exception.NaoEncontradoException;

/**
 * Exemplo do papel do programa hospedeiro dos conversores, e nada mais: le a configuracao (um elemento
 * <code>conversor</code> e um <code>gerador</code> por classe), entrega cada arquivo de entrada ao
 * conversor que o reconhece, envia o resultado a SEFAZ (aqui o substituto {@link SefazSimulada}) ou, na
 * emissao em contingencia, a impressao, e grava o XML convertido e os arquivos de resposta de todos os
 * geradores que reconhecem o envelope (ou a mensagem crua rejeitada).
 * <p>
 * Uso: <code>java -jar exemplo/target/exemplo.jar [-c configuracao.xml] [-s pasta-de-saida] arquivo...</code>
 */
public class HospedeiroExemplo {

	private static final Logger LOGGER = Logger.getLogger(HospedeiroExemplo.class);
	private static final Pattern TP_EMIS = Pattern.compile("<(?:\\w+:)?tpEmis>\\s*(\\d)\\s*<");

	private final List<Conversor> conversores = new ArrayList<>();
	private final List<GeradorRespostas> geradores = new ArrayList<>();
	private final SefazSimulada sefaz = new SefazSimulada();
	private final File pastaSaida;

	/**
	 * @param configuracao o XML com os elementos <code>conversor</code> e <code>gerador</code>, cada um com o
	 *            atributo <code>classe</code>; o elemento do conversor e a sua configuracao (xconv)
	 */
	public HospedeiroExemplo(Document configuracao, File pastaSaida) throws ReflectiveOperationException {
		this.pastaSaida = pastaSaida;
		for (Element xconv : configuracao.getRootElement().elements("conversor")) {
			conversores.add(criarConversor(Class.forName(xconv.attributeValue("classe")), xconv));
		}
		for (Element xger : configuracao.getRootElement().elements("gerador")) {
			Class<?> classe = Class.forName(xger.attributeValue("classe"));
			geradores.add((GeradorRespostas) classe.getDeclaredConstructor().newInstance());
		}
	}

	/**
	 * @return o singleton de <code>getInstance(xconv)</code> ou, nos conversores antigos que nao o tem, uma
	 *         instancia do construtor que recebe a configuracao
	 */
	private static Conversor criarConversor(Class<?> classe, Element xconv) throws ReflectiveOperationException {
		try {
			return (Conversor) classe.getMethod("getInstance", Element.class).invoke(null, xconv);
		} catch (NoSuchMethodException e) {
			return (Conversor) classe.getConstructor(Element.class).newInstance(xconv);
		}
	}

	/**
	 * Processa uma mensagem de entrada.
	 *
	 * @param nome o nome da mensagem (o do arquivo na pasta de integracao)
	 * @return os arquivos gravados: o XML convertido (em <code>enviados/</code>) e as respostas (em
	 *         <code>respostas/</code>)
	 */
	public List<File> processar(String nome, String conteudo) throws IOException {
		EMensagemCrua msg = new EMensagemCrua();
		EMetaMensagem meta = new EMetaMensagem();
		meta.setNome(nome);
		msg.setMetaMensagem(meta);
		msg.setConteudo(conteudo);

		List<File> gravados = new ArrayList<>();
		Conversor conversor = conversores.stream().filter(c -> c.reconhece(msg)).findFirst().orElse(null);
		if (conversor == null) {
			LOGGER.warn("Nenhum conversor reconhece " + nome);
			return gravados;
		}
		List<EMensagemCrua> resultados;
		try {
			EMensagemProcessavel env = conversor.converter(msg);
			gravados.addAll(gravarConvertido(nome, env));
			List<EMensagemCrua> avisos = conversor instanceof ConversorEnvioCTeNdd
					? avisosTrocaChave(nome, (EEnvelopeLote) env) : Collections.<EMensagemCrua>emptyList();
			resultados = new ArrayList<>(enviar(env));
			resultados.addAll(avisos);
		} catch (ConversaoException e) {
			LOGGER.warn("Mensagem rejeitada: " + nome + ": " + e.getMotivo());
			msg.setException(e);
			resultados = Collections.singletonList(msg);
		}
		for (EMensagemCrua resultado : resultados) {
			responder(resultado, gravados);
		}
		return gravados;
	}

	/**
	 * Roda os geradores que reconhecem o resultado (envelope ou mensagem crua rejeitada).
	 *
	 * @return as respostas gravadas (em <code>respostas/</code>)
	 */
	public List<File> responder(EMensagemCrua resultado) throws IOException {
		return responder(resultado, new ArrayList<>());
	}

	/**
	 * @param gravados os arquivos ja gravados para a mesma mensagem, aos quais as respostas se juntam
	 */
	private List<File> responder(EMensagemCrua resultado, List<File> gravados) throws IOException {
		for (GeradorRespostas gerador : geradores) {
			if (gerador.reconhece(resultado)) {
				List<EMensagemCrua> respostas = gerador.gerarResposta(resultado);
				for (EMensagemCrua resposta : respostas == null ? Collections.<EMensagemCrua>emptyList() : respostas) {
					gravados.add(gravar("respostas", resposta.getMetaMensagem().getNome(), resposta.getConteudo(), gravados));
				}
			}
		}
		return gravados;
	}

	/**
	 * Envia o envelope a SEFAZ e guarda o retorno nas entidades; os documentos emitidos em contingencia vao
	 * para a impressao e saem do lote, e o resto do lote vai a SEFAZ.
	 *
	 * @return os envelopes a responder
	 */
	private List<EMensagemCrua> enviar(EMensagemProcessavel env) {
		if (env instanceof EEnvelopeLote) {
			ELotePojo lote = ((EEnvelopeLote) env).getLote();
			List<EMensagemCrua> resultados = new ArrayList<>();
			List<ELoteMensagemEletronicaPojo> emContingencia = new ArrayList<>();
			for (ELoteMensagemEletronicaPojo lme : lote.getListLoteMensagemEletronica()) {
				TIPO_EMISSAO tpEmis = tipoEmissao(lme.getMensagemEletronica());
				if (tpEmis == TIPO_EMISSAO.CONTINGENCIA || tpEmis == TIPO_EMISSAO.EPEC || tpEmis == TIPO_EMISSAO.FS) {
					resultados.add(envelopeImpressao(env, lme.getMensagemEletronica(), tpEmis));
					emContingencia.add(lme);
				}
			}
			if (emContingencia.size() == lote.getListLoteMensagemEletronica().size()) {
				return resultados;
			}
			lote.getListLoteMensagemEletronica().removeAll(emContingencia);
			sefaz.processarLote(lote);
			NLoteME.getInstance().registrarLote(lote);
			resultados.add(0, env);
			return resultados;
		} else if (env instanceof EEnvelopeEventoDFe) {
			sefaz.processarEvento(((EEnvelopeEventoDFe) env).getEvento(), env.getConteudo());
		} else if (env instanceof EEnvelopeCancelamento) {
			ECancelamento canc = ((EEnvelopeCancelamento) env).getECanc();
			sefaz.processarCancelamento(canc);
			registrarCancelamento(canc);
		}
		return Collections.singletonList(env);
	}

	/**
	 * Guarda o cancelamento no documento da base local, quando ele esta la.
	 */
	private static void registrarCancelamento(ECancelamento canc) {
		try {
			ELoteMensagemEletronicaPojo lme = NLoteME.getInstance().consultarME(canc.getChaveAcesso(), canc.getTpAmb())
					.getLoteMeVigente();
			lme.setRetornoCancelamento(canc.getERetCanc().getCStat());
			lme.setNProtCancelamento(canc.getERetCanc().getNProt());
			lme.setDataCancelamento(canc.getERetCanc().getDhCancelamento());
			lme.setStatus(STATUS_ME.CANCELADA);
		} catch (NaoEncontradoException e) {
			LOGGER.info("Documento cancelado nao esta na base local: " + canc.getChaveAcesso());
		}
	}

	private static TIPO_EMISSAO tipoEmissao(EMensagemEletronicaPojo eme) {
		Matcher m = TP_EMIS.matcher(eme.getXmlNormalString());
		return m.find() ? TIPO_EMISSAO.fromValue(m.group(1), eme.getChaveAcesso().getModelo()) : TIPO_EMISSAO.SEFAZ_NORMAL;
	}

	private static EEnvelopeEnvioImpressao envelopeImpressao(EMensagemProcessavel env, EMensagemEletronicaPojo eme,
			TIPO_EMISSAO tpEmis) {
		EEnvioImpressao imp = new EEnvioImpressao();
		imp.setChaveAcesso(eme.getChaveAcesso());
		imp.setTipoEmissao(tpEmis);
		imp.setXml(eme.getXmlNormalString());
		EEnvelopeEnvioImpressao envImp = new EEnvelopeEnvioImpressao();
		envImp.setMetaMensagem(env.getMetaMensagem());
		envImp.setConteudo(env.getConteudo());
		envImp.setEnvioImpressao(imp);
		return envImp;
	}

	/**
	 * Grava o XML convertido. Os conversores antigos nao o poem no envelope: do lote, grava o XML de cada
	 * documento, com a chave de acesso como nome; do cancelamento, nada.
	 */
	private List<File> gravarConvertido(String nome, EMensagemProcessavel env) throws IOException {
		if (env.getConteudo() != null) {
			return Collections.singletonList(gravar("enviados", nome, env.getConteudo(), Collections.emptyList()));
		}
		List<File> gravados = new ArrayList<>();
		if (!(env instanceof EEnvelopeLote)) {
			return gravados;
		}
		for (ELoteMensagemEletronicaPojo lme : ((EEnvelopeLote) env).getLote().getListLoteMensagemEletronica()) {
			EMensagemEletronicaPojo eme = lme.getMensagemEletronica();
			gravados.add(gravar("enviados", eme.getChaveAcessoString() + ".xml", eme.getXmlNormalString(), gravados));
		}
		return gravados;
	}

	/**
	 * Avisa o ERP da troca de chave: um {@link EEnvelopeAbortDfe} <code>abort-&lt;chave original&gt;.xml</code> para
	 * cada CT-e convertido de um TXT NDD cuja chave difere da chave do nome do arquivo.
	 */
	private static List<EMensagemCrua> avisosTrocaChave(String nome, EEnvelopeLote env) {
		String original = new NomeArquivoND(nome).getChaveAcesso().getNoMask();
		List<EMensagemCrua> avisos = new ArrayList<>();
		for (ELoteMensagemEletronicaPojo lme : env.getLote().getListLoteMensagemEletronica()) {
			String atual = lme.getMensagemEletronica().getChaveAcesso().getNoMask();
			if (!atual.equals(original)) {
				EMetaMensagem meta = new EMetaMensagem();
				meta.setNome("abort-" + original + ".xml");
				EEnvelopeAbortDfe abort = new EEnvelopeAbortDfe();
				abort.setMetaMensagem(meta);
				abort.setChaveAcessoAnterior(original);
				abort.setChaveAcessoAtual(atual);
				avisos.add(abort);
			}
		}
		return avisos;
	}

	/**
	 * Grava o arquivo; quando outro de mesmo nome ja foi gravado para a mesma mensagem (a resposta do lote e a
	 * da impressao de um documento em contingencia), acrescenta "-2", "-3"... ao nome.
	 *
	 * @param gravados os arquivos ja gravados para a mesma mensagem
	 */
	private File gravar(String pasta, String nome, String conteudo, List<File> gravados) throws IOException {
		String simples = new File(nome.replace('\\', '/')).getName();
		File arquivo = new File(new File(pastaSaida, pasta), simples);
		for (int n = 2; gravados.contains(arquivo); n++) {
			arquivo = new File(arquivo.getParentFile(), simples.replaceFirst("(\\.\\w+)?$", "-" + n + "$1"));
		}
		Files.createDirectories(arquivo.getParentFile().toPath());
		Files.write(arquivo.toPath(), conteudo == null ? new byte[0] : conteudo.getBytes(StandardCharsets.UTF_8));
		return arquivo;
	}

	/**
	 * Le a configuracao de um arquivo ou, quando nao existe arquivo com o nome, do classpath.
	 */
	public static Document lerConfiguracao(String nome) throws IOException, DocumentException {
		File arquivo = new File(nome);
		if (arquivo.isFile()) {
			return new SAXReader().read(arquivo);
		}
		try (InputStream in = HospedeiroExemplo.class.getResourceAsStream("/" + nome)) {
			if (in == null) {
				throw new IOException("Configuracao nao encontrada: " + nome);
			}
			return new SAXReader().read(in);
		}
	}

	public static void main(String[] args) throws Exception {
		String configuracao = "config.xml";
		File saida = new File("saida");
		List<String> arquivos = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			if ("-c".equals(args[i])) {
				configuracao = args[++i];
			} else if ("-s".equals(args[i])) {
				saida = new File(args[++i]);
			} else {
				arquivos.add(args[i]);
			}
		}
		HospedeiroExemplo hospedeiro = new HospedeiroExemplo(lerConfiguracao(configuracao), saida);
		for (String arquivo : arquivos) {
			try {
				String conteudo = new String(Files.readAllBytes(new File(arquivo).toPath()), StandardCharsets.UTF_8);
				for (File gravado : hospedeiro.processar(new File(arquivo).getName(), conteudo)) {
					System.out.println(arquivo + " -> " + gravado.getPath());
				}
			} catch (IOException | RuntimeException e) {
				LOGGER.error("Falha ao processar " + arquivo, e);
			}
		}
	}
}
