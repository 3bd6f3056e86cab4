/*
 * Turns a semicolon-delimited text batch into the XML of an EnviCTe document and returns it as a
 * string. Each line holds a numeric group code in its first field, followed by that group's data.
 * converter splits the input into lines, parses each line's code and hands the fields to the
 * matching grupo handler. Each handler passes its line and layout string to ConversorUtil and then
 * writes values into one document held in this instance's fields. Lazy getters keep single parent
 * elements shared, and index counters let a child line attach to the latest repeated element, so
 * parent lines must come before their children.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd.util;

import br.com.zenmeren.conversor.cte.ConversorCTeUtil;
import br.com.zenmeren.conversor.txt.FalhaArquivoException;
import br.com.zenmeren.cte2_00.Aereo;
import br.com.zenmeren.cte2_00.Aquav;
import br.com.zenmeren.cte2_00.Duto;
import br.com.zenmeren.cte2_00.EnviCTeDocument;
import br.com.zenmeren.cte2_00.Ferrov;
import br.com.zenmeren.cte2_00.Multimodal;
import br.com.zenmeren.cte2_00.Rodo;
import br.com.zenmeren.cte2_00.TAmb;
import br.com.zenmeren.cte2_00.TCTe;
import br.com.zenmeren.cte2_00.TCodUfIBGE;
import br.com.zenmeren.cte2_00.TDocAssoc;
import br.com.zenmeren.cte2_00.TEndeEmi;
import br.com.zenmeren.cte2_00.TEnderFer;
import br.com.zenmeren.cte2_00.TEndereco;
import br.com.zenmeren.cte2_00.TEnviCTe;
import br.com.zenmeren.cte2_00.TFinCTe;
import br.com.zenmeren.cte2_00.TImp;
import br.com.zenmeren.cte2_00.TModCT;
import br.com.zenmeren.cte2_00.TModDoc;
import br.com.zenmeren.cte2_00.TModNF;
import br.com.zenmeren.cte2_00.TModTransp;
import br.com.zenmeren.cte2_00.TUFSemEX;
import br.com.zenmeren.cte2_00.TUf;
import br.com.zenmeren.cte2_00.TUnidCarga;
import br.com.zenmeren.cte2_00.TUnidadeTransp;
import br.com.zenmeren.cte2_00.TindNegociavel;
import br.com.zenmeren.cte2_00.TtipoUnidCarga;
import br.com.zenmeren.cte2_00.TtipoUnidTransp;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.util.Texto;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@SuppressWarnings({ "deprecation", "unchecked" })
public class ConversorLoteCTeV2_00 {
	// Logger for this converter. grupo14000 logs a failure before rethrowing it, and grupo15900
	// logs the modal version it otherwise discards.
	private static final Logger	log	= Logger.getLogger(ConversorLoteCTeV2_00.class);

	// Index of the first data field. Position 0 holds the group code, so handlers start reading at
	// 1.
	private static final int FIRST = 1;
	// Regex-escaped form of the semicolon, handed with each layout string to
	// validarCamposObrigatorios. The line itself is split on a plain ";" in converter.
	private static final String SEPARADOR = "\\;";
	// These roots are created once, when the instance is built: one enviCTe holding one CTe whose
	// infCte and ide exist even if no line fills them. Nothing resets them or the counters, so a
	// second converter call on the same instance appends into the same tree.
	private final EnviCTeDocument enviDoc = EnviCTeDocument.Factory.newInstance();
	private final TEnviCTe envi = enviDoc.addNewEnviCTe();
	private final TCTe.InfCte inf = envi.addNewCTe().addNewInfCte();
	private final TCTe.InfCte.Ide ide = inf.addNewIde();
	// Each of these stays null until its getter first runs, and then the same element is reused.
	// That lets several groups write into one toma4, compl, fluxo, entrega, rem, infCTeNorm,
	// infCteComp, infCteAnu or infCteSub without creating duplicates.
	private TCTe.InfCte.Ide.Toma4 toma4;
	private TCTe.InfCte.Compl compl;
	private TCTe.InfCte.Compl.Fluxo fluxo;
	private TCTe.InfCte.Compl.Entrega entrega;
	private TCTe.InfCte.Rem rem;
	private TCTe.InfCte.InfCTeNorm infCTeNorm;
	private TCTe.InfCte.InfCteComp infCteComp;
	private TCTe.InfCte.InfCteAnu infCteAnu;
	private TCTe.InfCte.InfCTeNorm.InfCteSub infCteSub;

	// Shared by 11120 and 11121, so the address lands in the same toma4 as the name and tax ID,
	// whichever of the two lines comes first.
	private TCTe.InfCte.Ide.Toma4 getToma4() {
		if (this.toma4 == null) this.toma4 = this.ide.addNewToma4();

		return this.toma4;
	}
	
	// 11300, 11340, 11350 and the fluxo and entrega getters all route through here, so at most one
	// compl is ever created.
	private TCTe.InfCte.Compl getCompl() {
		if (this.compl == null) this.compl = this.inf.addNewCompl();

		return this.compl;
	}

	// Creates compl first if needed, so a 11310 or 11311 line works without an earlier 11300.
	private TCTe.InfCte.Compl.Fluxo getFluxo() {
		if (this.fluxo == null) this.fluxo = this.getCompl().addNewFluxo();

		return this.fluxo;
	}

	private TCTe.InfCte.Compl.Entrega getEntrega() {
		if (this.entrega == null) this.entrega = this.getCompl().addNewEntrega();

		return this.entrega;
	}

	private TCTe.InfCte.Rem getRem() {
		if (this.rem == null) this.rem = this.inf.addNewRem();

		return this.rem;
	}

	// Groups 15000, 15100, 15110, 15200, the 152xx lines and getInfCteSub create infCTeNorm on
	// demand through this getter. Other groups read inf.getInfCTeNorm() directly and find no
	// element unless one of those lines came first.
	private TCTe.InfCte.InfCTeNorm getInfCTeNorm() {
		if (this.infCTeNorm == null) this.infCTeNorm = this.inf.addNewInfCTeNorm();

		return this.infCTeNorm;
	}

	// Used by 23000. A repeated 23000 line overwrites the chave of this same infCteComp.
	private TCTe.InfCte.InfCteComp getInfCteComp() {
		if (this.infCteComp == null) this.infCteComp = this.inf.addNewInfCteComp();

		return this.infCteComp;
	}

	// Used by 25000. A second 25000 line overwrites chCte and dEmi on this same element.
	private TCTe.InfCte.InfCteAnu getInfCteAnu() {
		if (this.infCteAnu == null) this.infCteAnu = this.inf.addNewInfCteAnu();

		return this.infCteAnu;
	}

	// Goes through getInfCTeNorm, so a 22100 to 22120 line also creates infCTeNorm when nothing
	// earlier did. All of those lines share this one infCteSub.
	private TCTe.InfCte.InfCTeNorm.InfCteSub getInfCteSub() {
		if (this.infCteSub == null) this.infCteSub = this.getInfCTeNorm().addNewInfCteSub();

		return this.infCteSub;
	}


	
	// Index counters for repeated elements. Each holds the position of the latest element of its
	// kind within its current parent, and -1 means none has been added yet. converter advances or
	// resets them around the handler calls. The handlers pass them to the XMLBeans indexed getters
	// (getXArray(int)) to reach the element a child line belongs to.
	private Integer sizeRodoVeic		= -1,
					sizeEmiDocAnt		= -1, 
					sizeIDDocAnt		= -1,
					sizeRodoOcc			= -1,
					sizeFerrovEnv		= -1,
					sizeFerrovDetVAG	= -1,
					sizeInfDoc			= -1,
					sizeInfNF 			= -1,
					sizeInfUnidTransp	= -1,
					sizeUnidTranspCarga	= -1,
					sizeInfUnidTranspInfUnidCarga = -1, 
					sizeInfUnidCarga 	= -1, 
					sizeInfUnidTranspCarga	= -1, 
					sizeInfOutros 		= -1;

	// Lines are processed in file order. The first FalhaArquivoException from a handler stops the
	// conversion at that line and propagates, and the partly built document stays in the instance.
	public String converter(String conteudoLote)
	throws FalhaArquivoException {
		// StringUtils.isBlank treats null, "" and whitespace alike, and all of them yield null
		// rather than an empty document.
		if (StringUtils.isBlank(conteudoLote)) return null;

		// The regex treats CR, LF and CRLF alike and swallows runs of them, so "a\r\n\r\nb" gives
		// two lines. A leading line break still leaves an empty first element, which the blank
		// check below skips.
		final String[] linhas = conteudoLote.split("[\\r\\n]+");
		if (linhas == null) return null;

		for (int i = 0; i < linhas.length; i++) {

			// Catches whitespace-only lines as well as the empty leading element left by the
			// split.
			if (StringUtils.isBlank(linhas[i])) {
				continue;
			}

			// splitPreserveAllTokens keeps empty fields, so positions stay fixed. For example,
			// "11310;;Centro;" gives ["11310", "", "Centro", ""], and a handler can treat the
			// empty slot as an absent optional value. A line that stops before its last optional
			// fields yields a shorter array, which is what the campos.length checks in the
			// handlers guard against.
			String[] campos = StringUtils.splitPreserveAllTokens(linhas[i], ";");

			// Nro Grupo
			final String grupo = campos[0];

			// parseInt drops leading zeros, so "00000" becomes 0 and "00001" becomes 1, matching
			// the case labels. The original string is kept for the error message. A non-numeric
			// code makes parseInt throw NumberFormatException, not FalhaArquivoException.
			final int grupoAsInt = Integer.parseInt(grupo);

			// Each handler reads only its own line plus the shared state, so what a child line
			// attaches to depends on which parent lines came before it.
			switch (grupoAsInt) {
				/*00000-00001*/
				case 0: grupo00000(campos); break;
				case 1: grupo00001(campos); break;

				/*10000*/
				case 10000: grupo10000(campos); break;

				/*11000*/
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

				/*12000*/
				case 12000: grupo12000(campos); break;
				case 12010: grupo12010(campos); break;
				case 12100: grupo12100(campos); break;
				case 12110: grupo12110(campos); break;
				// Groups 12120 and 12420 are accepted and discarded without validation, so they
				// never reach the unrecognised-group error.
				case 12120: case 12420: break;
				case 12200: grupo12200(campos); break;
				case 12210: grupo12210(campos); break;
				case 12300: grupo12300(campos); break;
				case 12310: grupo12310(campos); break;
				case 12400: grupo12400(campos); break;
				case 12410: grupo12410(campos); break;

				/*13000*/
				case 13000: grupo13000(campos); break;
				case 13110: grupo13110(campos); break;

				/*14000*/
				case 14000: grupo14000(campos); break;
				case 14100: grupo14100(campos); break;
				case 14120: grupo14120(campos); break;
				case 14145: grupo14145(campos); break;
				case 14160: grupo14160(campos); break;
				case 14190: grupo14190(campos); break;
				case 14200: grupo14200(campos); break;
				case 14210: grupo14210(campos); break;
				case 14300: grupo14300(campos); break;
				case 14400: grupo14400(campos); break;

				/*15000*/
				case 15000: grupo15000(campos); break;
				case 15100: grupo15100(campos); break;
				case 15110: grupo15110(campos); break;
				// A counter bumped before the handler call gives that handler the new index; one
				// bumped after it only affects later lines. Here sizeInfDoc becomes the index of
				// the infDoc this same line adds, so the 15210, 15240 and 15270 lines that follow
				// go into it, counted from index 0 again.
				case 15200: sizeInfDoc = sizeInfDoc + 1; grupo15200(campos); sizeInfNF = -1; sizeInfNFe = -1; sizeInfOutros = -1; break;
				// sizeInfNF points at the NF just added, and its unit counters restart.
				case 15210: grupo15210(campos); sizeInfNF = sizeInfNF + 1; sizeInfUnidTransp = -1; sizeInfUnidCarga = -1; break;
				// sizeInfUnidTransp is advanced after grupo15212, and the cargo units of the new
				// transport unit restart. The 15214, 15216 and 15218 lines that follow read both.
				case 15212: grupo15212(campos); sizeInfUnidTransp = sizeInfUnidTransp + 1; sizeInfUnidTranspInfUnidCarga = -1; break;
				// Seal lines use the counters as the previous lines left them and change none.
				case 15214: grupo15214(campos); break;
				// Both counters move on this line. Only sizeInfUnidTranspInfUnidCarga moves
				// after the handler, and 15218 uses it to reach the cargo unit added here.
				case 15216: sizeUnidTranspCarga = sizeUnidTranspCarga + 1; grupo15216(campos); sizeInfUnidTranspInfUnidCarga = sizeInfUnidTranspInfUnidCarga + 1; break;
				case 15218: grupo15218(campos); break;
				// The NF's own cargo units, outside any transport unit, are counted by
				// sizeInfUnidCarga. It is advanced after the handler, so 15222 seals go to the
				// unit this line added, and 15210 resets it for each new NF.
				case 15220: grupo15220(campos);  sizeInfUnidCarga = sizeInfUnidCarga + 1; break;
				case 15222: grupo15222(campos); break;
				// Same pattern as 15210, for the infNFe branch. sizeInfNFe then points at the
				// infNFe just added, and the transport and cargo counters restart for it.
				case 15240: grupo15240(campos); sizeInfNFe = sizeInfNFe + 1; sizeInfUnidTransp = -1; sizeInfUnidCarga = -1; break;
				// sizeInfUnidTranspCarga, the cargo-unit counter inside this branch's transport
				// units, restarts here. 15246 then advances it, so 15248 seals reach the cargo
				// unit added last under the current transport unit.
				case 15242: grupo15242(campos); sizeInfUnidTransp = sizeInfUnidTransp + 1; sizeInfUnidTranspCarga = -1; break;
				case 15244: grupo15244(campos); break;
				case 15246: grupo15246(campos); sizeInfUnidTranspCarga = sizeInfUnidTranspCarga + 1; break;
				case 15248: grupo15248(campos); break;
				// Cargo units directly under the infNFe use the same sizeInfUnidCarga as the NF
				// and infOutros branches. 15240 has just reset it, so counting starts at 0 for
				// each infNFe.
				case 15250: grupo15250(campos); sizeInfUnidCarga = sizeInfUnidCarga + 1; break;
				case 15252: grupo15252(campos); break;
				// Opens an infOutros: sizeInfOutros points at it, and the unit counters restart as
				// for 15210 and 15240.
				case 15270: grupo15270(campos); sizeInfOutros = sizeInfOutros + 1; sizeInfUnidTransp = -1; sizeInfUnidCarga = -1; break; 
				// Unlike 15212 and 15242, this case restarts sizeInfUnidCarga, the counter that
				// 15276 and 15280 advance in this branch.
				case 15272: grupo15272(campos); sizeInfUnidTransp = sizeInfUnidTransp + 1; sizeInfUnidCarga = -1; break;
				case 15274: grupo15274(campos); break;
				case 15276: grupo15276(campos); sizeInfUnidCarga = sizeInfUnidCarga + 1; break;
				case 15278: grupo15278(campos); break;
				// Trace: after 15270 the counter is -1, a 15280 makes it 0, and a 15282 right
				// after seals that cargo unit.
				case 15280: grupo15280(campos); sizeInfUnidCarga = sizeInfUnidCarga + 1; break;
				case 15282: grupo15282(campos); break;
				case 15300: grupo15300(campos); break;
				// A new emitter of earlier documents begins here. sizeIDDocAnt is never below -1,
				// so the test amounts to always restarting it at -1, and sizeEmiDocAnt moves to
				// the emitter just added.
				case 15310: grupo15310(campos); if (sizeIDDocAnt >= 0)sizeIDDocAnt = -1; sizeEmiDocAnt = sizeEmiDocAnt + 1; break;
				// sizeIDDocAnt becomes the index of the idDocAnt just added under the current
				// emitter, which 15321 and 15322 then fill.
				case 15320: grupo15320(campos); sizeIDDocAnt = sizeIDDocAnt + 1; break;
				case 15321: grupo15321(campos); break;
				case 15322: grupo15322(campos); break;
				case 15400: grupo15400(campos); break;
				case 15900: grupo15900(campos); break;

				/*16000*/
				case 16000: grupo16000(campos); break;
				// sizeRodoOcc points at the occ just added, and 16210 refuses to run while it is
				// still -1.
				case 16200: grupo16200(campos); sizeRodoOcc = sizeRodoOcc + 1; break;
				case 16210: grupo16210(campos); break;
				case 16300: grupo16300(campos); break;
				// sizeRodoVeic points at the veic just added, so 16410 attaches its owner to that
				// vehicle.
				case 16400: grupo16400(campos); sizeRodoVeic = sizeRodoVeic + 1; break;
				case 16410: grupo16410(campos); break;
				case 16500: grupo16500(campos); break;
				case 16600: grupo16600(campos); break;

				/*17000*/
				case 17000: grupo17000(campos); break;
				case 17100: grupo17100(campos); break;
				case 17200: grupo17200(campos); break;
				case 17210: grupo17210(campos); break;
				case 17220: grupo17220(campos); break;

				/*18000*/
				case 18000: grupo18000(campos); break;
				case 18050: grupo18050(campos); break;

				/*19000*/
				case 19000: grupo19000(campos); break;
				case 19050: grupo19050(campos); break;
				// sizeFerrovEnv points at the ferroEnv just added, and 19110 puts its address
				// there.
				case 19100: grupo19100(campos); sizeFerrovEnv = sizeFerrovEnv + 1; break;
				case 19110: grupo19110(campos); break;
				case 19300: grupo19300(campos); sizeFerrovDetVAG = sizeFerrovDetVAG + 1; break;

				/*20000*/
				case 20000: grupo20000(campos); break;
				case 20500: grupo20500(campos); break;

				/*21000*/
				case 21000: grupo21000(campos); break;

				/*22000*/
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

				/*23000*/
				case 23000: grupo23000(campos); break;

				/*25000*/
				case 25000: grupo25000(campos); break;
				case 25500: grupo25500(campos); break;

				// Grupo nao reconhecido
				default: {
					// Any code without a case aborts the whole conversion, even a well-formed
					// number from an unlisted group. The message carries the field text as read,
					// leading zeros included.
					throw new FalhaArquivoException(String.format("Grupo %s nao reconhecido pelo conversor NDDigital.", grupo));
				}
			}
		}

		// Mescla os emails para envio automatico.
		ConversorCTeUtil.getInstance().mergeEmailsEnvioAutomatico(this.inf);

		// Serializes the full tree built by the handlers, so the e-mail merge above must run first
		// for its result to appear.
		return XmlBeanUtil.xmlText(this.enviDoc);
	}




	/*****************************************************************
	* Layout do Grupo 00000
	*
	* 00000;versao;tpOperacao?
	*
	*****************************************************************/
	protected void grupo00000(String[] campos)
	throws FalhaArquivoException {
		// The layout string names each field in order, starting with the group code, and fields
		// marked ? are the ones the handler treats as optional. Every handler passes its own
		// layout to validarCamposObrigatorios before it reads any field or creates any element.
		String estrutura = "00000;versao;tpOperacao?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// versao is copied to the enviCTe root. The optional tpOperacao field is allowed by the
		// layout but never read.
		this.envi.setVersao( campos[FIRST] );
	}

	/**************************************************************
	* Layout do Grupo 00001
	*
	* 00001;idLote?
	*
	***************************************************************/
	protected void grupo00001(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "00001;idLote?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// A bare "00001" line splits into a single field, hence the length check. An absent or
		// blank idLote falls back to "1"; a present one is passed through
		// Texto.alinhaDireitaTruncado with width 15.
		if (campos.length > 1 && StringUtils.isNotBlank(campos[FIRST])) {
			this.envi.setIdLote(
					Texto.alinhaDireitaTruncado(campos[FIRST], 15, "") );
		} else {
			this.envi.setIdLote("1");
		}
	}

	/*****************************************************************
	* Layout do Grupo 10000
	*
	* 10000;
	*
	*****************************************************************/
	protected void grupo10000(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "10000;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Esse Grupo não representa nenhum campo.
	}

	/*****************************************************************
	* Layout do Grupo 11000
	*
	* 11000;versao?;ID?
	*
	****************************************************************/
	protected void grupo11000(String[] campos) 
	throws FalhaArquivoException {
		// versao and ID are validated but never read, so this line writes nothing to infCte.
		String estrutura = "11000;versao?;ID?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
	}

	/*****************************************************************
	* Layout do Grupo 11100
	*
	* 11100;cUF;cCT?;CFOP;natOp;forPag?;mod?;serie;nCT;dhEmi;tpImp;tpEmis?;cDV?;tpAmb?;
	* tpCTe;procEmi?;verProc?;refCTE?;cMunEnv;xMunEnv;UFEnv;modal;tpServ;cMunIni;xMunIni;
	* UFIni;cMunFim;xMunFim;UFFim;retira;xDetRetira?
	*
	*****************************************************************/
	protected void grupo11100(String[] campos) 
	throws FalhaArquivoException {
		// Thirty data fields follow the code. The handler walks them with one cursor i and
		// increments it even past optional or ignored slots, so every later field keeps its fixed
		// position.
		String estrutura = "11100;cUF;cCT?;CFOP;natOp;forPag?;mod?;serie;nCT;"
			+ "dhEmi;tpImp;tpEmis?;cDV?;tpAmb?;tpCTe;procEmi?;verProc?;refCTE?;"
			+ "cMunEnv;xMunEnv;UFEnv;modal;tpServ;cMunIni;xMunIni;UFIni;cMunFim;"
			+ "xMunFim;UFFim;retira;xDetRetira?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Field 1 is cUF. At the end of the walk xDetRetira is field 30, the only slot read with a
		// length check, because a line may end right after retira.
		int i = 1;

		this.ide.setCUF( TCodUfIBGE.Enum.forString(campos[i++]) );

		// cCT is set only when present. The separate ++i moves the cursor either way.
		if (StringUtils.isNotBlank(campos[i])) this.ide.setCCT(campos[i]);
		++i;

		this.ide.setCFOP(campos[i++]);
		this.ide.setNatOp(campos[i++]);

		String forPag = campos[i++];
		if (StringUtils.isNotBlank(forPag)) {
			this.ide.setForPag( TCTe.InfCte.Ide.ForPag.Enum.forString(forPag) );
		}

		// Whatever non-blank value mod holds, the constant TModCT.X_57 is set. A blank mod leaves
		// it unset.
		if (StringUtils.isNotBlank(campos[i]))this.ide.setMod(TModCT.X_57);
		++i;

		this.ide.setSerie(campos[i++]);
		this.ide.setNCT(campos[i++]);
		this.ide.setDhEmi(campos[i++]);

		this.ide.setTpImp( 
				TCTe.InfCte.Ide.TpImp.Enum.forString(campos[i++]));

		// tpEmis, field 11, and tpAmb, field 13, are set on the enviCTe root rather than on ide.
		this.envi.setTpEmis(
				TEnviCTe.TpEmis.Enum.forString(campos[i++]));

		if (StringUtils.isNotBlank(campos[i])) this.ide.setCDV(campos[i]);
		++i;

		this.envi.setTpAmb( TAmb.Enum.forString(campos[i++]) );
		this.ide.setTpCTe( TFinCTe.Enum.forString(campos[i++]) );

		// procEmi (ignorado)
		i++;

		// verProc (ignorado)
		i++;

		if (StringUtils.isNotBlank(campos[i])) this.ide.setRefCTE(campos[i]);
		++i;

		// Fields 18 to 28 are the sending, starting and ending municipalities, each given as code,
		// name and UF. The UFs go through TUf and the other values are copied as text.
		this.ide.setCMunEnv(campos[i++]);
		this.ide.setXMunEnv(campos[i++]);
		this.ide.setUFEnv( TUf.Enum.forString(campos[i++]) );
		this.ide.setModal( TModTransp.Enum.forString(campos[i++]) );

		this.ide.setTpServ( 
				TCTe.InfCte.Ide.TpServ.Enum.forString(campos[i++]) );

		this.ide.setCMunIni(campos[i++]);
		this.ide.setXMunIni(campos[i++]);
		this.ide.setUFIni( 
				TUf.Enum.forString(campos[i++]));
		this.ide.setCMunFim(campos[i++]);
		this.ide.setXMunFim(campos[i++]);
		this.ide.setUFFim( 
				TUf.Enum.forString(campos[i++]));

		// retira is field 29 and is converted through its enum unconditionally.
		this.ide.setRetira( 
				TCTe.InfCte.Ide.Retira.Enum.forString(campos[i++]));

		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			this.ide.setXDetRetira(campos[i]);
		}
	}

	/*****************************************************************
	* Layout do Grupo 11110
	*
	* 11110;toma
	*
	*****************************************************************/
	protected void grupo11110(String[] campos) 
	throws FalhaArquivoException {
		// Sets the tomador only when field 1 matches a Toma03 code.
		String estrutura = "11110;toma";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.Ide.Toma03.Toma.Enum codTomador03 =
				TCTe.InfCte.Ide.Toma03.Toma.Enum.forString(campos[FIRST]);
		// forString yields null for a value outside Toma03's codes, and then no toma03 is added.
		if (codTomador03 != null) {
			TCTe.InfCte.Ide.Toma03 toma3 = this.ide.addNewToma03();
			toma3.setToma(codTomador03);
		}
	}

	/*****************************************************************
	* Layout do Grupo 11120
	*
	* 11120;toma;CNPJouCPF;IE?;xNome;xFant?;fone?;email?
	*
	*****************************************************************/
	protected void grupo11120(String[] campos) 
	throws FalhaArquivoException {
		// Builds the toma4 party. It goes through getToma4 on every access, so the element is
		// created once and reused, including by 11121.
		String estrutura = "11120;toma;CNPJouCPF;IE?;xNome;xFant?;fone?;email?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		int i = 1;
		// toma is converted with Toma4's own enum, which is separate from the Toma03 one used by
		// 11110.
		getToma4().setToma( TCTe.InfCte.Ide.Toma4.Toma.Enum.forString(campos[i++]) );

		// The tax ID is told apart by length: 14 characters go to CNPJ and 11 to CPF, and any
		// other non-blank length throws. An empty or whitespace-only field sets CNPJ to "", so the
		// element is still written. The same rule is repeated for rem, exped, receb, dest,
		// emiDocAnt and prop.
		if (!StringUtils.isWhitespace(campos[i])){
			if (campos[i].length() == 14){
				getToma4().setCNPJ(campos[i]);
			} else if (campos[i].length() == 11){
				getToma4().setCPF(campos[i]);
			} else {
				throw new FalhaArquivoException("Campo CNPJ/CPF em '11120' nao contem valor valido: "
						+ "CNPJ (14 posicoes) ou CPF (11 posicoes).");
			}
		} else {
			getToma4().setCNPJ("");
		}
		++i;

		if (StringUtils.isNotBlank(campos[i])) getToma4().setIE(campos[i]);
		++i;

		// xNome is required. The three fields after it are optional, and each is read only when
		// the line is long enough.
		getToma4().setXNome(campos[i++]);

		// opcional.
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getToma4().setXFant(campos[i]);
		}
		++i;

		// opcional.
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getToma4().setFone(campos[i]);
		}
		++i;

		// opcional.
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getToma4().setEmail(campos[i]);
		}
	}

	/*****************************************************************
	* Layout do Grupo 11121
	*
	* 11121;xLgr;xNum;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?
	*
	****************************************************************/
	protected void grupo11121(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "11121;xLgr;xNum;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Each 11121 line adds another enderToma to the shared toma4. If no 11120 came first,
		// toma4 is created here without a toma or tax ID.
		TEndereco enderToma = getToma4().addNewEnderToma();

		int i = 1;

		enderToma.setXLgr(campos[i++]);
		enderToma.setNro(campos[i++]);

		// Opcional.
		if (StringUtils.isNotBlank(campos[i])) enderToma.setXCpl(campos[i]);
		++i;

		enderToma.setXBairro(campos[i++]);
		enderToma.setCMun(campos[i++]);
		enderToma.setXMun(campos[i++]);

		// Opcional
		if (StringUtils.isNotBlank(campos[i])) enderToma.setCEP(campos[i]);
		++i;

		// UF is the last required field. Only cPais and xPais after it can be missing from a short
		// line, so only they check campos.length; xCpl and CEP sit before required fields and
		// always have a slot.
		enderToma.setUF( 
				TUf.Enum.forString(campos[i++]));

		// Opcional
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderToma.setCPais(campos[i]);
		}
		++i;

		// Opcional
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderToma.setXPais(campos[i]);
		}
	}

	/*****************************************************************
	* Layout do Grupo 11200
	*
	* 11200;dhCont;xJust
	*
	****************************************************************/
	protected void grupo11200(String[] campos)
	throws FalhaArquivoException {
		// Fills the contingency pair on ide. Both fields are required and copied as text without
		// any format check here.
		String estrutura = "11200;dhCont;xJust";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		int i = 1;

		this.ide.setDhCont(campos[i++]);
		this.ide.setXJust(campos[i]);
	}

	/*****************************************************************
	* Layout do Grupo 11300
	*
	* 11300;xCaracAd?;xCaracSer?;xEmi?;origCalc?;destCalc?;xObs?
	*
	****************************************************************/
	protected void grupo11300(String[] campos) 
	throws FalhaArquivoException {
		// Every field is optional, and each is read only after a length check, because the line
		// may stop after any of them.
		String estrutura = "11300;xCaracAd?;xCaracSer?;xEmi?;origCalc?;destCalc?;xObs?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		int i = 1;

		// Opcional.
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			// getCompl is called only inside these guards, so a line whose six fields are all
			// blank creates no compl element.
			getCompl().setXCaracAd(campos[i]);
		}
		++i;

		// Opcional.
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getCompl().setXCaracSer(campos[i]);
		}
		++i;

		// Opcional.
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getCompl().setXEmi(campos[i]);
		}
		++i;

		// Opcional.
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getCompl().setOrigCalc(campos[i]);
		}
		++i;

		// Opcional.
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getCompl().setDestCalc(campos[i]);
		}
		++i;

		// Opcional.
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getCompl().setXObs(campos[i]);
		}
	}

	/*****************************************************************
	* Layout do Grupo 11310
	*
	* 11310;xOrig?;xDest?;xRota?
	*
	****************************************************************/
	protected void grupo11310(String[] campos) 
	throws FalhaArquivoException {
		// As in 11300, fluxo and its compl parent are created only when one of the three fields
		// has a value.
		String estrutura = "11310;xOrig?;xDest?;xRota?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		int i = 1;

		if ( campos.length > i && StringUtils.isNotBlank(campos[i]) ) {
			getFluxo().setXOrig(campos[i]);
		}
		++i;

		if ( campos.length > i && StringUtils.isNotBlank(campos[i]) ) {
			getFluxo().setXDest(campos[i]);
		}
		++i;

		if ( campos.length > i && StringUtils.isNotBlank(campos[i]) ) {
			getFluxo().setXRota(campos[i]);
		}
	}

	/*****************************************************************
	* Layout do Grupo 11311
	*
	* 11311;xPass?
	*
	****************************************************************/
	protected void grupo11311(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "11311;xPass?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Adds one pass element per non-blank line, appended in file order. A bare "11311" line
		// has length 1 and adds nothing.
		if ( campos.length > 1 && StringUtils.isNotBlank(campos[FIRST]) ) {
			TCTe.InfCte.Compl.Fluxo.Pass pass = getFluxo().addNewPass();
			pass.setXPass(campos[FIRST]);
		}
	}

	/*****************************************************************
	* Layout do Grupo 11320
	*
	* 11320
	*
	****************************************************************/
	protected void grupo11320(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "11320;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// The call is kept only for its effect: it creates compl and entrega even though the line
		// carries no data.
		getEntrega();
	}

	/*****************************************************************
	* Layout do Grupo 11321 
	*
	* 11321;tpPer
	*
	****************************************************************/
	protected void grupo11321(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "11321;tpPer";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// The tpPer field is required by the layout but never read. The value set is always the
		// constant X_0.
		getEntrega().addNewSemData().setTpPer( 
				TCTe.InfCte.Compl.Entrega.SemData.TpPer.X_0);
	}

	/****************************************************************
	* Layout do Grupo 11322
	*
	* 11322;tpPer;dProg
	*
	****************************************************************/
	protected void grupo11322(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "11322;tpPer;dProg";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Each line adds a new comData under the shared entrega. tpPer goes through forString, and
		// dProg is copied as text.
		TCTe.InfCte.Compl.Entrega.ComData comData = getEntrega().addNewComData();

		int i = 1;

		comData.setTpPer(
				TCTe.InfCte.Compl.Entrega.ComData.TpPer.Enum.forString(campos[i++]) );

		comData.setDProg(campos[i]);
	}

	/***************************************************************
	* Layout do Grupo 11323
	*
	* 1323;tpPer;dIni;dFim
	*
	***************************************************************/
	protected void grupo11323(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "1323;tpPer;dIni;dFim";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Adds a noPeriodo whose start and end dates come from fields 2 and 3, after tpPer is
		// converted from field 1.
		TCTe.InfCte.Compl.Entrega.NoPeriodo noPeriodo = getEntrega().addNewNoPeriodo();

		int i = 1;

		noPeriodo.setTpPer(
				TCTe.InfCte.Compl.Entrega.NoPeriodo.TpPer.Enum.forString(campos[i++]) );

		noPeriodo.setDIni(campos[i++]);

		noPeriodo.setDFim(campos[i]);
	}

	/**************************************************************
	* Layout do Grupo 11327
	*
	* 11327;tpHor
	*
	**************************************************************/
	protected void grupo11327(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "11327;tpHor";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// As in 11321, the required tpHor field is ignored and the constant X_0 is set.
		getEntrega().addNewSemHora().setTpHor(
				TCTe.InfCte.Compl.Entrega.SemHora.TpHor.X_0 );
	}

	/**************************************************************
	* Layout do Grupo 11328
	*
	* 11238;tpHor;hProg
	*
	*************************************************************/
	protected void grupo11328(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "11238;tpHor;hProg";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Adds a comHora with tpHor converted from field 1 and the time copied from field 2.
		TCTe.InfCte.Compl.Entrega.ComHora comHora = getEntrega().addNewComHora();

		int i = 1;

		comHora.setTpHor(
				TCTe.InfCte.Compl.Entrega.ComHora.TpHor.Enum.forString(campos[i++]) );

		comHora.setHProg(campos[i]);
	}

	/**************************************************************
	* Layout do Grupo 11329
	*
	* 11329;tpHor;hIni;hFim 
	*
	**************************************************************/
	protected void grupo11329(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "11329;tpHor;hIni;hFim";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Adds a noInter with start and end times from fields 2 and 3.
		TCTe.InfCte.Compl.Entrega.NoInter noInter = getEntrega().addNewNoInter();

		int i = 1;

		noInter.setTpHor(
				TCTe.InfCte.Compl.Entrega.NoInter.TpHor.Enum.forString(campos[i++]) );

		noInter.setHIni(campos[i++]);

		noInter.setHFim(campos[i]);
	}

	/**************************************************************
	* Layout do Grupo 11340
	*
	* 11340;xCampo;xTexto
	*
	*************************************************************/
	protected void grupo11340(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "11340;xCampo;xTexto";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Each line adds one obsCont to the shared compl, so several observations come out in file
		// order.
		TCTe.InfCte.Compl.ObsCont obsCont = getCompl().addNewObsCont();
		obsCont.setXCampo(campos[1]);
		obsCont.setXTexto(campos[2]);
	}

	/************************************************************
	* Layout do Grupo 11350
	*
	* 11350;xCampo;xTexto
	*
	***********************************************************/
	protected void grupo11350(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "11350;xCampo;xTexto";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Same as 11340, but the pair goes into an obsFisco element.
		TCTe.InfCte.Compl.ObsFisco obsFisco = getCompl().addNewObsFisco();
		obsFisco.setXCampo(campos[1]);
		obsFisco.setXTexto(campos[2]);
	}

	/***********************************************************
	* Layout do Grupo 12000
	*
	* 12000;CNPJ;IE;xNome;xFant?
	*
	**********************************************************/
	protected void grupo12000(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "12000;CNPJ;IE;xNome;xFant?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// addNewEmit runs on every 12000 line, and 12010 later reads the emit back through
		// inf.getEmit().
		TCTe.InfCte.Emit emit = inf.addNewEmit();

		int i = 1;

		// Unlike the other parties, the emitter's CNPJ is copied with no 14/11 length dispatch.
		emit.setCNPJ(campos[i++]);
		// A blank IE becomes "", so the element is still present.
		if (StringUtils.isWhitespace(campos[i])) {
			emit.setIE("");
		} else {
			emit.setIE(campos[i]);
		}
		++i;

		emit.setXNome(campos[i++]);

		// xFant
		if ( campos.length > i && StringUtils.isNotBlank(campos[i]) ) {
			emit.setXFant(campos[i]);
		}
	}

	/***********************************************************
	* Layout do Grupo 12010
	*
	* 12010;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;fone? 
	*
	**********************************************************/
	protected void grupo12010(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "12010;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;fone?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Reads the emit created by 12000, so that line must come before this one.
		TEndeEmi endereco = inf.getEmit().addNewEnderEmit();

		int i = 1;

		endereco.setXLgr(campos[i++]);
		endereco.setNro(campos[i++]);

		// Opcional.
		if (StringUtils.isNotBlank(campos[i])) endereco.setXCpl(campos[i]);
		++i;

		endereco.setXBairro(campos[i++]);
		endereco.setCMun(campos[i++]);
		endereco.setXMun(campos[i++]);

		// Opcional.
		if (StringUtils.isNotBlank(campos[i])) endereco.setCEP(campos[i]);
		++i;

		// UF goes through TUFSemEX rather than the TUf used by the other addresses. fone, the only
		// trailing optional field here, is read with a length check.
		endereco.setUF( 
				TUFSemEX.Enum.forString(campos[i++]));

		// Opcional.
		if ( campos.length > i && StringUtils.isNotBlank(campos[i]) ) {
			endereco.setFone(campos[i]);
		}
	}

	/********************************************************************
	* Layout do Grupo 12100
	*
	* 12100;CNPJouCPF?;IE;xNome;xFant?;fone?;email?
	*
	********************************************************************/
	protected void grupo12100(String[] campos) 
	throws FalhaArquivoException {
		// Writes into rem through the lazy getRem, so a second 12100 line fills the same rem
		// instead of adding one.
		String estrutura = "12100;CNPJouCPF?;IE;xNome;xFant?;fone?;email?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		int i = 1;

		if (!StringUtils.isWhitespace( campos[i] )){
			if (campos[i].length() == 14){
				getRem().setCNPJ(campos[i]);
			} else if (campos[i].length() == 11){
				getRem().setCPF(campos[i]);
			} else {
				throw new FalhaArquivoException("Campo CNPJ/CPF em '12100' nao contem valor valido: "
						+ "CNPJ (14 posicoes) ou CPF (11 posicoes).");
			}
		} else {
			getRem().setCNPJ("");
		}
		++i;

		// IE is required in this layout and copied as given. xNome follows, and the three trailing
		// contact fields are optional.
		getRem().setIE(campos[i++]);
		getRem().setXNome(campos[i++]);

		// xFant 
		if ( campos.length > i && StringUtils.isNotBlank(campos[i]) ) {
			getRem().setXFant(campos[i]);
		}
		++i;

		// Fone
		if ( campos.length > i && StringUtils.isNotBlank(campos[i]) ) {
			getRem().setFone(campos[i]);
		}
		++i;

		// Email
		if ( campos.length > i && StringUtils.isNotBlank(campos[i]) ) {
			getRem().setEmail(campos[i]);
		}
	}

	/****************************************************************
	* Layout do Grupo 12110
	*
	* 12110;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?
	*
	****************************************************************/
	protected void grupo12110(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "12110;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TEndereco enderRem = null;
		try {
			// inf.getRem() is read directly, not through getRem(), so this address needs a prior
			// 12100. When no rem exists, the chain raises NullPointerException, and the catch
			// reports it as a FalhaArquivoException naming the absent group. Each 12110 line adds
			// another enderReme.
			enderRem = inf.getRem().addNewEnderReme();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 12100 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 12110");
		}

		int i = 1;

		enderRem.setXLgr(campos[i++]);
		enderRem.setNro(campos[i++]);

		// Opcional
		if (StringUtils.isNotBlank(campos[i])) enderRem.setXCpl(campos[i]);
		++i;

		enderRem.setXBairro(campos[i++]);
		enderRem.setCMun(campos[i++]);
		enderRem.setXMun(campos[i++]);

		// Opcional
		if (StringUtils.isNotBlank(campos[i])) enderRem.setCEP(campos[i]);
		++i;

		enderRem.setUF(
				TUf.Enum.forString(campos[i++]));

		// Opcional
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderRem.setCPais(campos[i]);
		}
		++i;

		// Opcional
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderRem.setXPais(campos[i]);
		}
	}

	/*****************************************************************
	* Layout do Grupo 12200
	*
	* 12200;CNPJouCPF;IE;xNome;fone?;email?
	*
	*****************************************************************/
	protected void grupo12200(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "12200;CNPJouCPF;IE;xNome;fone?;email?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Every 12200 line adds a new exped, and 12210 reads it back through inf.getExped().
		TCTe.InfCte.Exped exped = inf.addNewExped();

		int i = 1;

		if (!StringUtils.isWhitespace( campos[i] )){
			if (campos[i].length() == 14){
				exped.setCNPJ(campos[i]);
			} else if (campos[i].length() == 11){
				exped.setCPF(campos[i]);
			} else {
				throw new FalhaArquivoException("Campo CNPJ/CPF em '12200' nao contem valor valido: "
						+ "CNPJ (14 posicoes) ou CPF (11 posicoes).");
			}
		} else {
			exped.setCNPJ("");
		}
		++i;

		exped.setIE(campos[i++]);

		exped.setXNome(campos[i++]);

		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			exped.setFone(campos[i]);
		}
		++i;

		// Email
		if ( campos.length > i && StringUtils.isNotBlank(campos[i]) ) {
			exped.setEmail(campos[i]);
		}
	}

	/**************************************************************
	* Layout do Grupo 12210
	*
	* 12210;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?
	*
	**************************************************************/
	protected void grupo12210(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "12210;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TEndereco enderExped = null;
		try {
			// Same guard as 12110, for the exped added by 12200.
			enderExped = inf.getExped().addNewEnderExped();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 12200 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 12210");
		}

		int i = 1;

		enderExped.setXLgr(campos[i++]);
		enderExped.setNro(campos[i++]);

		// Opcional
		if (StringUtils.isNotBlank(campos[i])) enderExped.setXCpl(campos[i]);
		++i;

		enderExped.setXBairro(campos[i++]);
		enderExped.setCMun(campos[i++]);
		enderExped.setXMun(campos[i++]);

		// Opcional
		if (StringUtils.isNotBlank(campos[i])) enderExped.setCEP(campos[i]);
		++i;

		enderExped.setUF(
				TUf.Enum.forString(campos[i++]));

		// Opcional
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderExped.setCPais(campos[i]);
		}
		++i;

		// Opcional
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderExped.setXPais(campos[i]);
		}
	}

	/*****************************************************************
	* Layout do Grupo 12300
	*
	* 12300;CNPJouCPF;IE;xNome;fone?;email?
	*
	*****************************************************************/
	protected void grupo12300(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "12300;CNPJouCPF;IE;xNome;fone?;email?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Every 12300 line adds a new receb, and 12310 reads it back through inf.getReceb().
		TCTe.InfCte.Receb receb = inf.addNewReceb();

		int i = 1;

		if (!StringUtils.isWhitespace( campos[i] )){
			if (campos[i].length() == 14){
				receb.setCNPJ(campos[i]);
			} else if (campos[i].length() == 11){
				receb.setCPF(campos[i]);
			} else {
				throw new FalhaArquivoException("Campo CNPJ/CPF em '12300' nao contem valor valido: "
						+ "CNPJ (14 posicoes) ou CPF (11 posicoes).");
			}
		} else {
			receb.setCNPJ("");
		}
		++i;

		receb.setIE(campos[i++]);
		
		// Obrigatorio.
		receb.setXNome(campos[i++]);

		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			receb.setFone(campos[i]);
		}
		++i;

		// Email
		if ( campos.length > i && StringUtils.isNotBlank(campos[i]) ) {
			receb.setEmail(campos[i]);
		}
	}

	/**************************************************************
	* Layout do Grupo 12310
	*
	* 12310;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?
	*
	**************************************************************/
	protected void grupo12310(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "12310;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TEndereco enderReceb = null;
		try {
			// Same guard as 12110, for the receb added by 12300.
			enderReceb = inf.getReceb().addNewEnderReceb();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 12300 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 12310");
		}

		int i = 1;

		enderReceb.setXLgr(campos[i++]);
		enderReceb.setNro(campos[i++]);

		// Opcional
		if (StringUtils.isNotBlank(campos[i])) enderReceb.setXCpl(campos[i]);
		++i;

		enderReceb.setXBairro(campos[i++]);
		enderReceb.setCMun(campos[i++]);
		enderReceb.setXMun(campos[i++]);

		// Opcional
		if (StringUtils.isNotBlank(campos[i])) enderReceb.setCEP(campos[i]);
		++i;

		enderReceb.setUF(
				TUf.Enum.forString(campos[i++]));

		// Opcional
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderReceb.setCPais(campos[i]);
		}
		++i;

		// Opcional
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderReceb.setXPais(campos[i]);
		}
	}

	/*************************************************************
	* Layout do Grupo 12400
	*
	* 12400;CNPJouCPF;IE?;xNome;fone?;ISUF?;email?
	*
	*************************************************************/
	protected void grupo12400(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "12400;CNPJouCPF;IE?;xNome;fone?;ISUF?;email?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Every 12400 line adds a new dest, and 12410 reads it back through inf.getDest().
		TCTe.InfCte.Dest dest = inf.addNewDest();

		int i = 1;

		if (!StringUtils.isWhitespace( campos[i] )){
			if (campos[i].length() == 14){
				dest.setCNPJ(campos[i]);
			} else if (campos[i].length() == 11){
				dest.setCPF(campos[i]);
			} else {
				throw new FalhaArquivoException("Campo CNPJ/CPF em '12400' nao contem valor valido: "
						+ "CNPJ (14 posicoes) ou CPF (11 posicoes).");
			}
		} else {
			dest.setCNPJ("");
		}
		++i;

		// IE is optional for dest and left unset when blank, whereas exped and receb copy theirs
		// as given.
		if (StringUtils.isNotBlank(campos[i])) dest.setIE(campos[i]);
		++i;

		dest.setXNome(campos[i++]);

		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			dest.setFone(campos[i]);
		}
		++i;

		// Opcional
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			dest.setISUF(campos[i]);
		}
		++i;

		// Email
		if ( campos.length > i && StringUtils.isNotBlank(campos[i]) ) {
			dest.setEmail(campos[i]);
		}
	}

	/*************************************************************
	* Layout do Grupo 12410
	*
	* 12410;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?
	*
	*************************************************************/
	protected void grupo12410(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "12410;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TEndereco enderDest = null;
		try {
			// Same guard as 12110, for the dest added by 12400. The address fields follow the same
			// TEndereco order as the other parties.
			enderDest = inf.getDest().addNewEnderDest();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 12400 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 12410");
		}

		int i = 1;

		enderDest.setXLgr(campos[i++]);
		enderDest.setNro(campos[i++]);

		// Opcional
		if (StringUtils.isNotBlank(campos[i])) enderDest.setXCpl(campos[i]);
		++i;

		enderDest.setXBairro(campos[i++]);
		enderDest.setCMun(campos[i++]);
		enderDest.setXMun(campos[i++]);

		// Opcional
		if (StringUtils.isNotBlank(campos[i])) enderDest.setCEP(campos[i]);
		++i;

		enderDest.setUF(
				TUf.Enum.forString(campos[i++]));

		// Opcional
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderDest.setCPais(campos[i]);
		}
		++i;

		// Opcional
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderDest.setXPais(campos[i]);
		}
	}

	/********************************************************
	* Layout do Grupo 13000
	*
	* 13000;vTPrest;vRec
	*
	********************************************************/
	protected void grupo13000(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "13000;vTPrest;vRec";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Adds vPrest with the total and receivable amounts as text. The 13110 components hang
		// under this element.
		TCTe.InfCte.VPrest vPrest = inf.addNewVPrest();

		vPrest.setVTPrest(campos[1]);
		vPrest.setVRec(campos[2]);
	}

	/***********************************************************
	* Layout do Grupo 13110
	*
	* 13110;xNome;vComp
	*
	***********************************************************/
	protected void grupo13110(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "13110;xNome;vComp";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.VPrest.Comp comp = null;
		try {
			// Components need the vPrest from 13000. Each 13110 line appends one comp, with name
			// and value copied as text.
			comp = inf.getVPrest().addNewComp();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 13000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 13110");
		}

		comp.setXNome(campos[1]);
		comp.setVComp(campos[2]);
	}

	/********************************************************
	* Layout do Grupo 14000
	*
	* 14000;vTotTrib?
	*
	*******************************************************/
	protected void grupo14000(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "14000;vTotTrib?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Creates imp and its ICMS container together. The 14100 to 14210 lines each add their own
		// ICMS branch to this container, and 14300 and 14400 write to imp.
		inf.addNewImp().addNewICMS();

		TCTe.InfCte.Imp imp;
		try {
			imp = inf.getImp();
		} catch (NullPointerException e) {
			log.error("Erro na conversao do grupo '14000': não informado, ou estah fora da ordem.", e);
			throw new FalhaArquivoException("Erro na conversao do grupo '14000': não informado, ou estah fora da ordem.");
		}

		int i = 1;

		// vTotTrib is set only when non-blank; otherwise imp stays without it unless 14300
		// supplies one.
		if (StringUtils.isNotBlank(campos[i])) {
			imp.setVTotTrib(campos[i]);
		}
	}

	/*******************************************************
	* Layout do Grupo 14100
	*
	* 14100;CST;vBC;pICMS;vICMS
	*
	*******************************************************/
	protected void grupo14100(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "14100;CST;vBC;pICMS;vICMS";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TImp.ICMS00 icms00 = null;
		try {
			// Needs the imp and ICMS from 14000; a null along the chain becomes a
			// FalhaArquivoException naming 14000. CST is converted through its enum, and the three
			// amounts are copied as text.
			icms00 = inf.getImp().getICMS().addNewICMS00();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 14100");
		}

		int i = 1;

		icms00.setCST(TImp.ICMS00.CST.Enum.forString(campos[i++]));
		icms00.setVBC(campos[i++]);
		icms00.setPICMS(campos[i++]);
		icms00.setVICMS(campos[i]);
	}

	/***********************************************************
	* Layout do Grupo 14120
	*
	* 14120;CST;pRedBC;vBC;pICMS;vICMS
	*
	***********************************************************/
	protected void grupo14120(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "14120;CST;pRedBC;vBC;pICMS;vICMS";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TImp.ICMS20 icms20 = null;
		try {
			// The ICMS20 branch adds pRedBC ahead of the base, rate and value fields.
			icms20 = inf.getImp().getICMS().addNewICMS20();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 14120");
		}

		int i = 1;

		icms20.setCST( TImp.ICMS20.CST.Enum.forString(campos[i++]) );
		icms20.setPRedBC(campos[i++]);
		icms20.setVBC(campos[i++]);
		icms20.setPICMS(campos[i++]);
		icms20.setVICMS(campos[i]);
	}

	/*******************************************************
	* Layout do Grupo 14145
	*
	* 14145;CST
	*
	*******************************************************/
	protected void grupo14145(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "14145;CST";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
		TImp.ICMS45 icms45 = null;
		try {
			// The ICMS45 branch carries only its CST.
			icms45 = inf.getImp().getICMS().addNewICMS45();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 14145");
		}

		icms45.setCST(
				TImp.ICMS45.CST.Enum.forString(campos[1]));
	}

	/******************************************************
	* Layout do Grupo 14160
	*
	* 14160;CST;vBCSTRet;vICMSSTRet;pICMSSTRet;vCred?
	*
	*******************************************************/
	protected void grupo14160(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "14160;CST;vBCSTRet;vICMSSTRet;pICMSSTRet;vCred?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TImp.ICMS60 icms60 = null; 
		try {
			// The ICMS60 branch carries the retained base, value and rate. vCred, the last field,
			// is read only when the line reaches it.
			icms60 = inf.getImp().getICMS().addNewICMS60();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 14160");
		}

		int i = 1;

		icms60.setCST( TImp.ICMS60.CST.Enum.forString(campos[i++]) );
		icms60.setVBCSTRet(campos[i++]);

		icms60.setVICMSSTRet(campos[i++]);
		icms60.setPICMSSTRet(campos[i++]);

		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			icms60.setVCred(campos[i]);
		}
	}

	/******************************************************
	* Layout do Grupo 14190
	*
	* 14190;CST;pRedBC?;vBC;pICMS;vICMS;vCred?
	* 
	******************************************************/
	protected void grupo14190(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "14190;CST;pRedBC?;vBC;pICMS;vICMS;vCred?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TImp.ICMS90 icms90 = null;
		try {
			// The ICMS90 branch: pRedBC is optional, and base, rate and value after it are
			// required.
			icms90 = inf.getImp().getICMS().addNewICMS90();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 14190");
		}

		int i = 1;

		icms90.setCST( TImp.ICMS90.CST.Enum.forString(campos[i++]) );

		// pRedBC sits before required fields, so an isNotBlank test alone is enough here. vCred at
		// the end also needs the campos.length check.
		if (StringUtils.isNotBlank(campos[i])) {
			icms90.setPRedBC(campos[i]);
		}
		++i;

		icms90.setVBC(campos[i++]);
		icms90.setPICMS(campos[i++]);		
		icms90.setVICMS(campos[i++]);

		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			icms90.setVCred(campos[i]);
		}
	}

	/*******************************************************
	* Layout do Grupo 14200
	*
	* 14200;CST;pRedBCOutraUF?;vBCOutraUF;pICMSOutraUF;vICMSOutraUF
	*
	******************************************************/
	protected void grupo14200(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "14200;CST;pRedBCOutraUF?;vBCOutraUF;pICMSOutraUF;vICMSOutraUF";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TImp.ICMSOutraUF icmsOutraUF = null;
		try {
			// Same shape as 14190, for the OutraUF branch, with no trailing credit field.
			icmsOutraUF = inf.getImp().getICMS().addNewICMSOutraUF();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 14200");
		}

		int i = 1;

		icmsOutraUF.setCST( TImp.ICMSOutraUF.CST.Enum.forString(campos[i++]) );

		if (StringUtils.isNotBlank(campos[i])) {
			icmsOutraUF.setPRedBCOutraUF(campos[i]);
		}
		++i;

		icmsOutraUF.setVBCOutraUF(campos[i++]);
		icmsOutraUF.setPICMSOutraUF(campos[i++]);		
		icmsOutraUF.setVICMSOutraUF(campos[i]);
	}

	/*******************************************************
	* Layout do Grupo 14210
	*
	* 14210;indSN
	*
	******************************************************/
	protected void grupo14210(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "14210;indSN";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TImp.ICMSSN icmsSN = null;
		try {
			icmsSN = inf.getImp().getICMS().addNewICMSSN();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 14210");
		}

		// The indSN field is never read. The constant X_1 is set whenever the line appears.
		icmsSN.setIndSN(TImp.ICMSSN.IndSN.X_1);
	}

	/******************************************************
	* Layout do Grupo 14300
	*
	* 14300;vTotTrib?;infAdFisco?
	*
	*****************************************************/
	protected void grupo14300(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "14300;vTotTrib?;infAdFisco?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		int i = 1;

		// vTotTrib goes on the same imp as 14000's and, when non-blank, overwrites a value set
		// there.
		if (StringUtils.isNotBlank(campos[i])) {
			inf.getImp().setVTotTrib(campos[i]);
		}

		try {
			// The pre-increment moves to field 2 before reading, so infAdFisco comes from field 2.
			// Unlike vTotTrib, it is written even when empty.
			inf.getImp().setInfAdFisco(campos[++i]);
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 14300");
		}
	}

	/***********************************************************
	* Layout do Grupo 14400
	*
	* 14400;vBCUFFim?;pICMSUFFim;pICMSInter;pICMSInterPart;
	* vICMSUFFim;vICMSUFIni;pFCPUFFim;vFCPUFFim
	*
	************************************************************/
	protected void grupo14400(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "14400;vBCUFFim?;pICMSUFFim;pICMSInter;pICMSInterPart;"
			+ "vICMSUFFim;vICMSUFIni;pFCPUFFim;vFCPUFFim";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// There are two triggers for ICMSUFFim. A non-blank vBCUFFim creates it; a non-blank
		// pICMSUFFim creates it if still absent and then fills the seven remaining fields in
		// order. Example: "14400;;17.00;12.00;40.00;1.20;0.80;2.00;0.30" skips field 1, creates
		// the element at field 2 and sets fields 2 to 8.
		int i = 1;
		try {
			TCTe.InfCte.Imp.ICMSUFFim icmsUFFim = null;

			if (StringUtils.isNotBlank(campos[i])) {
				icmsUFFim = inf.getImp().addNewICMSUFFim();
				icmsUFFim.setVBCUFFim(campos[i]);
			}
			++i;

			// If pICMSUFFim is blank, fields 3 to 8 are not read at all, even when vBCUFFim
			// already created the element.
			if (StringUtils.isNotBlank(campos[i])) {
				if (icmsUFFim == null) icmsUFFim = inf.getImp().addNewICMSUFFim();
	
				icmsUFFim.setPICMSUFFim(campos[i++]);
				icmsUFFim.setPICMSInter(campos[i++]);
				icmsUFFim.setPICMSInterPart(campos[i++]);
				icmsUFFim.setVICMSUFFim(campos[i++]);
				icmsUFFim.setVICMSUFIni(campos[i++]);
				icmsUFFim.setPFCPUFFim(campos[i++]);
				icmsUFFim.setVFCPUFFim(campos[i++]);
			}
		} catch (Exception e) {
			throw new FalhaArquivoException("grupo 14300 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 14400");
		}
	}

	/********************************************************
	* Layout do Grupo 15000
	*
	* 15000;
	*
	********************************************************/
	protected void grupo15000(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "15000;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Creates infCTeNorm through the lazy getter. Later groups that reach it through
		// inf.getInfCTeNorm() depend on this line or another lazy call having happened first.
		getInfCTeNorm();

		// Esse Grupo não possui nenhum campo.
	}

	/********************************************************
	* Layout do Grupo 15100
	*
	* 15100;vCarga?;proPred;xOutCat?
	*
	*******************************************************/
	protected void grupo15100(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "15100;vCarga?;proPred;xOutCat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.InfCarga infCarga = null;
		try {
			// getInfCTeNorm creates infCTeNorm when absent, so a 15100 without an earlier 15000
			// still succeeds.
			infCarga = getInfCTeNorm().addNewInfCarga();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 15100");
		}

		int i = 1;

		// vCarga is optional, but its slot is always read because proPred follows it. xOutCat at
		// the end checks the length.
		if (StringUtils.isNotBlank(campos[i])) infCarga.setVCarga(campos[i]);
		++i;

		infCarga.setProPred(campos[i++]);

		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			infCarga.setXOutCat(campos[i]);
		}
	}

	/*****************************************************
	* Layout do Grupo 15110
	*
	* 15110;cUnid;tpMed;qCarga
	*
	******************************************************/
	protected void grupo15110(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "15110;cUnid;tpMed;qCarga";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.InfCarga.InfQ infQ = null;
		try {
			// Each line appends an infQ to the infCarga created by 15100, and a null infCarga is
			// reported as a missing 15100. cUnid goes through its enum, while tpMed and qCarga are
			// copied as text.
			infQ = getInfCTeNorm().getInfCarga().addNewInfQ();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15100 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 15110");
		}

		int i = 1;

		infQ.setCUnid( TCTe.InfCte.InfCTeNorm.InfCarga.InfQ.CUnid.Enum.forString(campos[i++]) );
		infQ.setTpMed(campos[i++]);
		infQ.setQCarga(campos[i]);
	}

	/*******************************************************
	* Layout do Grupo 15200
	*
	* 15200?;
	*
	*****************************************************/
	protected void grupo15200(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "15200?;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Appends one more infDoc to infCTeNorm per line. The 152xx lines after it find it by
		// index rather than by reference.
		getInfCTeNorm().addNewInfDoc();

		// Esse Grupo não representa nenhum campo.
	}

	/******************************************************
	* Layout do Grupo 15210
	*
	* 15210;nRoma?;nPed?;mod;serie;nDoc;dEmi;vBC;vICMS;vBCST;vST;vProd;
	* vNF;nCFOP;nPeso?;PIN?;dPrev?
	*
	******************************************************/
	protected void grupo15210(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "15210;nRoma?;nPed?;mod;serie;nDoc;dEmi;vBC;vICMS;"
			+ "vBCST;vST;vProd;vNF;nCFOP;nPeso?;PIN?;dPrev?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.InfDoc.InfNF infNF = null;
		try {
			// The target infDoc is found by index. After the first 15200 sizeInfDoc is 0 and after
			// the second it is 1, so NF lines always go into the latest infDoc. Before any 15200
			// the index is still -1.
			infNF = getInfCTeNorm().getInfDocArray(sizeInfDoc).addNewInfNF();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15200 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 15210");
		}

		// After the two optional references come mod, serie, nDoc, dEmi, the six amounts vBC to
		// vNF, and nCFOP at field 13. Fields 14 to 16 are read without a length check, so the line
		// must carry all sixteen slots even when they are empty.
		int i = 1;

		// Romaneio
		if ( StringUtils.isNotBlank(campos[i]) )  {
			infNF.setNRoma(campos[i]);
		}
		++i;

		// Ped
		if ( StringUtils.isNotBlank(campos[i]) ) {
			infNF.setNPed(campos[i]);
		}
		++i;

		infNF.setMod( TModNF.Enum.forString(campos[i++]) );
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

		// Opcional
		if ( StringUtils.isNotBlank(campos[i]) ) {
			infNF.setNPeso(campos[i]);
		}
		++i;

		// Opcional
		if ( StringUtils.isNotBlank(campos[i]) ) {
			infNF.setPIN(campos[i]);
		}
		++i;

		// Opcional
		if ( StringUtils.isNotBlank(campos[i]) ) {
			infNF.setDPrev(campos[i]);
		}
	}

	/*****************************************************
	* Layout do Grupo 15212
	*
	* 15212;tpUnidTransp;idUnidTransp;qtdRat?
	*
	****************************************************/
	protected void grupo15212(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "15212;tpUnidTransp;idUnidTransp;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Two indexes locate the NF: sizeInfDoc picks the latest infDoc, and sizeInfNF, already
		// advanced by the last 15210, picks its latest infNF. Trace: 15200, 15210, 15210, 15212
		// gives sizeInfDoc 0 and sizeInfNF 1, so the transport unit goes into the second NF.
		TCTe.InfCte.InfCTeNorm.InfDoc.InfNF infNF = getInfCTeNorm().getInfDocArray(sizeInfDoc).getInfNFArray(sizeInfNF);

		TUnidadeTransp unidTransp = infNF.addNewInfUnidTransp();

		int i = 1;

		unidTransp.setTpUnidTransp(
				TtipoUnidTransp.Enum.forString(campos[i++]));

		unidTransp.setIdUnidTransp(campos[i++]);

		if (StringUtils.isNotBlank(campos[i])) unidTransp.setQtdRat(campos[i]);
	}

	/******************************************************
	* Layout do Grupo 15214
	*
	* 15214;nLacre
	*
	******************************************************/
	protected void grupo15214(String[] campos)
	throws FalhaArquivoException {
		// Seals the transport unit at sizeInfUnidTransp, which converter advanced after 15212
		// added it. Several 15214 lines add several seals to the same unit.
		String estrutura = "15214;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Numero de Lacre
		getInfCTeNorm().getInfDocArray(sizeInfDoc)
		.getInfNFArray(sizeInfNF).getInfUnidTranspArray(sizeInfUnidTransp)
		.addNewLacUnidTransp().setNLacre(campos[1]);
	}

	/*****************************************************
	* Layout do Grupo 15216
	*
	* 15216;tpUnidCarga;idUnidCarga;qtdRat?
	*
	****************************************************/
	protected void grupo15216(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "15216;tpUnidCarga;idUnidCarga;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// The cargo unit goes under the current NF's latest transport unit, reached through
		// sizeInfDoc, sizeInfNF and sizeInfUnidTransp. tpUnidCarga comes through forString, and
		// qtdRat is set only when non-blank.
		TUnidCarga unidCarga = getInfCTeNorm().getInfDocArray(sizeInfDoc)
		.getInfNFArray(sizeInfNF).getInfUnidTranspArray(sizeInfUnidTransp)
		.addNewInfUnidCarga();

		int i = 1;

		unidCarga.setTpUnidCarga(
				TtipoUnidCarga.Enum.forString(campos[i++]));

		unidCarga.setIdUnidCarga(campos[i++]);

		if (StringUtils.isNotBlank(campos[i])) unidCarga.setQtdRat(campos[i]);		
	}

	/*****************************************************
	* Layout do Grupo 15218
	*
	* 15218;nLacre
	*
	****************************************************/
	protected void grupo15218(String[] campos)
	throws FalhaArquivoException {
		// Reaches four levels deep: infDoc, infNF, transport unit, then that unit's cargo unit at
		// sizeInfUnidTranspInfUnidCarga. Trace: 15212, 15216, 15216, 15218 seals cargo unit 1 of
		// the current transport unit.
		String estrutura = "15218;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Numero de Lacre
		getInfCTeNorm().getInfDocArray(sizeInfDoc)
		.getInfNFArray(sizeInfNF).getInfUnidTranspArray(sizeInfUnidTransp)
		.getInfUnidCargaArray(sizeInfUnidTranspInfUnidCarga)
		.addNewLacUnidCarga().setNLacre(campos[1]);
	}

	/*************************************************
	* Layout do Grupo 15220
	*
	* 15220;tpUnidCarga;dUnidCarga;qtdRat?
	*
	*************************************************/
	protected void grupo15220(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "15220;tpUnidCarga;dUnidCarga;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Adds a cargo unit listed directly under the NF, not inside a transport unit. The layout
		// names the second field dUnidCarga, and its value goes to idUnidCarga.
		TUnidCarga unidCarga = getInfCTeNorm().getInfDocArray(sizeInfDoc)
		.getInfNFArray(sizeInfNF).addNewInfUnidCarga();

		int i = 1;

		unidCarga.setTpUnidCarga(
				TtipoUnidCarga.Enum.forString(campos[i++]));

		unidCarga.setIdUnidCarga(campos[i++]);

		if (StringUtils.isNotBlank(campos[i])) unidCarga.setQtdRat(campos[i]);
	}

	/************************************************
	* Layout do Grupo 15222
	*
	* 15222;nLacre
	*
	**************************************************/
	protected void grupo15222(String[] campos)
	throws FalhaArquivoException {
		// Seals the NF-level cargo unit at sizeInfUnidCarga. Trace: 15210 resets the counter to -1
		// and 15220 makes it 0, so a 15222 right after seals cargo unit 0.
		String estrutura = "15222;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Numero de Lacre
		getInfCTeNorm().getInfDocArray(sizeInfDoc).getInfNFArray(sizeInfNF)
		.getInfUnidCargaArray(sizeInfUnidCarga)
		.addNewLacUnidCarga().setNLacre(campos[1]);
	}

	// Index of the latest infNFe in the current infDoc, -1 until a 15240 arrives. Each 15200
	// resets it and each 15240 advances it, so it plays for the infNFe branch the role sizeInfNF
	// plays for the NF branch.
	private Integer sizeInfNFe = -1;
	/***********************************************************
	* Layout do Grupo 15240
	*
	* 15240;chave;PIN?;dPrev?
	*
	**********************************************************/
	protected void grupo15240(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "15240;chave;PIN?;dPrev?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Appends an infNFe to the latest infDoc. chave is required, and PIN and dPrev are set
		// only when non-blank; both are read without a length check.
		TCTe.InfCte.InfCTeNorm.InfDoc.InfNFe infNFe = getInfCTeNorm().getInfDocArray(sizeInfDoc).addNewInfNFe();

		int i = 1;

		infNFe.setChave(campos[i++]);

		if (StringUtils.isNotBlank(campos[i])) infNFe.setPIN(campos[i]);
		++i;

		if (StringUtils.isNotBlank(campos[i])) {
			infNFe.setDPrev(campos[i]);
		}
	}

	/************************************************************
	* Layout do Grupo 15242
	*
	* 15242;tpUnidTransp;idUnidTransp;qtdRat?
	*
	***********************************************************/
	protected void grupo15242(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "15242;tpUnidTransp;idUnidTransp;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Adds a transport unit to the latest infNFe, reached through sizeInfNFe. converter then
		// moves sizeInfUnidTransp to it.
		TUnidadeTransp unidTransp = getInfCTeNorm().getInfDocArray(sizeInfDoc)
		.getInfNFeArray(sizeInfNFe).addNewInfUnidTransp();

		int i = 1;

		unidTransp.setTpUnidTransp(
				TtipoUnidTransp.Enum.forString(campos[i++]));

		unidTransp.setIdUnidTransp(campos[i++]);

		if (StringUtils.isNotBlank(campos[i])) unidTransp.setQtdRat(campos[i]);
	}

	/*********************************************************
	* Layout do Grupo 15244
	*
	* 15244;nLacre
	*
	*******************************************************/
	protected void grupo15244(String[] campos)
	throws FalhaArquivoException {
		// Seals the current infNFe's latest transport unit. The counter is the same one the NF and
		// infOutros branches use, but 15240 resets it, so here it indexes within this infNFe.
		String estrutura = "15244;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Lacres na UT
		getInfCTeNorm().getInfDocArray(sizeInfDoc).getInfNFeArray(sizeInfNFe)
		.getInfUnidTranspArray(sizeInfUnidTransp)
		.addNewLacUnidTransp().setNLacre(campos[1]);
	}

	/*********************************************************
	* Layout do Grupo 15246
	*
	* 15246;tpUnidCarga;idUnidCarga;qtdRat?
	*
	*******************************************************/
	protected void grupo15246(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "15246;tpUnidCarga;idUnidCarga;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Adds a cargo unit inside the latest transport unit of the latest infNFe. Its index for
		// sealing is kept in sizeInfUnidTranspCarga, not in the counter 15218 uses for the NF
		// branch.
		TUnidCarga unidCarga = getInfCTeNorm().getInfDocArray(sizeInfDoc)
		.getInfNFeArray(sizeInfNFe).getInfUnidTranspArray(sizeInfUnidTransp)
		.addNewInfUnidCarga();

		int i = 1;

		unidCarga.setTpUnidCarga(
				TtipoUnidCarga.Enum.forString(campos[i++]));

		unidCarga.setIdUnidCarga(campos[i++]);

		if (StringUtils.isNotBlank(campos[i])) unidCarga.setQtdRat(campos[i]);
	}

	/*********************************************************
	* Layout do Grupo 15248
	*
	* 15248;nLacre
	*
	********************************************************/
	protected void grupo15248(String[] campos)
	throws FalhaArquivoException {
		// Trace: 15242 resets sizeInfUnidTranspCarga to -1, two 15246 lines raise it to 1, and a
		// 15248 then seals that second cargo unit.
		String estrutura = "15248;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Lacres na UC
		getInfCTeNorm().getInfDocArray(sizeInfDoc).getInfNFeArray(sizeInfNFe)
		.getInfUnidTranspArray(sizeInfUnidTransp)
		.getInfUnidCargaArray(sizeInfUnidTranspCarga)
		.addNewLacUnidCarga().setNLacre(campos[1]);
	}

	/*********************************************************
	* Layout do Grupo 15250
	*
	* 15250;tpUnidCarga;idUnidCarga;qtdRat?
	*
	*********************************************************/
	protected void grupo15250(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "15250;tpUnidCarga;idUnidCarga;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Adds a cargo unit directly on the infNFe. converter then advances sizeInfUnidCarga to it
		// for 15252.
		TUnidCarga unidCarga = getInfCTeNorm().getInfDocArray(sizeInfDoc)
		.getInfNFeArray(sizeInfNFe).addNewInfUnidCarga();

		int i = 1;

		unidCarga.setTpUnidCarga(
				TtipoUnidCarga.Enum.forString(campos[i++]));

		unidCarga.setIdUnidCarga(campos[i++]);

		if (StringUtils.isNotBlank(campos[i])) unidCarga.setQtdRat(campos[i]);
	}

	/*********************************************************
	* Layout do Grupo 15252
	*
	* 15252;nLacre
	*
	*******************************************************/
	protected void grupo15252(String[] campos)
	throws FalhaArquivoException {
		// Seals the infNFe-level cargo unit at sizeInfUnidCarga, within the infNFe at sizeInfNFe.
		String estrutura = "15252;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		/* Lacres na UC */
		getInfCTeNorm().getInfDocArray(sizeInfDoc)
		.getInfNFeArray(sizeInfNFe).getInfUnidCargaArray(sizeInfUnidCarga)
		.addNewLacUnidCarga().setNLacre(campos[1]);
	}

	/***********************************************
	* Layout do Grupo 15270
	*
	* 15270;tpDoc;descOutros?;nDoc?;dEmi?;vDocFisc?;dPrev?
	*
	***********************************************/
	protected void grupo15270(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "15270;tpDoc;descOutros?;nDoc?;dEmi?;vDocFisc?;dPrev?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Appends an infOutros to the latest infDoc. Only tpDoc is required, and the five optional
		// fields after it are read without a length check, so the line must carry all six slots.
		TCTe.InfCte.InfCTeNorm.InfDoc.InfOutros infOutros = getInfCTeNorm().getInfDocArray(sizeInfDoc).addNewInfOutros();

		int i = 1;

		infOutros.setTpDoc(
				TCTe.InfCte.InfCTeNorm.InfDoc.InfOutros.TpDoc.Enum.forString(campos[i++]) );

		if (StringUtils.isNotBlank(campos[i])) {
			infOutros.setDescOutros(campos[i]);
		}
		++i;

		if (StringUtils.isNotBlank(campos[i])) {
			infOutros.setNDoc(campos[i]);
		}
		++i;

		if (StringUtils.isNotBlank(campos[i])) {
			infOutros.setDEmi(campos[i]);
		}
		++i;

		if ( StringUtils.isNotBlank(campos[i]) ) infOutros.setVDocFisc(campos[i]);
		++i;

		if (StringUtils.isNotBlank(campos[i])) {
			infOutros.setDPrev(campos[i]);
		}
	}

	/*************************************************
	* Layout do Grupo 15272
	*
	* 15272;tpUnidTransp;idUnidTransp;qtdRat?
	*
	*************************************************/
	protected void grupo15272(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "15272;tpUnidTransp;idUnidTransp;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// UT - Outros
		TUnidadeTransp unidTransp = getInfCTeNorm().getInfDocArray(sizeInfDoc)
		.getInfOutrosArray(sizeInfOutros).addNewInfUnidTransp();

		// The transport unit was added under the latest infOutros, found through sizeInfOutros,
		// which converter advanced after 15270.
		int i = 1;

		unidTransp.setTpUnidTransp(
				TtipoUnidTransp.Enum.forString(campos[i++]));

		unidTransp.setIdUnidTransp(campos[i++]);

		if (StringUtils.isNotBlank(campos[i])) unidTransp.setQtdRat(campos[i]);
	}

	/*****************************************************
	* Layout do Grupo 15274
	*
	* 15274;nLacre
	*
	****************************************************/
	protected void grupo15274(String[] campos)
	throws FalhaArquivoException {
		// Seals the infOutros transport unit at sizeInfUnidTransp; 15270 reset that counter and
		// each 15272 advances it.
		String estrutura = "15274;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// UT - Outros
		getInfCTeNorm().getInfDocArray(sizeInfDoc).getInfOutrosArray(sizeInfOutros)
		.getInfUnidTranspArray(sizeInfUnidTransp)
		.addNewLacUnidTransp().setNLacre(campos[1]);
	}

	/*****************************************************
	* Layout do Grupo 15276
	*
	* 15276;tpUnidCarga;idUnidCarga;qtdRat?
	*
	****************************************************/
	protected void grupo15276(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "15276;tpUnidCarga;idUnidCarga;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Adds a cargo unit inside the latest infOutros transport unit, at infDoc sizeInfDoc,
		// infOutros sizeInfOutros and transport unit sizeInfUnidTransp.
		TUnidCarga unidCarga = getInfCTeNorm().getInfDocArray(sizeInfDoc)
		.getInfOutrosArray(sizeInfOutros).getInfUnidTranspArray(sizeInfUnidTransp)
		.addNewInfUnidCarga();

		int i = 1;

		unidCarga.setTpUnidCarga(
				TtipoUnidCarga.Enum.forString(campos[i++]));

		unidCarga.setIdUnidCarga(campos[i++]);

		if (StringUtils.isNotBlank(campos[i])) unidCarga.setQtdRat(campos[i]);
	}

	/*************************************************
	* Layout do Grupo 15278
	*
	* 15278; nLacre
	*
	************************************************/
	protected void grupo15278(String[] campos)
	throws FalhaArquivoException {
		// Seals the cargo unit at sizeInfUnidCarga inside the infOutros transport unit at
		// sizeInfUnidTransp.
		String estrutura = "15278;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// UT - Outros
		getInfCTeNorm().getInfDocArray(sizeInfDoc).getInfOutrosArray(sizeInfOutros)
		.getInfUnidTranspArray(sizeInfUnidTransp)
		.getInfUnidCargaArray(sizeInfUnidCarga).addNewLacUnidCarga().setNLacre(campos[1]);
	}

	/*************************************************
	* Layout do Grupo 15280
	*
	* 15280; tpUnidCarga;idUnidCarga;qtdRat?
	*
	**************************************************/
	protected void grupo15280(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "15280;tpUnidCarga;idUnidCarga;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Adds a cargo unit directly on the infOutros, outside any transport unit. converter then
		// advances sizeInfUnidCarga to it.
		TUnidCarga unidCarga = getInfCTeNorm().getInfDocArray(sizeInfDoc)
		.getInfOutrosArray(sizeInfOutros).addNewInfUnidCarga();

		int i = 1;

		unidCarga.setTpUnidCarga(
				TtipoUnidCarga.Enum.forString(campos[i++]));

		unidCarga.setIdUnidCarga(campos[i++]);

		if (StringUtils.isNotBlank(campos[i])) unidCarga.setQtdRat(campos[i]);
	}

	/*************************************************
	* Layout do Grupo 15282
	*
	* 15282;nLacre
	*
	************************************************/
	protected void grupo15282(String[] campos)
	throws FalhaArquivoException {
		// Seals the infOutros-level cargo unit at sizeInfUnidCarga.
		String estrutura = "15282;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// UT - Outros
		getInfCTeNorm().getInfDocArray(sizeInfDoc).getInfOutrosArray(sizeInfOutros)
		.getInfUnidCargaArray(sizeInfUnidCarga).addNewLacUnidCarga().setNLacre(campos[1]);
	}

	/******************************************************
	* Layout do Grupo 15300
	*
	* 15300;
	*
	*****************************************************/
	protected void grupo15300(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "15300;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		try {
			// Adds the docAnt container. It reads inf.getInfCTeNorm() directly, so infCTeNorm must
			// already exist from 15000 or another line that used the lazy getter; otherwise the
			// catch reports group 15000.
			inf.getInfCTeNorm().addNewDocAnt();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 15300");
		}

		// Esse Grupo nao representa nenhum campo.
	}

	/*****************************************************
	* Layout do Grupo 15310
	*
	* 15310;CNPJouCPF;IE?;UF?;xNome
	* 
	****************************************************/
	protected void grupo15310(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "15310;CNPJouCPF;IE?;UF?;xNome";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt emiDoc = null;
		try {
			// Each line appends an emiDocAnt to docAnt. The 15320 to 15322 lines after it reach
			// this emitter through sizeEmiDocAnt, which converter advances after this call.
			emiDoc = inf.getInfCTeNorm().getDocAnt().addNewEmiDocAnt();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15300 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 15310");
		}

		int i = 1;

		if (!StringUtils.isWhitespace( campos[i] )){
			if (campos[i].length() == 14){
				emiDoc.setCNPJ(campos[i]);
			} else if (campos[i].length() == 11){
				emiDoc.setCPF(campos[i]);
			} else {
				throw new FalhaArquivoException("Campo CNPJ/CPF em '15310' nao contem valor valido: "
						+ "CNPJ (14 posicoes) ou CPF (11 posicoes).");
			}
		} else {
			emiDoc.setCNPJ("");
		}
		++i;

		if (StringUtils.isNotBlank(campos[i])) emiDoc.setIE(campos[i]);
		++i;

		// UF is optional here and converted only when present. xNome, the last field, is required.
		if (StringUtils.isNotBlank(campos[i])) {
			emiDoc.setUF(
					TUf.Enum.forString(campos[i]));
		}
		++i;

		emiDoc.setXNome(campos[i]);
	}

	/*********************************************************
	* Layout do Grupo 15320
	*
	* 15320;
	*
	********************************************************/
	protected void grupo15320(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "15320;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		try {
			// Adds an idDocAnt under the emitter at sizeEmiDocAnt; before any 15310 that index is
			// -1.
			inf.getInfCTeNorm().getDocAnt().getEmiDocAntArray(sizeEmiDocAnt).addNewIdDocAnt();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15310 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 15320");
		}

		// Esse Grupo nao representa nenhum campo.
	}

	/*******************************************************
	* Layout do Grupo 15321
	*
	* 15321;tpDoc;serie;subser?;nDoc;dEmi
	*
	*******************************************************/
	protected void grupo15321(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "15321;tpDoc;serie;subser?;nDoc;dEmi";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntPap docPap = null;
		try {
			// Adds a paper document reference under the idDocAnt at sizeIDDocAnt of the emitter at
			// sizeEmiDocAnt. Trace: 15310, 15320, 15321, 15321 adds two idDocAntPap entries to
			// idDocAnt 0 of emitter 0.
			docPap = inf.getInfCTeNorm().getDocAnt()
			.getEmiDocAntArray(sizeEmiDocAnt).getIdDocAntArray(sizeIDDocAnt).addNewIdDocAntPap();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15320 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 15321");
		}

		int i = 1;

		docPap.setTpDoc(
				TDocAssoc.Enum.forString(campos[i++]));

		docPap.setSerie(campos[i++]);

		// Opcional.
		if (StringUtils.isNotBlank(campos[i])) docPap.setSubser(campos[i]);
		++i;

		docPap.setNDoc(campos[i++]);
		docPap.setDEmi(campos[i++]);
	}

	/*************************************************
	* Layout do Grupo 15322
	*
	* 15322;chave
	*
	************************************************/
	protected void grupo15322(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "15322;chave";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		try {
			// Adds an idDocAntEle carrying the chave to the idDocAnt that sizeIDDocAnt points at,
			// under the emitter at sizeEmiDocAnt.
			inf.getInfCTeNorm().getDocAnt()
			.getEmiDocAntArray(sizeEmiDocAnt).getIdDocAntArray(sizeIDDocAnt)
			.addNewIdDocAntEle().setChave(campos[1]);
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15320 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 15322");
		}
	}

	/*********************************************************
	* Layout do Grupo 15400
	*
	* 15400;respSeg;xSeg?;nApol?;nAver?;vCarga?
	*
	*******************************************************/
	protected void grupo15400(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "15400;respSeg;xSeg?;nApol?;nAver?;vCarga?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.Seg seg = null;
		try {
			// Each line appends a seg to infCTeNorm. Only respSeg is required, and the four fields
			// after it are set only when the line reaches them and they are non-blank.
			seg = inf.getInfCTeNorm().addNewSeg();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 15400");
		}

		int i = 1;

		seg.setRespSeg( 
				TCTe.InfCte.InfCTeNorm.Seg.RespSeg.Enum.forString(campos[i++]) );

		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			seg.setXSeg(campos[i]);
		}
		++i;

		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			seg.setNApol(campos[i]);
		}
		++i;

		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			seg.setNAver(campos[i]);
		}
		++i;

		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			seg.setVCarga(campos[i]);
		}
	}

	/*******************************************************
	* Layout do Grupo 15900
	*
	* 15900;versaoModal
	*
	*******************************************************/
	protected void grupo15900(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "15900;versaoModal";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// The modal version is only logged at info level; nothing in the document records it.
		log.info(new StringBuilder("versao do modal informada: ")
		.append(campos[1]).toString());

		// Creates infModal. Groups 16000, 17000, 18000, 19000, 20000 and 20500 read it through
		// inf.getInfCTeNorm().getInfModal(), and without this line those chains meet null.
		inf.getInfCTeNorm().addNewInfModal();
	}




	/******************************************************
	* Layout do Grupo 16000
	*
	* 16000;RNTRC;dPrev;lota;CIOT?
	*
	*****************************************************/
	protected void grupo16000(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "16000;RNTRC;dPrev;lota;CIOT?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Rodo rodo = null;
		try {
			// Adds the road modal under infModal. RNTRC, dPrev and lota are required, and CIOT,
			// the last field, is read only when present. Groups 16200 to 16600 reach this element
			// through getRodo().
			rodo = inf.getInfCTeNorm().getInfModal().addNewRodo();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15900 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 16000");
		}

		int i = 1;

		rodo.setRNTRC(campos[i++]);
		rodo.setDPrev(campos[i++]);

		rodo.setLota( 
				Rodo.Lota.Enum.forString(campos[i++]) );

		// Opcional.
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			rodo.setCIOT(campos[i]);
		}
	}

	/**********************************************************
	* Layout do Grupo 16200
	*
	* 16200;serie?;nOcc;dEmi
	*
	**********************************************************/
	protected void grupo16200(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "16200;serie?;nOcc;dEmi";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Rodo.Occ occ = null;
		try {
			// Appends an occ to rodo. serie is optional, but its slot is always read because nOcc
			// and dEmi follow it.
			occ = inf.getInfCTeNorm().getInfModal().getRodo().addNewOcc();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 16000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 16200");
		}

		int i = 1;

		// Opcional.
		if ((StringUtils.isNotBlank( campos[i] ))) {
			occ.setSerie(campos[i]);
		}
		++i;

		occ.setNOcc(campos[i++]);
		occ.setDEmi(campos[i]);
	}

	/*****************************************************
	* Layout do Grupo 16210
	*
	* 16210;CNPJ;cInt?;IE;UF;fone?
	*
	****************************************************/
	protected void grupo16210(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "16210;CNPJ;cInt?;IE;UF;fone?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Rodo.Occ.EmiOcc emiOcc = null;
		try {
			// The NullPointerException catch only reports a broken rodo chain, so an occ count of
			// -1 is rejected beforehand and getOccArray is never asked for index -1. The
			// FalhaArquivoException thrown here is not caught by that catch and reaches
			// converter's caller.
			if (sizeRodoOcc < 0) {
				throw new FalhaArquivoException("grupo 16200 nao informado, ou esta fora da ordem. "
						+ "Nao ha como converter o grupo 16210");
			}

			emiOcc = inf.getInfCTeNorm().getInfModal().getRodo().getOccArray(sizeRodoOcc).addNewEmiOcc();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 16200 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 16210");
		}

		int i = 1;

		// The emiOcc CNPJ is copied without a length dispatch, and IE and UF are required. Only
		// fone is guarded by campos.length.
		emiOcc.setCNPJ(campos[i++]);

		if ( StringUtils.isNotBlank(campos[i]) ) {
			emiOcc.setCInt( campos[i] ); 
		}
		++i;

		emiOcc.setIE(campos[i++]);

		emiOcc.setUF(
				TUf.Enum.forString(campos[i++]));

		// Opcional.
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			emiOcc.setFone(campos[i]);
		}
	}

	/**************************************************
	* Layout do Grupo 16300
	*
	* 16300;CNPJForn;nCompra;CNPJPg?;vValePed
	*
	*****************************************************/
	protected void grupo16300(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "16300;CNPJForn;nCompra;CNPJPg?;vValePed";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Rodo.ValePed vale = null;
		// Vale Pedagio
		try {
			// Each line appends a valePed to rodo. vValePed, field 4, is read without a check, so
			// the line carries the CNPJPg slot before it even when that slot is empty.
			vale = inf.getInfCTeNorm().getInfModal().getRodo().addNewValePed();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 16000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 16300");
		}

		int i = 1;

		vale.setCNPJForn(campos[i++]);

		vale.setNCompra(campos[i++]);

		// Condicional
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			vale.setCNPJPg(campos[i]);
		}
		++i;

		vale.setVValePed(campos[i++]);
	}

	/****************************************************
	* Layout do Grupo 16400
	*
	* 16400;cInt?;RENAVAM;placa;tara;capKG;capM3;tpProp;
	* tpVeic;tpRod;tpCar;UF
	*
	*****************************************************/
	protected void grupo16400(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "16400;cInt?;RENAVAM;placa;tara;capKG;capM3;tpProp;tpVeic;tpRod;tpCar;UF";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Rodo.Veic veic = null;
		// Dados dos veículos
		try {
			// Appends a veic. Fields 2 to 6 are copied as text, and fields 7 to 11 (tpProp,
			// tpVeic, tpRod, tpCar, UF) are converted through their enums; converter then points
			// sizeRodoVeic at this vehicle.
			veic = inf.getInfCTeNorm().getInfModal().getRodo().addNewVeic();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 16000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 16400");
		}

		int i = 1;

		if (StringUtils.isNotBlank( campos[i] )) veic.setCInt(campos[i]);
		++i;

		veic.setRENAVAM(campos[i++]);
		veic.setPlaca(campos[i++]);
		veic.setTara(campos[i++]);
		veic.setCapKG(campos[i++]);
		veic.setCapM3(campos[i++]);

		veic.setTpProp( 
				Rodo.Veic.TpProp.Enum.forString(campos[i++]));

		veic.setTpVeic( 
				Rodo.Veic.TpVeic.Enum.forString(campos[i++]));

		veic.setTpRod( 
				Rodo.Veic.TpRod.Enum.forString(campos[i++]));

		veic.setTpCar( 
				Rodo.Veic.TpCar.Enum.forString(campos[i++]));

		veic.setUF( 
				TUf.Enum.forString(campos[i++]));
	}

	/*****************************************************
	* Layout do Grupo 16410
	*
	* 16410;CNPJouCPF;RNTRC;xNome;IE?;UF?;tpProp
	*
	*****************************************************/
	protected void grupo16410(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "16410;CNPJouCPF;RNTRC;xNome;IE?;UF?;tpProp";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Rodo.Veic.Prop prop = null;
		try {
			// Adds an owner to the vehicle at sizeRodoVeic. Trace: two 16400 lines make it 1, so a
			// following 16410 describes the owner of the second vehicle. Before any 16400 the
			// index is -1.
			prop = inf.getInfCTeNorm().getInfModal().getRodo()
			.getVeicArray(sizeRodoVeic).addNewProp();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 16400 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 16410");
		}

		int i = 1;

		if (!StringUtils.isWhitespace( campos[i] )){
			if (campos[i].length() == 14){
				prop.setCNPJ(campos[i]);
			} else if (campos[i].length() == 11){
				prop.setCPF(campos[i]);
			} else {
				throw new FalhaArquivoException("Campo CNPJ/CPF em '16410' nao contem valor valido: "
						+ "CNPJ (14 posicoes) ou CPF (11 posicoes).");
			}
		} else {
			prop.setCNPJ("");
		}
		++i;

		prop.setRNTRC(campos[i++]);
		prop.setXNome(campos[i++]);

		// Opcional.
		if (StringUtils.isNotBlank(campos[i])) {
			prop.setIE(campos[i]);
		}
		++i;

		if (StringUtils.isNotBlank(campos[i])) {
			prop.setUF(TUf.Enum.forString(campos[i]));
		}
		++i;

		prop.setTpProp( 
				Rodo.Veic.Prop.TpProp.Enum.forString(campos[i++]));
	}

	/*************************************************
	* Layout do Grupo 16500
	*
	* 16500;nLacre
	*
	*************************************************/
	protected void grupo16500(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "16500;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Rodo.LacRodo lacre = null;
		try {
			// Each line appends one lacRodo seal to rodo.
			lacre = inf.getInfCTeNorm().getInfModal().getRodo().addNewLacRodo();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 16000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 16500");
		}

		lacre.setNLacre(campos[1]);
	}

	/***************************************************
	* Layout do Grupo 16600
	*
	* 16600;xNome;CPF
	*
	***************************************************/
	protected void grupo16600(String[] campos)
	throws FalhaArquivoException {
		String estrutura = "16600;xNome;CPF"; 
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Rodo.Moto moto = null;
		try {
			// Each line appends a driver, with the name and CPF copied as given and no length
			// check.
			moto = inf.getInfCTeNorm().getInfModal().getRodo().addNewMoto();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 16000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 16600");
		}

		int i = 1;

		moto.setXNome(campos[i++]);
		moto.setCPF(campos[i]);
	}



	/******************************************************
	* Layout do Grupo 17000
	*
	* 17000;nMinu?;nOCA?;dPrevAereo;xLAgEmi?;IdT?
	*
	*****************************************************/
	protected void grupo17000(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "17000;nMinu?;nOCA?;dPrevAereo;xLAgEmi?;IdT?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Aereo aereo = null;
		try {
			// Adds the air modal. nMinu and nOCA keep their slots even when empty because
			// dPrevAereo follows; xLAgEmi and IdT at the end are read only when the line reaches
			// them.
			aereo = inf.getInfCTeNorm().getInfModal().addNewAereo();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15900 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 17000");
		}

		int i = 1;

		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			aereo.setNMinu(campos[i] );
		}
		++i;

		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			aereo.setNOCA( campos[i] );
		}
		++i;

		aereo.setDPrevAereo(campos[i++]);

		if (campos.length > i && StringUtils.isNotBlank( campos[i] )) {
			aereo.setXLAgEmi(campos[i]);
		}
		++i;

		if (campos.length > i && StringUtils.isNotBlank( campos[i] )) {
			aereo.setIdT(campos[i]);
		}
	}

	/*********************************************************
	* Layout do Grupo 17100
	*
	* 17100;CL;cTar?;vTar
	*
	*********************************************************/
	protected void grupo17100(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "17100;CL;cTar?;vTar";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Aereo.Tarifa tarifa = null;
		try {
			// Adds a tarifa to aereo. cTar may be empty, but vTar after it is required.
			tarifa = inf.getInfCTeNorm().getInfModal().getAereo().addNewTarifa();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 17000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 17100");
		}

		int i = 1;

		tarifa.setCL(campos[i++]);

		// Condicional
		if (StringUtils.isNotBlank(campos[i])) {
			tarifa.setCTar(campos[i]);
		}
		++i;

		tarifa.setVTar(campos[i]);
	}

	/**********************************************************
	* Layout do Grupo 17200
	*
	* 17200;xDime?
	*
	**********************************************************/
	protected void grupo17200(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "17200;xDime?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Each line adds a natCarga, with xDime copied as given even when empty. 17210 and 17220
		// then read natCarga through getNatCarga().
		try {
			//Condicional
			inf.getInfCTeNorm().getInfModal().getAereo().addNewNatCarga()
			.setXDime(campos[1]);
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 17000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 17200");
		}
	}

	/*************************************************************
	* Layout do Grupo 17210
	*
	* 17210;cInfManu
	*
	************************************************************/
	protected void grupo17210(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "17210;cInfManu";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		try {
			// Appends one cInfManu code per line to the list in natCarga, converted through its
			// enum.
			inf.getInfCTeNorm().getInfModal().getAereo().getNatCarga()
			.addCInfManu(
					Aereo.NatCarga.CInfManu.Enum.forString(campos[1]));
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 17200 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 17210");
		}
	}

	/*************************************************************
	* Layout do Grupo 17220
	*
	* 17220;cIMP
	*
	************************************************************/
	protected void grupo17220(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "17220;cIMP";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		try {
			// Appends one cIMP value per line, as text, to the same natCarga list owner.
			inf.getInfCTeNorm().getInfModal().getAereo().getNatCarga().addCIMP(campos[1]);
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 17200 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 17220");
		}
	}


	/********************************************************
	* Layout do Grupo 18000
	*
	* 18000;vPrest;vAFRMM;nBooking?;nCtrl?;xNavio;nViag?;
	* direc;prtEmb?;prtTrans?;prtDest?;tpNav?;irin
	*
	*******************************************************/
	protected void grupo18000(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "18000;vPrest;vAFRMM;nBooking?;nCtrl?;xNavio;nViag?;"
			+ "direc;prtEmb?;prtTrans?;prtDest?;tpNav?;irin";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Aquav aquav = null;
		try {
			// Adds the waterway modal from twelve fields, of which vPrest, vAFRMM, xNavio, direc
			// and irin are required. Optional slots are tested with isNotBlank only, since irin is
			// read last at field 12 and every earlier slot must exist.
			aquav = inf.getInfCTeNorm().getInfModal().addNewAquav();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15900 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 18000");
		}

		int i = 1;

		aquav.setVPrest(campos[i++]);
		aquav.setVAFRMM(campos[i++]);

		// Nro Booking.
		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			aquav.setNBooking(campos[i]);
		}
		++i;

		// Nro controle.
		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			aquav.setNCtrl(campos[i]);
		}
		++i;

		aquav.setXNavio(campos[i++]);

		// Condicional
		if (StringUtils.isNotBlank( campos[i] )) {
			aquav.setNViag(campos[i]);
		}
		++i;

		aquav.setDirec(
				Aquav.Direc.Enum.forString(campos[i++]));

		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			aquav.setPrtEmb(campos[i]);
		}
		++i;

		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			aquav.setPrtTrans(campos[i]);
		}
		++i;

		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			aquav.setPrtDest(campos[i]);
		}
		++i;

		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			aquav.setTpNav(
					Aquav.TpNav.Enum.forString(campos[i]));
		}
		++i;

		aquav.setIrin(campos[i]);
	}

	/***************************************************
	* Layout do Grupo 18050
	*
	* 18050;xBalsa
	*
	***************************************************/
	protected void grupo18050(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "18050;xBalsa";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		try {
			// Each line appends a balsa to the aquav added by 18000.
			inf.getInfCTeNorm().getInfModal().getAquav().addNewBalsa().setXBalsa(campos[1]);
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 18000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 18050");
		}
	}


	/********************************************************
	* Layout do Grupo 19000
	*
	* 19000;tpTraf;fluxo;idTrem?;vFrete
	*
	********************************************************/
	protected void grupo19000(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "19000;tpTraf;fluxo;idTrem?;vFrete";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Ferrov ferrov = null;
		try {
			// Adds the rail modal: tpTraf through its enum, fluxo as text, idTrem only when
			// present, and vFrete at field 4, which is required.
			ferrov = inf.getInfCTeNorm().getInfModal().addNewFerrov();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15900 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 19000");
		}

		int i = 1;

		ferrov.setTpTraf(
				Ferrov.TpTraf.Enum.forString(campos[i++]));

		ferrov.setFluxo(campos[i++]);

		// Condicional
		if (StringUtils.isNotBlank( campos[i] )) {
			ferrov.setIdTrem(campos[i]);
		}
		++i;

		ferrov.setVFrete(campos[i]);
	}

	/********************************************************
	* Layout do Grupo 19050
	*
	* 19050;respFat;ferrEmi
	*
	*******************************************************/
	protected void grupo19050(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "19050;respFat;ferrEmi";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Ferrov.TrafMut trafMut = null;
		try {
			// Adds trafMut to ferrov, with respFat and ferrEmi each converted through forString
			// from fields 1 and 2.
			trafMut = inf.getInfCTeNorm().getInfModal().getFerrov().addNewTrafMut();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 19000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 19050");
		}

		trafMut.setRespFat(
				Ferrov.TrafMut.RespFat.Enum.forString(campos[1]));

		trafMut.setFerrEmi(
				Ferrov.TrafMut.FerrEmi.Enum.forString(campos[2]));
	}


	/********************************************************
	* Layout do Grupo 19100
	*
	* 19100;CNPJ;cInt?;IE?;xNome
	*
	********************************************************/
	protected void grupo19100(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "19100;CNPJ;cInt?;IE?;xNome";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Ferrov.FerroEnv ferEnv = null;
		try {
			// Appends a ferroEnv. converter then points sizeFerrovEnv at it, so 19110 can add its
			// address.
			ferEnv = inf.getInfCTeNorm().getInfModal().getFerrov().addNewFerroEnv();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 19000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 19100");
		}

		int i = 1;

		ferEnv.setCNPJ(campos[i++]);

		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			ferEnv.setCInt( campos[i] );
		}
		++i;

		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			ferEnv.setIE(campos[i]);
		}
		++i;

		ferEnv.setXNome(campos[i]);
	}


	/********************************************************
	* Layout do Grupo 19110
	*
	* 19110;xLgr;nro?;xCpl?;xBairro?;cMun;xMun;CEP;UF
	*
	*******************************************************/
	protected void grupo19110(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "19110;xLgr;nro?;xCpl?;xBairro?;cMun;xMun;CEP;UF";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TEnderFer endFer = null;
		try {
			// Adds the address for the ferroEnv at sizeFerrovEnv; two 19100 lines make that index
			// 1, so a 19110 after them belongs to the second. nro, xCpl and xBairro may be empty,
			// while cMun, xMun, CEP and UF after them are required.
			endFer = inf.getInfCTeNorm().getInfModal().getFerrov().getFerroEnvArray(sizeFerrovEnv).addNewEnderFerro();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 19100 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 19110");
		}

		int i = 1;

		endFer.setXLgr(campos[i++]);

		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			endFer.setNro( campos[i] );
		}
		++i;

		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			endFer.setXCpl( campos[i] );
		}
		++i;

		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			endFer.setXBairro( campos[i] );
		}
		++i;

		endFer.setCMun(campos[i++]);
		endFer.setXMun(campos[i++]);
		endFer.setCEP(campos[i++]);
		endFer.setUF(
				TUf.Enum.forString(campos[i]));
	}

	/******************************************************
	* Layout do Grupo 19300
	*
	* 19300;nVag;Cap?;tpVag?;pesoR;pesoBC
	*
	******************************************************/
	protected void grupo19300(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "19300;nVag;Cap?;tpVag?;pesoR;pesoBC";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Ferrov.DetVag detVag = null;
		try {
			// Appends a wagon detail. Cap and tpVag may be empty, and pesoR and pesoBC at fields 4
			// and 5 are required.
			detVag = inf.getInfCTeNorm().getInfModal().getFerrov().addNewDetVag();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 19000 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 19300");
		}

		int i = 1;

		detVag.setNVag(campos[i++]);

		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			detVag.setCap(campos[i]);
		}
		++i;

		// Condicional
		if (StringUtils.isNotBlank( campos[i] )) {
			detVag.setTpVag(campos[i]);
		}
		++i;

		detVag.setPesoR(campos[i++]);
		detVag.setPesoBC(campos[i]);
	}


	/*******************************************************
	* Layout do Grupo 20000
	*
	* 20000;vTar?;dIni;dFim
	*
	******************************************************/
	protected void grupo20000(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "20000;vTar?;dIni;dFim";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		Duto duto = null;
		try {
			// Adds the pipeline modal. vTar is optional, and dIni and dFim are required.
			duto = inf.getInfCTeNorm().getInfModal().addNewDuto();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15900 nao informado, ou esta fora da ordem. "
					+ "Nao ha como converter o grupo 20000");
		}

		int i = 1;

		if (StringUtils.isNotBlank( campos[i] )) {
			duto.setVTar(campos[i]);
		}
		++i;

		duto.setDIni(campos[i++]);
		duto.setDFim(campos[i]);
	}

	/******************************************************
	* Layout do Grupo 20500
	*
	* 20500;COTM;indNegociavel
	*
	******************************************************/
	protected void grupo20500(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "20500;COTM;indNegociavel";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Adds multimodal data under infModal, with COTM as text and indNegociavel converted
		// through TindNegociavel.
		Multimodal multimodal = inf.getInfCTeNorm().getInfModal().addNewMultimodal();

		int i = 1;

		multimodal.setCOTM(campos[i++]);

		multimodal.setIndNegociavel(
				TindNegociavel.Enum.forString(campos[i]));
	}

	/**********************************************************
	* Layout do Grupo 21000
	*
	* 21000;nONU;xNomeAE?;xClaRisco?;grEmb?;qTotProd;
	* qVolTipo?;pontoFulgor?
	*
	*********************************************************/
	protected void grupo21000(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "21000;nONU;xNomeAE?;xClaRisco?;grEmb?;qTotProd;qVolTipo?;pontoFulgor?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Each line appends one peri entry. nONU and qTotProd are required, and the other five
		// fields are set only when non-blank. Every slot up to pontoFulgor at field 7 is read
		// without a length check.
		TCTe.InfCte.InfCTeNorm.Peri peri = inf.getInfCTeNorm().addNewPeri();

		int i = 1;

		// Nro da ONU/UN
		peri.setNONU(campos[i++]);

		// Nome apropriado para embarque
		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			peri.setXNomeAE(campos[i]);
		}
		++i;

		// Classe ou Risco Subsidiario
		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			peri.setXClaRisco(campos[i]);
		}
		++i;

		// Grupo de Embalagem
		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			peri.setGrEmb(campos[i]);
		}
		++i;

		// Quantidade Total por Produto
		peri.setQTotProd(campos[i++]);

		// Quantidade e Tipo de Volumes
		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			peri.setQVolTipo(campos[i]);
		}
		++i;

		// Ponto de fulgor
		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			peri.setPontoFulgor(campos[i]);
		}
	}


	/*********************************************************
	* Layout do Grupo 22000
	*
	* 22000;chassi;cCor;xCor;cMod;vUnit;vFrete
	*
	********************************************************/
	protected void grupo22000(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "22000;chassi;cCor;xCor;cMod;vUnit;vFrete";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Each line appends a veicNovos entry with six required fields copied as text.
		TCTe.InfCte.InfCTeNorm.VeicNovos veicNovos = inf.getInfCTeNorm().addNewVeicNovos();

		int i = 1;

		veicNovos.setChassi(campos[i++]);
		veicNovos.setCCor(campos[i++]);
		veicNovos.setXCor(campos[i++]);
		veicNovos.setCMod(campos[i++]);
		veicNovos.setVUnit(campos[i++]);
		veicNovos.setVFrete(campos[i]);
	}


	/*******************************************************
	* Layout do Grupo 22050
	*
	* 22000;
	*
	******************************************************/
	protected void grupo22050(String[] campos) 
	throws FalhaArquivoException {
		// Validation only. The 22052 and 22056 lines that follow create cobr themselves.
		String estrutura = "22000;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Esse Grupo nao representa nenhum campo.
	}


	/******************************************************
	* Layout do Grupo 22052
	*
	* 22052;nFat?;vOrig?;vDesc?;vLiq?
	*
	*****************************************************/
	protected void grupo22052(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "22052;nFat?;vOrig?;vDesc?;vLiq?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

			// Each 22052 line adds one fat to the single cobr, created by the first 22052 or 22056.
			TCTe.InfCte.InfCTeNorm.Cobr cobr = inf.getInfCTeNorm().isSetCobr() ? inf.getInfCTeNorm().getCobr() : inf.getInfCTeNorm().addNewCobr();
			TCTe.InfCte.InfCTeNorm.Cobr.Fat fat = cobr.addNewFat();

		// All four fields are optional and tested one by one, so a fat can carry any subset of
		// them. None is read with a length check, so the line keeps all four slots.
		int i = 1;

		if (StringUtils.isNotBlank( campos[i] )){ // Condicional
			fat.setNFat( campos[i] );
		}
		++i;

		if ( StringUtils.isNotBlank(campos[i]) ) fat.setVOrig(campos[i]);
		++i;

		if ( StringUtils.isNotBlank(campos[i]) ) fat.setVDesc(campos[i]);
		++i;

		if ( StringUtils.isNotBlank(campos[i]) ) fat.setVLiq(campos[i]);
	}


	/*******************************************
	* Layout do Grupo 22056
	*
	* 22056;nDup?;dVenc?;vDup?
	*
	********************************************/
	protected void grupo22056(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "22056;nDup?;dVenc?;vDup?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

			// Each 22056 line adds one dup to the single cobr, created by the first 22052 or 22056.
			TCTe.InfCte.InfCTeNorm.Cobr cobr = inf.getInfCTeNorm().isSetCobr() ? inf.getInfCTeNorm().getCobr() : inf.getInfCTeNorm().addNewCobr();
			TCTe.InfCte.InfCTeNorm.Cobr.Dup dup = cobr.addNewDup();

		// Same pattern for dup: number, due date and value are each set only when non-blank.
		int i = 1;

		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			dup.setNDup( campos[i] );
		}
		++i;

		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			dup.setDVenc(campos[i]);
		}
		++i;

		if (StringUtils.isNotBlank( campos[i] )) { // Condicional
			dup.setVDup(campos[i]);
		}
	}


	/**********************************************************
	* Layout do Grupo 22100
	*
	* 22100;chCTe
	*
	*********************************************************/
	protected void grupo22100(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "22100;chCTe";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// getInfCteSub creates infCteSub and, if needed, infCTeNorm. A repeated 22100 overwrites
		// chCte on the same element.
		TCTe.InfCte.InfCTeNorm.InfCteSub infCteSub = getInfCteSub();

		infCteSub.setChCte(campos[1]);
	}


	/************************************************************
	* Layout do Grupo 22110
	*
	* 22110;
	*
	***********************************************************/
	protected void grupo22110(String[] campos) 
	throws FalhaArquivoException {
		// Validation only. The 22111 to 22113 lines each add their own tomaICMS.
		String estrutura = "22110;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Esse Grupo nao se corresponde a nenhum campo.
	}

	/******************************************************
	* Layout do Grupo 22111
	*
	* 22111;refNFe
	*
	*****************************************************/
	protected void grupo22111(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "22111;refNFe";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Every 22111, 22112 or 22113 line adds a separate tomaICMS to the shared infCteSub; this
		// one carries refNFe.
		TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS tomaICMS = getInfCteSub().addNewTomaICMS();

		tomaICMS.setRefNFe(campos[1]);
	}

	/*******************************************************
	* Layout do Grupo 22112
	*
	* 22112;CNPJouCPF;mod;serie;subserie?;nro;valor;dEmi
	*
	******************************************************/
	protected void grupo22112(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "22112;CNPJouCPF;mod;serie;subserie?;nro;valor;dEmi";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Adds a tomaICMS holding a refNF. subserie may be empty, but its slot is needed because
		// nro, valor and dEmi follow it.
		TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS tomaICMS = getInfCteSub().addNewTomaICMS();
		TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS.RefNF refNF = tomaICMS.addNewRefNF();

		int i = 1;

		refNF.setCNPJ(campos[i++]);
		refNF.setMod( TModDoc.Enum.forString(campos[i++]) );
		refNF.setSerie(campos[i++]);

		// Opcional.
		if (StringUtils.isNotBlank(campos[i])) refNF.setSubserie(campos[i]);
		++i;

		refNF.setNro(campos[i++]);
		refNF.setValor(campos[i++]);
		refNF.setDEmi(campos[i++]);
	}

	/*****************************************************
	* Layout do Grupo 22113
	*
	* 22113;refCTe
	*
	****************************************************/
	protected void grupo22113(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "22113;refCTe";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Adds a tomaICMS carrying refCte to the shared infCteSub.
		TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS tomaICMS = getInfCteSub().addNewTomaICMS();

		tomaICMS.setRefCte(campos[1]);
	}

	/****************************************************
	* Layout do Grupo 22120
	*
	* 22120;refCteAnu
	*
	***************************************************/
	protected void grupo22120(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "22120;refCteAnu";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Adds a tomaNaoICMS with refCteAnu to the shared infCteSub.
		getInfCteSub().addNewTomaNaoICMS().setRefCteAnu(campos[1]);
	}


	/*******************************************************
	* Layout do Grupo 23000
	*
	* 23000;chave
	*
	******************************************************/
	protected void grupo23000(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "23000;chave";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// getInfCteComp creates infCteComp on the first 23000 line, and later lines overwrite the
		// same chave.
		TCTe.InfCte.InfCteComp infCteComp = getInfCteComp();

		infCteComp.setChave(campos[1]);
	}


	/*******************************************************
	* Layout do Grupo 25000
	*
	*
	* 25000;chCte;dEMi
	*
	******************************************************/
	protected void grupo25000(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "25000;chCte;dEMi";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// getInfCteAnu creates infCteAnu once. chCte and dEmi are both required and copied as
		// text.
		TCTe.InfCte.InfCteAnu infCteAnu = getInfCteAnu();

		int i = 1;

		infCteAnu.setChCte(campos[i++]);
		infCteAnu.setDEmi(campos[i]);
	}


	/********************************************************
	* Layout do Grupo 25500
	*
	* 25500;CNPJouCPF
	*
	*******************************************************/
	protected void grupo25500(String[] campos) 
	throws FalhaArquivoException {
		String estrutura = "25500;CNPJouCPF";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// autXML is appended before the value is checked, so a blank field leaves an autXML with
		// neither CNPJ nor CPF. Each 25500 line adds one more.
		TCTe.InfCte.AutXML autXML = inf.addNewAutXML();

		// Same 14/11 length rule as the other parties, but blank is tested with isNotBlank, and
		// the error message includes the rejected value.
		if (StringUtils.isNotBlank( campos[1] )){
			if (campos[1].length() == 14){
				autXML.setCNPJ(campos[1]);
			} else if (campos[1].length() == 11){
				autXML.setCPF(campos[1]);
			} else {
				throw new FalhaArquivoException("Campo CNPJ/CPF em '25500' nao contem valor valido: "
						+ "CNPJ (14 posicoes) ou CPF (11 posicoes). ("
						+ campos[1] + ")");
			}
		}
	}

}
