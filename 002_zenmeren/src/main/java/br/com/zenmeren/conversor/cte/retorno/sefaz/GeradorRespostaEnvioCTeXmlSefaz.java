/*
 * Builds the SEFAZ-style XML reply for a CT-e batch envelope. gerarResposta takes the batch out of
 * the envelope and derives one status message for it. It then picks the synchronous retCTe layout
 * or the receipt-query retConsReciCTe layout from the batch's sincrono flag. Both builders fill
 * the batch-level fields and pass the items to preencherProt, which adds protocol detail through
 * adicionarInfProt only when the batch status reports processed and the item status is in a listed
 * set. reconhece accepts only batch envelopes that the CT-e sending converter also recognizes.
 */
package br.com.zenmeren.conversor.cte.retorno.sefaz;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.ConversorEnvioCTeXmlSefaz;
import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.ELotePojo;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeLote;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.retorno.GeradorRespostaEnvioXmlSefazUtil;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.UF;
import br.inf.portalfiscal.cte3_00.RetCTeDocument;
import br.inf.portalfiscal.cte3_00.RetConsReciCTeDocument;
import br.inf.portalfiscal.cte3_00.TAmb;
import br.inf.portalfiscal.cte3_00.TCodUfIBGE;
import br.inf.portalfiscal.cte3_00.TProtCTe;
import br.inf.portalfiscal.cte3_00.TRetCTe;
import br.inf.portalfiscal.cte3_00.TRetConsReciCTe;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

/**
 * Implementaçao que verifica o status das CTes para definir como montar os
 * retornos da Sefaz
 */
public class GeradorRespostaEnvioCTeXmlSefaz implements GeradorRespostas {

    /**
     * Used only to log item statuses that fall outside the protocol switch.
     */
    private static final Logger LOG = Logger.getLogger(GeradorRespostaEnvioCTeXmlSefaz.class);

    @Override
    public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
        // The cast needs an EEnvelopeLote, which reconhece checks; any other envelope type throws
        // ClassCastException here.
        ELotePojo lote = ((EEnvelopeLote) env).getLote();
        List<? extends ELoteMensagemEletronicaPojo> list = lote.getListLoteMensagemEletronica();
        Mensagem cstat = GeradorRespostaEnvioXmlSefazUtil.getCstat(lote);
        // A synchronous batch gets one retCTe with a single protCTe; otherwise a retConsReciCTe
        // gets one protCTe per item.
        XmlObject retDoc = lote.getSincrono() ? buildRet(lote, list, cstat) : buildRetConsReci(lote, list, cstat);
        return GeradorRespostaEnvioXmlSefazUtil.buildMensagemCruaList(list, env, retDoc);
    }

    private XmlObject buildRetConsReci(ELotePojo lote, List<? extends ELoteMensagemEletronicaPojo> list, Mensagem cstat) {
        RetConsReciCTeDocument retDoc = RetConsReciCTeDocument.Factory.newInstance();

        TRetConsReciCTe ret = retDoc.addNewRetConsReciCTe();

        // nRec is optional here; a batch without a receipt number leaves it unset.
        if (lote.getNumrRecibo() != null)
            ret.setNRec(lote.getNumrRecibo().toString());
        ret.setVersao(lote.getVersao());

        ret.setTpAmb(TAmb.Enum.forString(lote.getAmbiente().getValueString()));
        // Falls back to "V1" when the batch carries no application version.
        ret.setVerAplic(lote.getVersaoAplicativoSefaz() != null ? lote.getVersaoAplicativoSefaz() : "V1");
        ret.setCStat(cstat.getCodigoString());
        ret.setXMotivo(cstat.getDescricao());
        ret.setCUF((TCodUfIBGE.Enum) GeradorRespostaEnvioXmlSefazUtil.getCUF(TCodUfIBGE.Enum::forString, lote));

        // Each item gets its own protCTe, filled through a one-element list so that preencherProt
        // handles exactly that item; isRetCte false also sets the protCTe versao from the item's
        // message.
        for (ELoteMensagemEletronicaPojo lme : list) {
            TProtCTe prot = ret.addNewProtCTe();
            preencherProt(Collections.singletonList(lme), cstat, prot, false);
        }
        return retDoc;
    }

    private XmlObject buildRet(ELotePojo lote, List<? extends ELoteMensagemEletronicaPojo> list, Mensagem cstat) {
        RetCTeDocument retDocument = RetCTeDocument.Factory.newInstance();

        TRetCTe ret = retDocument.addNewRetCTe();
        ret.setTpAmb(TAmb.Enum.forString(lote.getAmbiente().getValueString()));
        ret.setVersao(lote.getVersao());
        ret.setCUF((TCodUfIBGE.Enum) GeradorRespostaEnvioXmlSefazUtil.getCUF(TCodUfIBGE.Enum::forString, lote));
        ret.setCStat(cstat.getCodigoString());

        // Throws on an empty list. The synchronous reply takes verAplic and xMotivo from the first
        // item, preferring its own SEFAZ reason over the batch status description.
        ELoteMensagemEletronicaPojo lme = list.get(0);
        if (lme != null) {
            ret.setVerAplic(lme.getLote().getVersaoAplicativoSefaz());
            ret.setXMotivo(StringUtils.isNotBlank(lme.getXMotivoRetornoSefaz())
                    ? lme.getXMotivoRetornoSefaz()
                    : cstat.getDescricao());
        }

        // Unlike the receipt layout, every qualifying item adds its infProt to this one shared
        // protCTe.
        TProtCTe prot = ret.addNewProtCTe();
        preencherProt(list, cstat, prot, true);

        return retDocument;
    }

    private void preencherProt(List<? extends ELoteMensagemEletronicaPojo> list, Mensagem cstat, TProtCTe prot,
            boolean isRetCte) {
        for (ELoteMensagemEletronicaPojo lme : list) {
            // When the batch status is not processed, no item gets an infProt, and the protCTe
            // elements stay empty.
            if (cstat.isLoteProcessado()) {
                // Called for each item before its status is read.
                GeradorRespostaEnvioXmlSefazUtil.validarRetornoProcessamentoSefaz(lme);
                ELoteMensagemEletronicaPojo.STATUS_ME status = lme.getStatus();
                switch (status) {
                case AUTORIZADA:
                case AUTORIZADA_EPC:
                case AUTORIZADA_FS:
                case AUTORIZADA_SUBS:
                case CANCELADA:
                case DENEGADA:
                case FALHA_IMPRESSAO:
                case IMPRESSA:
                case IMPRESSA_EPC:
                case IMPRESSAO_SOLICITADA:
                case NAO_PROCESSADA:
                case REIMPRESSA:
                case REJEITADA:
                case REJEITADA_EPC:
                case REJEITADA_FS:
                case REJEITADA_LIMITE_MAXIMO:
                case REJEITADA_LIMITE_SEGURANCA:
                    adicionarInfProt(prot, lme, isRetCte);
                    break;
                // Any other status is only logged, and the item adds nothing to the protocol.
                default:
                    LOG.info("Status nao previsto para adicionar informacoes do protocolo: " + status);
                }
            }
        }
    }

    private void adicionarInfProt(TProtCTe prot, ELoteMensagemEletronicaPojo lme, boolean isRetCte) {
        EMensagemEletronicaPojo eme = lme.getMensagemEletronica();
        Mensagem meCstat = lme.getRetornoProcessamentoSefaz();

        // protCTe versao is written only in the receipt-query layout.
        if (!isRetCte) {
            prot.setVersao(lme.getMensagemEletronica().getVersao());
        }

        TProtCTe.InfProt inf = prot.addNewInfProt();
        inf.setChCTe(eme.getChaveAcessoString());
        UF ufReceptora = lme.getMensagemEletronica().getUfReceptora();
        Date dataHoraProcessamento = lme.getLote().getDataHoraProcessamento();
        String dataFormatada;

        // Both formats use the receiving UF for the timezone; the receipt layout also includes
        // milliseconds.
        if (isRetCte) {
            dataFormatada = Data.formatarDataXmlRetornoWithTimezone(dataHoraProcessamento, ufReceptora);
        } else {
            dataFormatada = Data.formatarComMilisETimezone(ufReceptora, dataHoraProcessamento);
        }
        inf.setDhRecbto(dataFormatada);

        // An authorization protocol takes precedence over a denial one. Id is "CTe" plus the
        // number, so protocol 123 gives Id "CTe123". With neither number, nProt and Id stay unset.
        if (lme.getNProtAutorizacao() != null) {
            inf.setNProt(lme.getNProtAutorizacao().toString());
            inf.setId("CTe" + lme.getNProtAutorizacao().toString());
        } else if (lme.getNProtDenegacao() != null) {
            inf.setId("CTe" + lme.getNProtDenegacao().toString());
            inf.setNProt(lme.getNProtDenegacao().toString());
        }

        // The stored digest value is converted to bytes by XmlBeanUtil before it is set.
        inf.setDigVal(XmlBeanUtil.getBytesDigestValue(eme.getDigestValue()));
        // cStat comes from the item's own processing return, not from the batch status passed into
        // the builders.
        inf.setCStat(meCstat.getCodigoString());
        if (StringUtils.isNotBlank(lme.getXMotivoRetornoSefaz())) {
            inf.setXMotivo(lme.getXMotivoRetornoSefaz());
        } else {
            inf.setXMotivo(meCstat.getDescricao());
        }
        inf.setVerAplic(lme.getLote().getVersaoAplicativoSefaz());
        inf.setTpAmb(TAmb.Enum.forString(lme.getLote().getAmbiente().getValueString()));
    }

    @Override
    public boolean reconhece(EMensagemCrua msg) {
        // Besides the envelope type check, recognition is delegated to the CT-e sending converter.
        if (msg instanceof EEnvelopeLote
                && ConversorEnvioCTeXmlSefaz.getInstance(null).reconhece(msg)) {
            return true;
        }
        return false;
    }

}
