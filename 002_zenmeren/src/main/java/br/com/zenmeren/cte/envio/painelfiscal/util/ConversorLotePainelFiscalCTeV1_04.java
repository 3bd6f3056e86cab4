/*
 * Converts a pipe-delimited text batch into the XML submission document for one CT-e at version
 * 1.04. converter builds a fresh instance whose constructor creates the root, the infCte, ide and
 * vPrest nodes, and three index counters. converterLotePainelFiscal then splits the batch into
 * lines and passes each line's fields to the grupoNNN method named by its first field. Each group
 * method validates its fields and writes its part of the shared tree, creating optional parents on
 * first use. Line order matters where counters or earlier elements link records, and the finished
 * tree is serialized to text.
 */
package br.com.zenmeren.cte.envio.painelfiscal.util;

import static org.apache.commons.lang3.StringUtils.isNotBlank;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.conversor.cte.ConversorCTeUtil;
import br.com.zenmeren.conversor.txt.FalhaArquivoException;
import br.com.zenmeren.cte.EnviCTeDocument;
import br.com.zenmeren.cte.Rodo;
import br.com.zenmeren.cte.Rodo.Moto;
import br.com.zenmeren.cte.Rodo.Occ;
import br.com.zenmeren.cte.Rodo.Occ.EmiOcc;
import br.com.zenmeren.cte.Rodo.ValePed;
import br.com.zenmeren.cte.Rodo.Veic;
import br.com.zenmeren.cte.TCTe;
import br.com.zenmeren.cte.TCTe.InfCte;
import br.com.zenmeren.cte.TCTe.InfCte.Compl;
import br.com.zenmeren.cte.TCTe.InfCte.Compl.Entrega;
import br.com.zenmeren.cte.TCTe.InfCte.Compl.Entrega.ComData;
import br.com.zenmeren.cte.TCTe.InfCte.Compl.Entrega.ComHora;
import br.com.zenmeren.cte.TCTe.InfCte.Compl.Entrega.NoInter;
import br.com.zenmeren.cte.TCTe.InfCte.Compl.Entrega.NoPeriodo;
import br.com.zenmeren.cte.TCTe.InfCte.Compl.Entrega.SemData;
import br.com.zenmeren.cte.TCTe.InfCte.Compl.Entrega.SemHora;
import br.com.zenmeren.cte.TCTe.InfCte.Compl.Fluxo;
import br.com.zenmeren.cte.TCTe.InfCte.Compl.ObsCont;
import br.com.zenmeren.cte.TCTe.InfCte.Emit;
import br.com.zenmeren.cte.TCTe.InfCte.Exped;
import br.com.zenmeren.cte.TCTe.InfCte.Ide;
import br.com.zenmeren.cte.TCTe.InfCte.Ide.Toma03;
import br.com.zenmeren.cte.TCTe.InfCte.Ide.Toma4;
import br.com.zenmeren.cte.TCTe.InfCte.Imp;
import br.com.zenmeren.cte.TCTe.InfCte.InfCTeNorm;
import br.com.zenmeren.cte.TCTe.InfCte.InfCTeNorm.Cobr;
import br.com.zenmeren.cte.TCTe.InfCte.InfCTeNorm.ContQt;
import br.com.zenmeren.cte.TCTe.InfCte.InfCTeNorm.DocAnt;
import br.com.zenmeren.cte.TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntEle;
import br.com.zenmeren.cte.TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntPap;
import br.com.zenmeren.cte.TCTe.InfCte.InfCTeNorm.InfCarga;
import br.com.zenmeren.cte.TCTe.InfCte.InfCTeNorm.InfCarga.InfQ;
import br.com.zenmeren.cte.TCTe.InfCte.InfCTeNorm.InfCteSub;
import br.com.zenmeren.cte.TCTe.InfCte.InfCTeNorm.Peri;
import br.com.zenmeren.cte.TCTe.InfCte.InfCteAnu;
import br.com.zenmeren.cte.TCTe.InfCte.InfCteComp;
import br.com.zenmeren.cte.TCTe.InfCte.Receb;
import br.com.zenmeren.cte.TCTe.InfCte.Rem.InfNF;
import br.com.zenmeren.cte.TCTe.InfCte.Rem.InfNFe;
import br.com.zenmeren.cte.TCTe.InfCte.Rem.InfOutros;
import br.com.zenmeren.cte.TCTe.InfCte.VPrest;
import br.com.zenmeren.cte.TCodUfIBGE;
import br.com.zenmeren.cte.TDocAssoc;
import br.com.zenmeren.cte.TEndReEnt;
import br.com.zenmeren.cte.TEndeEmi;
import br.com.zenmeren.cte.TEndereco;
import br.com.zenmeren.cte.TEnviCTe;
import br.com.zenmeren.cte.TFinCTe;
import br.com.zenmeren.cte.TImp;
import br.com.zenmeren.cte.TImp.ICMS00;
import br.com.zenmeren.cte.TImp.ICMS20;
import br.com.zenmeren.cte.TImp.ICMS45;
import br.com.zenmeren.cte.TImp.ICMS60;
import br.com.zenmeren.cte.TImp.ICMS90;
import br.com.zenmeren.cte.TImp.ICMSOutraUF;
import br.com.zenmeren.cte.TImp.ICMSSN;
import br.com.zenmeren.cte.TModDoc;
import br.com.zenmeren.cte.TModNF;
import br.com.zenmeren.cte.TModTransp;
import br.com.zenmeren.cte.TUFSemEX;
import br.com.zenmeren.cte.TUf;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.util.UtilitariosIntegracaoPainelFiscal;
import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.nfe.util.XmlBeanUtil;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.Texto;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Conversor para o formato TXT para CT-e Painel Fiscal.
 * 
 */
public class ConversorLotePainelFiscalCTeV1_04 {

	private static Logger log = Logger.getLogger(ConversorLotePainelFiscalCTeV1_04.class);

	/**
	 * Utilitario para conversao
	 */
	
	private final UtilitariosIntegracaoPainelFiscal conversorUtil = UtilitariosIntegracaoPainelFiscal.getInstance();
	
	/**
	 *  Expressao regular para identificar o separador de campos.
	 */
	private final String SEPARADOR_CAMPOS;
	
	/**
	 *  Formato de data esperado na super estructura de integração do Painel Fiscal.
	 */
	private final String FORMATO_PAINEL_FISCAL_AAAAMMDD;
	
	/**
	 *  Formato de data padrao exigido pelo XML do CTe.
	 */
	private final String FORMATO_PADRAO_CTE_AAAAMMDD;
	
	/**
	 *  Formato de hora padrao exigido pelo XML do CTe.
	 */
	private final String FORMATO_PADRAO_CTE_HHMMSS;
	
	/**
	 * Formato de data e hora esperado na super estructura de integração do Painel Fiscal.
	 */
	private final String FORMATO_PAINEL_FISCAL_AAAAMMDDHHMMSS;
	
	/**
	 * Formato de data e hora esperado no XML do CTe.
	 */
	private final String FORMATO_PADRAO_CTE_AAAAMMDDHHMMSS;
	
	/**
	 * Quantidade de casas decimais a serem mantidas nos valores decimais com 2 casas.
	 */
	private final Integer CONSTANTE_2_CASAS_DECIMAIS;
	
	/**
	 * Quantidade de casas decimais a serem mantidas nos valores decimais com 3 casas.
	 */
	private final Integer CONSTANTE_3_CASAS_DECIMAIS;
	
	/**
	 * Quantidade de casas decimais a serem mantidas nos valores decimais com 4 casas.
	 */
	private final Integer CONSTANTE_4_CASAS_DECIMAIS;
	
	/**
	 * Estrutura de dados XML.
	 */
	private final EnviCTeDocument enviDoc;
	/**
	 * Submission root inside enviDoc. It gets the version before any line is read and the batch id
	 * from group 001.
	 */
	private final TEnviCTe envi;

	/**
	 * The single infCte node of the one CT-e the constructor creates. Every group method writes
	 * into it or below it, so one instance can only build one CT-e.
	 */
	private final InfCte inf;
	/**
	 * Identification node. Groups 001 and 002 fill it, and group 004 sets its state code.
	 */
	private final Ide ide;
	/**
	 * Service value node. Group 001 sets the totals on it, and each 012 line appends a component.
	 */
	private final VPrest vPrest;
	
	/**
	 * Instancia a ser utilizada pelo singleton.
	 */
	private static ConversorLotePainelFiscalCTeV1_04 instance;
	
	/**
	 * Campo usado internamente para controlar a índice do array na inclusão
	 * dos elementos infCTeComp
	 */
	private Integer sizeInfCTeComp;

	/**
	 * Index of the emiDocAnt element that 025 lines attach to. It starts at -1 and the dispatch
	 * loop raises it after each 017, so it always names the emitter most recently added.
	 */
	private Integer sizeEmiDocAnt;

	/**
	 * Index for the next idDocAnt under the current emitter. Each 017 resets it to -1 and each 025
	 * raises it first, so getIdDocAnt finds it equal to the current idDocAnt count and appends at
	 * the end.
	 */
	private Integer sizeIDDocAnt;

	/**
	 * Identificador do grupo sendo processado.
	 */
	private String grupo;
	
	/**
	 * Construtor padrao - inicializa campos, etc.
	 */
	private ConversorLotePainelFiscalCTeV1_04() {
		
		// The pipe is escaped because it is a regular-expression metacharacter. This value only
		// reaches validarCamposObrigatorios; the dispatch loop splits lines on a literal pipe
		// instead.
		SEPARADOR_CAMPOS = "\\|";
	
		// Plain day values arrive as eight digits with no separators and are rewritten in the
		// dashed form used by the CT-e day fields.
		FORMATO_PAINEL_FISCAL_AAAAMMDD = "yyyyMMdd";
		FORMATO_PADRAO_CTE_AAAAMMDD = "yyyy-MM-dd";
		FORMATO_PADRAO_CTE_HHMMSS = "HH:mm:ss";

		// Timestamps arrive as fourteen digits. The output pattern adds dashes, colons and the
		// literal T separator, as used for the emission timestamp in group 001.
		FORMATO_PAINEL_FISCAL_AAAAMMDDHHMMSS = "yyyyMMddHHmmss";
		FORMATO_PADRAO_CTE_AAAAMMDDHHMMSS = "yyyy-MM-dd'T'HH:mm:ss";
		
		// The decimal scales are copied from the shared utility, so every formatarDecimal call
		// here uses that utility's own constants.
		CONSTANTE_2_CASAS_DECIMAIS = conversorUtil.CONSTANTE_2_CASAS_DECIMAIS;
		CONSTANTE_3_CASAS_DECIMAIS = conversorUtil.CONSTANTE_3_CASAS_DECIMAIS;
		CONSTANTE_4_CASAS_DECIMAIS = conversorUtil.CONSTANTE_4_CASAS_DECIMAIS;
	
		/*
		 * Estrutura de dados XML.
		 */
		enviDoc = EnviCTeDocument.Factory.newInstance();
		// The root, one CT-e and its infCte, ide and vPrest nodes exist before any line is read,
		// so group methods can write to them directly. Every other node is created on demand by
		// the get helpers.
		envi = enviDoc.addNewEnviCTe();

		inf = envi.addNewCTe().addNewInfCte();
		ide = inf.addNewIde();
		vPrest = inf.addNewVPrest();
		// All three counters start at -1 because each is raised when its element is added. The
		// first 023, 017 or 025 therefore works with index 0.
		sizeInfCTeComp = -1;
		sizeEmiDocAnt = -1;
		sizeIDDocAnt  = -1;
	}
	
	/**
	 * @return singleton
	 */
	public static ConversorLotePainelFiscalCTeV1_04 getInstance() {
		// The instance is created on the first call through FactoryUtil's factory, and every later
		// call returns it. converter does not use this object's tree; it builds a new instance for
		// each batch.
		if (instance == null) {
			instance = (ConversorLotePainelFiscalCTeV1_04) FactoryUtil.getFactory().create(ConversorLotePainelFiscalCTeV1_04.class);
		}
		return instance;
	}
	
	/**
	 * Converte o conteúdo TXT de integração do Painel Fiscal no XML de envio do CT-e.
	 * 
	 * @param conteudoLote Conteúdo do arquivo em formato TXT de integração.
	 * @return XML de envio do CT-e.
	 * @throws FalhaArquivoException 
	 * @throws ConversaoException 
	 */
	private String converterLotePainelFiscal(final String conteudoLote) throws FalhaArquivoException, ConversaoException {
			
		// The version attribute is always the 1.04 value, whatever the input holds.
		envi.setVersao(VERSAO_ME.CTE_1_04.getVersao());

		try {
			// A run of CR and LF characters counts as one separator, so CRLF endings and empty
			// lines produce no empty elements. Lines holding only spaces are dropped by the blank
			// check below.
			String[] linhas = conteudoLote.split("[\\r\\n]+");
			
			for (int i = 0; i < linhas.length; i++) {
				if (!StringUtils.isBlank(linhas[i])) {
					final String[] campos = StringUtils.splitPreserveAllTokens(linhas[i], "|");
					 // The group code is kept in a field rather than a local so the catch block
					 // below can name the group of the line that failed.
					 grupo = campos[0];
					// Leading zeros are harmless: 017 parses to 17. A non-numeric code throws
					// NumberFormatException, which the catch below rewraps.
					int grupoAsInt = Integer.parseInt(grupo);
					switch (grupoAsInt) {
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
					case 17:
						grupo017(campos);
						// A 017 line opens a new emitter of previous documents, and the idDocAnt
						// index goes back to -1. The emitter index then moves on to the element
						// grupo017 just appended, so the first 017 makes it 0.
						sizeIDDocAnt = -1;
						sizeEmiDocAnt = sizeEmiDocAnt+1;
						break;
					case 18: grupo018(campos); break;
					case 19: grupo019(campos); break;
					case 20: grupo020(campos); break;
					case 21: grupo021(campos); break;
					case 22: grupo022(campos); break;
					case 23:
						// The index is raised before grupo023, so getInfCteComp sees it equal to
						// the current element count and appends. The 024 lines that follow read
						// the same index and reuse that element.
						sizeInfCTeComp++;
						grupo023(campos);
						break;
					case 24: grupo024(campos); break;
					case 25:
						// The index is raised before grupo025, so getIdDocAnt finds it equal to
						// the idDocAnt count of the current emitter and inserts at the end.
						sizeIDDocAnt++;
						grupo025(campos);
						break;
					case 26: grupo026(campos); break;
					case 27: grupo027(campos); break;
					case 28: grupo028(campos); break;
					case 29: grupo029(campos); break;
					case 30: grupo030(campos); break;
					case 31: grupo031(campos); break;
					case 32: grupo032(campos); break;
					default:
						// A group code outside 1 to 32 stops the whole batch.
						throw new FalhaArquivoException(String.format("Grupo %s não reconhecido pelo conversor TXT CT-e Painel Fiscal.", grupo));
					}
				}
			}
		} catch (Exception e) {
			// Any exception from a group method is rewrapped with the current group code and the
			// original message. This covers an index past the end of a short line and a failed
			// number or enumeration parse, so the caller only ever sees FalhaArquivoException.
			throw new FalhaArquivoException(String.format("Grupo %s não reconhecido pelo conversor TXT CT-e Painel Fiscal. %s", grupo, e.getMessage()));
		}

		// This runs once, after every line has been applied, so it receives the complete infCte
		// with all parties filled in.
		ConversorCTeUtil.getInstance().mergeTodosEmailsEnvolvidosEnvioAutomatico(inf);
		// Serializes the whole submission document, starting from the root built in the
		// constructor.
		return XmlBeanUtil.xmlText(enviDoc);
	}
	
	/**
	 * Converte o conteúdo TXT de integração do Painel Fiscal no XML de envio do CT-e.
	 * 
	 * @param conteudoLote Conteúdo do arquivo em format TXT de integração.
	 * @return XML de envio do CT-e.
	 * @throws FalhaArquivoException 
	 * @throws ConversaoException 
	 */
	public String converter(String conteudoLote) throws FalhaArquivoException, ConversaoException {
		
		// A new converter per call gives each batch an empty tree with counters at -1. Because the
		// tree fields are final, an instance cannot be reset and reused for a second batch.
		return new ConversorLotePainelFiscalCTeV1_04().converterLotePainelFiscal(conteudoLote);
	}

	/**
	 * *001 – Identificação do Conhecimento de Transporte
	 *  
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo001(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);
		
		// Index 0 holds the group code, so each group method starts reading at 1. It advances i
		// past every field it reads or skips, keeping i equal to the field's position.
		int i = 1;

		// The batch id goes to the submission root, not to ide.
		envi.setIdLote(campos[i++].trim());
		// Field 2 is skipped without being read.
		i++;
		ide.setCFOP(campos[i++].trim());
		ide.setNatOp(campos[i++].trim());
		ide.setForPag(Ide.ForPag.Enum.forString(campos[i++].trim()));
		ide.setSerie(campos[i++].trim());
		ide.setNCT(campos[i++].trim());
		// The emission timestamp is converted from fourteen digits to the dashed form with the T
		// separator.
		ide.setDhEmi(Data.converter(campos[i++].trim(), FORMATO_PAINEL_FISCAL_AAAAMMDDHHMMSS, FORMATO_PADRAO_CTE_AAAAMMDDHHMMSS));
		// The print type comes from configuration, not from the line. The line has no field for
		// it, so the next field read is tpCTe.
		ide.setTpImp(Ide.TpImp.Enum.forString(MEConfig.getInstance().getString(MEConfig.ME_KEYS.INTEGRACAO_PAINEL_FISCAL_TIPO_IMPRESSAO)));
		ide.setTpCTe (TFinCTe.Enum.forString(campos[i++].trim()));
		// Optional fields all follow one pattern: the value is set only when it is not blank, and
		// i advances outside the check. Positions therefore stay aligned whether or not the field
		// is filled.
		if (isNotBlank(campos[i])) {
			ide.setRefCTE(campos[i].trim());
		}
		i++;
		ide.setCMunEnv(campos[i++].trim());
		ide.setXMunEnv(campos[i++].trim());
		ide.setUFEnv(TUf.Enum.forString(campos[i++].trim()));
		// o modal informado é deslocado em 1 e completado com zeros à esquerda
		Integer modal = Integer.parseInt(campos[i++].trim()) + 1;
		ide.setModal(TModTransp.Enum.forString(Texto.alinhaDireitaTruncado(modal + "", 2, "0")));
		ide.setTpServ(Ide.TpServ.Enum.forString(campos[i++].trim()));
		ide.setCMunIni(campos[i++].trim());
		ide.setXMunIni(campos[i++].trim());
		ide.setUFIni (TUf.Enum.forString(campos[i++].trim()));
		ide.setCMunFim(campos[i++].trim());
		ide.setXMunFim(campos[i++].trim());
		ide.setUFFim(TUf.Enum.forString(campos[i++].trim()));
		ide.setRetira(Ide.Retira.Enum.forString(campos[i++].trim()));
		if (isNotBlank(campos[i])) {
			ide.setXDetRetira(campos[i].trim());
		}
		i++;

		// The characteristic, emitter and flow fields live under compl and fluxo. The getters
		// create those nodes only when a value is present, so a line with all of these fields
		// blank leaves them out of the XML.
		if (isNotBlank(campos[i])) {
			this.getCompl().setXCaracAd(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			this.getCompl().setXCaracSer(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			this.getCompl().setXEmi(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			this.getFluxo().setXOrig(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			this.getFluxo().setXDest(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			this.getFluxo().setXRota(campos[i].trim());
		}
		i++;

		// A filled schedule type uses three positions: the type, a start value and an end value.
		// Types 0 to 4 set the hour part and add an empty date part; types 5 to 9 set the date
		// part and add an empty hour part, so Entrega always gets both parts. Each branch reads or
		// skips its values to keep i aligned.
		if (isNotBlank(campos[i])) {
			Integer tipoPeriodo = Integer.parseInt(campos[i++].trim());
			// Type 0 puts no data in either part: both the hour and the date element are the empty
			// variants, and both value fields are skipped.
			if (tipoPeriodo == 0) {
				incluirSemHora();
				i++; //dt_ini_ent
				i++; //dt_fim_ent
				incluirSemData();
			} else if (tipoPeriodo == 1) {
				// Types 1 to 3 each use one scheduled hour taken from the start field and differ
				// only in tpHor. The end field is skipped.
				ComHora comHora = this.getEntrega().addNewComHora();
				comHora.setTpHor(ComHora.TpHor.X_1);
				comHora.setHProg(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", true)); //dt_ini_ent
				i++; //dt_fim_ent
				incluirSemData();
			} else if (tipoPeriodo == 2) {
				ComHora comHora = this.getEntrega().addNewComHora();
				comHora.setTpHor(ComHora.TpHor.X_2);
				comHora.setHProg(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", true)); //dt_ini_ent
				i++; //dt_fim_ent
				incluirSemData();
			} else if (tipoPeriodo == 3) {
				ComHora comHora = this.getEntrega().addNewComHora();
				comHora.setTpHor(ComHora.TpHor.X_3);
				comHora.setHProg(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", true)); //dt_ini_ent
				i++; //dt_fim_ent
				incluirSemData();
			} else if (tipoPeriodo == 4) {
				// Type 4 is an hour interval, the only hour variant that reads both the start and
				// the end field.
				NoInter noInter = this.getEntrega().addNewNoInter();
				noInter.setTpHor(NoInter.TpHor.X_4);
				noInter.setHIni(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", true)); //dt_ini_ent
				noInter.setHFim(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_FIM_ENT", true)); //dt_fim_ent
				incluirSemData();
			} else if (tipoPeriodo == 5) {
				// Type 5 mirrors type 0, except that the empty date part is added before the empty
				// hour part.
				incluirSemData();
				i++; //dt_ini_ent
				i++; //dt_fim_ent
				incluirSemHora();
			} else if (tipoPeriodo == 6) {
				// Types 6 to 8 each use one scheduled day taken from the start field and differ
				// only in tpPer.
				ComData comData = this.getEntrega().addNewComData();
				comData.setTpPer(ComData.TpPer.X_1);
				comData.setDProg(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", false)); //dt_ini_ent
				i++; //dt_fim_ent
				incluirSemHora();
			} else if (tipoPeriodo == 7) {
				ComData comData = this.getEntrega().addNewComData();
				comData.setTpPer(ComData.TpPer.X_2);
				comData.setDProg(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", false)); //dt_ini_ent
				i++; //dt_fim_ent
				incluirSemHora();
			} else if (tipoPeriodo == 8) {
				ComData comData = this.getEntrega().addNewComData();
				comData.setTpPer(ComData.TpPer.X_3);
				comData.setDProg(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", false)); //dt_ini_ent
				i++; //dt_fim_ent
				incluirSemHora();
			} else if (tipoPeriodo == 9) {
				// Type 9 is a day interval that reads both the start and the end field as days.
				NoPeriodo noPeriodo = this.getEntrega().addNewNoPeriodo();
				noPeriodo.setTpPer(NoPeriodo.TpPer.X_4);
				noPeriodo.setDIni(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_INI_ENT", false)); //dt_ini_ent
				noPeriodo.setDFim(formatarDataHoraEntrega(campos[i++].trim(), "M000_DT_FIM_ENT", false)); //dt_fim_ent
				incluirSemHora();
			} 
		} else {
			// A blank type skips the type, start and end positions and leaves Entrega absent.
			i++;
			i++;
			i++;
		}
		if (isNotBlank(campos[i])) {
			this.getCompl().setOrigCalc(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			this.getCompl().setDestCalc(campos[i].trim());
		}
		i++;

		// The total service value and the amount to receive are both kept at two decimal places.
		vPrest.setVTPrest(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
		vPrest.setVRec(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));

		// The line carries the fields of every tax variant in a fixed order: 3 for code 0, 4 for
		// code 1, 1 shared by codes 2 to 4, 4 for code 5, 5 for code 6, 4 for code 7 and 1 for
		// code 8. Each block below reads its fields or skips its width, so 22 positions are always
		// used. For code 6, the code skips 3, 4, 1 and 4, reads 5, then skips 4 and 1.
		Integer tipoTributacao = Integer.parseInt(campos[i++].trim());

		// imp and its ICMS container are always created; only the variant inside depends on the
		// code. A code outside 0 to 8 leaves the container empty.
		Imp imp = inf.addNewImp();
		TImp icms = imp.addNewICMS();

		if (tipoTributacao == 0) {
			ICMS00 icms00 = icms.addNewICMS00();
			icms00.setCST(ICMS00.CST.X_00);
			icms00.setVBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms00.setPICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms00.setVICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
		} else {
			i+=3;
		}

		if (tipoTributacao == 1) {
			ICMS20 icms20 = icms.addNewICMS20();
			icms20.setCST(ICMS20.CST.X_20);
			icms20.setVBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms20.setPICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms20.setVICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms20.setPRedBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
		} else {
			i+=4;
		}

		// Codes 2, 3 and 4 share one variant whose CST comes from the field text. The index moves
		// past that field for every code.
		if (tipoTributacao == 2 || tipoTributacao == 3 || tipoTributacao == 4) {
			ICMS45 icms45 = icms.addNewICMS45();
			icms45.setCST(ICMS45.CST.Enum.forString(campos[i].trim()));
		} 
		i++;

		if (tipoTributacao == 5) {
			ICMS60 icms60 = icms.addNewICMS60();
			icms60.setCST(ICMS60.CST.X_60);
			icms60.setVBCSTRet(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms60.setPICMSSTRet(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms60.setVICMSSTRet(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			if (isNotBlank(campos[i])) {
				icms60.setVCred(
						conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			}
			i++;
		} else {
			i+=4;
		}

		if (tipoTributacao == 6) {
			ICMS90 icms90 = icms.addNewICMS90();
			icms90.setCST(ICMS90.CST.X_90);
			icms90.setVBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			// In this variant only the base and the ICMS value are read unguarded; the rate, the
			// reduction and the credit are optional.
			if (isNotBlank(campos[i])) { 
				icms90.setPICMS(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			}
			i++;
			icms90.setVICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			if (isNotBlank(campos[i])) { 
				icms90.setPRedBC(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			}
			i++;
			if (isNotBlank(campos[i])) { 
				icms90.setVCred(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			}
			i++;
		} else {
			i+=5;
		}

		if (tipoTributacao == 7) {
			ICMSOutraUF icmsOutraUF = icms.addNewICMSOutraUF();
			icmsOutraUF.setCST(ICMSOutraUF.CST.X_90);
			icmsOutraUF.setVBCOutraUF(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icmsOutraUF.setPICMSOutraUF(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icmsOutraUF.setVICMSOutraUF(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			if (isNotBlank(campos[i])) { 
				icmsOutraUF.setPRedBCOutraUF(
						conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			}
			i++;
		} else {
			i+=4;
		}

		if (tipoTributacao == 8) {
			// Code 8 reads a single indicator. The shared increment below keeps the position
			// aligned for every other code.
			icms.addNewICMSSN().setIndSN(ICMSSN.IndSN.Enum.forString(campos[i].trim()));
		}
		i++; 

		if (isNotBlank(campos[i])) {
			// Additional tax information is optional and sits right after the 22 tax positions.
			imp.setInfAdFisco(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			// The observation field is the last one read from a 001 line.
			this.getCompl().setXObs(campos[i].trim());
		}
	}

	/**
	 * Adds the empty hour variant to Entrega. It pairs with a date schedule or with type 0.
	 */
	private void incluirSemHora() {
		this.getEntrega().addNewSemHora().setTpHor(SemHora.TpHor.X_0);
	}

	/**
	 * Adds the empty date variant to Entrega. It pairs with an hour schedule or with types 0 and
	 * 5.
	 */
	private void incluirSemData() {
		this.getEntrega().addNewSemData().setTpPer(SemData.TpPer.X_0);
	}

	/**
	 * Creates compl on first use and returns the same node afterwards. Groups 001, 002, 003, 019
	 * and 020 therefore all write into one compl.
	 */
	private Compl getCompl() {
		if (this.inf.getCompl() == null) {
			this.inf.addNewCompl();
		}
		return this.inf.getCompl();
	}

	/**
	 * Creates fluxo under compl on first use. Group 001 sets origin, destination and route on it,
	 * and each 003 line adds a pass.
	 */
	private Fluxo getFluxo() {
		Compl compl = this.getCompl();
		if (compl.getFluxo() == null) {
			compl.addNewFluxo();
		}
		return compl.getFluxo();
	}

	/**
	 * Creates entrega under compl on first use; only group 001 calls it.
	 */
	private Entrega getEntrega() {
		Compl compl = this.getCompl();
		if (compl.getEntrega() == null) {
			compl.addNewEntrega();
		}
		return compl.getEntrega();
	}

	/**
	 * The conversion is chosen by length. Eight characters are read as a day and returned in the
	 * dashed day form, even when isHora is true. Sixteen characters are converted to the hour form
	 * or the day form, depending on isHora. Any other length, including null (which
	 * StringUtils.length counts as 0), raises FalhaArquivoException naming nomeCampo.
	 */
	private String formatarDataHoraEntrega(String dataHoraOriginal, String nomeCampo, Boolean isHora)
			throws FalhaArquivoException {
		Integer size = StringUtils.length(dataHoraOriginal);
		String toRetun = null;
		if (size == 8) {
			toRetun = Data.converter(dataHoraOriginal, FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD);
		} else if (size == 16) {
			if (isHora) {
				toRetun = Data.converter(dataHoraOriginal, FORMATO_PAINEL_FISCAL_AAAAMMDDHHMMSS,
						FORMATO_PADRAO_CTE_HHMMSS);
			} else {
				toRetun = Data.converter(dataHoraOriginal, FORMATO_PAINEL_FISCAL_AAAAMMDDHHMMSS,
						FORMATO_PADRAO_CTE_AAAAMMDD);
			}
		} else {
			throw new FalhaArquivoException(
					String.format("formato do valor %s no campo %s esta fora dos padrões permitidos.", dataHoraOriginal,
							nomeCampo));
		}
		return toRetun;
	}

	/**
	 * *002 – Identificação do Tomador do Serviço
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo002(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"002"
						+ "|M002_DM_TIPO"
						+ "|M002_NR_CNPJ_CPF"
						+ "|M002_NR_IE?"
						+ "|M002_NM_RAZAO_SOCIAL"
						+ "|M002_NM_FANTASIA?"
						+ "|M002_DS_LOGR"
						+ "|M002_NR_LOGR"
						+ "|M002_DS_COMPL?"
						+ "|M002_DS_BAIRRO"
						+ "|M002_NR_MUNICIPIO"
						+ "|M002_DS_MUNICIPIO"
						+ "|M002_NR_CEP?"
						+ "|M002_DS_UF"
						+ "|M002_NR_PAIS?"
						+ "|M002_DS_PAIS?"
						+ "|M002_DS_MAIL?"
						+ "|M002_DS_CARAC_CONT?"
						+ "|M002_NR_CONTRATO?"
						+ "|M002_NR_TABELA?"
						+ "|M002_DS_TARIFA?"
						+ "|M002_DS_VENDEDOR?"
						+ "|M002_DT_VIGENCIA?"
						+ "|M002_NR_TELEFONE?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Type 4 means the tomador's data is on this line. Any other value is stored as the code
		// of a Toma03, and the 15 identity, address and mail fields are skipped, so both paths
		// reach DS_CARAC_CONT at position 17.
		Integer tipoTomador = Integer.parseInt(campos[i++].trim());
		if (tipoTomador != 4) {
			ide.addNewToma03().setToma(Toma03.Toma.Enum.forString(tipoTomador.toString()));
			
			i+=15;
			
		} else {
			getToma4().setToma(Toma4.Toma.X_4);
			// The length is measured before trimming: 14 characters mean CNPJ and 11 mean CPF, so
			// a padded value such as eleven digits plus a trailing space fails. An empty or
			// whitespace-only field writes an empty CNPJ.
			if (!StringUtils.isWhitespace(campos[i])) {
				if (campos[i].length() == 14) {
					getToma4().setCNPJ(campos[i].trim());
				} else if (campos[i].length() == 11) {
					getToma4().setCPF(campos[i].trim());
				} else {
					throw new FalhaArquivoException("Campo M002_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
				}
			} else {
				getToma4().setCNPJ("");
			}
			i++;
			if (isNotBlank(campos[i])) {
				getToma4().setIE(campos[i].trim());
			}
			i++;

			getToma4().setXNome(campos[i++].trim());

			if (isNotBlank(campos[i])) {
				getToma4().setXFant(campos[i].trim());
			}
			i++;

			// The address is always created for tomador 4, and its required parts are read without
			// blank checks.
			TEndereco enderToma = getToma4().addNewEnderToma();

			enderToma.setXLgr(campos[i++].trim());
			enderToma.setNro(campos[i++].trim());

			if (isNotBlank(campos[i])) {
				enderToma.setXCpl(campos[i].trim());
			}
			i++;

			enderToma.setXBairro(campos[i++].trim());
			enderToma.setCMun(campos[i++].trim());
			enderToma.setXMun(campos[i++].trim());
			
			if (isNotBlank(campos[i])) {
				enderToma.setCEP(campos[i].trim());
			}
			i++;
			
			enderToma.setUF(TUf.Enum.forString(campos[i++].trim()));
			
			if (isNotBlank(campos[i])) {
				enderToma.setCPais(campos[i].trim());
			}
			i++;
			
			if (isNotBlank(campos[i])) {
				enderToma.setXPais(campos[i].trim());
			}
			i++;

			if (isNotBlank(campos[i])) {
				getToma4().setEmail(campos[i].trim());
			}
			i++;
		}

		 // For either tomador type, the contract, table, tariff, seller and validity fields go
		 // into obsCont entries under compl when filled. Each entry is tagged with a fixed xCampo
		 // name.
		 if (isNotBlank(campos[i])) {
             ObsCont obsCont = this.getCompl().addNewObsCont();
             obsCont.setXCampo("DS_CARAC_CONT");
             obsCont.setXTexto(campos[i].trim());
         }
		i++;

		 if (isNotBlank(campos[i])) {
             ObsCont obsCont = this.getCompl().addNewObsCont();
             obsCont.setXCampo("NR_CONTRATO");
             obsCont.setXTexto(campos[i].trim());
         }
		i++;
		
		 if (isNotBlank(campos[i])) {
             ObsCont obsCont = this.getCompl().addNewObsCont();
             obsCont.setXCampo("NR_TABELA");
             obsCont.setXTexto(campos[i].trim());
         }
		i++;
		
		 if (isNotBlank(campos[i])) {
			 ObsCont obsCont = this.getCompl().addNewObsCont();
			 obsCont.setXCampo("DS_TARIFA");
			 obsCont.setXTexto(campos[i].trim());
		 }
		i++;
		
		 if (isNotBlank(campos[i])) {
			 ObsCont obsCont = this.getCompl().addNewObsCont();
			 obsCont.setXCampo("DS_VENDEDOR");
			 obsCont.setXTexto(campos[i].trim());
		 }
		i++;
		
		if (isNotBlank(campos[i])) {
			ObsCont obsCont = this.getCompl().addNewObsCont();
			obsCont.setXCampo("DT_VIGENCIA");
			obsCont.setXTexto(campos[i].trim());
		}
		i++;

		// The phone is kept only when a Toma4 already exists. For other tomador types the field is
		// ignored and no Toma4 is created.
		if (isNotBlank(campos[i])) {
			if (ide.getToma4() != null) {
				getToma4().setFone(campos[i].trim());
			}
		}
	}

	/**
	 * Returns the existing Toma4 or creates it, so every call in grupo002 reaches the same
	 * element.
	 */
	private Toma4 getToma4() {
		if (ide.getToma4() == null) {
			ide.addNewToma4();
		}
		return ide.getToma4();
	}

	/**
	 * *003 – Local de passagem do fluxo
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo003(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"003"
						+ "|M011_DS_LOCAL";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;
		// Each 003 line appends one pass under fluxo. compl and fluxo are created if group 001
		// left them absent.
		this.getFluxo().addNewPass().setXPass(campos[i++].trim());
	}

	/**
	 * *004 – Emitente do CT-e
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo004(String[] campos) throws FalhaArquivoException {
		final String estrutura =
						"004"
						+ "|M001_NR_CNPJ"
						+ "|M001_NR_IE"
						+ "|M001_NM_RAZAO_SOCIAL"
						+ "|M001_NM_FANTASIA?"
						+ "|M001_DS_LOGR"
						+ "|M001_NR_LOGR"
						+ "|M001_DS_COMPL?"
						+ "|M001_DS_BAIRRO"
						+ "|M001_NR_MUNICIPIO"
						+ "|M001_DS_MUNICIPIO"
						+ "|M001_NR_CEP?"
						+ "|M001_NR_UF?"
						+ "|M001_DS_UF"
						+ "|M001_NR_PAIS?"
						+ "|M001_DS_PAIS?"
						+ "|M001_NR_TELEFONE?"
						+ "|M001_DS_MAIL?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Each 004 line adds a new emitter node and fills it in field order, followed by its
		// address.
		Emit emitente = this.inf.addNewEmit();

		// CNPJ and IE are stored exactly as they arrive, without the trimming applied to the other
		// fields.
		emitente.setCNPJ(campos[i++]);
		emitente.setIE(campos[i++]);
		emitente.setXNome(campos[i++].trim());

		if (isNotBlank(campos[i])) {
			emitente.setXFant(campos[i].trim());
		}
		i++;

		TEndeEmi enderEmi = emitente.addNewEnderEmit();

		enderEmi.setXLgr(campos[i++].trim());
		enderEmi.setNro(campos[i++].trim());

		if (isNotBlank(campos[i])) {
			enderEmi.setXCpl(campos[i].trim());
		}
		i++;

		enderEmi.setXBairro(campos[i++].trim());
		enderEmi.setCMun(campos[i++].trim());

		enderEmi.setXMun(campos[i++].trim());
		if (isNotBlank(campos[i])) {
			enderEmi.setCEP(campos[i].trim());
		}
		i++;

		// The numeric UF field sets the state code on ide, not on the emitter. The next field, the
		// UF abbreviation, goes to the address.
		this.ide.setCUF(TCodUfIBGE.Enum.forString(campos[i++].trim()));
		enderEmi.setUF(TUFSemEX.Enum.forString(campos[i++].trim()));

		// The country code and name are not written to the emitter address; both positions are
		// skipped.
		i++; //Código do país
		i++; //Nome do país

		// The phone is the last field read from this line.
		if (isNotBlank(campos[i])) {
			enderEmi.setFone(campos[i].trim());
		}
		i++;
	}

	/**
	 * *005 – Remetente Normal das prestações de serviço sem substituição tributária
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo005(String[] campos) throws FalhaArquivoException {
		final String estrutura =
				"005"
						+ "|M003_NR_CNPJ_CPF"
						+ "|M003_NR_IE"
						+ "|M003_NM_RAZAO_SOCIAL"
						+ "|M003_NM_FANTASIA?"
						+ "|M003_DS_LOGR"
						+ "|M003_NR_LOGR"
						+ "|M003_DS_COMPL?"
						+ "|M003_DS_BAIRRO"
						+ "|M003_NR_MUNICIPIO"
						+ "|M003_DS_MUNICIPIO"
						+ "|M003_NR_CEP?"
						+ "|M003_DS_UF"
						+ "|M003_NR_PAIS?"
						+ "|M003_DS_PAIS?"
						+ "|M003_DS_MAIL?"
						+ "|M003_NR_TELEFONE?";
		
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		TCTe.InfCte.Rem rem = this.getRem();
		// A blank identifier leaves both CNPJ and CPF unset. Otherwise the untrimmed length picks
		// CNPJ at 14 or CPF at 11, and any other length fails.
		if (!StringUtils.isWhitespace(campos[i])) {
			if (campos[i].length() == 14) {
				rem.setCNPJ(campos[i].trim());
			} else if (campos[i].length() == 11) {
				rem.setCPF(campos[i].trim());
			} else {
				throw new FalhaArquivoException("Campo M003_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
			}	
		}
		i++; 

		rem.setIE(campos[i++].trim());
		rem.setXNome(campos[i++].trim()); 

		if (isNotBlank(campos[i])) {
			rem.setXFant(campos[i].trim());
		}
		i++; 

		TEndereco enderReme = this.getRem().addNewEnderReme();

		enderReme.setXLgr(campos[i++].trim()); 
		enderReme.setNro(campos[i++].trim()); 

		if (isNotBlank(campos[i])) {
			enderReme.setXCpl(campos[i].trim()); 
		}
		i++; 

		enderReme.setXBairro(campos[i++].trim()); 

		enderReme.setCMun(campos[i++].trim()); 

		enderReme.setXMun(campos[i++].trim()); 

		if (isNotBlank(campos[i])) {
			enderReme.setCEP(campos[i].trim()); 
		}
		i++; 

		enderReme.setUF(TUf.Enum.forString(campos[i++].trim())); 

		if (isNotBlank(campos[i])) {
			enderReme.setCPais(campos[i].trim()); 
		}
		i++;

		if (isNotBlank(campos[i])) {
			enderReme.setXPais(campos[i].trim()); 
		}
		 i++; 

		if (isNotBlank(campos[i])) {
			rem.setEmail(campos[i].trim());
		}
		i++; 

		if (isNotBlank(campos[i])) {
			rem.setFone(campos[i].trim());
		}
		i++; 

	}

	/**
	 * Rem is shared with group 006, which appends documents to it. The getter creates it only
	 * once, whichever of the two groups comes first.
	 */
	private TCTe.InfCte.Rem getRem() {
		if (this.inf.getRem() == null) {
			this.inf.addNewRem();
		}
		return this.inf.getRem();
	}

	/**
	 * *006 – Documentos do remetente (NF, NF-e ou outros)
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo006(String[] campos) throws FalhaArquivoException {
		// A permissive template is checked first so the type field can be read. Each branch then
		// rechecks the same line with a template in which the fields of that document kind are
		// required.
		String estrutura =
				"006"
						+ "|M004_DM_TIPO"
						+ "|M004_NR_ROMANEO?"
						+ "|M004_NR_PEDIDO?"
						+ "|M004_MODELO_NF?"
						+ "|M004_NR_SERIE?"
						+ "|M004_NR_DOCUMENTO?"
						+ "|M004_DT_EMISSAO?"
						+ "|M004_VL_BC_ICMS?"
						+ "|M004_VL_ICMS?"
						+ "|M004_VL_ICMS?"
						+ "|M004_VL_ICMS_ST?"
						+ "|M004_VL_TOT_PROD?"
						+ "|M004_VL_TOT_NF?"
						+ "|M004_NR_CFOP?"
						+ "|M004_NR_PESO?"
						+ "|M004_NR_PIN?"
						+ "|M005_NR_CNPJ_CPF?"
						+ "|M005_NM_RAZAO_SOCIAL?"
						+ "|M005_DS_LOGR?"
						+ "|M005_NR_LOGR?"
						+ "|M005_DS_COMPL?"
						+ "|M005_DS_BAIRRO?"
						+ "|M005_NR_MUNICIPIO?"
						+ "|M005_DS_MUNICIPIO?"
						+ "|M005_DS_UF?"
						+ "|M004_NR_CHAVE_ACESSO?"
						+ "|M004_NR_PIN?"
						+ "|M004_DM_DOC_ORIG?"
						+ "|M004_DS_DOCUMENTO?"
						+ "|M004_NR_DOCUMENTO?"
						+ "|M004_DT_EMISSAO?"
						+ "|M004_VL_TOT_NF?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Type 0 fills InfNF, 1 fills InfNFe and 2 fills InfOutros. All three share one position
		// layout, so each branch reads its own range and ignores the rest.
		Integer tipoDocumento = Integer.parseInt(campos[i++].trim());

		switch (tipoDocumento) {
		case 0:
			estrutura = "006"
							+ "|M004_DM_TIPO"
							+ "|M004_NR_ROMANEO?"
							+ "|M004_NR_PEDIDO?"
							+ "|M004_MODELO_NF"
							+ "|M004_NR_SERIE"
							+ "|M004_NR_DOCUMENTO"
							+ "|M004_DT_EMISSAO"
							+ "|M004_VL_BC_ICMS"
							+ "|M004_VL_ICMS"
							+ "|M004_VL_ICMS"
							+ "|M004_VL_ICMS_ST"
							+ "|M004_VL_TOT_PROD"
							+ "|M004_VL_TOT_NF"
							+ "|M004_NR_CFOP"
							+ "|M004_NR_PESO?"
							+ "|M004_NR_PIN?"
							+ "|M005_NR_CNPJ_CPF?"
							+ "|M005_NM_RAZAO_SOCIAL?"
							+ "|M005_DS_LOGR?"
							+ "|M005_NR_LOGR?"
							+ "|M005_DS_COMPL?"
							+ "|M005_DS_BAIRRO?"
							+ "|M005_NR_MUNICIPIO?"
							+ "|M005_DS_MUNICIPIO?"
							+ "|M005_DS_UF?"
							+ "|M004_NR_CHAVE_ACESSO?"
							+ "|M004_NR_PIN?"
							+ "|M004_DM_DOC_ORIG?"
							+ "|M004_DS_DOCUMENTO?"
							+ "|M004_NR_DOCUMENTO?"
							+ "|M004_DT_EMISSAO?"
							+ "|M004_VL_TOT_NF?";

			ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

			// Each type 0 line appends a new InfNF under Rem, so several documents can follow one
			// sender.
			InfNF infNF = this.getRem().addNewInfNF();

			if (isNotBlank(campos[i])) {
				infNF.setNRoma(campos[i].trim());
			}
			i++;

			if (isNotBlank(campos[i])) {
				infNF.setNPed(campos[i].trim());
			}
			i++;

			infNF.setMod(TModNF.Enum.forString(campos[i++].trim()));
			infNF.setSerie(campos[i++].trim());
			infNF.setNDoc(campos[i++].trim());
			// The emission day is converted from eight digits to the dashed form. The amounts that
			// follow are read in the order base, ICMS, ST base, ST, products, total, all at two
			// decimals.
			infNF.setDEmi(Data.converter(campos[i++].trim(), FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD));
			infNF.setVBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			infNF.setVICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			infNF.setVBCST(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			infNF.setVST(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			infNF.setVProd(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			infNF.setVNF(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			infNF.setNCFOP(campos[i++].trim());

			if (isNotBlank(campos[i])) {
				// Weight uses three decimals, unlike the money fields.
				infNF.setNPeso(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_3_CASAS_DECIMAIS));
			}
			i++; 

			if (isNotBlank(campos[i])) {
				infNF.setPIN(campos[i]);
			}
			i++; 

			// The pickup place is created only when its CNPJ or CPF field at position 17 is
			// filled. Its name, street, number, district, city and UF are then read without blank
			// checks.
			if (isNotBlank(campos[i])) {
				TEndReEnt locRet = infNF.addNewLocRet();
				
				if (!StringUtils.isWhitespace(campos[i])) {
					if (campos[i].length() == 14) {
						locRet.setCNPJ(campos[i].trim());
					} else if (campos[i].length() == 11) {
						locRet.setCPF(campos[i].trim());
					} else {
						throw new FalhaArquivoException("Campo M005_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
					}	
				} 
				i++; 
				locRet.setXNome(campos[i++].trim());
				locRet.setXLgr(campos[i++].trim());
				locRet.setNro(campos[i++].trim());
				if (isNotBlank(campos[i])) {
					locRet.setXCpl(campos[i].trim());
				}
				i++; 
				locRet.setXBairro(campos[i++].trim());
				locRet.setCMun(campos[i++].trim());
				locRet.setXMun(campos[i++].trim());
				locRet.setUF(TUf.Enum.forString(campos[i++].trim()));
			}
			break;
		case 1:
			estrutura = "006"
							+ "|M004_DM_TIPO"
							+ "|M004_NR_ROMANEO?"
							+ "|M004_NR_PEDIDO?"
							+ "|M004_MODELO_NF?"
							+ "|M004_NR_SERIE?"
							+ "|M004_NR_DOCUMENTO?"
							+ "|M004_DT_EMISSAO?"
							+ "|M004_VL_BC_ICMS?"
							+ "|M004_VL_ICMS?"
							+ "|M004_VL_ICMS?"
							+ "|M004_VL_ICMS_ST?"
							+ "|M004_VL_TOT_PROD?"
							+ "|M004_VL_TOT_NF?"
							+ "|M004_NR_CFOP?"
							+ "|M004_NR_PESO?"
							+ "|M004_NR_PIN?"
							+ "|M005_NR_CNPJ_CPF?"
							+ "|M005_NM_RAZAO_SOCIAL?"
							+ "|M005_DS_LOGR?"
							+ "|M005_NR_LOGR?"
							+ "|M005_DS_COMPL?"
							+ "|M005_DS_BAIRRO?"
							+ "|M005_NR_MUNICIPIO?"
							+ "|M005_DS_MUNICIPIO?"
							+ "|M005_DS_UF?"
							+ "|M004_NR_CHAVE_ACESSO"
							+ "|M004_NR_PIN?"
							+ "|M004_DM_DOC_ORIG?"
							+ "|M004_DS_DOCUMENTO?"
							+ "|M004_NR_DOCUMENTO?"
							+ "|M004_DT_EMISSAO?"
							+ "|M004_VL_TOT_NF?";

			ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);
			
			// Skipping 24 from position 2 lands on the access key at position 26, past the
			// paper-invoice and pickup fields.
			i+=24; // pula os campos usados apenas para NF

			InfNFe infNFe = this.getRem().addNewInfNFe();
			infNFe.setChave(campos[i++].trim());
			if (isNotBlank(campos[i])) {
				infNFe.setPIN(campos[i].trim());
			}
			break;
		case 2:
			estrutura = "006"
							+ "|M004_DM_TIPO"
							+ "|M004_NR_ROMANEO?"
							+ "|M004_NR_PEDIDO?"
							+ "|M004_MODELO_NF?"
							+ "|M004_NR_SERIE?"
							+ "|M004_NR_DOCUMENTO?"
							+ "|M004_DT_EMISSAO?"
							+ "|M004_VL_BC_ICMS?"
							+ "|M004_VL_ICMS?"
							+ "|M004_VL_ICMS?"
							+ "|M004_VL_ICMS_ST?"
							+ "|M004_VL_TOT_PROD?"
							+ "|M004_VL_TOT_NF?"
							+ "|M004_NR_CFOP?"
							+ "|M004_NR_PESO?"
							+ "|M004_NR_PIN?"
							+ "|M005_NR_CNPJ_CPF?"
							+ "|M005_NM_RAZAO_SOCIAL?"
							+ "|M005_DS_LOGR?"
							+ "|M005_NR_LOGR?"
							+ "|M005_DS_COMPL?"
							+ "|M005_DS_BAIRRO?"
							+ "|M005_NR_MUNICIPIO?"
							+ "|M005_DS_MUNICIPIO?"
							+ "|M005_DS_UF?"
							+ "|M004_NR_CHAVE_ACESSO?"
							+ "|M004_NR_PIN?"
							+ "|M004_DM_DOC_ORIG" // obrigatório
							+ "|M004_DS_DOCUMENTO?"
							+ "|M004_NR_DOCUMENTO?"
							+ "|M004_DT_EMISSAO?"
							+ "|M004_VL_TOT_NF?";

			ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

			InfOutros infOutros = this.getRem().addNewInfOutros();
			

			// Skipping 26 from position 2 lands on the document kind at position 28, past the
			// invoice fields, the access key and its PIN.
			i+=26; // pula os campos usados apenas para NF e NF-e
			infOutros.setTpDoc(InfOutros.TpDoc.Enum.forString(campos[i++].trim()));

			if (isNotBlank(campos[i])) {
				infOutros.setDescOutros(campos[i].trim());
			}
			i++;

			if (isNotBlank(campos[i])) {
				infOutros.setNDoc(campos[i].trim());
			}
			i++;

			if (isNotBlank(campos[i])) {
				// The emission day and value of the other document are optional, and each is
				// converted only when present.
				infOutros.setDEmi(Data.converter(campos[i].trim(), FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD));
			}
			i++;

			if (isNotBlank(campos[i])) {
				infOutros.setVDocFisc(
						conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			}
			break;
		default:
			// Any type other than 0, 1 or 2 fails.
			throw new FalhaArquivoException(String.format("valor %s no grupo 006 não é reconhecido como um M004_DM_TIPO válido",
							tipoDocumento));
		}
	}
	
	/**
	 * *007 – 5 Informações das notas de venda associadas ao CT-e
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo007(String[] campos) throws FalhaArquivoException {
		// The line is accepted, but its fields are not read; only a log entry is written.
		log.info("grupo 007: alterado para relacionar diretamento ao grupo infomado no identificador de linha 006");
	}
	
	/**
	 * *008 – 6 Informações do Expedidor da Carga
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo008(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"008"
						+ "|M008_NR_CNPJ_CPF"
						+ "|M008_NR_IE?"
						+ "|M008_NM_RAZAO_SOCIAL"
						+ "|M008_DS_LOGR"
						+ "|M008_NR_LOGR"
						+ "|M008_DS_COMPL?"
						+ "|M008_DS_BAIRRO"
						+ "|M008_NR_MUNICIPIO"
						+ "|M008_DS_MUNICIPIO"
						+ "|M008_NR_CEP"
						+ "|M008_DS_UF"
						+ "|M008_NR_PAIS?"
						+ "|M008_DS_PAIS?"
						+ "|M008_NR_TELEFONE?"
						+ "|M008_DS_MAIL?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// The expedidor, its address and its contacts are filled in field order. The identifier
		// uses the untrimmed length: 14 sets CNPJ, 11 sets CPF, blank sets neither, and anything
		// else fails.
		Exped exped = this.inf.addNewExped();
		
		if (!StringUtils.isWhitespace(campos[i])) {
			if (campos[i].length() == 14) {
				exped.setCNPJ(campos[i].trim());
			} else if (campos[i].length() == 11) {
				exped.setCPF(campos[i].trim());
			} else {
				throw new FalhaArquivoException("Campo M008_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
			}
		}
		i++; 

		// IE is read without a blank check, so a blank field is stored as an empty string.
		exped.setIE(campos[i++].trim());

		exped.setXNome(campos[i++].trim());

		TEndereco enderExped = exped.addNewEnderExped();
		
		enderExped.setXLgr(campos[i++].trim());
		enderExped.setNro(campos[i++].trim());
		if (isNotBlank(campos[i])) {
			enderExped.setXCpl(campos[i].trim());
		}
		i++;
		enderExped.setXBairro(campos[i++].trim());
		enderExped.setCMun(campos[i++].trim());
		enderExped.setXMun(campos[i++].trim());
		
		if (isNotBlank(campos[i])) {
			enderExped.setCEP(campos[i].trim());
		}
		i++;
		
		enderExped.setUF(TUf.Enum.forString(campos[i++].trim()));
		
		if (isNotBlank(campos[i])) {
			enderExped.setCPais(campos[i].trim());
		}
		i++;
		
		if (isNotBlank(campos[i])) {
			enderExped.setXPais(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			exped.setFone(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			exped.setEmail(campos[i].trim());
		}
		i++;
	}
	
	/**
	 * *009 – 7 Informações do Recebedor da Carga
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo009(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"009"
						+ "|M009_NR_CNPJ_CPF"
						+ "|M009_NR_IE?"
						+ "|M009_NM_RAZAO_SOCIAL"
						+ "|M009_DS_LOGR"
						+ "|M009_NR_LOGR"
						+ "|M009_DS_COMPL?"
						+ "|M009_DS_BAIRRO"
						+ "|M009_NR_MUNICIPIO"
						+ "|M009_DS_MUNICIPIO"
						+ "|M009_NR_CEP"
						+ "|M009_DS_UF"
						+ "|M009_NR_PAIS?"
						+ "|M009_DS_PAIS?"
						+ "|M009_NR_TELEFONE?"
						+ "|M009_DS_MAIL?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Same layout and identifier rules as group 008, written to the recebedor node.
		Receb receb = this.inf.addNewReceb();
		if (!StringUtils.isWhitespace(campos[i])) {
			if (campos[i].length() == 14) {
				receb.setCNPJ(campos[i].trim());
			} else if (campos[i].length() == 11) {
				receb.setCPF(campos[i].trim());
			} else {
				throw new FalhaArquivoException("Campo M009_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
			}	
		} 
		i++; 

		receb.setIE(campos[i++].trim());
		receb.setXNome(campos[i++].trim());

		TEndereco enderReceb = receb.addNewEnderReceb();

		enderReceb.setXLgr(campos[i++].trim());
		enderReceb.setNro(campos[i++].trim());

		if (isNotBlank(campos[i])) {
			enderReceb.setXCpl(campos[i].trim());
		}
		i++;

		enderReceb.setXBairro(campos[i++].trim());

		enderReceb.setCMun(campos[i++].trim());

		enderReceb.setXMun(campos[i++].trim());

		if (isNotBlank(campos[i])) {
			enderReceb.setCEP(campos[i].trim());
		}
		i++; 

		enderReceb.setUF(TUf.Enum.forString(campos[i++].trim()));

		if (isNotBlank(campos[i])) {
			enderReceb.setCPais(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			enderReceb.setXPais(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			receb.setFone(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			receb.setEmail(campos[i].trim());
		}
		i++;
	}
	
	/**
	 * *010 – 8 Dados do Destinatário
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo010(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"010"
						+ "|M006_NR_CNPJ_CPF"
						+ "|M006_NR_IE"
						+ "|M006_NM_RAZAO_SOCIAL"
						+ "|M006_DS_LOGR"
						+ "|M006_NR_LOGR"
						+ "|M006_DS_COMPL?"
						+ "|M006_DS_BAIRRO"
						+ "|M006_NR_MUNICIPIO"
						+ "|M006_DS_MUNICIPIO"
						+ "|M006_NR_CEP"
						+ "|M006_DS_UF"
						+ "|M006_NR_PAIS?"
						+ "|M006_DS_PAIS?"
						+ "|M006_NR_TELEFONE?"
						+ "|M006_NR_SUFRAMA?"
						+ "|M006_DS_MAIL?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;


		TCTe.InfCte.Dest dest = this.getDest();
		
		// The identifier rules match the other parties: untrimmed length 14 for CNPJ, 11 for CPF,
		// blank for neither, and anything else fails.
		if (!StringUtils.isWhitespace(campos[i])) {
			if (campos[i].length() == 14) {
				dest.setCNPJ(campos[i].trim());
			} else if (campos[i].length() == 11) {
				dest.setCPF(campos[i].trim());
			} else {
				throw new FalhaArquivoException("Campo M006_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
			}	
		} 
		i++; 

		// Unlike the sender and the expedidor, the recipient's IE is optional here.
		if (isNotBlank(campos[i])) {
			dest.setIE(campos[i].trim());
		}
		i++; 

		dest.setXNome(campos[i++].trim());

		TEndereco enderDest = dest.addNewEnderDest();

		enderDest.setXLgr(campos[i++].trim());
		enderDest.setNro(campos[i++].trim());
		if (isNotBlank(campos[i])) {
			enderDest.setXCpl(campos[i].trim());
		}
		i++;
		
		enderDest.setXBairro(campos[i++].trim());
		
		enderDest.setCMun(campos[i++].trim());
		
		enderDest.setXMun(campos[i++].trim());
		
		if (isNotBlank(campos[i])) {
			enderDest.setCEP(campos[i].trim());
		}
		i++;

		enderDest.setUF(TUf.Enum.forString(campos[i++].trim()));

		if (isNotBlank(campos[i])) {
			enderDest.setCPais(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			enderDest.setXPais(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			dest.setFone(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			// The SUFRAMA field sits between the phone and the mail.
			dest.setISUF(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			dest.setEmail(campos[i].trim());
		}
		i++; 
	}

	/**
	 * Creates dest once. Groups 010 and 011 both write under it, so their relative order does not
	 * matter.
	 */
	private TCTe.InfCte.Dest getDest() {
		if (this.inf.getDest() == null)
			this.inf.addNewDest();

		return this.inf.getDest();
	}

	/**
	 * *011 – 8-B Local de Entrega quando diferente do endereço do destinatário
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo011(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"011|M007_NR_CNPJ_CPF"
						+ "|M007_NM_RAZAO_SOCIAL"
						+ "|M007_DS_LOGR"
						+ "|M007_NR_LOGR"
						+ "|M007_DS_COMPL?"
						+ "|M007_DS_BAIRRO"
						+ "|M007_NR_MUNICIPIO"
						+ "|M007_DS_MUNICIPIO"
						+ "|M007_DS_UF";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Appends a delivery place under the recipient, creating the recipient if no 010 line came
		// first.
		TEndReEnt locEnt = this.getDest().addNewLocEnt();
		if (!StringUtils.isWhitespace(campos[i])) {
			if (campos[i].length() == 14) {
				locEnt.setCNPJ(campos[i].trim());
			} else if (campos[i].length() == 11) {
				locEnt.setCPF(campos[i].trim());
			} else {
				throw new FalhaArquivoException("Campo M007_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
			}	
		} 
		i++; 

		locEnt.setXNome(campos[i++].trim());
		locEnt.setXLgr(campos[i++].trim());
		locEnt.setNro(campos[i++].trim());

		if (isNotBlank(campos[i])) {
			locEnt.setXCpl(campos[i].trim());
		}
		i++;

		locEnt.setXBairro(campos[i++].trim());
		locEnt.setCMun(campos[i++].trim());
		locEnt.setXMun(campos[i++].trim());
		// UF is the final field, so i is not advanced after it.
		locEnt.setUF(TUf.Enum.forString(campos[i].trim()));
	}

	/**
	 * *012 – 13 Valor da Prestação de Serviço
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo012(String[] campos) throws FalhaArquivoException {
		String estrutura = 
				"012"
						+ "|M010_DS_COMP"
						+ "|M010_VL_COMP";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Each 012 line appends one component, with name and two-decimal value, to vPrest.
		VPrest.Comp comp = vPrest.addNewComp();
		comp.setXNome(campos[i++].trim());
		comp.setVComp(
				conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
	}

	/**
	 * Created on first use and shared by the cargo, container, insurance, previous-document,
	 * modal, hazardous-product, substitution and billing groups.
	 */
	private InfCTeNorm getInfCTeNorm() {
		if (this.inf.getInfCTeNorm() == null) {
			this.inf.addNewInfCTeNorm();
		}
		return this.inf.getInfCTeNorm();
	}

	/**
	 * Cargo node under InfCTeNorm. Group 013 sets its value and description, and each 014 line
	 * adds a quantity.
	 */
	private InfCarga getInfCarga() {
		if (this.getInfCTeNorm().getInfCarga() == null) {
			this.getInfCTeNorm().addNewInfCarga();
		}
		return this.getInfCTeNorm().getInfCarga();
	}
	
	/**
	 * *013 – 19-A Informações da Carga
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo013(String[] campos) throws FalhaArquivoException {
		String estrutura = 
				"013"
						+ "|M015_VL_TOTAL_MERC?"
						+ "|M015_DS_PROD_PRED"
						+ "|M015_DS_OUTRA_CARACT?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// The cargo value goes to formatarDecimal without a blank check; the other-characteristics
		// field is the only guarded one.
		this.getInfCarga().setVCarga(
				conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
		this.getInfCarga().setProPred(campos[i++].trim());

		if (isNotBlank(campos[i])) {
			this.getInfCarga().setXOutCat(campos[i].trim());
		}
		i++; 
	}
	
	/**
	 * *014 – 19-AA Dados da Carga e Quantidades por Unidade Medida
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo014(String[] campos) throws FalhaArquivoException {
		String estrutura = "" + "014" + "|M016_DM_UNID" + "|M016_DS_UNID" + "|M016_VL_QTDE_CARGA";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		InfQ infQ = this.getInfCarga().addNewInfQ();

		infQ.setCUnid(InfQ.CUnid.Enum.forString(campos[i++].trim()));
		infQ.setTpMed(campos[i++].trim());
		// Quantity keeps four decimals, more than the money fields.
		infQ.setQCarga(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_4_CASAS_DECIMAIS));
	}

	/**
	 * *015 – 19-B Informações dos Containers Utilizados pelo Transportador para
	 * *prestar o serviço
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo015(String[] campos) throws FalhaArquivoException {
		String estrutura = 
				"015"
						+ "|M017_NR_CONTAINER"
						+ "|M017_DT_PREV";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Each 015 line appends a container with its number and expected day. Group 016 later
		// finds containers by that number.
		ContQt cont = this.getInfCTeNorm().addNewContQt();

		cont.setNCont(campos[i++].trim());
		cont.setDPrev(Data.converter(campos[i++].trim(), FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD));
	}

	/**
	 * *016 – 19-C Informações dos Lacres de Containers associados ao CT-e
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo016(String[] campos) throws FalhaArquivoException {
		String estrutura = 
				"016"
						+ "|M017_NR_CONTAINER"
						+ "|M018_NR_LACRE";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Only containers already added by earlier 015 lines are searched, so a 016 line must
		// follow the 015 line of its container.
		ContQt[] conts = this.getInfCTeNorm().getContQtArray();

		String nContLacre = campos[i++].trim();
		// The first container whose number equals the trimmed field gets the seal. When none
		// matches, no seal is written and no error is raised.
		for (ContQt contQt : conts) {
			if (contQt.getNCont().equals(nContLacre)) {
				contQt.addNewLacContQt().setNLacre(campos[i].trim());
				break;
			}
		}
	}

	/**
	 * Created on first use. Each 017 line appends an emitter under it, and each 025 line adds an
	 * entry under the current emitter.
	 */
	private TCTe.InfCte.InfCTeNorm.DocAnt getDocAnt() {
		if (this.getInfCTeNorm().getDocAnt() == null) {
			this.getInfCTeNorm().addNewDocAnt();
		}
		return this.getInfCTeNorm().getDocAnt();
	}

	private void grupo017(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"017|M019_NR_CNPJ_CPF|M019_NR_IE?|M019_DS_UF?|M019_NM_RAZAO_SOCIAL";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;
		
		// Appends the emitter that the dispatch loop's counter then points to; later 025 lines
		// attach their documents here.
		DocAnt.EmiDocAnt emiDocAnt = this.getDocAnt().addNewEmiDocAnt();
		// There is no blank check here: an empty identifier has length 0 and fails like any length
		// other than 14 or 11.
		if (campos[i].length() == 14) {
			emiDocAnt.setCNPJ(campos[i].trim());
		} else if (campos[i].length() == 11) {
			emiDocAnt.setCPF(campos[i].trim());
		} else {
			throw new FalhaArquivoException("Campo M019_NR_CNPJ_CPF não contém valor válido: CNPJ (14 posições) ou CPF (11 posições).");
		}
		i++;
		
		if (isNotBlank(campos[i])) {
			emiDocAnt.setIE(campos[i].trim());
		}
		i++; 

		if (isNotBlank(campos[i])) {
			emiDocAnt.setUF(TUf.Enum.forString(campos[i].trim()));
		}
		i++; 

		// The name is the last field.
		emiDocAnt.setXNome(campos[i].trim());
	}

	/**
	 * *018 – Informações de seguro da carga
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo018(String[] campos) throws FalhaArquivoException {
		String estrutura = 
				"018|M021_DM_RESP_SEG|M021_NM_SEGURADORA?|M021_NR_APOLICE?|M021_NR_AVERBACAO?|M021_VL_MERCADORIA?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		TCTe.InfCte.InfCTeNorm.Seg seg = this.getInfCTeNorm().addNewSeg();
		// Each 018 line appends one insurance entry whose responsible party must match the
		// enumeration.
		seg.setRespSeg(TCTe.InfCte.InfCTeNorm.Seg.RespSeg.Enum.forString(campos[i++].trim()));

		// The length check lets a line end before its trailing optional fields without reading
		// past the end of the array.
		if (campos.length > i && isNotBlank(campos[i])) {
			seg.setXSeg(campos[i].trim());
		}
		i++; 

		if (campos.length > i && isNotBlank(campos[i])) {
			seg.setNApol(campos[i].trim());
		}
		i++; 

		if (campos.length > i && isNotBlank(campos[i])) {
			seg.setNAver(campos[i].trim());
		}
		i++; 

		if (campos.length > i && isNotBlank(campos[i])) {
			seg.setVCarga(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
		}
		i++; 
	}

	/**
	 * InfModal and the Rodo below it are created on first use and shared by groups 019 to 022 and
	 * 027.
	 */
	private TCTe.InfCte.InfCTeNorm.InfModal getInfModal() {
		if (this.getInfCTeNorm().getInfModal() == null) {
			this.getInfCTeNorm().addNewInfModal();
		}
		return this.getInfCTeNorm().getInfModal();
	}

	private Rodo getRodo() {
		if (this.getInfModal().getRodo() == null) {
			this.getInfModal().addNewRodo();
		}
		return this.getInfModal().getRodo();
	}

	/**
	 * *019 – 31-A Informações específicas para o Modo Rodoviário
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo019(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"019"
						+ "|M024_NR_RNTC"
						+ "|M024_DT_PREVISTA"
						+ "|M024_DM_LOTACAO"
						+ "|M024_CIOT?"
						+ "|M024_NR_FILIAL_DESTINO?"
						+ "|M024_NR_FILIAL_DEBITO?"
						+ "|M024_NR_SETOR_DESTINO?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		Rodo rodo = this.getRodo();
		rodo.setRNTRC(campos[i++].trim());
		// The expected delivery day is converted from eight digits to the dashed form.
		rodo.setDPrev(Data.converter(campos[i++].trim(), FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD));
		rodo.setLota(Rodo.Lota.Enum.forString(campos[i++].trim()));

		if (campos.length > i && isNotBlank(campos[i])) {
			rodo.setCIOT(campos[i].trim());
		}
		i++; 

		// FILIAL DESTINO
		if (campos.length > i && isNotBlank(campos[i])) {
			// The branch and sector numbers have no place in the rodo node, so they go into compl
			// as obsCont entries tagged with fixed names.
			ObsCont obsCont = this.getCompl().addNewObsCont();
			obsCont.setXCampo("NR_FILIAL_DESTINO");
			obsCont.setXTexto(campos[i].trim());
		}
		i++; 

		// FILIAL DEBITO
		if (campos.length > i && isNotBlank(campos[i])) {
			ObsCont obsCont = this.getCompl().addNewObsCont();
			obsCont.setXCampo("NR_FILIAL_DEBITO");
			obsCont.setXTexto(campos[i].trim());
		}
		i++; 

		// SETOR DEST
		if (campos.length > i && isNotBlank(campos[i])) {
			ObsCont obsCont = this.getCompl().addNewObsCont();
			obsCont.setXCampo("NR_SETOR_DESTINO");
			obsCont.setXTexto(campos[i].trim());
		}
	}

	/**
	 * Ordens de Coleta associadas ao modal rodoviário
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo020(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"020"
						+ "|M025_NR_SERIE?"
						+ "|M025_NR_OCC"
						+ "|M025_DT_EMISSAO"
						+ "|M025_NR_CNPJ"
						+ "|M025_NR_INTERNO?"
						+ "|M025_NR_IE"
						+ "|M025_DS_UF"
						+ "|M025_NR_TELEFONE?"
						+ "|M025_NR_PLACA?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Each 020 line appends a collection order together with its emitter.
		Occ occ = this.getRodo().addNewOcc();

		if (isNotBlank(campos[i])) {
			occ.setSerie(campos[i].trim());
		}
		i++;

		occ.setNOcc(campos[i++].trim());
		occ.setDEmi(Data.converter(campos[i++].trim(), FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD));

		EmiOcc emiOcc = occ.addNewEmiOcc();

		emiOcc.setCNPJ(campos[i++].trim());

		if (campos.length > i && isNotBlank(campos[i])) {
			emiOcc.setCInt(campos[i].trim());
		}
		i++;

		emiOcc.setIE(campos[i++].trim());

		emiOcc.setUF(TUf.Enum.forString(campos[i++].trim()));

		if (campos.length > i && isNotBlank(campos[i])) {
			emiOcc.setFone(campos[i].trim());
		}
		i++;

		// The plate, when filled, is stored as an obsCont entry under compl.
		if (isNotBlank(campos[i])) {
			ObsCont obsCont = this.getCompl().addNewObsCont();
			obsCont.setXCampo("NR_PLACA");
			obsCont.setXTexto(campos[i].trim());
		}
	}

	private void grupo021(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"021"
						+ "|M026_NR_CNPJ_FORN_PED"
						+ "|M026_NR_COMPROVANTE_PED"
						+ "|M026_NR_CNPJ_PGT_PED?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Each 021 line appends one toll voucher to the road modal.
		ValePed valePed = this.getRodo().addNewValePed();
		valePed.setCNPJForn(campos[i++].trim());
		valePed.setNCompra(campos[i++].trim());

		if (isNotBlank(campos[i])) {
			valePed.setCNPJPg(campos[i].trim());
		}
		i++;
	}
	
	/**
	 * *022 – 31-B Informações dos Veículos
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo022(String[] campos) throws FalhaArquivoException {
		String estrutura = 
				"022|M027_NR_INTERNO?"
						+ "|M027_NR_RENAVAM"
						+ "|M027_DS_PLACA"
						+ "|M027_VL_TARA"
						+ "|M027_VL_CAPAC_KG"
						+ "|M027_VL_CAPAC_M3"
						+ "|M027_DM_PROPRIEDADE"
						+ "|M027_DM_VEICULO"
						+ "|M027_DM_RODADO"
						+ "|M027_DM_CARROCERIA"
						+ "|M027_DS_UF_LIC";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Each 022 line appends a vehicle. Tare and capacities are stored as the given text, and
		// the four type fields and the UF must match their enumerations.
		Veic veic = this.getRodo().addNewVeic();

		if (isNotBlank(campos[i])) {
			veic.setCInt(campos[i].trim());
		}
		i++; 
		veic.setRENAVAM(campos[i++].trim());
		veic.setPlaca(campos[i++].trim());
		veic.setTara(campos[i++].trim());
		veic.setCapKG(campos[i++].trim());
		veic.setCapM3(campos[i++].trim());

		veic.setTpProp(Veic.TpProp.Enum.forString(campos[i++].trim()));
		veic.setTpVeic(Veic.TpVeic.Enum.forString(campos[i++].trim()));
		veic.setTpRod(Veic.TpRod.Enum.forString(campos[i++].trim()));
		veic.setTpCar(Veic.TpCar.Enum.forString(campos[i++].trim()));
		veic.setUF(TUf.Enum.forString(campos[i].trim()));
	}

	/**
	 * Returns a new InfCteComp only when sizeInfCTeComp equals the current array length, that is,
	 * when the index points just past the last element. For any other index it returns the element
	 * already there, the last 023's for a 024; a 024 before any 023 throws IndexOutOfBoundsException.
	 * The dispatch loop raises the index before each 023, so the first 023 inserts at 0 and the
	 * second at 1.
	 */
	private InfCteComp getInfCteComp() throws FalhaArquivoException {
		InfCteComp infCteComp = null;
		try{
			// An index that does not point just past the last element returns the existing element.
			if (this.inf.getInfCteCompArray().length == this.sizeInfCTeComp) {// cria o elemento apenas quando o índice é o próximo da lista
				infCteComp = this.inf.insertNewInfCteComp(this.sizeInfCTeComp);
			} else {
				infCteComp = this.inf.getInfCteCompArray(this.sizeInfCTeComp);
			}
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 023 provavelmente fora da ordem. Não há como convertê-lo");
		}
		return infCteComp; 
	}
	
	/**
	 * *023 – 32-A Informações do CT-e complementado
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo023(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"023|M013_NR_CHAVE_ACESSO"
						+ "|M013_VL_PREST"
						+ "|M013_DM_ST_TRIB"
						+ "|M013_VL_BC_ICMS?"
						+ "|M013_VL_ALIQ_ICMS?"
						+ "|M013_VL_ICMS?"
						+ "|M013_VL_BC_ICMS?"
						+ "|M013_VL_ALIQ_ICMS?"
						+ "|M013_VL_ICMS?"
						+ "|M013_VL_RED_BC_ICMS?"
						+ "|M013_CST_ICMS45?"
						+ "|M013_VL_BC_ICMS?"
						+ "|M013_VL_ALIQ_ICMS?"
						+ "|M013_VL_ICMS?"
						+ "|M013_VL_CRED?"
						+ "|M013_VL_BC_ICMS?"
						+ "|M013_VL_ALIQ_ICMS?"
						+ "|M013_VL_ICMS?"
						+ "|M013_VL_RED_BC_ICMS?"
						+ "|M013_VL_CRED?"
						+ "|M013_VL_BC_ICMS?"
						+ "|M013_VL_ALIQ_ICMS?"
						+ "|M013_VL_ICMS?"
						+ "|M013_VL_RED_BC_ICMS?"
						+ "|M013_IND_SN?"
						+ "|M013_DS_INFO_FISCO?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// The loop has just raised sizeInfCTeComp, so this returns a newly inserted element.
		// vPresComp and impComp are added to it here, and the 024 lines rely on them.
		InfCteComp infCteComp = this.getInfCteComp();
		infCteComp.setChave(campos[i++].trim());

		InfCteComp.VPresComp vPresComp = infCteComp.addNewVPresComp();
		vPresComp.setVTPrest(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));

		InfCteComp.ImpComp impComp = infCteComp.addNewImpComp();
		TImp icmsComp = impComp.addNewICMSComp();

		// The tax fields use the same 22-position layout as group 001, written under impComp
		// instead of imp.
		Integer tipoTributacao = Integer.parseInt(campos[i++].trim());

		if (tipoTributacao == 0) {
			ICMS00 icms00 = icmsComp.addNewICMS00();
			icms00.setCST(ICMS00.CST.X_00);
			icms00.setVBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms00.setPICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms00.setVICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
		} else {
			i+=3;
		}

		if (tipoTributacao == 1) {
			ICMS20 icms20 = icmsComp.addNewICMS20();
			icms20.setCST(TImp.ICMS20.CST.X_20);
			icms20.setVBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms20.setPICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms20.setVICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms20.setPRedBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
		} else {
			i+=4;
		}

		if (tipoTributacao == 2 || tipoTributacao == 3 || tipoTributacao == 4) {
			ICMS45 icms45 = icmsComp.addNewICMS45();
			icms45.setCST(ICMS45.CST.Enum.forString(campos[i].trim()));
		} 
		i++; 

		if (tipoTributacao == 5) {
			ICMS60 icms60 = icmsComp.addNewICMS60();
			icms60.setCST(TImp.ICMS60.CST.X_60);
			icms60.setVBCSTRet(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms60.setPICMSSTRet(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icms60.setVICMSSTRet(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			if (isNotBlank(campos[i])) {
				icms60.setVCred(
						conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			}
			i++;
		} else {
			i+=4;
		}

		if (tipoTributacao == 6) {
			ICMS90 icms90 = icmsComp.addNewICMS90();
			icms90.setCST(TImp.ICMS90.CST.X_90);
			icms90.setVBC(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			if (isNotBlank(campos[i])) { 
				icms90.setPICMS(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			}
			i++;
			icms90.setVICMS(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			if (isNotBlank(campos[i])) { 
				icms90.setPRedBC(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			}
			i++;
			if (isNotBlank(campos[i])) { 
				icms90.setVCred(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			}
			i++;
		} else {
			i+=5;
		}

		if (tipoTributacao == 7) {
			ICMSOutraUF icmsOutraUF = icmsComp.addNewICMSOutraUF();
			icmsOutraUF.setCST(TImp.ICMSOutraUF.CST.X_90);
			icmsOutraUF.setVBCOutraUF(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icmsOutraUF.setPICMSOutraUF(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			icmsOutraUF.setVICMSOutraUF(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			if (isNotBlank(campos[i])) { 
				icmsOutraUF.setPRedBCOutraUF(
						conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			}
			i++;
		} else {
			i+=4;
		}

		if (tipoTributacao == 8) {
			icmsComp.addNewICMSSN().setIndSN(TImp.ICMSSN.IndSN.Enum.forString(campos[i].trim()));
		}
		i++; 

		if (isNotBlank(campos[i])) {
			// Additional tax information is the last field and needs no advance.
			impComp.setInfAdFisco(campos[i].trim());
		}
	}
	
	/**
	 * *024 – Componentes do valor da prestação do CT-e complementado
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo024(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"024"
						+ "|M014_DS_COMP"
						+ "|M014_VL_COMP";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// getInfCteComp returns the last 023's element, because the index now equals that
		// element's position rather than the count. That 023 created vPresComp, and each 024 line
		// appends one component to it.
		InfCteComp.VPresComp.CompComp compComp = this.getInfCteComp().getVPresComp().addNewCompComp();
		compComp.setXNome(campos[i++].trim());
		compComp.setVComp(
				conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
	}
	
	/**
	 * Returns a new entry only when sizeIDDocAnt equals the idDocAnt count of emitter
	 * sizeEmiDocAnt; otherwise it returns null. Because the loop resets the index to -1 at each
	 * 017 and raises it before each 025, the first 025 after a 017 inserts at 0. A 025 before any
	 * 017 asks for emitter -1, and the loop's catch wraps whatever that throws.
	 */
	private InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt getIdDocAnt() throws FalhaArquivoException {
		InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt idDocAnt = null;
		try {
			if (this.getDocAnt().getEmiDocAntArray(this.sizeEmiDocAnt).getIdDocAntArray().length == this.sizeIDDocAnt) {
				idDocAnt = this.getDocAnt().getEmiDocAntArray(this.sizeEmiDocAnt).insertNewIdDocAnt(this.sizeIDDocAnt);
			}
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 025 provavelmente fora da ordem. Não há como convertê-lo");
		}
		return idDocAnt;
	}

	/**
	 * *025 – 33-A Documento de Transporte Anterior
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo025(String[] campos) throws FalhaArquivoException {
		String estrutura = 
				"025"
						+ "|M020_DM_TIPO_DOC"
						+ "|M020_NR_SERIE"
						+ "|M020_NR_SUB_SERIE"
						+ "|M020_NR_DOCUMENTO"
						+ "|M020_DT_EMISSAO"
						+ "|M020_NR_CHAVE_ACESSO";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// The raw text is kept because the paper branch uses it as the enumeration value; the
		// parsed number only picks the branch.
		String tipoDocumentoSTR = campos[i++].trim();
		Integer tipoDocumento = Integer.parseInt(tipoDocumentoSTR);

		// The entry is inserted before the type is checked, so an unknown type fails after the
		// entry has already been added.
		DocAnt.EmiDocAnt.IdDocAnt idDocAnt = getIdDocAnt();
		 
		switch (tipoDocumento) {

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
			// Codes 0 to 12 and 99 describe a paper document: series, optional subseries, number
			// and emission day at positions 2 to 5. The access key field is not read.
			estrutura = 
					"025"
							+ "|M020_DM_TIPO_DOC"
							+ "|M020_NR_SERIE"
							+ "|M020_NR_SUB_SERIE?"
							+ "|M020_NR_DOCUMENTO"
							+ "|M020_DT_EMISSAO"
							+ "|M020_NR_CHAVE_ACESSO?";

			ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

			IdDocAntPap idDocAntPap = idDocAnt.addNewIdDocAntPap();
			idDocAntPap.setTpDoc(TDocAssoc.Enum.forString(tipoDocumentoSTR));
			idDocAntPap.setSerie(campos[i++].trim());
			
			if (isNotBlank(campos[i])) {
				idDocAntPap.setSubser(campos[i].trim());
			}
			i++;

			idDocAntPap.setNDoc(campos[i++].trim());
			idDocAntPap.setDEmi(Data.converter(campos[i].trim(), FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD));
			break;
		// Code 57 carries only the access key; the four increments move i from position 2 to 6.
		case 57:
			estrutura = "025" + "|M020_DM_TIPO_DOC" + "|M020_NR_SERIE?" + "|M020_NR_SUB_SERIE?" + "|M020_NR_DOCUMENTO?"
					+ "|M020_DT_EMISSAO?" + "|M020_NR_CHAVE_ACESSO";

			ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

			IdDocAntEle idDocAntEle = idDocAnt.addNewIdDocAntEle();
			
			i++;
			i++; 
			i++; 
			i++; 
			
			idDocAntEle.setChave(campos[i].trim());
			break;
		default:
			throw new FalhaArquivoException(String.format("valor %s no grupo 025 não é reconhecido como um M020_DM_TIPO_DOC válido", tipoDocumento));
		}

	}

	/**
	 * *026 – grupo removido na versão 1.04
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo026(String[] campos) throws FalhaArquivoException {
		// ITEM removido no CTE 1.04
		log.info("grupo 026: os dados dessa linha foram removidos na versão 1.04.");
	}
	
	/**
	 * *027 – 35-A Informações do modal rodoviário – motorista
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo027(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"027"
						+ "|M028_NM_MOTORISTA"
						+ "|M028_NR_CPF";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Each 027 line appends a driver, with name and CPF, to the road modal.
		Moto moto = this.getRodo().addNewMoto();

		moto.setXNome(campos[i++].trim());
		moto.setCPF(campos[i++].trim());
	}

	/**
	 * *028 – Anulação de Valores do CT-e (Anulado)
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo028(String[] campos) throws FalhaArquivoException {
		final String estrutura = "028" + "|M000_NR_CHAVE_ACESSO_ANU" + "|M000_DT_EMI_ANU";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Adds the InfCteAnu block with the referenced access key and its emission day in dashed
		// form.
		InfCteAnu infAnu = this.inf.addNewInfCteAnu();

		infAnu.setChCte(campos[i++].trim());
		infAnu.setDEmi(Data.converter(campos[i++].trim(), FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD));
	}

	/**
	 * *029 – Informações do CT-e de substituição
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo029(String[] campos) throws FalhaArquivoException {
		String estrutura = "029"
		 + "|M033_NR_CHAVE_ACESSO"
		 + "|M033_NR_CHAVE_ACESSO_NFE?"
		 + "|M033_CNPJ?"
		 + "|M033_MOD_DOC?"
		 + "|M033_SERIE?"
		 + "|M033_SUB_SERIE?"
		 + "|M033_NR_DOCUMENTO?"
		 + "|M033_VL_DOC?"
		 + "|M033_DT_EMISSAO?"
		 + "|M033_REF_CTE_ANULACAO?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Each 029 line appends a substitution entry under InfCTeNorm.
		InfCteSub infSub = this.getInfCTeNorm().addNewInfCteSub();

		infSub.setChCte(campos[i++].trim());

		// The line offers three references: an NF-e key at position 2, a document block at
		// positions 3 to 9 and a CT-e key at position 10. Each filled one appends its own TomaICMS
		// element.
		if (isNotBlank(campos[i])) {
			infSub.addNewTomaICMS().setRefNFe(campos[i].trim());
		}
		i++; 

		// A filled CNPJ at position 3 means the whole block is read: CNPJ, model, series, optional
		// subseries, number, value and day. Otherwise its seven positions are skipped, so i
		// reaches 10 either way.
		if (isNotBlank(campos[i].trim())) {
			InfCte.InfCTeNorm.InfCteSub.TomaICMS.RefNF refNF = infSub.addNewTomaICMS().addNewRefNF();

			refNF.setCNPJ(campos[i++].trim());
			refNF.setMod(TModDoc.Enum.forString(campos[i++].trim()));

			refNF.setSerie(campos[i++].trim());

			if (isNotBlank(campos[i])) {
				refNF.setSubserie(campos[i].trim());
			}
			i++;

			refNF.setNro(campos[i++].trim());
			refNF.setValor(conversorUtil.formatarDecimal(campos[i++].trim(), CONSTANTE_2_CASAS_DECIMAIS));
			refNF.setDEmi(Data.converter(campos[i++].trim(), FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD));
		} else {
			i+=7;
		}

		if (isNotBlank(campos[i])) {
			infSub.addNewTomaICMS().setRefCte(campos[i].trim());
		}
	}
	
	/**
	 * *030 – 35-C Informações do Grupo de Produtos Perigosos
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo030(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"030"
						+ "|M022_NR_ONU"
						+ "|M022_NM_PROD?"
						+ "|M022_DS_CLASSE"
						+ "|M022_NR_GRP_EMB?"
						+ "|M022_QTDE_PROD?"
						+ "|M022_QTDE_TP_VOL?"
						+ "|M022_PONTO_FULGOR?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Each 030 line appends a hazardous-product entry. The product name and total quantity are
		// read without blank checks.
		Peri peri = this.getInfCTeNorm().addNewPeri();

		peri.setNONU(campos[i++].trim());
		peri.setXNomeAE(campos[i++].trim());
		peri.setXClaRisco(campos[i++].trim());

		if (isNotBlank(campos[i])) {
			peri.setGrEmb(campos[i].trim());
		}
		i++;

		peri.setQTotProd(campos[i++].trim());

		if (isNotBlank(campos[i])) {
			peri.setQVolTipo(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			peri.setPontoFulgor(campos[i++].trim());
		}
	}

	/**
	 * Cobr is created on first use, so the invoices from group 031 and the installments from group
	 * 032 share one billing node.
	 */
	private InfCte.InfCTeNorm.Cobr getCobr() {
		if (this.getInfCTeNorm().getCobr() == null) {
			this.getInfCTeNorm().addNewCobr();
		}
		return this.getInfCTeNorm().getCobr();
	}

	/**
	 * *031 – 38-A Informações M034 da Cobrança
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo031(String[] campos) throws FalhaArquivoException {
		final String estrutura = 
				"031"
						+ "|M034_NR_FATURA?"
						+ "|M034_VL_ORI_FATURA?"
						+ "|M034_VL_DESC_FATURA?"
						+ "|M034_VL_LIQ_FATURA?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Each 031 line appends an invoice whose four fields are all optional.
		Cobr.Fat fat = this.getCobr().addNewFat();

		if (isNotBlank(campos[i])) {
			fat.setNFat(campos[i].trim());
		}
		i++;
		
		if (isNotBlank(campos[i])) {
			fat.setVOrig(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
		}
		i++;
		
		if (isNotBlank(campos[i])) {
			fat.setVDesc(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
		}
		i++;
		
		if (isNotBlank(campos[i])) {
			fat.setVLiq(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
		}
	}

	/**
	 * *032 – 38-B Informações das duplicatas
	 *
	 * @param campos
	 * @throws FalhaArquivoException Falha ocorrida na conversão.
	 */
	private void grupo032(String[] campos) throws FalhaArquivoException {
		final String estrutura = "032" + "|M035_NR_DUPLICATA?" + "|M035_DT_VENC?" + "|M035_VL_DUPL?";

		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR_CAMPOS);

		int i = 1;

		// Each 032 line appends an installment. Its due day, when present, is converted from eight
		// digits to the dashed form.
		Cobr.Dup dup = this.getCobr().addNewDup();

		if (isNotBlank(campos[i])) {
			dup.setNDup(campos[i].trim());
		}
		i++;

		if (isNotBlank(campos[i])) {
			dup.setDVenc(Data.converter(campos[i].trim(), FORMATO_PAINEL_FISCAL_AAAAMMDD, FORMATO_PADRAO_CTE_AAAAMMDD));
		}
		i++;

		if (isNotBlank(campos[i])) {
			dup.setVDup(conversorUtil.formatarDecimal(campos[i].trim(), CONSTANTE_2_CASAS_DECIMAIS));
		}
	}
}
