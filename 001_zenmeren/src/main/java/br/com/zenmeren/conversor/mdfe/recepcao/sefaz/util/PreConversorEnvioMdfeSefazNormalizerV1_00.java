package br.com.zenmeren.conversor.mdfe.recepcao.sefaz.util;

import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEnvioBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.UnexpectedConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.ChaveAcessoUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.ConfigFactoryDelegate;
import br.com.zenmeren.nfe.CtesNFE;
import br.com.zenmeren.nfe.KeyedConfigAmbiente;
import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.Texto;
import br.com.zenmeren.util.UCpfCnpj;
import br.inf.portalfiscal.mdfe.EnviMDFeDocument;
import br.inf.portalfiscal.mdfe.TMDFe;
import br.inf.portalfiscal.mdfe.TModMD;
import br.inf.portalfiscal.mdfe.TProcEmi;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Normaliza o XML de lote de MDF-e no layout SEFAZ, efetuando as correcoes
 * necessarias para o envio.
 * 
 */
public class PreConversorEnvioMdfeSefazNormalizerV1_00 extends
        AbstractPreConversorEnvioBase {

    private static final Logger log = Logger.getLogger(PreConversorEnvioMdfeSefazNormalizerV1_00.class);

    /**
     * Parses the raw batch, normalizes it, serialises it and strips accents. A parse error becomes
     * a schema rejection, so an unparsed document never reaches aprumar.
     */
    protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {

        log.trace("XML SEFAZ original:\n" + emsg.getConteudo());
    
        // transforma em objeto EnviMDFeDocument
        EnviMDFeDocument enviMDFe;
        try
        {
            enviMDFe = EnviMDFeDocument.Factory.parse(
                    emsg.getConteudo(),
                    new XmlOptions().setDocumentType(EnviMDFeDocument.type));
        } catch (XmlException e)
        {
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
                    "Erro no parse do xmlbeans SEFAZ: " + e.getMessage(), e);
        }
    
        // normaliza o XML
        aprumar(enviMDFe);
    
        String xmlString;
        // Serialised only after aprumar, so the text carries every correction. Accent removal then
        // runs over the whole serialised document.
        xmlString = XmlBeanUtil.xmlText(enviMDFe);
        // remove caracteres acentuados
        xmlString = Texto.removeAcentuacaoAscii(xmlString);
    
        log.trace("XML SEFAZ normalizado:\n" + xmlString);
    
        return xmlString;
    }

    protected boolean suportaValidacao() {
        return false;
    }

    public FORMATO_INTEGRACAO getFormatoEntrada() {
        return FORMATO_INTEGRACAO.MDFE_LOTE_SEFAZ;
    }

    public FORMATO_INTEGRACAO getFormatoSaida() {
        return FORMATO_INTEGRACAO.MDFE_LOTE_SEFAZ;
    }

    @Override
    public VERSAO_ME getVersaoME() {
        return VERSAO_ME.MDFE_1_00;
    }

    /**
     * Order matters here. cMDF and cDV must be final before the Id is built from the access key.
     * Version and procEmi are always overwritten, while mod is set to 58 only when absent.
     */
    public void aprumar(EnviMDFeDocument envi) throws ConversaoException {
        // instancia TMDFe
        TMDFe mdfe = envi.getEnviMDFe().getMDFe();
        TMDFe.InfMDFe infMDFe = mdfe.getInfMDFe();
        // versao
        infMDFe.setVersao(this.getVersaoME().getVersao());

        TMDFe.InfMDFe.Ide ide = infMDFe.getIde();
        if (ide.getMod() == null) {
            ide.setMod(TModMD.X_58);
        }

        ide.setProcEmi(TProcEmi.Enum.forString(""
                + CtesNFE.ProcEmissao.APLIC_CONTRIBUINTE.getValue()));

        // codigo numerico (cMDF)
        definirCodigoNumerico(infMDFe);

        // atualiza o id
        String chMDFe = ChaveAcessoUtil.montarChaveAcesso(mdfe);
        // The Id is the access key prefixed with MDFe, so it must come after definirCodigoNumerico
        // has set cMDF, cDV and tpEmis.
        infMDFe.setId("MDFe" + chMDFe);

        // formata corretamente alguns campos
        tratarCamposDiversos(mdfe);

        // checa se deve completar os campos decimais
        KeyedConfigAmbiente config;
        try
        {
            // Per-emitter settings are looked up by CNPJ. Any failure only logs a warning and
            // falls back to the system-wide configuration, so conversion goes on.
            String cnpjEmit = envi.getEnviMDFe().getMDFe().getInfMDFe().getEmit().getCNPJ();
            config = ConfigFactoryDelegate.getInstance(new UCpfCnpj(cnpjEmit), true);
        } catch (Exception e) // NOSONAR
        {
            // gera um warning
            log.warn("Erro ao obter configuracao hierarquica: " + e.getMessage());
            // obtem a configuracao do sistema
            config = ConfigFactoryDelegate.getInstance();
        }
        if (config.getBoolean(MEConfig.ME_KEYS.CONVERSOR_NFE_GERAL_COMPLETAR_DECIMAIS))
        {
            try
            {
                // Runs only when the flag is on. Any failure is wrapped as an unexpected
                // conversion error carrying the schema rejection message.
                XmlBeanUtil.corrigirDecimais(infMDFe);
            } catch (Exception e) // NOSONAR
            {
                throw new UnexpectedConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
            }
        }
    }

    /**
     * Gera e define o codigo numerico (cMDF) quando nao informado.
     * <p>
     * Se o cMDF informado tiver mais de 8 digitos, rejeita a conversao. Tambem
     * calcula o digito verificador (cDV) e o confere com o informado.
     * 
     * @param infMDFe
     *            informacoes do MDF-e
     * @throws ConversaoException
     *             se o cMDF ou o cDV informados forem invalidos.
     */
    protected void definirCodigoNumerico(TMDFe.InfMDFe infMDFe) throws ConversaoException {
        TMDFe.InfMDFe.Ide ide = infMDFe.getIde();

        // Gerar o codigo numerico do MDFe
        String cmdfOrig = ide.getCMDF();
        // A missing cMDF is generated. One longer than 8 characters is rejected, while a shorter
        // one is left for tratarCamposDiversos to pad.
        if (cmdfOrig == null)
        {
            ide.setCMDF(gerarCodigoNumerico(infMDFe));
        } else
        {
            if (cmdfOrig.length() > 8)
            {
                throw new ConversaoException(
                        MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
                        "cMDF informado tem 9 digitos, deve ter somente 8.");
            }
        }

        // calcula/checa o digito verificador
        String cdvOrig = ide.getCDV();
        if (cdvOrig == null)
        {
            // Placeholder so the full key can be assembled. It is replaced by the computed digit
            // at the end.
            ide.setCDV(String.valueOf(0));
        }
        // verifica se o tipo de emissao esta definido
        if (ide.getTpEmis() == null) {
            // Set before the key is assembled below, because tpEmis is part of the access key.
            ide.setTpEmis(TMDFe.InfMDFe.Ide.TpEmis.Enum.forString(TIPO_EMISSAO.SEFAZ_NORMAL.getValueString()));
        }
        // recalcula para verificar correspondencia com o cdv informado
        String dv = ChaveAcesso.calculaDigitoVerificador(ChaveAcessoUtil
                .montarChaveAcesso(infMDFe));

        // Checked only when the input carried a cDV. An absent cDV is simply computed.
        if (cdvOrig != null && !dv.equals(cdvOrig))
        {
            throw new ConversaoException(
                    MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
                    String.format("Digito verificador da chave de acesso " +
                            "especificado no arquivo '%s' nao corresponde ao " +
                            "correto: '%s'. N\u00e3o informe o d\u00edgito verificador " +
                            "para que o sistema calcule automaticamente.",
                            cdvOrig, dv));
        }
        // The computed digit is always stored, replacing either the placeholder or the matching
        // supplied value.
        ide.setCDV(dv);
    }

    protected String gerarCodigoNumerico(TMDFe.InfMDFe infMDFe) {
        // gera o codigo numerico a partir da chave de acesso parcial
        return new ChaveAcesso(
                ChaveAcessoUtil.montarChaveAcessoParcial(infMDFe),
                      getVersaoME()).gerarCodigoNumericoHash();
    }

    /**
     * Arruma campos que podem ter sido populados de maneira incorreta. Ateh por
     * que o XML original pode ter sido montado manualmente (sem os tipos quando
     * aplicaveis).
     * 
     * @param mdfe
     *            MDFe
     */
    protected void tratarCamposDiversos(TMDFe mdfe) {
        TMDFe.InfMDFe inf = mdfe.getInfMDFe();
        // corrige o cMDF (deve ser de 8 digitos)
        String cMDF = inf.getIde().getCMDF();
        // Pads to 8 with leading zeros, so 123 becomes 00000123. Longer values were already
        // rejected in definirCodigoNumerico.
        inf.getIde().setCMDF(StringUtils.leftPad(cMDF, 8, "0"));

        // totais
        TMDFe.InfMDFe.Tot tot = inf.getTot();
        // nao pode enviar quantidades iguais a zero
        if ((tot.getQCTe() != null) && (tot.getQCTe().equals("0")))
        {
            // Compared as text, so only the exact string "0" drops the element. A value like "00"
            // would still be sent.
            tot.unsetQCTe();
        }
        if ((tot.getQNFe() != null) && (tot.getQNFe().equals("0")))
        {
            tot.unsetQNFe();
        }
    }
}
