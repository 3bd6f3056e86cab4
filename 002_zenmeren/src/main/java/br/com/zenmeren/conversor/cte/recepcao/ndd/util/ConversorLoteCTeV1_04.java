/*
 * Converts a semicolon-delimited text batch, one record per line keyed by a numeric group code,
 * into the XML of a CT-e submission batch. The static converter entry point builds a fresh
 * instance; its converterLoteNDD splits the text into lines, parses each line's leading code and
 * hands the fields to the matching grupoNNNNN method, which writes them into the XMLBeans tree
 * rooted at enviDoc. The grupo methods share that tree, a few lazily created sub-nodes and a set
 * of index counters, so lines must arrive parent-before-child: a child group whose parent node is
 * missing ends in FalhaArquivoException. After the last line, copy e-mail addresses are merged and
 * the whole document is serialized to a string.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd.util;

import br.com.zenmeren.conversor.cte.ConversorCTeUtil;
import br.com.zenmeren.conversor.txt.FalhaArquivoException;
import br.com.zenmeren.cte.Aereo;
import br.com.zenmeren.cte.Aquav;
import br.com.zenmeren.cte.Duto;
import br.com.zenmeren.cte.EnviCTeDocument;
import br.com.zenmeren.cte.Ferrov;
import br.com.zenmeren.cte.Rodo;
import br.com.zenmeren.cte.TAmb;
import br.com.zenmeren.cte.TCTe;
import br.com.zenmeren.cte.TCodUfIBGE;
import br.com.zenmeren.cte.TDocAssoc;
import br.com.zenmeren.cte.TEndReEnt;
import br.com.zenmeren.cte.TEndeEmi;
import br.com.zenmeren.cte.TEnderFer;
import br.com.zenmeren.cte.TEndereco;
import br.com.zenmeren.cte.TEnviCTe;
import br.com.zenmeren.cte.TFinCTe;
import br.com.zenmeren.cte.TImp;
import br.com.zenmeren.cte.TModCT;
import br.com.zenmeren.cte.TModDoc;
import br.com.zenmeren.cte.TModNF;
import br.com.zenmeren.cte.TModTransp;
import br.com.zenmeren.cte.TUFSemEX;
import br.com.zenmeren.cte.TUf;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.util.Texto;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * 
 * O conversor NDD converte o arquivo texto formato NDD em XML para usar na recepcao.
 * <p>
 * Utilizar o metodo {@link #converter(String)} para converter. 
 *  
 */
public class ConversorLoteCTeV1_04 {
    
    /**
     * Shared logger; only grupo14000 (on its failure path) and grupo15900 (to report the modal
     * version) write to it.
     */
    private static Logger log = Logger.getLogger(ConversorLoteCTeV1_04.class);

    // Bean raiz do TXT convertido.
    private EnviCTeDocument enviDoc = EnviCTeDocument.Factory.newInstance();
    /**
     * Batch-level element: grupo00000, grupo00001 and grupo11100 set its version, lot id, emission
     * type and environment here rather than on the CT-e itself.
     */
    private TEnviCTe envi = enviDoc.addNewEnviCTe();
    /**
     * The batch gets exactly one CTe, created here at construction, and the grupo methods hang
     * their nodes below this single InfCte, so one text batch produces one CT-e.
     */
    private TCTe.InfCte inf = envi.addNewCTe().addNewInfCte();

    // Variaveis usadas para manter referencia para os grupos dos controles dentro dos repeats. 
    // Controle: Controle do grupo aninhado ao verificar onde o grupo atual esta. pegar valor e 
    // somar um sempre que um novo grupo for instanciado. 
    // Inicializar === -1.
    private Integer sizeInfNF         = -1;
    /**
     * Index of the most recent ContQt, advanced after each 15200 line and read by grupo15210 to
     * attach a seal to that container.
     */
    private Integer sizeContQt        = -1;
    /**
     * Index of the most recent road vehicle, advanced after each 16400 line and read by grupo16410
     * to attach the owner to that vehicle.
     */
    private Integer sizeRodoVeic      = -1;
    /**
     * Index of the most recent InfCteComp, advanced after each 23000 line and read by grupo23100,
     * grupo23110 and every 24xxx group, so complement values and taxes land on the last
     * complemented CT-e.
     */
    private Integer sizeInfCTeComp    = -1;
    /**
     * Index of the most recent EmiDocAnt, advanced after each 15310 line and read by grupo15320,
     * grupo15321 and grupo15322.
     */
    private Integer sizeEmiDocAnt     = -1;
    /**
     * Index of the most recent IdDocAnt inside the current EmiDocAnt; it is reset when a new 15310
     * starts, so it counts per emitter rather than across the whole batch.
     */
    private Integer sizeIDDocAnt      = -1;
    /**
     * Index of the most recent road Occ, advanced after each 16200 line; grupo16210 checks it is
     * not negative before using it.
     */
    private Integer sizeRodoOcc       = -1;
    /**
     * Index of the most recent water-modal DetCont, advanced after each 18100 line and read by
     * grupo18110 to grupo18126.
     */
    private Integer sizeAquavDetCont  = -1;
    /**
     * Index of the most recent FerroEnv, advanced after each 19100 line and read by grupo19110 to
     * attach its address.
     */
    private Integer sizeFerrovEnv     = -1;
    /**
     * Index of the most recent DetVag, advanced after each 19300 line and read by grupo19310 to
     * grupo19336.
     */
    private Integer sizeFerrovDetVAG  = -1;
    
	/**
	 * Walks the lines in order, so the order of lines decides the order and nesting of the XML
	 * nodes; the first failing line aborts the whole conversion with no partial result returned.
	 */
	private String converterLoteNDD(String conteudoLote) throws FalhaArquivoException,ConversaoException {
		// The class [\r\n]+ treats LF, CRLF and runs of empty lines as one separator, so
		// "A\r\n\r\nB" gives ["A","B"]; text that starts with a newline still yields an empty
		// first entry, which the blank check below skips.
		String linhas[] = conteudoLote.split("[\\r\\n]+");
        for (int i = 0; i < linhas.length; i++) {
            // Empty and whitespace-only lines are ignored instead of being parsed as a group code.
            if (StringUtils.isBlank(linhas[i])) continue;
            // splitPreserveAllTokens keeps empty fields, so "12130;;" gives ["12130","",""] and
            // every field keeps its position; a plain split would drop the trailing empties and
            // shift nothing but shorten the array.
            String campos[] = StringUtils.splitPreserveAllTokens(linhas[i], ";");
            String grupo      = campos[0];
            // Parsing as int turns "00000" into 0 and "00001" into 1, which is why those two
            // groups are matched as 0 and 1 below; a non-numeric code throws
            // NumberFormatException, which is unchecked and leaves this method as such rather than
            // as FalhaArquivoException.
            int grupoAsInt = Integer.parseInt(grupo);
            switch (grupoAsInt) {
            case 0: grupo00000(campos); break;
            case 1: grupo00001(campos); break;
            case 10000: grupo10000(campos); break;
            case 11000: grupo11000(campos); break;
            case 11100: grupo11100(campos); break;
            case 11110: grupo11110(campos); break;
            case 11120: grupo11120(campos); break;
            case 11121: grupo11121(campos); break;
            case 11200: grupo11200(campos); break;
            case 11300: grupo11300(campos); break;
            case 11310: grupo11310(campos); break;
            case 11311: grupo11311(campos); break;
            case 11320: grupo11320(campos); break;
            case 11321: grupo11321(campos); break;
            case 11322: grupo11322(campos); break;
            case 11323: grupo11323(campos); break;
            case 11327: grupo11327(campos); break;
            case 11328: grupo11328(campos); break;
            case 11329: grupo11329(campos); break;
            case 11340: grupo11340(campos); break;
            case 11350: grupo11350(campos); break;
            case 12000: grupo12000(campos); break;
            case 12010: grupo12010(campos); break;
            case 12100: grupo12100(campos); break;
            case 12110: grupo12110(campos); break;
            // The counter is raised after the call, so once the first 12120 has run sizeInfNF is 0
            // and a following 12121 addresses getInfNFArray(0); a second 12120 moves it to 1.
            case 12120: grupo12120(campos); sizeInfNF = sizeInfNF + 1; break;
            case 12121: grupo12121(campos); break;
            case 12130: grupo12130(campos); break;
            case 12140: grupo12140(campos); break;
            case 12200: grupo12200(campos); break;
            case 12210: grupo12210(campos); break;
            case 12300: grupo12300(campos); break;
            case 12310: grupo12310(campos); break;
            case 12400: grupo12400(campos); break;
            case 12410: grupo12410(campos); break;
            case 12420: grupo12420(campos); break;
            case 13000: grupo13000(campos); break;
            case 13110: grupo13110(campos); break;
            case 14000: grupo14000(campos); break;
            case 14100: grupo14100(campos); break;
            case 14120: grupo14120(campos); break;
            case 14145: grupo14145(campos); break;
            case 14160: grupo14160(campos); break;
            case 14190: grupo14190(campos); break;
            case 14200: grupo14200(campos); break;
            case 14210: grupo14210(campos); break;
            case 14300: grupo14300(campos); break;
            case 15000: grupo15000(campos); break;
            case 15100: grupo15100(campos); break;
            case 15110: grupo15110(campos); break;
            // After the first 15200 sizeContQt is 0, so the next 15210 lines seal container 0
            // until another 15200 arrives.
            case 15200: grupo15200(campos); sizeContQt = sizeContQt + 1; break;
            case 15210: grupo15210(campos); break;
            case 15300: grupo15300(campos); break;
            // A new emitter starts a fresh IdDocAnt count: for 15310, 15320, 15320, 15310, 15320
            // the emitter index goes 0 then 1, and the IdDocAnt index goes 0, 1, then back to -1
            // and up to 0 under the second emitter.
            case 15310: grupo15310(campos); if(sizeIDDocAnt >= 0) sizeIDDocAnt = -1; sizeEmiDocAnt = sizeEmiDocAnt + 1; break;
            // Raised after the IdDocAnt node is added, so 15321 and 15322 lines that follow write
            // into that new node.
            case 15320: grupo15320(campos); sizeIDDocAnt = sizeIDDocAnt + 1; break; 
            case 15321: grupo15321(campos); break;
            case 15322: grupo15322(campos); break;
            case 15400: grupo15400(campos); break;
            case 15900: grupo15900(campos); break;
            case 16000: grupo16000(campos); break;
            // After this, sizeRodoOcc points at the Occ just added, which grupo16210 then extends
            // with its emitter.
            case 16200: grupo16200(campos); sizeRodoOcc = sizeRodoOcc + 1; break;
            case 16210: grupo16210(campos); break;
            case 16300: grupo16300(campos); break;
            // After this, sizeRodoVeic points at the vehicle just added, which grupo16410 then
            // extends with its owner.
            case 16400: grupo16400(campos); sizeRodoVeic = sizeRodoVeic + 1; break;
            case 16410: grupo16410(campos); break;
            case 16500: grupo16500(campos); break;
            case 16600: grupo16600(campos); break;
            case 17000: grupo17000(campos); break;
            case 17100: grupo17100(campos); break;
            case 17200: grupo17200(campos); break;
            case 17210: grupo17210(campos); break;
            case 17220: grupo17220(campos); break;
            case 18000: grupo18000(campos); break;
            case 18050: grupo18050(campos); break;
            // Following 18110 to 18126 lines attach to the DetCont this line just added.
            case 18100: grupo18100(campos); sizeAquavDetCont = sizeAquavDetCont + 1; break;
            case 18110: grupo18110(campos); break;
            case 18120: grupo18120(campos); break;
            case 18123: grupo18123(campos); break;
            case 18126: grupo18126(campos); break;
            case 19000: grupo19000(campos); break;
            case 19050: grupo19050(campos); break;
            // The next 19110 line attaches its address to the FerroEnv this line just added.
            case 19100: grupo19100(campos); sizeFerrovEnv = sizeFerrovEnv + 1;break;
            case 19110: grupo19110(campos); break;
            // Following 19310 to 19336 lines attach to the wagon this line just added.
            case 19300: grupo19300(campos); sizeFerrovDetVAG = sizeFerrovDetVAG + 1;break;
            case 19310: grupo19310(campos); break;
            case 19320: grupo19320(campos); break;
            case 19330: grupo19330(campos); break;
            case 19332: grupo19332(campos); break;
            case 19336: grupo19336(campos); break;
            case 20000: grupo20000(campos); break;
            case 21000: grupo21000(campos); break;
            case 22000: grupo22000(campos); break;
            case 22050: grupo22050(campos); break;
            case 22052: grupo22052(campos); break;
            case 22056: grupo22056(campos); break;	
            case 22100: grupo22100(campos); break;
            case 22110: grupo22110(campos); break;
            case 22111: grupo22111(campos); break;
            case 22112: grupo22112(campos); break;
            case 22113: grupo22113(campos); break;
            case 22120: grupo22120(campos); break;
            // Following 23100, 23110 and 24xxx lines attach to the InfCteComp this line just
            // added.
            case 23000: grupo23000(campos); sizeInfCTeComp = sizeInfCTeComp + 1;break;
            case 23100: grupo23100(campos); break;
            case 23110: grupo23110(campos); break;
            case 24000: grupo24000(campos); break;
            case 24100: grupo24100(campos); break;
            case 24120: grupo24120(campos); break;
            case 24145: grupo24145(campos); break;
            case 24160: grupo24160(campos); break;
            case 24190: grupo24190(campos); break;
            case 24200: grupo24200(campos); break;
            case 24210: grupo24210(campos); break;
            case 24300: grupo24300(campos); break;
            case 25000: grupo25000(campos); break;
            // Nao implementado
            case 50000: case 50150: break; // ignorado
            // Guarantees ide has one EmailCopia node, reusing it if an earlier e-mail line already
            // created it, before the address is added.
            case 50100: instanciaEmailCopia(); grupo50100(campos); break;
            case 50200: grupo50200(campos); break;
            // grupo89001 writes through the emailCopia field, so the node must be created or
            // fetched here first; without it that field would still be null.
            case 89001: instanciaEmailCopia(); grupo89001(campos); break;
            // Essa excecao eh critica. Caso o grupo nao seja reconhecido essa excecao sera lancada para evitar que o arquivo seja processado e o nosso usuario pense que esta perdendo
            // dados no XML.
            default: throw new FalhaArquivoException(String.format("Grupo %s nao reconhecido pelo conversor NDDigital.",grupo));                	   
            }
        }
        
        // Runs only after the loop, so it sees every node filled by all groups, including the
        // e-mail groups.
        ConversorCTeUtil.getInstance().mergeEmailsEnvioAutomatico(inf);
        
        // Serializes the whole document from enviDoc, so the batch attributes set on envi are part
        // of the returned XML.
        return XmlBeanUtil.xmlText(enviDoc);
	}

	
	/**
	 * A new instance per call gives a fresh tree and all counters at -1; the instance state is
	 * never shared between batches.
	 */
	public static String converter(String conteudoLote) throws FalhaArquivoException, ConversaoException {
		return new ConversorLoteCTeV1_04().converterLoteNDD(conteudoLote);
	}
	
    // ------------------------------------------------------------------
    // Metodos que implementam a conversao do grupo - inicio 
    // ------------------------------------------------------------------
	private void grupo00000(String[] campos) throws FalhaArquivoException {
		// The structure string lists the fields in the order they are read and is passed to
		// validarCamposObrigatorios before any field is used; a field the method guards as
		// optional carries a trailing '?'.
		String estrutura = "00000;versao;tpOperacao?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
		// Only the version is stored; tpOperacao is accepted in the structure but not read.
		envi.setVersao(campos[1]);
	}

	private void grupo00001(String[] campos) throws FalhaArquivoException {
		String estrutura = "00001;idLote?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
		// A bare "00001" line splits to a single element, so the length test comes before reading
		// index 1.
		if(campos.length > 1 && StringUtils.isNotBlank(campos[1])){
			// The value is passed to Texto.alinhaDireitaTruncado with 15 and an empty string as
			// its other arguments before being set as the lot id.
			envi.setIdLote(Texto.alinhaDireitaTruncado(campos[1], 15, "")); 	
		}else{
			// A missing or blank lot id falls back to "1".
			envi.setIdLote("1");
		}					
	}

	private void grupo10000(String[] campos) throws FalhaArquivoException {
		// This group carries no data; the line only has to pass validation and adds no node.
		String estrutura = "10000;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
	}

	private void grupo11000(String[] campos) throws FalhaArquivoException {
		// versao and ID are validated but not stored; the InfCte was already created at
		// construction.
		String estrutura = "11000;versao?;ID?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
	}

    /**
     * Field initializers run in textual order, so inf already exists when this line creates the
     * Ide; every group that writes ide therefore finds it even if 11100 has not run.
     */
    private final TCTe.InfCte.Ide ide = inf.addNewIde();
    
	private void grupo11100(String[] campos) throws FalhaArquivoException {
		// Fields are read strictly by position, so an empty optional field must still be present
		// as an empty token to keep later fields aligned.
		String estrutura = "11100;cUF;cCT?;CFOP;natOp;forPag;mod?;serie;nCT;dhEmi;tpImp;tpEmis?;cDV?;tpAmb?;tpCTe;procEmi?;verProc?;refCTE?;cMunEnv;xMunEnv;UFEnv;modal;tpServ;cMunIni;xMunIni;UFIni;cMunFim;xMunFim;UFFim;retira;xDetRetira?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
		// The cursor i moves one step per structure field; optional fields advance it with a
		// separate i++ so it moves whether or not a value was set.
		int i = 1;
	        // The state code goes through TCodUfIBGE.Enum.forString rather than being stored as
	        // text.
	        ide.setCUF( TCodUfIBGE.Enum.forString(campos[i++]));
	        if(StringUtils.isNotBlank	(campos[i])) 	ide.setCCT(campos[i]);							i++;
	        ide.setCFOP 	(campos[i++]);
	        ide.setNatOp	(campos[i++]);
	        ide.setForPag	(TCTe.InfCte.Ide.ForPag.Enum.forString(campos[i++]));
	        // Any non-blank value in the mod position sets the fixed X_57 model; the text of the
	        // field itself is not stored.
	        if(StringUtils.isNotBlank	(campos[i])) 	ide.setMod(TModCT.X_57); 						i++;									
	        ide.setSerie	(campos[i++]);
	        ide.setNCT		(campos[i++]);
	        ide.setDhEmi	(campos[i++]);
	        ide.setTpImp	(TCTe.InfCte.Ide.TpImp.Enum.forString(campos[i++]));
	        // Emission type belongs to the batch element envi, not to ide.
	        envi.setTpEmis	(TEnviCTe.TpEmis.Enum.forString(campos[i++]));
	        if(StringUtils.isNotBlank	(campos[i])) 	ide.setCDV(campos[i]);							i++;
	        // Environment is also stored on envi, next to the emission type.
	        envi.setTpAmb	(TAmb.Enum.forString(campos[i++]));
	        ide.setTpCTe	(TFinCTe.Enum.forString(campos[i++]));
	        																								// procEmi and verProc are skipped: the cursor moves
	        																								// past both without setting anything.
	        																								i++;  //procEmi
	        																								i++;  //verProc
	        if(StringUtils.isNotBlank	(campos[i])) 	ide.setRefCTE(campos[i]);						i++;
	        ide.setCMunEnv	(campos[i++]);
	        ide.setXMunEnv	(campos[i++]);
	        ide.setUFEnv	(TUf.Enum.forString(campos[i++]));
	        ide.setModal	(TModTransp.Enum.forString(campos[i++]));
	        ide.setTpServ	(TCTe.InfCte.Ide.TpServ.Enum.forString(campos[i++]));
	        ide.setCMunIni	(campos[i++]);
	        ide.setXMunIni	(campos[i++]);
	        ide.setUFIni	(TUf.Enum.forString(campos[i++]));
	        ide.setCMunFim	(campos[i++]);
	        ide.setXMunFim	(campos[i++]);
	        ide.setUFFim	(TUf.Enum.forString(campos[i++]));
	        ide.setRetira	(TCTe.InfCte.Ide.Retira.Enum.forString(campos[i++]));
	        // xDetRetira is the last field and may be missing entirely: with the line ending at
	        // retira the array has 30 entries, i is 30, and the length test prevents reading past
	        // the end.
	        if (campos.length > i && StringUtils.isNotBlank	(campos[i])) 	ide.setXDetRetira	(campos[i]);	i++;
	}
	
	private void grupo11110(String[] campos) throws FalhaArquivoException {
		String estrutura = "11110;toma";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
		// forString yields null for a code it does not recognise, in which case no Toma03 node is
		// added at all.
		TCTe.InfCte.Ide.Toma03.Toma.Enum codTomador03 = TCTe.InfCte.Ide.Toma03.Toma.Enum.forString(campos[1]);
		if(codTomador03 != null){
			TCTe.InfCte.Ide.Toma03 toma3 = ide.addNewToma03();
			toma3.setToma(codTomador03);
		}
	}
	
    /**
     * Created on first use and then reused, so 11120 and 11121 write into the same Toma4 whichever
     * of them comes first.
     */
    private TCTe.InfCte.Ide.Toma4 toma4;
	private TCTe.InfCte.Ide.Toma4 getToma4() {
		if(toma4 == null) toma4	= ide.addNewToma4();
		return toma4;
	}

	private void grupo11120(String[] campos) throws FalhaArquivoException {
		String estrutura = "11120;toma;CNPJouCPF;IE?;xNome;xFant?;fone?;email?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
		int i = 1;

		// This local shadows the field; both refer to the node returned by getToma4.
		TCTe.InfCte.Ide.Toma4 toma4 = getToma4();
			toma4.setToma	(TCTe.InfCte.Ide.Toma4.Toma.Enum.forString(campos[i++]));
			// The document type is chosen by length: 14 characters set CNPJ, 11 set CPF, any other
			// non-blank length aborts; isWhitespace is also true for "", so an empty field takes
			// the else branch.
			if(!StringUtils.isWhitespace(campos[i])){
				if(campos[i].length()==14){
					toma4.setCNPJ(campos[i]);																	
				}else if(campos[i].length()==11){
					toma4.setCPF(campos[i]);
				}else{
					throw new FalhaArquivoException("Campo CNPJ/CPF em '11120' nao contem valor valido: CNPJ (14 posicoes) ou CPF (11 posicoes).");
				}
			}else{
				// A blank identifier still produces an empty CNPJ element instead of omitting it.
				toma4.setCNPJ("");
			}																									i++;
			// IE is optional here and left unset when blank.
			if(StringUtils.isNotBlank	(campos[i])) 	toma4.setIE		(campos[i]);					i++;
			toma4.setXNome	(campos[i++]);
			// The trailing optional fields are each guarded by the array length, because the line
			// may end right after xNome.
			if(campos.length > i && StringUtils.isNotBlank	(campos[i])) 	toma4.setXFant	(campos[i]);	i++;										
			if(campos.length > i && StringUtils.isNotBlank	(campos[i])) 	toma4.setFone	(campos[i]);	i++;										
			if(campos.length > i && StringUtils.isNotBlank	(campos[i])) 	toma4.setEmail	(campos[i]);
	}

	private void grupo11121(String[] campos) throws FalhaArquivoException {
		String estrutura = "11121;xLgr;xNum;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			// Uses getToma4, so an address line creates the Toma4 on its own if 11120 has not been
			// seen.
			TEndereco enderToma = getToma4().addNewEnderToma();
			int i = 1;
		    	enderToma.setXLgr(campos[i++]);
		    	enderToma.setNro(campos[i++]);
		    	// xCpl sits between required fields, so only blankness is tested; the later
		    	// required fields keep the index inside the line.
		    	if(StringUtils.isNotBlank(campos[i])) enderToma.setXCpl(campos[i]); 	   						i++;
		    	enderToma.setXBairro(campos[i++]);
		    	enderToma.setCMun(campos[i++]);
		    	enderToma.setXMun(campos[i++]);
		    	if(StringUtils.isNotBlank(campos[i]))	enderToma.setCEP(campos[i]); 	   						i++;	
		    	enderToma.setUF(TUf.Enum.forString(campos[i++]));
		    	// cPais and xPais are trailing and optional, hence the extra length guards.
		    	if(campos.length > i && StringUtils.isNotBlank(campos[i])) enderToma.setCPais(campos[i]);	i++;
		    	if(campos.length > i && StringUtils.isNotBlank(campos[i])) enderToma.setXPais(campos[i]);
	}

	private void grupo11200(String[] campos) throws FalhaArquivoException {
		String estrutura = "11200;dhCont;xJust";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			// Contingency date and justification are both read at fixed positions 1 and 2.
			ide.setDhCont(campos[1]);
			ide.setXJust(campos[2]);
	}
	
	/**
	 * Lazily created Compl shared by 11300, the flow groups, 11320, 11340, 11350 and 50200, so all
	 * of them fill one Compl node.
	 */
	private TCTe.InfCte.Compl compl;
	private TCTe.InfCte.Compl getCompl() {
		if(compl == null) compl	= inf.addNewCompl();
		return compl;
	}
	
	private void grupo11300(String[] campos) throws FalhaArquivoException {
		String estrutura = "11300;xCaracAd?;xCaracSer?;xEmi?;origCalc?;destCalc?;xObs?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TCTe.InfCte.Compl compl = getCompl();
			int i = 1;
				// Every field is optional and guarded the same way, so "11300;;;xEmi" sets only
				// xEmi and leaves the rest absent.
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) compl.setXCaracAd(campos[i]);	i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) compl.setXCaracSer(campos[i]);	i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) compl.setXEmi(campos[i]);		i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) compl.setOrigCalc(campos[i]); 	i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) compl.setDestCalc(campos[i]); 	i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) compl.setXObs(campos[i]);		i++;
	}

    /**
     * Lazily created Fluxo under the shared Compl, so 11310 and each 11311 write into the same
     * flow.
     */
    private TCTe.InfCte.Compl.Fluxo fluxo;
	private TCTe.InfCte.Compl.Fluxo getFluxo() {
		if(fluxo == null) fluxo	= getCompl().addNewFluxo();
		return fluxo;
	}
	
	private void grupo11310(String[] campos) throws FalhaArquivoException {
		String estrutura = "11310;xOrig?;xDest?;xRota?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TCTe.InfCte.Compl.Fluxo fluxo = getFluxo();
			int i=1;
			if(campos.length > i && StringUtils.isNotBlank(campos[i])) fluxo.setXOrig(campos[i]);		i++;
			if(campos.length > i && StringUtils.isNotBlank(campos[i])) fluxo.setXDest(campos[i]);		i++;
			if(campos.length > i && StringUtils.isNotBlank(campos[i])) fluxo.setXRota(campos[i]);
	}
	
	private void grupo11311(String[] campos) throws FalhaArquivoException {
		String estrutura = "11311;xPass?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			// A blank xPass adds nothing; each non-blank 11311 line appends one more Pass.
			if(campos.length > 1 && StringUtils.isNotBlank(campos[1])){
				TCTe.InfCte.Compl.Fluxo.Pass pass = getFluxo().addNewPass();
					pass.setXPass(campos[1]);
			}
	}
	
	/**
	 * Holds the Entrega added by the latest 11320 line; grupo11321 to grupo11329 dereference it
	 * directly, so they need an 11320 before them.
	 */
	private TCTe.InfCte.Compl.Entrega entrega;
	private void grupo11320(String[] campos) throws FalhaArquivoException {
		String estrutura = "11320;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			// Each 11320 adds a new Entrega and repoints the field, so later date and time lines
			// attach to the newest one.
			entrega	= getCompl().addNewEntrega();
	}
	
	private void grupo11321(String[] campos) throws FalhaArquivoException {
		String estrutura = "11321;tpPer";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			// The SemData period is always set to the constant X_0; the tpPer field of the line is
			// only validated.
			entrega.addNewSemData().setTpPer(TCTe.InfCte.Compl.Entrega.SemData.TpPer.X_0);	
			
	}
	
    private void grupo11322(String[] campos) throws FalhaArquivoException {
        String estrutura = "11322;tpPer;dProg";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
            TCTe.InfCte.Compl.Entrega.ComData comData = entrega.addNewComData();
            int i=1;
            	// Here the period type comes from the line through forString, followed by the
            	// scheduled date.
            	comData.setTpPer(TCTe.InfCte.Compl.Entrega.ComData.TpPer.Enum.forString(campos[i++]));
		    	comData.setDProg(campos[i]);
    }		
	
    private void grupo11323(String[] campos) throws FalhaArquivoException {
        String estrutura = "1323;tpPer;dIni;dFim";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	// Period-type delivery: type, start date and end date are read in that order.
        	TCTe.InfCte.Compl.Entrega.NoPeriodo noPeriodo = entrega.addNewNoPeriodo();
            int i=1;
        		noPeriodo.setTpPer(TCTe.InfCte.Compl.Entrega.NoPeriodo.TpPer.Enum.forString(campos[i++]));
        		noPeriodo.setDIni(campos[i++]);
        		noPeriodo.setDFim(campos[i]);

    }
    
    private void grupo11327(String[] campos) throws FalhaArquivoException {
        String estrutura = "11327;tpHor";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	// As with SemData, the SemHora type is set to the constant X_0 and the line's tpHor is
        	// only validated.
        	entrega.addNewSemHora().setTpHor(TCTe.InfCte.Compl.Entrega.SemHora.TpHor.X_0);
    }
    
    private void grupo11328(String[] campos) throws FalhaArquivoException {
        String estrutura = "11238;tpHor;hProg";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	TCTe.InfCte.Compl.Entrega.ComHora comHora = entrega.addNewComHora();
            int i=1;
            	// Fixed-time delivery: the type comes from the line, then the scheduled hour.
            	comHora.setTpHor(TCTe.InfCte.Compl.Entrega.ComHora.TpHor.Enum.forString(campos[i++]));
        		comHora.setHProg(campos[i]);

    }
    
    private void grupo11329(String[] campos) throws FalhaArquivoException {
        String estrutura = "11329;tpHor;hIni;hFim";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	TCTe.InfCte.Compl.Entrega.NoInter noInter = entrega.addNewNoInter();
            int i=1;
        		// Interval delivery: type, start hour and end hour, read in that order.
        		noInter.setTpHor(TCTe.InfCte.Compl.Entrega.NoInter.TpHor.Enum.forString(campos[i++]));
        		noInter.setHIni(campos[i++]);
        		noInter.setHFim(campos[i]);

    }

    private void grupo11340(String[] campos) throws FalhaArquivoException {
        String estrutura = "11340;xCampo;xTexto";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
            // Each 11340 line appends another ObsCont entry; 50200 appends to the same list.
            TCTe.InfCte.Compl.ObsCont obsCont = getCompl().addNewObsCont();
                obsCont.setXCampo(campos[1]);
                obsCont.setXTexto(campos[2]);
    }
    
    private void grupo11350(String[] campos) throws FalhaArquivoException {
        String estrutura = "11350;xCampo;xTexto";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
            // Each 11350 line appends another ObsFisco entry to the shared Compl.
            TCTe.InfCte.Compl.ObsFisco obsFisco = getCompl().addNewObsFisco();
                obsFisco.setXCampo(campos[1]);
                obsFisco.setXTexto(campos[2]);
    }

    private void grupo12000(String[] campos) throws FalhaArquivoException {
        String estrutura = "12000;CNPJ;IE;xNome;xFant?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
            // Each 12000 line adds an Emit; grupo12010 later reads it back through inf.getEmit.
            TCTe.InfCte.Emit emit = inf.addNewEmit();
            int i=1;
                emit.setCNPJ(campos[i++]);
                // A whitespace or empty IE is written as an empty string, so the IE element is
                // present either way.
                if(StringUtils.isWhitespace(campos[i])){ 
                	emit.setIE("");																								
                }else{
                	emit.setIE(campos[i]);										
                }					
                i++;
    			emit.setXNome(campos[i++]);
                if(campos.length > i && StringUtils.isNotBlank(campos[i])) emit.setXFant(campos[i]);
    }

    private void grupo12010(String[] campos) throws FalhaArquivoException {
        String estrutura = "12010;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;fone?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
            // The address attaches to the Emit from grupo12000, which must precede this line.
            TEndeEmi endereco = inf.getEmit().addNewEnderEmit();
            int i=1;
                endereco.setXLgr(campos[i++]);
                endereco.setNro(campos[i++]);
                if(StringUtils.isNotBlank(campos[i]))endereco.setXCpl(campos[i]);					   	i++;
                endereco.setXBairro(campos[i++]);
                endereco.setCMun(campos[i++]);
                endereco.setXMun(campos[i++]);
                if(StringUtils.isNotBlank(campos[i]))endereco.setCEP(campos[i]);					 	i++;
                // The emitter address uses TUFSemEX for its state, unlike the other addresses,
                // which use TUf.
                endereco.setUF(TUFSemEX.Enum.forString(campos[i++]));
                if(campos.length > i && StringUtils.isNotBlank(campos[i]))endereco.setFone(campos[i]); 	i++;
    }

    private void grupo12100(String[] campos) throws FalhaArquivoException {
        String estrutura = "12100;CNPJouCPF?;IE;xNome;xFant?;fone?;email?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			// Adds the sender node that 12110 to 12140 later reach through inf.getRem.
			TCTe.InfCte.Rem rem = inf.addNewRem();
			int i=1;
				if(!StringUtils.isWhitespace(campos[i])){
					if(campos[i].length()==14){
						rem.setCNPJ(campos[i]);																	
					}else if(campos[i].length()==11){
						rem.setCPF(campos[i]);
					}else{
						// A non-blank identifier of any length other than 14 or 11 aborts the
						// batch instead of being stored.
						throw new FalhaArquivoException("Campo CNPJ/CPF em '12100' nao contem valor valido: CNPJ (14 posi\u00c3coes) ou CPF (11 posicoes).");
					}
				}else{
					rem.setCNPJ("");
				}																							i++;
    			// IE is read as required here, unlike the optional IE of the recipient in 12400.
    			rem.setIE(campos[i++]);
    			rem.setXNome(campos[i++]);
                if(campos.length > i && StringUtils.isNotBlank(campos[i])) rem.setXFant(campos[i]);i++;
                if(campos.length > i && StringUtils.isNotBlank(campos[i])) rem.setFone(campos[i]);	i++;
                if(campos.length > i && StringUtils.isNotBlank(campos[i])) rem.setEmail(campos[i]);
    }

    private void grupo12110(String[] campos) throws FalhaArquivoException {
        String estrutura = "12110;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			int i=1;
			TEndereco enderRem;
				try {
					// Without a preceding 12100, getRem yields null; the resulting
					// NullPointerException is turned into a FalhaArquivoException naming the
					// missing group.
					enderRem = inf.getRem().addNewEnderReme();
				} catch (NullPointerException e) {
					throw new FalhaArquivoException("grupo 12100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12110");
				}
				enderRem.setXLgr(campos[i++]);
				enderRem.setNro(campos[i++]);
				if(StringUtils.isNotBlank(campos[i]))enderRem.setXCpl(campos[i]); 		   					i++;
				enderRem.setXBairro(campos[i++]);
				enderRem.setCMun(campos[i++]);
				enderRem.setXMun(campos[i++]);
				if(StringUtils.isNotBlank(campos[i]))enderRem.setCEP(campos[i]); 		   					i++;	
				enderRem.setUF(TUf.Enum.forString(campos[i++]));
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) enderRem.setCPais(campos[i]); 	i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) enderRem.setXPais(campos[i]);
    }

    private void grupo12120(String[] campos) throws FalhaArquivoException {
        String estrutura = "12120;nRoma?;nPed?;mod;serie;nDoc;dEmi;vBC;vICMS;vBCST;vST;vProd;vNF;nCFOP;nPeso?;PIN?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TCTe.InfCte.Rem.InfNF infNF;
			try {
				// Each 12120 line appends one InfNF to the sender; the dispatcher then raises
				// sizeInfNF so 12121 can find it.
				infNF = inf.getRem().addNewInfNF();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 12100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12120");
			}
			int i = 1;
				// nRoma and nPed lead the line and are optional, so they are only tested for
				// blankness.
				if(StringUtils.isNotBlank(campos[i]))infNF.setNRoma(campos[i]);							i++;	
				if(StringUtils.isNotBlank(campos[i]))infNF.setNPed(campos[i]);							i++;
				infNF.setMod(TModNF.Enum.forString(campos[i++]));
				infNF.setSerie(campos[i++]);
				infNF.setNDoc(campos[i++]);
				infNF.setDEmi(campos[i++]);
				infNF.setVBC(campos[i++]);
				infNF.setVICMS(campos[i++]);
				infNF.setVBCST(campos[i++]);
				infNF.setVST(campos[i++]);
				infNF.setVProd(campos[i++]);
				infNF.setVNF(campos[i++]);
				infNF.setNCFOP(campos[i++]);
				// nPeso and PIN close the line and may be absent, hence the length guards.
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) infNF.setNPeso(campos[i]); 	i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) infNF.setPIN(campos[i]);
    }

    private void grupo12121(String[] campos) throws FalhaArquivoException {
        String estrutura = "12121;CNPJouCPF;xNome;xLgr;nro;xCpl?;xBairro;cMun;xMun;UF";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TEndReEnt enderRet = null;
			try {
				// Uses the index of the last InfNF: a 12121 with no 12120 before it has sizeInfNF
				// at -1, and getInfNFArray(-1) raises IndexOutOfBoundsException, which is caught
				// here together with the null sender case.
				enderRet = inf.getRem().getInfNFArray(sizeInfNF).addNewLocRet();
			} catch (NullPointerException | IndexOutOfBoundsException e) {
				throw new FalhaArquivoException("grupo 12120 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12121");
			}
			int i = 1;
				// Unlike the other identifier checks there is no blank branch here, so an empty
				// field has length 0 and aborts.
				if(campos[i].length()==14){
					enderRet.setCNPJ(campos[i]);																	
				}else if(campos[i].length()==11){
					enderRet.setCPF(campos[i]);
				}else{
					throw new FalhaArquivoException("Campo CNPJ/CPF em '12121' nao contem valor valido: CNPJ (14 posicoes) ou CPF (11 posicoes).");
				}																															i++;
				enderRet.setXNome(campos[i++]);
				enderRet.setXLgr(campos[i++]);
				enderRet.setNro(campos[i++]);
				if(StringUtils.isNotBlank(campos[i])) enderRet.setXCpl(campos[i]); 		   					i++;
				enderRet.setXBairro(campos[i++]);
				enderRet.setCMun(campos[i++]);
				enderRet.setXMun(campos[i++]);
				enderRet.setUF(TUf.Enum.forString(campos[i++]));
			
    }

    private void grupo12130(String[] campos) throws FalhaArquivoException {
        String estrutura = "12130;chave;PIN?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TCTe.InfCte.Rem.InfNFe infNFe;
			try {
				// Each 12130 line appends one electronic invoice key to the sender.
				infNFe = inf.getRem().addNewInfNFe();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 12100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12130");
			}
			infNFe.setChave(campos[1]);
			// PIN is the only optional field and sits at index 2 when present.
			if(campos.length > 2 && StringUtils.isNotBlank(campos[2])) infNFe.setPIN(campos[2]);
    }

    private void grupo12140(String[] campos) throws FalhaArquivoException {
        String estrutura = "12140;tpDoc;descOutros?;nDoc?;dEmi?;vDocFisc?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TCTe.InfCte.Rem.InfOutros infOutros;
			try {
				// Each 12140 line appends one other-document entry to the sender.
				infOutros = inf.getRem().addNewInfOutros();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 12100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12140");
			}
			int i = 1;
				// Only the document type is required; the remaining four fields are each guarded
				// for length and blankness.
				infOutros.setTpDoc(TCTe.InfCte.Rem.InfOutros.TpDoc.Enum.forString(campos[i++]));
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) infOutros.setDescOutros(campos[i]); 	i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) infOutros.setNDoc(campos[i]); 			i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) infOutros.setDEmi(campos[i]); 			i++;	
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) infOutros.setVDocFisc(campos[i]); 		
    }

    private void grupo12200(String[] campos) throws FalhaArquivoException {
        String estrutura = "12200;CNPJouCPF;IE;xNome;fone?;email?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			// Adds the dispatcher node read back by 12210; a second 12200 adds another one.
			TCTe.InfCte.Exped exped = inf.addNewExped();
			int i=1;
				if(!StringUtils.isWhitespace(campos[i])){
					if(campos[i].length()==14){
						exped.setCNPJ(campos[i]);																	
					}else if(campos[i].length()==11){
						exped.setCPF(campos[i]);
					}else{
						throw new FalhaArquivoException("Campo CNPJ/CPF em '12200' nao contem valor valido: CNPJ (14 posicoes) ou CPF (11 posicoes).");
					}
				}else{
					exped.setCNPJ("");
				}																							i++;
							
				exped.setIE(campos[i++]);
				exped.setXNome(campos[i++]);
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) exped.setFone(campos[i]);  i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) exped.setEmail(campos[i]); 
    }

    private void grupo12210(String[] campos) throws FalhaArquivoException {
        String estrutura = "12210;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TEndereco enderExped;
			try {
				// The address needs a 12200 line before it; a missing Exped surfaces as a null and
				// becomes FalhaArquivoException.
				enderExped = inf.getExped().addNewEnderExped();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 12210 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12210");
			}
			int i=1;
				enderExped.setXLgr(campos[i++]);							
				enderExped.setNro(campos[i++]);								
				if(StringUtils.isNotBlank(campos[i])) enderExped.setXCpl(campos[i]); 	 	 				i++;	
				enderExped.setXBairro(campos[i++]);							
				enderExped.setCMun(campos[i++]);		
				enderExped.setXMun(campos[i++]);		 
				if(StringUtils.isNotBlank(campos[i])) enderExped.setCEP(campos[i]);  		 				i++;	
				enderExped.setUF(TUf.Enum.forString(campos[i++])); 	 
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) enderExped.setCPais(campos[i]);	 	i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) enderExped.setXPais(campos[i]);
    }

    private void grupo12300(String[] campos) throws FalhaArquivoException {
        String estrutura = "12300;CNPJouCPF;IE;xNome;fone?;email?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			// Adds the receiver node read back by 12310.
			TCTe.InfCte.Receb receb	= inf.addNewReceb();
				int i = 1;
				if(!StringUtils.isWhitespace(campos[i])){
					if(campos[i].length()==14){
						receb.setCNPJ(campos[i]);																	
					}else if(campos[i].length()==11){
						receb.setCPF(campos[i]);
					}else{
						throw new FalhaArquivoException("Campo CNPJ/CPF em '12300' nao contem valor valido: CNPJ (14 posicoes) ou CPF (11 posicoes).");
					}
				}else{
					receb.setCNPJ("");
				}																							i++;
				receb.setIE(campos[i++]);
				receb.setXNome(campos[i++]);
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) receb.setFone(campos[i]);  	i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) receb.setEmail(campos[i]); 
    }

    private void grupo12310(String[] campos) throws FalhaArquivoException {
        String estrutura = "12310;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TEndereco enderReceb;
			try {
				// Attaches to the receiver from grupo12300; a missing receiver becomes
				// FalhaArquivoException.
				enderReceb = inf.getReceb().addNewEnderReceb();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 12300 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12310");
			}
			int i=1;
				enderReceb.setXLgr(campos[i++]);
				enderReceb.setNro(campos[i++]);
				if(StringUtils.isNotBlank(campos[i])) enderReceb.setXCpl(campos[i]); 		   					i++;
				enderReceb.setXBairro(campos[i++]);
				enderReceb.setCMun(campos[i++]);
				enderReceb.setXMun(campos[i++]);
				if(StringUtils.isNotBlank(campos[i])) enderReceb.setCEP(campos[i]); 		   					i++;	
				enderReceb.setUF(TUf.Enum.forString(campos[i++]));
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) enderReceb.setCPais(campos[i]); 	i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) enderReceb.setXPais(campos[i]);	i++;

    }

    private void grupo12400(String[] campos) throws FalhaArquivoException {
        String estrutura = "12400;CNPJouCPF;IE?;xNome;fone?;ISUF?;email?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			// Adds the recipient node read back by 12410 and 12420.
			TCTe.InfCte.Dest dest = inf.addNewDest();
			int i = 1;
				if(!StringUtils.isWhitespace(campos[i])){
					if(campos[i].length()==14){
						dest.setCNPJ(campos[i]);																	
					}else if(campos[i].length()==11){
						dest.setCPF(campos[i]);
					}else{
						throw new FalhaArquivoException("Campo CNPJ/CPF em '12400' nao contem valor valido: CNPJ (14 posicoes) ou CPF (11 posicoes).");
					}
				}else{
					dest.setCNPJ("");
				}                                                                                                                  						i++;
				// The recipient's IE is optional, unlike the IE of sender, dispatcher and
				// receiver.
				if(StringUtils.isNotBlank(campos[i])) dest.setIE(campos[i]);	                                 					i++;
				dest.setXNome(campos[i++]);
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) dest.setFone(campos[i]);							i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) dest.setISUF(campos[i]);	                     		i++; 
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) dest.setEmail(campos[i]);  
    }

    private void grupo12410(String[] campos) throws FalhaArquivoException {
        String estrutura = "12410;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TEndereco enderDest;
			try {
				// Attaches the address to the recipient from grupo12400.
				enderDest = inf.getDest().addNewEnderDest();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 12400 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12410");
			}
			int i=1;
				enderDest.setXLgr(campos[i++]);
				enderDest.setNro(campos[i++]);
				if(StringUtils.isNotBlank(campos[i])) enderDest.setXCpl(campos[i]); 		   					i++;
				enderDest.setXBairro(campos[i++]);
				enderDest.setCMun(campos[i++]);
				enderDest.setXMun(campos[i++]);
				if(StringUtils.isNotBlank(campos[i]))enderDest.setCEP(campos[i]); 		   					i++;	
				enderDest.setUF(TUf.Enum.forString(campos[i++]));
				if(campos.length > i && StringUtils.isNotBlank(campos[i]))enderDest.setCPais(campos[i]);	i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i]))enderDest.setXPais(campos[i]);
    }

    private void grupo12420(String[] campos) throws FalhaArquivoException {
        String estrutura = "12420;CNPJouCPF;xNome;xLgr;nro;xCpl?;xBairro;cMun;xMun;UF";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TEndReEnt enderRet;
			try {
				// Adds the delivery location under the recipient; a missing recipient becomes
				// FalhaArquivoException.
				enderRet = inf.getDest().addNewLocEnt(); 
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 12400 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12420");
			}	
				int i=1;
				// As in 12121, a blank identifier has length 0 and aborts rather than producing an
				// empty CNPJ.
				if(campos[i].length()==14){
					enderRet.setCNPJ(campos[i]);																	
				}else if(campos[i].length()==11){
					enderRet.setCPF(campos[i]);
				}else{
					throw new FalhaArquivoException("Campo CNPJ/CPF em '12420' nao contem valor valido: CNPJ (14 posicoes) ou CPF (11 posicoes).");
				}																															i++;
				enderRet.setXNome(campos[i++]);
				enderRet.setXLgr(campos[i++]);
				enderRet.setNro(campos[i++]);
				if(StringUtils.isNotBlank(campos[i])) enderRet.setXCpl(campos[i]);													i++;
				enderRet.setXBairro(campos[i++]);
				enderRet.setCMun(campos[i++]);	
				enderRet.setXMun(campos[i++]);	
				enderRet.setUF(TUf.Enum.forString(campos[i++]));
    }

    private void grupo13000(String[] campos) throws FalhaArquivoException {
        String estrutura = "13000;vTPrest;vRec";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			// Adds the service value node that each 13110 line extends with one component.
			TCTe.InfCte.VPrest	vPrest = inf.addNewVPrest();
				vPrest.setVTPrest(campos[1]);
				vPrest.setVRec(campos[2]);
    }

    private void grupo13110(String[] campos) throws FalhaArquivoException {
        String estrutura = "13110;xNome;vComp";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TCTe.InfCte.VPrest.Comp comp;
			try {
				// Each 13110 line appends one component; a missing 13000 turns the null into
				// FalhaArquivoException.
				comp = inf.getVPrest().addNewComp();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 13000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 13110");
			}
				comp.setXNome(campos[1]);
				comp.setVComp(campos[2]);
    }

    private void grupo14000(String[] campos) throws FalhaArquivoException {
        String estrutura = "14000;vTotTrib?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			// Adds Imp and its ICMS child together, so the 141xx groups can go straight to
			// getImp().getICMS().
			inf.addNewImp().addNewICMS();
			TCTe.InfCte.Imp imp;
			try {
				imp = inf.getImp();
			} catch (NullPointerException e) {
				log.error("Erro na conversao do grupo '14000': n\u00e3o informado, ou estah fora da ordem.", e);
				throw new FalhaArquivoException("Erro na conversao do grupo '14000': n\u00e3o informado, ou estah fora da ordem.");			
			}
				// The total tax value is optional and only set when non-blank.
				if(StringUtils.isNotBlank(campos[1])) imp.setVTotTrib(campos[1]);
    }

	private void grupo14100(String[] campos) throws FalhaArquivoException {
        String estrutura = "14100;CST;vBC;pICMS;vICMS";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TImp.ICMS00 	icms00;
			try {
				// Each ICMS variant group adds its own child under the single ICMS node created by
				// 14000.
				icms00 = inf.getImp().getICMS().addNewICMS00();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14100", e);
			}
			int i=1;
				icms00.setCST(TImp.ICMS00.CST.Enum.forString(campos[i++]));
				icms00.setVBC(campos[i++]);
				icms00.setPICMS(campos[i++]);
				icms00.setVICMS(campos[i]);
    }

	private void grupo14120(String[] campos) throws FalhaArquivoException {
        String estrutura = "14120;CST;pRedBC;vBC;pICMS;vICMS";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TImp.ICMS20 	icms20;
			try {
				icms20 = inf.getImp().getICMS().addNewICMS20();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14120");
			}
				int i=1;
				icms20.setCST(TImp.ICMS20.CST.Enum.forString(campos[i++]));
				// ICMS20 reads pRedBC as a required field, unlike ICMS90 and the OutraUF variant
				// where it is optional.
				icms20.setPRedBC(campos[i++]);
				icms20.setVBC(campos[i++]);
				icms20.setPICMS(campos[i++]);
				icms20.setVICMS(campos[i]);
    }
    
    private void grupo14145(String[] campos) throws FalhaArquivoException {
        String estrutura = "14145;CST";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TImp.ICMS45 	icms45;
			try {
				icms45 = inf.getImp().getICMS().addNewICMS45();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14145");
			}
				// ICMS45 carries only the CST code.
				icms45.setCST(TImp.ICMS45.CST.Enum.forString(campos[1]));
    }
    
	private void grupo14160(String[] campos) throws FalhaArquivoException {
        String estrutura = "14160;CST;vBCSTRet;vICMSSTRet;pICMSSTRet;vCred?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TImp.ICMS60 	icms60;
			try {
				icms60 = inf.getImp().getICMS().addNewICMS60();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14160");
			}
				int i=1;
				icms60.setCST(TImp.ICMS60.CST.Enum.forString(campos[i++]));
				icms60.setVBCSTRet(campos[i++]);
				icms60.setVICMSSTRet(campos[i++]);
				icms60.setPICMSSTRet(campos[i++]);
				// vCred is trailing and optional, hence the length guard.
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) icms60.setVCred(campos[i]);
    }

	private void grupo14190(String[] campos) throws FalhaArquivoException {
        String estrutura = "14190;CST;pRedBC?;vBC;pICMS;vICMS;vCred?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TImp.ICMS90 	icms90;
			try {
				icms90 = inf.getImp().getICMS().addNewICMS90();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14190");
			}
				int i = 1;
				icms90.setCST(TImp.ICMS90.CST.Enum.forString(campos[i++]));
				// pRedBC is optional here, so only blankness is tested and the cursor moves on
				// either way.
				if(StringUtils.isNotBlank(campos[i])) icms90.setPRedBC(campos[i]); i++;
				icms90.setVBC(campos[i++]);
				icms90.setPICMS(campos[i++]);
				icms90.setVICMS(campos[i++]);
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) icms90.setVCred(campos[i]);
    }
	
	private void grupo14200(String[] campos) throws FalhaArquivoException {
        String estrutura = "14200;CST;pRedBCOutraUF?;vBCOutraUF;pICMSOutraUF;vICMSOutraUF";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TImp.ICMSOutraUF icmsOutraUF;
			try {
				icmsOutraUF = inf.getImp().getICMS().addNewICMSOutraUF();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14200");
			}
				int i = 1;
				icmsOutraUF.setCST(TImp.ICMSOutraUF.CST.Enum.forString(campos[i++]));
				// pRedBCOutraUF is optional; the other three values are required.
				if(StringUtils.isNotBlank(campos[i])) icmsOutraUF.setPRedBCOutraUF(campos[i]); i++;
				icmsOutraUF.setVBCOutraUF(campos[i++]);
				icmsOutraUF.setPICMSOutraUF(campos[i++]);
				icmsOutraUF.setVICMSOutraUF(campos[i]);
    }

	private void grupo14210(String[] campos) throws FalhaArquivoException {
        String estrutura = "14210;indSN";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TImp.ICMSSN 	icmsSN;
			try {
				icmsSN = inf.getImp().getICMS().addNewICMSSN();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14210");
			}
				// The simples indicator is always written as the constant X_1; indSN from the line
				// is only validated.
				icmsSN.setIndSN(TImp.ICMSSN.IndSN.X_1);
    }

	private void grupo14300(String[] campos) throws FalhaArquivoException {
        String estrutura = "14300;infAdFisco?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	// Nothing is written for a blank value; the 14000 parent is only needed when there is
        	// text to store.
        	if(campos.length > 1 && StringUtils.isNotBlank(campos[1])){
        		try {
					inf.getImp().setInfAdFisco(campos[1]);
				} catch (NullPointerException e) {
					throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14300");
				}
			}
    }

	private void grupo15000(String[] campos) throws FalhaArquivoException {
        String estrutura = "15000;";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			// Creates InfCTeNorm, the parent every 15xxx to 22xxx group reaches through
			// inf.getInfCTeNorm().
			inf.addNewInfCTeNorm();
    }

	private void grupo15100(String[] campos) throws FalhaArquivoException {
        String estrutura = "15100;vCarga?;proPred;xOutCat?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TCTe.InfCte.InfCTeNorm.InfCarga infCarga;
			try {
				infCarga = inf.getInfCTeNorm().addNewInfCarga();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 15000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15100");			
			}
				int i = 1;
				// vCarga is optional; proPred after it is required.
				if(StringUtils.isNotBlank(campos[i])) infCarga.setVCarga(campos[i]); i++;
				infCarga.setProPred(campos[i++]);
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) infCarga.setXOutCat(campos[i]);
    }

    private void grupo15110(String[] campos) throws FalhaArquivoException {
        String estrutura = "15110;cUnid;tpMed;qCarga";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TCTe.InfCte.InfCTeNorm.InfCarga.InfQ infQ;
			try {
				 // Each 15110 line appends one quantity to the cargo created by 15100.
				 infQ =	inf.getInfCTeNorm().getInfCarga().addNewInfQ();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 15100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15110");
			}
				int i = 1;
				infQ.setCUnid(TCTe.InfCte.InfCTeNorm.InfCarga.InfQ.CUnid.Enum.forString(campos[i++]));
				infQ.setTpMed(campos[i++]);
				infQ.setQCarga(campos[i]);
    }

	private void grupo15200(String[] campos) throws FalhaArquivoException {
        String estrutura = "15200;nCont;dPrev?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TCTe.InfCte.InfCTeNorm.ContQt contQt;
			try {
				// Each 15200 adds a container; the dispatcher then moves sizeContQt to it.
				contQt = inf.getInfCTeNorm().addNewContQt();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 15000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15200");
			}
				int i = 1;
					contQt.setNCont(campos[i++]);
					if(campos.length > i && StringUtils.isNotBlank(campos[i])) contQt.setDPrev(campos[i]);
    }

	private void grupo15210(String[] campos) throws FalhaArquivoException {
        String estrutura = "15210;nLacre";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			TCTe.InfCte.InfCTeNorm.ContQt.LacContQt lacre;
			try {
				// Uses sizeContQt to seal the most recent container.
				lacre = inf.getInfCTeNorm().getContQtArray(sizeContQt).addNewLacContQt();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 15200 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15210");
			}
				lacre.setNLacre(campos[1]);
    }

	private void grupo15300(String[] campos) throws FalhaArquivoException {
        String estrutura = "15300;";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			try {
				// Adds the DocAnt node that 15310 extends with emitters.
				inf.getInfCTeNorm().addNewDocAnt();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 15000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15300");
			}
    }

	private void grupo15310(String[] campos) throws FalhaArquivoException {
        String estrutura = "15310;CNPJouCPF;IE?;UF?;xNome";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt emiDoc;
                try {
                    // Each 15310 appends an emitter; the dispatcher then raises sizeEmiDocAnt and
                    // resets sizeIDDocAnt.
                    emiDoc = inf.getInfCTeNorm().getDocAnt().addNewEmiDocAnt();
                } catch (NullPointerException e) {
    				throw new FalhaArquivoException("grupo 15300 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15310");
                }
     
			int i = 1;			
                // Same CNPJ/CPF length rule as the other identifier fields: 14 gives CNPJ, 11
                // gives CPF, blank gives an empty CNPJ.
                if(!StringUtils.isWhitespace(campos[i])){
                    if(campos[i].length()==14){
                        emiDoc.setCNPJ(campos[i]);																	
                    }else if(campos[i].length()==11){
                    	emiDoc.setCPF(campos[i]);
                    }else{
                        throw new FalhaArquivoException("Campo CNPJ/CPF em '15310' nao contem valor valido: CNPJ (14 posicoes) ou CPF (11 posicoes).");
                    }
                }else{
                	emiDoc.setCNPJ("");
                }									i++;
				if(StringUtils.isNotBlank(campos[i])) emiDoc.setIE(campos[i]); 	i++;
				// UF is optional and converted through TUf only when non-blank.
				if(StringUtils.isNotBlank(campos[i])) emiDoc.setUF(TUf.Enum.forString(campos[i])); 		i++;
				emiDoc.setXNome(campos[i]); 
    }

	private void grupo15320(String[] campos) throws FalhaArquivoException {
        String estrutura = "15320;";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			try {
				// Adds an IdDocAnt under the current emitter, selected by sizeEmiDocAnt; the
				// dispatcher then raises sizeIDDocAnt to point at it.
				inf.getInfCTeNorm().getDocAnt().getEmiDocAntArray(sizeEmiDocAnt).addNewIdDocAnt();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 15310 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15320");
			}
    }
	private void grupo15321(String[] campos) throws FalhaArquivoException {
        String estrutura = "15321;tpDoc;serie;subser?;nDoc;dEmi";

        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntPap docPap;
                try {
                    // Both counters select the target: the emitter by sizeEmiDocAnt and, within
                    // it, the IdDocAnt by sizeIDDocAnt.
                    docPap = inf.getInfCTeNorm().getDocAnt().getEmiDocAntArray(sizeEmiDocAnt).getIdDocAntArray(sizeIDDocAnt).addNewIdDocAntPap();
                } catch (NullPointerException e) {
    				throw new FalhaArquivoException("grupo 15320 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15321");
                }
     
		    	int i = 1;			
		    	docPap.setTpDoc(TDocAssoc.Enum.forString(campos[i++]));
		    	docPap.setSerie(campos[i++]);			
		    	// subser is optional; nDoc and dEmi follow as required fields.
		    	if(StringUtils.isNotBlank(campos[i]))docPap.setSubser(campos[i]); 	i++;
		    	docPap.setNDoc(campos[i++]);
	        	docPap.setDEmi(campos[i++]);
    }

	private void grupo15322(String[] campos) throws FalhaArquivoException {
        String estrutura = "15322;chave";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			try {
				// Same two-level lookup as 15321, adding an electronic document key instead of a
				// paper reference.
				inf.getInfCTeNorm().getDocAnt().getEmiDocAntArray(sizeEmiDocAnt).getIdDocAntArray(sizeIDDocAnt).addNewIdDocAntEle().setChave(campos[1]);
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 15320 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15322", e);
			}
    }

	private void grupo15400(String[] campos) throws FalhaArquivoException {
        String estrutura = "15400;respSeg;xSeg?;nApol?;nAver?;vCarga?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
	        TCTe.InfCte.InfCTeNorm.Seg seg;
	        try {
	            // Each 15400 line appends one insurance entry.
	            seg = inf.getInfCTeNorm().addNewSeg();
	        } catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 15000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15400");
	        }
    	
		    	int i = 1;			
		    	// Only the responsible party is required; the four remaining fields are each
		    	// guarded.
		    	seg.setRespSeg(TCTe.InfCte.InfCTeNorm.Seg.RespSeg.Enum.forString(campos[i++]));
		    	if(campos.length > i && StringUtils.isNotBlank(campos[i]))seg.setXSeg(campos[i]); 	i++;
		    	if(campos.length > i && StringUtils.isNotBlank(campos[i]))seg.setNApol(campos[i]); 	i++;
		    	if(campos.length > i && StringUtils.isNotBlank(campos[i]))seg.setNAver(campos[i]); 	i++;
		    	if(campos.length > i && StringUtils.isNotBlank(campos[i]))seg.setVCarga(campos[i]); 	i++;
    }

	private void grupo15900(String[] campos) throws FalhaArquivoException {
        String estrutura = "15900;versaoModal";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        
        // The modal version is only logged; it is not stored in the XML.
        log.info("versao do modal informada: "+campos[1]);
		
        // Creates InfModal, the parent reached by the road, air, water, rail and pipeline groups.
        inf.getInfCTeNorm().addNewInfModal();
    }
	
	private void grupo16000(String[] campos) throws FalhaArquivoException {
        String estrutura = "16000;RNTRC;dPrev;lota;CIOT?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Rodo rodo;
        	try {
				// Adds the road modal; a missing InfModal surfaces as a null and becomes
				// FalhaArquivoException.
				rodo = inf.getInfCTeNorm().getInfModal().addNewRodo();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 16000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16000", e);
			}
				int i = 1;
				rodo.setRNTRC(campos[i++]);
				rodo.setDPrev(campos[i++]);
				rodo.setLota(Rodo.Lota.Enum.forString(campos[i++]));
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) rodo.setCIOT(campos[i]);		
    }
	
	private void grupo16200(String[] campos) throws FalhaArquivoException {
        String estrutura = "16200;serie?;nOcc;dEmi";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Rodo.Occ occ;
        	try {
				// Each 16200 appends one Occ; the dispatcher then moves sizeRodoOcc to it.
				occ = inf.getInfCTeNorm().getInfModal().getRodo().addNewOcc();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 16200 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16200");
			}
        		int i = 1;
        		if(StringUtils.isNotBlank(campos[i])) occ.setSerie(campos[i]);		i++;
                occ.setNOcc(campos[i++]);
                occ.setDEmi(campos[i]);
    }

	private void grupo16210(String[] campos) throws FalhaArquivoException {
        String estrutura = "16210;CNPJ;cInt?;IE;UF;fone?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Rodo.Occ.EmiOcc emiOcc;
        	try {
        		// The counter is checked first, so a 16210 with no 16200 before it gets a clear
        		// message instead of an index lookup with -1.
        		if(sizeRodoOcc < 0) throw new FalhaArquivoException("grupo 16200 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16210");
				emiOcc = inf.getInfCTeNorm().getInfModal().getRodo().getOccArray(sizeRodoOcc).addNewEmiOcc();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 16210 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16210");
			}
				int i = 1;
				emiOcc.setCNPJ(campos[i++]);
				// cInt is optional; the IE and UF after it are required.
				if(StringUtils.isNotBlank(campos[i])) emiOcc.setCInt(campos[i]); 					i++;
				emiOcc.setIE(campos[i++]);
				emiOcc.setUF(TUf.Enum.forString(campos[i++]));
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) emiOcc.setFone(campos[i]); 
    }    
		
	private void grupo16300(String[] campos) throws FalhaArquivoException {
        String estrutura = "16300;CNPJForn;nCompra;CNPJPg";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Rodo.ValePed vale;
        	try {
				// Each 16300 line appends one toll voucher to the road modal.
				vale = inf.getInfCTeNorm().getInfModal().getRodo().addNewValePed();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 16300 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16300");
			}
				int i = 1;
				vale.setCNPJForn(campos[i++]);
				vale.setNCompra(campos[i++]);
				// CNPJPg is written only when present and non-blank.
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) vale.setCNPJPg(campos[i]); 					
    }
	
	private void grupo16400(String[] campos) throws FalhaArquivoException {
        String estrutura = "16400;cInt?;RENAVAM;placa;tara;capKG;capM3;tpProp;tpVeic;tpRod;tpCar;UF";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Rodo.Veic veic;
             try {
				// Each 16400 appends a vehicle; the dispatcher then moves sizeRodoVeic to it.
				veic = inf.getInfCTeNorm().getInfModal().getRodo().addNewVeic();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 16000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16400");
			}
            	int i = 1;
				// cInt is the only optional field; the remaining ten are read in fixed order.
				if(StringUtils.isNotBlank(campos[i])) veic.setCInt(campos[i]); 					i++;
    			veic.setRENAVAM(campos[i++]);
                veic.setPlaca(campos[i++]);
                veic.setTara(campos[i++]);
                veic.setCapKG(campos[i++]);
                veic.setCapM3(campos[i++]);
                veic.setTpProp(Rodo.Veic.TpProp.Enum.forString(campos[i++]));
                veic.setTpVeic(Rodo.Veic.TpVeic.Enum.forString(campos[i++]));
    	    	veic.setTpRod(Rodo.Veic.TpRod.Enum.forString(campos[i++]));
                veic.setTpCar(Rodo.Veic.TpCar.Enum.forString(campos[i++]));
                veic.setUF(TUf.Enum.forString(campos[i]));
    }

	private void grupo16410(String[] campos) throws FalhaArquivoException {
        String estrutura = "16410;CNPJouCPF;RNTRC;xNome;IE?;UF?;tpProp";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Rodo.Veic.Prop prop;
        	try {
				// The owner attaches to the vehicle selected by sizeRodoVeic.
				prop = inf.getInfCTeNorm().getInfModal().getRodo().getVeicArray(sizeRodoVeic).addNewProp();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 16400 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16410");
			}
        		int i = 1;
				if(!StringUtils.isWhitespace(campos[i])){
					if(campos[i].length()==14){
						prop.setCNPJ(campos[i]);																	
					}else if(campos[i].length()==11){
						prop.setCPF(campos[i]);
					}else{
						throw new FalhaArquivoException("Campo CNPJ/CPF em '16410' nao contem valor valido: CNPJ (14 posicoes) ou CPF (11 posicoes).");
					}
				}else{
					prop.setCNPJ("");
				}																							i++;
				prop.setRNTRC(campos[i++]);
				prop.setXNome(campos[i++]);
                // IE and UF are optional in the middle of the line; tpProp after them is required.
                if(StringUtils.isNotBlank(campos[i])) prop.setIE(campos[i]); 					i++;
                if(StringUtils.isNotBlank(campos[i])) prop.setUF(TUf.Enum.forString(campos[i])); i++;
                prop.setTpProp(Rodo.Veic.Prop.TpProp.Enum.forString(campos[i++]));
    }
	
	private void grupo16500(String[] campos) throws FalhaArquivoException {
        String estrutura = "16500;nLacre";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Rodo.LacRodo lacre;
        	try {
				// Each 16500 line appends one seal to the road modal.
				lacre = inf.getInfCTeNorm().getInfModal().getRodo().addNewLacRodo();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 16000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16500");
			}
        		lacre.setNLacre(campos[1]);
    }
	
	private void grupo16600(String[] campos) throws FalhaArquivoException {
        String estrutura = "16600;xNome;CPF";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Rodo.Moto moto;
        	try {
				// Each 16600 line appends one driver with name and CPF.
				moto = inf.getInfCTeNorm().getInfModal().getRodo().addNewMoto();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 16000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16600");
			}
        		int i = 1;
        		moto.setXNome(campos[i++]);
        		moto.setCPF(campos[i]);		
    }
	
    private void grupo17000(String[] campos) throws FalhaArquivoException {
        String estrutura = "17000;nMinu?;nOCA?;dPrev;xLAgEmi?;IdT?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Aereo aereo;
        	try {
				// Adds the air modal under InfModal created by 15900.
				aereo = inf.getInfCTeNorm().getInfModal().addNewAereo();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 15900 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 17000");
			}
        		int i = 1;
        		// nMinu and nOCA are optional and lead the line; dPrev after them is required.
        		if(StringUtils.isNotBlank(campos[i])) aereo.setNMinu(campos[i]); i++;
        		if(StringUtils.isNotBlank(campos[i])) aereo.setNOCA(campos[i]); 	i++;
        		aereo.setDPrev(campos[i++]);
        		if(campos.length > i && StringUtils.isNotBlank(campos[i])) aereo.setXLAgEmi(campos[i]); i++;
        		if(campos.length > i && StringUtils.isNotBlank(campos[i])) aereo.setIdT(campos[i]);
     }

    private void grupo17100(String[] campos) throws FalhaArquivoException {
        String estrutura = "17100;CL;cTar?;vTar";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Aereo.Tarifa tarifa;
        	try {
				// Each 17100 line adds a tariff to the air modal from 17000.
				tarifa = inf.getInfCTeNorm().getInfModal().getAereo().addNewTarifa();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 17000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 17100");
			}
        		int i = 1;
        		tarifa.setCL(campos[i++]);
        		// cTar is optional; vTar closes the line.
        		if(StringUtils.isNotBlank(campos[i])) tarifa.setCTar(campos[i]); i++;
        		tarifa.setVTar(campos[i]);
     }

    private void grupo17200(String[] campos) throws FalhaArquivoException {
        String estrutura = "17200;xDime?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	try {
				// Adds NatCarga with its xDime; 17210 and 17220 later reach it through
				// getNatCarga.
				inf.getInfCTeNorm().getInfModal().getAereo().addNewNatCarga().setXDime(campos[1]);
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 17000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 17200");
			}
     }
    
    private void grupo17210(String[] campos) throws FalhaArquivoException {
        String estrutura = "17210;cInfManu";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	try {
				// Each 17210 adds one handling code, converted through forString, to the NatCarga
				// from 17200.
				inf.getInfCTeNorm().getInfModal().getAereo().getNatCarga().addCInfManu(Aereo.NatCarga.CInfManu.Enum.forString(campos[1]));
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 17200 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 17210");
			}
     }

    private void grupo17220(String[] campos) throws FalhaArquivoException {
        String estrutura = "17220;cIMP";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	try {
				// Each 17220 adds one code to the same NatCarga as raw text.
				inf.getInfCTeNorm().getInfModal().getAereo().getNatCarga().addCIMP(campos[1]);
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 17200 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 17220");
			}
     }
	
	private void grupo18000(String[] campos) throws FalhaArquivoException {
        String estrutura = "18000;vPrest;vAFRMM;nBooking?;nCtrl?;xNavio;nViag?;direc;prtEmb?;prtTrans?;prtDest?;tpNav?;irin";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Aquav aquav;
        	try {
				// Adds the water modal under InfModal from 15900.
				aquav = inf.getInfCTeNorm().getInfModal().addNewAquav();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 15900 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18000", e);
			}
				int i = 1;
				aquav.setVPrest(campos[i++]);
				aquav.setVAFRMM(campos[i++]);
				// Optional and required fields alternate here, so each optional one is tested for
				// blankness while the cursor advances regardless.
				if(StringUtils.isNotBlank(campos[i])) 	aquav.setNBooking(campos[i]); 					i++;
				if(StringUtils.isNotBlank(campos[i])) 	aquav.setNCtrl(campos[i]); 						i++;
				aquav.setXNavio(campos[i++]);
				if(StringUtils.isNotBlank(campos[i])) 	aquav.setNViag(campos[i]);						i++;
				aquav.setDirec(Aquav.Direc.Enum.forString(campos[i++]));
				if(StringUtils.isNotBlank(campos[i])) 	aquav.setPrtEmb(campos[i]); 					i++;
				if(StringUtils.isNotBlank(campos[i])) 	aquav.setPrtTrans(campos[i]); 					i++;
				if(StringUtils.isNotBlank(campos[i])) 	aquav.setPrtDest(campos[i]);				 	i++;
				if(StringUtils.isNotBlank(campos[i])) 	aquav.setTpNav(Aquav.TpNav.Enum.forString(campos[i])); i++;
				// irin is the last required field, read at the final cursor position.
				aquav.setIrin(campos[i]);
     }

	private void grupo18050(String[] campos) throws FalhaArquivoException {
        String estrutura = "18050;xBalsa";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	try {
				// Each 18050 line appends one barge name to the water modal.
				inf.getInfCTeNorm().getInfModal().getAquav().addNewBalsa().setXBalsa(campos[1]);
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 18000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18050");
			}
     }
	
    private void grupo18100(String[] campos) throws FalhaArquivoException {
        String estrutura = "18100;nCont";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	try {
				// Each 18100 appends a container; the dispatcher then moves sizeAquavDetCont to
				// it.
				inf.getInfCTeNorm().getInfModal().getAquav().addNewDetCont().setNCont(campos[1]);
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 18000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18100");
			}
        	
     }

	private void grupo18110(String[] campos) throws FalhaArquivoException {
        String estrutura = "18110;nLacre";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	try {
				// The seal attaches to the container selected by sizeAquavDetCont.
				inf.getInfCTeNorm().getInfModal().getAquav().getDetContArray(sizeAquavDetCont).addNewLacre().setNLacre(campos[1]);
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 18100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18110");
			}
     }

	private void grupo18120(String[] campos) throws FalhaArquivoException {
        String estrutura = "18120;";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	try {
				// Adds the InfDoc node that 18123 and 18126 extend for the same container.
				inf.getInfCTeNorm().getInfModal().getAquav().getDetContArray(sizeAquavDetCont).addNewInfDoc();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 18100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18120");
			}
     }
	
	private void grupo18123(String[] campos) throws FalhaArquivoException {
        String estrutura = "18123;serie;nDoc;unidRat?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Aquav.DetCont.InfDoc.InfNF infNF;
        	try {
				// Each 18123 appends one paper invoice to the InfDoc of the current container.
				infNF = inf.getInfCTeNorm().getInfModal().getAquav().getDetContArray(sizeAquavDetCont).getInfDoc().addNewInfNF();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 18120 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18123");
			}
        		int i = 1;
				infNF.setSerie(campos[i++]);
				infNF.setNDoc(campos[i++]);
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) infNF.setUnidRat(campos[i]);
     }

	private void grupo18126(String[] campos) throws FalhaArquivoException {
        String estrutura = "18126;chave;unidRat?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Aquav.DetCont.InfDoc.InfNFe infNFe;
        	try {
				// Each 18126 appends one electronic invoice key to the same InfDoc.
				infNFe = inf.getInfCTeNorm().getInfModal().getAquav().getDetContArray(sizeAquavDetCont).getInfDoc().addNewInfNFe();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 18120 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18123");
			}
        		int i = 1;
				infNFe.setChave(campos[i++]);
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) infNFe.setUnidRat(campos[i]);
     }

	private void grupo19000(String[] campos) throws FalhaArquivoException {
        String estrutura = "19000;tpTraf;fluxo;idTrem?;vFrete";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Ferrov ferrov;
        	try {
				// Adds the rail modal under InfModal from 15900.
				ferrov = inf.getInfCTeNorm().getInfModal().addNewFerrov();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 15900 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19000");
			}
				int i = 1;
				ferrov.setTpTraf(Ferrov.TpTraf.Enum.forString(campos[i++]));
				ferrov.setFluxo(campos[i++]);
				// idTrem is optional; vFrete closes the line.
				if(StringUtils.isNotBlank(campos[i])) ferrov.setIdTrem(campos[i]); i++;
				ferrov.setVFrete(campos[i]);
     }
	
	private void grupo19050(String[] campos) throws FalhaArquivoException {
        String estrutura = "19050;respFat;ferrEmi";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Ferrov.TrafMut trafMut;
        	try {
				// Both mutual-traffic fields are enums converted through forString.
				trafMut = inf.getInfCTeNorm().getInfModal().getFerrov().addNewTrafMut();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 19000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19050");
			}
        		trafMut.setRespFat(Ferrov.TrafMut.RespFat.Enum.forString(campos[1]));
        		trafMut.setFerrEmi(Ferrov.TrafMut.FerrEmi.Enum.forString(campos[2]));
     }
	
	private void grupo19100(String[] campos) throws FalhaArquivoException {
        String estrutura = "19100;CNPJ;cInt?;IE?;xNome";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Ferrov.FerroEnv ferEnv;
        	try {
				// Each 19100 appends a FerroEnv; the dispatcher then moves sizeFerrovEnv to it.
				ferEnv = inf.getInfCTeNorm().getInfModal().getFerrov().addNewFerroEnv();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 19000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19100");
			}
        		int i = 1;
        		ferEnv.setCNPJ(campos[i++]);
        		if(StringUtils.isNotBlank(campos[i])) ferEnv.setCInt(campos[i]); i++;
        		if(StringUtils.isNotBlank(campos[i])) ferEnv.setIE(campos[i]);   i++;
        		ferEnv.setXNome(campos[i]);
     }

	private void grupo19110(String[] campos) throws FalhaArquivoException {
        String estrutura = "19110;xLgr;nro?;xCpl?;xBairro?;cMun;xMun;CEP;UF";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	TEnderFer endFer;
        	try {
				// The address attaches to the FerroEnv selected by sizeFerrovEnv.
				endFer = inf.getInfCTeNorm().getInfModal().getFerrov().getFerroEnvArray(sizeFerrovEnv).addNewEnderFerro();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 19100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19110");
			}
        		int i = 1;
        		endFer.setXLgr(campos[i++]);						
        		// nro, xCpl and xBairro are optional; cMun, xMun, CEP and UF after them are
        		// required.
        		if(StringUtils.isNotBlank(campos[i])) endFer.setNro(campos[i]); i++;
        		if(StringUtils.isNotBlank(campos[i])) endFer.setXCpl(campos[i]); i++;
        		if(StringUtils.isNotBlank(campos[i])) endFer.setXBairro(campos[i]); i++;
        		endFer.setCMun(campos[i++]);
        		endFer.setXMun(campos[i++]);
        		endFer.setCEP(campos[i++]);
        		endFer.setUF(TUf.Enum.forString(campos[i]));
     }
	
	private void grupo19300(String[] campos) throws FalhaArquivoException {
        String estrutura = "19300;nVag;Cap?;tpVag?;pesoR;pesoBC";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Ferrov.DetVag detVag;
        	try {
				// Each 19300 appends a wagon; the dispatcher then moves sizeFerrovDetVAG to it.
				detVag = inf.getInfCTeNorm().getInfModal().getFerrov().addNewDetVag();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 19000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19300");
			}
        		int i = 1;
        		detVag.setNVag(campos[i++]);
        		if(StringUtils.isNotBlank(campos[i])) detVag.setCap(campos[i]); i++;
        		if(StringUtils.isNotBlank(campos[i])) detVag.setTpVag(campos[i]);i++;
        		detVag.setPesoR(campos[i++]);
        		detVag.setPesoBC(campos[i]);
     }
	
	private void grupo19310(String[] campos) throws FalhaArquivoException {
        String estrutura = "19310;nLacre";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	try {
				// The seal attaches to the wagon selected by sizeFerrovDetVAG.
				inf.getInfCTeNorm().getInfModal().getFerrov().getDetVagArray(sizeFerrovDetVAG).addNewLacDetVag().setNLacre(campos[1]);
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 19300 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19310");
			}
     }
	
	private void grupo19320(String[] campos) throws FalhaArquivoException {
        String estrutura = "19320;nCont;dPrev?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Ferrov.DetVag.ContVag contVag;
        	try {
				// Each 19320 appends a container to the current wagon; dPrev is optional at index
				// 2.
				contVag = inf.getInfCTeNorm().getInfModal().getFerrov().getDetVagArray(sizeFerrovDetVAG).addNewContVag();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 19300 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19320");
			}
        		contVag.setNCont(campos[1]);
        		if(campos.length > 2 && StringUtils.isNotBlank(campos[2])) contVag.setDPrev(campos[2]);
     }
	
	private void grupo19330(String[] campos) throws FalhaArquivoException {
        String estrutura = "19330;";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
	        try {
				// Adds the RatVag node that 19332 and 19336 extend for the same wagon.
				inf.getInfCTeNorm().getInfModal().getFerrov().getDetVagArray(sizeFerrovDetVAG).addNewRatVag();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 19300 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19330");
			}
     }
	
	private void grupo19332(String[] campos) throws FalhaArquivoException {
        String estrutura = "19332;serie;nDoc;pesoRat";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Ferrov.DetVag.RatVag.RatNF ratNF;
        	try {
				// Each 19332 appends one paper invoice apportionment to the current wagon's
				// RatVag.
				ratNF = inf.getInfCTeNorm().getInfModal().getFerrov().getDetVagArray(sizeFerrovDetVAG).getRatVag().addNewRatNF();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 19330 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19332");
			}
        		int i = 1;
        		ratNF.setSerie(campos[i++]);
        		ratNF.setNDoc(campos[i++]);
        		ratNF.setPesoRat(campos[i]);
     }
	
	private void grupo19336(String[] campos) throws FalhaArquivoException {
        String estrutura = "19336;chave;pesoRat";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Ferrov.DetVag.RatVag.RatNFe ratNFe;
        	try {
				// Each 19336 appends one electronic invoice apportionment to the same RatVag.
				ratNFe = inf.getInfCTeNorm().getInfModal().getFerrov().getDetVagArray(sizeFerrovDetVAG).getRatVag().addNewRatNFe();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 19330 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19336");
			}
        		int i = 1;
				ratNFe.setChave(campos[i++]);
				ratNFe.setPesoRat(campos[i]);
     }
	
	private void grupo20000(String[] campos) throws FalhaArquivoException {
        String estrutura = "20000;vTar?;dIni;dFim";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	Duto duto;
        	try {
				// Adds the pipeline modal under InfModal from 15900.
				duto = inf.getInfCTeNorm().getInfModal().addNewDuto();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 15900 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 20000", e);
			}
        		int i = 1;
        		if(StringUtils.isNotBlank(campos[i])) duto.setVTar(campos[i]); i++;
        		duto.setDIni(campos[i++]);
        		duto.setDFim(campos[i]);
     }
	
	private void grupo21000(String[] campos) throws FalhaArquivoException {
        String estrutura = "21000;nONU;xNomeAE;xClaRisco;grEmb?;qTotProd;qVolTipo?;pontoFulgor?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	TCTe.InfCte.InfCTeNorm.Peri peri;
        	try {
				// Each 21000 line appends one dangerous-goods entry to InfCTeNorm.
				peri = inf.getInfCTeNorm().addNewPeri();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 15000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 21000");
			}
        		int i = 1;
        		peri.setNONU(campos[i++]);
        		peri.setXNomeAE(campos[i++]);
        		peri.setXClaRisco(campos[i++]);
        		if(StringUtils.isNotBlank(campos[i])) peri.setGrEmb(campos[i]); i++;
        		peri.setQTotProd(campos[i++]);
        		// qVolTipo and pontoFulgor are trailing and optional, hence the length guards.
        		if(campos.length > i && StringUtils.isNotBlank(campos[i]))peri.setQVolTipo(campos[i]); i++;
        		if(campos.length > i && StringUtils.isNotBlank(campos[i]))peri.setPontoFulgor(campos[i]);
     }

	private void grupo22000(String[] campos) throws FalhaArquivoException {
        String estrutura = "22000;chassi;cCor;xCor;cMod;vUnit;vFrete";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	TCTe.InfCte.InfCTeNorm.VeicNovos veicNovo;
        	try {
				// Each 22000 line appends one new vehicle with six required fields.
				veicNovo = inf.getInfCTeNorm().addNewVeicNovos();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 15000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 22000");
			}
        		int i = 1;
        		
				veicNovo.setChassi(campos[i++]);
        		veicNovo.setCCor(campos[i++]);
        		veicNovo.setXCor(campos[i++]);
        		veicNovo.setCMod(campos[i++]);
        		veicNovo.setVUnit(campos[i++]);
        		veicNovo.setVFrete(campos[i]);
     }
	
	private void grupo22050(String[] campos) throws FalhaArquivoException {
        String estrutura = "22050;";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	try {
				// This block catches any exception, not only a null, and reports it as a missing
				// 15000.
				inf.getInfCTeNorm().addNewCobr();
			} catch (Exception e) {
				throw new FalhaArquivoException("grupo 15000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 22050");
			}
     }

	private void grupo22052(String[] campos) throws FalhaArquivoException {
        String estrutura = "22052;nFat;vOrig;vDesc;vLiq";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	TCTe.InfCte.InfCTeNorm.Cobr.Fat fat;
        	try {
				// Adds the invoice to the Cobr from 22050; all four fields are optional and
				// guarded.
				fat = inf.getInfCTeNorm().getCobr().addNewFat();
			} catch (Exception e) {
				throw new FalhaArquivoException("grupo 22050 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 22052");
			}
        		int i = 1;
        		if(campos.length > i && StringUtils.isNotBlank(campos[i])) fat.setNFat(campos[i]);
				i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) fat.setVOrig(campos[i]);
				i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) fat.setVDesc(campos[i]);
				i++;
				if(campos.length > i && StringUtils.isNotBlank(campos[i])) fat.setVLiq(campos[i]);
     }
   
	private void grupo22056(String[] campos) throws FalhaArquivoException {
        String estrutura = "22056;nDup;dVenc;vDup";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	TCTe.InfCte.InfCTeNorm.Cobr.Dup dup;
        	try {
				// Each 22056 line appends one installment to the same Cobr.
				dup = inf.getInfCTeNorm().getCobr().addNewDup();
			} catch (Exception e) {
				throw new FalhaArquivoException("grupo 22050 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 22056");
			}
        		int i = 1;
        		if(campos.length > i && StringUtils.isNotBlank(campos[i])) dup.setNDup(campos[i]);
                i++;
                if(campos.length > i && StringUtils.isNotBlank(campos[i])) dup.setDVenc(campos[i]); 
                i++;
                if(campos.length > i && StringUtils.isNotBlank(campos[i])) dup.setVDup(campos[i]); 
    }

	private void grupo22100(String[] campos) throws FalhaArquivoException {
        String estrutura = "22100;chCTe";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	TCTe.InfCte.InfCTeNorm.InfCteSub cteSub;
        	try {
				// Adds the substitution node that 22110 to 22120 reach through getInfCteSub.
				cteSub = inf.getInfCTeNorm().addNewInfCteSub();
			} catch (Exception e) {
				throw new FalhaArquivoException("grupo 15000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 22100");
			}
        		cteSub.setChCte(campos[1]);
     }

	private void grupo22110(String[] campos) throws FalhaArquivoException {
        String estrutura = "22110;";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	try {
				// Adds TomaICMS, which 22111, 22112 and 22113 then fill.
				inf.getInfCTeNorm().getInfCteSub().addNewTomaICMS();
			} catch (Exception e) {
				throw new FalhaArquivoException("grupo 22100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 22110");
			}
     }
	
	private void grupo22111(String[] campos) throws FalhaArquivoException {
        String estrutura = "22111;refNFe";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	try {
				// Stores the referenced NF-e key on the TomaICMS from 22110.
				inf.getInfCTeNorm().getInfCteSub().getTomaICMS().setRefNFe(campos[1]);
			} catch (Exception e) {
				throw new FalhaArquivoException("grupo 22110 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 22111");
			}
     }
	
	private void grupo22112(String[] campos) throws FalhaArquivoException {
        String estrutura = "22112;CNPJ;mod;serie;subserie?;nro;valor;dEmi";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS.RefNF refNF;
        	try {
				// Adds a referenced paper document; only subserie is optional.
				refNF = inf.getInfCTeNorm().getInfCteSub().getTomaICMS().addNewRefNF();
			} catch (Exception e) {
				throw new FalhaArquivoException("grupo 22110 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 22112");
			}
        		int i = 1;
        		refNF.setCNPJ(campos[i++]);
                refNF.setMod(TModDoc.Enum.forString(campos[i++]));
                refNF.setSerie(campos[i++]);
                if(StringUtils.isNotBlank(campos[i])) refNF.setSubserie(campos[i]);	i++;
                refNF.setNro(campos[i++]);
                refNF.setValor(campos[i++]);
                refNF.setDEmi(campos[i++]);
    }

	private void grupo22113(String[] campos) throws FalhaArquivoException {
        String estrutura = "22113;refCTe";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	try {
				// Stores the referenced CT-e key on the same TomaICMS.
				inf.getInfCTeNorm().getInfCteSub().getTomaICMS().setRefCte(campos[1]);
			} catch (Exception e) {
				throw new FalhaArquivoException("grupo 22110 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 22113");
			}
     }
	
	private void grupo22120(String[] campos) throws FalhaArquivoException {
        String estrutura = "22120;refCteAnu";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	try {
				// Adds TomaNaoICMS directly under the substitution node with the cancelled CT-e
				// key.
				inf.getInfCTeNorm().getInfCteSub().addNewTomaNaoICMS().setRefCteAnu(campos[1]);
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 22100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 22120");
			}
     }

	private void grupo23000(String[] campos) throws FalhaArquivoException {
        String estrutura = "23000;chave";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
			// Each 23000 appends an InfCteComp with its key; the dispatcher then moves
			// sizeInfCTeComp to it.
			inf.addNewInfCteComp().setChave(campos[1]);
     }
	
	private void grupo23100(String[] campos) throws FalhaArquivoException {
        String estrutura = "23100;vTPrest";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	try {
				// The value node attaches to the complement selected by sizeInfCTeComp.
				inf.getInfCteCompArray(sizeInfCTeComp).addNewVPresComp().setVTPrest(campos[1]);
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 23000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 23100");
			}
     }
	
	private void grupo23110(String[] campos) throws FalhaArquivoException {
        String estrutura = "23110;xNome;comp";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	TCTe.InfCte.InfCteComp.VPresComp.CompComp compComp;
        	try {
				// Each 23110 appends one component to the value node from 23100.
				compComp = inf.getInfCteCompArray(sizeInfCTeComp).getVPresComp().addNewCompComp();
			} catch (NullPointerException e) {
				throw new FalhaArquivoException("grupo 23100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 23110");
			}
        		compComp.setXNome(campos[1]);
        		compComp.setVComp(campos[2]);
     }
	
    private void grupo24000(String[] campos) throws FalhaArquivoException {
        String estrutura = "24000;vTotTrib?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
            // Adds ImpComp and its ICMSComp together on the current complement, so the 241xx and
            // 242xx groups can go straight to getICMSComp().
            inf.getInfCteCompArray(sizeInfCTeComp).addNewImpComp().addNewICMSComp();
            TCTe.InfCte.InfCteComp.ImpComp impComp;
            try {
                impComp = inf.getInfCteCompArray(sizeInfCTeComp).getImpComp();
            } catch (NullPointerException e) {
                throw new FalhaArquivoException("grupo 23000 n\u00e3o informado, ou esth fora da ordem. n\u00e3o ha como converter o grupo 24000");           
            }
                    if(StringUtils.isNotBlank(campos[1])) impComp.setVTotTrib(campos[1]);
    }

    private void grupo24100(String[] campos) throws FalhaArquivoException {
        String estrutura = "24100;CST;vBC;pICMS;vICMS";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
            TImp.ICMS00 icms00;
            try {
                // The 24xxx groups repeat the 14xxx tax layout but write under the current
                // complement's ICMSComp instead of the main Imp.
                icms00 = inf.getInfCteCompArray(sizeInfCTeComp).getImpComp().getICMSComp().addNewICMS00();
            } catch (NullPointerException e) {
                throw new FalhaArquivoException("grupo 24000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 24100");
            }
    			int i = 1;
                icms00.setCST(TImp.ICMS00.CST.Enum.forString(campos[i++]));
                icms00.setVBC(campos[i++]);
                icms00.setPICMS(campos[i++]);
                icms00.setVICMS(campos[i]);
    }
    
    private void grupo24120(String[] campos) throws FalhaArquivoException {
        String estrutura = "24120;CST;pRedBCvBC;pICMS;vICMS";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
            TImp.ICMS20  icms20;
            try {
                icms20 = inf.getInfCteCompArray(sizeInfCTeComp).getImpComp().getICMSComp().addNewICMS20();
            } catch (NullPointerException e) {
                throw new FalhaArquivoException("grupo 24000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 24120");
            }
                int i=1;
                icms20.setCST(TImp.ICMS20.CST.Enum.forString(campos[i++]));
                // As in 14120, pRedBC is read as a required field.
                icms20.setPRedBC(campos[i++]);
                icms20.setVBC(campos[i++]);
                icms20.setPICMS(campos[i++]);
                icms20.setVICMS(campos[i]);
    }
    
    private void grupo24145(String[] campos) throws FalhaArquivoException {
        String estrutura = "24145;CST";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
            TImp.ICMS45  icms45;
            try {
                icms45 = inf.getInfCteCompArray(sizeInfCTeComp).getImpComp().getICMSComp().addNewICMS45();
            } catch (NullPointerException e) {
                throw new FalhaArquivoException("grupo 24000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 24145");
            }
                icms45.setCST(TImp.ICMS45.CST.Enum.forString(campos[1]));
    }
    
    private void grupo24160(String[] campos) throws FalhaArquivoException {
        String estrutura = "24160;CST;vBCSTRet;vICMSSTRet;pICMSSTRet;vCred?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
            TImp.ICMS60  icms60;
            try {
                icms60 = inf.getInfCteCompArray(sizeInfCTeComp).getImpComp().getICMSComp().addNewICMS60();
            } catch (NullPointerException e) {
                throw new FalhaArquivoException("grupo 24000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 24160");
            }
                int i = 1;
                icms60.setCST(TImp.ICMS60.CST.Enum.forString(campos[i++]));
                icms60.setVBCSTRet(campos[i++]);
                icms60.setVICMSSTRet(campos[i++]);
                icms60.setPICMSSTRet(campos[i++]);
                if(campos.length > i && StringUtils.isNotBlank(campos[i])) icms60.setVCred(campos[i]);
    }
    
    private void grupo24190(String[] campos) throws FalhaArquivoException {
        String estrutura = "24190;CST;pRedBC?;vBC;pICMS;vICMS;vCred?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
            TImp.ICMS90  icms90;
            try {
                icms90 = inf.getInfCteCompArray(sizeInfCTeComp).getImpComp().getICMSComp().addNewICMS90();
            } catch (NullPointerException e) {
                throw new FalhaArquivoException("grupo 24000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 24190");
            }
                int i = 1;
                icms90.setCST(TImp.ICMS90.CST.Enum.forString(campos[i++]));
                // pRedBC is optional here, as in 14190.
                if(StringUtils.isNotBlank(campos[i])) icms90.setPRedBC(campos[i]); i++;
                icms90.setVBC(campos[i++]);
                icms90.setPICMS(campos[i++]);
                icms90.setVICMS(campos[i++]);
                if(campos.length > i && StringUtils.isNotBlank(campos[i])) icms90.setVCred(campos[i]);
    }
    
    private void grupo24200(String[] campos) throws FalhaArquivoException {
        String estrutura = "24200;CST;pRedBCOutraUF?;vBCOutraUF;pICMSOutraUF;vICMSOutraUF";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
            TImp.ICMSOutraUF icmsOutraUF;
            try {
                icmsOutraUF = inf.getInfCteCompArray(sizeInfCTeComp).getImpComp().getICMSComp().addNewICMSOutraUF();
            } catch (NullPointerException e) {
                throw new FalhaArquivoException("grupo 24000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 24200");
            }
                int i = 1;
                icmsOutraUF.setCST(TImp.ICMSOutraUF.CST.Enum.forString(campos[i++]));
                // pRedBCOutraUF is optional; the other three values are required.
                if(StringUtils.isNotBlank(campos[i])) icmsOutraUF.setPRedBCOutraUF(campos[i]); i++;
                icmsOutraUF.setVBCOutraUF(campos[i++]);
                icmsOutraUF.setPICMSOutraUF(campos[i++]);
                icmsOutraUF.setVICMSOutraUF(campos[i]);
    }
    
    private void grupo24210(String[] campos) throws FalhaArquivoException {
        String estrutura = "24210;indSN";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
            TImp.ICMSSN  icmsSN;
            try {
                icmsSN = inf.getInfCteCompArray(sizeInfCTeComp).getImpComp().getICMSComp().addNewICMSSN();
            } catch (NullPointerException e) {
                throw new FalhaArquivoException("grupo 24000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 24210");
            }
                // The indicator is always the constant X_1, as in 14210.
                icmsSN.setIndSN(TImp.ICMSSN.IndSN.X_1);
    }
    
	private void grupo24300(String[] campos) throws FalhaArquivoException {
        String estrutura = "24300;infAdFisco?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        	if(campos.length > 1 && StringUtils.isNotBlank(campos[1])){
        		try {
					// Written only for a non-blank value, on the ImpComp of the current
					// complement.
					inf.getInfCteCompArray(sizeInfCTeComp).getImpComp().setInfAdFisco(campos[1]);
				} catch (NullPointerException e) {
					throw new FalhaArquivoException("grupo 24000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 24300");
				}
			}
    }
    
    private void grupo25000(String[] campos) throws FalhaArquivoException {
        String estrutura = "25000;chCte;dEmi";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        // Adds the cancellation node with its key and date at fixed positions.
        TCTe.InfCte.InfCteAnu infCTeAnu = inf.addNewInfCteAnu();
        	infCTeAnu.setChCte(campos[1]);
        	infCTeAnu.setDEmi(campos[2]);
    }

	/**
	 * Set by instanciaEmailCopia before each 50100 and 89001 line and read by grupo89001.
	 */
	TCTe.InfCte.Ide.EmailCopia emailCopia;
	private void instanciaEmailCopia(){
    	// Reuses an existing EmailCopia so repeated e-mail lines never create a second node.
    	emailCopia = ide.getEmailCopia() != null ? ide.getEmailCopia() : ide.addNewEmailCopia(); 		
	}
	
	private void grupo50100(String[] campos) throws FalhaArquivoException {
        String estrutura = "50100;tagEmail?;email";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        // The address is always read from index 2; tagEmail at index 1 is not used.
        String enderecoEmail = campos[2];
        try {
			// The trimmed address is checked; on failure the original exception is replaced by one
			// that quotes the address and the group.
			ConversorUtil.getInstance().validarListaEmailTXT(enderecoEmail.trim());
		} catch (FalhaArquivoException e) {
			throw new FalhaArquivoException(String.format("Endereco de email '%s' do grupo '50100' nao e um endereco de email valido.", enderecoEmail));
		}
        // The untrimmed value is what gets added to ide's list.
        ConversorCTeUtil.getInstance().concatenaEmailAdicionalNaListaAtual(ide, enderecoEmail );
	}

    private void grupo50200(String[] campos) throws FalhaArquivoException {
        String estrutura = "50200;xCampo;xTexto";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
        // Both fields must be non-blank; either one missing aborts with a message naming that
        // field, and nothing is added.
        if(StringUtils.isNotBlank(campos[1])){
        	if(StringUtils.isNotBlank(campos[2])){
                TCTe.InfCte.Compl.ObsCont obsCont = getCompl().addNewObsCont();
                    obsCont.setXCampo(campos[1]);
                    obsCont.setXTexto(campos[2]);
        	}else{
        		throw new FalhaArquivoException("O campo 'xTexto' do grupo '50200' nao foi informado.");
        	}
        }else{
    		throw new FalhaArquivoException("O campo 'xCampo' do grupo '50200' nao foi informado.");
    	}
    }
	
	private void grupo89001(String[] campos) throws FalhaArquivoException {
        String estrutura = "89001;listaEmails;enviarDacte?";
        ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\;");
	    // Relies on emailCopia set by the dispatcher's instanciaEmailCopia call just before this
	    // method.
	    emailCopia.setListaEmails(campos[1]); 
	    // Any non-blank value other than "false", ignoring case, adds the EnviarDacte element:
	    // "true" or "S" add it, "FALSE" and a missing field do not.
	    if (campos.length > 2 && StringUtils.isNotBlank(campos[2]) && !campos[2].equalsIgnoreCase("false"))
	        emailCopia.addNewEnviarDacte();
	}
	// ------------------------------------------------------------------
    // Metodos que implementam a conversao do grupo - fim
    // ------------------------------------------------------------------

}
