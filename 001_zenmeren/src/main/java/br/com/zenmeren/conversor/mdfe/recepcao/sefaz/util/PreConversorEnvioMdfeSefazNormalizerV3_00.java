package br.com.zenmeren.conversor.mdfe.recepcao.sefaz.util;

import br.com.zenmeren.conversor.mdfe.recepcao.util.AbstractPreConversorMDFeV3_00;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.UnexpectedConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.ChaveAcessoUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.ConfigFactoryDelegate;
import br.com.zenmeren.nfe.CtesNFE;
import br.com.zenmeren.nfe.KeyedConfigAmbiente;
import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.Texto;
import br.com.zenmeren.util.UCpfCnpj;
import br.com.zenmeren.util.UF;
import br.inf.portalfiscal.mdfe3_00.EnviMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.TMDFe;
import br.inf.portalfiscal.mdfe3_00.TModMD;
import br.inf.portalfiscal.mdfe3_00.TProcEmi;
import br.inf.portalfiscal.mdfe3_00.TRespTec;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Normaliza o XML de lote de MDF-e no layout SEFAZ, efetuando as correcoes
 * necessarias para o envio.
 * 
 */
public class PreConversorEnvioMdfeSefazNormalizerV3_00 extends AbstractPreConversorMDFeV3_00 {

    private static final Logger LOG = Logger.getLogger(PreConversorEnvioMdfeSefazNormalizerV3_00.class);

    protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {

        LOG.trace("XML SEFAZ original:\n" + emsg.getConteudo());

        // transforma em objeto EnviMDFeDocument
        EnviMDFeDocument enviMdfe;
        try
        {
            enviMdfe = EnviMDFeDocument.Factory.parse(
                    tratarXmlMDFe(emsg),
                    new XmlOptions().setDocumentType(EnviMDFeDocument.type));
        }
        catch (XmlException e)
        {
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
                    "Erro no parse do xmlbeans SEFAZ: " + e.getMessage(), e);
        }

        // normaliza o XML
        aprumar(enviMdfe);

        // preenche Informacao do Responsavel tecnico
        preencherInformacoesResponsavelTecnico(enviMdfe);

        // Serialised after both aprumar and the infRespTec filling, so the output carries every
        // change. Accents are then stripped across the whole text.
        String xmlString = XmlBeanUtil.xmlText(enviMdfe);
        // remove caracteres acentuados
        xmlString = Texto.removeAcentuacaoAscii(xmlString);

        LOG.trace("XML SEFAZ normalizado:\n" + xmlString);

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
        return VERSAO_ME.MDFE_3_00;
    }

    /**
     * Same steps as the 1.00 normalizer, except tpEmis is defaulted here, before
     * definirCodigoNumerico, because the access key includes it.
     */
    public void aprumar(EnviMDFeDocument envi) throws ConversaoException {
        // instancia TMDFe
        TMDFe mdfe = envi.getEnviMDFe().getMDFe();
        TMDFe.InfMDFe infMDFe = mdfe.getInfMDFe();
        // versao
        infMDFe.setVersao(this.getVersaoME().getVersao());

        TMDFe.InfMDFe.Ide ide = infMDFe.getIde();
        if (ide.getMod() == null)
        {
            ide.setMod(TModMD.X_58);
        }

        ide.setProcEmi(TProcEmi.Enum.forString("" + CtesNFE.ProcEmissao.APLIC_CONTRIBUINTE.getValue()));

        // verifica se o tipo de emissao esta definido
        if (ide.getTpEmis() == null)
        {
            ide.setTpEmis(TMDFe.InfMDFe.Ide.TpEmis.Enum.forString(TIPO_EMISSAO.SEFAZ_NORMAL.getValueString()));
        }

        // codigo numerico (cMDF)
        definirCodigoNumerico(infMDFe);

        // atualiza o id
        String chMDFe = ChaveAcessoUtil.montarChaveAcesso(mdfe);
        // Built after definirCodigoNumerico, so the key holds the final cMDF and cDV.
        infMDFe.setId("MDFe" + chMDFe);

        // formata corretamente alguns campos
        tratarCamposDiversos(mdfe);

        // checa se deve completar os campos decimais
        KeyedConfigAmbiente config;
        try
        {
            String cnpjEmit = envi.getEnviMDFe().getMDFe().getInfMDFe().getEmit().getCNPJ();
            // Per-emitter settings are looked up by CNPJ. On any failure only a warning is logged
            // and the system-wide configuration is used instead.
            config = ConfigFactoryDelegate.getInstance(new UCpfCnpj(cnpjEmit), true);
        }
        catch (Exception e) // NOSONAR
        {
            // gera um warning
            LOG.warn("Erro ao obter configuracao hierarquica: " + e.getMessage());
            // obtem a configuracao do sistema
            config = ConfigFactoryDelegate.getInstance();
        }
        if (config.getBoolean(MEConfig.ME_KEYS.CONVERSOR_NFE_GERAL_COMPLETAR_DECIMAIS))
        {
            try
            {
                // Runs only when the flag is on. Any failure is wrapped as an unexpected
                // conversion error with the schema rejection message.
                XmlBeanUtil.corrigirDecimais(infMDFe);
            }
            catch (Exception e) // NOSONAR
            {
                throw new UnexpectedConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
            }
        }
    }

    /**
     * Preenche os dados do Responsavel Tecnico (infRespTec) quando exigido
     * para a UF, o documento e a data de emissao do emitente.
     *
     * @param envi lote de envio do MDF-e
     */
    private void preencherInformacoesResponsavelTecnico(EnviMDFeDocument envi) {
        LOG.info("Iniciando preenchimento do Responsavel Tecnico (infRespTec)...");

        TMDFe.InfMDFe infMdfe = envi.getEnviMDFe().getMDFe().getInfMDFe();
        TMDFe.InfMDFe.Emit emit = infMdfe.getEmit();
        TMDFe.InfMDFe.Ide ide = infMdfe.getIde();
        // verifica condicoes
        UF ufEmitente = UF.fromCodigo(ide.getCUF().toString());
        // The UF comes from cUF, the document is the CNPJ or else the CPF, and dhEmi is parsed.
        // Whether infRespTec is filled is decided from these three.
        if (devePreencherInformacoesResponsavelTecnico(ufEmitente, getDocumentoEmitente(emit), Data.parseDataXml(ide.getDhEmi())))
        {
            if (infMdfe.isSetInfRespTec())
            {
                // Any infRespTec in the input is dropped, so the element is never duplicated or
                // merged with the one built below.
                infMdfe.unsetInfRespTec();
            }

            TRespTec infRespTec = infMdfe.addNewInfRespTec();
            // Fixed values, the same for every emitter and independent of the input.
            infRespTec.setCNPJ("12345678000195");
            infRespTec.setXContato("Responsavel Tecnico Exemplo");
            infRespTec.setEmail("suporte@empresa.example");
            infRespTec.setFone("6200000000");
        }
        LOG.info("Preenchimento do Responsavel Tecnico (infRespTec) finalizado");
    }

    /**
     * Same derivation as in the 1.00 normalizer, built from the partial access key.
     */
    private String gerarCodigoNumerico(TMDFe.InfMDFe infMDFe)
    {
        // gera o codigo numerico a partir da chave de acesso parcial
        return new ChaveAcesso(
                ChaveAcessoUtil.montarChaveAcessoParcial(infMDFe),
                getVersaoME()).gerarCodigoNumericoHash();
    }

    /**
     * Gera e define o codigo numerico (cMDF) quando nao informado.
     * <p/>
     * Se o cMDF informado tiver menos de 8 digitos, completa com zeros a
     * esquerda; se tiver mais, mantem somente os 8 ultimos. Tambem calcula o
     * digito verificador (cDV) e o confere com o informado.
     *
     * @param infMDFe informacoes do MDF-e
     * @throws ConversaoException se o cDV informado nao corresponder ao correto.
     */
    protected void definirCodigoNumerico(TMDFe.InfMDFe infMDFe) throws ConversaoException {
        TMDFe.InfMDFe.Ide ide = infMDFe.getIde();

        // Gerar o codigo numerico do MDFe
        String cmdfOrig = ide.getCMDF();
        // Unlike 1.00, a wrong-length cMDF is corrected instead of rejected. For example, 123
        // becomes 00000123, and 123456789 keeps its last 8 characters, 23456789.
        if (cmdfOrig == null)
        {
            ide.setCMDF(gerarCodigoNumerico(infMDFe));
        }
        else if (cmdfOrig.length() < 8)
        {
            ide.setCMDF(StringUtils.leftPad(cmdfOrig, 8, "0"));
        }
        else if (cmdfOrig.length() > 8)
        {
            LOG.warn("cMDF informado tem 9 digitos mas na versao 3.0 deve ter somente 8. Descartarei o primeiro digito.");
            ide.setCMDF(cmdfOrig.substring(cmdfOrig.length() - 8));
        }

        // calcula/checa o digito verificador
        String cdvOrig = ide.getCDV();
        // A supplied cDV is ignored when cMDF was generated, since it could not match a new code.
        // The placeholder 0 lets the full key be built.
        if ((cdvOrig == null) || (cmdfOrig == null))
        {
            ide.setCDV(String.valueOf(0));
            cdvOrig = null;
        }

        // recalcula para verificar correspondencia com o cdv informado
        String dv = ChaveAcesso.calculaDigitoVerificador(ChaveAcessoUtil.montarChaveAcesso(infMDFe));

        // The supplied cDV is checked against the key containing the padded or truncated cMDF. A
        // cDV computed for the original longer cMDF can therefore fail here.
        if ((cdvOrig != null) && !dv.equals(cdvOrig))
        {
            throw new ConversaoException(
                    MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
                    String.format("Digito verificador da chave de acesso " +
                                    "especificado no arquivo '%s' nao corresponde ao " +
                                    "correto: '%s'. N\u00e3o informe o d\u00edgito verificador " +
                                    "para que o sistema calcule automaticamente.",
                            cdvOrig, dv));
        }

        // The computed digit is always stored, replacing the placeholder or the matching supplied
        // value.
        ide.setCDV(dv);
    }

    /**
     * Arruma campos que podem ter sido populados de maneira incorreta. Ateh
     * por que o XML original pode ter sido montado manualmente (sem os tipos
     * quando aplicaveis).
     *
     * @param mdfe MDFe
     */
    protected void tratarCamposDiversos(TMDFe mdfe)
    {
        TMDFe.InfMDFe inf = mdfe.getInfMDFe();
        // corrige o cMDF (deve ser de 8 digitos)
        String cMDF = inf.getIde().getCMDF();
        // Normally a no-op here, because definirCodigoNumerico already brought a supplied cMDF to
        // 8 characters.
        inf.getIde().setCMDF(StringUtils.leftPad(cMDF, 8, "0"));

        // totais
        TMDFe.InfMDFe.Tot tot = inf.getTot();
        // nao pode enviar quantidades iguais a zero
        if ((tot.getQCTe() != null) && (tot.getQCTe().equals("0")))
        {
            // Compared as text, so only the exact string "0" is removed, and "00" stays.
            tot.unsetQCTe();
        }
        if ((tot.getQNFe() != null) && (tot.getQNFe().equals("0")))
        {
            tot.unsetQNFe();
        }
    }

    /**
     * Retorna o documento do emitente. Caso este seja CPF ou CNPJ.
     *
     * @param emit Dados do emitente
     * @return o CNPJ do emitente ou, se vazio, o CPF
     */
    private String getDocumentoEmitente(TMDFe.InfMDFe.Emit emit)
    {
        String documento = emit.getCNPJ();

        // An empty or null CNPJ falls back to the CPF, which may itself be null when absent.
        if (StringUtils.isEmpty(documento))
        {
            documento = emit.getCPF();
        }
        return documento;
    }
}
