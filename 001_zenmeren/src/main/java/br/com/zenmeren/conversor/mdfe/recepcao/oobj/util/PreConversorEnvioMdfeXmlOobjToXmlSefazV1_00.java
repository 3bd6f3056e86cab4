/*
 * Turns an Oobj MDF-e submission batch for version 1.00 into a SEFAZ enviMDFe document and returns
 * it as XML text. The Oobj text is parsed with the Oobj schema types, and its obsCont entries are
 * moved into the separate custom content object. The remaining document is serialized, has its
 * Oobj namespace swapped for the portalfiscal one, and is parsed again with the SEFAZ schema
 * types. Version, tpAmb and tpEmis are then set on the SEFAZ document, and aprumar fills a missing
 * mod and dhEmi. converter is public and returns the document object, while preConverterParaString
 * wraps it and returns text.
 */
package br.com.zenmeren.conversor.mdfe.recepcao.oobj.util;

import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.mdfe.TEnviMDFe;
import br.com.zenmeren.mdfe.TMDFe;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEnvioBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.UnexpectedConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.EmpresaConfig;
import br.com.zenmeren.nfe.KeyedConfigAmbiente;
import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.UCpfCnpj;
import br.com.zenmeren.util.UF;
import br.com.zenmeren.xmlcustom.ConteudoCustomizadoDocument;
import br.com.zenmeren.xmlcustom.TListaObsCont;
import br.inf.portalfiscal.mdfe.EnviMDFeDocument;
import br.inf.portalfiscal.mdfe.TAmb;
import br.inf.portalfiscal.mdfe.TModMD;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Tranforma o LOTEMDFE-oobj para um "LOTEMdfe-sefaz" conforme xsd do governo.
 */
public class PreConversorEnvioMdfeXmlOobjToXmlSefazV1_00 extends AbstractPreConversorEnvioBase {

    private static Logger log = Logger.getLogger(PreConversorEnvioMdfeXmlOobjToXmlSefazV1_00.class);

    /**
     * @see br.com.zenmeren.me.recepcao.PreConversor#getFormatoEntrada()
     */
    @Override
    public FORMATO_INTEGRACAO getFormatoEntrada() {
        return FORMATO_INTEGRACAO.MDFE_XML_OOBJ;
    }

    /**
     * @see br.com.zenmeren.me.recepcao.PreConversor#getFormatoSaida()
     */
    @Override
    public FORMATO_INTEGRACAO getFormatoSaida() {
        return FORMATO_INTEGRACAO.MDFE_LOTE_SEFAZ;
    }

    @Override
    public VERSAO_ME getVersaoME() {
        return VERSAO_ME.MDFE_1_00;
    }

    @Override
    protected boolean suportaValidacao() {
        return false;
    }

    @Override
    protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom)
            throws ConversaoException {
        EnviMDFeDocument envi;
        try {
            // An XmlException from either parse is rethrown as an unchecked RuntimeException,
            // while a ConversaoException passes through unchanged.
            envi = converter(emsg.getConteudo(), ecustom);
        } catch (XmlException e) {
            throw new RuntimeException(
                    "Erro no parse do xmlbeans Oobj: " + e.getMessage(), e);
        }
        return XmlBeanUtil.xmlText(envi);
    }

    @SuppressWarnings("deprecation")
    public EnviMDFeDocument converter(String enviMDFeOobjString, EConteudoCustomizado ecustom) throws XmlException, ConversaoException {

        // parsear o oobj
        log.debug("parseando xmlbean oobj");
        br.com.zenmeren.mdfe.EnviMDFeDocument enviMDFeOobj = br.com.zenmeren.mdfe.EnviMDFeDocument.Factory
                .parse(enviMDFeOobjString, new XmlOptions().setDocumentType(br.com.zenmeren.mdfe.EnviMDFeDocument.type));
        TEnviMDFe tEnviOobj = enviMDFeOobj.getEnviMDFe();
        TMDFe.InfMDFe infMDFe = tEnviOobj.getMDFe().getInfMDFe();
        
        // custom
        tratarObsCont(infMDFe, ecustom);

        // converter para o oobj sefaz
        String loteMDFe = XmlBeanUtil.xmlText(enviMDFeOobj);
        log.debug("substituindo namespaces");
        // Replacing the namespace URI in the text lets the same element tree be reparsed as SEFAZ
        // types; every occurrence of the Oobj URI in the text is replaced, not just namespace
        // declarations.
        loteMDFe = loteMDFe.replace("http://www.zenmeren.com.br/mdfe", "http://www.portalfiscal.inf.br/mdfe");
        log.debug("parseando xmlbean SEFAZ");
        EnviMDFeDocument envi = EnviMDFeDocument.Factory.parse(loteMDFe,
                new XmlOptions().setDocumentType(EnviMDFeDocument.type));

        // versao
        envi.getEnviMDFe().setVersao(getVersaoME().getVersao());

        // tpAmb
        br.inf.portalfiscal.mdfe.TMDFe.InfMDFe.Ide ide = envi.getEnviMDFe().getMDFe().getInfMDFe().getIde();
        TAmb.Enum amb = null;
        // tpAmb and tpEmis are read from the Oobj object parsed earlier and mapped by their string
        // form into the SEFAZ enums; when absent in the input, the SEFAZ values are left as
        // reparsed.
        if (infMDFe.getIde().getTpAmb() != null) {
        	amb =  TAmb.Enum.forString(infMDFe.getIde().getTpAmb().toString());
            // Corrigir tpAmb
            ide.setTpAmb(amb);
        }
        
        // tpEmis
        br.inf.portalfiscal.mdfe.TMDFe.InfMDFe.Ide.TpEmis.Enum tpemis = null;
        if (infMDFe.getIde().getTpEmis() != null) {
            tpemis = br.inf.portalfiscal.mdfe.TMDFe.InfMDFe.Ide.TpEmis.Enum.forString(infMDFe.getIde().getTpEmis().toString());
            // Corrigir tpEMis
            ide.setTpEmis(tpemis);
        }
        
        // aprumar(converter mdfe oobj-sefaz e o xmlbeans-sefaz)
        aprumar(envi.getEnviMDFe().getMDFe());
        
        return envi;
    }

    /**
     * Fills in defaults on the reparsed SEFAZ MDF-e. The infMDFe version is always set, while mod
     * becomes X_58 only when absent. dhEmi is generated from the current time only when absent, so
     * values already in the input are kept.
     */
    private void aprumar(br.inf.portalfiscal.mdfe.TMDFe mdfe) throws XmlException, UnexpectedConversaoException {
        
        br.inf.portalfiscal.mdfe.TMDFe.InfMDFe infMDFe = mdfe.getInfMDFe();

        // versao
        mdfe.getInfMDFe().setVersao(getVersaoME().getVersao());

   	    // ide
        br.inf.portalfiscal.mdfe.TMDFe.InfMDFe.Ide ide = infMDFe.getIde();
        // ide - mod
        if (ide.getMod() == null) {
            ide.setMod(TModMD.X_58);
        }
        
        // ide - dhEmi
        if (ide.getDhEmi() == null) {
            
            // Configuration is looked up by the issuer CNPJ; its MDFE_AJUSTAR_TIMEZONE flag
            // decides whether the current time is adjusted to the timezone of the UF given by cUF.
            KeyedConfigAmbiente config = EmpresaConfig.getInstance(new UCpfCnpj(infMDFe.getEmit().getCNPJ()), true);
            
            // Data Atual
            Calendar cal = Calendar.getInstance();
            Date dhEmi = cal.getTime();
            
            // Identifica se vai ajustar Timezone
            if (config.getBoolean(MEConfig.ME_KEYS.MDFE_AJUSTAR_TIMEZONE)) {
                log.debug("Habilitado para ajustar timezone da data de emissao do MDF-e");
                
                try {
                    String dtEmit = Data.ajustarDataUfTimezone(UF.fromCodigo(infMDFe.getIde().getCUF().toString()), dhEmi);
                    // If the adjustment returns null, dhEmi stays unset.
                    if (dtEmit != null) {
                        ide.setDhEmi(dtEmit);
                    }
                } catch (ParseException e) {
                    // A failed date parse becomes a conversion exception carrying the Oobj
                    // schema-failure rejection message.
                    throw new UnexpectedConversaoException(
                            MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
                            e.getMessage(), e);
                }
            } else {
                log.debug("Nao habilitado para ajustar timezone da data de emissao do MDF-e. "
                        + "propriedade: \"" + MEConfig.ME_KEYS.MDFE_AJUSTAR_TIMEZONE + "\"");
                // Without the flag, the current time is formatted as is, with no UF adjustment.
                ide.setDhEmi(Data.formatarDataXmlRetorno(dhEmi));
            }
        }
    } 
    
    /**
     * Altera o xml de entrada (desvincula o conteudo customizado!!!)
     */
    private void tratarObsCont(TMDFe.InfMDFe infMDFe, EConteudoCustomizado ecustom) {
        // Any exception here is only logged and conversion continues, so the obsCont entries may
        // remain in the document and be missing from the custom content.
        try {
            TMDFe.InfMDFe.InfAdic infAdic = infMDFe.getInfAdic();
            TMDFe.InfMDFe.InfAdic.ObsCont[] obsContArray = null;
            if (infAdic != null) {
                obsContArray = infAdic.getObsContArray();
                // Nothing changes when infAdic is absent or has no obsCont. Otherwise all entries
                // are copied into ecustom first and removed afterwards, so a failure while copying
                // leaves them in place.
                if (obsContArray != null && obsContArray.length > 0) {
                    //gerar xml conteudo customizado
                    String xmlCustom = tratarObsContArray(obsContArray);
                    
                    //jogar para objeto eme
                    ecustom.setXmlConteudoCustomizado(xmlCustom);

                    //remover do infMDFe
                    removerObsContArray(infAdic, obsContArray.length);
                }
            }
        } catch (Exception e) {
            log.error("Nao foi possivel tratar o obsCont " +
                    "(provavelmente havera problema de impressao no futuro): ", e);
        }
    }

    /**
     * Removes the first obsContArrayLength entries; the caller passes the length of the array it
     * has just read, so every entry is removed.
     */
    private void removerObsContArray(TMDFe.InfMDFe.InfAdic infAdic, int obsContArrayLength) {
        // remove do fim para o inicio, pois cada remocao desloca os indices seguintes
        for (int i = obsContArrayLength - 1; i >= 0; i--) {
            infAdic.removeObsCont(i);
        }
    }

    /**
     * Builds a ConteudoCustomizado document with one ListaObsCont entry per input, copying xCampo
     * and xTexto in the same order; two obsCont entries give a list of two.
     */
    private String tratarObsContArray(TMDFe.InfMDFe.InfAdic.ObsCont[] obsContArray) {
        ConteudoCustomizadoDocument customDoc = ConteudoCustomizadoDocument.Factory.newInstance();
        ConteudoCustomizadoDocument.ConteudoCustomizado conteudoCustom = customDoc.addNewConteudoCustomizado();
        TListaObsCont listaObsCont = conteudoCustom.addNewListaObsCont();

        for (TMDFe.InfMDFe.InfAdic.ObsCont obsCont : obsContArray) {
            TListaObsCont.ObsCont obsContCustom = listaObsCont.addNewObsCont();
            obsContCustom.setXCampo(obsCont.getXCampo());
            obsContCustom.setXTexto(obsCont.getXTexto());
        }

        return XmlBeanUtil.xmlText(customDoc);
    }

}
