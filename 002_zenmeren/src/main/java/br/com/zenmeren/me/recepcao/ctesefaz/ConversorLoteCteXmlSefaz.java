/*
 * Converts a file holding either a CTe lot (enviCTe) or a single CTe into an EEnvelopeLote whose
 * ELoteCTe holds one ECTe per document. converter parses and normalizes the XML (version, model,
 * issue time, process fields, access key check), validates it against the classpath enviCte
 * schema, then builds the lot, takes the lot id from the file name and, per CTe, attaches custom
 * e-mail content, a contingency mark and, when configured for the emitter, a forced homologation
 * environment. Protected no-op or pass-through methods such as converterParaLoteCteSefazString,
 * completarChaveAcesso and aprumarOutros can be overridden to change single steps. The recognizer
 * and the schema URL are static and shared by all instances.
 */
package br.com.zenmeren.me.recepcao.ctesefaz;

import br.com.zenmeren.cte.entidade.ECTe;
import br.com.zenmeren.cte.entidade.ECTeLoteCTe;
import br.com.zenmeren.cte.entidade.ELoteCTe;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeLote;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.entidade.envelope.EMensagemProcessavel;
import br.com.zenmeren.me.recepcao.Conversor;
import br.com.zenmeren.me.recepcao.ReconhecedorPadraoEntrada;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.nfe.CtesNFE;
import br.com.zenmeren.nfe.EmpresaConfig;
import br.com.zenmeren.nfe.util.DFeUtil;
import br.com.zenmeren.nfe.util.XmlBeanUtil;
import br.com.zenmeren.nfe.util.XmlBeanUtilCte;
import br.com.zenmeren.util.Arquivo;
import br.com.zenmeren.util.Texto;
import br.com.zenmeren.util.UCpfCnpj;
import br.com.zenmeren.util.xml.JAXPValidate;
import br.inf.portalfiscal.cte.CTeDocument;
import br.inf.portalfiscal.cte.EnviCTeDocument;
import br.inf.portalfiscal.cte.TAmb;
import br.inf.portalfiscal.cte.TCTe;
import br.inf.portalfiscal.cte.TEnviCTe;
import br.inf.portalfiscal.cte.TModCT;
import br.inf.portalfiscal.cte.TProcEmi;

import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.dom4j.Element;
import org.xml.sax.SAXException;

@Deprecated
public class ConversorLoteCteXmlSefaz implements Conversor {

    /**
     * ObsCont xCampo names that getConteudoCustomizado matches case-insensitively.
     */
    private static final String XCAMPO_ENVIARDANFE = "enviarDanfe";
	private static final String XCAMPO_LISTAEMAILS = "listaEmails";
    /**
     * Written into the lot and into each CTe through getVersao, and also used directly to build
     * the schema path, so a getVersao override does not change which schema is loaded.
     */
    private static final String VERSAO_CTE_DEFAULT = "1.02";
    
    private static final Logger log = Logger.getLogger(ConversorLoteCteXmlSefaz.class);
    
    /**
     * Filled lazily by getUrlSchema and then reused by every instance for the life of the class.
     */
    private static URL URL_SCHEMA_CTE_SEFAZ = null;
    
    public static final String TIPO_CONTEUDO_CUSTOMIZADO_CTE_SEFAZ = "tpcustom-cte-xmlsefaz";

    /**
     * Default name pattern: optional directory segments, then 1 to 44 digits and '-cte.xml'; those
     * digits are what getIdLote turns into the lot id.
     */
    public static final String PADRAO_MSG_ENV_CTE_SEFAZ = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*[0-9]{1,44}-cte\\.xml";
    private static ReconhecedorPadraoEntrada reconhecedor = new ReconhecedorPadraoEntrada(PADRAO_MSG_ENV_CTE_SEFAZ);
    
    public ConversorLoteCteXmlSefaz() {
        // utilizacao dinamica
    }

    public ConversorLoteCteXmlSefaz(Element xconv) {
        super();
        // Replaces the static recognizer shared with s_reconhece and every other instance.
        reconhecedor = new ReconhecedorPadraoEntrada(this, xconv);
    }
    
    protected String getTipoConteudoCustomizado() {
        return TIPO_CONTEUDO_CUSTOMIZADO_CTE_SEFAZ;
    }
    
    protected Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
        // The id is the text between the last slash or backslash and '-cte.' (found
        // case-insensitively), keeping at most its last 15 characters; a name without '-cte.'
        // makes substring throw.
        String nome = msg.getMetaMensagem().getNome();
        // inicio do nome do arquivo, apos o ultimo separador de diretorio
        final int offset = java.lang.Math.max(
                java.lang.Math.max(nome.lastIndexOf('/'), nome.lastIndexOf('\\')) + 1, 0);
        String id = nome.substring(offset, nome.toLowerCase().indexOf("-cte."));
        
        // Fifteen digits always fit a long (at most 999,999,999,999,999); for example
        // '000123456789012345' (18 characters) is cut to '123456789012345'.
        if (id.length() > 15) {
            id = id.substring(id.length() - 15);
        }
        
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            // Non-numeric text is reported with the trimmed id, so the rejection shows exactly
            // what was parsed.
            throw new IDLoteInvalidoException(id);
        }
    }
    
    /**
     * Override para completar chave nos CTes do envelope, se necessario
     * @param envi - Lote CTe sefaz parseado para processamento
     */
    protected void completarChaveAcesso(EnviCTeDocument envi) {
        // utilizacao dinamica, a principio nao faz nada
    }
    
    /**
     * @param msg
     * @return EEnvelopeLote com o ELoteCTe
     * @throws ConversaoException
     */
    public EMensagemProcessavel converter(EMensagemCrua msg) throws ConversaoException {

        // Parsing already sets versions, model and process fields and checks each key's check
        // digit, so the schema check below sees the adjusted XML.
        EnviCTeDocument envi = converterParaLoteCteSefaz(msg);
        
        validarSchemaSefaz(XmlBeanUtil.xmlText(envi));
        
        // Runs after schema validation, so anything an override adds to the keys is not
        // schema-checked here.
        completarChaveAcesso(envi);

        ELoteCTe elote = new ELoteCTe();
        // montar is called once per CTe in the envelope; the loop below pairs the resulting list
        // with the envelope's CTes by index.
        for (int i = 0; i < envi.getEnviCTe().sizeOfCTeArray(); i++) {
            elote.montar();
        }
        
        List<ECTeLoteCTe> lmes = elote.getListLoteMensagemEletronica();
        
        
        try {
            // The lot id comes from the file name, even when the XML carries its own idLote or a
            // random one was generated for a single CTe.
            elote.setIdLoteERP(getIdLote(msg));
        } catch (IDLoteInvalidoException e) {
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoLoteIDInvalidoOobj(e.getIdLote()));
        }
        
        // Entry j of the lot list is paired with the j-th CTe of the parsed envelope.
        for (int j = 0; j < lmes.size(); j++) {
            ECTeLoteCTe lme = lmes.get(j);
            ECTe eCte = lme.getMensagemEletronica();
            TCTe tcte = envi.getEnviCTe().getCTeArray(j);
            TCTe.InfCte inf = tcte.getInfCte();
            TCTe.InfCte.Ide ide = inf.getIde();

            eCte.setTipoConteudoCustomizado(getTipoConteudoCustomizado());
            // May be null when the CTe has no compl, no ObsCont entries or no non-blank
            // listaEmails.
            eCte.setXmlConteudoCustomizado(getConteudoCustomizado(msg, eCte, tcte));
            
            // Ao acessar o ENUM diretamente valida o schema tentando inferir o valor texto correspondente,
            // se o ENUM for novo no emissor (e, consecurentemente, ainda nao estiver no schema) retornara o falso erro:
            // java.lang.IllegalArgumentException: String "998" is not a valid enumeration value for STIpTipoEmissao
            // Para acessar o valor utilizar sempre o getTpEmis ao inves de getTpEmisEnum

            TIPO_EMISSAO tpemis = XmlBeanUtilCte.getTipoEmissao(ide.getTpEmis());

            // usar tipo de emissao FS para indicar contingencia detectada no emissor
            if (tpemis == TIPO_EMISSAO.FS) {
                eCte.addMarcacao(EMensagemEletronicaPojo.MARCACAO.CONTINGENCIA_FS);
            }
            
            /**
             * Caso forçar ambiente esteja ativado, força ambiente de homologação
             */
            if (getAmbiente(new UCpfCnpj(inf.getEmit().getCNPJ())) == TIPO_AMBIENTE.HOMOLOGACAO) {
                log.debug(new StringBuilder().append("Forçando ambiente de homologacao para cte, conforme parametro AMBIENTE: ").append(inf.getId()).toString());
                ide.setTpAmb(TAmb.Enum.forString(TIPO_AMBIENTE.HOMOLOGACAO.getValueString()));
            }
            
            // Binding comes after all XML edits, so the ECTe holds the possibly changed tpAmb.
            eCte.setXmlObject(tcte);
            eCte.ligarAoXml(true);
        }

        EEnvelopeLote emp = new EEnvelopeLote();
        // The envelope reuses the incoming meta-message, keeping the original file name.
        emp.setMetaMensagem(msg.getMetaMensagem());
        emp.setProcessavel(elote);
        
        return emp;
    }


    /**
     * IO failures map to an uncatalogued-error rejection and SAX errors to a schema-failure
     * rejection carrying the validator's message; a schema missing from the classpath surfaces as
     * the RuntimeException from getUrlSchema.
     */
    protected void validarSchemaSefaz(String xml) throws ConversaoException {
        try {
            JAXPValidate.getInstance().validateSchema(getUrlSchema(), xml, true);
        } catch (IOException e) {
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), "Erro inesperado na validacao de schema", e);
        } catch (SAXException e) {
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
        }
        
    }
    
    /**
     * A HOMOLOGACAO setting from EmpresaConfig, looked up with no CNPJ, wins over the tpAmb read
     * from the CTe.
     */
    protected TIPO_AMBIENTE getAmbienteCte(TCTe tcte) {
        if (getAmbiente(null) == TIPO_AMBIENTE.HOMOLOGACAO) {
            return TIPO_AMBIENTE.HOMOLOGACAO;
        }
        
        return XmlBeanUtil.getAmbiente(tcte.getInfCte().getIde().getTpAmb());
    }
    
    protected TIPO_AMBIENTE getAmbiente(UCpfCnpj cnpj) {
        return EmpresaConfig.getAmbiente(cnpj);
    }
    
    protected String getConteudoCustomizado(EMensagemCrua msg, ECTe eCte, TCTe tcte) throws ConversaoException {
        
        // Returns null unless compl exists with ObsCont entries and a non-blank listaEmails.
        if (!tcte.getInfCte().isSetCompl()) {
            return null;
        }
        
        // utilizar campos indefinidos do xml ObsCont do CTe para se obter outro emails configurados para
        // envio de copia do xml
        TCTe.InfCte.Compl.ObsCont obs[] = tcte.getInfCte().getCompl().getObsContArray();
        
        if ((obs == null) || (obs.length == 0)) {
            return null;
        }
        
        String listaEmails = null;
        String enviarDanfe = null;
        
        // Blank xCampo entries are skipped; if a field appears twice, the later entry's text is
        // kept.
        for (int i = 0; i < obs.length; i++) {
            String campo = obs[i].getXCampo();
            if (StringUtils.isBlank(campo)) {
                continue;
            }
            
            if (campo.equalsIgnoreCase(XCAMPO_LISTAEMAILS)) {
                listaEmails = obs[i].getXTexto();
            } else if (campo.equalsIgnoreCase(XCAMPO_ENVIARDANFE)) {
                enviarDanfe = obs[i].getXTexto();
            }
        }
        
        String conteudoCustomizado = null;
        
    	if (StringUtils.isNotBlank(listaEmails)) {
    		StringBuilder sb = new StringBuilder(256);
    		String separadorEmail = ",";
            // The whole list must be valid with ',' as separator, otherwise conversion fails with
            // a schema-failure rejection.
            if (!Texto.validarListaEmails(listaEmails, separadorEmail)) {
                throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), 
                        new StringBuilder().append("Um dos emails informados na lista é inválido ou nao foi utilizado o separador '")
                        .append(separadorEmail).append("': ").append(listaEmails).toString());
            }

            // Example: listaEmails text L with enviarDanfe 'sim' gives
            // <conteudoCustomizado><emailCopia><listaEmails>L</listaEmails><enviarDacte/></emailCopia></conteudoCustomizado>.
            sb.append("<conteudoCustomizado>").append("<emailCopia>").append("<listaEmails>").append(listaEmails).append("</listaEmails>");
    		if (StringUtils.isNotBlank(enviarDanfe)) {
    		    // Only 'true', 'yes' or 'sim', in any letter case, add the enviarDacte flag; any
    		    // other value leaves it out.
    		    if ("true".equalsIgnoreCase(enviarDanfe) 
    		            || "yes".equalsIgnoreCase(enviarDanfe)
    		            || "sim".equalsIgnoreCase(enviarDanfe)) {
    		        sb.append("<enviarDacte/>");		        
    		    }
    		}
    		sb.append("</emailCopia>").append("</conteudoCustomizado>");
    		
    		conteudoCustomizado = sb.toString();
    	}
        
        return conteudoCustomizado;
    }
    
    protected URL getUrlSchema() {
        // Built once as cte/schemas/sefaz/motor/1.02/enviCte_v1.02.xsd and resolved on the
        // classpath.
        if (URL_SCHEMA_CTE_SEFAZ == null) {
            StringBuilder caminho = new StringBuilder();
            caminho.append("cte/schemas/sefaz");
            caminho.append('/').append("motor");
            caminho.append('/').append(VERSAO_CTE_DEFAULT);
            caminho.append('/').append("enviCte_v").append(VERSAO_CTE_DEFAULT).append(".xsd"); 
            URL_SCHEMA_CTE_SEFAZ = Arquivo.getURLRelativaClasspath(caminho.toString());

            if (URL_SCHEMA_CTE_SEFAZ == null) {
                // A missing schema is an unchecked error rather than a conversion rejection.
                throw new RuntimeException(
                        new StringBuilder("Schema CTe-SEFAZ nao encontrado: ").append(caminho.toString()).toString());
            }
        }
        
        return URL_SCHEMA_CTE_SEFAZ;
    }
    
    protected String getVersaoSistema() {
        return "ESALES-OOBJ-CTE-EE";
    }
    
    protected TIPO_EMISSAO getContingenciaAtivada() {
        return null;
    }
    
    protected String converterParaLoteCteSefazString(EMensagemCrua msg) throws ConversaoException {
        // The raw message content is used as the XML text unchanged; overriding this method is the
        // point where other input formats could be translated.
        String xmlSefaz = msg.getConteudo();
        return xmlSefaz;
    }
    
    protected EnviCTeDocument converterParaLoteCteSefaz(EMensagemCrua msg) throws ConversaoException {
        EnviCTeDocument envidoc = null;
        String xmlSefaz = converterParaLoteCteSefazString(msg);
        
        // '<enviCTe' is tested first because a lot also contains '<CTe' inside it; both checks are
        // plain substring tests on the text.
        if (xmlSefaz.contains("<enviCTe")) {
            try {
                XmlOptions xmlOpts  = new XmlOptions();
                xmlOpts.setDocumentType(EnviCTeDocument.type);
                envidoc = EnviCTeDocument.Factory.parse(xmlSefaz, xmlOpts);
                xmlOpts = null;
            } catch (XmlException e) {
                log.debug(new StringBuilder().append("Erro na conversao: ").append(e.getMessage()).toString(), e);
                throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), e.getMessage(), e);
            }
        } else if (xmlSefaz.contains("<CTe")) {
            try {
                XmlOptions xmlOpts  = new XmlOptions();
                xmlOpts.setDocumentType(CTeDocument.type);
                CTeDocument ctedoc = CTeDocument.Factory.parse(xmlSefaz, xmlOpts);
                xmlOpts = null;
                TCTe cte = ctedoc.getCTe();

                // A single CTe is wrapped in a new enviCTe, so the rest of the pipeline always
                // handles a lot.
                envidoc = EnviCTeDocument.Factory.newInstance();
                TEnviCTe envi = envidoc.addNewEnviCTe();
                envi.setCTeArray(new TCTe[]{cte});

                // RandomUtils.nextInt() yields a non-negative int, giving an idLote of up to 10
                // digits; the ERP lot id is still taken from the file name.
                envi.setIdLote(new StringBuilder().append(RandomUtils.nextInt()).toString());
            } catch (XmlException e) {
                throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), e.getMessage(), e);
            }
        } else {
            // Content with neither marker is rejected as a conversion failure.
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), "Arquivo nao é um documento XML de CTe ou de lote de CTe.");
        }

        // Runs for both branches, so every returned document already has its versions set and its
        // keys checked.
        aprumarVersaoCte(envidoc);

        return envidoc;
    }

    protected String getVersao() {
        return VERSAO_CTE_DEFAULT;
    }
    
    protected void aprumarVersaoCte(EnviCTeDocument envidoc) throws ConversaoException {
        envidoc.getEnviCTe().setVersao(getVersao());
        TCTe[] ctes = envidoc.getEnviCTe().getCTeArray();
        for (int i = 0; i < ctes.length; i++) {
            ajustarCTE(ctes[i]);
        }
    }
    
    protected void ajustarCTE(TCTe cte) throws ConversaoException {
        TCTe.InfCte infCte = cte.getInfCte();
        infCte.setVersao(getVersao());
        TCTe.InfCte.Ide ide = infCte.getIde();
        
        // The model is set to 57 whatever the input carried.
        ide.setMod(TModCT.X_57);
        
        //TODO ajustar por tipo de cte?
        if (ide.getDhEmi() == null) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            Date emissionTime = new Date();
            String data = dateFormat.format(emissionTime);
            String time = timeFormat.format(emissionTime);
            ide.setDhEmi(new StringBuilder(data).append("T").append(time).toString());
        }
        ide.setProcEmi(TProcEmi.Enum.forString(CtesNFE.ProcEmissao.APLIC_CONTRIBUINTE.getValue()));
        
        String verProc = new StringBuilder("Oobj-CTE_").append(getVersaoSistema()).toString();
        // verProc is limited to 20 characters; the default prefix plus getVersaoSistema is 27
        // characters, so only its first 20 are kept.
        ide.setVerProc(verProc.length() > 20 ? verProc.substring(0, 20) : verProc);
        
        // Runs after the ide fields are set, so the key is assembled from the adjusted infCte.
        aprumarChaveAcesso(cte);
        aprumarOutros(cte);
    }
    
    protected ChaveAcesso getChaveAcesso(TCTe.InfCte infCte) {
        ChaveAcesso chaveAcesso = new ChaveAcesso(XmlBeanUtil.montarChaveAcesso(infCte));
        return chaveAcesso;
    }
    
    protected void aprumarOutros(TCTe cte) {
        // util para utilizacao dinamica
    }
    
    protected void aprumarChaveAcesso(TCTe cte) throws ConversaoException {

        validarDigitoVerificadorChaveAcesso(cte);
    }
    
    protected void validarDigitoVerificadorChaveAcesso(TCTe cte) throws ConversaoException {
        
        // strch is the 44-character key; its last character (index 43) must equal the first
        // character of the computed check digit.
        String strch = XmlBeanUtil.montarChaveAcesso(cte.getInfCte());
        String dv = XmlBeanUtil.calculaDigitoVerificador(strch);
        
        if (dv.charAt(0) != strch.charAt(43)) {
            throw new ConversaoException(
                    MensagemBuilder.mensagemRejeicaoDigVerificadorInvalido(null, MODELO_ME.CTE), 
                    String.format("Chave %s deveria usar digito verificador %s.", strch, dv));
        }
        
        // The Id is rewritten as 'CTe' plus the key, 3 + 44 = 47 characters, replacing any Id the
        // input carried.
        cte.getInfCte().setId(new StringBuilder().append("CTe").append(strch).toString());
        String id = cte.getInfCte().getId();
        if (StringUtils.isBlank(id) || (id.length() != 47) || !id.substring(3).equals(strch)) {
            throw new ConversaoException(
                    MensagemBuilder.mensagemRejeicaoDigVerificadorChaveCompostaInvalido(null, MODELO_ME.CTE));
        }
    }
    
    /* (non-Javadoc)
     * @see br.com.zenmeren.me.recepcao.Conversor#getPadraoEntradaDefault()
     */
    public String getPadraoEntradaDefault() {
        return getPadraoEntrada();
    }

    public static String getPadraoEntrada() {
        return PADRAO_MSG_ENV_CTE_SEFAZ;
    }

    /* (non-Javadoc)
     * @see br.com.zenmeren.me.recepcao.Conversor#reconhece(br.com.zenmeren.me.entidade.EMensagemCrua)
     */
    public boolean reconhece(EMensagemCrua msg) {
        return s_reconhece(msg);
    }

    public static boolean s_reconhece(EMensagemCrua msg) {
        return reconhecedor.reconhece(msg);
    }

    public ReconhecedorPadraoEntrada getReconhecedor() {
        return reconhecedor;
    }

    public String identificarOriginador(EMensagemCrua msg) {
        // The originator is the emitter CNPJ or CPF read from the raw XML, not from the parsed
        // lot.
        return DFeUtil.extrairCnpjOuCpfEmitDoXml(msg.getConteudo());
    }

    public MODELO_ME getModelo() {
        return MODELO_ME.CTE;
    }
}
