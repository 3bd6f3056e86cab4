/*
 * Converts a CT-e event given as semicolon-separated text lines into an EventoCTe XML document
 * built with XMLBeans. preConverterParaString hands the raw message content to
 * converterTxtNddToXmlOobj, which reads column 0 of each line as a group id and sends the line to
 * the right builder. Group 0000 fills the root version, 1000 fills infEvento, and 2000, 3000, 3100
 * and 4000 write a cancellation, correction-letter or multimodal payload into the single
 * detEvento. Lines are handled in file order, and a 3100 line must follow a 3000 line, because it
 * extends the correction letter that 3000 already placed in detEvento.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd.util;

import br.com.zenmeren.cte2_00.EvCCeCTeDocument;
import br.com.zenmeren.cte2_00.EvCancCTeDocument;
import br.com.zenmeren.cte2_00.EvRegMultimodalDocument;
import br.com.zenmeren.cte2_00.EventoCTeDocument;
import br.com.zenmeren.cte2_00.TAmb;
import br.com.zenmeren.cte2_00.TCOrgaoIBGE;
import br.com.zenmeren.cte2_00.TEvento;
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

public class PreConversorEventoCTeTxtNddToXMLOobjV2_00
    extends AbstractPreConversorEventoCTeBase {

	private static Logger log = Logger.getLogger(PreConversorEventoCTeTxtNddToXMLOobjV2_00.class);
	/**
	 * Group ids compared against column 0 of each line; a line whose id matches none of these is
	 * skipped without warning.
	 */
	private static final 	String GRUPO_4000 = "4000";
	private static final 	String GRUPO_3100 = "3100";
	private static final 	String GRUPO_3000 = "3000";
	private static final 	String GRUPO_2000 = "2000";
	private static final 	String GRUPO_1000 = "1000";
	private static final 	String GRUPO_0000 = "0000";

	/**
	 * These three getters declare the conversion this class handles: NDD text in, Oobj XML out,
	 * for CT-e 2.00.
	 */
	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.CTE_NDD;
	}

	@Override
	public FORMATO_INTEGRACAO getFormatoSaida() {
		return FORMATO_INTEGRACAO.CTE_XML_OOBJ;
	}

	@Override
	public VERSAO_ME getVersaoME() {
	    return VERSAO_ME.CTE_2_00;
	}

	@Override
	protected boolean suportaValidacao() {
		return false;
	}

	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom)
	        throws ConversaoException {
		// Any failure, including the XmlException from reparsing a 3100 line or an index error on
		// a short line, is rethrown unchecked with the message prefixed.
		try
		{
			String resultadoXML = converterTxtNddToXmlOobj(emsg.getConteudo());
			return resultadoXML;
		}
		catch (Exception e)
		{
			throw new RuntimeException("Erro no parse do xmlbeans Oobj: " + e.getMessage(), e);
		}
	}

	/**
	 * The regex treats a run of line breaks as one separator, so blank lines vanish:
	 * "0000;x\r\n\r\n1000;y" gives two lines, not three.
	 */
	public String converterTxtNddToXmlOobj(String conteudoTxtNdd) throws XmlException {

			// Utilizado para separar a string em uma lista de linhas (considerando qualquer
			// tipo de quebra, independente de ser \n ou \rn).
			String[] linhas = conteudoTxtNdd.split("[\\r\\n]+");

			final XmlOptions xmlOptions = new XmlOptions()
				.setDocumentType(EventoCTeDocument.type);

			// The root, infEvento and detEvento are created once, before the loop, so every line
			// writes into these same three nodes.
			EventoCTeDocument eventoCTeDocument = EventoCTeDocument.Factory.newInstance(xmlOptions);
			TEvento eventoCTe = eventoCTeDocument.addNewEventoCTe();
			TEvento.InfEvento infEvento = eventoCTe.addNewInfEvento();
			TEvento.InfEvento.DetEvento detEvento = infEvento.addNewDetEvento();

			String versaoEvento = null;
			// Order matters here: a later detEvento group replaces an earlier payload, except
			// 3100, which extends it.
			for( String linha : linhas ) {

				// Empty fields are kept as "", so "1000;;41" gives ["1000","","41"] and column
				// indexes stay fixed. An empty line (e.g. before a leading newline) yields no
				// columns, so its id is null.
				String[] colunas = StringUtils.splitPreserveAllTokens(linha, ";");
				// Obtém o identificador do grupo (coluna[0]).
				String idColuna = colunas.length > 0 ? colunas[0] : null;

				if( GRUPO_0000.equals(idColuna) ) {
					adicionaTopEvento(colunas, eventoCTe);

				} else if( GRUPO_1000.equals(idColuna) ) {
					adicionaInfEvento(colunas, infEvento);

				} else if( GRUPO_2000.equals(idColuna) ||
				    	   GRUPO_3000.equals(idColuna) ||
				    	   GRUPO_3100.equals(idColuna) ||
				    	   GRUPO_4000.equals(idColuna) ) {

					adicionarDetEvento(idColuna, colunas, detEvento);
				}


				// The event version is taken from column 1 of the first 2000, 3000 or 4000 line.
				// Group 3100 is excluded because its column 1 holds grupoAlterado, not a version.
				if( (GRUPO_2000.equals(idColuna) ||
			    	 GRUPO_3000.equals(idColuna) ||
			    	 GRUPO_4000.equals(idColuna))
			    	&& StringUtils.isBlank(versaoEvento)) {

					// Because of the isBlank test, only the first non-blank value is kept; a blank
					// column 1 leaves the next qualifying line to supply it.
					versaoEvento = colunas[1];
				}
			}

			// Set once, after all lines, so it lands on the detEvento whatever payload ended up
			// there.
			detEvento.setVersaoEvento(versaoEvento);

			// The whole document is serialized only after every line has been applied, and the
			// text is also logged at debug level.
			String eventoDocNd = XmlBeanUtil.xmlText(eventoCTeDocument);
			log.debug("XML resultante do TXT-NDD de evento:\n"+eventoDocNd);
			return eventoDocNd;
		}

	/**
	 * Routes a detEvento group to its builder; 3000 and 3100 share one method because 3100 builds
	 * on what 3000 wrote.
	 */
	private void adicionarDetEvento(String idColuna, String[] colunas,
	        TEvento.InfEvento.DetEvento detEvento) throws XmlException {

		if( GRUPO_2000.equals(idColuna) ) {
			adicionaCancelamento(colunas, detEvento);

		} else if( GRUPO_3000.equals(idColuna) || GRUPO_3100.equals(idColuna) ) {
			adicionaCartaCorrecao(idColuna, colunas, detEvento);

		} else if( GRUPO_4000.equals(idColuna) ) {
			adicionaMultimodal(colunas, detEvento);
		}

	}

	/**
	 * Reads xRegistro from column 3 and nDoc from column 4; column 1 is the version read by the
	 * main loop. A blank field only logs a warning and leaves that element unset. A line with
	 * fewer than five fields throws an index error.
	 */
	private void adicionaMultimodal(String[] colunas, TEvento.InfEvento.DetEvento detEvento) {

		final XmlOptions xmlOptions = new XmlOptions();
		xmlOptions.setSavePrettyPrint();
		xmlOptions.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

		XmlOptions xmlOpts = new XmlOptions();
		xmlOpts.setDocumentType(EvRegMultimodalDocument.type);

		// The multimodal document is created with its own document-type options.
		EvRegMultimodalDocument evMultimodalDocumentOobj = EvRegMultimodalDocument.Factory.newInstance(xmlOpts);
		EvRegMultimodalDocument.EvRegMultimodal evMultimodalOobj = evMultimodalDocumentOobj.addNewEvRegMultimodal();

		// PARAMETRO UTILIZADO PARA SETAR A DESCRICAO DO EVENTO
		evMultimodalOobj.setDescEvento(EvRegMultimodalDocument.EvRegMultimodal.DescEvento.OCORRENCIAS_DE_TRANSITO);

		String xRegistro = colunas[3];
		if(StringUtils.isNotBlank(xRegistro)){
			evMultimodalOobj.setXRegistro(xRegistro);
		} else {
			log.warn("Valor de xRegistro não foi encontrado no arquivo TXT-NDD de evento");
		}

		String nDoc= colunas[4];
		if(StringUtils.isNotBlank(nDoc)){
			evMultimodalOobj.setNDoc(nDoc);
		} else {
			log.warn("Valor de nDoc não foi encontrado no arquivo TXT-NDD de evento");
		}
		// Copies the multimodal document into detEvento, replacing whatever an earlier group had
		// put there.
		detEvento.set(evMultimodalDocumentOobj);
	}

	private void adicionaCartaCorrecao(String idColuna, String[] colunas,
	        TEvento.InfEvento.DetEvento detEvento) throws XmlException {

		// Used both to create the 3000 document and to reparse detEvento for 3100.
		final XmlOptions xmlOptions = new XmlOptions();
		xmlOptions.setSavePrettyPrint();
		xmlOptions.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

		if( GRUPO_3000.equals(idColuna) ) {

			EvCCeCTeDocument cceDocumentOobj = EvCCeCTeDocument.Factory.newInstance(xmlOptions);
			EvCCeCTeDocument.EvCCeCTe evCceOobj = cceDocumentOobj.addNewEvCCeCTe();
			evCceOobj.setDescEvento(EvCCeCTeDocument.EvCCeCTe.DescEvento.CARTA_DE_CORRECAO);

			// The condition-of-use text is always this enum constant; no column feeds it.
			EvCCeCTeDocument.EvCCeCTe.XCondUso.Enum xCondUso = EvCCeCTeDocument.EvCCeCTe.XCondUso.A_CARTA_DE_CORRECAO_E_DISCIPLINADA_PELO_ART_58_B_DO_CONVENIO_SINIEF_06_89_FICA_PERMITIDA_A_UTILIZACAO_DE_CARTA_DE_CORRECAO_PARA_REGULARIZACAO_DE_ERRO_OCORRIDO_NA_EMISSAO_DE_DOCUMENTOS_FISCAIS_RELATIVOS_A_PRESTACAO_DE_SERVICO_DE_TRANSPORTE_DESDE_QUE_O_ERRO_NAO_ESTEJA_RELACIONADO_COM_I_AS_VARIAVEIS_QUE_DETERMINAM_O_VALOR_DO_IMPOSTO_TAIS_COMO_BASE_DE_CALCULO_ALIQUOTA_DIFERENCA_DE_PRECO_QUANTIDADE_VALOR_DA_PRESTACAO_II_A_CORRECAO_DE_DADOS_CADASTRAIS_QUE_IMPLIQUE_MUDANÇA_DO_EMITENTE_TOMADOR_REMETENTE_OU_DO_DESTINATARIO_III_A_DATA_DE_EMISSAO_OU_DE_SAIDA;
			evCceOobj.setXCondUso(xCondUso);
			detEvento.set(cceDocumentOobj);

		} else if( GRUPO_3100.equals(idColuna) ) {

			EvCCeCTeDocument cceDocumentOobj = EvCCeCTeDocument.Factory.parse(detEvento.getDomNode().getFirstChild(), xmlOptions);
			EvCCeCTeDocument.EvCCeCTe evCceOobj = cceDocumentOobj.getEvCCeCTe();
			EvCCeCTeDocument.EvCCeCTe.InfCorrecao infCorrecao = evCceOobj.addNewInfCorrecao();

			// Columns 1 to 4 of a 3100 line are grupoAlterado, campoAlterado, valorAlterado and
			// nroItemAlterado, in that order; blanks only log warnings.
			String grupoAlterado = colunas[1];
			if(StringUtils.isNotBlank(grupoAlterado)){
				infCorrecao.setGrupoAlterado(grupoAlterado);
			} else {
				log.warn("GrupoAlterado da CC-e não foi encontrado no arquivo TXT-NDD de evento");
			}

			String campoAlterado = colunas[2];
			if(StringUtils.isNotBlank(campoAlterado)){
				infCorrecao.setCampoAlterado(campoAlterado);
			} else {
				log.warn("CampoAlterado da CC-e não foi encontrado no arquivo TXT-NDD de evento");
			}

			String valorAlterado = colunas[3];
			if(StringUtils.isNotBlank(valorAlterado)){
				infCorrecao.setValorAlterado(valorAlterado);
			} else {
				log.warn("ValorAlterado da CC-e não foi encontrado no arquivo TXT-NDD de evento");
			}

			String nroItemAlterado = colunas[4];
			if(StringUtils.isNotBlank(nroItemAlterado)){
				infCorrecao.setNroItemAlterado(nroItemAlterado);
			} else {
				log.warn("NroItemAlterado da CC-e não foi encontrado no arquivo TXT-NDD de evento");
			}

			detEvento.set(cceDocumentOobj);
		}
	}

	/**
	 * Reads nProt from column 3 and xJust from column 4, warning on blanks. The description is
	 * fixed to cancellation, and the result replaces the detEvento content.
	 */
	private void adicionaCancelamento(String[] colunas, TEvento.InfEvento.DetEvento detEvento) {

		final XmlOptions xmlOptions = new XmlOptions();
		xmlOptions.setSavePrettyPrint();
		xmlOptions.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);

		EvCancCTeDocument evCancDocumentOobj = EvCancCTeDocument.Factory.newInstance(xmlOptions);
		EvCancCTeDocument.EvCancCTe evCanOobj = evCancDocumentOobj.addNewEvCancCTe();
		evCanOobj.setDescEvento(EvCancCTeDocument.EvCancCTe.DescEvento.CANCELAMENTO);

		String nProt = colunas[3];
		if(StringUtils.isNotBlank(nProt)){
			evCanOobj.setNProt(nProt);
		} else {
			log.warn("Valor de nProt não foi encontrado no arquivo TXT-NDD de evento");
		}

		String xJustCanc= colunas[4];
		if(StringUtils.isNotBlank(xJustCanc)){
			evCanOobj.setXJust(xJustCanc);
		} else {
			log.warn("Valor de xJust não foi encontrado no arquivo TXT-NDD de evento");
		}
		detEvento.set(evCancDocumentOobj);
	}

	/**
	 * Columns 1 to 8 map in fixed order to Id, cOrgao, tpAmb, CNPJ, chCTe, dhEvento, tpEvento and
	 * nSeqEvento. cOrgao and tpAmb go through their enum lookups, and the rest are set as text.
	 * Each blank field is skipped with a warning naming its column, so the document can still be
	 * produced without it.
	 */
	private void adicionaInfEvento(String[] colunas, TEvento.InfEvento infEvento) {

		String idEvento = colunas[1];
		if(StringUtils.isNotBlank(idEvento)){
			infEvento.setId(idEvento);
		} else {
			log.warn("Id do Evento não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 1)");
		}

		String cOrgao = colunas[2];
		if(StringUtils.isNotBlank(cOrgao)){
			infEvento.setCOrgao(TCOrgaoIBGE.Enum.forString(cOrgao));
		} else {
			log.warn("Valor de cOrgao não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 2)");
		}

		String tpAmb = colunas[3];
		if(StringUtils.isNotBlank(tpAmb)){
			infEvento.setTpAmb(TAmb.Enum.forString(tpAmb));
		} else {
			log.warn("Valor de tpAmb não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 3)");
		}

		String cnpj = colunas[4];
		if(StringUtils.isNotBlank(cnpj)){
			infEvento.setCNPJ(cnpj);
		} else {
			log.warn("Valor de CNPJ não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 4)");
		}

		String chCTe = colunas[5];
		if(StringUtils.isNotBlank(chCTe)){
			infEvento.setChCTe(chCTe);
		} else {
			log.warn("Valor de chCTe não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 5)");
		}

		String dhEvento = colunas[6];
		if(StringUtils.isNotBlank(dhEvento)){
			infEvento.setDhEvento(dhEvento);
		} else {
			log.warn("Valor de dhEvento não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 6)");
		}

		String tpEvento = colunas[7];
		if(StringUtils.isNotBlank(tpEvento)){
			infEvento.setTpEvento(tpEvento);
		} else {
			log.warn("Valor de tpEvento não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 7)");
		}

		String nSeqEvento = colunas[8];
		if(StringUtils.isNotBlank(nSeqEvento)){
			infEvento.setNSeqEvento(nSeqEvento);
		} else {
			log.warn("Valor de nSeqEvento não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 8)");
		}
	}

	/**
	 * Only column 1, the root version attribute, is read from the 0000 line; a blank value leaves
	 * the attribute unset.
	 */
	private void adicionaTopEvento(String[] colunas, TEvento eventoCTe) {

		String versao = colunas[1];
		if(StringUtils.isNotBlank(versao)){
			eventoCTe.setVersao(colunas[1]);
		} else {
			log.warn("Versão não foi encontrado no arquivo TXT-NDD de evento (GRUPO 0000 COLUNA 1)");
		}
	}
}
