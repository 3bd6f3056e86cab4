/*
 * Converts the semicolon-separated NDD TXT of a CT-e event into the XML of an eventoCTe document
 * built with XmlBeans. converterTxtNddToXmlOobj splits the text into lines and reads the group
 * code in the first column of each line. Group 0000 sets the root version, 1000 fills the event
 * identification, and the detail groups (2000, 3000, 3100, 4000, 5000, 9000, 9500) go to handlers
 * that each build one event document and place it into the shared detEvento node. Order matters: a
 * 3100 correction line edits the CC-e left by an earlier 3000 line, and a later detail group
 * replaces an earlier one. Blank fields are logged as warnings and left out of the XML; they do
 * not stop the conversion.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd.util;

import br.com.zenmeren.cte3_00.EvCCeCTeDocument;
import br.com.zenmeren.cte3_00.EvCancCTeDocument;
import br.com.zenmeren.cte3_00.EvPrestDesacordoDocument;
import br.com.zenmeren.cte3_00.EvRegMultimodalDocument;
import br.com.zenmeren.cte3_00.EventoCTeDocument;
import br.com.zenmeren.cte3_00.TAmb;
import br.com.zenmeren.cte3_00.TCOrgaoIBGE;
import br.com.zenmeren.cte3_00.TEvento;
import br.com.zenmeren.cte4_00.EvCancIECTeDocument;
import br.com.zenmeren.cte4_00.EvIECTeDocument;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEventoBase;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEventoCTeBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;

import java.util.Base64;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Conversor de TXT de eventos CT-e padrão Nddigital para XML Oobj.
 * 
 */
public class PreConversorEventoCTeTxtNddToXMLOobjV3_00 extends AbstractPreConversorEventoCTeBase {
	
	// ------------------------------------------------------------------
	// Atributos
	// ------------------------------------------------------------------
	/** Logger */
	private static Logger log = Logger.getLogger(PreConversorEventoCTeTxtNddToXMLOobjV3_00.class);
	/**
	 * Group codes expected in the first column of each TXT line. 0000 and 1000 fill the event
	 * envelope, and the others select the kind of event detail.
	 */
	private static final String GRUPO_5000 = "5000";
	private static final String GRUPO_4000 = "4000";
	private static final String GRUPO_3100 = "3100";
	private static final String GRUPO_3000 = "3000";
	private static final String GRUPO_2000 = "2000";
	private static final String GRUPO_1000 = "1000";
	private static final String GRUPO_0000 = "0000";
	private static final String GRUPO_9000 = "9000";
	private static final String GRUPO_9500 = "9500";
	
	/**
	 * Input format, output format and layout version identify this converter; the V4_00 subclass
	 * keeps the same formats and changes only the version.
	 */
	@Override
	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.CTE_NDD;
	}
	
	@Override
	public FORMATO_INTEGRACAO getFormatoSaida() {
		return FORMATO_INTEGRACAO.CTE_XML_OOBJ;
	}
	
	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.CTE_3_00;
	}
	
	protected boolean suportaValidacao() {
		return false;
	}
	
	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
		// Any failure while parsing the text or building the XML is rethrown as a RuntimeException
		// whose message carries the cause's message.
		try {
			return converterTxtNddToXmlOobj(emsg.getConteudo());
        } catch (Exception e) {
	        throw new RuntimeException(new StringBuilder("Erro no parse do xmlbeans Oobj: ").append(e.getMessage()).toString(), e);
        }
	}

	/**
	 * Método que converte o conteúdo do TXT NDD para o XML do CT-e no leiaute 3.00.
	 * 
	 * @param conteudoTxtNdd
	 * 			Conteúdo do TXT no leiaute NDD
	 * @return
	 * 		Documento XML de evento com formato nativo e leiaute compatível com o Oobj
	 * @throws XmlException
	 * 			Quando falha o parse do XML do detalhamento do evento
	 */
	public String converterTxtNddToXmlOobj(String conteudoTxtNdd) throws XmlException {
		// Quebra string por linhas
		String[] linhas = conteudoTxtNdd.split("[\\r\\n]+");

		// Inicializa objeto XML de saída
		XmlOptions xmlOptions = new XmlOptions().setDocumentType(EventoCTeDocument.type);
		// The root, infEvento and detEvento nodes are created before the loop, so they exist even
		// when a group line is absent, and every group handler writes into these same nodes.
		EventoCTeDocument eventoCTeDocument = EventoCTeDocument.Factory.newInstance(xmlOptions);
		TEvento eventoCTe = eventoCTeDocument.addNewEventoCTe();
		TEvento.InfEvento infEvento = eventoCTe.addNewInfEvento();
		TEvento.InfEvento.DetEvento detEvento = infEvento.addNewDetEvento();
		String versaoEvento = null;

		// Lines are split on runs of CR/LF, so blank lines between records disappear; only a
		// leading line break yields an empty first element.
		for(String linha : linhas) {
			// splitPreserveAllTokens keeps empty fields, so column positions stay fixed:
			// "2000;3.00;x;;motivo" gives five columns with colunas[3] equal to "".
			String[] colunas = StringUtils.splitPreserveAllTokens(linha, ";");
			// An empty line gives a zero-length array, and its null id matches no group; lines
			// with an unknown code are likewise ignored.
			String idColuna = colunas.length > 0 ? colunas[0] : null;

			// GRUPO - CABEÇALHO DO EVENTO
			if (GRUPO_0000.equals(idColuna)) {
				adicionaTopEvento(colunas, eventoCTe);
			} else if (GRUPO_1000.equals(idColuna)) {  // GRUPO - IDENTIFICAÇÃO DO EVENTO
				adicionaInfEvento(colunas, infEvento);
			} else if (GRUPO_2000.equals(idColuna) || GRUPO_3000.equals(idColuna) || GRUPO_3100.equals(idColuna) || GRUPO_4000.equals(idColuna) || 
					GRUPO_5000.equals(idColuna) || GRUPO_9000.equals(idColuna) || GRUPO_9500.equals(idColuna)){ 	// GRUPOS - DETALHAMENTO EVENTO
				adicionarDetEvento(idColuna, colunas, detEvento);
			}

			// A versão do evento vem do primeiro grupo de detalhamento (exceto 3100)
			if((GRUPO_2000.equals(idColuna) || GRUPO_3000.equals(idColuna) || GRUPO_4000.equals(idColuna) || 
					GRUPO_5000.equals(idColuna) || GRUPO_9000.equals(idColuna) || GRUPO_9500.equals(idColuna)) &&
					StringUtils.isBlank(versaoEvento)) {
				// The second column of the first detail line wins. For "2000;3.00;..." the event
				// version becomes "3.00", and later detail lines do not change it because the
				// value is no longer blank.
				versaoEvento = colunas[1];
			}
		}
		
		// The version is applied once, after the loop, when every handler has finished calling set
		// on detEvento.
		detEvento.setVersaoEvento(versaoEvento);

		// Retorna o XML nativo do evento CT-e, a partir do objeto XmlBeans aqui criado
		String eventoDocNd = XmlBeanUtil.xmlText(eventoCTeDocument);
		// The whole generated XML is logged at debug level before it is returned.
		log.debug(new StringBuilder("XML resultante do TXT-NDD de evento:").append("\n").append(eventoDocNd).toString());
		return eventoDocNd;
	}

	/**
	 * Routes a detail line to the handler for its group. 3000 and 3100 both go to the CC-e
	 * handler, which tells them apart by the id.
	 */
	private void adicionarDetEvento(String idColuna, String[] colunas, TEvento.InfEvento.DetEvento detEvento) throws XmlException { 
		if(GRUPO_2000.equals(idColuna)) {  // CANCELAMENTO
			adicionaCancelamento(colunas, detEvento);
		} else if(GRUPO_3000.equals(idColuna) || GRUPO_3100.equals(idColuna)) {  // CCE
			adicionaCartaCorrecao(idColuna, colunas, detEvento);
		} else if(GRUPO_4000.equals(idColuna)) {  // ModMultimodal
			adicionaMultimodal(colunas, detEvento);
		} else if(GRUPO_5000.equals(idColuna)) {  // PrestacaoServicoEmDesacordo
			adicionarServicoDesacordo(colunas, detEvento);
		} else if(GRUPO_9000.equals(idColuna)) {	 // Insucesso de Entrega
			adicionaInsucessoEntrega(colunas, detEvento);
		} else if(GRUPO_9500.equals(idColuna)) {	 // Cancelamento do Insucesso de Entrega
			adicionaCancelamentoInsucessoEntrega(colunas, detEvento);
		}
    }

	/**
	 * Builds a service-disagreement event with a fixed description and indDesacordoOper X_1. Only
	 * the observation text comes from the line, and a blank value leaves xObs out with a warning.
	 */
	private void adicionarServicoDesacordo(String[] colunas, TEvento.InfEvento.DetEvento detEvento) {
	    XmlOptions xmlOptions = new XmlOptions();
		xmlOptions.setSavePrettyPrint();
		xmlOptions.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);
		
		XmlOptions xmlOpts = new XmlOptions();
	    xmlOpts.setDocumentType(EvPrestDesacordoDocument.type);
		EvPrestDesacordoDocument prestDesacordoDocument = EvPrestDesacordoDocument.Factory.newInstance(xmlOptions);
		EvPrestDesacordoDocument.EvPrestDesacordo evPrestDesacordo = prestDesacordoDocument.addNewEvPrestDesacordo();
		evPrestDesacordo.setDescEvento(EvPrestDesacordoDocument.EvPrestDesacordo.DescEvento.PRESTAÇÃO_DO_SERVIÇO_EM_DESACORDO);
		evPrestDesacordo.setIndDesacordoOper(EvPrestDesacordoDocument.EvPrestDesacordo.IndDesacordoOper.X_1);
		
		String xObs = getColunaObservacaoEventoDesacordo(colunas);
		if(StringUtils.isNotBlank(xObs)) {
			evPrestDesacordo.setXObs(xObs);
		} else {
			log.warn("Valor de xObs não foi encontrado no arquivo TXT-NDD de evento");
		}
		
		detEvento.set(prestDesacordoDocument);
    }

	/**
	 * Builds a multimodal-registration event from the fourth and fifth columns (xRegistro and
	 * nDoc), so the line needs at least five columns or the indexing throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void adicionaMultimodal(String[] colunas, TEvento.InfEvento.DetEvento detEvento) {
		XmlOptions xmlOptions = new XmlOptions();
		xmlOptions.setSavePrettyPrint();
		xmlOptions.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);
		
		XmlOptions xmlOpts = new XmlOptions();
		xmlOpts.setDocumentType(EvRegMultimodalDocument.type);
		EvRegMultimodalDocument evMultimodalDocumentOobj = EvRegMultimodalDocument.Factory.newInstance(xmlOpts);
		EvRegMultimodalDocument.EvRegMultimodal evMultimodalOobj = evMultimodalDocumentOobj.addNewEvRegMultimodal();
		evMultimodalOobj.setDescEvento(EvRegMultimodalDocument.EvRegMultimodal.DescEvento.REGISTRO_MULTIMODAL);
		
		String xRegistro = colunas[3]; // ID Coluna 4
		if(StringUtils.isNotBlank(xRegistro)) {
			evMultimodalOobj.setXRegistro(xRegistro);
		} else {
			log.warn("Valor de xRegistro não foi encontrado no arquivo TXT-NDD de evento");
		}
		
		String nDoc = colunas[4]; // ID Coluna 5
		if(StringUtils.isNotBlank(nDoc)) {
			evMultimodalOobj.setNDoc(nDoc);
		} else {
			log.warn("Valor de nDoc não foi encontrado no arquivo TXT-NDD de evento");
		}
		
		detEvento.set(evMultimodalDocumentOobj);
	}

	/**
	 * Builds a CC-e in two steps. A 3000 line creates the document with its fixed description and
	 * usage conditions, and each 3100 line then adds one correction to it.
	 */
	private void adicionaCartaCorrecao(String idColuna, String[] colunas, TEvento.InfEvento.DetEvento detEvento) throws XmlException {
		XmlOptions xmlOptions = new XmlOptions();
		xmlOptions.setSavePrettyPrint();
		xmlOptions.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);
		xmlOptions.setDocumentType(EvCCeCTeDocument.type);
		
		if(GRUPO_3000.equals(idColuna)) {
			EvCCeCTeDocument cceDocumentOobj = EvCCeCTeDocument.Factory.newInstance(xmlOptions);
			EvCCeCTeDocument.EvCCeCTe evCceOobj = cceDocumentOobj.addNewEvCCeCTe();
			evCceOobj.setDescEvento(EvCCeCTeDocument.EvCCeCTe.DescEvento.CARTA_DE_CORRECAO);
			evCceOobj.setXCondUso(EvCCeCTeDocument.EvCCeCTe.XCondUso.A_CARTA_DE_CORRECAO_E_DISCIPLINADA_PELO_ART_58_B_DO_CONVENIO_SINIEF_06_89_FICA_PERMITIDA_A_UTILIZACAO_DE_CARTA_DE_CORRECAO_PARA_REGULARIZACAO_DE_ERRO_OCORRIDO_NA_EMISSAO_DE_DOCUMENTOS_FISCAIS_RELATIVOS_A_PRESTACAO_DE_SERVICO_DE_TRANSPORTE_DESDE_QUE_O_ERRO_NAO_ESTEJA_RELACIONADO_COM_I_AS_VARIAVEIS_QUE_DETERMINAM_O_VALOR_DO_IMPOSTO_TAIS_COMO_BASE_DE_CALCULO_ALIQUOTA_DIFERENCA_DE_PRECO_QUANTIDADE_VALOR_DA_PRESTACAO_II_A_CORRECAO_DE_DADOS_CADASTRAIS_QUE_IMPLIQUE_MUDANCA_DO_EMITENTE_TOMADOR_REMETENTE_OU_DO_DESTINATARIO_III_A_DATA_DE_EMISSAO_OU_DE_SAIDA);

			detEvento.set(cceDocumentOobj);
		} else if (GRUPO_3100.equals(idColuna)) {
			// Reaproveita a CC-e já criada pelo grupo 3000 e acrescenta a correção
			EvCCeCTeDocument cceDocumentOobj = EvCCeCTeDocument.Factory.parse(detEvento.getDomNode().getFirstChild(), xmlOptions);
			EvCCeCTeDocument.EvCCeCTe evCceOobj = cceDocumentOobj.getEvCCeCTe();
			EvCCeCTeDocument.EvCCeCTe.InfCorrecao infCorrecao = evCceOobj.addNewInfCorrecao();

			// A 3100 line needs at least five columns: group, field, new value and item number sit
			// at indices 1 to 4.
			String grupoAlterado = colunas[1]; // ID Coluna 2
			if(StringUtils.isNotBlank(grupoAlterado)) {
				infCorrecao.setGrupoAlterado(grupoAlterado);
			} else {
				log.warn("GrupoAlterado da CC-e não foi encontrado no arquivo TXT-NDD de evento");
			}

			String campoAlterado = colunas[2]; // ID Coluna 3
			if(StringUtils.isNotBlank(campoAlterado)) {
				infCorrecao.setCampoAlterado(campoAlterado);
			} else {
				log.warn("CampoAlterado da CC-e não foi encontrado no arquivo TXT-NDD de evento");
			}

			String valorAlterado = colunas[3]; // ID Coluna 4
			if(StringUtils.isNotBlank(valorAlterado)) {
				infCorrecao.setValorAlterado(valorAlterado);
			} else {
				log.warn("ValorAlterado da CC-e não foi encontrado no arquivo TXT-NDD de evento");
			}

			String nroItemAlterado = colunas[4]; // ID Coluna 5
			if(StringUtils.isNotBlank(nroItemAlterado)) {
				infCorrecao.setNroItemAlterado(nroItemAlterado);
			} else {
				log.warn("NroItemAlterado da CC-e não foi encontrado no arquivo TXT-NDD de evento");
			}

			// Writing the reparsed copy back into detEvento keeps every earlier correction, so
			// each further 3100 line adds one more infCorrecao.
			detEvento.set(cceDocumentOobj);
		}
	}

	/**
	 * Builds a cancellation event from the protocol number in the fourth column and the
	 * justification in the fifth; either one may be blank and is then omitted with a warning.
	 */
	private void adicionaCancelamento(String[] colunas, TEvento.InfEvento.DetEvento detEvento) {
		XmlOptions xmlOptions = new XmlOptions();
		xmlOptions.setSavePrettyPrint();
		xmlOptions.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);
		
		EvCancCTeDocument evCancDocumentOobj = EvCancCTeDocument.Factory.newInstance(xmlOptions);
		EvCancCTeDocument.EvCancCTe evCanOobj = evCancDocumentOobj.addNewEvCancCTe();
		evCanOobj.setDescEvento(EvCancCTeDocument.EvCancCTe.DescEvento.CANCELAMENTO);

		String nProt = colunas[3]; // ID Coluna 4
		if(StringUtils.isNotBlank(nProt)) {
			evCanOobj.setNProt(nProt);
		} else {
			log.warn("Valor de nProt não foi encontrado no arquivo TXT-NDD de evento");
		}

		String xJustCanc = colunas[4]; // ID Coluna 5
		if(StringUtils.isNotBlank(xJustCanc)) {
			evCanOobj.setXJust(xJustCanc);
		} else {
			log.warn("Valor de xJust não foi encontrado no arquivo TXT-NDD de evento");
		}

		detEvento.set(evCancDocumentOobj);
	}
	
	/**
	 * Builds a delivery-failure event from columns 4 to 12 (indices 3 to 11). The line must
	 * therefore carry at least twelve columns, even if some of them are empty.
	 */
	private void adicionaInsucessoEntrega(String[] colunas, TEvento.InfEvento.DetEvento detEvento) {
		XmlOptions xmlOptions = new XmlOptions();
		xmlOptions.setSavePrettyPrint();
		xmlOptions.setDocumentType(EvIECTeDocument.type);
		xmlOptions.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);
		
		EvIECTeDocument evIECTeDocumentOobj = EvIECTeDocument.Factory.newInstance(xmlOptions);
		EvIECTeDocument.EvIECTe evIEOobj = evIECTeDocumentOobj.addNewEvIECTe();
		evIEOobj.setDescEvento(EvIECTeDocument.EvIECTe.DescEvento.INSUCESSO_NA_ENTREGA_DO_CT_E);

		String nProt = colunas[3]; // ID Coluna 4
		if(StringUtils.isNotBlank(nProt)) {
			evIEOobj.setNProt(nProt);
		} else {
			log.warn("Valor de nProt não foi encontrado no arquivo TXT-NDD de evento");
		}
		
		String dhTentativaEntrega = colunas[4]; // ID Coluna 5
		if(StringUtils.isNotBlank(dhTentativaEntrega)) {
			evIEOobj.setDhTentativaEntrega(dhTentativaEntrega);
		} else {
			log.warn("Valor de dhTentativaEntrega não foi encontrado no arquivo TXT-NDD de evento");
		}
		
		String nTentativa = colunas[5]; // ID Coluna 6
		if(StringUtils.isNotBlank(nTentativa)) {
			evIEOobj.setNTentativa(nTentativa);
		} else {
			log.warn("Valor de nTentativa não foi encontrado no arquivo TXT-NDD de evento");
		}
		
		String tpMotivo = colunas[6]; // ID Coluna 7
		if(StringUtils.isNotBlank(tpMotivo)) {
			// The motive text is mapped to the schema enumeration, so only values defined there
			// produce a matching constant.
			evIEOobj.setTpMotivo(EvIECTeDocument.EvIECTe.TpMotivo.Enum.forString(tpMotivo));
		} else {
			log.warn("Valor de tpMotivo não foi encontrado no arquivo TXT-NDD de evento");
		}
		
		String xJustMotivo = colunas[7]; // ID Coluna 8
		if(StringUtils.isNotBlank(xJustMotivo)) {
			evIEOobj.setXJustMotivo(xJustMotivo);
		} else {
			log.warn("Valor de xJustMotivo não foi encontrado no arquivo TXT-NDD de evento");
		}
		
		String latitude = colunas[8]; // ID Coluna 9
		if(StringUtils.isNotBlank(latitude)) {
			evIEOobj.setLatitude(latitude);
		} else {
			log.warn("Valor de latitude não foi encontrado no arquivo TXT-NDD de evento");
		}
		
		String longitude = colunas[9]; // ID Coluna 10
		if(StringUtils.isNotBlank(longitude)) {
			evIEOobj.setLongitude(longitude);
		} else {
			log.warn("Valor de longitude não foi encontrado no arquivo TXT-NDD de evento");
		}
		
		String hashTentativaEntrega = colunas[10]; // ID Coluna 11
		if(StringUtils.isNotBlank(hashTentativaEntrega)) {
			// The attempt hash arrives Base64-encoded and is stored as raw bytes. Malformed Base64
			// throws IllegalArgumentException, which preConverterParaString rethrows as a
			// conversion error.
			byte[] decoded = Base64.getDecoder().decode(hashTentativaEntrega.getBytes());
			evIEOobj.setHashTentativaEntrega(decoded);
		} else {
			log.warn("Valor de hashTentativaEntrega não foi encontrado no arquivo TXT-NDD de evento");
		}
		
		String dhHashTentativaEntrega = colunas[11]; // ID Coluna 12
		if(StringUtils.isNotBlank(dhHashTentativaEntrega)) {
			evIEOobj.setDhHashTentativaEntrega(dhHashTentativaEntrega);
		} else {
			log.warn("Valor de dhHashTentativaEntrega não foi encontrado no arquivo TXT-NDD de evento");
		}
		
		detEvento.set(evIECTeDocumentOobj);
	}
	
	/**
	 * Builds a cancellation of a delivery-failure event from the CT-e protocol (fourth column) and
	 * the failure-event protocol (fifth column).
	 */
	private void adicionaCancelamentoInsucessoEntrega(String[] colunas, TEvento.InfEvento.DetEvento detEvento) {
		XmlOptions xmlOptions = new XmlOptions();
		xmlOptions.setSavePrettyPrint();
		xmlOptions.setSaveSuggestedPrefixes(AbstractPreConversorEventoBase.namespaceMap);
		
		EvCancIECTeDocument evCancIEDocumentOobj = EvCancIECTeDocument.Factory.newInstance(xmlOptions);
		EvCancIECTeDocument.EvCancIECTe evCanIEOobj = evCancIEDocumentOobj.addNewEvCancIECTe();
		evCanIEOobj.setDescEvento(EvCancIECTeDocument.EvCancIECTe.DescEvento.CANCELAMENTO_DO_INSUCESSO_DE_ENTREGA_DO_CT_E);

		String nProt = colunas[3]; // ID Coluna 4
		if(StringUtils.isNotBlank(nProt)) {
			evCanIEOobj.setNProt(nProt);
		} else {
			log.warn("Valor de nProt não foi encontrado no arquivo TXT-NDD de evento");
		}

		String nProtIE = colunas[4]; // ID Coluna 5
		if(StringUtils.isNotBlank(nProtIE)) {
			evCanIEOobj.setNProtIE(nProtIE);
		} else {
			log.warn("Valor de nProtIE não foi encontrado no arquivo TXT-NDD de evento");
		}

		detEvento.set(evCancIEDocumentOobj);
	}

	/**
	 * Copies columns at indices 1 to 8 into the event identification, so a 1000 line needs at
	 * least nine columns. cOrgao and tpAmb are mapped to their schema enumerations, and the other
	 * fields are stored as text.
	 */
	private void adicionaInfEvento(String[] colunas, TEvento.InfEvento infEvento) {
		String id = colunas[1];
		if(StringUtils.isNotBlank(id)) {
			infEvento.setId(id);
		} else {
			log.warn("Id do Evento não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 1)");
		}

		String cOrgao = colunas[2];
		if(StringUtils.isNotBlank(cOrgao)) {
			infEvento.setCOrgao(TCOrgaoIBGE.Enum.forString(cOrgao));
		} else {
			log.warn("Valor de cOrgao não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 2)");
		}

		String tpAmb = colunas[3];
		if(StringUtils.isNotBlank(tpAmb)) {
			infEvento.setTpAmb(TAmb.Enum.forString(tpAmb));
		} else {
			log.warn("Valor de tpAmb não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 3)");
		}

		String cnpj = colunas[4];
		if(StringUtils.isNotBlank(cnpj)) {
			infEvento.setCNPJ(cnpj);
		} else {
			log.warn("Valor de CNPJ não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 4)");
		}

		String chCTe = colunas[5];
		if(StringUtils.isNotBlank(chCTe)) {
			infEvento.setChCTe(chCTe);
		} else {
			log.warn("Valor de chCTe não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 5)");
		}

		String dhEvento = colunas[6];
		if(StringUtils.isNotBlank(dhEvento)) {
			infEvento.setDhEvento(dhEvento);
		} else {
			log.warn("Valor de dhEvento não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 6)");
		}

		String tpEvento= colunas[7];
		if(StringUtils.isNotBlank(tpEvento)) {
			infEvento.setTpEvento(tpEvento);
		} else {
			log.warn("Valor de tpEvento não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 7)");
		}

		String nSeqEvento = colunas[8];
		if(StringUtils.isNotBlank(nSeqEvento)) {
			infEvento.setNSeqEvento(nSeqEvento);
		} else {
			log.warn("Valor de nSeqEvento não foi encontrado no arquivo TXT-NDD de evento (GRUPO 1000 COLUNA 8)");
		}
	}

	/**
	 * Sets the root version attribute from the second column of the 0000 line; a blank value
	 * leaves the attribute unset.
	 */
	private void adicionaTopEvento(String[] colunas, TEvento eventoCTe) {
		// Cabeçalho do evento
		String versao = colunas[1]; // ID Coluna 2
		if(StringUtils.isNotBlank(versao)) {
			eventoCTe.setVersao(colunas[1]);
		} else {
			log.warn("Versão não foi encontrado no arquivo TXT-NDD de evento (GRUPO 0000 COLUNA 1)");
		}
	}
	
	/**
	 * The observation of the disagreement event is read from the fifth column (index 4).
	 */
	private String getColunaObservacaoEventoDesacordo(String[] colunas) {
	    return colunas[4];
    }
}
