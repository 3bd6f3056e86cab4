/*
 * Converts a CT-e numbering-voiding request from the tax authority's 3.00 schema into the internal
 * XML text. The base class picks this converter by its declared input format, output format and
 * version. It first parses the raw content as an InutCTeDocument and serializes it directly. If
 * that attempt throws ClassCastException, the content is parsed again and each infInut field is
 * copied into a newly created document before serializing. Parse failures and other errors from
 * the first attempt surface as ConversaoException with the schema-rejection message.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz.util;

import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorInutilizacaoBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.inf.portalfiscal.cte3_00.InutCTeDocument;
import br.inf.portalfiscal.cte3_00.TAmb;
import br.inf.portalfiscal.cte3_00.TCodUfIBGE;
import br.inf.portalfiscal.cte3_00.TInutCTe;
import br.inf.portalfiscal.cte3_00.TModCTCargaOS;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Pre-conversor do XML enviado no formato oficial da SEFAZ para inutilização de numeração CT.
 * 
 */
public class PreConversorInutCteXmlSefazV3_00 extends AbstractPreConversorInutilizacaoBase {
	
	private static Logger log = Logger.getLogger(PreConversorInutCteXmlSefazV3_00.class);
	
	@Override
	protected boolean suportaValidacao() {
		// Always false, so this converter declares no validation support to the base class.
		return false;
	}
	
	@Override
	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.CTE_LOTE_SEFAZ;
	}

	@Override
	public FORMATO_INTEGRACAO getFormatoSaida() {
		return FORMATO_INTEGRACAO.CTE_XML_OOBJ;
	}

	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.CTE_3_00;
	}

	@Override
	protected String preConverterParaString(EMensagemCrua emsg,
												EConteudoCustomizado ecustom)
			throws ConversaoException {
		try {
			log.debug("XML origem: \n" + emsg.getConteudo());
			// Binding the parse to InutCTeDocument.type fixes the root type regardless of the root
			// the content declares.
			InutCTeDocument docSefaz =
			        InutCTeDocument.Factory.parse(
			                emsg.getConteudo(), 
			                new XmlOptions().setDocumentType(InutCTeDocument.type));
			String xml = XmlBeanUtil.xmlText(docSefaz);
			log.info("XML Oobj gerado do XML de inutilizacao SEFAZ: \n" + xml);
			return xml;
		} catch (ClassCastException e) {
			// nova tentativa copiando campo a campo para um documento novo
			try {
			    // The second attempt starts from a fresh parse and uses the parsed tree only as a
			    // source of values.
			    InutCTeDocument docSefaz =
                        InutCTeDocument.Factory.parse(
                                emsg.getConteudo(), 
                                new XmlOptions().setDocumentType(InutCTeDocument.type));
			    
			    InutCTeDocument docOobj = InutCTeDocument.Factory.newInstance();
			    
			    TInutCTe.InfInut infs = docSefaz.getInutCTe().getInfInut();
			    TInutCTe.InfInut info = docOobj.addNewInutCTe().addNewInfInut();
			    
			    info.setTpAmb(TAmb.Enum.forString(infs.getTpAmb().toString()));
			    info.setCUF(TCodUfIBGE.Enum.forString(infs.getCUF().toString()));
			    info.setAno(infs.getAno());
			    info.setCNPJ(infs.getCNPJ());
			    // The model is rebuilt through the 3.00 TModCTCargaOS enum, which is a different
			    // type from the one used for the 2.00 schema.
			    info.setMod(TModCTCargaOS.Enum.forString(infs.getMod().toString()));
	            info.setSerie(infs.getSerie());
	            info.setNCTIni(infs.getNCTIni().toString());
	            info.setNCTFin(infs.getNCTFin().toString());
	            info.setXJust(infs.getXJust());
	            
	            // geracao
			    String xml = XmlBeanUtil.xmlText(docOobj);
				log.info("XML Oobj gerado do XML de inutilizacao SEFAZ: \n" + xml);
			    return xml;
			} catch (XmlException xmlException) {
				// Only XmlException is handled in this retry; other runtime failures here
				// propagate unwrapped, because the outer catch does not cover code inside a
				// sibling catch.
				log.error(xmlException.getMessage(), xmlException);
				throw new ConversaoException(
						MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
						xmlException.getMessage(),
						xmlException);	
			}
		} catch (Exception e) {
			// Covers failures of the first attempt other than ClassCastException, including
			// XmlException from the initial parse.
			throw new ConversaoException(
				MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
				e.getMessage(),
				e);
		}
	}


}
