/*
 * Converts a CT-e inutilização request in SEFAZ XML into a br.com.zenmeren.cte InutCTe document
 * and returns it as text. preConverterParaString parses the message with the portalfiscal cte
 * types, copies nine infInut fields into a new document and serializes it. If that path raises
 * ClassCastException, it repeats the same copy with the cte1_04 types. Validation is off, and the
 * class reports lot-SEFAZ input, Oobj XML output and version 1.04.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz.util;

import br.com.zenmeren.cte.TAmb;
import br.com.zenmeren.cte.TCodUfIBGE;
import br.com.zenmeren.cte.TModCT;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorInutilizacaoBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.nfe.util.XmlBeanUtil;
import br.inf.portalfiscal.cte.InutCTeDocument;
import br.inf.portalfiscal.cte.TInutCTe;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class PreConversorInutCteXmlSefazV1_04 extends AbstractPreConversorInutilizacaoBase {

    private static Logger log = Logger.getLogger( PreConversorInutCteXmlSefazV1_04.class );

    protected boolean suportaValidacao() {

        return false;
    }

    public FORMATO_INTEGRACAO getFormatoEntrada() {

        return FORMATO_INTEGRACAO.CTE_LOTE_SEFAZ;
    }

    public FORMATO_INTEGRACAO getFormatoSaida() {

        return FORMATO_INTEGRACAO.CTE_XML_OOBJ;
    }

    public VERSAO_ME getVersaoME() {

        return VERSAO_ME.CTE_1_04;
    }

    /**
     * Both branches log the source at debug level and the generated XML at info level. Each
     * handled failure ends as a ConversaoException with the schema-failure rejection.
     */
    protected String preConverterParaString(final EMensagemCrua emsg, final EConteudoCustomizado ecustom) throws ConversaoException {
        try {
            log.debug( new StringBuilder("XML origem: \n").append(emsg.getConteudo()).toString() );
            XmlOptions xmlOpts = new XmlOptions();
            xmlOpts.setDocumentType(InutCTeDocument.type);
            InutCTeDocument docSefaz = InutCTeDocument.Factory.parse( emsg.getConteudo(), xmlOpts );
            xmlOpts = null;
            br.com.zenmeren.cte.InutCTeDocument docOobj = br.com.zenmeren.cte.InutCTeDocument.Factory.newInstance();
            final TInutCTe.InfInut infs = docSefaz.getInutCTe().getInfInut();
            final br.com.zenmeren.cte.TInutCTe.InfInut info = docOobj.addNewInutCTe().addNewInfInut();
            // Source and target are distinct generated type systems. The enumerated fields tpAmb,
            // cUF and mod are therefore passed by their string values, and the number range fields
            // are converted to strings.
            info.setTpAmb(TAmb.Enum.forString(infs.getTpAmb().toString()));
            info.setCUF(TCodUfIBGE.Enum.forString(infs.getCUF().toString()));
            info.setAno(infs.getAno());
            info.setCNPJ(infs.getCNPJ());
            info.setMod(TModCT.Enum.forString(infs.getMod().toString()));
            info.setSerie(infs.getSerie());
            info.setNCTIni(infs.getNCTIni().toString());
            info.setNCTFin(infs.getNCTFin().toString());
            info.setXJust(infs.getXJust());
            final String xml = XmlBeanUtil.xmlText( docOobj );
            log.info( new StringBuilder("XML Oobj gerado do XML de inutilizacao SEFAZ: \n").append(xml).toString() );

            return xml;
        } catch (ClassCastException e) {
            try {
                XmlOptions xmlOpts = new XmlOptions();
                xmlOpts.setDocumentType(br.inf.portalfiscal.cte1_04.InutCTeDocument.type);
                br.inf.portalfiscal.cte1_04.InutCTeDocument docSefaz = br.inf.portalfiscal.cte1_04.InutCTeDocument.Factory
                        .parse( emsg.getConteudo(), xmlOpts );
                xmlOpts = null;
                br.com.zenmeren.cte.InutCTeDocument docOobj = br.com.zenmeren.cte.InutCTeDocument.Factory.newInstance();
                final br.inf.portalfiscal.cte1_04.TInutCTe.InfInut infs = docSefaz.getInutCTe().getInfInut();
                final br.com.zenmeren.cte.TInutCTe.InfInut info = docOobj.addNewInutCTe().addNewInfInut();
                info.setTpAmb(TAmb.Enum.forString(infs.getTpAmb().toString()));
                info.setCUF(TCodUfIBGE.Enum.forString(infs.getCUF().toString()));
                info.setAno(infs.getAno());
                info.setCNPJ(infs.getCNPJ());
                info.setMod(TModCT.Enum.forString(infs.getMod().toString()));
                info.setSerie(infs.getSerie());
                info.setNCTIni(infs.getNCTIni().toString());
                info.setNCTFin(infs.getNCTFin().toString());
                info.setXJust(infs.getXJust());
                final String xml = XmlBeanUtil.xmlText( docOobj );
                log.info( new StringBuilder("XML Oobj gerado do XML de inutilizacao SEFAZ: \n").append(xml).toString() );

                return xml;
            } catch (XmlException xmlException) {
                // Only XmlException is handled in the fallback; it is logged before being rethrown
                // as a rejection.
                log.error(xmlException.getMessage(), xmlException);
                throw new ConversaoException( MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), xmlException.getMessage(), xmlException );
            }
        } catch (Exception e) {
            throw new ConversaoException( MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e );
        }

    }
}
