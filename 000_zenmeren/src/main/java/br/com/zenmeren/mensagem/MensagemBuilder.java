/*
 * Builds the Mensagem status objects used in responses, either with SEFAZ codes or with the
 * program's own four-digit codes. Most own codes are 1000 plus a SEFAZ code and borrow that code's
 * catalog description, which descricaoSefaz provides with the document name put in. The codes 1001
 * to 1004 have their own fixed texts. mensagemSefazCorrespondente undoes the 1000 offset, so a
 * status built here can be reported as its SEFAZ equivalent.
 */
package br.com.zenmeren.mensagem;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import org.apache.commons.lang3.StringUtils;

/**
 * Fabrica das mensagens de status usadas nos retornos.
 * <p>
 * Os metodos terminados em Oobj criam status proprios do programa (quatro digitos); os demais, status
 * no padrao da SEFAZ.
 */
public final class MensagemBuilder {

	/**
	 * Offset between a SEFAZ code and its own-code counterpart: oobj(215) gives 1215, with the
	 * description of 215.
	 */
	private static final int OOBJ = 1000;
	private static final int FALHA_SCHEMA = 215;
	private static final int DIG_VERIFICADOR_INVALIDO = 253;
	private static final int CHAVE_COMPOSTA_INVALIDA = 502;
	private static final int ERRO_NAO_CATALOGADO = 999;

	/**
	 * These codes minus 1000 (1 to 4) are not in the catalog, so mensagemSefazCorrespondente
	 * returns null for them.
	 */
	private static final int CONTINGENCIA_OOBJ = 1001;
	private static final int FALHA_CONVERSAO_OOBJ = 1002;
	private static final int LOTE_ID_INVALIDO_OOBJ = 1003;
	private static final int ID_LOTE_DIFERE_OOBJ = 1004;

	private static final String DFE = "DF-e";

	private MensagemBuilder() {
	}

	/**
	 * Status informado pela SEFAZ. Sem xMotivo, usa a descricao do catalogo para o codigo.
	 */
	public static Mensagem mensagem(Integer cStat, String xMotivo, MODELO_ME modelo) {
		// A blank xMotivo falls back to the catalog, and a code missing from the catalog leaves
		// the description null.
		String descricao = StringUtils.isNotBlank(xMotivo) ? xMotivo : descricaoSefaz(cStat, nome(modelo));
		return new Mensagem(cStat, descricao);
	}

	public static Mensagem mensagemEmissaoEmContingenciaOobj() {
		return new Mensagem(CONTINGENCIA_OOBJ, "Emissão em contingência");
	}

	public static Mensagem mensagemEmissaoEmContingenciaOobj(MODELO_ME modelo) {
		return new Mensagem(CONTINGENCIA_OOBJ, nome(modelo) + " emitido em contingência");
	}

	public static Mensagem mensagemRejeicaoErroNaoCatalogado() {
		// Same rejection as the next method, but with the SEFAZ code 999 instead of 1999.
		return sefaz(ERRO_NAO_CATALOGADO, DFE);
	}

	public static Mensagem mensagemRejeicaoErroNaoCatalogadoOobj() {
		return oobj(ERRO_NAO_CATALOGADO);
	}

	public static Mensagem mensagemRejeicaoFalhaSchemaOobj() {
		return oobj(FALHA_SCHEMA);
	}

	public static Mensagem mensagemRejeicaoFalhaSchemaOobj(MODELO_ME modelo, String complemento) {
		// Gives code 1215 with text like "Rejeição: Falha no schema XML do <modelo>:
		// <complemento>".
		return new Mensagem(OOBJ + FALHA_SCHEMA,
				complementar(descricaoSefaz(FALHA_SCHEMA, DFE) + " do " + nome(modelo), complemento));
	}

	public static Mensagem mensagemRejeicaoFalhaConversaoTXTOobj() {
		return new Mensagem(FALHA_CONVERSAO_OOBJ, "Rejeição: Falha na conversão do arquivo");
	}

	public static Mensagem mensagemRejeicaoLoteIDInvalidoOobj(String idLote) {
		return new Mensagem(LOTE_ID_INVALIDO_OOBJ, "Rejeição: ID do lote inválido: " + idLote);
	}

	public static Mensagem mensagemRejeicaoIDLoteDifereInformadoOobj() {
		return new Mensagem(ID_LOTE_DIFERE_OOBJ, "Rejeição: Identificação do arquivo difere da informada no conteúdo");
	}

	public static Mensagem mensagemRejeicaoDigVerificadorInvalido(String complemento, MODELO_ME modelo) {
		return new Mensagem(DIG_VERIFICADOR_INVALIDO,
				complementar(descricaoSefaz(DIG_VERIFICADOR_INVALIDO, nome(modelo)), complemento));
	}

	public static Mensagem mensagemRejeicaoDigVerificadorChaveCompostaInvalido(String complemento, MODELO_ME modelo) {
		return new Mensagem(CHAVE_COMPOSTA_INVALIDA,
				complementar(descricaoSefaz(CHAVE_COMPOSTA_INVALIDA, nome(modelo)), complemento));
	}

	public static Mensagem mensagemRejeicaoDigitoVerificadorInvalidoOobj(String cdvInformado, String cdvCalculado) {
		// Code 1253; both check digits are appended so the response shows the mismatch.
		return new Mensagem(OOBJ + DIG_VERIFICADOR_INVALIDO, descricaoSefaz(DIG_VERIFICADOR_INVALIDO, DFE)
				+ " (informado: " + cdvInformado + ", calculado: " + cdvCalculado + ")");
	}

	/**
	 * @return o status SEFAZ que corresponde ao status proprio informado, o proprio status quando ja e
	 *         da SEFAZ, ou null quando nao ha correspondente
	 */
	public static Mensagem mensagemSefazCorrespondente(Mensagem mensagem) {
		int codigo = mensagem.getCodigo();
		// Codes below 1000 are already SEFAZ codes and come back as the same object.
		if (codigo < OOBJ) {
			return mensagem;
		}
		// Example: 1215 becomes 215, which is in the catalog, giving a new Mensagem(215,
		// "Rejeição: Falha no schema XML"); 1001 maps to 1, which is not in the catalog, and 2215
		// fails the bound, so both return null.
		if (codigo < 2 * OOBJ && descricaoSefaz(codigo - OOBJ, DFE) != null) {
			return sefaz(codigo - OOBJ, DFE);
		}
		return null;
	}

	private static Mensagem sefaz(int codigo, String documento) {
		return new Mensagem(codigo, descricaoSefaz(codigo, documento));
	}

	private static Mensagem oobj(int codigoSefaz) {
		return new Mensagem(OOBJ + codigoSefaz, descricaoSefaz(codigoSefaz, DFE));
	}

	private static String nome(MODELO_ME modelo) {
		// A null model makes the descriptions use the generic "DF-e".
		return modelo == null ? DFE : modelo.getDescricao();
	}

	private static String complementar(String descricao, String complemento) {
		// A blank complement adds no ": " separator.
		return StringUtils.isBlank(complemento) ? descricao : descricao + ": " + complemento;
	}

	/**
	 * Catalogo dos status SEFAZ que o programa emite ou interpreta.
	 */
	private static String descricaoSefaz(Integer codigo, String documento) {
		// The switch unboxes the Integer, so a null code would throw without this check.
		if (codigo == null) {
			return null;
		}
		// The cases reuse the constants from Mensagem, so the codes that isLoteProcessado and
		// isAutorizacaoHomologada test match the ones described here.
		switch (codigo) {
		case Mensagem.AUTORIZADO_USO:
			return "Autorizado o uso do " + documento;
		case 101:
			return "Cancelamento de " + documento + " homologado";
		case 103:
			return "Lote recebido com sucesso";
		case Mensagem.LOTE_PROCESSADO:
			return "Lote processado";
		case 105:
			return "Lote em processamento";
		case Mensagem.USO_DENEGADO:
			return "Uso Denegado";
		case 135:
			return "Evento registrado e vinculado a " + documento;
		case 136:
			return "Evento registrado, mas não vinculado a " + documento;
		case Mensagem.AUTORIZADO_FORA_PRAZO:
			return "Autorizado o uso do " + documento + ", autorização fora de prazo";
		case FALHA_SCHEMA:
			return "Rejeição: Falha no schema XML";
		case DIG_VERIFICADOR_INVALIDO:
			return "Rejeição: Dígito verificador da chave de acesso do " + documento + " inválido";
		case CHAVE_COMPOSTA_INVALIDA:
			return "Rejeição: Erro na chave de acesso do " + documento
					+ " - campo Id não corresponde à concatenação dos campos correspondentes";
		case ERRO_NAO_CATALOGADO:
			return "Rejeição: Erro não catalogado";
		// Unknown codes give null, and mensagemSefazCorrespondente relies on this to report that
		// no SEFAZ counterpart exists.
		default:
			return null;
		}
	}
}
