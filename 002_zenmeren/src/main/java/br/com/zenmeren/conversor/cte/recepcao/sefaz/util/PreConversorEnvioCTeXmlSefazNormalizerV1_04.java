/*
 * Normalizes a CT-e 1.04 SEFAZ submission batch, which keeps the CTE_LOTE_SEFAZ formats inherited
 * from the 1.03 pass-through. The content is parsed with XmlBeans and the first CT-e is completed:
 * version, model, emission process, dhEmi, cCT, cDV, Id and modal version. Participant names are
 * then overwritten when homologation applies, and the document is serialized back. The steps in
 * ajustarCTE1_04 follow a fixed order because the access-key computations read fields filled by
 * earlier steps.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz.util;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.ChaveAcessoUtil;
import br.com.zenmeren.nfe.ConfigFactoryDelegate;
import br.com.zenmeren.nfe.CtesNFE.ProcEmissao;
import br.com.zenmeren.nfe.MEConfig.ME_KEYS;
import br.com.zenmeren.nfe.util.XmlBeanUtil;
import br.com.zenmeren.util.UCpfCnpj;
import br.inf.portalfiscal.cte1_04.EnviCTeDocument;
import br.inf.portalfiscal.cte1_04.TAmb;
import br.inf.portalfiscal.cte1_04.TCTe;
import br.inf.portalfiscal.cte1_04.TCTe.InfCte;
import br.inf.portalfiscal.cte1_04.TCTe.InfCte.Ide;
import br.inf.portalfiscal.cte1_04.TModCT;
import br.inf.portalfiscal.cte1_04.TProcEmi;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class PreConversorEnvioCTeXmlSefazNormalizerV1_04
        extends PreConversorEnvioCTeXmlSefazNormalizerV1_03 {

    @Override
    protected String preConverterParaString(final EMensagemCrua emsg,
            final EConteudoCustomizado ecustom) throws ConversaoException {

        EnviCTeDocument enviCTe;
        try {
            enviCTe = EnviCTeDocument.Factory.parse(emsg.getConteudo(),
                    new XmlOptions().setDocumentType(EnviCTeDocument.type));
        }
        catch (XmlException e) {
            // A document that does not parse as the EnviCTe type becomes a schema rejection that
            // carries the XmlBeans message.
            throw new ConversaoException(
                    MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
                    "Erro no parse do xmlbeans SEFAZ: " + e.getMessage(), e);
        }

        ajustarCTE1_04(enviCTe);

        tratarParticipantesHomologacao(enviCTe);        

        return (XmlBeanUtil.xmlText(enviCTe));
    }

    @Override
    public VERSAO_ME getVersaoME() {

        return VERSAO_ME.CTE_1_04;
    }

    @Override
    protected boolean suportaValidacao() {

        return false;
    }

    private void ajustarCTE1_04(final EnviCTeDocument enviCTe)
            throws ConversaoException {

        // Only the CT-e at index 0 is adjusted here and in tratarParticipantesHomologacao.
        final TCTe cte = enviCTe.getEnviCTe().getCTeArray(0);

        final InfCte infCTe = cte.getInfCte();
        cte.getInfCte().setVersao(this.getVersaoME().getVersao());

        final Ide ide = infCTe.getIde();

        if (ide.getMod() == null) {
            ide.setMod(TModCT.X_57);
        }

        // The emission process is always overwritten with the ProcEmissao.APLIC_CONTRIBUINTE
        // value, whatever the file said.
        ide.setProcEmi(TProcEmi.Enum
                .forString(ProcEmissao.APLIC_CONTRIBUINTE.getValue()));

        // dhEmi supplies the year and month of the access key, so it is filled first.
        aprumarOutros(infCTe);

        definirCodigoNumerico(infCTe);
        
        // The key is assembled only after definirCodigoNumerico has settled cCT and cDV, and the
        // Id is that key prefixed with CTe.
        String chCTe = ChaveAcessoUtil.montarChaveAcesso(cte);
        infCTe.setId("CTe" + chCTe);       

        if (infCTe.getInfCTeNorm() != null
                && infCTe.getInfCTeNorm().getInfModal() != null) {
            
            // A versaoModal already present is kept; only a missing one is set to the 1.04 version
            // string.
            if (infCTe.getInfCTeNorm().getInfModal().getVersaoModal() == null) {

                infCTe.getInfCTeNorm().getInfModal()
                        .setVersaoModal(getVersaoME().getVersao());
            }

        }
    }

   
    /**
     * A missing cCT is generated, and a supplied one longer than 8 characters is rejected. A
     * missing cDV is computed, and a supplied one must equal the digit calculated from the
     * assembled key; e.g. a file with cDV 5 whose key yields 3 is rejected with both values in the
     * message.
     */
    private void definirCodigoNumerico(final InfCte infCTe)
            throws ConversaoException {

        final Ide ide = infCTe.getIde();

        String cnfOrig = ide.getCCT();

        if (cnfOrig == null) {

            ide.setCCT(gerarCodigoNumerico1_04(infCTe));
        }
        else {
            if (cnfOrig.length() > 8) {

                throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
                        "cCT informado tem 9 digitos, mas na versao 1.04 deve ter somente 8.");
            }
        }

        String cdvOrig = ide.getCDV();

        if (cdvOrig == null) {

            // Temporary value set before the key is assembled below; it is replaced by the
            // computed digit at the end of the method.
            ide.setCDV(String.valueOf(0));
        }

        String dv = ChaveAcesso.calculaDigitoVerificador(ChaveAcessoUtil
                .montarChaveAcesso(infCTe));

        if (cdvOrig != null) {            

            if (!dv.equals(cdvOrig)) {
                throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
                        String.format("Dígito verificador da chave de acesso especificado no arquivo '%s' "
                                + "nao corresponde ao correto: '%s'. "
                                + "Não informe o dígito verificador para que o sistema calcule automaticamente.",
                                cdvOrig, dv));
            }

        }

        ide.setCDV(dv);
    }

    /**
     * Derives cCT by hashing the partial access key together with the 1.04 version, so the fields
     * that key reads must be filled before this runs.
     */
    private String gerarCodigoNumerico1_04(final InfCte infCte) {

        final ChaveAcesso ca = new ChaveAcesso(
                ChaveAcessoUtil.montarChaveAcessoParcial(infCte),
                getVersaoME());
        
        return(ca.gerarCodigoNumericoHash());
    }

    /**
     * Strips spaces and hyphens and upper-cases the rest, e.g. "abc-1 234" becomes "ABC1234".
     */
    protected static String tratarPlaca(final String placa) {

         return (placa.replaceAll("[ \\-]+","").toUpperCase());       
    }

    private void aprumarOutros(final InfCte infCTe) throws ConversaoException {
        
        final Ide ide = infCTe.getIde();
        
        	if (ide.getDhEmi() == null) {

                ide.setDhEmi(ConversorUtil.getInstance().ajustarHoraEmissaoCTe());
            }
    }
    
    /**
     * The note's environment comes from its tpAmb when present and otherwise from the emitter's
     * configuration. If either the note or the configuration is homologation, the xNome of rem,
     * exped, receb and dest, where present, is replaced, and the emitter is left as is. For
     * example, a file marked production but sent under a homologation configuration still gets its
     * names replaced.
     */
    private void tratarParticipantesHomologacao(final EnviCTeDocument enviCTe) {

        final TCTe tCTe = enviCTe.getEnviCTe().getCTeArray(0);
        final InfCte inf = tCTe.getInfCte();

        TIPO_AMBIENTE ambNota = null;

        final TAmb.Enum xamb = inf.getIde().getTpAmb();
        final TIPO_AMBIENTE ambAplicacao = getAmbienteAplicacao(new UCpfCnpj(inf
                .getEmit().getCNPJ()));

        if (xamb != null) {
            ambNota = TIPO_AMBIENTE.fromValue(xamb.toString());
        }
        else {
            ambNota = ambAplicacao;
        }

        if (ambNota.equals(TIPO_AMBIENTE.HOMOLOGACAO)
                || ambAplicacao.equals(TIPO_AMBIENTE.HOMOLOGACAO)) {

            final String xNome = "CT-E EMITIDO EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";

            if (inf.getRem() != null) {
                inf.getRem().setXNome(xNome);
            }

            if (inf.getExped() != null) {
                inf.getExped().setXNome(xNome);
            }

            if (inf.getReceb() != null) {
                inf.getReceb().setXNome(xNome);
            }

            if (inf.getDest() != null) {
                inf.getDest().setXNome(xNome);
            }
        }
    }
    
    /**
     * Reads the AMBIENTE integer from the configuration chosen by the emitter CNPJ and maps it to
     * TIPO_AMBIENTE.
     */
    protected TIPO_AMBIENTE getAmbienteAplicacao(final UCpfCnpj cnpjEmitente) {

        final int tpAmb = ConfigFactoryDelegate.getInstance(cnpjEmitente, true)
                .getInt(ME_KEYS.AMBIENTE);

        return (TIPO_AMBIENTE.fromValue(Integer.valueOf(tpAmb)));
    }

}
