/*
 * Converts a semicolon-delimited, line-based CT-e event text into an XMLBeans EventoCTe document
 * and returns it as XML text. preConverterParaString passes the raw message content to
 * converterTxtNddToXmlOobj. That method reads the first column of each line as a group code and
 * sends the line to a helper that fills one shared event tree: 0000 sets the root version, 1000
 * fills infEvento, and 2000, 3000, 3100 and 4000 write a cancellation, correction-letter or
 * multimodal payload into detEvento. Line order matters, because a 3100 line extends the letter
 * that an earlier 3000 line wrote. A blank field is logged as a warning and left unset.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd.util;

import br.com.zenmeren.cte2_00.EvCCeCTeDocument;
import br.com.zenmeren.cte2_00.EvCancCTeDocument;
import br.com.zenmeren.cte2_00.EvRegMultimodalDocument;
import br.com.zenmeren.cte2_00.EventoCTeDocument;
import br.com.zenmeren.cte2_00.TAmb;
import br.com.zenmeren.cte2_00.TCOrgaoIBGE;
import br.com.zenmeren.cte2_00.TEvento;
import br.com.zenmeren.dfe.versao.DeterminadorVersaoLote;
import br.com.zenmeren.dfe.versao.DeterminadorVersaoLoteFactory;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEventoBase;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEventoCTeBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.nfe.util.XmlBeanUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class PreConversorEventoCTeTxtNdToXMLOobj extends AbstractPreConversorEventoCTeBase {
	
	private static Logger log = Logger.getLogger(PreConversorEventoCTeTxtNdToXMLOobj.class);
	
	private static final String GRUPO_4000 = "4000"; // REGISTRO MULTIMODAL
	
	/**
	 * Correction-item line: each one appends an infCorrecao to the letter written by a preceding
	 * 3000 line.
	 */
	private static final String GRUPO_3100 = "3100";
	private static final String GRUPO_3000 = "3000"; // CARTA DE CORREÇÃO
	
	private static final String GRUPO_2000 = "2000"; // CANCELAMENTO
	
	private static final String GRUPO_1000 = "1000"; //GRUPO PARA INFORMAR O EVENTO
	
	/**
	 * Header line whose column 1 is copied to the event root's versao.
	 */
	private static final String GRUPO_0000 = "0000";

	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.CTE_NDD;
	}

	public FORMATO_INTEGRACAO getFormatoSaida() {
		return FORMATO_INTEGRACAO.CTE_XML_OOBJ;
	}
	
	public VERSAO_ME getVersaoME() {
		// The version comes from the CT-e lot-version determiner, with no lot passed and this
		// converter's current operation.
		DeterminadorVersaoLote determinadorVersaoLote = DeterminadorVersaoLoteFactory.getInstance().getDeterminadorVersaoLote(MODELO_ME.CTE);
		return determinadorVersaoLote.getVersaoLote(null, getOperacao());
	}
	
	/**
	 * Always false: this converter reports that it does not support validation.
	 */
	protected boolean suportaValidacao() {
		return false;
	};

	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
		// Any failure is rethrown unchecked with the parser message as a prefix, including an
		// index error from a line with too few columns. The declared ConversaoException is
		// therefore never raised from this body.
		try {
			return converterTxtNddToXmlOobj(emsg.getConteudo());
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder("Erro no parse do xmlbeans Oobj: "+e.getMessage()).toString(), e);
		}
	}

	public String converterTxtNddToXmlOobj(String conteudoTxtNdd) throws XmlException {
		// Runs of CR and LF count as one separator, so both CRLF endings and blank lines between
		// records are absorbed.
		String[] linhas = conteudoTxtNdd.split("[\\r\\n]+"); 
		
		// 1) Cria XmlOptions com setDocumentType(EventoCTeDocument.type)
		XmlOptions xmlOptions = new XmlOptions().setDocumentType(EventoCTeDocument.type);
		// The eventoCTe, infEvento and detEvento elements are created before any line is read. If
		// no 1000 line or detail line appears, they are still emitted, but empty.
		EventoCTeDocument eventoCTeDocument = EventoCTeDocument.Factory.newInstance(xmlOptions);
		TEvento eventoCTe = eventoCTeDocument.addNewEventoCTe();
		TEvento.InfEvento infEvento = eventoCTe.addNewInfEvento();
		TEvento.InfEvento.DetEvento detEvento = infEvento.addNewDetEvento();
		String versaoEvento = null;
		for (String linha: linhas) {
			// Empty fields are kept so every column stays at its fixed position. For example,
			// "2000;3.00;;123;motivo" splits into five tokens, with "" at index 2. An empty line
			// yields no tokens, so idColuna is null and the line is skipped.
			String[] colunas = StringUtils.splitPreserveAllTokens(linha, ";");
			final String idColuna = colunas.length > 0 ? colunas[0] : null;
			
			if (GRUPO_0000.equals(idColuna)) {
				adicionaTopEvento(colunas, eventoCTe);
			}
			
			else if (GRUPO_1000.equals(idColuna)) {
				adicionaInfEvento(colunas, infEvento);
			}
			
			else if (GRUPO_2000.equals(idColuna) ||
					 GRUPO_3000.equals(idColuna) ||
					 GRUPO_3100.equals(idColuna) ||
					 GRUPO_4000.equals(idColuna)) {
				adicionarDetEvento(idColuna, colunas, detEvento);
			}
			// The event version is taken from column 1 of the first 2000, 3000 or 4000 line whose
			// value there is not blank. 3100 lines are excluded because their column 1 holds
			// grupoAlterado.
			if ((GRUPO_2000.equals(idColuna) || GRUPO_3000.equals(idColuna) || GRUPO_4000.equals(idColuna))
					&& StringUtils.isBlank(versaoEvento)) {
				versaoEvento = colunas[1];
			}
		}
		// If no 2000, 3000 or 4000 line supplied a value, null is passed here.
		detEvento.setVersaoEvento(versaoEvento);
		
		
		// The serialized text is logged at debug level and then returned to the caller.
		String eventoDocNd = XmlBeanUtil.xmlText(eventoCTeDocument);
		log.debug(new StringBuilder("XML resultante do TXT-NDD de evento:\n").append(eventoDocNd).toString());
		return eventoDocNd;
	}

	private void adicionarDetEvento(final String idColuna, final String[] colunas, final TEvento.InfEvento.DetEvento detEvento) throws XmlException {
		if (GRUPO_2000.equals(idColuna)) {
			adicionaCancelamento(colunas, detEvento);
		}
		else if (GRUPO_3000.equals(idColuna) || GRUPO_3100.equals(idColuna)) {
			adicionaCartaCorrecao(idColuna, colunas, detEvento);
		}
		else if (GRUPO_4000.equals(idColuna)) {
			adicionaMultimodal(colunas, detEvento);
		}
	}

	private void adicionaMultimodal(String[] colunas, TEvento.InfEvento.DetEvento detEvento) {
		XmlOptions xmlOptions = new XmlOptions();
		xmlOptions.setSavePrettyPrint();
		xmlOptions.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

		//1) Cria XmlOptions com setDocumentType(EvRegMultimodalDocument.type)
		XmlOptions xmlOpts = new XmlOptions();
		// The multimodal document gets its own document type before it is instantiated.
		xmlOpts.setDocumentType(EvRegMultimodalDocument.type);
		
		EvRegMultimodalDocument evMultimodalDocumentOobj = EvRegMultimodalDocument.Factory.newInstance(xmlOpts);
		EvRegMultimodalDocument.EvRegMultimodal evMultimodalOobj = evMultimodalDocumentOobj.addNewEvRegMultimodal();
		// descEvento is fixed. Only columns 3 and 4 of the 4000 line are read; column 1 is used
		// only as the event version.
		evMultimodalOobj.setDescEvento(EvRegMultimodalDocument.EvRegMultimodal.DescEvento.OCORRENCIAS_DE_TRANSITO);
		final String xRegistro = colunas[3];
		if (StringUtils.isNotBlank(xRegistro)) {
			evMultimodalOobj.setXRegistro(xRegistro);
		} else {
			log.warn("Valor de xRegistro não foi encontrado no arquivo TXT-NDD de evento");
		}
		
		final String nDoc = colunas[4];
		if (StringUtils.isNotBlank(nDoc)) {
			evMultimodalOobj.setNDoc(nDoc);
		} else {
			log.warn("Valor de nDoc não foi encontrado no arquivo TXT-NDD de evento");
		}
		
		// Writes the multimodal payload into detEvento, replacing whatever an earlier detail line
		// put there.
		detEvento.set(evMultimodalDocumentOobj);
	}
	
	private void adicionaCartaCorrecao(String idColuna, final String[] colunas, final TEvento.InfEvento.DetEvento detEvento) throws XmlException {
		XmlOptions xmlOptions = new XmlOptions();
		xmlOptions.setSavePrettyPrint();
		xmlOptions.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);
		// A 3000 line starts a new letter with a fixed description and a fixed conditions-of-use
		// text; none of its columns are read here.
		if (GRUPO_3000.equals(idColuna)) {
			EvCCeCTeDocument cceDocumentOobj = EvCCeCTeDocument.Factory.newInstance(xmlOptions);
			EvCCeCTeDocument.EvCCeCTe evCceOobj = cceDocumentOobj.addNewEvCCeCTe();
			evCceOobj.setDescEvento(EvCCeCTeDocument.EvCCeCTe.DescEvento.CARTA_DE_CORRECAO);
			
			EvCCeCTeDocument.EvCCeCTe.XCondUso.Enum xCondUso = EvCCeCTeDocument.EvCCeCTe.XCondUso.A_CARTA_DE_CORRECAO_E_DISCIPLINADA_PELO_ART_58_B_DO_CONVENIO_SINIEF_06_89_FICA_PERMITIDA_A_UTILIZACAO_DE_CARTA_DE_CORRECAO_PARA_REGULARIZACAO_DE_ERRO_OCORRIDO_NA_EMISSAO_DE_DOCUMENTOS_FISCAIS_RELATIVOS_A_PRESTACAO_DE_SERVICO_DE_TRANSPORTE_DESDE_QUE_O_ERRO_NAO_ESTEJA_RELACIONADO_COM_I_AS_VARIAVEIS_QUE_DETERMINAM_O_VALOR_DO_IMPOSTO_TAIS_COMO_BASE_DE_CALCULO_ALIQUOTA_DIFERENCA_DE_PRECO_QUANTIDADE_VALOR_DA_PRESTACAO_II_A_CORRECAO_DE_DADOS_CADASTRAIS_QUE_IMPLIQUE_MUDANÇA_DO_EMITENTE_TOMADOR_REMETENTE_OU_DO_DESTINATARIO_III_A_DATA_DE_EMISSAO_OU_DE_SAIDA;
			evCceOobj.setXCondUso(xCondUso);
			
			// A second 3000 line would overwrite detEvento again, dropping corrections added after
			// the first one.
			detEvento.set(cceDocumentOobj);
		}
		else if (GRUPO_3100.equals(idColuna)) {
			// Rebuilds the letter from the first child of detEvento's DOM, so a 3000 line must
			// already have run. For example, a 3000 line followed by two 3100 lines yields one
			// letter with two infCorrecao entries, in file order.
			EvCCeCTeDocument cceDocumentOobj = EvCCeCTeDocument.Factory.parse(detEvento.getDomNode().getFirstChild(), xmlOptions);
			EvCCeCTeDocument.EvCCeCTe evCceOobj = cceDocumentOobj.getEvCCeCTe();
			EvCCeCTeDocument.EvCCeCTe.InfCorrecao infCorrecao = evCceOobj.addNewInfCorrecao();
			// Columns 1 to 4 of a 3100 line are the changed group, field, value and item number,
			// in that order.
			final String grupoAlterado = colunas[1];
			if (StringUtils.isNotBlank(grupoAlterado)) {
				infCorrecao.setGrupoAlterado(grupoAlterado);
			} else {
				log.warn("GrupoAlterado da CC-e não foi encontrado no arquivo TXT-NDD de evento");
			}
			
			final String campoAlterado = colunas[2];
			if (StringUtils.isNotBlank(campoAlterado)) {
				infCorrecao.setCampoAlterado(campoAlterado);
			} else {
				log.warn("CampoAlterado da CC-e não foi encontrado no arquivo TXT-NDD de evento");
			}
			
			final String valorAlterado = colunas[3];
			if (StringUtils.isNotBlank(valorAlterado)) {
				infCorrecao.setValorAlterado(valorAlterado);
			} else {
				log.warn("ValorAlterado da CC-e não foi encontrado no arquivo TXT-NDD de evento");
			}
			
			final String nroItemAlterado = colunas[4];
			if (StringUtils.isNotBlank(nroItemAlterado)) {
				infCorrecao.setNroItemAlterado(nroItemAlterado);
			} else {
				log.warn("NroItemAlterado da CC-e não foi encontrado no arquivo TXT-NDD de evento");
			}
			
			// Writes the enlarged letter back, so the next 3100 line sees this correction too.
			detEvento.set(cceDocumentOobj);
		}
	}

	/**
	 * Builds a cancellation payload whose description is always CANCELAMENTO.
	 */
	private void adicionaCancelamento(final String[] colunas, final TEvento.InfEvento.DetEvento detEvento) {
		XmlOptions xmlOptions = new XmlOptions();
		xmlOptions.setSavePrettyPrint();
		xmlOptions.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);
		
		EvCancCTeDocument evCancDocumentOobj = EvCancCTeDocument.Factory.newInstance(xmlOptions);
		EvCancCTeDocument.EvCancCTe evCanOobj = evCancDocumentOobj.addNewEvCancCTe();
		evCanOobj.setDescEvento(EvCancCTeDocument.EvCancCTe.DescEvento.CANCELAMENTO);
		// Column 3 holds the protocol number and column 4 the justification; column 2 is not read.
		final String nProt = colunas[3];
		if (StringUtils.isNotBlank(nProt)) {
			evCanOobj.setNProt(nProt);
		} else {
			log.warn("Valor de nProt não foi encontrado no arquivo TXT-NDD de evento");
		}

		final String xJustCanc = colunas[4];
		if (StringUtils.isNotBlank(xJustCanc)) {
			evCanOobj.setXJust(xJustCanc);
		} else {
			log.warn("Valor de xJust não foi encontrado no arquivo TXT-NDD de evento");
		}

		// Replaces the current detEvento content with the cancellation.
		detEvento.set(evCancDocumentOobj);
	}
	
	/**
	 * Reads columns 1 to 8 in a fixed order, so a 1000 line needs at least nine tokens even when
	 * trailing fields are empty. Otherwise indexing fails and the error surfaces through
	 * preConverterParaString.
	 */
	private void adicionaInfEvento(final String[] colunas, final TEvento.InfEvento infEvento) {
		final String id = colunas[1];
		if (StringUtils.isNotBlank(id)) {
			infEvento.setId(id);
		} else {
			log.warn("Id do Evento não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 1)");
		}

		final String cOrgao = colunas[2];
		if (StringUtils.isNotBlank(cOrgao)) {
			// The organ code and the environment code are mapped through the schema enumerations
			// by their string values.
			infEvento.setCOrgao(TCOrgaoIBGE.Enum.forString(cOrgao));
		} else {
			log.warn("Valor de cOrgao não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 2)");
		}
		
		final String tpAmb = colunas[3];
		if (StringUtils.isNotBlank(tpAmb)) {
			infEvento.setTpAmb(TAmb.Enum.forString(tpAmb));
		} else {
			log.warn("Valor de tpAmb não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 3)");
		}
		
		final String cnpj = colunas[4];
		if (StringUtils.isNotBlank(cnpj)) {
			infEvento.setCNPJ(cnpj);
		} else {
			log.warn("Valor de CNPJ não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 4)");
		}
		
		final String chCTe = colunas[5];
		if (StringUtils.isNotBlank(chCTe)) {
			infEvento.setChCTe(chCTe);
		} else {
			log.warn("Valor de chCTe não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 5)");
		}
		
		final String dhEvento = colunas[6];
		if (StringUtils.isNotBlank(dhEvento)) {
			infEvento.setDhEvento(dhEvento);
		} else {
			log.warn("Valor de dhEvento não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 6)");
		}
		
		// tpEvento and nSeqEvento are stored as text exactly as read; their values are not checked
		// against the detail group that follows.
		final String tpEvento = colunas[7];
		if (StringUtils.isNotBlank(tpEvento)) {
			infEvento.setTpEvento(tpEvento);
		} else {
			log.warn("Valor de tpEvento não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 7)");
		}
		
		final String nSeqEvento = colunas[8];
		if (StringUtils.isNotBlank(nSeqEvento)) {
			infEvento.setNSeqEvento(nSeqEvento);
		} else {
			log.warn("Valor de nSeqEvento não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 8)");
		}
	}

	/**
	 * Only column 1 is read. A header line with no semicolon has a single token, so indexing
	 * fails.
	 */
	private void adicionaTopEvento(final String[] colunas, TEvento eventoCTe) {
		final String versao = colunas[1];
		if (StringUtils.isNotBlank(versao)) {
			eventoCTe.setVersao(colunas[1]);
		} else {
			log.warn("Versão não foi encontrado no arquivo TXT-NDD de evento (GRUPO 0000 COLUNA 1)");
		}
	}

}
