/*
 * Turns a Painel Fiscal text lot into the XML text of a CT-e 1.04 sending document (EnviCTe). Each
 * line is one record: its first pipe-separated field is a numeric group code, and
 * converterLotePainelFiscal sends the fields to the matching grupoNNN method. Each of those
 * methods fills one part of a single XML tree, held in instance fields and reached through getters
 * that create a sub-element on first use. Line order matters: counters tie group 024 to the latest
 * 023 and group 025 to the latest 017, lacres in 016 join containers from earlier 015 lines, and
 * 002 sets the phone only if it built a Toma4. converter makes a new instance for each lot, so no
 * tree or counter is carried from one lot to the next.
 */
package br.com.zenmeren.conversor.cte.recepcao.painelfiscal.util;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.conversor.cte.ConversorCTeUtil;
import br.com.zenmeren.conversor.txt.FalhaArquivoException;
import br.com.zenmeren.cte.EnviCTeDocument;
import br.com.zenmeren.cte.Rodo;
import br.com.zenmeren.cte.TCTe;
import br.com.zenmeren.cte.TCodUfIBGE;
import br.com.zenmeren.cte.TDocAssoc;
import br.com.zenmeren.cte.TEndReEnt;
import br.com.zenmeren.cte.TEndeEmi;
import br.com.zenmeren.cte.TEndereco;
import br.com.zenmeren.cte.TEnviCTe;
import br.com.zenmeren.cte.TFinCTe;
import br.com.zenmeren.cte.TImp;
import br.com.zenmeren.cte.TModDoc;
import br.com.zenmeren.cte.TModNF;
import br.com.zenmeren.cte.TModTransp;
import br.com.zenmeren.cte.TUFSemEX;
import br.com.zenmeren.cte.TUf;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.util.UtilitariosIntegracaoPainelFiscal;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.Texto;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * All conversion state lives in instance fields: the XML tree built when the object is created,
 * the document-position counters and the current group code. One instance therefore holds exactly
 * one lot.
 */
public class ConversorLotePainelFiscalCTeV1_04 {
	
	/**
	 * Used only by the group 007 and 026 handlers, which read nothing from their lines and only
	 * log.
	 */
	private static Logger log = Logger.getLogger(ConversorLotePainelFiscalCTeV1_04.class);
	/**
	 * Shared utility that supplies the field separator, the date format names, the decimal-place
	 * constants and formatarDecimal, which every numeric field goes through.
	 */
	private final UtilitariosIntegracaoPainelFiscal conversorUtil = UtilitariosIntegracaoPainelFiscal.getInstance();
	/**
	 * These copies are read once, when each instance is built, so group methods can use short
	 * names instead of going through conversorUtil each time.
	 */
	private final String SEPARADOR_CAMPOS = conversorUtil.SEPARADOR_CAMPOS;
	private final String FORMATO_PAINEL_FISCAL_AAAAMMDD = conversorUtil.FORMATO_PAINEL_FISCAL_AAAAMMDD;
	private final String FORMATO_PADRAO_CTE_AAAAMMDD = conversorUtil.FORMATO_PADRAO_CTE_AAAAMMDD;
	private final String FORMATO_PADRAO_CTE_HHMMSS = conversorUtil.FORMATO_PADRAO_CTE_HHMMSS;
	private final String FORMATO_PAINEL_FISCAL_AAAAMMDDHHMMSS = conversorUtil.FORMATO_PAINEL_FISCAL_AAAAMMDDHHMMSS;
	private final String FORMATO_PADRAO_CTE_AAAAMMDDHHMMSS = conversorUtil.FORMATO_PADRAO_CTE_AAAAMMDDHHMMSS;
	private final Integer CONSTANTE_2_CASAS_DECIMAIS = conversorUtil.CONSTANTE_2_CASAS_DECIMAIS;
	private final Integer CONSTANTE_3_CASAS_DECIMAIS = conversorUtil.CONSTANTE_3_CASAS_DECIMAIS;
	private final Integer CONSTANTE_4_CASAS_DECIMAIS = conversorUtil.CONSTANTE_4_CASAS_DECIMAIS;
	
	/**
	 * Root of the output document. The four fields below chain from it, so every converted lot
	 * contains envi, one CTe with infCte, ide and vPrest, even if the lines never fill them.
	 */
	private final EnviCTeDocument      enviDoc = EnviCTeDocument.Factory.newInstance();
	/**
	 * The idLote attribute comes from group 001, and the version attribute is set at the start of
	 * converterLotePainelFiscal.
	 */
	private final TEnviCTe             envi = enviDoc.addNewEnviCTe();
	/**
	 * Parent of nearly everything the group methods write. The lazy getters (getCompl, getRem,
	 * getDest, getInfCTeNorm, ...) create children under it the first time they are needed.
	 */
	private final TCTe.InfCte          inf = envi.addNewCTe().addNewInfCte();
	private final TCTe.InfCte.Ide      ide =  inf.addNewIde();
	private final TCTe.InfCte.VPrest   vPrest = inf.addNewVPrest();
	/**
	 * Cached by getInstance. converter does not convert into this object's tree; it builds a fresh
	 * instance for each lot.
	 */
	private static ConversorLotePainelFiscalCTeV1_04 instance;
	/**
	 * Index of the infCteComp made by the latest group 023. It starts at -1 and is raised before
	 * each 023, so the first 023 uses index 0, and group 024 reads the same index to find its
	 * parent.
	 */
	private Integer sizeInfCTeComp = -1;
	/**
	 * Index of the latest emiDocAnt. It is raised after each group 017 has added one, so after the
	 * first 017 it is 0, matching that element's position in the array.
	 */
	private Integer sizeEmiDocAnt  = -1;
	private Integer sizeIDDocAnt   = -1;
	/**
	 * Group code of the line being handled, kept as a field so the catch block in
	 * converterLotePainelFiscal can name it in the error message.
	 */
	private String grupo;
	
	/**
	 * Private, so instances come only from getInstance through FactoryUtil or from converter
	 * itself.
	 */
	private ConversorLotePainelFiscalCTeV1_04() {
	}
	
	/**
	 * Creates the cached instance lazily through FactoryUtil on first call and returns the same
	 * object afterwards.
	 */
	public static ConversorLotePainelFiscalCTeV1_04 getInstance() {
		if(instance == null) {
			instance = (ConversorLotePainelFiscalCTeV1_04) FactoryUtil.getFactory().create(ConversorLotePainelFiscalCTeV1_04.class);
		}
		return instance;
	}
	
	/**
	 * Drives one lot: sets the version, dispatches each non-blank line by its group code, then
	 * merges e-mails and serializes the tree. Handlers fill shared state, so a line must come
	 * after the lines whose elements it extends.
	 */
	private String converterLotePainelFiscal(final String conteudoLote)
			throws FalhaArquivoException, ConversaoException {
		// Set before any line is read, so the version attribute is present even for a lot with no
		// lines.
		envi.setVersao(VERSAO_ME.CTE_1_04.getVersao());
		try {
			// Splits on any run of carriage returns and line feeds, so both CRLF and LF endings
			// work and blank gaps collapse. Text that starts with a line break gives an empty
			// first entry, which the blank check below skips.
			String[] linhas = conteudoLote.split( "[\\r\\n]+" );						
			for(int i = 0;i < linhas.length; i++  ) {
				// Whitespace-only lines are skipped and do not change grupo or any counter.
				if(StringUtils.isBlank(linhas[i])) continue;
				// splitPreserveAllTokens keeps empty fields between adjacent pipes, which every
				// handler relies on for fixed positions: "001|a||b" gives ["001","a","","b"], so
				// "b" stays at index 3.
				final String campos[] = StringUtils.splitPreserveAllTokens(linhas[i], "|");
				grupo = campos[0];
				// parseInt takes leading zeros, so "001" becomes 1 and "025" becomes 25. A code
				// that is not a number throws NumberFormatException, which the catch below turns
				// into a FalhaArquivoException.
				int grupoAsInt = Integer.parseInt(grupo);					
				switch( grupoAsInt ) {
					case 1:  grupo001(campos); break;
					case 2:  grupo002(campos); break;
					case 3:  grupo003(campos); break;
					case 4:  grupo004(campos); break;
					case 5:  grupo005(campos); break;
					case 6:  grupo006(campos); break;
					case 7:  grupo007(campos); break;
					case 8:  grupo008(campos); break;
					case 9:  grupo009(campos); break;
					case 10: grupo010(campos); break;
					case 11: grupo011(campos); break;
					case 12: grupo012(campos); break;
					case 13: grupo013(campos); break;
					case 14: grupo014(campos); break;
					case 15: grupo015(campos); break;
					case 16: grupo016(campos); break;
					// After 017 has appended an emiDocAnt, the emitter index moves onto it and the
					// document index restarts, so the next 025 inserts at position 0 of this
					// emitter.
					case 17: grupo017(campos);
							 sizeIDDocAnt = -1;
							 sizeEmiDocAnt++;
							 break;
					case 18: grupo018(campos); break;
					case 19: grupo019(campos); break;
					case 20: grupo020(campos); break;
					case 21: grupo021(campos); break;
					case 22: grupo022(campos); break;
					// Raised before grupo023 runs, so getInfCteComp sees the index of the slot it
					// must fill: 0 for the first 023, 1 for the second.
					case 23: sizeInfCTeComp++;
							 grupo023(campos); break;
					case 24: grupo024(campos); break;
					// Raised before grupo025 runs, so getIdDocAnt compares the current emitter's
					// idDocAnt count with the slot about to be filled.
					case 25: sizeIDDocAnt++; 
							 grupo025(campos); break;
					case 26: grupo026(campos); break;
					case 27: grupo027(campos); break;
					case 28: grupo028(campos); break;
					case 29: grupo029(campos); break;
					case 30: grupo030(campos); break;
					case 31: grupo031(campos); break;
					case 32: grupo032(campos); break;
					// Codes outside 1 to 32 stop the whole lot, and the catch below wraps this
					// exception again.
					default:
						throw new FalhaArquivoException(String.format("Grupo %s não reconhecido pelo conversor TXT CT-e Painel Fiscal.", grupo));
				}
			}							
		} catch (Exception e) {
			// Any exception from any line, including index overruns on short lines and failed enum
			// or number parsing, becomes one FalhaArquivoException whose text names the current
			// group and carries the cause's message. The lot stops at that line.
			throw new FalhaArquivoException(String.format("Grupo %s não reconhecido pelo conversor TXT CT-e Painel Fiscal. %s", grupo, e.getMessage()));
		}
		// Runs only after every line has been applied, so it sees all the parties and e-mails set
		// on inf.
		ConversorCTeUtil.getInstance().mergeTodosEmailsEnvolvidosEnvioAutomatico(inf);
		// Serializes the whole document from the root, so the XML includes the envi wrapper and
		// its idLote and version attributes.
		String xmlConvertido = XmlBeanUtil.xmlText(enviDoc);
		return xmlConvertido;
	}

	/**
	 * Public entry point: converts the lot on a brand-new instance, so parties, components and
	 * counters never leak between lots, even when called on the cached getInstance object.
	 */
	public String converter(final String conteudoLote) 
			throws FalhaArquivoException, ConversaoException {
		return new ConversorLotePainelFiscalCTeV1_04()
				.converterLotePainelFiscal(conteudoLote);
	}
	
	/**
	 * Header line (group 001). The index i walks fixed slots: optional or inapplicable fields
	 * still advance i, so each later read lands where expected. Traced positions: 1 idLote, 3-8
	 * ide basics, 9 tpCTe, 10 refCTE, 11-21 places and modal, 22-23 retira, 24-29 compl and fluxo
	 * text, 30-32 delivery window, 33-34 calc places, 35-36 values, 37 tax type, 38-59 tax blocks,
	 * 60 infAdFisco, 61 xObs.
	 */
	private void grupo001(final String[] campos) throws FalhaArquivoException {
		String estrutura = "";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		int i = 1;
		// Field 1 is the lot id, written on envi rather than on the CT-e.
		envi.setIdLote(campos[i++].trim());
		// Field 2 is skipped, so CFOP is read from field 3.
		i++; // campo ignorado
		ide.setCFOP(campos[i++].trim());
		ide.setNatOp(campos[i++].trim());
		ide.setForPag(TCTe.InfCte.Ide.ForPag.Enum.forString(campos[i++].trim()));
		ide.setSerie(campos[i++].trim());
		ide.setNCT(campos[i++].trim());
		// Field 8 is reformatted from the Painel Fiscal date-time pattern to the CT-e date-time
		// pattern by Data.converter.
		ide.setDhEmi(Data.converter(campos[i++].trim(),
							FORMATO_PAINEL_FISCAL_AAAAMMDDHHMMSS, 
							FORMATO_PADRAO_CTE_AAAAMMDDHHMMSS));
		// Tipo de impressão obtido da configuração
		ide.setTpImp(TCTe.InfCte.Ide.TpImp.Enum.forString(MEConfig.getInstance().
				getString(MEConfig.ME_KEYS.INTEGRACAO_PAINEL_FISCAL_TIPO_IMPRESSAO)));					
		// Print type takes no field, so tpCTe is read from field 9, right after the emission date
		// in field 8.
		ide.setTpCTe(TFinCTe.Enum.forString(campos[i++].trim()));
		// Optional-field pattern used all through this method: a blank slot is left out of the
		// XML, but i still moves by one so later fields keep their positions.
		if (StringUtils.isNotBlank(campos[i])) ide.setRefCTE(campos[i++].trim());		
		else i++;
		ide.setCMunEnv(campos[i++].trim());
		ide.setXMunEnv(campos[i++].trim());
		ide.setUFEnv(TUf.Enum.forString(campos[i++].trim()));
		// The line's modal number is raised by one before lookup: input "0" becomes 1, and
		// Texto.alinhaDireitaTruncado with width 2 and fill "0" prepares it for the TModTransp
		// code. A non-numeric value throws here.
		Integer modal = Integer.parseInt(campos[i++].trim()) + 1;
		ide.setModal(TModTransp.Enum.forString(Texto.alinhaDireitaTruncado(
				modal.toString(), 2, "0")));
		ide.setTpServ(TCTe.InfCte.Ide.TpServ.Enum.forString(campos[i++].trim()));
		ide.setCMunIni(campos[i++].trim());
		ide.setXMunIni(campos[i++].trim());
		ide.setUFIni(TUf.Enum.forString(campos[i++].trim()));
		ide.setCMunFim(campos[i++].trim());
		ide.setXMunFim(campos[i++].trim());
		ide.setUFFim(TUf.Enum.forString(campos[i++].trim()));
		ide.setRetira(TCTe.InfCte.Ide.Retira.Enum.forString(campos[i++].trim()));
		if (StringUtils.isNotBlank(campos[i])) ide.setXDetRetira(campos[i++].trim());
		else i++;
		// getCompl creates compl only when the first non-blank characteristic arrives, so a header
		// with all these fields blank adds no compl for them.
		if (StringUtils.isNotBlank(campos[i])) getCompl().setXCaracAd(campos[i++].trim());
		else i++;
		if (StringUtils.isNotBlank(campos[i])) getCompl().setXCaracSer(campos[i++].trim());
		else i++;
		if (StringUtils.isNotBlank(campos[i])) getCompl().setXEmi(campos[i++].trim());
		else i++;
		// Origin, destination and route go under compl/fluxo, which getFluxo also creates on
		// demand.
		if (StringUtils.isNotBlank(campos[i])) getFluxo().setXOrig(campos[i++].trim());
		else i++;
		if (StringUtils.isNotBlank(campos[i])) getFluxo().setXDest(campos[i++].trim());
		else i++;
		if (StringUtils.isNotBlank(campos[i])) getFluxo().setXRota(campos[i++].trim());
		else i++;
		// Delivery window in fields 30-32 (period type, start, end). Every branch, and the blank
		// case, leaves i at field 33. Types 0 and 5 add semData and semHora, 1-3 add comHora with
		// the start time, 4 adds noInter with start and end times, 6-8 add comData with the start
		// date, and 9 adds noPeriodo with both dates. Types above 9 add nothing and leave i at 31.
		if (StringUtils.isNotBlank(campos[i])) {
			Integer tipoPeriodo = Integer.parseInt(campos[i++].trim());
			// Type 0 reads no dates; the two i++ calls step past start and end.
			if (tipoPeriodo == 0) {
				//<entrega><semData /><semHora /></entrega>
				incluirSemHora(); i++; i++; incluirSemData();
			} else if (tipoPeriodo == 1) {
			// <entrega><semData /><comHora /></entrega>
			// M000_DT_INI_ENT
				TCTe.InfCte.Compl.Entrega.ComHora comHora = getEntrega().addNewComHora();
				// Types 1, 2 and 3 differ only in the tpHor code (1, 2, 3). The end field is
				// skipped and a semData element completes the pair.
				comHora.setTpHor(TCTe.InfCte.Compl.Entrega.ComHora.TpHor.X_1);
				// isHora true keeps only the time of a 16-character value. An 8-character value is
				// still converted as a date.
				comHora.setHProg(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", true));
// M000_DT_FIM_ENT Não se aplica neste caso
				i++;
				incluirSemData();
		    } else if (tipoPeriodo == 2) {
		    // <entrega><semData /><comHora /></entrega>
// M000_DT_INI_ENT
				TCTe.InfCte.Compl.Entrega.ComHora comHora = getEntrega().addNewComHora();
				comHora.setTpHor(TCTe.InfCte.Compl.Entrega.ComHora.TpHor.X_2);
				comHora.setHProg(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", true));
// M000_DT_FIM_ENT Não se aplica neste caso
				i++;
				incluirSemData();
			} else if (tipoPeriodo == 3) {
// <entrega><semData /><comHora /></entrega>
// M000_DT_INI_ENT
				TCTe.InfCte.Compl.Entrega.ComHora comHora = getEntrega().addNewComHora();
				comHora.setTpHor(TCTe.InfCte.Compl.Entrega.ComHora.TpHor.X_3);
				comHora.setHProg(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", true));
// M000_DT_FIM_ENT Não se aplica neste caso
				i++;
				incluirSemData();
			} else if (tipoPeriodo == 4) {
// <entrega><semData /><noInter /></entrega>
// M000_DT_INI_ENT
// M000_DT_FIM_ENT
				TCTe.InfCte.Compl.Entrega.NoInter noInter = getEntrega().addNewNoInter();
				// Interval form: the start and end times come from fields 31 and 32, so no i++
				// skip is needed here.
				noInter.setTpHor(TCTe.InfCte.Compl.Entrega.NoInter.TpHor.X_4);
				noInter.setHIni(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", true));
				noInter.setHFim(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_FIM_ENT", true));
				incluirSemData();
			} else if (tipoPeriodo == 5) {
// <entrega><semData /><semHora /></entrega>
			// M000_DT_INI_ENT Não se aplica neste caso
			// M000_DT_FIM_ENT Não se aplica neste caso
			incluirSemData(); i++; i++; incluirSemHora();
			} else if (tipoPeriodo == 6) {
// <entrega><comData /><semHora /></entrega>
// M000_DT_INI_ENT
				TCTe.InfCte.Compl.Entrega.ComData comData = getEntrega().addNewComData();
				// Types 6, 7 and 8 give comData with tpPer 1, 2 and 3. isHora false keeps the date
				// part of the start field, and semHora completes the pair.
				comData.setTpPer(TCTe.InfCte.Compl.Entrega.ComData.TpPer.X_1);
				comData.setDProg(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", false));
// M000_DT_FIM_ENT Não se aplica neste caso
				i++;
				incluirSemHora();
			} else if (tipoPeriodo == 7) {
// <entrega><comData /><semHora /></entrega>
// M000_DT_INI_ENT
				TCTe.InfCte.Compl.Entrega.ComData comData = getEntrega().addNewComData();
				comData.setTpPer(TCTe.InfCte.Compl.Entrega.ComData.TpPer.X_2);
				comData.setDProg(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", false));
// M000_DT_FIM_ENT Não se aplica neste caso
				i++;
				incluirSemHora();
			} else if (tipoPeriodo == 8) {
// <entrega><comData /><semHora /></entrega>
// M000_DT_INI_ENT
				TCTe.InfCte.Compl.Entrega.ComData comData = getEntrega().addNewComData();
				comData.setTpPer(TCTe.InfCte.Compl.Entrega.ComData.TpPer.X_3);
				comData.setDProg(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", false));
// M000_DT_FIM_ENT Não se aplica neste caso
				i++;
				incluirSemHora();
			} else if (tipoPeriodo == 9) {
// <entrega><noPeriodo /><semHora /></entrega>
// M000_DT_INI_ENT
// M000_DT_FIM_ENT
				TCTe.InfCte.Compl.Entrega.NoPeriodo noPeriodo = getEntrega().addNewNoPeriodo();
				// Date-range form: both fields are read as dates, and semHora is added because no
				// time applies.
				noPeriodo.setTpPer(TCTe.InfCte.Compl.Entrega.NoPeriodo.TpPer.X_4);
				noPeriodo.setDIni(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", false));
				noPeriodo.setDFim(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_FIM_ENT", false));
				incluirSemHora();
			}
		}
	  	else {
// garantir que a posicao esta correta
	  	// tipo de período
	  	// M000_DT_INI_ENT
	  	// M000_DT_FIM_ENT
	    	i += 3;
	  	}
	  	// Fields 33 and 34 are optional calculation origin and destination, both stored on compl.
	  	if (StringUtils.isNotBlank(campos[i])) getCompl().setOrigCalc(campos[i++].trim());
	  	else i++;
		if (StringUtils.isNotBlank(campos[i])) getCompl().setDestCalc(campos[i++].trim());
		else i++;
		// Fields 35 and 36 are required. formatarDecimal with CONSTANTE_2_CASAS_DECIMAIS gives
		// them two decimal places.
		vPrest.setVTPrest(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
		vPrest.setVRec(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
		// Informações tributarias. M000_INFORMACOES_TRIBUTARIAS 
		//<imp>
 		// <ICMS><ICMS00><CST></CST><VBC></VBC><PICMS></PICMS><VICMS></VICMS></ICMS00></ICMS>
 		//</imp>
		Integer tipoTributacao = Integer.parseInt(campos[i++].trim());
		// imp and its ICMS element are created for every header, even when the tax type matches
		// none of the blocks below.
		TCTe.InfCte.Imp imp = inf.addNewImp();
		TImp icms = imp.addNewICMS();
		// ICMS00
		if (tipoTributacao == 0) {
			// Tax blocks sit at fixed positions whatever the type: ICMS00 38-40, ICMS20 41-44,
			// CST45 45, ICMS60 46-49, ICMS90 50-54, OutraUF 55-58, indSN 59. Each block either
			// reads its slots or skips them with i += size, so i is always at 60 afterwards.
			TImp.ICMS00 icms00 = icms.addNewICMS00();
			icms00.setCST(TImp.ICMS00.CST.X_00);
			icms00.setVBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms00.setPICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms00.setVICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
		}
		else i += 3;
		// ICMS20
		if (tipoTributacao == 1) {
			// Type 1 adds the base-reduction percentage in field 44, one more slot than ICMS00.
			TImp.ICMS20 icms20 = icms.addNewICMS20();
			icms20.setCST(TImp.ICMS20.CST.X_20);
			icms20.setVBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms20.setPICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms20.setVICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms20.setPRedBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
		}
		else i += 4;
		// ICMS45,ICMS-Anexo 15,ICMS-Alíquota Zero
		//O preenchimento do campo é baseado no domínio ICMSXX45_CSTTYPE um x deve ser selecionado
		if (tipoTributacao == 2 || tipoTributacao == 3 || tipoTributacao == 4) {
			// Types 2, 3 and 4 share one ICMS45 element whose CST comes from field 45. The
			// increment after the if runs for every type, because the slot exists in every line.
			TImp.ICMS45 icms45 = icms.addNewICMS45();
			icms45.setCST(TImp.ICMS45.CST.Enum.forString(campos[i].trim()));
		}
		// Incremento fora do outro IF deliberadamente
		i++;
 		// ICMS60
		if (tipoTributacao == 5) {
			// Type 5 reads three required values. The credit in field 49 is optional, so i moves
			// past it separately.
			TImp.ICMS60 icms60 = icms.addNewICMS60();
			icms60.setCST(TImp.ICMS60.CST.X_60);
			icms60.setVBCSTRet(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms60.setPICMSSTRet(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms60.setVICMSSTRet(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			// vCred is set only when present, but the i++ below always runs.
			if (StringUtils.isNotBlank(campos[i])) icms60.setVCred(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			i++;
		}
		else i += 4;
  		// ICMS90
		if (tipoTributacao == 6) {
			// Type 6: base and ICMS value are required, while rate, base reduction and credit are
			// optional. Each optional slot has its own i++ so that five slots are always used.
			TImp.ICMS90 icms90 = icms.addNewICMS90();
	 		icms90.setCST(TImp.ICMS90.CST.X_90);
	 		icms90.setVBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
	 		if (StringUtils.isNotBlank(campos[i])) icms90.setPICMS(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
	 		i++;
	 		icms90.setVICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			// % Redução BC
			if (StringUtils.isNotBlank(campos[i])) icms90.setPRedBC(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			i++;
			if (StringUtils.isNotBlank(campos[i])) icms90.setVCred(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			i++;
		}
		else i += 5;
		// ICMSOutraUF
		if (tipoTributacao == 7) {
		  	// Type 7 always gets CST 90. Only the base reduction in field 58 is optional.
		  	TImp.ICMSOutraUF icmsOutraUF = icms.addNewICMSOutraUF();
			icmsOutraUF.setCST(TImp.ICMSOutraUF.CST.X_90);
			// valor Base de cálculo ICMS outra UF
			icmsOutraUF.setVBCOutraUF(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			// Percentual Alíquota ICMS
			icmsOutraUF.setPICMSOutraUF(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			// valor ICMS outra UF
			icmsOutraUF.setVICMSOutraUF(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			if (StringUtils.isNotBlank(campos[i])) icmsOutraUF.setPRedBCOutraUF(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			i++;
		}
		else i += 4;
		// ICMSSN
		if (tipoTributacao == 8) {
	 		//<ICMSSN><indSN></indSN></ICMSSN>
			TImp.ICMSSN icmssn = icms.addNewICMSSN();
			// Type 8 maps field 59 directly to the indSN enum. Other types ignore that slot, but
			// the i++ below still passes it.
			TImp.ICMSSN.IndSN.Enum indSN = TImp.ICMSSN.IndSN.Enum.forString(campos[i].trim());
			icmssn.setIndSN(indSN);
		}
		// Always leaves i at 60 so the fiscal note and observation fields keep their positions.
		i++;
		// infAdFisco is attached to imp, and xObs to compl, which is created if no earlier field
		// made it.
		if (StringUtils.isNotBlank(campos[i])) imp.setInfAdFisco(campos[i].trim());
		i++;
		// Field 61 is the last one the header reads. It is not advanced past because nothing
		// follows.
		if (StringUtils.isNotBlank(campos[i])) getCompl().setXObs(campos[i].trim());		  		
	}
	
	/**
	 * Adds a semHora with tpHor 0 to entrega. It is used when a delivery window gives a date form
	 * but no time.
	 */
	private void incluirSemHora() {
		getEntrega().addNewSemHora().setTpHor(TCTe.InfCte.Compl.Entrega.SemHora.TpHor.X_0);
	}
	
	/**
	 * Adds a semData with tpPer 0, the date-side partner of the time forms and of type 0.
	 */
	private void incluirSemData() {
		getEntrega().addNewSemData().setTpPer(TCTe.InfCte.Compl.Entrega.SemData.TpPer.X_0);
	}
	
	/**
	 * Creates compl on first use and returns the same element afterwards. Header fields, group 002
	 * observations, group 019 and 020 observations and the entrega getters all share it.
	 */
	private TCTe.InfCte.Compl getCompl() {
		if ( inf.getCompl() == null ) {
			inf.addNewCompl();
		}
		return inf.getCompl(); 
	}
	
	/**
	 * Returns compl/fluxo, creating compl and fluxo as needed. Group 003 appends passage points to
	 * this same element.
	 */
	private TCTe.InfCte.Compl.Fluxo getFluxo() {
		TCTe.InfCte.Compl compl = getCompl();
		if ( compl.getFluxo() == null ) {
			compl.addNewFluxo();
		}
		return compl.getFluxo();
	}

	 /**
	  * Returns compl/entrega, creating it on first call. Each delivery-window branch in grupo001
	  * adds one date element and one time element to it.
	  */
	 private TCTe.InfCte.Compl.Entrega getEntrega() {
		    TCTe.InfCte.Compl compl = getCompl();
		    if ( compl.getEntrega() == null ) {
		      compl.addNewEntrega();
		    }
		    return compl.getEntrega();
	 }
		  
	 /**
	  * Chooses the conversion by input length: 8 characters are read with the date pattern and
	  * give a date; 16 characters are read with the date-time pattern and give the time when
	  * isHora is true, otherwise the date. Any other length fails with a message naming the field.
	  */
	 private String formatarDataHoraEntrega(String dataHoraOriginal, String nomeCampo, Boolean isHora)
			throws FalhaArquivoException {

		// StringUtils.length returns 0 for null, so a missing value falls into the error branch
		// instead of throwing NullPointerException.
		Integer size = StringUtils.length(dataHoraOriginal);
		String toRetun = null;

		if (size == 8) {
			toRetun = Data.converter(dataHoraOriginal, FORMATO_PAINEL_FISCAL_AAAAMMDD,
					FORMATO_PADRAO_CTE_AAAAMMDD);
		} else if (size == 16) {
			if(isHora) {
				toRetun = Data.converter(dataHoraOriginal, FORMATO_PAINEL_FISCAL_AAAAMMDDHHMMSS,
						FORMATO_PADRAO_CTE_HHMMSS);
			} else {
				toRetun = Data.converter(dataHoraOriginal, FORMATO_PAINEL_FISCAL_AAAAMMDDHHMMSS,
						FORMATO_PADRAO_CTE_AAAAMMDD);
			}
		} else {
			// Example: a 12-character start value reaches here and fails with the value and
			// "M000_DT_INI_ENT" in the message, which the dispatcher then wraps with the group
			// code.
			throw new FalhaArquivoException(
					String.format("formato do valor %s no campo %s esta fora dos padrões permitidos.", dataHoraOriginal, nomeCampo));
		}

		return toRetun;
	}	
	  
	/**
	 * Payer line (group 002). A type other than 4 only sets the Toma03 code and skips the party
	 * fields. Type 4 builds a full Toma4 party. Both paths then read fields 17-22 as observation
	 * pairs and field 23 as the phone.
	 */
	private void grupo002(final String []campos)
			throws FalhaArquivoException {
		String estrutura = "002|M002_DM_TIPO|M002_NR_CNPJ_CPF|M002_NR_IE?|M002_NM_RAZAO_SOCIAL|M002_NM_FANTASIA?|M002_DS_LOGR|M002_NR_LOGR|M002_DS_COMPL?|M002_DS_BAIRRO|M002_NR_MUNICIPIO|M002_DS_MUNICIPIO|M002_NR_CEP?|M002_DS_UF|M002_NR_PAIS?|M002_DS_PAIS?|M002_DS_MAIL?|M002_DS_CARAC_CONT?|M002_NR_CONTRATO?|M002_NR_TABELA?|M002_DS_TARIFA?|M002_DS_VENDEDOR?|M002_DT_VIGENCIA?|M002_NR_TELEFONE?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		int i = 1;
		// Field 1 must be numeric. A value Toma03 does not accept leads to a failure when the enum
		// result is set.
		Integer tipoTomador = Integer.parseInt(campos[i++].trim());
		if(tipoTomador != 4) {
			// For a type other than 4 only the code is kept. forString turns the number back to
			// text, so "03" in the file becomes "3".
			ide.addNewToma03().setToma(TCTe.InfCte.Ide.Toma03.Toma.Enum.forString(tipoTomador.toString()));
			// Moves from field 2 to field 17, passing the 15 party fields (2-16) that only type 4
			// uses.
			i += 15;
		} else {
			// getToma4 creates the element on the first call; the later getToma4 calls in this
			// branch return the same one.
			getToma4().setToma(TCTe.InfCte.Ide.Toma4.Toma.X_4);
			if(!StringUtils.isWhitespace(campos[i])) {
				// The length is measured before trimming, so surrounding spaces change whether a
				// value counts as CNPJ (14) or CPF (11).
				if( campos[i].length() == 14 ) {
					getToma4().setCNPJ(campos[i].trim()); // CNPJ
				} else if( campos[i].length() == 11 ) {
					getToma4().setCPF(campos[i].trim()); // CPF
				} else {
					throw new FalhaArquivoException("Campo M002_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
				}
			} else {
				// A blank document number still writes an empty CNPJ element.
				getToma4().setCNPJ(""); // informar não foi identificado    
			}
			i++;
			if(StringUtils.isNotBlank(campos[i])) {
				getToma4().setIE(campos[i].trim());	   
			}
			i++;
			getToma4().setXNome(campos[i++].trim());
			if(StringUtils.isNotBlank(campos[i])) {
				getToma4().setXFant(campos[i].trim());
			}
			i++;
			// Required address parts are read in order, and the optional complement, CEP, country
			// code and country name are skipped when blank.
			TEndereco enderToma = getToma4().addNewEnderToma();
			enderToma.setXLgr(campos[i++].trim());
			enderToma.setNro(campos[i++].trim());			
			if(StringUtils.isNotBlank(campos[i])) {
				enderToma.setXCpl(campos[i].trim());
			}
			i++;
			enderToma.setXBairro(campos[i++].trim());
			enderToma.setCMun(campos[i++].trim());
			enderToma.setXMun(campos[i++].trim());
			if(StringUtils.isNotBlank(campos[i])) {
				enderToma.setCEP(campos[i].trim());
			}
			i++;
			enderToma.setUF(TUf.Enum.forString(campos[i++].trim()));
			if(StringUtils.isNotBlank(campos[i])) {
				enderToma.setCPais(campos[i].trim());
			}
			i++;
			if(StringUtils.isNotBlank(campos[i])) {
				enderToma.setXPais(campos[i].trim());
			}
			i++;
			if(StringUtils.isNotBlank(campos[i])) {
				getToma4().setEmail(campos[i].trim());
			}
			i++;
		}
		// Campos sem tag correspondente no XML são mapeados em ObsCont
		if(StringUtils.isNotBlank(campos[i])) {
			// Each non-blank field from 17 to 22 becomes its own obsCont with a fixed xCampo
			// label, added in line order.
			TCTe.InfCte.Compl.ObsCont obsCont = getCompl().addNewObsCont();
			obsCont.setXCampo("DS_CARAC_CONT");
			obsCont.setXTexto(campos[i].trim());	
		}
		i++;
		if(StringUtils.isNotBlank(campos[i])) {
			TCTe.InfCte.Compl.ObsCont obsCont = getCompl().addNewObsCont();
			obsCont.setXCampo("NR_CONTRATO");
			obsCont.setXTexto(campos[i].trim());
		}
		i++;
		if(StringUtils.isNotBlank(campos[i])) {
			TCTe.InfCte.Compl.ObsCont obsCont = getCompl().addNewObsCont();
			obsCont.setXCampo("NR_TABELA");
			obsCont.setXTexto(campos[i].trim());
		}
		i++;
		if(StringUtils.isNotBlank(campos[i])) {
			TCTe.InfCte.Compl.ObsCont obsCont = getCompl().addNewObsCont();
			obsCont.setXCampo("DS_TARIFA");
			obsCont.setXTexto(campos[i].trim());
		}
		i++;
		if(StringUtils.isNotBlank(campos[i])) {
			TCTe.InfCte.Compl.ObsCont obsCont = getCompl().addNewObsCont();
			obsCont.setXCampo("DS_VENDEDOR");
			obsCont.setXTexto(campos[i].trim());
		}
		i++;
		if(StringUtils.isNotBlank(campos[i])) {
			TCTe.InfCte.Compl.ObsCont obsCont = getCompl().addNewObsCont();
			obsCont.setXCampo("DT_VIGENCIA");
			obsCont.setXTexto(campos[i].trim());
		}
		i++;
		// The phone is stored only when a Toma4 exists, so for types other than 4 field 23 is
		// ignored.
		if((StringUtils.isNotBlank(campos[i])) && ide.getToma4() != null) getToma4().setFone(campos[i].trim());	  
	}
	  
	/**
	 * Lazily creates ide/toma4 and returns the same element on every call.
	 */
	private TCTe.InfCte.Ide.Toma4 getToma4() {
		if ( ide.getToma4() == null ) {
			ide.addNewToma4();
		}
		return ide.getToma4();
	}

	
	/**
	 * Each group 003 line appends one passage point (field 1) to fluxo, so passes appear in line
	 * order.
	 */
	private void grupo003(final String[] campos) throws FalhaArquivoException {
		String estrutura = "003|M011_DS_LOCAL";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		getFluxo().addNewPass().setXPass(campos[1].trim());
	}

	
	/**
	 * Emitter line (group 004). It fills emit and its address, and also sets ide's cUF from field
	 * 12. Fields 14 and 15, the country pair, are passed over.
	 */
	private void grupo004(final String[] campos) throws FalhaArquivoException {
		String estrutura = "004|M001_NR_CNPJ|M001_NR_IE|M001_NM_RAZAO_SOCIAL|M001_NM_FANTASIA?|M001_DS_LOGR|M001_NR_LOGR|M001_DS_COMPL?|M001_DS_BAIRRO|M001_NR_MUNICIPIO|M001_DS_MUNICIPIO|M001_NR_CEP?|M001_NR_UF?|M001_DS_UF|M001_NR_PAIS?|M001_DS_PAIS?|M001_NR_TELEFONE?|M001_DS_MAIL?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		//<emit><CNPJ></CNPJ><IE></IE><xNome></xNome><xFant></xFant><enderEmit><xLgr></xLgr><nro></nro><xCpl></xCpl><xBairro></xBairro><cMun></cMun><xMun></xMun><CEP></CEP><UF></UF>
		int i = 1;
		// addNewEmit appends, so every group 004 line adds another emit element.
		TCTe.InfCte.Emit emitente = inf.addNewEmit();
					// <CNPJ>
		emitente.setCNPJ(campos[i++]);
				// <IE>M001_NR_IE</IE>
		emitente.setIE(campos[i++]);
				// <xNome>M001_NM_RAZAO_SOCIAL</xNome>
		emitente.setXNome(campos[i++].trim());
		if(StringUtils.isNotBlank(campos[i])) {
				//<xFant>M001_NM_FANTASIA</xFant>
			emitente.setXFant(campos[i].trim());
		}
		i++;
						//Endereço
						//<enderEmit>
		TEndeEmi enderEmi = emitente.addNewEnderEmit();
						//<xLgr>M001_DS_LOGR</xLgr>
		enderEmi.setXLgr(campos[i++].trim());
						//<nro>M001_NR_LOGR</nro>
		enderEmi.setNro(campos[i++].trim());
		if(StringUtils.isNotBlank(campos[i])) {
						//<xCpl>M001_DS_COMPL</xCpl>
			enderEmi.setXCpl(campos[i].trim());
		}
		i++;
						//<xBairro>M001_DS_BAIRRO</xBairro>
		enderEmi.setXBairro(campos[i++].trim());
						//<cMun>M001_NR_MUNICIPIO</cMun>
		enderEmi.setCMun(campos[i++].trim());
						//<xMun>M001_DS_MUNICIPIO</xMun>
		enderEmi.setXMun(campos[i++].trim());
						//<CEP>M001_NR_CEP</CEP>
		if(StringUtils.isNotBlank(campos[i])) {
			enderEmi.setCEP(campos[i].trim());
		}
		i++;
		//<cUF>M001_NR_UF</cUF>
		ide.setCUF(TCodUfIBGE.Enum.forString(campos[i++].trim()));
			//<UF>M001_DS_UF</UF>
		enderEmi.setUF(TUFSemEX.Enum.forString(campos[i++].trim()));
		// Country code and name are stepped past without being read, so the phone is read from
		// field 16.
		i++; //<cPais>M001_NR_PAIS</cPais> // deliberadamente ignorado
		i++; //<xPais>M001_DS_PAIS</xPais> // deliberadamente ignorado
		if(StringUtils.isNotBlank(campos[i])) enderEmi.setFone(campos[i].trim());
		i++;
	}

	/**
	 * Sender line (group 005), written to the rem element that group 006 also fills with
	 * documents.
	 */
	private void grupo005(final String[] campos) throws FalhaArquivoException {
		String estrutura = "005|M003_NR_CNPJ_CPF|M003_NR_IE|M003_NM_RAZAO_SOCIAL|M003_NM_FANTASIA?|M003_DS_LOGR|M003_NR_LOGR|M003_DS_COMPL?|M003_DS_BAIRRO|M003_NR_MUNICIPIO|M003_DS_MUNICIPIO|M003_NR_CEP?|M003_DS_UF|M003_NR_PAIS?|M003_DS_PAIS?|M003_DS_MAIL?|M003_NR_TELEFONE?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		//<rem><CNPJ></CNPJ><CPF></CPF><IE></IE><xNome></xNome><xFant></xFant><fone></fone><email></email><enderReme><xLgr></xLgr><nro></nro><xCpl></xCpl><xBairro></xBairro><cMun></cMun><xMun></xMun><CEP></CEP><UF></UF><cPais></cPais><xPais>></xPais></enderReme></rem>
		int i = 1;
		// getRem reuses rem if group 006 already created it, so the two groups can come in either
		// order.
		TCTe.InfCte.Rem rem = getRem();
		// M003_NR_CNPJ_CPF
		if(!StringUtils.isWhitespace(campos[i])) {
			// A blank document number leaves both CNPJ and CPF unset. Any other length besides 14
			// or 11 stops the lot.
			if ( campos[i].length() == 14 ) {
				// <CNPJ>
				rem.setCNPJ(campos[i].trim());
			} else if( campos[i].length() == 11 ) {
				// <CPF>
				rem.setCPF(campos[i].trim());
			} else {
				throw new FalhaArquivoException("Campo M003_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
			}
		} 
		i++;
		  // M003_NR_IE
		rem.setIE(campos[i++].trim());
		  // M003_NM_RAZAO_SOCIAL
		rem.setXNome(campos[i++].trim());
		if(StringUtils.isNotBlank(campos[i])) {
			// <xFant>M003_NM_FANTASIA</xFant>
			rem.setXFant(campos[i].trim());
		}
		i++;
		// <enderReme>
		TEndereco enderReme = getRem().addNewEnderReme();
		   // <xLgr>M003_DS_LOGR</xLgr>
		enderReme.setXLgr(campos[i++].trim());
		   // <nro>M003_NR_LOGR</nro>
		enderReme.setNro(campos[i++].trim());
		if(StringUtils.isNotBlank(campos[i])) {
		 	// <xCpl>M003_DS_COMPL</xCpl>
			enderReme.setXCpl(campos[i].trim());
		}
		i++;
		   // <xBairro>M003_DS_BAIRRO</xBairro>
		enderReme.setXBairro(campos[i++].trim());
		   // <cMun>M003_NR_MUNICIPIO</cMun>
		enderReme.setCMun(campos[i++].trim());
		   // <xMun>M003_DS_MUNICIPIO</xMun>
		enderReme.setXMun(campos[i++].trim());
		   // <CEP>M003_NR_CEP</CEP>
		if(StringUtils.isNotBlank(campos[i])) {
		 	enderReme.setCEP(campos[i].trim());
		}
		i++;
		   // <UF>M003_DS_UF</UF>
		enderReme.setUF(TUf.Enum.forString(campos[i++].trim()));
		   // <cPais>M003_NR_PAIS</cPais>
		if(StringUtils.isNotBlank(campos[i])) {
			enderReme.setCPais(campos[i].trim());
		}
		i++;
		   // <xPais>M003_DS_PAIS</xPais>
		if(StringUtils.isNotBlank(campos[i])) {
			enderReme.setXPais(campos[i].trim());
		}
		i++;
		// <email>M003_DS_MAIL</email>
		if(StringUtils.isNotBlank(campos[i])) {
			rem.setEmail(campos[i].trim());
		}
		i++;
		// <fone>M003_NR_TELEFONE</fone>
		if(StringUtils.isNotBlank(campos[i])) {
			rem.setFone(campos[i].trim());
		}
		i++;
	}

	/**
	 * Creates rem on first use. Group 005 fills the party data and group 006 appends infNF, infNFe
	 * or infOutros to the same element.
	 */
	private TCTe.InfCte.Rem getRem() {
		if ( inf.getRem() == null ) {
			inf.addNewRem();
		}
		return inf.getRem(); 
	}
	  
	/**
	 * Document line (group 006). Field 1 selects the layout: 0 is a paper invoice at fields 2-25,
	 * 1 is an NF-e key at field 26, 2 is another document at fields 28-32. The first check treats
	 * all fields after the type as optional, and each case checks again with its own fields
	 * required.
	 */
	private void grupo006(final String[] campos) throws FalhaArquivoException {
		String estrutura = "006|M004_DM_TIPO|M004_NR_ROMANEO?|M004_NR_PEDIDO?|M004_MODELO_NF?|M004_NR_SERIE?|M004_NR_DOCUMENTO?|M004_DT_EMISSAO?|M004_VL_BC_ICMS?|M004_VL_ICMS?|M004_VL_ICMS?|M004_VL_ICMS_ST?|M004_VL_TOT_PROD?|M004_VL_TOT_NF?|M004_NR_CFOP?|M004_NR_PESO?|M004_NR_PIN?|M005_NR_CNPJ_CPF?|M005_NM_RAZAO_SOCIAL?|M005_DS_LOGR?|M005_NR_LOGR?|M005_DS_COMPL?|M005_DS_BAIRRO?|M005_NR_MUNICIPIO?|M005_DS_MUNICIPIO?|M005_DS_UF?|M004_NR_CHAVE_ACESSO?|M004_NR_PIN?|M004_DM_DOC_ORIG?|M004_DS_DOCUMENTO?|M004_NR_DOCUMENTO?|M004_DT_EMISSAO?|M004_VL_TOT_NF?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		int i = 1;
		// A non-numeric type throws here, before the type-specific checks.
		Integer tipoDocumento = Integer.parseInt(campos[i++].trim());
		switch(tipoDocumento) {
		case 0:
				// <infNF><nRoma>M004_NR_ROMANEO</nRoma><nPed>M004_NR_PEDIDO</nPed><mod>M004_MODELO_NF</mod><serie>M004_NR_SERIE</serie><nDoc>M004_NR_DOCUMENTO</nDoc><dEmi>M004_DT_EMISSAO</dEmi><vBC>M004_VL_BC_ICMS</vBC><vICMS>M004_VL_ICMS</vICMS><vBCST>M004_VL_ICMS</vBCST><vST>M004_VL_ICMS_ST</vST><vProd>M004_VL_TOT_PROD</vProd><vNF>M004_VL_TOT_NF</vNF><cFOP>M004_NR_CFOP</cFOP><nPeso>M004_NR_PESO</nPeso><PIN>M004_NR_PIN</PIN><LocRet><CNPJ>M005_NR_CNPJ_CPF</CNPJ><xNome>M005_NM_RAZAO_SOCIAL</xNome><xLgr>M005_DS_LOGR</xLgr><nro>M005_NR_LOGR</nro><xCpl>M005_DS_COMPL</xCpl><xBairro>M005_DS_BAIRRO</xBairro><cMun>M005_NR_MUNICIPIO</cMun><xMun>M005_DS_MUNICIPIO</xMun><UF>M005_DS_UF</UF></LocRet></infNF>
	  			estrutura = "006|M004_DM_TIPO|M004_NR_ROMANEO?|M004_NR_PEDIDO?|M004_MODELO_NF|M004_NR_SERIE|M004_NR_DOCUMENTO|M004_DT_EMISSAO|M004_VL_BC_ICMS|M004_VL_ICMS|M004_VL_ICMS|M004_VL_ICMS_ST|M004_VL_TOT_PROD|M004_VL_TOT_NF|M004_NR_CFOP|M004_NR_PESO?|M004_NR_PIN?|M005_NR_CNPJ_CPF?|M005_NM_RAZAO_SOCIAL?|M005_DS_LOGR?|M005_NR_LOGR?|M005_DS_COMPL?|M005_DS_BAIRRO?|M005_NR_MUNICIPIO?|M005_DS_MUNICIPIO?|M005_DS_UF?|M004_NR_CHAVE_ACESSO?|M004_NR_PIN?|M004_DM_DOC_ORIG?|M004_DS_DOCUMENTO?|M004_NR_DOCUMENTO?|M004_DT_EMISSAO?|M004_VL_TOT_NF?";
	  			// Second check for type 0: model, series, number, date, the ICMS values, totals
	  			// and CFOP become required.
	  			ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
	  			// addNewInfNF appends, so each type 0 line adds one more invoice under rem.
	  			TCTe.InfCte.Rem.InfNF infNF = getRem().addNewInfNF();
	  			// <nRoma>M004_NR_ROMANEO</nRoma>
	  			if(StringUtils.isNotBlank(campos[i])) {
	  				infNF.setNRoma(campos[i].trim());
	  			}
	  			i++;
	  			// <nPed>M004_NR_PEDIDO</nPed>
	  			if(StringUtils.isNotBlank(campos[i])) {
	  				infNF.setNPed(campos[i].trim());
	  			}
	  			i++;
	  			// <mod>M004_MODELO_NF</mod>
	  			infNF.setMod(TModNF.Enum.forString(campos[i++].trim()));
	  			// <serie>M004_NR_SERIE</serie>
	  			infNF.setSerie(campos[i++].trim());
	  			// <nDoc>M004_NR_DOCUMENTO</nDoc>
	  			infNF.setNDoc(campos[i++].trim());
	  			// <dEmi>M004_DT_EMISSAO</dEmi>
	  			infNF.setDEmi(Data.converter(campos[i++].trim(), 
	  								FORMATO_PAINEL_FISCAL_AAAAMMDD, 
	  								FORMATO_PADRAO_CTE_AAAAMMDD));
	  			// <vBC>M004_VL_BC_ICMS</vBC>
	  			infNF.setVBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
	  			// <vICMS>M004_VL_ICMS</vICMS>
	  			infNF.setVICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
	  			// <vBCST>M004_VL_ICMS</vBCST>
	  			infNF.setVBCST(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
	  			// <vST>M004_VL_ICMS_ST</vST>
	  			infNF.setVST(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
	  			// <vProd>M004_VL_TOT_PROD</vProd>
	  			infNF.setVProd(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
	  			// <vNF>M004_VL_TOT_NF</vNF>
	  			infNF.setVNF(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
	  			// <cFOP>M004_NR_CFOP</cFOP>
	  			infNF.setNCFOP(campos[i++].trim());
	  			// <nPeso>M004_NR_PESO</nPeso>
	  			if(StringUtils.isNotBlank(campos[i])) {
	  				// Weight is the one value here formatted with CONSTANTE_3_CASAS_DECIMAIS.
	  				infNF.setNPeso(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_3_CASAS_DECIMAIS));
	  			}
	  			i++;
	  			// <PIN>M004_NR_PIN</PIN>
	  			if(StringUtils.isNotBlank(campos[i])) infNF.setPIN(campos[i]);
	  			i++;
	  			// <LocRet>
	  			if(StringUtils.isNotBlank(campos[i])) {
		  			TEndReEnt locRet = infNF.addNewLocRet();
		  			// M005_NR_CNPJ_CPF
		  			if(!StringUtils.isWhitespace(campos[i])) {
		  				if ( campos[i].length() == 14 ) {
		  	  //<LocRet><CNPJ>M005_NR_CNPJ_CPF</CNPJ>
		  					locRet.setCNPJ(campos[i].trim());
		  				} else if( campos[i].length() == 11 ) {
		  	  //<LocRet><CPF>M005_NR_CNPJ_CPF</CPF>
		  					locRet.setCPF(campos[i].trim());
		  				} else {
		  					throw new FalhaArquivoException("Campo M005_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
		  				}
		  			} 
		  			i++;
		  //<xNome>M005_NM_RAZAO_SOCIAL</xNome>
		  			locRet.setXNome(campos[i++].trim());
		  //<xLgr>M005_DS_LOGR</xLgr>
		  			locRet.setXLgr(campos[i++].trim());
		  // <nro>M005_NR_LOGR</nro>
		  			locRet.setNro(campos[i++].trim());
	  				// <xCpl>M005_DS_COMPL</xCpl>
	  				if(StringUtils.isNotBlank(campos[i])) {
	  					locRet.setXCpl(campos[i].trim());
	  				}
	  				i++;
	  				// <xBairro>M005_DS_BAIRRO</xBairro>
	  				locRet.setXBairro(campos[i++].trim());
	  				// <cMun>M005_NR_MUNICIPIO</cMun>
	  				locRet.setCMun(campos[i++].trim());
	  				// <xMun>M005_DS_MUNICIPIO</xMun>
	  				locRet.setXMun(campos[i++].trim());
	  				// <UF>M005_DS_UF</UF>
	  				locRet.setUF(TUf.Enum.forString(campos[i++].trim()));
	  			}
	  			// Fim de <LocRet><LocRet/>		
	  			break;
			case 1:
				// <infNFe><chave>M004_NR_CHAVE_ACESSO</chave></infNFe>
	  			estrutura = "006|M004_DM_TIPO|M004_NR_ROMANEO?|M004_NR_PEDIDO?|M004_MODELO_NF?|M004_NR_SERIE?|M004_NR_DOCUMENTO?|M004_DT_EMISSAO?|M004_VL_BC_ICMS?|M004_VL_ICMS?|M004_VL_ICMS?|M004_VL_ICMS_ST?|M004_VL_TOT_PROD?|M004_VL_TOT_NF?|M004_NR_CFOP?|M004_NR_PESO?|M004_NR_PIN?|M005_NR_CNPJ_CPF?|M005_NM_RAZAO_SOCIAL?|M005_DS_LOGR?|M005_NR_LOGR?|M005_DS_COMPL?|M005_DS_BAIRRO?|M005_NR_MUNICIPIO?|M005_DS_MUNICIPIO?|M005_DS_UF?|M004_NR_CHAVE_ACESSO|M004_NR_PIN?|M004_DM_DOC_ORIG?|M004_DS_DOCUMENTO?|M004_NR_DOCUMENTO?|M004_DT_EMISSAO?|M004_VL_TOT_NF?";
	  			ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
	  			// Moves from field 2 to field 26, the access key, passing the paper and pickup
	  			// fields. The PIN follows in field 27.
	  			i += 24;
	  			TCTe.InfCte.Rem.InfNFe infNFe = getRem().addNewInfNFe();
	  			//<chave>M004_NR_CHAVE_ACESSO</chave>
	  			infNFe.setChave(campos[i++].trim());
	  			// <PIN>M004_NR_PIN</PIN>?
	  			if(StringUtils.isNotBlank(campos[i])) infNFe.setPIN(campos[i].trim());
	 			break;
			case 2:
			// <infOutros><tpDoc>M004_DM_DOC_ORIG</tpDoc><descOutros>M004_DS_DOCUMENTO</descOutros><nDoc>M004_NR_DOCUMENTO</nDoc><dEmi>M004_DT_EMISSAO</dEmi><vDocFisc>M004_VL_TOT_NF</vDocFisc></infOutros>
				estrutura = "006|M004_DM_TIPO|M004_NR_ROMANEO?|M004_NR_PEDIDO?|M004_MODELO_NF?|M004_NR_SERIE?|M004_NR_DOCUMENTO?|M004_DT_EMISSAO?|M004_VL_BC_ICMS?|M004_VL_ICMS?|M004_VL_ICMS?|M004_VL_ICMS_ST?|M004_VL_TOT_PROD?|M004_VL_TOT_NF?|M004_NR_CFOP?|M004_NR_PESO?|M004_NR_PIN?|M005_NR_CNPJ_CPF?|M005_NM_RAZAO_SOCIAL?|M005_DS_LOGR?|M005_NR_LOGR?|M005_DS_COMPL?|M005_DS_BAIRRO?|M005_NR_MUNICIPIO?|M005_DS_MUNICIPIO?|M005_DS_UF?|M004_NR_CHAVE_ACESSO?|M004_NR_PIN?|M004_DM_DOC_ORIG|M004_DS_DOCUMENTO?|M004_NR_DOCUMENTO?|M004_DT_EMISSAO?|M004_VL_TOT_NF?";
				ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
				TCTe.InfCte.Rem.InfOutros infOutros = getRem().addNewInfOutros();
				// Moves from field 2 to field 28, the document type, passing the paper, pickup,
				// key and PIN fields.
				i += 26;
				// <tpDoc>M004_DM_DOC_ORIG</tpDoc>
				infOutros.setTpDoc(TCTe.InfCte.Rem.InfOutros.TpDoc.Enum.forString(campos[i++].trim()));
				if(StringUtils.isNotBlank(campos[i])) {
				// <descOutros>M004_DS_DOCUMENTO</descOutros>
					infOutros.setDescOutros(campos[i].trim());
				}
				i++;
				if(StringUtils.isNotBlank(campos[i])) {
					// <nDoc>M004_NR_DOCUMENTO</nDoc>
					infOutros.setNDoc(campos[i].trim());
				}
				i++;
				if(StringUtils.isNotBlank(campos[i])) {
			  	// <dEmi>M004_DT_EMISSAO</dEmi>
					infOutros.setDEmi(Data.converter(campos[i].trim(), 
						FORMATO_PAINEL_FISCAL_AAAAMMDD, 
						FORMATO_PADRAO_CTE_AAAAMMDD));
				}
				i++;
				if(StringUtils.isNotBlank(campos[i])) {				
					// <vDocFisc>M004_VL_TOT_NF</vDocFisc>
					infOutros.setVDocFisc(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				}
				break;
	  		default:
	  			// Types other than 0, 1 and 2 stop the lot with a message naming the value.
	  			throw new FalhaArquivoException(
	  					String.format(
	  							"valor %s no grupo 006 não é reconhecido como um M004_DM_TIPO válido",
	  							tipoDocumento
	  							)
	  					);
		}
	}
	  
	/**
	 * Reads nothing. Any group 007 line is accepted and only logged.
	 */
	private void grupo007(final String[] campos) throws FalhaArquivoException {
		log.info("grupo 007: alterado para relacionar diretamento ao grupo infomado no identificador de linha 006");
	}
	  
	/**
	 * Shipper line (group 008). Each call appends an exped element, filled like the other party
	 * lines.
	 */
	private void grupo008(final String[] campos) throws FalhaArquivoException {
		String estrutura = "008|M008_NR_CNPJ_CPF|M008_NR_IE?|M008_NM_RAZAO_SOCIAL|M008_DS_LOGR|M008_NR_LOGR|M008_DS_COMPL?|M008_DS_BAIRRO|M008_NR_MUNICIPIO|M008_DS_MUNICIPIO|M008_NR_CEP|M008_DS_UF|M008_NR_PAIS?|M008_DS_PAIS?|M008_NR_TELEFONE?|M008_DS_MAIL?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
// <exped><CNPJ></CNPJ><IE></IE><xNome></xNome><enderExped><xLgr></xLgr><nro></nro><xCpl></xCpl><xBairro></xBairro><cMun></cMun><xMun></xMun><CEP></CEP><UF></UF><cPais></cPais><xPais>></xPais></enderExped><fone></fone><email></email></exped>
		int i = 1;
		// A blank document number writes neither CNPJ nor CPF. A non-blank value that is not 14 or
		// 11 characters long fails.
		TCTe.InfCte.Exped exped = inf.addNewExped();
		// CNPJ or CPF
		if(!StringUtils.isWhitespace(campos[i])) {
			if ( campos[i].length() == 14 ) {
	  		// <CNPJ>
				exped.setCNPJ(campos[i].trim());
			} else if( campos[i].length() == 11  ) {
	  		// <CPF>
				exped.setCPF(campos[i].trim());
			} else {
				throw new FalhaArquivoException("Campo M008_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
			}
		}
		i++;
	    // M008_NR_IE
		exped.setIE(campos[i++].trim());
	    // M008_NM_RAZAO_SOCIAL
		exped.setXNome(campos[i++].trim());
	    // <enderExped>
		TEndereco enderExped = exped.addNewEnderExped();
	   	// <xLgr>M008_DS_LOGR</xLgr>
		enderExped.setXLgr(campos[i++].trim());
	   	// <nro>M008_NR_LOGR</nro>
		enderExped.setNro(campos[i++].trim());
	   	// <xCpl>M008_DS_COMPL?</xCpl>
		if(StringUtils.isNotBlank(campos[i])) {
			enderExped.setXCpl(campos[i].trim());
		}
		i++;
	   	// <xBairro>M008_DS_BAIRRO</xBairro>
		enderExped.setXBairro(campos[i++].trim());
	   	// <cMun>M008_NR_MUNICIPIO</cMun>
		enderExped.setCMun(campos[i++].trim());
	   	// <xMun>M008_DS_MUNICIPIO</xMun>
		enderExped.setXMun(campos[i++].trim());
	   	// <CEP>M008_NR_CEP</CEP>
		if(StringUtils.isNotBlank(campos[i])) {
			enderExped.setCEP(campos[i].trim());
		}
		i++;
	   	// <UF>M008_DS_UF</UF>
		enderExped.setUF(TUf.Enum.forString(campos[i++].trim()));
	   	// <cPais>M008_NR_PAIS</cPais>
		if(StringUtils.isNotBlank(campos[i])) {
			enderExped.setCPais(campos[i].trim());
		}
		i++;
	   	// <xPais>M008_DS_PAIS</xPais>
		if(StringUtils.isNotBlank(campos[i])) {
			enderExped.setXPais(campos[i].trim());
		}
		i++;
		// <fone>M008_NR_TELEFONE?</fone>
		if(StringUtils.isNotBlank(campos[i])) {
			exped.setFone(campos[i].trim());
		}
		i++;
		// <email>M008_DS_MAIL</email>
		if(StringUtils.isNotBlank(campos[i])) {
			exped.setEmail(campos[i].trim()); 
		}
		i++;
	}
	  
	/**
	 * Receiver line (group 009), same layout and CNPJ/CPF rule as group 008, written to receb.
	 */
	private void grupo009(final String[] campos) throws FalhaArquivoException {
		String estrutura = "009|M009_NR_CNPJ_CPF|M009_NR_IE?|M009_NM_RAZAO_SOCIAL|M009_DS_LOGR|M009_NR_LOGR|M009_DS_COMPL?|M009_DS_BAIRRO|M009_NR_MUNICIPIO|M009_DS_MUNICIPIO|M009_NR_CEP|M009_DS_UF|M009_NR_PAIS?|M009_DS_PAIS?|M009_NR_TELEFONE?|M009_DS_MAIL?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		// <receb><CNPJ></CNPJ><IE></IE><xNome></xNome><enderReceb><xLgr></xLgr><nro></nro><xCpl></xCpl><xBairro></xBairro><cMun></cMun><xMun></xMun><CEP></CEP><UF></UF><cPais></cPais><xPais>></xPais></enderReceb><fone></fone><email></email></receb>
		int i = 1;
		TCTe.InfCte.Receb receb = inf.addNewReceb();
		// CNPJ or CPF--------------------
		if(!StringUtils.isWhitespace(campos[i])) {
			if ( campos[i].length() == 14 ) {
	  		// <CNPJ>
				receb.setCNPJ(campos[i].trim());
			} else if( campos[i].length() == 11 ) {
	  		// <CPF>
				receb.setCPF(campos[i].trim());
			} else {
				throw new FalhaArquivoException("Campo M009_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
			}
		}
		i++;
	    // M009_NR_IE
		receb.setIE(campos[i++].trim());
	    // M009_NM_RAZAO_SOCIAL
		receb.setXNome(campos[i++].trim());
	  //  enderReceb>---------------------
		TEndereco  enderReceb = receb.addNewEnderReceb();
	   	// <xLgr>M009_DS_LOGR</xLgr>
		enderReceb.setXLgr(campos[i++].trim());
	   	// <nro>M009_NR_LOGR</nro>
		enderReceb.setNro(campos[i++].trim());
	   	// <xCpl>M009_DS_COMPL?</xCpl>
		if(StringUtils.isNotBlank(campos[i])) enderReceb.setXCpl(campos[i].trim());
		i++;
	   	// <xBairro>M009_DS_BAIRRO</xBairro>
		enderReceb.setXBairro(campos[i++].trim());
	   	// <cMun>M009_NR_MUNICIPIO</cMun>
		enderReceb.setCMun(campos[i++].trim());
	   	// <xMun>M009_DS_MUNICIPIO</xMun>
		enderReceb.setXMun(campos[i++].trim());
	   	// <CEP>M009_NR_CEP</CEP>
		if(StringUtils.isNotBlank(campos[i])) enderReceb.setCEP(campos[i].trim());
		i++;
	   	// <UF>M009_DS_UF</UF>
		enderReceb.setUF(TUf.Enum.forString(campos[i++].trim()));
	   	// <cPais>M009_NR_PAIS</cPais>
		if(StringUtils.isNotBlank(campos[i])) enderReceb.setCPais(campos[i].trim());
		i++;
	   	// <xPais>M009_DS_PAIS</xPais>
		if(StringUtils.isNotBlank(campos[i])) enderReceb.setXPais(campos[i].trim());
		i++;
		// <fone>M009_NR_TELEFONE</fone>
		if(StringUtils.isNotBlank(campos[i])) receb.setFone(campos[i].trim());
		i++;
		// <email>M009_DS_MAIL</email>
		if(StringUtils.isNotBlank(campos[i])) receb.setEmail(campos[i].trim());
		i++;
	}
	  
	/**
	 * Recipient line (group 010). It fills dest through getDest, so a group 011 delivery place can
	 * be added before or after it.
	 */
	private void grupo010(final String[] campos) throws FalhaArquivoException {
		String estrutura = "010|M006_NR_CNPJ_CPF|M006_NR_IE|M006_NM_RAZAO_SOCIAL|M006_DS_LOGR|M006_NR_LOGR|M006_DS_COMPL?|M006_DS_BAIRRO|M006_NR_MUNICIPIO|M006_DS_MUNICIPIO|M006_NR_CEP|M006_DS_UF|M006_NR_PAIS?|M006_DS_PAIS?|M006_NR_TELEFONE?|M006_NR_SUFRAMA?|M006_DS_MAIL?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
// <dest><CNPJ></CNPJ><IE></IE><xNome></xNome><enderDest><xLgr></xLgr><nro></nro><xCpl></xCpl><xBairro></xBairro><cMun></cMun><xMun></xMun><CEP></CEP><UF></UF><cPais></cPais><xPais>></xPais></enderDest><email></email></dest>
		int i = 1;
		// Unlike groups 008 and 009, the IE here is optional, and the SUFRAMA number in field 15
		// maps to ISUF.
		TCTe.InfCte.Dest dest = getDest();						
		// M006_NR_CNPJ_CPF
		if(!StringUtils.isWhitespace(campos[i])) {
			if ( campos[i].length() == 14 ) {
	  		// <CNPJ>
				dest.setCNPJ(campos[i].trim());
			} else if( campos[i].length() == 11 ) {
		  	// <CPF>
				dest.setCPF(campos[i].trim());
			} else {
				throw new FalhaArquivoException("Campo M006_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
			}
		}
		i++;
	    // M006_NR_IE
		if(StringUtils.isNotBlank(campos[i])) {
			dest.setIE(campos[i].trim());
		}
		i++;
	    // M006_NM_RAZAO_SOCIAL
		dest.setXNome(campos[i++].trim());
		// <enderDest>--------------
		TEndereco  enderDest = dest.addNewEnderDest();
	   	// <xLgr>M006_DS_LOGR</xLgr>
		enderDest.setXLgr(campos[i++].trim());
	   	// <nro>M006_NR_LOGR</nro>
		enderDest.setNro(campos[i++].trim());
	   	// <xCpl>M006_DS_COMPL?</xCpl>
		if(StringUtils.isNotBlank(campos[i])) {
			enderDest.setXCpl(campos[i].trim());
		}
		i++;	
	   	// <xBairro>M006_DS_BAIRRO</xBairro>
		enderDest.setXBairro(campos[i++].trim());
	   	// <cMun>M006_NR_MUNICIPIO</cMun>
		enderDest.setCMun(campos[i++].trim());
	   	// <xMun>M006_DS_MUNICIPIO</xMun>
		enderDest.setXMun(campos[i++].trim());
	   	// <CEP>M006_NR_CEP</CEP>
		if(StringUtils.isNotBlank(campos[i])) {
			enderDest.setCEP(campos[i].trim());
		}
		i++;
	   	// <UF>M006_DS_UF</UF>
		enderDest.setUF(TUf.Enum.forString(campos[i++].trim()));		
	   	// <cPais>M006_NR_PAIS</cPais>
		if(StringUtils.isNotBlank(campos[i])) {
			enderDest.setCPais(campos[i].trim());
		}
		i++;
	   	// <xPais>M006_DS_PAIS</xPais>
		if(StringUtils.isNotBlank(campos[i])) {
			enderDest.setXPais(campos[i].trim());
		}
		i++;	
		// <Fone>M006_NR_TELEFONE</Fone>
		if(StringUtils.isNotBlank(campos[i])) {
			dest.setFone(campos[i].trim());
		}
		i++;
		// <ISUF>M006_NR_SUFRAMA</ISUF>
		if(StringUtils.isNotBlank(campos[i])) {
			dest.setISUF(campos[i].trim());
		}
		i++;
		if(StringUtils.isNotBlank(campos[i])) {
			// <email>M006_DS_MAIL</email>
			dest.setEmail(campos[i].trim());	
		}
		i++;		
	}
	 
	 /**
	  * Creates dest on first use, so groups 010 and 011 share one dest.
	  */
	 private TCTe.InfCte.Dest getDest() {
		  if ( inf.getDest() == null ) {
		    inf.addNewDest();
		  }
		  return inf.getDest(); 
	 }
	 
	 /**
	  * Delivery-place line (group 011), added under dest with the same CNPJ/CPF length rule. The
	  * state is the last field, field 9.
	  */
	 private void grupo011(final String[] campos) throws FalhaArquivoException {
	  	String estrutura = "011|M007_NR_CNPJ_CPF|M007_NM_RAZAO_SOCIAL|M007_DS_LOGR|M007_NR_LOGR|M007_DS_COMPL?|M007_DS_BAIRRO|M007_NR_MUNICIPIO|M007_DS_MUNICIPIO|M007_DS_UF";
	  	ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		int i = 1;
		// addNewLocEnt appends one delivery place for each group 011 line.
		TEndReEnt locEnt = getDest().addNewLocEnt();
// M007_NR_CNPJ_CPF
 	  	if(!StringUtils.isWhitespace(campos[i])) {
 		  	if ( campos[i].length() == 14 ) {
 	  		// <CNPJ>					
 	  			locEnt.setCNPJ(campos[i].trim());
 		  	} else if( campos[i].length() == 11 ) {
 	  		// <CPF>
 	  			locEnt.setCPF(campos[i].trim());
 		  	} else {
 		  		throw new FalhaArquivoException("Campo M007_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
 		  	}
 	  	} 
	  	i++;
	  	// M007_NM_RAZAO_SOCIAL
	  		locEnt.setXNome(campos[i++].trim());
	   	// <xLgr>M007_DS_LOGR</xLgr>
			locEnt.setXLgr(campos[i++].trim());
	   	// <nro>M007_NR_LOGR</nro>
			locEnt.setNro(campos[i++].trim());
	   	// <xCpl>M007_DS_COMPL?</xCpl>
			if(StringUtils.isNotBlank(campos[i])) {
				locEnt.setXCpl(campos[i].trim());
			}
			i++;
	   	// <xBairro>M007_DS_BAIRRO</xBairro>
			locEnt.setXBairro(campos[i++].trim());
	 	// <cMun>M007_NR_MUNICIPIO</cMun>
			locEnt.setCMun(campos[i++].trim());
	   	// <xMun>M007_DS_MUNICIPIO</xMun>
			locEnt.setXMun(campos[i++].trim());
	 	// <UF>M007_DS_UF</UF>
			locEnt.setUF(TUf.Enum.forString(campos[i].trim()));
	 }

	/**
	 * Each line appends one named component (fields 1 and 2) to the vPrest created with the
	 * instance.
	 */
	private void grupo012(final String[] campos) throws FalhaArquivoException {
		String estrutura = "012|M010_DS_COMP|M010_VL_COMP";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		TCTe.InfCte.VPrest.Comp comp = vPrest.addNewComp();
		 // M010_DS_COMP
		comp.setXNome( campos[1].trim() );
		 // M010_VL_COMP
		comp.setVComp( conversorUtil.formatarDecimal( campos[2].trim(), CONSTANTE_2_CASAS_DECIMAIS ) );
	 }
	  
	 /**
	  * Creates infCTeNorm on first use. Cargo, containers, prior documents, insurance, modal,
	  * dangerous goods, substitution and billing groups all write below it.
	  */
	 private TCTe.InfCte.InfCTeNorm getInfCTeNorm() {
		if ( inf.getInfCTeNorm() == null ) {
			inf.addNewInfCTeNorm();
		}
		return inf.getInfCTeNorm(); 
	}
	  
	/**
	 * Creates infCarga on first use, so groups 013 and 014 fill the same cargo element in any
	 * order.
	 */
	private TCTe.InfCte.InfCTeNorm.InfCarga getInfCarga() {
		if ( getInfCTeNorm().getInfCarga() == null ) {
			getInfCTeNorm().addNewInfCarga();
		}
		return getInfCTeNorm().getInfCarga();
	}
	  
	/**
	 * Cargo summary (group 013). Value, main product and the optional other characteristic are
	 * written to infCarga, and a second 013 line overwrites them.
	 */
	private void grupo013(final String[] campos) throws FalhaArquivoException {
		String estrutura = "013|M015_VL_TOTAL_MERC?|M015_DS_PROD_PRED|M015_DS_OUTRA_CARACT?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
// <vCarga>M015_VL_TOTAL_MERC</vCarga>
		getInfCarga().setVCarga( conversorUtil.formatarDecimal( campos[1].trim(), CONSTANTE_2_CASAS_DECIMAIS ) );
// <proPred>M015_DS_PROD_PRED</proPred>
	  	getInfCarga().setProPred( campos[2].trim() );
	  	if(StringUtils.isNotBlank(campos[3])) {
	  		// <xOutCat>M015_DS_OUTRA_CARACT</xOutCat>
	  		getInfCarga().setXOutCat( campos[3].trim() );
	  	}			
	}

	/**
	 * Each line appends one quantity: unit code from field 1, measure type from field 2, and
	 * quantity formatted with CONSTANTE_4_CASAS_DECIMAIS.
	 */
	private void grupo014(final String[] campos) throws FalhaArquivoException {
		String estrutura = "014|M016_DM_UNID|M016_DS_UNID|M016_VL_QTDE_CARGA";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		TCTe.InfCte.InfCTeNorm.InfCarga.InfQ infQ = getInfCarga().addNewInfQ();
		// M016_DM_UNID
		infQ.setCUnid( TCTe.InfCte.InfCTeNorm.InfCarga.InfQ.CUnid.Enum.forString(campos[1].trim()) );
		// M016_DS_UNID
		infQ.setTpMed( campos[2].trim() );
		// M016_VL_QTDE_CARGA
		infQ.setQCarga( conversorUtil.formatarDecimal( campos[3].trim(), CONSTANTE_4_CASAS_DECIMAIS ) );
	}
	  
	/**
	 * Each line appends one container with its number and expected date, which group 016 later
	 * looks up by number.
	 */
	private void grupo015(final String[] campos) throws FalhaArquivoException {
		String estrutura = "015|M017_NR_CONTAINER|M017_DT_PREV";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		TCTe.InfCte.InfCTeNorm.ContQt cont = getInfCTeNorm().addNewContQt();
		// M017_NR_CONTAINER
		cont.setNCont( campos[1].trim() );
		// M017_DT_PREV
		cont.setDPrev( Data.converter( campos[2].trim(),
				FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD) );
	}
	  
	/**
	 * Lacre line (group 016). It searches the containers already added by group 015 and gives the
	 * seal to every container whose number equals field 1.
	 */
	private void grupo016(final String[] campos) throws FalhaArquivoException {
		String estrutura = "016|M017_NR_CONTAINER|M018_NR_LACRE";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		TCTe.InfCte.InfCTeNorm.ContQt[] conts = getInfCTeNorm().getContQtArray();
		// O lacre é associado ao container de mesmo número
		String nContLacre = campos[1].trim();
		for (TCTe.InfCte.InfCTeNorm.ContQt contQt : conts) {
			// Exact, case-sensitive match on the trimmed number. If no container matches, the seal
			// is dropped without an error.
			if (contQt.getNCont().equals(nContLacre)) {
				contQt.addNewLacContQt().setNLacre(campos[2].trim());
			}
		}
	}
	  
	/**
	 * Creates docAnt on first use, so every group 017 appends its emitter to the same element.
	 */
	private TCTe.InfCte.InfCTeNorm.DocAnt getDocAnt() {
		if ( getInfCTeNorm().getDocAnt() == null ) {
			getInfCTeNorm().addNewDocAnt();
		}
		return getInfCTeNorm().getDocAnt(); 
	}
	  
	/**
	 * Prior-document emitter (group 017). The dispatcher advances sizeEmiDocAnt after this call,
	 * so the following 025 lines attach to the emitter added here.
	 */
	private void grupo017(final String[] campos) throws FalhaArquivoException {
	    String estrutura = "017|M019_NR_CNPJ_CPF|M019_NR_IE?|M019_DS_UF?|M019_NM_RAZAO_SOCIAL";
	    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
	    int i = 1;
	    // Appended at index sizeEmiDocAnt + 1, which becomes sizeEmiDocAnt once the dispatcher
	    // increments it.
	    TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt emiDocAnt = getDocAnt().addNewEmiDocAnt();
	    // M019_NR_CNPJ_CPF
		if( campos[i].length() == 14 ) {
	  //<emiDocAnt><CNPJ>M019_NR_CNPJ_CPF</CNPJ>
	  		emiDocAnt.setCNPJ( campos[i].trim() );
		} else if( campos[i].length() == 11  ) {
	  //<emiDocAnt><CPF>M019_NR_CNPJ_CPF</CPF>
	  		emiDocAnt.setCPF( campos[i].trim() );
		} else {
		  		// Unlike the party groups, a blank value also fails here, because its length is
		  		// neither 14 nor 11.
		  		throw new FalhaArquivoException("Campo M019_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
		}
		i++;
		// M019_NR_IE
		if(StringUtils.isNotBlank(campos[i])) {
	  //<IE>M019_NR_IE</IE>
			emiDocAnt.setIE( campos[i].trim() );
		}
		i++;
		// M019_DS_UF
		if(StringUtils.isNotBlank(campos[i])) {
	  //<emiDocAnt><UF>M019_DS_UF</UF>
			emiDocAnt.setUF( TUf.Enum.forString(campos[i].trim()) );
		}
		i++;
		// M019_NM_RAZAO_SOCIAL
  //<emiDocAnt><xNome>M019_NM_RAZAO_SOCIAL</xNome>
		emiDocAnt.setXNome( campos[i].trim() );
	}
	  
	/**
	 * Insurance line (group 018). Each line appends a seg element whose responsible code (field 1)
	 * is required.
	 */
	private void grupo018(final String[] campos) throws FalhaArquivoException {
	    String estrutura = "018|M021_DM_RESP_SEG|M021_NM_SEGURADORA?|M021_NR_APOLICE?|M021_NR_AVERBACAO?|M021_VL_MERCADORIA?";
	    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);		
		int i = 1;
		TCTe.InfCte.InfCTeNorm.Seg seg = getInfCTeNorm().addNewSeg();
	    // M021_DM_RESP_SEG
		seg.setRespSeg( TCTe.InfCte.InfCTeNorm.Seg.RespSeg.Enum.forString(campos[i++].trim()) );
		// M021_NM_SEGURADORA
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			seg.setXSeg( campos[i].trim() );
		}
	    // M021_NR_APOLICE
		i++;
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			seg.setNApol( campos[i].trim() );
		}
	    // M021_NR_AVERBACAO
		i++;
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			seg.setNAver( campos[i].trim() );
		}
	    // M021_VL_MERCADORIA
		i++;
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
	  // <vCarga>M021_VL_MERCADORIA</vCarga>
			seg.setVCarga( conversorUtil.formatarDecimal( campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS ) );
		}
	    i++;

	}
	  
	 /**
	  * Creates infModal on first use. It is the parent of the road modal element.
	  */
	 private TCTe.InfCte.InfCTeNorm.InfModal getInfModal() {
		  if ( getInfCTeNorm().getInfModal() == null ) {
		    getInfCTeNorm().addNewInfModal();
		  }
		  return getInfCTeNorm().getInfModal(); 
	 }
	  
	 /**
	  * Creates rodo on first use. Groups 019, 020, 021, 022 and 027 all write to this one element.
	  */
	 private Rodo getRodo() {
		  if ( getInfModal().getRodo() == null ) {
		    getInfModal().addNewRodo();
		  }
		  return getInfModal().getRodo(); 
	 }
	  
	/**
	 * Road modal line (group 019). It sets the RNTRC, expected date and lotação code on rodo. The
	 * three branch and sector fields have no rodo element, so they become obsCont entries.
	 */
	private void grupo019(final String[] campos) throws FalhaArquivoException {
	    String estrutura = "019|M024_NR_RNTC|M024_DT_PREVISTA|M024_DM_LOTACAO|M024_CIOT?|M024_NR_FILIAL_DESTINO?|M024_NR_FILIAL_DEBITO?|M024_NR_SETOR_DESTINO?";
	    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		int i = 1;
		Rodo rodo = getRodo();
		// M024_NR_RNTC
		rodo.setRNTRC( campos[i++].trim() );
		// M024_DT_PREVISTA
		rodo.setDPrev( Data.converter( campos[i++].trim(),
				FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD) );
		// M024_DM_LOTACAO
		rodo.setLota( Rodo.Lota.Enum.forString(campos[i++].trim()) );
		// M024_CIOT
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			rodo.setCIOT( campos[i].trim() );
		}
	    // M024_NR_FILIAL_DESTINO
		i++;
		// Each non-blank slot adds its own labelled obsCont to compl, after any observations added
		// by earlier lines.
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			TCTe.InfCte.Compl.ObsCont obsCont = getCompl().addNewObsCont();
			obsCont.setXCampo("NR_FILIAL_DESTINO");
			obsCont.setXTexto(campos[i].trim());
		}
		// M024_NR_FILIAL_DEBITO
		i++;
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			TCTe.InfCte.Compl.ObsCont obsCont = getCompl().addNewObsCont();
			obsCont.setXCampo("NR_FILIAL_DEBITO");
			obsCont.setXTexto(campos[i].trim());
		}
		// M024_NR_SETOR_DESTINO
		i++;
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			TCTe.InfCte.Compl.ObsCont obsCont = getCompl().addNewObsCont();
			obsCont.setXCampo("NR_SETOR_DESTINO");
			obsCont.setXTexto(campos[i].trim());
		}
	}

	/**
	 * Each line appends an occ with its emitter. Series, internal number and phone are optional,
	 * and a non-blank plate goes into an obsCont labelled NR_PLACA.
	 */
	private void grupo020(final String[] campos) throws FalhaArquivoException {
		String estrutura = "020|M025_NR_SERIE?|M025_NR_OCC|M025_DT_EMISSAO|M025_NR_CNPJ|M025_NR_INTERNO?|M025_NR_IE|M025_DS_UF|M025_NR_TELEFONE?|M025_NR_PLACA?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		int i = 1;
		Rodo.Occ occ = getRodo().addNewOcc();
		// M025_NR_SERIE
		if(StringUtils.isNotBlank(campos[i])) {
		  	occ.setSerie( campos[i].trim() );
		}
		i++;
		// M025_NR_OCC
		occ.setNOcc( campos[i++].trim() );
		// M025_DT_EMISSAO
		occ.setDEmi( Data.converter( campos[i++].trim(),
					FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD) );
		// M025_NR_CNPJ
		Rodo.Occ.EmiOcc emiOcc = occ.addNewEmiOcc();
	  		emiOcc.setCNPJ( campos[i++].trim() );
	  	// M025_NR_INTERNO
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			emiOcc.setCInt( campos[i].trim() );
		}
		i++;
		// M025_NR_IE
		emiOcc.setIE( campos[i++].trim() );
		// M025_DS_UF
		emiOcc.setUF( TUf.Enum.forString(campos[i++].trim()) );
		// M025_NR_TELEFONE
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			emiOcc.setFone( campos[i].trim() );
		}
		i++;
		// M025_NR_PLACA
		if(StringUtils.isNotBlank(campos[i])) {
			TCTe.InfCte.Compl.ObsCont obsCont = getCompl().addNewObsCont();
			obsCont.setXCampo("NR_PLACA");
			obsCont.setXTexto(campos[i].trim());
		}
	}

	/**
	 * Each line appends one toll-voucher entry. The payer CNPJ in field 3 is optional.
	 */
	private void grupo021(final String[] campos) throws FalhaArquivoException {
		//	<valePed>
		//<disp><CNPJForn>M026_NR_CNPJ_FORN_PED</CNPJForn><nCompra>M026_NR_COMPROVANTE_PED</nCompra><CNPJPg>M026_NR_CNPJ_PGT_PED</CNPJPg></disp>
		//</valePed>
		String estrutura = "021|M026_NR_CNPJ_FORN_PED|M026_NR_COMPROVANTE_PED|M026_NR_CNPJ_PGT_PED?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		int i = 1;
		Rodo.ValePed valePed = getRodo().addNewValePed();
		// M026_NR_CNPJ_FORN_PED
		valePed.setCNPJForn( campos[i++].trim() );
		// M026_NR_COMPROVANTE_PED
		valePed.setNCompra( campos[i++].trim() );
		// M026_NR_CNPJ_PGT_PED 
		if (StringUtils.isNotBlank(campos[i])) {
			valePed.setCNPJPg( campos[i].trim() );
		}
	}
	  
	/**
	 * Each line appends one vehicle. Every field but the internal number is required, and the four
	 * type codes and the state are enum lookups.
	 */
	private void grupo022(final String[] campos) throws FalhaArquivoException {
		//<veic><cInt>M027_NR_INTERNO</cInt><RENAVAM>M027_NR_RENAVAM</RENAVAM><placa>M027_DS_PLACA</placa><tara>M027_VL_TARA</tara><capKG>M027_VL_CAPAC_KG</capKG><capM3>M027_VL_CAPAC_M3</capM3><tpProp>M027_DM_PROPRIEDADE</tpProp><tpVeic>M027_DM_VEICULO</tpVeic><tpRod>M027_DM_RODADO</tpRod><tpCar>M027_DM_CARROCERIA</tpCar><UF>M027_DS_UF_LIC</UF></veic>
		String estrutura = "022|M027_NR_INTERNO?|M027_NR_RENAVAM|M027_DS_PLACA|M027_VL_TARA|M027_VL_CAPAC_KG|M027_VL_CAPAC_M3|M027_DM_PROPRIEDADE|M027_DM_VEICULO|M027_DM_RODADO|M027_DM_CARROCERIA|M027_DS_UF_LIC";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		int i = 1;
		Rodo.Veic veic = getRodo().addNewVeic();
		// M027_NR_INTERNO
		if (StringUtils.isNotBlank(campos[i])) {
			veic.setCInt( campos[i].trim() );
		}
		i++;
		// M027_NR_RENAVAM
		veic.setRENAVAM( campos[i++].trim() );
		// M027_DS_PLACA
		veic.setPlaca( campos[i++].trim() );
		// M027_VL_TARA
		veic.setTara( campos[i++].trim() );
		// M027_VL_CAPAC_KG
		veic.setCapKG( campos[i++].trim() );
		// M027_VL_CAPAC_M3
		veic.setCapM3( campos[i++].trim() );
		// M027_DM_PROPRIEDADE
		veic.setTpProp( Rodo.Veic.TpProp.Enum.forString(campos[i++].trim()) );
		// M027_DM_VEICULO
		veic.setTpVeic( Rodo.Veic.TpVeic.Enum.forString(campos[i++].trim()) );
		// M027_DM_RODADO
		veic.setTpRod( Rodo.Veic.TpRod.Enum.forString(campos[i++].trim()) );
		// M027_DM_CARROCERIA
		veic.setTpCar( Rodo.Veic.TpCar.Enum.forString(campos[i++].trim()) );
		// M027_DS_UF_LIC
		veic.setUF( TUf.Enum.forString(campos[i].trim()) );
	}
	  
	//retorna um novo infCteComp na posição sizeInfCTeComp, ou null se ela já estiver ocupada
	private TCTe.InfCte.InfCteComp getInfCteComp() throws FalhaArquivoException {
		TCTe.InfCte.InfCteComp infCteComp = null;
		//TODO ajustar a validacao de ordem dos grupos aqui.
		try {
			// A new element is inserted only when the array size equals the index just raised by
			// the dispatcher, which holds when each 023 fills the next slot in turn. Otherwise
			// this returns null and grupo023 writes nothing.
			if (inf.getInfCteCompArray().length == sizeInfCTeComp) {
				infCteComp = inf.insertNewInfCteComp(sizeInfCTeComp);
			}
		} catch (NullPointerException e) {
			// A NullPointerException in this lookup is reported as group 023 being out of order.
			throw new FalhaArquivoException(
					"grupo 023 provavelmente fora da ordem. Não há como convertê-lo");
		}		
		return infCteComp;
	}
	  
	/**
	 * Complement line (group 023). It reads the same tax layout as the header, shifted: key 1,
	 * value 2, type 3, ICMS00 4-6, ICMS20 7-10, CST45 11, ICMS60 12-15, ICMS90 16-20, OutraUF
	 * 21-24, indSN 25, fiscal note 26.
	 */
	private void grupo023(final String[] campos) throws FalhaArquivoException {
		String estrutura = "023|M013_NR_CHAVE_ACESSO|M013_VL_PREST|M013_DM_ST_TRIB|M013_VL_BC_ICMS?|M013_VL_ALIQ_ICMS?|M013_VL_ICMS?|M013_VL_BC_ICMS?|M013_VL_ALIQ_ICMS?|M013_VL_ICMS?|M013_VL_RED_BC_ICMS?|M013_CST_ICMS45?|M013_VL_BC_ICMS?|M013_VL_ALIQ_ICMS?|M013_VL_ICMS?|M013_VL_CRED?|M013_VL_BC_ICMS?|M013_VL_ALIQ_ICMS?|M013_VL_ICMS?|M013_VL_RED_BC_ICMS?|M013_VL_CRED?|M013_VL_BC_ICMS?|M013_VL_ALIQ_ICMS?|M013_VL_ICMS?|M013_VL_RED_BC_ICMS?|M013_IND_SN?|M013_DS_INFO_FISCO?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		int i = 1;
		// When getInfCteComp returns null, the whole line is skipped without an error.
		TCTe.InfCte.InfCteComp infCteComp = getInfCteComp();
		if (infCteComp != null) {
		// <chave>M013_NR_CHAVE_ACESSO</chave>
			infCteComp.setChave( campos[i++].trim() );
	//<vPresComp><vTPrest>M013_VL_PREST</vTPrest><Comp><xNome>?</xNome><vComp>?</vComp></Comp></vPresComp>
		
			TCTe.InfCte.InfCteComp.VPresComp vPresComp = infCteComp.addNewVPresComp();
			// M013_VL_PREST
			vPresComp.setVTPrest( conversorUtil.formatarDecimal( campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS ) );
	//M013_ST_TRIB <icms><ICMS00><CST></CST><vBC></vBC><pICMS></pICMS><vICMS></vICMS></ICMS00></icms>
			TCTe.InfCte.InfCteComp.ImpComp infComp = infCteComp.addNewImpComp();
			// The complement's tax goes under impComp/ICMSComp, separate from the header's imp.
			TImp icmsComp = infComp.addNewICMSComp();
				// ST Tributaria
			Integer tipoTributacao = Integer.parseInt(campos[i++].trim());
	 		// ICMS00
			if (tipoTributacao == 0) {
				// As in the header, each block either reads its slots or skips them with the same
				// count, so i stays aligned: after ICMS00 or its skip i is 7.
				TImp.ICMS00 icms00 = icmsComp.addNewICMS00();
				icms00.setCST(TImp.ICMS00.CST.X_00);
				// M013_VL_BC_ICMS
				icms00.setVBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				// M013_VL_ALIQ_ICMS
				icms00.setPICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				// M013_VL_ICMS
				icms00.setVICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			} else {
				i+=3;
			}
			// ICMS20
			if (tipoTributacao == 1) {
				TImp.ICMS20 icms20 = icmsComp.addNewICMS20();
				icms20.setCST(TImp.ICMS20.CST.X_20);
				// M013_VL_BC_ICMS
				icms20.setVBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				// M013_VL_ALIQ_ICMS
				icms20.setPICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				// M013_VL_ICMS
				icms20.setVICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				// M013_VL_RED_BC_ICMS
				icms20.setPRedBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			} else {
				i+=4;
			}
			// ICMS45,ICMS-Anexo 15,ICMS-Alíquota Zero
			// M013_CST_ICMS45
			if (tipoTributacao == 2 || tipoTributacao == 3 || tipoTributacao == 4) {
				//O preenchimento do campo é baseado no domínio ICMSXX45_CSTTYPE um x deve ser selecionado
				TImp.ICMS45 icms45 = icmsComp.addNewICMS45();
				// Types 2, 3 and 4 read field 11 as the ICMS45 CST. The i++ below runs for every
				// type.
				icms45.setCST(TImp.ICMS45.CST.Enum.forString(campos[i].trim()));
			}
			// Incremento fora do outro IF deliberadamente
			i++;		
			// ICMS60
			if (tipoTributacao == 5) {
				TImp.ICMS60 icms60 = icmsComp.addNewICMS60();
				icms60.setCST(TImp.ICMS60.CST.X_60);
				// M013_VL_BC_ICMS
				icms60.setVBCSTRet(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				// M013_VL_ALIQ_ICMS
				icms60.setPICMSSTRet(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				// M013_VL_ICMS
				icms60.setVICMSSTRet(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				// M013_VL_CRED
				if(StringUtils.isNotBlank(campos[i])) icms60.setVCred(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				// Always leaves i at 16, the start of the ICMS90 block, whether or not the credit
				// was present.
				i++;
			} else {
				i+=4;
			}
			// ICMS90
			if (tipoTributacao == 6) {
//		<VBC>M013_VL_BC_ICMS</VBC>
//		<PICMS>M013_VL_ALIQ_ICMS</PICMS>
//		<VICMS>M013_VL_ICMS</VICMS>
//		<PRedBC>M013_VL_RED_BC_ICMS</PRedBC>
//		<vCred>M013_VL_CRED</vCred>
				TImp.ICMS90 icms90 = icmsComp.addNewICMS90();
	 			icms90.setCST(TImp.ICMS90.CST.X_90);
	 			// M013_VL_BC_ICMS
	 			icms90.setVBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				// M013_VL_ALIQ_ICMS??
	 			if(StringUtils.isNotBlank(campos[i])) icms90.setPICMS(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
	 			i++;
				// M013_VL_ICMS
	 			icms90.setVICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				// M013_VL_RED_BC_ICMS
				if(StringUtils.isNotBlank(campos[i])) icms90.setPRedBC(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				i++;
				// M013_VL_CRED
				if(StringUtils.isNotBlank(campos[i])) icms90.setVCred(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				i++;
			} else {
				i+=5;
			}
			// ICMSOutraUF
			if (tipoTributacao == 7) {
				TImp.ICMSOutraUF icmsOutraUF = icmsComp.addNewICMSOutraUF();
				icmsOutraUF.setCST(TImp.ICMSOutraUF.CST.X_90);
				// valor Base de cálculo ICMS outra UF
				icmsOutraUF.setVBCOutraUF(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				// Percentual Alíquota ICMS
				icmsOutraUF.setPICMSOutraUF(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				// valor ICMS outra UF
				icmsOutraUF.setVICMSOutraUF(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				// pRedBCOutraUF
				if(StringUtils.isNotBlank(campos[i])) icmsOutraUF.setPRedBCOutraUF(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
				i++;
			}  else {
				i+=4;
			}			
			// ICMSSN
			if (tipoTributacao == 8) {
		 		//<ICMSSN><indSN></indSN></ICMSSN>
				TImp.ICMSSN icmssn = icmsComp.addNewICMSSN();
				// Field 25 is read only for type 8, but i passes it for every type, so the fiscal
				// note is always field 26.
				TImp.ICMSSN.IndSN.Enum indSN = TImp.ICMSSN.IndSN.Enum.forString(campos[i].trim());
				icmssn.setIndSN(indSN);
			}
			i++;	
			// M013_DS_INFO_FISCO
			if(StringUtils.isNotBlank(campos[i])) infComp.setInfAdFisco(campos[i].trim());
		}
	}
	  
	/**
	 * Component line (group 024). It adds a named value to the vPresComp of the complement made by
	 * the latest group 023, so a 023 must come first.
	 */
	private void grupo024(final String[] campos) throws FalhaArquivoException {
		//<Comp><xNome>?</xNome><vComp>?</vComp></Comp>
		String estrutura = "024|M014_DS_COMP|M014_VL_COMP"; 
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		// Looks the complement up by sizeInfCTeComp. With no earlier 023 the index is -1 and the
		// lookup fails, which stops the lot through the dispatcher's catch.
		TCTe.InfCte.InfCteComp.VPresComp.CompComp compComp = inf.getInfCteCompArray(sizeInfCTeComp).getVPresComp().addNewCompComp();
		if (compComp != null) {
			// M014_DS_COMP
			compComp.setXNome( campos[1].trim() );
			// M014_VL_COMP
			compComp.setVComp( conversorUtil.formatarDecimal( campos[2].trim(), CONSTANTE_2_CASAS_DECIMAIS ) );			
		}
	}
	
	/**
	 * Se ainda não existe IdDocAnt na posição sizeIDDocAnt do EmiDocAnt de
	 * índice sizeEmiDocAnt, insere um novo nessa posição e o retorna.
	 * Caso contrário retorna null.
	 * @return IdDocAnt
	 */
	private TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt getIdDocAnt() throws FalhaArquivoException {
		TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt idDocAnt = null;
		//TODO ajustar a validacao de ordem dos grupos aqui.
		try {
			// A new idDocAnt is inserted only when the current emitter holds exactly sizeIDDocAnt
			// entries, meaning this 025 fills the next slot. Otherwise null is returned and
			// grupo025 adds nothing.
			if (getDocAnt()
					.getEmiDocAntArray(sizeEmiDocAnt)
					.getIdDocAntArray().length == sizeIDDocAnt) {
				idDocAnt = getDocAnt()
						.getEmiDocAntArray(sizeEmiDocAnt)
						.insertNewIdDocAnt(sizeIDDocAnt);
			}
		} catch (NullPointerException e) {
			// A NullPointerException in this lookup is reported as group 025 being out of order.
			throw new FalhaArquivoException(
					"grupo 025 provavelmente fora da ordem. Não há como convertê-lo");
		}
		return idDocAnt;
	}
	
	/**
	 * Prior-document line (group 025). Field 1 picks the form: codes 0-12 and 99 give a paper
	 * reference from fields 2-5, and 57 gives an electronic key from field 6. The parent is the
	 * emitter from the latest group 017.
	 */
	private void grupo025(final String[] campos) throws FalhaArquivoException {
	    String estrutura = "025|M020_DM_TIPO_DOC|M020_NR_SERIE|M020_NR_SUB_SERIE|M020_NR_DOCUMENTO|M020_DT_EMISSAO|M020_NR_CHAVE_ACESSO";
	    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
	    int i = 1;
	    String tipoDocumentoSTR = campos[i++].trim();
		Integer tipoDocumento = Integer.parseInt( tipoDocumentoSTR );
		// A null result, because the slot is already taken, means the line is skipped without an
		// error.
		TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt idDocAnt = getIdDocAnt();
		if(idDocAnt != null) {
			// Any other numeric code throws. This happens only when an idDocAnt was obtained, and
			// that element stays in the tree without content.
			switch( tipoDocumento )
			{
				// documentos papel e outros
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 99:
	  		//<idDocAntPap><tpDoc>M020_DM_TIPO_DOC</tpDoc><serie>M020_NR_SERIE</serie><subser>M020_NR_SUB_SERIE</subser><nDoc>M020_NR_DOCUMENTO</nDoc><dEmi>M020_DT_EMISSAO</dEmi></idDocAntPap>
					//TODO - Investigar: o M020_NR_CHAVE_ACESSO não é adicionado na geração.
					estrutura = "025|M020_DM_TIPO_DOC|M020_NR_SERIE|M020_NR_SUB_SERIE?|M020_NR_DOCUMENTO|M020_DT_EMISSAO|M020_NR_CHAVE_ACESSO?";
					// For the paper form the sub-series and the key become optional, and the key
					// is not read.
					ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		// <idDocAntPap>
					TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntPap idDocAntPap = idDocAnt.addNewIdDocAntPap();
		// M020_DM_TIPO_DOC <tpDoc>						
					idDocAntPap.setTpDoc( TDocAssoc.Enum.forString( tipoDocumentoSTR ) );
		// M020_NR_SERIE <serie>
					idDocAntPap.setSerie( campos[i++].trim() );
		// M020_NR_SUB_SERIE <subser>
	  				if(StringUtils.isNotBlank(campos[i])) idDocAntPap.setSubser( campos[i].trim());
					//TODO - Analisar adicionar a tag <nDoc> como opcional
					i++;
	  		// M020_NR_DOCUMENTO <nDoc>
					idDocAntPap.setNDoc( campos[i++].trim() );
	  		// M020_DT_EMISSAO <dEmi>
					idDocAntPap.setDEmi( Data.converter( campos[i].trim(),
										FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD) );
					break;
				// documento eletrônico
				case 57:
	  				// <idDocAntEle><Chave></Chave></idDocAntEle>
					estrutura = "025|M020_DM_TIPO_DOC|M020_NR_SERIE?|M020_NR_SUB_SERIE?|M020_NR_DOCUMENTO?|M020_DT_EMISSAO?|M020_NR_CHAVE_ACESSO";
					// For the electronic form only the key is required, and the paper fields are
					// optional.
					ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
					TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntEle idDocAntEle = idDocAnt.addNewIdDocAntEle();
					// The four increments move from field 2 to field 6, where the key sits.
					i++;
					i++;
					i++;
					i++;
					idDocAntEle.setChave( campos[i].trim() );	
					break;
				default:
					throw new FalhaArquivoException(
  							String.format(
  									"valor %s no grupo 025 não é reconhecido como um M020_DM_TIPO_DOC válido",
  									tipoDocumento
  									)
  							);
			}
		}
	}

	/**
	 * Reads nothing. Any group 026 line is accepted and only logged.
	 */
	private void grupo026(final String[] campos) throws FalhaArquivoException {
		 log.info("grupo 026: os dados dessa linha foram removidos na versão 1.04.");
	}
	  
	 /**
	  * Each line appends one driver to rodo with name and CPF, both required.
	  */
	 private void grupo027(final String[] campos) throws FalhaArquivoException {
		 //<moto><xNome></xNome><CPF></CPF></moto>
			String estrutura = "027|M028_NM_MOTORISTA|M028_NR_CPF";
			ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
			Rodo.Moto moto = getRodo().addNewMoto();
			// M028_NM_MOTORISTA
			moto.setXNome( campos[1].trim() );
			// M028_NR_CPF
			moto.setCPF( campos[2].trim() );
	  }
	  
	 /**
	  * Annulment line (group 028). Each line appends an infCteAnu with the key and the date
	  * converted by Data.converter.
	  */
	 private void grupo028(final String[] campos) throws FalhaArquivoException 
	 {
				  //<infCTeAnu><chCTe>M000_NR_CHAVE_ACESSO_ANU</chCTe><emi>?</emi><dEmi>M000_DT_EMI_ANU</dEmi></infCTeAnu>
			String estrutura = "028|M000_NR_CHAVE_ACESSO_ANU|M000_DT_EMI_ANU";
			ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
			TCTe.InfCte.InfCteAnu infAnu = inf.addNewInfCteAnu();
			// M000_NR_CHAVE_ACESSO_ANU
			infAnu.setChCte( campos[1].trim() );
			// M000_DT_EMI_ANU
			infAnu.setDEmi( Data.converter( campos[2].trim(),
							FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD) );
	 }
	 
	 /**
	  * Substitution line (group 029). It appends an infCteSub with the key in field 1. The NF-e
	  * key (2), the paper reference (3-9) and the CT-e reference (10) each add their own tomaICMS
	  * when present, so one line can produce up to three.
	  */
	 private void grupo029(final String[] campos) throws FalhaArquivoException {
		 String estrutura = "029|M033_NR_CHAVE_ACESSO|M033_NR_CHAVE_ACESSO_NFE?|M033_CNPJ?|M033_MOD_DOC?|M033_SERIE?|M033_SUB_SERIE?|M033_NR_DOCUMENTO?|M033_VL_DOC?|M033_DT_EMISSAO?|M033_REF_CTE_ANULACAO?";
		 ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		 //<tomaICMS><refNF> ... </refNF></tomaICMS>
		 //<tomaICMS><refNFe>M033_NR_CHAVE_ACESSO_NFE</refNFe></tomaICMS>
		 //<tomaICMS><refCte>M033_REF_CTE_ANULACAO</refCte></tomaICMS>
		 int i = 1;
		 TCTe.InfCte.InfCTeNorm.InfCteSub infSub = getInfCTeNorm().addNewInfCteSub();
	// M033_NR_CHAVE_ACESSO
		 infSub.setChCte( campos[i++].trim() );
	// M033_NR_CHAVE_ACESSO_NFE
		 if(StringUtils.isNotBlank(campos[i])) infSub.addNewTomaICMS().setRefNFe(campos[i].trim());
		 i++;		
	// M033_CNPJ || Outro documento
		 if (StringUtils.isNotBlank(campos[i].trim())) {
			 // When the CNPJ in field 3 is given, the model, series, number, value and date in
			 // fields 4-9 are read as required. Only the sub-series is optional.
			 TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS.RefNF refNF = infSub.addNewTomaICMS().addNewRefNF();
			 // M033_CNPJ
			 refNF.setCNPJ(campos[i++].trim());
			 // M033_MOD_DOC
			 refNF.setMod(TModDoc.Enum.forString(campos[i++].trim()));
			 // M033_SERIE
			 refNF.setSerie(campos[i++].trim());
			 // M033_SUB_SERIE
			 if(StringUtils.isNotBlank(campos[i])) refNF.setSubserie(campos[i].trim());
			 i++;
			 // M033_NR_DOCUMENTO
			 refNF.setNro(campos[i++].trim());
			 // M033_VL_DOC
			 refNF.setValor( conversorUtil.formatarDecimal(campos[i++].trim(), 
					 				CONSTANTE_2_CASAS_DECIMAIS) );
// M033_DT_EMISSAO
			 refNF.setDEmi(Data.converter(campos[i++].trim(),
					 FORMATO_PAINEL_FISCAL_AAAAMMDD,
					 FORMATO_PADRAO_CTE_AAAAMMDD));
		 }	else {
			 // Moves from field 3 to field 10, past the seven paper-reference slots.
			 i+=7;
		 }
	// M033_REF_CTE_ANULACAO
		 if(StringUtils.isNotBlank(campos[i])) infSub.addNewTomaICMS().setRefCte(campos[i].trim());	 
	}
	  
	/**
	 * Dangerous-goods line (group 030). It appends a peri with UN number, name and risk class from
	 * fields 1-3, the optional packing group, total quantity, optional volume type and optional
	 * flash point.
	 */
	private void grupo030(final String[] campos) throws FalhaArquivoException {
//  <peri><nONU>M022_NR_ONU</nONU><qTotProd>M022_QTDE_PROD</qTotProd><qVolTipo>M022_QTDE_TP_VOL</qVolTipo><pontoFulgor>M022_PONTO_FULGOR</pontoFulgor></peri>
		String estrutura = "030|M022_NR_ONU|M022_NM_PROD?|M022_DS_CLASSE|M022_NR_GRP_EMB?|M022_QTDE_PROD?|M022_QTDE_TP_VOL?|M022_PONTO_FULGOR?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		int i = 1;
		TCTe.InfCte.InfCTeNorm.Peri peri = getInfCTeNorm().addNewPeri();
		// M022_NR_ONU
		peri.setNONU( campos[i++].trim() );
		// M022_NM_PROD
		peri.setXNomeAE( campos[i++].trim() );
		// M022_DS_CLASSE
		peri.setXClaRisco( campos[i++].trim() );
		// M022_NR_GRP_EMB
		if (StringUtils.isNotBlank(campos[i])) {
			peri.setGrEmb( campos[i].trim() );
		}
		i++;
		// M022_QTDE_PROD
		peri.setQTotProd( campos[i++].trim() );
		// M022_QTDE_TP_VOL
		if (StringUtils.isNotBlank(campos[i])) {
			peri.setQVolTipo( campos[i].trim() );
		}
		i++;
		// M022_PONTO_FULGOR
		if(StringUtils.isNotBlank(campos[i])) {
			peri.setPontoFulgor( campos[i++].trim() );
		}
	}
	  
	/**
	 * Creates cobr on first use, so invoice (031) and duplicate (032) lines share one billing
	 * element.
	 */
	private TCTe.InfCte.InfCTeNorm.Cobr getCobr() {
		if ( getInfCTeNorm().getCobr() == null ) {
			getInfCTeNorm().addNewCobr();
		}
		return getInfCTeNorm().getCobr(); 
	}

	/**
	 * Each line appends one invoice. All four fields are optional, and a blank one leaves its
	 * element out.
	 */
	private void grupo031(final String[] campos) throws FalhaArquivoException {
		String estrutura = "031|M034_NR_FATURA?|M034_VL_ORI_FATURA?|M034_VL_DESC_FATURA?|M034_VL_LIQ_FATURA?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		int i = 1;
		TCTe.InfCte.InfCTeNorm.Cobr.Fat fat = getCobr().addNewFat();
		// M034_NR_FATURA
		if (StringUtils.isNotBlank(campos[i])) {
			fat.setNFat( campos[i].trim() );
		}
		i++;
		// M034_VL_ORI_FATURA
		if (StringUtils.isNotBlank(campos[i])) {
			fat.setVOrig( conversorUtil.formatarDecimal( campos[i].trim(),
												CONSTANTE_2_CASAS_DECIMAIS ) );
		}
		i++;
		// M034_VL_DESC_FATURA
		if (StringUtils.isNotBlank(campos[i])) {
			fat.setVDesc( conversorUtil.formatarDecimal( campos[i].trim(), 
												CONSTANTE_2_CASAS_DECIMAIS ) );
		}
		i++;
		// M034_VL_LIQ_FATURA
		if (StringUtils.isNotBlank(campos[i])) {
			fat.setVLiq( conversorUtil.formatarDecimal( campos[i].trim(), 
								CONSTANTE_2_CASAS_DECIMAIS ) );
		}			
	}
	
	/**
	 * Each line appends one duplicate with optional number, due date and value, the date converted
	 * with the date patterns.
	 */
	private void grupo032(final String[] campos) throws FalhaArquivoException {
		String estrutura = "032|M035_NR_DUPLICATA?|M035_DT_VENC?|M035_VL_DUPL?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,SEPARADOR_CAMPOS);
		int i = 1;
		TCTe.InfCte.InfCTeNorm.Cobr.Dup dup = getCobr().addNewDup();
		// M035_NR_DUPLICATA
		if (StringUtils.isNotBlank(campos[i])) {
			dup.setNDup( campos[i].trim() );
		}
		i++;
		// M035_DT_VENC
		if (StringUtils.isNotBlank(campos[i])) {
			dup.setDVenc( Data.converter( campos[i].trim(),
					FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD) );
		}
		i++;
		// M035_VL_DUPL
		if (StringUtils.isNotBlank(campos[i])) {
			dup.setVDup( conversorUtil.formatarDecimal( campos[i].trim(),
												CONSTANTE_2_CASAS_DECIMAIS ) );
		}
	}
}
