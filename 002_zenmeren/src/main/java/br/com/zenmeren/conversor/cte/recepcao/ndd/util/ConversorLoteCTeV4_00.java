package br.com.zenmeren.conversor.cte.recepcao.ndd.util;

import br.com.zenmeren.conversor.cte.ConversorCTeUtil;
import br.com.zenmeren.conversor.txt.FalhaArquivoException;
import br.com.zenmeren.cte4_00.EnviCTeDocument;
import br.com.zenmeren.cte4_00.TAmb;
import br.com.zenmeren.cte4_00.TCRT;
import br.com.zenmeren.cte4_00.TCTe;
import br.com.zenmeren.cte4_00.TCodUfIBGE;
import br.com.zenmeren.cte4_00.TDocAssoc;
import br.com.zenmeren.cte4_00.TEndeEmi;
import br.com.zenmeren.cte4_00.TEnderFer;
import br.com.zenmeren.cte4_00.TEndereco;
import br.com.zenmeren.cte4_00.TEnviCTe;
import br.com.zenmeren.cte4_00.TFinCTe;
import br.com.zenmeren.cte4_00.TImp;
import br.com.zenmeren.cte4_00.TModCT;
import br.com.zenmeren.cte4_00.TModNF;
import br.com.zenmeren.cte4_00.TModTransp;
import br.com.zenmeren.cte4_00.TUFSemEX;
import br.com.zenmeren.cte4_00.TUf;
import br.com.zenmeren.cte4_00.TUnidCarga;
import br.com.zenmeren.cte4_00.TUnidadeTransp;
import br.com.zenmeren.cte4_00.TtipoUnidCarga;
import br.com.zenmeren.cte4_00.TtipoUnidTransp;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.util.Texto;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Converts one NDDigital CT-e lot into an enviCTe 4.00 XML document. The lot is text with one
 * group per line and semicolon-separated fields. The instance keeps the document and all position
 * counters as state, so it handles a single lot: a second call to converter appends to the same
 * document instead of starting a new one.
 */
public class ConversorLoteCTeV4_00 {

	private static final Logger LOG = Logger.getLogger(ConversorLoteCTeV4_00.class);

	/**
	 * Index of the first data field after the group code.
	 */
	private static final int FIRST = 1;
	/**
	 * Escaped semicolon handed to validarCamposObrigatorios together with each estrutura pattern.
	 * The converter itself splits lines on a plain ";" with splitPreserveAllTokens, which takes no
	 * regular expression.
	 */
	private static final String SEPARADOR = "\\;";

	/**
	 * The four final fields are built in declaration order, each from the field above it. So every
	 * result holds exactly one enviCTe, one CTe, one infCte and one ide, whichever groups the lot
	 * contains.
	 */
	private final EnviCTeDocument enviDoc = EnviCTeDocument.Factory.newInstance();
	private final TEnviCTe envi = enviDoc.addNewEnviCTe();
	private final TCTe.InfCte inf = envi.addNewCTe().addNewInfCte();
	private final TCTe.InfCte.Ide ide = inf.addNewIde();
	/**
	 * These elements are created on first use by the getters below and then reused. Several groups
	 * can fill the same element, and an element is added only when some group asks for it.
	 */
	private TCTe.InfCte.Ide.Toma4 toma4;
	private TCTe.InfCte.Compl compl;
	private TCTe.InfCte.Compl.Fluxo fluxo;
	private TCTe.InfCte.Compl.Entrega entrega;
	private TCTe.InfCte.Rem rem;
	private TCTe.InfCte.InfCTeNorm infCTeNorm;
	private TCTe.InfCte.InfCteComp infCteComp;
	private TCTe.InfCte.InfCTeNorm.InfCteSub infCteSub;

	/**
	 * Variável controla posicao (indice posicao) dos documentos anteriores
	 */
	private Integer sizeEmiDocAnt = -1;
	/**
	 * Index of the last idDocAnt added by group 15320; -1 means none yet. Groups 15321 and 15322
	 * attach to this index.
	 */
	private Integer sizeIDDocAnt = -1;

	/**
	 * Variável controla posicao (indice posicao) das ordens de coleta
	 */
	private Integer sizeRodoOcc = -1;

	/**
	 * Variável controla posicao (indice posicao) das ferrovias envolvidas
	 */
	private Integer sizeFerrovEnv = -1;
	private Integer sizeFerrovDetVAG = -1;

	/**
	 * Variável controla posicao (indice posicao) dos produtos perigosos
	 */
	private Integer sizePeriAereo = -1;

	/**
	 * Raised after each 18100 line; groups 18110, 18120, 18123 and 18126 pass it to
	 * getDetContArray.
	 */
	private Integer sizeDetContAquav = -1;
	private Integer sizeDetContLacreAquav = -1;

	private Integer sizeInfDoc = -1;
	/**
	 * Index of the infNF used by groups 15212 to 15222. The dispatcher raises it after each 15210
	 * line adds an infNF.
	 */
	private Integer sizeInfNF = -1;
	/**
	 * Index of the current transport unit. It is raised after 15212, 15242 and 15272 add a unit and
	 * reset to -1 when 15210, 15240 or 15270 opens a new document. Groups 15214, 15216, 15218,
	 * 15244 to 15248 and 15274 to 15278 read it.
	 */
	private Integer sizeInfUnidTransp = -1;

	private Integer sizeUnidTranspCarga = -1;
	/**
	 * Index of the cargo unit inside the current transport unit of an infNF. It is raised after
	 * 15216, read by 15218 and reset to -1 by each 15212.
	 */
	private Integer sizeInfUnidTranspInfUnidCarga = -1;

	/**
	 * Index of the cargo unit attached directly to a document. It is raised after 15220, 15250,
	 * 15276 and 15280, read by 15222, 15252, 15278 and 15282, and reset to -1 by 15210, 15240,
	 * 15270 and 15272.
	 */
	private Integer sizeInfUnidCarga = -1;
	/**
	 * Index of the cargo unit inside the current transport unit of an infNFe. It is raised after
	 * 15246, read by 15248 and reset to -1 by each 15242.
	 */
	private Integer sizeInfUnidTranspCarga = -1;

	/**
	 * Index of the last infOutros; raised after 15270 and read by 15272 to 15282.
	 */
	private Integer sizeInfOutros = -1;
	/**
	 * Index of the last infNFe; raised after 15240 and read by 15242 to 15252.
	 */
	private Integer sizeInfNFe = -1;

	/**
	 * Every 11120 and 11121 line goes through this getter, so the tomador data and its address
	 * land in one toma4 element.
	 */
	private TCTe.InfCte.Ide.Toma4 getToma4() {
		if (toma4 == null) {
			toma4 = ide.addNewToma4();
		}
		return toma4;
	}

	private TCTe.InfCte.Compl getCompl() {
		if (compl == null) {
			compl = inf.addNewCompl();
		}

		return compl;
	}

	private TCTe.InfCte.Compl.Fluxo getFluxo() {
		if (fluxo == null) {
			fluxo = getCompl().addNewFluxo();
		}

		return fluxo;
	}

	private TCTe.InfCte.Compl.Entrega getEntrega() {
		if (entrega == null) {
			entrega = getCompl().addNewEntrega();
		}

		return entrega;
	}

	private TCTe.InfCte.Rem getRem() {
		if (rem == null) {
			rem = inf.addNewRem();
		}

		return rem;
	}

	/**
	 * Created by group 15000 or by the first group that calls this getter. Groups that call
	 * inf.getInfCTeNorm() directly need one of those to have run earlier.
	 */
	private TCTe.InfCte.InfCTeNorm getInfCTeNorm() {
		if (infCTeNorm == null) {
			infCTeNorm = inf.addNewInfCTeNorm();
		}
		return infCTeNorm;
	}

	/**
	 * infCteComp sits directly under infCte; group 23000 creates it on first use.
	 */
	private TCTe.InfCte.InfCteComp getInfCteComp() {
		if (infCteComp == null) {
			infCteComp = inf.addNewInfCteComp();
		}
		return infCteComp;
	}

	/**
	 * infCteSub lives under infCTeNorm, so group 22100 also creates infCTeNorm when it is absent.
	 */
	private TCTe.InfCte.InfCTeNorm.InfCteSub getInfCteSub() {
		if (infCteSub == null) {
			infCteSub = getInfCTeNorm().addNewInfCteSub();
		}
		return infCteSub;
	}

	/**
	 * Returns null for null, empty or whitespace-only input; otherwise it processes every line in
	 * order and returns the serialized enviCTe. Group order matters because child groups look up
	 * the element their parent group added last. An unknown group code or a missing parent group
	 * ends in FalhaArquivoException. A non-numeric group code raises NumberFormatException from
	 * parseInt instead.
	 */
	public String converter(String conteudoLote) throws FalhaArquivoException {
		if (StringUtils.isBlank(conteudoLote)) {
			return null;
		}

		// Splits on runs of CR and LF, so CRLF endings and consecutive blank lines leave no empty
		// entries between lines. Only a leading line break yields an empty first entry, and the
		// blank check below skips it.
		String[] linhas = conteudoLote.split("[\\r\\n]+");

		if (linhas == null)
			return null;

		String[] campos = null;
		String grupo = null;

		for (int i = 0; i < linhas.length; i++) {
			// Lines holding only spaces or tabs are skipped, as well as empty ones.
			if (StringUtils.isBlank(linhas[i]))
				continue;

			// Empty fields are kept so positions never shift: "a;;b" gives ["a", "", "b"], and
			// "a;b;" keeps a trailing "" as a third entry. Every group method relies on this fixed
			// positioning.
			campos = StringUtils.splitPreserveAllTokens(linhas[i], ";");
			grupo = campos[0];

			// Group codes are compared as integers, so zero-padded codes match: "00000" gives 0
			// and "00001" gives 1.
			int grupoAsInt = Integer.parseInt(grupo);

			switch (grupoAsInt) {
			case 0:
				grupo00000(campos);
				break;
			case 1:
				grupo00001(campos);
				break;
			case 10000:
				grupo10000(campos);
				break;
			case 11000:
				grupo11000(campos);
				break;
			case 11100:
				grupo11100(campos);
				break;
			case 11110:
				grupo11110(campos);
				break;
			case 11120:
				grupo11120(campos);
				break;
			case 11121:
				grupo11121(campos);
				break;
			case 11200:
				grupo11200(campos);
				break;
			case 11300:
				grupo11300(campos);
				break;
			case 11310:
				grupo11310(campos);
				break;
			case 11311:
				grupo11311(campos);
				break;
			case 11320:
				grupo11320(campos);
				break;
			case 11321:
				grupo11321(campos);
				break;
			case 11322:
				grupo11322(campos);
				break;
			case 11323:
				grupo11323(campos);
				break;
			case 11327:
				grupo11327(campos);
				break;
			case 11328:
				grupo11328(campos);
				break;
			case 11329:
				grupo11329(campos);
				break;
			case 11340:
				grupo11340(campos);
				break;
			case 11350:
				grupo11350(campos);
				break;
			case 12000:
				grupo12000(campos);
				break;
			case 12010:
				grupo12010(campos);
				break;
			case 12100:
				grupo12100(campos);
				break;
			case 12110:
				grupo12110(campos);
				break;
			// Both codes are accepted and add nothing to the document.
			case 12120:
			case 12420:
				break;
			case 12200:
				grupo12200(campos);
				break;
			case 12210:
				grupo12210(campos);
				break;
			case 12300:
				grupo12300(campos);
				break;
			case 12310:
				grupo12310(campos);
				break;
			case 12400:
				grupo12400(campos);
				break;
			case 12410:
				grupo12410(campos);
				break;
			case 13000:
				grupo13000(campos);
				break;
			case 13110:
				grupo13110(campos);
				break;
			case 14000:
				grupo14000(campos);
				break;
			case 14100:
				grupo14100(campos);
				break;
			case 14120:
				grupo14120(campos);
				break;
			case 14145:
				grupo14145(campos);
				break;
			case 14160:
				grupo14160(campos);
				break;
			case 14190:
				grupo14190(campos);
				break;
			case 14200:
				grupo14200(campos);
				break;
			case 14210:
				grupo14210(campos);
				break;
			case 14300:
				grupo14300(campos);
				break;
			case 14400:
				grupo14400(campos);
				break;
			case 15000:
				grupo15000(campos);
				break;
			case 15100:
				grupo15100(campos);
				break;
			case 15110:
				grupo15110(campos);
				break;
			case 15200:
				sizeInfDoc++;
				grupo15200(campos);
				break;
			case 15210:
				grupo15210(campos);
				// Advanced after the infNF is added; its transport and direct cargo indexes restart.
				sizeInfNF++;
				sizeInfUnidTransp = -1;
				sizeInfUnidCarga = -1;
				break;
			case 15212:
				// Each 15212 line attaches its transport unit to the infNF added by the last 15210.
				// Afterwards the transport-unit index advances, so 15214 and 15216 reach the unit
				// just added, and its inner cargo index restarts at -1.
				grupo15212(campos);
				sizeInfUnidTransp++;
				sizeInfUnidTranspInfUnidCarga = -1;
				break;
			case 15214:
				grupo15214(campos);
				break;
			case 15216:
				// The lot-wide cargo counter advances before the cargo unit is added. The
				// per-transport-unit index advances after it, so 15218 addresses the cargo unit
				// just added.
				sizeUnidTranspCarga++;
				grupo15216(campos);
				sizeInfUnidTranspInfUnidCarga++;
				break;
			case 15218:
				grupo15218(campos);
				break;
			case 15220:
				grupo15220(campos);
				// Advanced after the cargo unit is added, so the following 15222 reaches it.
				sizeInfUnidCarga++;
				break;
			case 15222:
				grupo15222(campos);
				break;
			case 15240:
				grupo15240(campos);
				// A new infNFe starts its own numbering. Its index advances, and the transport and
				// direct cargo indexes go back to -1, so the next 15242 or 15250 yields index 0.
				sizeInfNFe++;
				sizeInfUnidTransp = -1;
				sizeInfUnidCarga = -1;
				break;
			case 15242:
				grupo15242(campos);
				// After the transport unit is added, its index advances and its inner cargo index
				// restarts at -1. The first following 15246 then gives 0.
				sizeInfUnidTransp++;
				sizeInfUnidTranspCarga = -1;
				break;
			case 15244:
				grupo15244(campos);
				break;
			case 15246:
				grupo15246(campos);
				// Advanced after the cargo unit is added, so 15248 seals the unit just created.
				sizeInfUnidTranspCarga++;
				break;
			case 15248:
				grupo15248(campos);
				break;
			case 15250:
				grupo15250(campos);
				// Advanced after the cargo unit is added directly to the infNFe; 15252 reaches it.
				sizeInfUnidCarga++;
				break;
			case 15252:
				grupo15252(campos);
				break;
			case 15270:
				grupo15270(campos);
				// Advanced after the infOutros is added; groups 15272 to 15282 attach to it.
				sizeInfOutros++;
				sizeInfUnidTransp = -1;
				sizeInfUnidCarga = -1;
				break;
			case 15272:
				grupo15272(campos);
				sizeInfUnidTransp++;
				sizeInfUnidCarga = -1;
				break;
			case 15274:
				grupo15274(campos);
				break;
			case 15276:
				grupo15276(campos);
				sizeInfUnidCarga++;
				break;
			case 15278:
				grupo15278(campos);
				break;
			case 15280:
				grupo15280(campos);
				sizeInfUnidCarga++;
				break;
			case 15282:
				grupo15282(campos);
				break;
			case 15300:
				grupo15300(campos);
				break;
			case 15310:
				grupo15310(campos);
				// Worked case: an emitter followed by two 15320 lines leaves the index at 1. The
				// next 15310 sets it to -1, so that emitter's first 15320 uses index 0.
				// Faz o reset da variável, para inicar numa nova posição.
				sizeIDDocAnt = -1;
				// Advanced after the emitter is added. After two 15310 lines the value is 1, and
				// 15320 to 15322 work on the second emitter.
				sizeEmiDocAnt++;
				break;
			case 15320:
				grupo15320(campos);
				// Advanced after 15320 adds the idDocAnt, so 15321 and 15322 fill the one just
				// added.
				sizeIDDocAnt++;
				break;
			case 15321:
				grupo15321(campos);
				break;
			case 15322:
				grupo15322(campos);
				break;
			case 15900:
				grupo15900(campos);
				break;
			case 16000:
				grupo16000(campos);
				break;
			case 16200:
				grupo16200(campos);
				// Advanced after the occ is added. Group 16210 attaches its emitter to that occ
				// and refuses to run while the value is still -1.
				sizeRodoOcc++;
				break;
			case 16210:
				grupo16210(campos);
				break;
			case 17000:
				grupo17000(campos);
				break;
			case 17100:
				grupo17100(campos);
				break;
			case 17110:
				grupo17110(campos);
				break;
			case 17200:
				grupo17200(campos);
				break;
			case 17300:
				grupo17300(campos);
				// Advanced after 17300 adds a peri; 17310 fills the infTotAP of that one.
				sizePeriAereo++;
				break;
			case 17310:
				grupo17310(campos);
				break;
			case 18000:
				grupo18000(campos);
				break;
			case 18050:
				grupo18050(campos);
				break;
			case 18100:
				grupo18100(campos);
				sizeDetContAquav++;
				break;
			case 18110:
				grupo18110(campos);
				sizeDetContLacreAquav++;
				break;
			case 18120:
				grupo18120(campos);
				break;
			case 18123:
				grupo18123(campos);
				break;
			case 18126:
				grupo18126(campos);
				break;
			case 19000:
				grupo19000(campos);
				break;
			case 19050:
				grupo19050();
				break;
			case 19100:
				grupo19100(campos);
				break;
			case 19110:
				grupo19110(campos);
				// Advanced after 19110 adds a ferroEnv; 19111 puts the address on that one.
				sizeFerrovEnv++;
				break;
			case 19111:
				grupo19111(campos);
				break;
			case 19300:
				grupo19300();
				sizeFerrovDetVAG++;
				break;
			case 20000:
				grupo20000(campos);
				break;
			case 20500:
				grupo20500(campos);
				break;
			case 20510:
				grupo20510(campos);
				break;
			case 21000:
				grupo21000();
				break;
			case 22000:
				grupo22000(campos);
				break;
			case 22050:
				grupo22050(campos);
				break;
			case 22052:
				grupo22052(campos);
				break;
			case 22056:
				grupo22056(campos);
				break;
			case 22100:
				grupo22100(campos);
				break;
			case 22109:
				grupo22109(campos);
				break;
			case 22110:
				grupo22110();
				break;
			case 22111:
				grupo22111();
				break;
			case 22112:
				grupo22112();
				break;
			case 22113:
				grupo22113();
				break;
			case 22120:
				grupo22120();
				break;
			case 22200:
				grupo22200(campos);
				break;
			case 22300:
				grupo22300(campos);
				break;
			case 22310:
				grupo22310(campos);
				break;
			case 23000:
				grupo23000(campos);
				break;
			case 25000:
				grupo25000();
				break;
			case 25500:
				grupo25500(campos);
				break;
			default:
				// Any code not listed stops the whole lot. The message repeats the code text
				// exactly as it appeared in the line.
				throw new FalhaArquivoException(String.format("Grupo %s nao reconhecido pelo conversor NDDigital.", grupo));
			}
		}

		// Runs once, after every line has been handled, so it works on the complete infCte.
		ConversorCTeUtil.getInstance().mergeEmailsEnvioAutomatico(inf);

		// XML text is produced only here; a FalhaArquivoException from any line means no text is
		// returned for the lot.
		return XmlBeanUtil.xmlText(enviDoc);
	}

	/**
	 * Only the version is copied from this group; tpOperacao is validated but not stored.
	 */
	private void grupo00000(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "00000;versao;tpOperacao?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// 1) versao
		envi.setVersao(campos[1]);
	}

	private void grupo00001(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "00001;idLote?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// 1) idLote
		if (campos.length > 1 && StringUtils.isNotBlank(campos[1])) {
			// A non-blank idLote goes through alinhaDireitaTruncado with width 15; a missing or
			// blank field falls back to "1".
			envi.setIdLote(Texto.alinhaDireitaTruncado(campos[1], 15, ""));
		} else {
			envi.setIdLote("1");
		}
	}

	/**
	 * Only validated; the elements this group stands for already exist from the field
	 * initializers.
	 */
	private void grupo10000(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "10000;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
	}

	/**
	 * Only validated; versao and ID are not copied into the document.
	 */
	private void grupo11000(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11000;versao?;ID?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
	}

	private void grupo11100(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11100;cUF;cCT?;CFOP;natOp;mod?;serie;nCT;dhEmi;tpImp;tpEmis?;cDV?;tpAmb?;tpCTe;procEmi?;verProc?;indGlobalizado?;cMunEnv;xMunEnv;UFEnv;modal;tpServ;cMunIni;xMunIni;UFIni;cMunFim;xMunFim;UFFim;retira;xDetRetira?;indIEToma";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// 1) cUF
		int i = 1;
		// Fields are read by position with a running index, so each field must sit in its exact
		// place even when empty. The last one, indIEToma, is read as campos[30] without a length
		// check, so the line needs 31 entries including the group code.
		ide.setCUF(TCodUfIBGE.Enum.forString(campos[i++]));

		// 2) cCT
		if (StringUtils.isNotBlank(campos[i])) {
			ide.setCCT(campos[i]);
		}
		i++;

		// 3) CFOP
		ide.setCFOP(campos[i++]);

		// 4) natOp
		ide.setNatOp(campos[i++]);

		// 5) mod
		if (StringUtils.isNotBlank(campos[i])) {
			// Any non-blank mod gives model 57; the text of the field itself is not used.
			ide.setMod(TModCT.X_57);
		}
		i++;

		// 6) serie
		ide.setSerie(campos[i++]);

		// 7) nCT
		ide.setNCT(campos[i++]);

		// 8) dhEmi
		ide.setDhEmi(campos[i++]);

		// 9) tpImp
		ide.setTpImp(TCTe.InfCte.Ide.TpImp.Enum.forString(campos[i++]));

		// 10) tpEmis
		envi.setTpEmis(campos[i++]);

		// 11) cDV
		if (StringUtils.isNotBlank(campos[i])) {
			ide.setCDV(campos[i]);
		}
		i++;

		// 12) tpAmb
		envi.setTpAmb(TAmb.Enum.forString(campos[i++]));

		// 13) tpCTe
		ide.setTpCTe(TFinCTe.Enum.forString(campos[i++]));

		// 14) procEmi
		i++;

		// 15) verProc
		i++;

		// 16) indGlobalizado
		if (StringUtils.isNotBlank(campos[i])) {
			// Any non-blank value marks the CT-e as globalizado; the text itself is ignored.
			ide.setIndGlobalizado(TCTe.InfCte.Ide.IndGlobalizado.X_1);
		}
		i++;

		// 17) cMunEnv
		ide.setCMunEnv(campos[i++]);

		// 18) xMunEnv
		ide.setXMunEnv(campos[i++]);

		// 19) UFEnv
		ide.setUFEnv(TUf.Enum.forString(campos[i++]));

		// 20) modal
		ide.setModal(TModTransp.Enum.forString(campos[i++]));

		// 21) tpServ
		ide.setTpServ(TCTe.InfCte.Ide.TpServ.Enum.forString(campos[i++]));

		// 22) cMunIni
		ide.setCMunIni(campos[i++]);

		// 23) xMunIni
		ide.setXMunIni(campos[i++]);

		// 24) UFIni
		ide.setUFIni(TUf.Enum.forString(campos[i++]));

		// 25) cMunFim
		ide.setCMunFim(campos[i++]);

		// 26) xMunFim
		ide.setXMunFim(campos[i++]);

		// 27) UFFim
		ide.setUFFim(TUf.Enum.forString(campos[i++]));

		// 28) retira
		ide.setRetira(TCTe.InfCte.Ide.Retira.Enum.forString(campos[i++]));

		// 29) xDetRetira
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			ide.setXDetRetira(campos[i]);
		}
		i++;

		// 30) indIEToma
		ide.setIndIEToma(TCTe.InfCte.Ide.IndIEToma.Enum.forString(campos[i]));
	}

	private void grupo11110(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11110;toma";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// 1) toma
		TCTe.InfCte.Ide.Toma3.Toma.Enum codTomador03 = TCTe.InfCte.Ide.Toma3.Toma.Enum.forString(campos[1]);

		// forString yields null when the text is not one of the enumeration values. In that case
		// no toma3 is added at all.
		if (codTomador03 != null) { // só deverá fazer a inclusão do camposo caso o valor seja diferente de NULO
			TCTe.InfCte.Ide.Toma3 toma3 = ide.addNewToma3();
			toma3.setToma(codTomador03);
		}
	}

	private void grupo11120(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11120;toma;CNPJouCPF;IE?;xNome;xFant?;fone?;email?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// 1) toma
		int i = 1;
		// Reaches the shared toma4 through getToma4, which creates it on the first call.
		getToma4().setToma(TCTe.InfCte.Ide.Toma4.Toma.Enum.forString(campos[i++]));

		// 2) CNPJouCPF
		if (!StringUtils.isWhitespace(campos[i])) {
			if (campos[i].length() == 14) {
				getToma4().setCNPJ(campos[i]);
			} else if (campos[i].length() == 11) {
				getToma4().setCPF(campos[i]);
			} else {
				throw new FalhaArquivoException("Campo CNPJ/CPF em '11120' nao contem valor valido: CNPJ (14 posicoes) ou CPF (11 posicoes).");
			}
		} else {
			getToma4().setCNPJ("");
		}
		i++;

		// 3) IE
		if (StringUtils.isNotBlank(campos[i])){
			// toma, CNPJouCPF, IE and xNome are read without length checks. Only xFant, fone and
			// email may be cut off the end of the line.
			getToma4().setIE(campos[i]);
		}
		i++;

		// 4) xNome
		getToma4().setXNome(campos[i++]);

		// 5) xFant
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getToma4().setXFant(campos[i]);
		}
		i++;

		// 6) fone
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getToma4().setFone(campos[i]);
		}
		i++;

		// 7) email
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getToma4().setEmail(campos[i]);
		}
	}

	private void grupo11121(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11121;xLgr;xNum;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Each 11121 line adds another address under toma4 instead of replacing the first, and
		// creates toma4 if no 11120 came before.
		TEndereco enderToma = getToma4().addNewEnderToma();

		// 1) xLgr
		int i = 1;
		enderToma.setXLgr(campos[i++]);

		// 2) nro
		enderToma.setNro(campos[i++]);

		// 3) xCpl
		if (StringUtils.isNotBlank(campos[i])) {
			enderToma.setXCpl(campos[i]);
		}
		i++;

		// 4) xBairro
		enderToma.setXBairro(campos[i++]);

		// 5) cMun
		enderToma.setCMun(campos[i++]);

		// 6) xMun
		enderToma.setXMun(campos[i++]);

		// 7) CEP
		if (StringUtils.isNotBlank(campos[i])) {
			enderToma.setCEP(campos[i]);
		}
		i++;

		// 8) UF
		enderToma.setUF(TUf.Enum.forString(campos[i++]));

		// 9) cPais
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderToma.setCPais(campos[i]);
		}
		i++;

		// 10) xPais
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderToma.setXPais(campos[i]);
		}
	}

	private void grupo11200(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11200;dhCont;xJust";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// 1) dhCont
		ide.setDhCont(campos[1]);

		// 2) xJust
		ide.setXJust(campos[2]);
	}

	private void grupo11300(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11300;xCaracAd?;xCaracSer?;xEmi?;origCalc?;destCalc?;xObs?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// 1) xCaracAd
		int i = 1;
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			// compl is created by the first of these groups that has a value. A line with every
			// field blank adds nothing.
			getCompl().setXCaracAd(campos[i]);
		}
		i++;

		// 2) xCaracSer
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getCompl().setXCaracSer(campos[i]);
		}
		i++;

		// 3) xEmi
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getCompl().setXEmi(campos[i]);
		}
		i++;

		// 4) origCalc
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getCompl().setOrigCalc(campos[i]);
		}
		i++;

		// 5) destCalc
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getCompl().setDestCalc(campos[i]);
		}
		i++;

		// 6) xObs
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getCompl().setXObs(campos[i]);
		}
	}

	private void grupo11310(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11310;xOrig?;xDest?;xRota?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// 1) xOrig
		int i = 1;
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getFluxo().setXOrig(campos[i]);
		}
		i++;

		// 2) xDest
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getFluxo().setXDest(campos[i]);
		}
		i++;

		// 3) xRota
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getFluxo().setXRota(campos[i]);
		}
	}

	private void grupo11311(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11311;xPass?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// 1) xPass
		if (campos.length > 1 && StringUtils.isNotBlank(campos[1])) {
			// A pass is added only when xPass is filled, and each such line adds one more. The
			// first one also creates compl and fluxo.
			TCTe.InfCte.Compl.Fluxo.Pass pass = getFluxo().addNewPass();
			pass.setXPass(campos[1]);
		}
	}

	private void grupo11320(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11320;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Creates the entrega element even when no date or time group follows.
		getEntrega();
	}

	private void grupo11321(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11321;tpPer";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// 1) tpPer
		TCTe.InfCte.Compl.Entrega.SemData semData = getEntrega().addNewSemData();
		// The input field is not read; tpPer is always 0.
		semData.setTpPer(TCTe.InfCte.Compl.Entrega.SemData.TpPer.X_0);
	}

	private void grupo11322(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11322;tpPer;dProg";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.Compl.Entrega.ComData comData = getEntrega().addNewComData();

		// 1) tpPer
		int i = 1;
		comData.setTpPer(TCTe.InfCte.Compl.Entrega.ComData.TpPer.Enum.forString(campos[i++]));

		// 2) dProg
		comData.setDProg(campos[i]);
	}

	private void grupo11323(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "1323;tpPer;dIni;dFim";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.Compl.Entrega.NoPeriodo noPeriodo = getEntrega().addNewNoPeriodo();

		// 1) tpPer
		int i = 1;
		noPeriodo.setTpPer(TCTe.InfCte.Compl.Entrega.NoPeriodo.TpPer.Enum.forString(campos[i++]));

		// 2) dIni
		noPeriodo.setDIni(campos[i++]);

		// 3) dFim
		noPeriodo.setDFim(campos[i]);
	}

	private void grupo11327(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11327;tpHor";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// 1) tpHor
		TCTe.InfCte.Compl.Entrega.SemHora semHora = getEntrega().addNewSemHora();
		// The input field is not read; tpHor is always 0.
		semHora.setTpHor(TCTe.InfCte.Compl.Entrega.SemHora.TpHor.X_0);
	}

	private void grupo11328(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11238;tpHor;hProg";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.Compl.Entrega.ComHora comHora = getEntrega().addNewComHora();

		// 1) tpHor
		int i = 1;
		comHora.setTpHor(TCTe.InfCte.Compl.Entrega.ComHora.TpHor.Enum.forString(campos[i++]));

		// 2) hProg
		comHora.setHProg(campos[i]);
	}

	private void grupo11329(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11329;tpHor;hIni;hFim";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.Compl.Entrega.NoInter noInter = getEntrega().addNewNoInter();

		// 1) tpHor
		int i = 1;
		noInter.setTpHor(TCTe.InfCte.Compl.Entrega.NoInter.TpHor.Enum.forString(campos[i++]));

		// 2) hIni
		noInter.setHIni(campos[i++]);

		// 3) hFim
		noInter.setHFim(campos[i]);
	}

	private void grupo11340(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11340;xCampo;xTexto";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Each 11340 line adds another obsCont, and 11350 does the same for obsFisco. Both fields
		// must be present.
		TCTe.InfCte.Compl.ObsCont obsCont = getCompl().addNewObsCont();

		// 1) xCampo
		obsCont.setXCampo(campos[1]);

		// 2) xTexto
		obsCont.setXTexto(campos[2]);
	}

	private void grupo11350(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "11350;xCampo;xTexto";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.Compl.ObsFisco obsFisco = getCompl().addNewObsFisco();

		// 1) xCampo
		obsFisco.setXCampo(campos[1]);

		// 2) xTexto
		obsFisco.setXTexto(campos[2]);
	}

	private void grupo12000(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "12000;CNPJ;IE;IEST?;xNome;xFant?;CRT";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Each 12000 line adds another emit, while 12010 always writes to inf.getEmit(), the first
		// one.
		TCTe.InfCte.Emit emit = inf.addNewEmit();

		// 1) CNPJ
		int i = 1;
		emit.setCNPJ(campos[i++]);

		// 2) IE
		if (StringUtils.isWhitespace(campos[i])) {
			emit.setIE("");
		} else {
			emit.setIE(campos[i]);
		}
		i++;

		// 3) IEST
		if (StringUtils.isNotBlank(campos[i])) {
			emit.setIEST(campos[i]);
		}
		i++;

		// 4) xNome
		emit.setXNome(campos[i++]);

		// 5) xFant
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			emit.setXFant(campos[i]);
		}
		i++;

		// 6) CRT
		emit.setCRT(TCRT.Enum.forString(campos[i]));
	}

	private void grupo12010(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "12010;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;fone?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Needs an emit from an earlier 12000. This group has no check that turns its absence into
		// FalhaArquivoException.
		TEndeEmi endereco = inf.getEmit().addNewEnderEmit();

		// 1) xLgr
		int i = 1;
		endereco.setXLgr(campos[i++]);

		// 3) nro
		endereco.setNro(campos[i++]);

		// 4) xCpl
		if (StringUtils.isNotBlank(campos[i])) {
			endereco.setXCpl(campos[i]);
		}
		i++;

		// 5) xBairro
		endereco.setXBairro(campos[i++]);

		// 6) cMun
		endereco.setCMun(campos[i++]);

		// 7) xMun
		endereco.setXMun(campos[i++]);

		// 9) CEP
		if (StringUtils.isNotBlank(campos[i])) {
			endereco.setCEP(campos[i]);
		}
		i++;

		// 10) UF
		endereco.setUF(TUFSemEX.Enum.forString(campos[i++]));

		// 11) fone
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			endereco.setFone(campos[i]);
		}
	}

	private void grupo12100(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "12100;CNPJouCPF?;IE;xNome;xFant?;fone?;email?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// 1) CNPJouCPF
		int i = 1;
		// Same length rule as the tomador: 14 characters give CNPJ, 11 give CPF, blank writes an
		// empty CNPJ, anything else fails the lot.
		if (!StringUtils.isWhitespace(campos[i])) {
			if (campos[i].length() == 14) {
				getRem().setCNPJ(campos[i]);
			} else if (campos[i].length() == 11) {
				getRem().setCPF(campos[i]);
			} else {
				throw new FalhaArquivoException("Campo CNPJ/CPF em '12100' nao contem valor valido: CNPJ (14 posicoes) ou CPF (11 posicoes).");
			}
		} else {
			getRem().setCNPJ("");
		}
		i++;

		// 2) IE
		getRem().setIE(campos[i++]);

		// 3) xNome
		getRem().setXNome(campos[i++]);

		// 4) xFant
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getRem().setXFant(campos[i]);
		}
		i++;

		// 5) fone
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getRem().setFone(campos[i]);
		}
		i++;

		// 6) email
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			getRem().setEmail(campos[i]);
		}
	}

	private void grupo12110(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "12110;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TEndereco enderRem;
		try {
			// Uses inf.getRem() rather than getRem(), so no remetente is created here. Without an
			// earlier 12100 the call hits null, and the NullPointerException becomes
			// FalhaArquivoException.
			enderRem = inf.getRem().addNewEnderReme();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 12110 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12110");
		}

		// 1) xLgr
		int i = 1;
		enderRem.setXLgr(campos[i++]);

		// 3) nro
		enderRem.setNro(campos[i++]);

		// 4) xCpl
		if (StringUtils.isNotBlank(campos[i])) {
			enderRem.setXCpl(campos[i]);
		}
		i++;

		// 5) xBairro
		enderRem.setXBairro(campos[i++]);

		// 6) cMun
		enderRem.setCMun(campos[i++]);

		// 7) xMun
		enderRem.setXMun(campos[i++]);

		// 9) CEP
		if (StringUtils.isNotBlank(campos[i])) {
			enderRem.setCEP(campos[i]);
		}
		i++;

		// 10) UF
		enderRem.setUF(TUf.Enum.forString(campos[i++]));

		// 11) cPais
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderRem.setCPais(campos[i]);
		}
		i++;

		// 12) xPais
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderRem.setXPais(campos[i]);
		}
	}

	private void grupo12200(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "12200;CNPJouCPF;IE;xNome;fone?;email?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Each 12200 line adds a new exped, and 12210 writes to the first one through
		// inf.getExped().
		TCTe.InfCte.Exped exped = inf.addNewExped();

		// 1) CNPJouCPF
		int i = 1;
		// 14 characters give CNPJ, 11 give CPF, blank writes an empty CNPJ, anything else fails
		// the lot.
		if (!StringUtils.isWhitespace(campos[i])) {
			if (campos[i].length() == 14) {
				exped.setCNPJ(campos[i]);
			} else if (campos[i].length() == 11) {
				exped.setCPF(campos[i]);
			} else {
				throw new FalhaArquivoException("Campo CNPJ/CPF em '12200' nao contem valor valido: CNPJ (14 posicoes) ou CPF (11 posicoes).");
			}
		} else {
			exped.setCNPJ("");
		}
		i++;

		// 2) IE
		exped.setIE(campos[i++]);

		// 3) xNome
		exped.setXNome(campos[i++]);

		// 4) fone
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			exped.setFone(campos[i]);
		}
		i++;

		// 5) email
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			exped.setEmail(campos[i]);
		}
	}

	private void grupo12210(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "12210;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TEndereco enderExped;
		try {
			// Requires an earlier 12200; a null exped becomes FalhaArquivoException.
			enderExped = inf.getExped().addNewEnderExped();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 12210 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12210");
		}

		// 1) xLgr
		int i = 1;
		enderExped.setXLgr(campos[i++]);

		// 2) nro
		enderExped.setNro(campos[i++]);

		// 3) xCpl
		if (StringUtils.isNotBlank(campos[i])) {
			enderExped.setXCpl(campos[i]);
		}
		i++;

		// 4) xBairro
		enderExped.setXBairro(campos[i++]);

		// 5) cMun
		enderExped.setCMun(campos[i++]);

		// 6) xMun
		enderExped.setXMun(campos[i++]);

		// 7) CEP
		if (StringUtils.isNotBlank(campos[i])) {
			enderExped.setCEP(campos[i]);
		}
		i++;

		// 8) UF
		enderExped.setUF(TUf.Enum.forString(campos[i++]));

		// 9) cPais
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderExped.setCPais(campos[i]);
		}
		i++;

		// 10) xPais
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderExped.setXPais(campos[i]);
		}
	}

	private void grupo12300(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "12300;CNPJouCPF;IE;xNome;fone?;email?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.Receb receb = inf.addNewReceb();

		// 1) CNPJouCPF
		int i = 1;
		// 14 characters give CNPJ, 11 give CPF, blank writes an empty CNPJ, anything else fails
		// the lot.
		if (!StringUtils.isWhitespace(campos[i])) {
			if (campos[i].length() == 14) {
				receb.setCNPJ(campos[i]);
			} else if (campos[i].length() == 11) {
				receb.setCPF(campos[i]);
			} else {
				throw new FalhaArquivoException("Campo CNPJ/CPF em '12300' nao contem valor valido: CNPJ (14 posicoes) ou CPF (11 posicoes).");
			}
		} else {
			receb.setCNPJ("");
		}
		i++;

		// 2) IE
		receb.setIE(campos[i++]);

		// 3) xNome
		receb.setXNome(campos[i++]);

		// 4) fone
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			receb.setFone(campos[i]);
		}
		i++;

		// 5) email
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			receb.setEmail(campos[i]);
		}
	}

	private void grupo12310(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "12310;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TEndereco enderReceb;
		try {
			// Requires an earlier 12300; a null receb becomes FalhaArquivoException.
			enderReceb = inf.getReceb().addNewEnderReceb();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 12300 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12310");
		}

		// 1) xLgr
		int i = 1;
		enderReceb.setXLgr(campos[i++]);

		// 3) nro
		enderReceb.setNro(campos[i++]);

		// 4) xCpl
		if (StringUtils.isNotBlank(campos[i])) {
			enderReceb.setXCpl(campos[i]);
		}
		i++;

		// 5) xBairro
		enderReceb.setXBairro(campos[i++]);

		// 6) cMun
		enderReceb.setCMun(campos[i++]);

		// 7) xMun
		enderReceb.setXMun(campos[i++]);

		// 9) CEP
		if (StringUtils.isNotBlank(campos[i])) {
			enderReceb.setCEP(campos[i]);
		}
		i++;

		// 10) UF
		enderReceb.setUF(TUf.Enum.forString(campos[i++]));

		// 11) cPais
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderReceb.setCPais(campos[i]);
		}
		i++;

		// 12) xPais
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderReceb.setXPais(campos[i]);
		}
	}

	private void grupo12400(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "12400;CNPJouCPF;IE?;xNome;fone?;ISUF?;email?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.Dest dest = inf.addNewDest();

		// 1) CNPJouCPF
		int i = 1;
		// 14 characters give CNPJ, 11 give CPF, blank writes an empty CNPJ, anything else fails
		// the lot.
		if (!StringUtils.isWhitespace(campos[i])) {
			if (campos[i].length() == 14) {
				dest.setCNPJ(campos[i]);
			} else if (campos[i].length() == 11) {
				dest.setCPF(campos[i]);
			} else {
				throw new FalhaArquivoException("Campo CNPJ/CPF em '12400' nao contem valor valido: CNPJ (14 posicoes) ou CPF (11 posicoes).");
			}
		} else {
			dest.setCNPJ("");
		}
		i++;

		// 3) IE
		if (StringUtils.isNotBlank(campos[i])) {
			dest.setIE(campos[i]);
		}
		i++;

		// 4) xNome
		dest.setXNome(campos[i++]);

		// 5) fone
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			dest.setFone(campos[i]);
		}
		i++;

		// 6) ISUF
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			dest.setISUF(campos[i]);
		}
		i++;

		// 7) email
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			dest.setEmail(campos[i]);
		}
	}

	private void grupo12410(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "12410;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TEndereco enderDest;
		try {
			// Requires an earlier 12400; a null dest becomes FalhaArquivoException.
			enderDest = inf.getDest().addNewEnderDest();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 12400 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12410");
		}

		// 1) xLgr
		int i = 1;
		enderDest.setXLgr(campos[i++]);

		// 2) nro
		enderDest.setNro(campos[i++]);

		// 3) xCpl
		if (StringUtils.isNotBlank(campos[i])) {
			enderDest.setXCpl(campos[i]);
		}
		i++;

		// 4) xBairro
		enderDest.setXBairro(campos[i++]);

		// 5) cMun
		enderDest.setCMun(campos[i++]);

		// 6) xMun
		enderDest.setXMun(campos[i++]);

		// 7) CEP
		if (StringUtils.isNotBlank(campos[i])) {
			enderDest.setCEP(campos[i]);
		}
		i++;

		// 8) UF
		enderDest.setUF(TUf.Enum.forString(campos[i++]));

		// 9) cPais
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderDest.setCPais(campos[i]);
		}
		i++;

		// 10) xPais
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			enderDest.setXPais(campos[i]);
		}
	}

	private void grupo13000(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "13000;vTPrest;vRec";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.VPrest vPrest = inf.addNewVPrest();

		// 1) vTPrest
		vPrest.setVTPrest(campos[1]);

		// 2) vRec
		vPrest.setVRec(campos[2]);
	}

	private void grupo13110(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "13110;xNome;vComp";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.VPrest.Comp comp;
		try {
			// Requires an earlier 13000. Each 13110 line adds one more component under that
			// vPrest.
			comp = inf.getVPrest().addNewComp();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 13000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 13110");
		}

		// 1) xNome
		comp.setXNome(campos[1]);

		// 2) vComp
		comp.setVComp(campos[2]);
	}

	private void grupo14000(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "14000;vTotTrib?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Each 14000 line adds a new imp with an empty ICMS. Later tax groups reach it through
		// inf.getImp().
		inf.addNewImp().addNewICMS();

		TCTe.InfCte.Imp imp;
		try {
			imp = inf.getImp();
		} catch (NullPointerException e) {
			LOG.error("Erro na conversao do grupo '14000': não informado, ou estah fora da ordem.", e);
			throw new FalhaArquivoException("Erro na conversao do grupo '14000': não informado, ou estah fora da ordem.");
		}

		// 1) vTotTrib
		int i = 1;
		// vTotTrib is read as campos[1] without a length check, so the line must carry the field
		// even when it is empty.
		if (StringUtils.isNotBlank(campos[i])) {
			imp.setVTotTrib(campos[i]);
		}
	}

	private void grupo14100(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "14100;CST;vBC;pICMS;vICMS";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TImp.ICMS00 icms00;
		try {
			// Groups 14100 to 14210 each add one more choice element under the ICMS created by
			// 14000. Without 14000, the null imp becomes FalhaArquivoException.
			icms00 = inf.getImp().getICMS().addNewICMS00();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14100");
		}

		// 1) CST
		int i = 1;
		icms00.setCST(TImp.ICMS00.CST.Enum.forString(campos[i++]));

		// 2) vBC
		icms00.setVBC(campos[i++]);

		// 3) pICMS
		icms00.setPICMS(campos[i++]);

		// 4) vICMS
		icms00.setVICMS(campos[i]);
	}

	private void grupo14120(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "14120;CST;pRedBC;vBC;pICMS;vICMS;vICMSDeson?;cBenef?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TImp.ICMS20 icms20;
		try {
			icms20 = inf.getImp().getICMS().addNewICMS20();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14120");
		}

		// 1) CST
		int i = 1;
		icms20.setCST(TImp.ICMS20.CST.Enum.forString(campos[i++]));

		// 2) pRedBC
		icms20.setPRedBC(campos[i++]);

		// 3) vBC
		icms20.setVBC(campos[i++]);

		// 4) pICMS
		icms20.setPICMS(campos[i++]);

		// 5) vICMS
		icms20.setVICMS(campos[i++]);

		// 6) vICMSDeson
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			icms20.setVICMSDeson(campos[i]);
		}
		i++;

		// 7) cBenef
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			icms20.setCBenef(campos[i]);
		}
	}

	private void grupo14145(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "14145;CST;VICMSDeson?;cBenef?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TImp.ICMS45 icms45;
		try {
			icms45 = inf.getImp().getICMS().addNewICMS45();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14145");
		}

		// 1) CST
		int i = 1;
		icms45.setCST(TImp.ICMS45.CST.Enum.forString(campos[i++]));

		// 2) vICMSDeson
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			icms45.setVICMSDeson(campos[i]);
		}
		i++;

		// 3) cBenef
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			icms45.setCBenef(campos[i]);
		}
	}

	private void grupo14160(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "14160;CST;vBCSTRet;vICMSSTRet;pICMSSTRet;vCred?;VICMSDeson?;cBenef?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TImp.ICMS60 icms60;
		try {
			icms60 = inf.getImp().getICMS().addNewICMS60();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14160");
		}

		// 1) CST
		int i = 1;
		icms60.setCST(TImp.ICMS60.CST.Enum.forString(campos[i++]));

		// 2) vBCSTRet
		icms60.setVBCSTRet(campos[i++]);

		// 3) vICMSSTRet
		icms60.setVICMSSTRet(campos[i++]);

		// 4) pICMSSTRet
		icms60.setPICMSSTRet(campos[i++]);

		// 5) vCred
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			icms60.setVCred(campos[i]);
		}
		i++;

		// 6) vICMSDeson
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			icms60.setVICMSDeson(campos[i]);
		}
		i++;
		// 7) cBenef
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			icms60.setCBenef(campos[i]);
		}
	}

	private void grupo14190(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "14190;CST;pRedBC?;vBC;pICMS;vICMS;vCred?;VICMSDeson?;cBenef?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TImp.ICMS90 icms90;
		try {
			icms90 = inf.getImp().getICMS().addNewICMS90();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14190");
		}

		// 1) CST
		int i = 1;
		icms90.setCST(TImp.ICMS90.CST.Enum.forString(campos[i++]));

		// 2) pRedBC
		if (StringUtils.isNotBlank(campos[i])) {
			icms90.setPRedBC(campos[i]);
		}
		i++;

		// 3) vBC
		icms90.setVBC(campos[i++]);

		// 4) pICMS
		icms90.setPICMS(campos[i++]);

		// 5) vICMS
		icms90.setVICMS(campos[i++]);

		// 6) vCred
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			icms90.setVCred(campos[i]);
		}
		i++;

		// 7) VICMSDeson
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			icms90.setVICMSDeson(campos[i]);
		}
		i++;

		// 8) cBenef
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			icms90.setCBenef(campos[i]);
		}
	}

	private void grupo14200(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "14200;CST;pRedBCOutraUF?;vBCOutraUF;pICMSOutraUF;vICMSOutraUF;VICMSDeson?;cBenef?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TImp.ICMSOutraUF icmsOutraUF;
		try {
			icmsOutraUF = inf.getImp().getICMS().addNewICMSOutraUF();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14200");
		}

		// 1) CST
		int i = 1;
		icmsOutraUF.setCST(TImp.ICMSOutraUF.CST.Enum.forString(campos[i++]));

		// 2) pRedBCOutraUF
		if (StringUtils.isNotBlank(campos[i])) {
			icmsOutraUF.setPRedBCOutraUF(campos[i]);
		}
		i++;

		// 3) vBCOutraUF
		icmsOutraUF.setVBCOutraUF(campos[i++]);

		// 4) pICMSOutraUF
		icmsOutraUF.setPICMSOutraUF(campos[i++]);

		// 5) vICMSOutraUF
		icmsOutraUF.setVICMSOutraUF(campos[i++]);

		// 6) vICMSDeson
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			icmsOutraUF.setVICMSDeson(campos[i]);
		}
		i++;

		// 7) cBenef
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			icmsOutraUF.setCBenef(campos[i]);
		}
	}

	private void grupo14210(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "14210;CST?;indSN";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TImp.ICMSSN icmsSN;
		try {
			icmsSN = inf.getImp().getICMS().addNewICMSSN();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14210");
		}

		// 1) CST
		icmsSN.setCST(TImp.ICMSSN.CST.X_90);

		// 2) indSN
		icmsSN.setIndSN(TImp.ICMSSN.IndSN.X_1);
	}

	private void grupo14300(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "14300;vTotTrib?;infAdFisco?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// 1) vTotTrib
		int i = 1;
		if (StringUtils.isNotBlank(campos[i])) {
			inf.getImp().setVTotTrib(campos[i]);
		}

		// 2) infAdFisco
		try {
			// infAdFisco is campos[2], read without a length check and written even when empty.
			inf.getImp().setInfAdFisco(campos[++i]);
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14300");
		}
	}

	private void grupo14400(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "14400;vBCUFFim;pFCPUFFim;pICMSUFFim;pICMSInter;pICMSInterPart;VFCPUFFim;vICMSUFFim;vICMSUFIni";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.Imp.ICMSUFFim icmsUFFim = null;

		try {
			// 1) vBCUFFim
			int i = 1;
			// ICMSUFFim is added only when vBCUFFim is filled, and then all eight fields are
			// copied. Any exception inside, including a missing imp or a short line, is reported
			// as FalhaArquivoException.
			if (StringUtils.isNotBlank(campos[i])) {
				icmsUFFim = inf.getImp().addNewICMSUFFim();

				icmsUFFim.setVBCUFFim(campos[i++]);

				// 2) pFCPUFFim
				icmsUFFim.setPFCPUFFim(campos[i++]);

				// 3) pICMSUFFim
				icmsUFFim.setPICMSUFFim(campos[i++]);

				// 4) pICMSInter
				icmsUFFim.setPICMSInter(campos[i++]);

				// 5) pICMSInterPart
				icmsUFFim.setPICMSInterPart(campos[i++]);

				// 6) VFCPUFFim
				icmsUFFim.setVFCPUFFim(campos[i++]);

				// 7) vICMSUFFim
				icmsUFFim.setVICMSUFFim(campos[i++]);

				// 8) vICMSUFIni
				icmsUFFim.setVICMSUFIni(campos[i]);
			}
		} catch (Exception e) {
			throw new FalhaArquivoException("grupo 14300 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14400");
		}
	}

	private void grupo15000(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15000;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Creates infCTeNorm if absent; repeated 15000 lines reuse it.
		getInfCTeNorm();
	}

	private void grupo15100(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15100;vCarga?;proPred;xOutCat?;vCargaAverb?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.InfCarga infCarga;
		try {
			// Each 15100 line adds another infCarga, and 15110 writes to getInfCarga(), the first
			// one.
			infCarga = getInfCTeNorm().addNewInfCarga();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15100");
		}

		// 1) vCarga
		int i = 1;
		// vCarga is read without a length check; proPred is required, and only xOutCat and
		// vCargaAverb may be cut off the end.
		if (StringUtils.isNotBlank(campos[i])) {
			infCarga.setVCarga(campos[i]);
		}
		i++;

		// 2) proPred
		infCarga.setProPred(campos[i++]);

		// 3) xOutCat
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			infCarga.setXOutCat(campos[i]);
		}
		i++;

		// 4) vCargaAverb
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			infCarga.setVCargaAverb(campos[i]);
		}
	}

	private void grupo15110(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15110;cUnid;tpMed;qCarga";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.InfCarga.InfQ infQ;
		try {
			infQ = getInfCTeNorm().getInfCarga().addNewInfQ();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15110");
		}

		// 1) cUnid
		int i = 1;
		infQ.setCUnid(TCTe.InfCte.InfCTeNorm.InfCarga.InfQ.CUnid.Enum.forString(campos[i++]));

		// 2) tpMed
		infQ.setTpMed(campos[i++]);

		// 3) qCarga
		infQ.setQCarga(campos[i]);
	}

	private void grupo15200(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15200?;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Each 15200 line adds another infDoc. All document groups below go through getInfDoc(),
		// the first one.
		getInfCTeNorm().addNewInfDoc();
	}

	private void grupo15210(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15210;nRoma?;nPed?;mod;serie;nDoc;dEmi;vBC;vICMS;vBCST;vST;vProd;vNF;nCFOP;nPeso?;PIN?;dPrev?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// nPeso, PIN and dPrev are optional in value but read without length checks. The line
		// therefore needs all 17 entries, ending with two separators after nCFOP even when those
		// three are empty.
		TCTe.InfCte.InfCTeNorm.InfDoc.InfNF infNF = getInfCTeNorm().getInfDoc().addNewInfNF();

		// 1) nRoma
		int i = 1;
		if (StringUtils.isNotBlank(campos[i])) {
			infNF.setNRoma(campos[i]);
		}
		i++;

		// 2) nPed
		if (StringUtils.isNotBlank(campos[i])) {
			infNF.setNPed(campos[i]);
		}
		i++;

		// 3) mod
		infNF.setMod((TModNF.Enum.forString(campos[i++])));

		// 4) serie
		infNF.setSerie(campos[i++]);

		// 5) nDoc
		infNF.setNDoc(campos[i++]);

		// 6) dEmi
		infNF.setDEmi(campos[i++]);

		// 7) vBC
		infNF.setVBC(campos[i++]);

		// 8) vICMS
		infNF.setVICMS(campos[i++]);

		// 9) vBCST
		infNF.setVBCST(campos[i++]);

		// 10) vST
		infNF.setVST(campos[i++]);

		// 11) vProd
		infNF.setVProd(campos[i++]);

		// 12) vNF
		infNF.setVNF(campos[i++]);

		// 13) nCFOP
		infNF.setNCFOP(campos[i++]);

		// 14) nPeso
		if (StringUtils.isNotBlank(campos[i])) {
			infNF.setNPeso(campos[i]);
		}
		i++;

		// 15) PIN
		if (StringUtils.isNotBlank(campos[i])) {
			infNF.setPIN(campos[i]);
		}
		i++;

		// 16) dPrev
		if (StringUtils.isNotBlank(campos[i])) {
			infNF.setDPrev(campos[i]);
		}

	}

	private void grupo15212(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15212;tpUnidTransp;idUnidTransp;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Takes the infNF at sizeInfNF, the one added by the last 15210.
		TCTe.InfCte.InfCTeNorm.InfDoc.InfNF infNF = getInfCTeNorm().getInfDoc().getInfNFArray(sizeInfNF);

		TUnidadeTransp unidTransp = infNF.addNewInfUnidTransp();

		// 1) tpUnidTransp
		int i = 1;
		unidTransp.setTpUnidTransp(TtipoUnidTransp.Enum.forString(campos[i++]));

		// 2) idUnidTransp
		unidTransp.setIdUnidTransp(campos[i++]);

		// 3) qtdRat
		if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
			unidTransp.setQtdRat(campos[i]);
		}
	}

	private void grupo15214(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15214;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Both indexes come from the dispatcher: sizeInfNF for the note and sizeInfUnidTransp for
		// the unit added by the last 15212.
		TUnidadeTransp.LacUnidTransp lacUnidTransp = getInfCTeNorm().getInfDoc().getInfNFArray(sizeInfNF).getInfUnidTranspArray(sizeInfUnidTransp)
				.addNewLacUnidTransp();

		// 1) nLacre
		lacUnidTransp.setNLacre(campos[1]);
	}

	private void grupo15216(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15216;tpUnidCarga;idUnidCarga;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TUnidCarga unidCarga = getInfCTeNorm().getInfDoc().getInfNFArray(sizeInfNF).getInfUnidTranspArray(sizeInfUnidTransp).addNewInfUnidCarga();

		// 1) tpUnidCarga
		int i = 1;
		unidCarga.setTpUnidCarga(TtipoUnidCarga.Enum.forString(campos[i++]));

		// 2) idUnidCarga
		unidCarga.setIdUnidCarga(campos[i++]);

		// 3) qtdRat
		if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
			unidCarga.setQtdRat(campos[i]);
		}
	}

	private void grupo15218(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15218;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Walks note, transport unit and cargo unit by the three current indexes.
		TUnidCarga.LacUnidCarga lacUnidCarga = getInfCTeNorm().getInfDoc().getInfNFArray(sizeInfNF).getInfUnidTranspArray(sizeInfUnidTransp)
				.getInfUnidCargaArray(sizeInfUnidTranspInfUnidCarga).addNewLacUnidCarga();

		// 1) nLacre
		lacUnidCarga.setNLacre(campos[1]);
	}

	private void grupo15220(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15220;tpUnidCarga;dUnidCarga;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TUnidCarga unidCarga = getInfCTeNorm().getInfDoc().getInfNFArray(sizeInfNF).addNewInfUnidCarga();

		// 1) tpUnidCarga
		int i = 1;
		unidCarga.setTpUnidCarga(TtipoUnidCarga.Enum.forString(campos[i++]));

		// 2) dUnidCarga
		unidCarga.setIdUnidCarga(campos[i++]);

		// 3) qtdRat
		if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
			unidCarga.setQtdRat(campos[i]);
		}
	}

	private void grupo15222(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15222;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Cargo unit attached directly to the note, selected by sizeInfUnidCarga.
		TUnidCarga.LacUnidCarga lacUnidCarga = getInfCTeNorm().getInfDoc().getInfNFArray(sizeInfNF).getInfUnidCargaArray(sizeInfUnidCarga)
				.addNewLacUnidCarga();

		// 1) nLacre
		lacUnidCarga.setNLacre(campos[1]);
	}

	private void grupo15240(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15240;chave;PIN?;dPrev?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// PIN and dPrev are read without length checks, so the line needs four entries.
		TCTe.InfCte.InfCTeNorm.InfDoc.InfNFe infNFe = getInfCTeNorm().getInfDoc().addNewInfNFe();

		// 1) chave
		int i = 1;
		infNFe.setChave(campos[i++]);

		// 2) PIN
		if (StringUtils.isNotBlank(campos[i])) {
			infNFe.setPIN(campos[i]);
		}
		i++;

		// 3) dPrev
		if (StringUtils.isNotBlank(campos[i])) {
			infNFe.setDPrev(campos[i]);
		}
	}

	private void grupo15242(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15242;tpUnidTransp;idUnidTransp;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// The transport unit goes under the infNFe at sizeInfNFe, the one added by the last 15240.
		TUnidadeTransp unidTransp = getInfCTeNorm().getInfDoc().getInfNFeArray(sizeInfNFe).addNewInfUnidTransp();

		// 1) tpUnidTransp
		int i = 1;
		unidTransp.setTpUnidTransp(TtipoUnidTransp.Enum.forString(campos[i++]));

		// 2) idUnidTransp
		unidTransp.setIdUnidTransp(campos[i++]);

		// 3) qtdRat
		if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
			unidTransp.setQtdRat(campos[i]);
		}
	}

	private void grupo15244(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15244;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TUnidadeTransp.LacUnidTransp lacUnidTransp = getInfCTeNorm().getInfDoc().getInfNFeArray(sizeInfNFe).getInfUnidTranspArray(sizeInfUnidTransp)
				.addNewLacUnidTransp();

		// 1) nLacre
		lacUnidTransp.setNLacre(campos[1]);
	}

	private void grupo15246(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15246;tpUnidCarga;idUnidCarga;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Nested under the infNFe and transport unit currently indexed; sizeInfUnidTranspCarga
		// advances after this returns.
		TUnidCarga unidCarga = getInfCTeNorm().getInfDoc().getInfNFeArray(sizeInfNFe).getInfUnidTranspArray(sizeInfUnidTransp).addNewInfUnidCarga();

		// 1) tpUnidCarga
		int i = 1;
		unidCarga.setTpUnidCarga(TtipoUnidCarga.Enum.forString(campos[i++]));

		// 2) idUnidCarga
		unidCarga.setIdUnidCarga(campos[i++]);

		// 3) qtdRat
		if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
			unidCarga.setQtdRat(campos[i]);
		}
	}

	private void grupo15248(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15248;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TUnidCarga.LacUnidCarga lacUnidCarga = getInfCTeNorm().getInfDoc().getInfNFeArray(sizeInfNFe).getInfUnidTranspArray(sizeInfUnidTransp)
				.getInfUnidCargaArray(sizeInfUnidTranspCarga).addNewLacUnidCarga();

		// 1) nLacre
		lacUnidCarga.setNLacre(campos[1]);
	}

	private void grupo15250(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15250;tpUnidCarga;idUnidCarga;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Cargo unit attached directly to the current infNFe, outside any transport unit.
		TUnidCarga unidCarga = getInfCTeNorm().getInfDoc().getInfNFeArray(sizeInfNFe).addNewInfUnidCarga();

		// 1) tpUnidCarga
		int i = 1;
		unidCarga.setTpUnidCarga(TtipoUnidCarga.Enum.forString(campos[i++]));

		// 2) idUnidCarga
		unidCarga.setIdUnidCarga(campos[i++]);

		// 3) qtdRat
		if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
			unidCarga.setQtdRat(campos[i]);
		}
	}

	private void grupo15252(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15252;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TUnidCarga.LacUnidCarga lacUnidCarga = getInfCTeNorm().getInfDoc().getInfNFeArray(sizeInfNFe).getInfUnidCargaArray(sizeInfUnidCarga)
				.addNewLacUnidCarga();

		// 1) nLacre
		lacUnidCarga.setNLacre(campos[1]);
	}

	private void grupo15270(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15270;tpDoc;descOutros?;nDoc?;dEmi?;vDocFisc?;dPrev?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// descOutros, nDoc, dEmi, vDocFisc and dPrev are all read without length checks, so the
		// line needs seven entries.
		TCTe.InfCte.InfCTeNorm.InfDoc.InfOutros infOutros = getInfCTeNorm().getInfDoc().addNewInfOutros();

		// 1) tpDoc
		int i = 1;
		infOutros.setTpDoc(TCTe.InfCte.InfCTeNorm.InfDoc.InfOutros.TpDoc.Enum.forString(campos[i++]));

		// 2) descOutros
		if (StringUtils.isNotBlank(campos[i])) {
			infOutros.setDescOutros(campos[i]);
		}
		i++;

		// 3) nDoc
		if (StringUtils.isNotBlank(campos[i])) {
			infOutros.setNDoc(campos[i]);
		}
		i++;

		// 4) dEMi
		if (StringUtils.isNotBlank(campos[i])) {
			infOutros.setDEmi(campos[i]);
		}
		i++;

		// 5) vDocFisc
		if (StringUtils.isNotBlank(campos[i])) {
			infOutros.setVDocFisc(campos[i]);
		}
		i++;

		// 6) dPrev
		if (StringUtils.isNotBlank(campos[i])) {
			infOutros.setDPrev(campos[i]);
		}
	}

	private void grupo15272(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15272;tpUnidTransp;idUnidTransp;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Attaches to the infOutros at sizeInfOutros, the one added by the last 15270.
		TUnidadeTransp unidTransp = getInfCTeNorm().getInfDoc().getInfOutrosArray(sizeInfOutros).addNewInfUnidTransp();

		// 1) tpUnidTransp
		int i = 1;
		unidTransp.setTpUnidTransp(TtipoUnidTransp.Enum.forString(campos[i++]));

		// 2) idUnidTransp
		unidTransp.setIdUnidTransp(campos[i++]);

		// 3) qtdRat
		if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
			unidTransp.setQtdRat(campos[i]);
		}
	}

	private void grupo15274(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15274;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Only campos[1] is used, as the seal number of the current transport unit.
		TUnidadeTransp.LacUnidTransp lacUnidTransp = getInfCTeNorm().getInfDoc().getInfOutrosArray(sizeInfOutros).getInfUnidTranspArray(sizeInfUnidTransp)
				.addNewLacUnidTransp();

		// 1) nLacre
		lacUnidTransp.setNLacre(campos[1]);
	}

	private void grupo15276(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15276;tpUnidCarga;idUnidCarga;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TUnidCarga unidCarga = getInfCTeNorm().getInfDoc().getInfOutrosArray(sizeInfOutros).getInfUnidTranspArray(sizeInfUnidTransp).addNewInfUnidCarga();

		// 1) tpUnidCarga
		int i = 1;
		unidCarga.setTpUnidCarga(TtipoUnidCarga.Enum.forString(campos[i++]));

		// 2) idUnidCarga
		unidCarga.setIdUnidCarga(campos[i++]);

		// 3) qtdRat
		if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
			unidCarga.setQtdRat(campos[i]);
		}
	}

	private void grupo15278(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15278;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TUnidCarga.LacUnidCarga lacUnidCarga = getInfCTeNorm().getInfDoc().getInfOutrosArray(sizeInfOutros).getInfUnidTranspArray(sizeInfUnidTransp)
				.getInfUnidCargaArray(sizeInfUnidCarga).addNewLacUnidCarga();

		// 1) nLacre
		lacUnidCarga.setNLacre(campos[1]);
	}

	private void grupo15280(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15280;tpUnidCarga;idUnidCarga;qtdRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TUnidCarga unidCarga = getInfCTeNorm().getInfDoc().getInfOutrosArray(sizeInfOutros).addNewInfUnidCarga();

		// 1) tpUnidCarga
		int i = 1;
		unidCarga.setTpUnidCarga(TtipoUnidCarga.Enum.forString(campos[i++]));

		// 2) idUnidCarga
		unidCarga.setIdUnidCarga(campos[i++]);

		// 3) qtdRat
		if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
			unidCarga.setQtdRat(campos[i]);
		}
	}

	private void grupo15282(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15282;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// The cargo unit index here is sizeInfUnidCarga, the counter raised by 15280 lines.
		TUnidCarga.LacUnidCarga lacUnidCarga = getInfCTeNorm().getInfDoc().getInfOutrosArray(sizeInfOutros).getInfUnidCargaArray(sizeInfUnidCarga)
				.addNewLacUnidCarga();

		// 1) nLacre
		lacUnidCarga.setNLacre(campos[1]);
	}

	private void grupo15300(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15300;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		try {
			// Uses inf.getInfCTeNorm() directly, so an earlier group must have created infCTeNorm;
			// otherwise the null becomes FalhaArquivoException.
			inf.getInfCTeNorm().addNewDocAnt();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15300");
		}
	}

	private void grupo15310(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15310;CNPJouCPF;IE?;UF?;xNome";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt emiDoc;
		try {
			// Adds the emitter under getDocAnt(), the first docAnt.
			emiDoc = inf.getInfCTeNorm().getDocAnt().addNewEmiDocAnt();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15300 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15310");
		}

		// 1) CNPJouCPF
		int i = 1;
		// 14 characters give CNPJ, 11 give CPF, blank writes an empty CNPJ, anything else fails
		// the lot.
		if (!StringUtils.isWhitespace(campos[i])) {
			if (campos[i].length() == 14) {
				emiDoc.setCNPJ(campos[i]);
			} else if (campos[i].length() == 11) {
				emiDoc.setCPF(campos[i]);
			} else {
				throw new FalhaArquivoException("Campo CNPJ/CPF em '15310' nao contem valor valido: CNPJ (14 posicoes) ou CPF (11 posicoes).");
			}
		} else {
			emiDoc.setCNPJ("");
		}

		// 2) IE
		i++;
		if (StringUtils.isNotBlank(campos[i])) {
			emiDoc.setIE(campos[i]);
		}

		// 3) UF
		i++;
		if (StringUtils.isNotBlank(campos[i])) {
			emiDoc.setUF(TUf.Enum.forString(campos[i]));
		}

		// 4) xNome
		i++;
		emiDoc.setXNome(campos[i]);
	}

	private void grupo15320(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15320;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		try {
			inf.getInfCTeNorm().getDocAnt().getEmiDocAntArray(sizeEmiDocAnt).addNewIdDocAnt();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15310 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15320");
		}
	}

	private void grupo15321(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15321;tpDoc;serie;subser?;nDoc;dEmi";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntPap docPap;
		try {
			// The document is placed by both counters, sizeEmiDocAnt for the emitter and
			// sizeIDDocAnt for the idDocAnt.
			docPap = inf.getInfCTeNorm().getDocAnt().getEmiDocAntArray(sizeEmiDocAnt).getIdDocAntArray(sizeIDDocAnt).addNewIdDocAntPap();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15320 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15321");
		}

		// 1) tpDoc
		int i = 1;
		docPap.setTpDoc(TDocAssoc.Enum.forString(campos[i++]));

		// 2) serie
		docPap.setSerie(campos[i++]);

		// 3) subSer
		if (StringUtils.isNotBlank(campos[i])) {
			docPap.setSubser(campos[i]);
		}
		i++;

		// 4) nDoc
		docPap.setNDoc(campos[i++]);

		// 5) dEmi
		docPap.setDEmi(campos[i]);
	}

	private void grupo15322(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "15322;chCTE";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
		
		try {
			TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntEle docEle = inf.getInfCTeNorm().getDocAnt().getEmiDocAntArray(sizeEmiDocAnt).getIdDocAntArray(sizeIDDocAnt).addNewIdDocAntEle();
			
			// 1) chCTE
			docEle.setChCTe(campos[FIRST]);
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15320 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15322");
		}
	}
	
	private void grupo15900(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos
		// arquivos de exceção
		String estrutura = "15900;versaoModal";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
		
		LOG.info(new StringBuilder("versao do modal informada: ").append(campos[1]).toString());
		
		// infModal is created once and reused, so a second 15900 only overwrites versaoModal.
		if (inf.getInfCTeNorm().getInfModal() == null) {
			inf.getInfCTeNorm().addNewInfModal();
		}

		inf.getInfCTeNorm().getInfModal().setVersaoModal(campos[1]);
	}

	private void grupo16000(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "16000;RNTRC";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
		
		TCTe.InfCte.InfCTeNorm.InfModal.Rodo rodo;
		
		try {
			// Requires infModal from an earlier 15900.
			rodo = inf.getInfCTeNorm().getInfModal().addNewRodo();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 16000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16000");
		}
		
		// 1) RNTRC
		int i = 1;
		rodo.setRNTRC(campos[i]);
	}

	private void grupo16200(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "16200;serie?;nOcc;dEmi";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
		
		TCTe.InfCte.InfCTeNorm.InfModal.Rodo.Occ occ;

		try {
			occ = inf.getInfCTeNorm().getInfModal().getRodo().addNewOcc();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 16200 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16200");
		}

		int i = 1;

		// 1) serie
		if (StringUtils.isNotBlank(campos[i])) {
			occ.setSerie(campos[i]);
		}
		i++;

		// 2) nOCC
		occ.setNOcc(campos[i++]);
		
		// 3) dEmi
		occ.setDEmi(campos[i]);
	}

	private void grupo16210(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "16210;CNPJ;cInt?;IE;UF;fone?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
		
		TCTe.InfCte.InfCTeNorm.InfModal.Rodo.Occ.EmiOcc emiOcc;

		try {
			// The counter is checked before indexing, so an occ emitter cannot be added before any
			// occ exists.
			if (sizeRodoOcc < 0) {
				throw new FalhaArquivoException("grupo 16200 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16210");
			}
			
			emiOcc = inf.getInfCTeNorm().getInfModal().getRodo().getOccArray(sizeRodoOcc).addNewEmiOcc();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 16210 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16210");
		}

		int i = 1;

		// 1) CNPJ
		emiOcc.setCNPJ(campos[i++]);
		
		// 2) cInt
		if (StringUtils.isNotBlank(campos[i])) {
			emiOcc.setCInt(campos[i]);
		}
		i++;
		
		// 3) IE
		emiOcc.setIE(campos[i++]);

		// 4) UF
		emiOcc.setUF(TUf.Enum.forString(campos[i++]));

		// 5) fone
		if (campos.length > i && StringUtils.isNotBlank(campos[i])) {
			emiOcc.setFone(campos[i]);
		}
	}

	private void grupo17000(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "17000;nMinu?;nOCA?;dPrevAereo";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
		
		TCTe.InfCte.InfCTeNorm.InfModal.Aereo aereo;

		try {
			aereo = inf.getInfCTeNorm().getInfModal().addNewAereo();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15900 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 17000");
		}

		int i = 1;

		// 1) nMinu
		if (StringUtils.isNotBlank(campos[i])) {
			aereo.setNMinu(campos[i]);
		}
		i++;

		// 2) nOCA
		if (StringUtils.isNotBlank(campos[i])) {
			aereo.setNOCA(campos[i]);
		}
		i++;

		// 3) dPrevAereo
		aereo.setDPrevAereo(campos[i]);
	}

	private void grupo17100(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "17100;xDime?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
		
		try {
			inf.getInfCTeNorm().getInfModal().getAereo().addNewNatCarga().setXDime(campos[1]);
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 17000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 17200");
		}
	}

	private void grupo17110(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "17110;cInfManu?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
		
		try {
			// Each 17110 line appends one more cInfManu value to the natCarga of the aereo.
			inf.getInfCTeNorm().getInfModal().getAereo().getNatCarga().addCInfManu(TCTe.InfCte.InfCTeNorm.InfModal.Aereo.NatCarga.CInfManu.Enum.forString(campos[1]));
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 17200 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 17200");
		}
	}

	private void grupo17200(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "17200;CL;cTar?;vTar";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
		
		TCTe.InfCte.InfCTeNorm.InfModal.Aereo.Tarifa tarifa;

		try {
			tarifa = inf.getInfCTeNorm().getInfModal().getAereo().addNewTarifa();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 17000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 17100");
		}

		int i = 1;

		// 1) CL
		tarifa.setCL(campos[i++]);

		// 2) CTar
		if (StringUtils.isNotBlank(campos[i])) {
			tarifa.setCTar(campos[i]);
		}
		i++;

		// 3) vTar
		tarifa.setVTar(campos[i]);
	}

	private void grupo17300(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "17300;nONU;qTotEmb";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.InfModal.Aereo.Peri peri;
		
		try {
			peri = inf.getInfCTeNorm().getInfModal().getAereo().addNewPeri();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 19100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19110");
		}

		int i = 1;

		// 1) nONU
		peri.setNONU(campos[i++]);

		// 2) qTotEmb
		peri.setQTotEmb(campos[i]);
	}

	private void grupo17310(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "17310;qTotProd;uniAP";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.InfModal.Aereo.Peri.InfTotAP infTotAP;
		
		try {
			// Fills the peri at sizePeriAereo, the one added by the last 17300.
			infTotAP = inf.getInfCTeNorm().getInfModal().getAereo().getPeriArray(sizePeriAereo).addNewInfTotAP();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 19100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19110");
		}

		int i = 1;

		// 1) qTotProd
		infTotAP.setQTotProd(campos[i++]);

		// 2) uniAP
		infTotAP.setUniAP(TCTe.InfCte.InfCTeNorm.InfModal.Aereo.Peri.InfTotAP.UniAP.Enum.forString(campos[i]));
	}

	private void grupo18000(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "18000;vPrest;vAFRMM;xNavio;nViag?;direc;tpNav?;irin";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
		
		TCTe.InfCte.InfCTeNorm.InfModal.Aquav aquav;

		try {
			aquav = inf.getInfCTeNorm().getInfModal().addNewAquav();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15900 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18000");
		}

		int i = 1;

		// 1) vPrest
		aquav.setVPrest(campos[i++]);

		// 2) vAFRMM
		aquav.setVAFRMM(campos[i++]);

		// 3) xNavio
		aquav.setXNavio(campos[i++]);

		// 4) nViag
		if (StringUtils.isNotBlank(campos[i])) {
			aquav.setNViag(campos[i]);
		}
		i++;

		// 5) direc
		aquav.setDirec(TCTe.InfCte.InfCTeNorm.InfModal.Aquav.Direc.Enum.forString(campos[i++]));

		// 6) tpNav
		if (StringUtils.isNotBlank(campos[i])) {
			aquav.setTpNav(TCTe.InfCte.InfCTeNorm.InfModal.Aquav.TpNav.Enum.forString(campos[i]));
		}
		i++;

		// 7) irin
		aquav.setIrin(campos[i]);
	}

	private void grupo18050(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "18050;xBalsa";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
		
		try {
			// Each 18050 line adds one more balsa.
			inf.getInfCTeNorm().getInfModal().getAquav().addNewBalsa().setXBalsa(campos[1]);
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 18000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18050");
		}
	}

	private void grupo18100(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "18100;nCont";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		try {
			// Each 18100 line adds another detCont under aquav.
			inf.getInfCTeNorm().getInfModal().getAquav().addNewDetCont().setNCont(campos[1]);
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 18000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18100");
		}
	}

	private void grupo18110(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "18110;nLacre";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		try {
			inf.getInfCTeNorm().getInfModal().getAquav().getDetContArray(sizeDetContAquav).addNewLacre().setNLacre(campos[1]);
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 18100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18110");
		}
	}

	private void grupo18120(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "18120";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Requires infCTeNorm, infModal, aquav and the detCont at sizeDetContAquav to exist
		// already.
		inf.getInfCTeNorm().getInfModal().getAquav().getDetContArray(sizeDetContAquav).addNewInfDoc();
	}

	private void grupo18123(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "18123;serie;nDoc;unidRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		try {
			TCTe.InfCte.InfCTeNorm.InfModal.Aquav.DetCont.InfDoc.InfNF infNF = inf.getInfCTeNorm().getInfModal().getAquav().getDetContArray(sizeDetContAquav).getInfDoc().addNewInfNF();

			int i = 1;

			// 1) serie
			infNF.setSerie(campos[i++]);

			// 2) nDoc
			infNF.setNDoc(campos[i++]);

			// 3) unidRat
			if (StringUtils.isNotBlank(campos[i])) {
				infNF.setUnidRat(campos[i]);
			}
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 18120 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18123");
		}
	}

	private void grupo18126(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "18126;chave;unidRat?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		try {
			TCTe.InfCte.InfCTeNorm.InfModal.Aquav.DetCont.InfDoc.InfNFe infNFe = inf.getInfCTeNorm().getInfModal().getAquav().getDetContArray(sizeDetContAquav).getInfDoc().addNewInfNFe();

			int i = 1;

			// 1) chave
			infNFe.setChave(campos[i++]);

			// 2) unidRat
			if (StringUtils.isNotBlank(campos[i])) {
				infNFe.setUnidRat(campos[i]);
			}
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 18120 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18123");
		}
	}

	private void grupo19000(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "19000;tpTraf;fluxo";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.InfModal.Ferrov ferrov;

		try {
			ferrov = inf.getInfCTeNorm().getInfModal().addNewFerrov();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 15900 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19000");
		}

		int i = 1;

		// 1) tpTraf
		ferrov.setTpTraf(TCTe.InfCte.InfCTeNorm.InfModal.Ferrov.TpTraf.Enum.forString(campos[i++]));

		// 2) fluxo
		ferrov.setFluxo(campos[i]);
	}

	/**
	 * Only logs; no element is added and the fields are not validated.
	 */
	private void grupo19050() {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "19050;respFat;ferrEmi";
		LOG.info(new StringBuilder("Grupo ").append(estrutura).append(" foi depreciado no CT-e v3.00").toString());
	}

	private void grupo19100(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "19100;respFat;ferrEmi;vFrete;chCTeFerroOrigem?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.InfModal.Ferrov.TrafMut trafMut;

		try {
			trafMut = inf.getInfCTeNorm().getInfModal().getFerrov().addNewTrafMut();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 19000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19100");
		}

		int i = 1;

		// 1) respFat
		trafMut.setRespFat(TCTe.InfCte.InfCTeNorm.InfModal.Ferrov.TrafMut.RespFat.Enum.forString(campos[i++]));

		// 2) ferrEmi
		trafMut.setFerrEmi(TCTe.InfCte.InfCTeNorm.InfModal.Ferrov.TrafMut.FerrEmi.Enum.forString(campos[i++]));

		// 3) vFrete
		trafMut.setVFrete(campos[i++]);

		// 4) chCTeFerroOrigem
		if (StringUtils.isNotBlank(campos[i])) {
			trafMut.setChCTeFerroOrigem(campos[i]);
		}
	}

	private void grupo19110(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "19100;CNPJ;cInt?;IE?;xNome";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.InfModal.Ferrov.TrafMut.FerroEnv ferEnv;

		try {
			ferEnv = inf.getInfCTeNorm().getInfModal().getFerrov().getTrafMut().addNewFerroEnv();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 19000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19100");
		}

		int i = 1;

		// 1) CNPJ
		ferEnv.setCNPJ(campos[i++]);

		// 2) cInt
		if (StringUtils.isNotBlank(campos[i])) {
			ferEnv.setCInt(campos[i]);
		}
		i++;

		// 3) IE
		if (StringUtils.isNotBlank(campos[i])) {
			ferEnv.setIE(campos[i]);
		}
		i++;

		// 4) xNome
		ferEnv.setXNome(campos[i]);
	}

	private void grupo19111(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "19110;xLgr;nro?;xCpl?;xBairro?;cMun;xMun;CEP;UF";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TEnderFer endFer;

		try {
			endFer = inf.getInfCTeNorm().getInfModal().getFerrov().getTrafMut().getFerroEnvArray(sizeFerrovEnv).addNewEnderFerro();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 19100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19111");
		}

		int i = 1;

		// 1) xLgr
		endFer.setXLgr(campos[i++]);

		// 2) nro
		if (StringUtils.isNotBlank(campos[i])) {
			endFer.setNro(campos[i]);
		}
		i++;

		// 3) xCpl
		if (StringUtils.isNotBlank(campos[i])) {
			endFer.setXCpl(campos[i]);
		}
		i++;

		// 4) xBairro
		if (StringUtils.isNotBlank(campos[i])) {
			endFer.setXBairro(campos[i]);
		}
		i++;

		// 5) cMun
		endFer.setCMun(campos[i++]);

		// 6) xMun
		endFer.setXMun(campos[i++]);

		// 7) CEP
		endFer.setCEP(campos[i++]);

		// 8) UF
		endFer.setUF(TUf.Enum.forString(campos[i]));
	}

	/**
	 * Only logs; no element is added and the fields are not read.
	 */
	private void grupo19300() {
		LOG.info("Não existe mais a possibilidade de informar Detalhes dos vagões (detVag) no Ct-e 3.00");
	}

	private void grupo20000(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "20000;vTar?;dIni;dFim";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
		
		// Requires infModal from an earlier 15900.
		TCTe.InfCte.InfCTeNorm.InfModal.Duto duto = inf.getInfCTeNorm().getInfModal().addNewDuto();

		int i = 1;

		// 1) vTar
		if (StringUtils.isNotBlank(campos[i])) {
			duto.setVTar(campos[i]);
		}
		i++;

		// 2) dIni
		duto.setDIni(campos[i++]);

		// 3) dFim
		duto.setDFim(campos[i]);
	}

	private void grupo20500(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "20500;COTM;indNegociavel";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.InfModal.Multimodal multimodal;

		try {
			multimodal = inf.getInfCTeNorm().getInfModal().addNewMultimodal();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 19100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 20500");
		}

		int i = 1;

		// 1) COTM
		multimodal.setCOTM(campos[i++]);

		// 2) indNegociavel
		multimodal.setIndNegociavel(TCTe.InfCte.InfCTeNorm.InfModal.Multimodal.IndNegociavel.Enum.forString(campos[i]));
	}

	private void grupo20510(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "20510;xSeg;CNPJ;nApol;nAver";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.InfModal.Multimodal.Seg seg;
		TCTe.InfCte.InfCTeNorm.InfModal.Multimodal.Seg.InfSeg infSeg;

		try {
			// Each 20510 line adds a new seg with one infSeg: xSeg and CNPJ go on infSeg, nApol
			// and nAver on seg.
			seg = inf.getInfCTeNorm().getInfModal().getMultimodal().addNewSeg();
			infSeg = seg.addNewInfSeg();
		} catch (NullPointerException e) {
			throw new FalhaArquivoException("grupo 20500 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 20510");
		}

		int i = 1;

		// 1) xSeg
		infSeg.setXSeg(campos[i++]);

		// 2) CNPJ
		infSeg.setCNPJ(campos[i++]);

		// 3) nApol
		seg.setNApol(campos[i++]);

		// 4) nAver
		seg.setNAver(campos[i]);
	}

	private void grupo21000() {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "21000;nONU;xNomeAE?;xClaRisco?;grEmb?;qTotProd;qVolTipo?;pontoFulgor?";
		LOG.info(new StringBuilder("Grupo ").append(estrutura).append(" depreciado no CT-e v3.00").toString());
	}

	private void grupo22000(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "22000;chassi;cCor;xCor;cMod;vUnit;vFrete";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
		
		// Requires infCTeNorm to exist; each line adds another veicNovos.
		TCTe.InfCte.InfCTeNorm.VeicNovos veicNovos = inf.getInfCTeNorm().addNewVeicNovos();

		int i = 1;

		// 1) chassi
		veicNovos.setChassi(campos[i++]);

		// 2) cCor
		veicNovos.setCCor(campos[i++]);

		// 3) xCor
		veicNovos.setXCor(campos[i++]);

		// 4) cMod
		veicNovos.setCMod(campos[i++]);

		// 5) vUnit
		veicNovos.setVUnit(campos[i++]);

		// 6) vFrete
		veicNovos.setVFrete(campos[i]);
	}

	private void grupo22050(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "22000;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// cobr must exist before 22052 and 22056. Each 22050 adds another, and those groups use
		// getCobr(), the first one.
		inf.getInfCTeNorm().addNewCobr();
	}
	
	private void grupo22052(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "22052;nFat?;vOrig?;vDesc?;vLiq?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.Cobr cobr = inf.getInfCTeNorm().getCobr();
		// Every 22052 line adds a fat even when all four fields are blank. Each field must be
		// present in the line.
		TCTe.InfCte.InfCTeNorm.Cobr.Fat fat = cobr.addNewFat();

		int i = 1;

		// 1) nFat
		if (StringUtils.isNotBlank(campos[i])) {
			fat.setNFat(campos[i]);
		}
		i++;

		// 2) vOrig
		if (StringUtils.isNotBlank(campos[i])) {
			fat.setVOrig(campos[i]);
		}
		i++;

		// 3) vDesc
		if (StringUtils.isNotBlank(campos[i])) {
			fat.setVDesc(campos[i]);
		}
		i++;

		// 4) vLiq
		if (StringUtils.isNotBlank(campos[i])) {
			fat.setVLiq(campos[i]);
		}
	}

	private void grupo22056(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "22056;nDup?;dVenc?;vDup?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		TCTe.InfCte.InfCTeNorm.Cobr cobr = inf.getInfCTeNorm().getCobr();
		// Every 22056 line adds a dup even when all three fields are blank.
		TCTe.InfCte.InfCTeNorm.Cobr.Dup dup = cobr.addNewDup();

		int i = 1;

		// 1) nDup
		if (StringUtils.isNotBlank(campos[i])) {
			dup.setNDup(campos[i]);
		}
		i++;

		// 2) dVenc
		if (StringUtils.isNotBlank(campos[i])) {
			dup.setDVenc(campos[i]);
		}
		i++;

		// 3) vDup
		if (StringUtils.isNotBlank(campos[i])) {
			dup.setVDup(campos[i]);
		}
	}

	private void grupo22100(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "22100;chCTe;IndAlteraToma?";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		int i = 1;

		// 1) chCTe
		getInfCteSub().setChCte(campos[i++]);

		// 2) IndAlteraToma
		if (StringUtils.isNotBlank(campos[i])) {
			// Any non-blank value sets IndAlteraToma to 1; the text is ignored.
			getInfCteSub().setIndAlteraToma(TCTe.InfCte.InfCTeNorm.InfCteSub.IndAlteraToma.X_1);
		}
	}

	private void grupo22109(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo
		// e qualquer alteração nos arquivos de exceções.
		String estrutura = "22109;refCteAnu";
		// Validated, then only logged; nothing is added.
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		LOG.info(new StringBuilder("Grupo ").append(estrutura).append(" foi depreciada no CT-e v4.00.").toString());
	}

	private void grupo22110() {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo
		// e qualquer alteração nos arquivos de exceções.
		String estrutura = "22110;";
		LOG.info(new StringBuilder("Grupo ").append(estrutura).append(" foi depreciada no CT-e v4.00.").toString());
	}

	private void grupo22111() {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo
		// e qualquer alteração nos arquivos de exceções.
		String estrutura = "22111;refNFe";
		LOG.info(new StringBuilder("Grupo ").append(estrutura).append(" foi depreciada no CT-e v4.00.").toString());
	}

	private void grupo22112() {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo
		// e qualquer alteração nos arquivos de exceções.
		String estrutura = "22112;CNPJouCPF;mod;serie;subserie?;nro;valor;dEmi";
		LOG.info(new StringBuilder("Grupo ").append(estrutura).append(" foi depreciada no CT-e v4.00.").toString());
	}

	private void grupo22113() {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo
		// e qualquer alteração nos arquivos de exceções.
		String estrutura = "22113;refCTe";
		LOG.info(new StringBuilder("Grupo ").append(estrutura).append(" foi depreciada no CT-e v4.00.").toString());
	}

	private void grupo22120() {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo
		// e qualquer alteração nos arquivos de exceções.
		String estrutura = "22113;refCteAnu";
		LOG.info(new StringBuilder("Grupo ").append(estrutura).append(" foi depreciada no CT-e v3.00. Agora é definido no grupo 22109").toString());
	}

	private void grupo22200(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "22200;XObs";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Each 22200 line adds another infGlobalizado, creating infCTeNorm if needed.
		getInfCTeNorm().addNewInfGlobalizado().setXObs(campos[1]);
	}

	private void grupo22300(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "22300;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		getInfCTeNorm().addNewInfServVinc();
	}

	private void grupo22310(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "22310;";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// The multimodal CT-e key is taken from campos[1]. Requires infServVinc from an earlier
		// 22300.
		getInfCTeNorm().getInfServVinc().addNewInfCTeMultimodal().setChCTeMultimodal(campos[1]);
	}

	private void grupo23000(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo e qualquer alteração nos arquivos de exceção
		String estrutura = "23000;chCTe";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Creates infCteComp on first use; another 23000 overwrites the key.
		getInfCteComp().setChCTe(campos[1]);
	}

	private void grupo25000() {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo
		// e qualquer alteração nos arquivos de exceção.
		String estrutura = "25000;chCte;dEMi";
		LOG.info(new StringBuilder("Grupo ").append(estrutura).append(" foi depreciada no CT-e v4.00.").toString());
	}

	private void grupo25500(String[] campos) throws FalhaArquivoException {
		// Variavel estrutura utilizada somente para detalhamento da estrutura grupo
		// e qualquer alteração nos arquivos de exceção.
		String estrutura = "25500;CNPJouCPF";
		ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

		// Every 25500 line adds an autXML element, even when the document field is blank.
		TCTe.InfCte.AutXML autXML = inf.addNewAutXML();

		// 1) CNPJouCFP
		if (StringUtils.isNotBlank(campos[1])) {
			if (campos[1].length() == 14) {
				autXML.setCNPJ(campos[1]);
			} else if (campos[1].length() == 11) {
				autXML.setCPF(campos[1]);
			} else {
				throw new FalhaArquivoException(new StringBuilder("Campo CNPJ/CPF em '25500' nao contem valor valido: CNPJ (14 posicoes) ou CPF (11 posicoes). (").append(campos[1]).append(")").toString());
			}
		}
	}
}
