/*
 * Converts a semicolon-separated NDDigital text batch into the XML of a CT-e 3.00 lote that holds
 * one CTe. converter splits the text into lines, parses the numeric code in the first field of
 * each line and passes the fields to the matching grupo method. That method checks the fields
 * against a structure string and writes them into an XmlBeans tree that the instance builds at
 * construction. Child groups find their parent through cached lazy getters, through the tree's own
 * getters, or through index counters that converter moves between calls, so parent lines must come
 * before their children. After the last line, ConversorCTeUtil receives the finished infCte and
 * the document is serialized to a string.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd.util;

import br.com.zenmeren.conversor.cte.ConversorCTeUtil;
import br.com.zenmeren.conversor.txt.FalhaArquivoException;
import br.com.zenmeren.cte3_00.EnviCTeDocument;
import br.com.zenmeren.cte3_00.TAmb;
import br.com.zenmeren.cte3_00.TCRT;
import br.com.zenmeren.cte3_00.TCTe;
import br.com.zenmeren.cte3_00.TCodUfIBGE;
import br.com.zenmeren.cte3_00.TDocAssoc;
import br.com.zenmeren.cte3_00.TEndeEmi;
import br.com.zenmeren.cte3_00.TEnderFer;
import br.com.zenmeren.cte3_00.TEndereco;
import br.com.zenmeren.cte3_00.TEnviCTe;
import br.com.zenmeren.cte3_00.TFinCTe;
import br.com.zenmeren.cte3_00.TImp;
import br.com.zenmeren.cte3_00.TModCT;
import br.com.zenmeren.cte3_00.TModDoc;
import br.com.zenmeren.cte3_00.TModNF;
import br.com.zenmeren.cte3_00.TModTransp;
import br.com.zenmeren.cte3_00.TUFSemEX;
import br.com.zenmeren.cte3_00.TUf;
import br.com.zenmeren.cte3_00.TUnidCarga;
import br.com.zenmeren.cte3_00.TUnidadeTransp;
import br.com.zenmeren.cte3_00.TtipoUnidCarga;
import br.com.zenmeren.cte3_00.TtipoUnidTransp;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.util.Texto;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Responsavel por efetuar a conversao de um arquivo TXT NDDigital para o XML
 * de envio de lote do CT-e, versao 3.00 do layout.
 * <p/>
 * Cada linha do arquivo e um grupo, identificado pelo primeiro campo, e
 * convertido pelo metodo 'grupoNNNNN' correspondente.
 */
public class ConversorLoteCTeV3_00 {

  /**
   * Log4j logger. Besides the 14000 failure, it records the modal version read in 15900 and the
   * structure of each group that is still accepted but no longer converted.
   */
  private final static Logger log = Logger.getLogger(ConversorLoteCTeV3_00.class);

  /**
   * Index of the first data field, because campos[0] always holds the group code.
   */
  private static final int FIRST = 1;
  /**
   * Escaped semicolon, passed only to validarCamposObrigatorios together with each structure
   * string. converter splits the data lines itself, on a literal ';' with splitPreserveAllTokens.
   */
  private static final String SEPARADOR = "\\;";

  /**
   * The enviCTe document and the envi, inf and ide chain below are built with the instance, so the
   * output always has exactly one CTe with one infCte and one ide, whichever groups the file
   * holds. Nothing in the class clears this tree, the cached parts or the counters at the start of
   * converter, so each lote needs a new converter instance.
   */
  private final EnviCTeDocument enviDoc = EnviCTeDocument.Factory.newInstance();
  private final TEnviCTe envi = enviDoc.addNewEnviCTe();
  private final TCTe.InfCte inf = envi.addNewCTe().addNewInfCte();

  /**
   * ide exists from construction, so the groups that write straight to it (11100, 11110 and 11200)
   * need no earlier parent line.
   */
  private final TCTe.InfCte.Ide ide = inf.addNewIde();

  /**
   * Tomador block, created on first use. Groups 11120 and 11121 both reach it through getToma4, so
   * the address from 11121 lands in the same toma4 as the identity from 11120. A 11121 line with
   * no 11120 before it still creates a toma4, which then holds only the address.
   */
  private TCTe.InfCte.Ide.Toma4 toma4;

  private TCTe.InfCte.Ide.Toma4 getToma4() {
    if (toma4 == null) {
      toma4 = ide.addNewToma4();
    }
    return toma4;
  }

  /**
   * Cached compl element. getFluxo, getEntrega and the groups 11300, 11340 and 11350 all reach it
   * through getCompl, so there is one compl however many of those lines appear. It is missing from
   * the XML unless one of them actually calls the getter.
   */
  private TCTe.InfCte.Compl compl;

  private TCTe.InfCte.Compl getCompl() {
    if (compl == null) {
      compl = inf.addNewCompl();
    }
    return compl;
  }

  /**
   * Created by the first filled 11310 field or the first 11311 passenger. Because it goes through
   * getCompl, creating fluxo also creates compl.
   */
  private TCTe.InfCte.Compl.Fluxo fluxo;

  private TCTe.InfCte.Compl.Fluxo getFluxo() {
    if (fluxo == null) {
      fluxo = getCompl().addNewFluxo();
    }
    return fluxo;
  }

  /**
   * Shared by groups 11320 to 11329, so each date line and each hour line adds its own child to
   * the same entrega.
   */
  private TCTe.InfCte.Compl.Entrega entrega;

  private TCTe.InfCte.Compl.Entrega getEntrega() {
    if (entrega == null) {
      entrega = getCompl().addNewEntrega();
    }
    return entrega;
  }

  /**
   * Remetente filled by 12100. Group 12110 reads it back with inf.getRem instead of this cache.
   * That gives the same element once 12100 has run, and null before it.
   */
  private TCTe.InfCte.Rem rem;

  private TCTe.InfCte.Rem getRem() {
    if (rem == null) {
      rem = inf.addNewRem();
    }
    return rem;
  }

  /**
   * infCTeNorm, created on first use. Groups that call getInfCTeNorm create it on demand. Groups
   * that call inf.getInfCTeNorm, such as 15300, 15900 and the modal and vehicle groups, read it
   * from the tree and get null until 15000 or an earlier getter call has created it.
   */
  private TCTe.InfCte.InfCTeNorm infCTeNorm;

  private TCTe.InfCte.InfCTeNorm getInfCTeNorm() {
    if (infCTeNorm == null) {
      infCTeNorm = inf.addNewInfCTeNorm();
    }
    return infCTeNorm;
  }

  /**
   * Filled only by 23000 and created on that first call, so a file without 23000 has no
   * infCteComp.
   */
  private TCTe.InfCte.InfCteComp infCteComp;

  private TCTe.InfCte.InfCteComp getInfCteComp() {
    if (infCteComp == null) {
      infCteComp = inf.addNewInfCteComp();
    }
    return infCteComp;
  }

  /**
   * Filled only by 25000 and created on that first call.
   */
  private TCTe.InfCte.InfCteAnu infCteAnu;

  private TCTe.InfCte.InfCteAnu getInfCteAnu() {
    if (infCteAnu == null) {
      infCteAnu = inf.addNewInfCteAnu();
    }
    return infCteAnu;
  }
  /**
   * Substitution block under infCTeNorm, shared by 22100 to 22113. Getting it for the first time
   * also creates infCTeNorm if it is still missing.
   */
  private TCTe.InfCte.InfCTeNorm.InfCteSub infCteSub;

  private TCTe.InfCte.InfCTeNorm.InfCteSub getInfCteSub() {
    if (infCteSub == null) {
      infCteSub = getInfCTeNorm().addNewInfCteSub();
    }
    return infCteSub;
  }

  /**
   * Index counters for repeatable elements. Each starts at -1, meaning nothing added yet.
   * converter changes them around the grupo calls, mostly just after the matching add, so a
   * counter holds the index of the newest element. The child groups pass it to the XmlBeans
   * get...Array(int) getters to reach that element. Counters that track nesting go back to -1 when
   * a new parent starts.
   */
  private Integer sizeRodoVeic = -1;
  private Integer sizeEmiDocAnt = -1;
  private Integer sizeIDDocAnt = -1;
  private Integer sizeRodoOcc = -1;
  private Integer sizeFerrovEnv = -1;
  private Integer sizeFerrovDetVAG = -1;
  private Integer sizePeriAereo = -1;
  private Integer sizeDetContAquav = -1;
  private Integer sizeDetContLacreAquav = -1;
  private Integer sizeInfDoc = -1;
  private Integer sizeInfNF = -1;
  private Integer sizeInfUnidTransp = -1;
  private Integer sizeUnidTranspCarga = -1;
  private Integer sizeInfUnidTranspInfUnidCarga = -1;
  private Integer sizeInfUnidCarga = -1;
  private Integer sizeInfUnidTranspCarga = -1;
  private Integer sizeInfOutros = -1;

  //------------------------------------------------------------------
  // Dados da CTe - TXT
  //------------------------------------------------------------------

  /**
   * Converte o conteudo Txt do NDDigital para o XML do lote de envio (EnviCTe).
   * Retorna null se o conteudo estiver em branco.
   */
  public String converter(String conteudoLote) throws FalhaArquivoException {

    String[] linhas;

    // split never returns null, so the second test only assigns linhas. The pattern takes any run
    // of CR and LF characters as one break, so CRLF files and empty lines in the middle give no
    // empty entries. A break at the very start still gives an empty first entry, which the blank
    // check below skips.
    if ((!StringUtils.isBlank(conteudoLote))
        && ((linhas = conteudoLote.split("[\\r\\n]+")) != null)) {

      for (int i = 0; i < linhas.length; i++) {

        // Lines holding only spaces are skipped instead of being parsed as a group.
        if (StringUtils.isBlank(linhas[i])) {
          continue;
        }

        // Empty fields are kept, so each field stays at a fixed index even when an optional value
        // is left out. For example, "15240;KEY;;" gives four entries: the code, KEY and two empty
        // strings. A line cut short gives fewer entries, which is why the grupo methods check
        // campos.length before reading the optional trailing fields.
        String[] campos = StringUtils.splitPreserveAllTokens(linhas[i], ";");

        String grupo = campos[0];
        // parseInt accepts the zero-padded codes, so "00000" becomes 0 and "00001" becomes 1. A
        // code that is not a number throws NumberFormatException instead of FalhaArquivoException.
        int grupoAsInt = Integer.parseInt(grupo);
        // The order of the cases carries no meaning, but the order of the lines does, because most
        // groups attach to an element that an earlier line created or that a counter points at.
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
          case 12120:
            break;
          // Vide grupo 12110. Ignorar Grupo 12120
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
          case 12420:
            break;
          // Vide grupo 12410. Ignorar Grupo 12420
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
            sizeInfDoc = sizeInfDoc + 1;
            grupo15200(campos);
            break;
          case 15210:
            grupo15210(campos);
            sizeInfNF = sizeInfNF + 1;
            sizeInfUnidTransp = -1;
            sizeInfUnidCarga = -1;
            break;
          case 15212:
            // The unit attaches to the infNF from the latest 15210 line. sizeInfUnidTransp advances
            // afterwards, so the 15214 and 15216 lines that follow address the unit just added.
            grupo15212(campos);
            sizeInfUnidTransp = sizeInfUnidTransp + 1;
            sizeInfUnidTranspInfUnidCarga = -1;
            break;
          case 15214:
            grupo15214(campos);
            break;
          case 15216:
            sizeUnidTranspCarga = sizeUnidTranspCarga + 1;
            grupo15216(campos);
            // Moved after the call, so a following 15218 seal goes to the cargo unit just added
            // inside the current transport unit. Each new 15212 sets this counter back to -1.
            sizeInfUnidTranspInfUnidCarga = sizeInfUnidTranspInfUnidCarga + 1;
            break;
          case 15218:
            grupo15218(campos);
            break;
          case 15220:
            grupo15220(campos);
            // Advanced after the call, so a following 15222 line seals the cargo unit just added
            // directly under the infNF. The same counter also serves 15252, 15278 and 15282.
            sizeInfUnidCarga = sizeInfUnidCarga + 1;
            break;
          case 15222:
            grupo15222(campos);
            break;
          case 15240:
            grupo15240(campos);
            // Same scheme as 15210, applied to the infNFe list: sizeInfNFe points at the newest
            // infNFe, and that document's unit counters start again at -1.
            sizeInfNFe = sizeInfNFe + 1;
            sizeInfUnidTransp = -1;
            sizeInfUnidCarga = -1;
            break;
          case 15242:
            grupo15242(campos);
            // Here 15242 resets sizeInfUnidTranspCarga, so the pair 15246 and 15248 counts cargo
            // units inside each infNFe transport unit separately from the infNF path.
            sizeInfUnidTransp = sizeInfUnidTransp + 1;
            sizeInfUnidTranspCarga = -1;
            break;
          case 15244:
            grupo15244(campos);
            break;
          case 15246:
            grupo15246(campos);
            // Moved after the add, so 15248 seals the cargo unit just placed in the current infNFe
            // transport unit.
            sizeInfUnidTranspCarga = sizeInfUnidTranspCarga + 1;
            break;
          case 15248:
            grupo15248(campos);
            break;
          case 15250:
            grupo15250(campos);
            // Cargo units placed directly under the infNFe are counted by sizeInfUnidCarga. 15240
            // resets it, and 15252 reads it to seal the newest of these units.
            sizeInfUnidCarga = sizeInfUnidCarga + 1;
            break;
          case 15252:
            grupo15252(campos);
            break;
          case 15270:
            grupo15270(campos);
            // Opens a new infOutros. Its transport and cargo counters start over, in the same way
            // as for infNF and infNFe.
            sizeInfOutros = sizeInfOutros + 1;
            sizeInfUnidTransp = -1;
            sizeInfUnidCarga = -1;
            break;
          case 15272:
            grupo15272(campos);
            sizeInfUnidTransp = sizeInfUnidTransp + 1;
            // In the infOutros path, both cargo lists are indexed with sizeInfUnidCarga: the one
            // under a transport unit (filled by 15276) and the one directly under the document
            // (filled by 15280). 15272 sets that counter back to -1 for each new transport unit.
            sizeInfUnidCarga = -1;
            break;
          case 15274:
            grupo15274(campos);
            break;
          case 15276:
            grupo15276(campos);
            sizeInfUnidCarga = sizeInfUnidCarga + 1;
            break;
          case 15278:
            grupo15278(campos);
            break;
          case 15280:
            grupo15280(campos);
            sizeInfUnidCarga = sizeInfUnidCarga + 1;
            break;
          case 15282:
            grupo15282(campos);
            break;
          case 15300:
            grupo15300(campos);
            break;
          case 15310:
            grupo15310(campos);
            // On a new emitter, the idDocAnt counter goes back to -1. sizeEmiDocAnt then moves to
            // the emitter just added, which 15320 to 15322 address.
            sizeIDDocAnt = -1;
            sizeEmiDocAnt = sizeEmiDocAnt + 1;
            break;
          case 15320:
            grupo15320(campos);

            sizeIDDocAnt = sizeIDDocAnt + 1;
            break;
          case 15321:
            grupo15321(campos);
            break;
          case 15322:
            grupo15322(campos);
            break;
          case 15400:
            grupo15400(campos);
            break;
          case 15900:
            grupo15900(campos);
            break;
          case 16000:
            grupo16000(campos);
            break;
          case 16200:
            grupo16200(campos);
            // Points at the occ just added. grupo16210 refuses to run while this counter is still
            // -1.
            sizeRodoOcc = sizeRodoOcc + 1;
            break;
          case 16210:
            grupo16210(campos);
            break;
          case 16300:
            grupo16300(campos);
            break;
          case 16400:
            grupo16400(campos);
            sizeRodoVeic = sizeRodoVeic + 1;
            break;
          case 16410:
            grupo16410(campos);
            break;
          case 16500:
            grupo16500(campos);
            break;
          case 16600:
            grupo16600(campos);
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
          case 17210:
            grupo17210(campos);
            break;
          case 17220:
            grupo17220(campos);
            break;
          case 17300:
            grupo17300(campos);
            // Points at the peri just added, which 17310 then extends with its totals.
            sizePeriAereo = sizePeriAereo + 1;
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
            // Each 18100 adds a detCont. Groups 18110, 18120, 18123 and 18126 all address the
            // newest one through this counter, which no line resets.
            sizeDetContAquav = sizeDetContAquav + 1;
            break;
          case 18110:
            grupo18110(campos);
            sizeDetContLacreAquav = sizeDetContLacreAquav + 1;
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
            grupo19050(campos);
            break;
          case 19100:
            grupo19100(campos);
            break;
          case 19110:
            grupo19110(campos);
            // Group 19111 writes the address of the ferroEnv at this index, so each 19111 line
            // must follow the 19110 line it belongs to.
            sizeFerrovEnv = sizeFerrovEnv + 1;
            break;
          case 19111:
            grupo19111(campos);
            break;
          case 19300:
            grupo19300(campos);
            sizeFerrovDetVAG = sizeFerrovDetVAG + 1;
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
            grupo21000(campos);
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
            grupo22110(campos);
            break;
          case 22111:
            grupo22111(campos);
            break;
          case 22112:
            grupo22112(campos);
            break;
          case 22113:
            grupo22113(campos);
            break;
          case 22120:
            grupo22120(campos);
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
            grupo25000(campos);
            break;
          case 25500:
            grupo25500(campos);
            break;
          // An unlisted code aborts the conversion with no partial result. The message repeats the
          // first field exactly as it was written, padding included.
          default:
            throw new FalhaArquivoException(String.format(
                "Grupo %s nao reconhecido pelo conversor NDDigital.", grupo));
        }
      }

      // Runs only after every line has been applied, so ConversorCTeUtil sees the complete infCte.
      ConversorCTeUtil.getInstance().mergeEmailsEnvioAutomatico(inf);

      // Serializes the whole enviCTe document, including every element the grupo methods added to
      // the instance fields.
      return XmlBeanUtil.xmlText(enviDoc);
    }
    // Reached only when the input is null, empty or made only of whitespace.
    return null;
  }

  private void grupo00000(String[] campos) throws FalhaArquivoException {
    String estrutura = "00000;versao;tpOperacao?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Only versao is copied, and it goes onto the enviCTe element. tpOperacao is allowed by the
    // structure but is not read.
    envi.setVersao(campos[1]);
  }

  private void grupo00001(String[] campos) throws FalhaArquivoException {
    String estrutura = "00001;idLote?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // The length test covers a line that is just "00001" with no separator. A blank or missing
    // idLote falls back to "1".
    if ((campos.length > 1) && (StringUtils.isNotBlank(campos[FIRST]))) {
      // The value is passed to Texto.alinhaDireitaTruncado with a size of 15 and an empty padding
      // string before it becomes the lote id.
      envi.setIdLote(Texto.alinhaDireitaTruncado(campos[FIRST], 15, ""));
    } else {
      envi.setIdLote("1");
    }
  }

  private void grupo10000(String[] campos) throws FalhaArquivoException {
    String estrutura = "10000;";
    // The line is only validated. The infCte it opens already exists from construction.
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
  }

  private void grupo11000(String[] campos) throws FalhaArquivoException {
    String estrutura = "11000;versao?;ID?";
    // versao and ID are validated but not copied. The infCte is created without them when the
    // instance is built.
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
  }

  private void grupo11100(String[] campos) throws FalhaArquivoException {
    // The longest layout in the file. A complete line has 31 entries, the code plus 30 fields. The
    // walk below advances i once per field, whether or not the field is used, so its order must
    // match this structure exactly.
    String estrutura = "11100;cUF;cCT?;CFOP;natOp;mod?;serie;nCT;dhEmi;tpImp;tpEmis?;cDV?;tpAmb?;tpCTe;procEmi?;verProc?;indGlobalizado?;cMunEnv;xMunEnv;UFEnv;modal;tpServ;cMunIni;xMunIni;UFIni;cMunFim;xMunFim;UFFim;retira;xDetRetira?;indIEToma";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    int i = FIRST;
    ide.setCUF(TCodUfIBGE.Enum.forString(campos[i++]));
    if (StringUtils.isNotBlank(campos[i])) {
      ide.setCCT(campos[i]);
    }
    i++;
    ide.setCFOP(campos[i++]);
    ide.setNatOp(campos[i++]);
    // Any non-blank mod value writes model 57. The text of the field is not read.
    if (StringUtils.isNotBlank(campos[i])) {
      ide.setMod(TModCT.X_57);
    }
    i++;
    ide.setSerie(campos[i++]);
    ide.setNCT(campos[i++]);
    ide.setDhEmi(campos[i++]);
    ide.setTpImp(TCTe.InfCte.Ide.TpImp.Enum.forString(campos[i++]));
    // tpEmis (index 10) and, two lines below, tpAmb (index 12) are written onto the enviCTe
    // element instead of ide.
    envi.setTpEmis(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      ide.setCDV(campos[i]);
    }
    i++;
    envi.setTpAmb(TAmb.Enum.forString(campos[i++]));
    ide.setTpCTe(TFinCTe.Enum.forString(campos[i++]));
    i++; // procEmi ignorado
    i++; // verProc ignorado
    // Like mod, any non-blank value sets indGlobalizado to 1.
    if (StringUtils.isNotBlank(campos[i])) {
      ide.setIndGlobalizado(TCTe.InfCte.Ide.IndGlobalizado.X_1);
    }
    i++;
    ide.setCMunEnv(campos[i++]);
    ide.setXMunEnv(campos[i++]);
    ide.setUFEnv(TUf.Enum.forString(campos[i++]));
    ide.setModal(TModTransp.Enum.forString(campos[i++]));
    ide.setTpServ(TCTe.InfCte.Ide.TpServ.Enum.forString(campos[i++]));
    ide.setCMunIni(campos[i++]);
    ide.setXMunIni(campos[i++]);
    ide.setUFIni(TUf.Enum.forString(campos[i++]));
    ide.setCMunFim(campos[i++]);
    ide.setXMunFim(campos[i++]);
    ide.setUFFim(TUf.Enum.forString(campos[i++]));
    ide.setRetira(TCTe.InfCte.Ide.Retira.Enum.forString(campos[i++]));
    // The length check allows the line to end before xDetRetira at index 29, but indIEToma at
    // index 30 is read without a check, so the line must reach that index.
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      ide.setXDetRetira(campos[i]);
    }
    i++;
    ide.setIndIEToma(TCTe.InfCte.Ide.IndIEToma.Enum.forString(campos[i]));
  }

  private void grupo11110(String[] campos) throws FalhaArquivoException {
    String estrutura = "11110;toma";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // forString gives null for a code outside the Toma3 enumeration. In that case no toma3 element
    // is written at all.
    TCTe.InfCte.Ide.Toma3.Toma.Enum codTomador03 = TCTe.InfCte.Ide.Toma3.Toma.Enum.forString(campos[FIRST]);
    if (codTomador03 != null) {
      TCTe.InfCte.Ide.Toma3 toma3 = ide.addNewToma3();
      toma3.setToma(codTomador03);
    }
  }

  private void grupo11120(String[] campos) throws FalhaArquivoException {
    String estrutura = "11120;toma;CNPJouCPF;IE?;xNome;xFant?;fone?;email?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    int i = FIRST;
    // Every field of this line is written through getToma4, so all of them land on the single
    // cached toma4.
    getToma4().setToma(TCTe.InfCte.Ide.Toma4.Toma.Enum.forString(campos[i++]));
    // CNPJ or CPF is chosen by length alone. Fourteen characters are written as CNPJ, eleven as
    // CPF, and any other length aborts. An empty or whitespace-only field writes an empty CNPJ, so
    // the party still has an identifier element. Groups 12100, 12200, 12300, 12400 and 15310
    // repeat this rule.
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
    if (StringUtils.isNotBlank(campos[i])) {
      getToma4().setIE(campos[i]);
    }
    i++;
    getToma4().setXNome(campos[i++]);
    // From xFant on, each field may be missing from a shortened line, so each read checks
    // campos.length first.
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      getToma4().setXFant(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      getToma4().setFone(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      getToma4().setEmail(campos[i]);
    }
  }

  private void grupo11121(String[] campos) throws FalhaArquivoException {
    String estrutura = "11121;xLgr;xNum;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    // Attaches the address to the toma4 from getToma4, which creates a bare toma4 if 11120 has not
    // run.
    TEndereco enderToma = getToma4().addNewEnderToma();
    int i = FIRST;
    enderToma.setXLgr(campos[i++]);
    enderToma.setNro(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      enderToma.setXCpl(campos[i]);
    }
    i++;
    enderToma.setXBairro(campos[i++]);
    enderToma.setCMun(campos[i++]);
    enderToma.setXMun(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      enderToma.setCEP(campos[i]);
    }
    i++;
    enderToma.setUF(TUf.Enum.forString(campos[i++]));
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      enderToma.setCPais(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      enderToma.setXPais(campos[i]);
    }
  }

  private void grupo11200(String[] campos) throws FalhaArquivoException {
    String estrutura = "11200;dhCont;xJust";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);

    // dhCont and xJust go straight onto ide, which always exists, so this line does not depend on
    // where it sits relative to 11100.
    ide.setDhCont(campos[FIRST]);
    ide.setXJust(campos[FIRST + 1]);
  }

  private void grupo11300(String[] campos) throws FalhaArquivoException {
    String estrutura = "11300;xCaracAd?;xCaracSer?;xEmi?;origCalc?;destCalc?;xObs?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    int i = FIRST;
    // Every 11300 field is optional and may be missing from the line, so each read checks both
    // length and blankness. getCompl runs only for a value that is present, so a 11300 line whose
    // fields are all empty does not create compl.
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      getCompl().setXCaracAd(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      getCompl().setXCaracSer(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      getCompl().setXEmi(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      getCompl().setOrigCalc(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      getCompl().setDestCalc(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      getCompl().setXObs(campos[i]);
    }
  }

  private void grupo11310(String[] campos) throws FalhaArquivoException {
    String estrutura = "11310;xOrig?;xDest?;xRota?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    int i = FIRST;
    // As in 11300, fluxo, and compl with it, are created only when at least one field holds text.
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      getFluxo().setXOrig(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      getFluxo().setXDest(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      getFluxo().setXRota(campos[i]);
    }
  }

  private void grupo11311(String[] campos) throws FalhaArquivoException {
    String estrutura = "11311;xPass?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // A blank or missing xPass adds no pass element. Each filled line adds one pass, in file
    // order.
    if ((campos.length > FIRST) && StringUtils.isNotBlank(campos[FIRST])) {
      TCTe.InfCte.Compl.Fluxo.Pass pass = getFluxo().addNewPass();
      pass.setXPass(campos[FIRST]);
    }
  }

  private void grupo11320(String[] campos) throws FalhaArquivoException {
    String estrutura = "11320;";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Cria o grupo entrega. Nao extrai dados
    getEntrega();
  }

  private void grupo11321(String[] campos) throws FalhaArquivoException {
    String estrutura = "11321;tpPer";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // The tpPer field is validated but not read. A semData with tpPer 0 is always written.
    getEntrega().addNewSemData().setTpPer(TCTe.InfCte.Compl.Entrega.SemData.TpPer.X_0);
  }

  private void grupo11322(String[] campos) throws FalhaArquivoException {
    String estrutura = "11322;tpPer;dProg";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TCTe.InfCte.Compl.Entrega.ComData comData = getEntrega().addNewComData();
    int i = FIRST;
    // Each line adds a new comData to the shared entrega. Unlike 11321, tpPer here comes from the
    // file at index 1, and dProg comes from index 2.
    comData.setTpPer(TCTe.InfCte.Compl.Entrega.ComData.TpPer.Enum.forString(campos[i++]));
    comData.setDProg(campos[i]);
  }

  private void grupo11323(String[] campos) throws FalhaArquivoException {
    String estrutura = "1323;tpPer;dIni;dFim";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TCTe.InfCte.Compl.Entrega.NoPeriodo noPeriodo = getEntrega().addNewNoPeriodo();
    int i = FIRST;
    // Period type from index 1, then the start and end dates from indexes 2 and 3, all on a new
    // noPeriodo.
    noPeriodo.setTpPer(TCTe.InfCte.Compl.Entrega.NoPeriodo.TpPer.Enum.forString(campos[i++]));
    noPeriodo.setDIni(campos[i++]);
    noPeriodo.setDFim(campos[i]);
  }

  private void grupo11327(String[] campos) throws FalhaArquivoException {
    String estrutura = "11327;tpHor";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // As in 11321, the tpHor field is not read and 0 is always written.
    getEntrega().addNewSemHora().setTpHor(TCTe.InfCte.Compl.Entrega.SemHora.TpHor.X_0);
  }

  private void grupo11328(String[] campos) throws FalhaArquivoException {
    String estrutura = "11238;tpHor;hProg";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TCTe.InfCte.Compl.Entrega.ComHora comHora = getEntrega().addNewComHora();
    int i = FIRST;
    // Hour type from index 1 and programmed hour from index 2, on a new comHora.
    comHora.setTpHor(TCTe.InfCte.Compl.Entrega.ComHora.TpHor.Enum.forString(campos[i++]));
    comHora.setHProg(campos[i]);
  }

  private void grupo11329(String[] campos) throws FalhaArquivoException {
    String estrutura = "11329;tpHor;hIni;hFim";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TCTe.InfCte.Compl.Entrega.NoInter noInter = getEntrega().addNewNoInter();
    int i = FIRST;
    // Hour type, then start and end hours from indexes 1 to 3, on a new noInter.
    noInter.setTpHor(TCTe.InfCte.Compl.Entrega.NoInter.TpHor.Enum.forString(campos[i++]));
    noInter.setHIni(campos[i++]);
    noInter.setHFim(campos[i]);
  }

  private void grupo11340(String[] campos) throws FalhaArquivoException {
    String estrutura = "11340;xCampo;xTexto";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Each line adds one obsCont, so the file can list several. xCampo is read from index 1 and
    // xTexto from index 2.
    TCTe.InfCte.Compl.ObsCont obsCont = getCompl().addNewObsCont();
    obsCont.setXCampo(campos[FIRST]);
    obsCont.setXTexto(campos[FIRST + 1]);
  }

  private void grupo11350(String[] campos) throws FalhaArquivoException {
    String estrutura = "11350;xCampo;xTexto";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Same layout as 11340, but the entries go to the obsFisco list of the shared compl.
    TCTe.InfCte.Compl.ObsFisco obsFisco = getCompl().addNewObsFisco();
    obsFisco.setXCampo(campos[FIRST]);
    obsFisco.setXTexto(campos[FIRST + 1]);
  }

  private void grupo12000(String[] campos) throws FalhaArquivoException {
    String estrutura = "12000;CNPJ;IE;IEST?;xNome;xFant?;CRT?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // The emitter is added, not cached. Group 12010 reaches it through inf.getEmit, so it relies
    // on 12000 having run first.
    TCTe.InfCte.Emit emit = inf.addNewEmit();
    int i = FIRST;
    emit.setCNPJ(campos[i++]);
    // A blank IE is written as an empty string instead of being left out, so the IE element is
    // always present.
    if (StringUtils.isWhitespace(campos[i])) {
      emit.setIE("");
    } else {
      emit.setIE(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      emit.setIEST(campos[i]);
    }
    i++;

    emit.setXNome(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      emit.setXFant(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      emit.setCRT(TCRT.Enum.forString(campos[i]));
    }
  }

  private void grupo12010(String[] campos) throws FalhaArquivoException {
    String estrutura = "12010;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;fone?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // The emitter address is read back from the emitter that 12000 created.
    TEndeEmi endereco = inf.getEmit().addNewEnderEmit();
    int i = FIRST;
    endereco.setXLgr(campos[i++]);
    endereco.setNro(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      endereco.setXCpl(campos[i]);
    }
    i++;
    endereco.setXBairro(campos[i++]);
    endereco.setCMun(campos[i++]);
    endereco.setXMun(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      endereco.setCEP(campos[i]);
    }
    i++;
    // The emitter address uses the TUFSemEX enumeration, while the other addresses in this
    // converter use TUf.
    endereco.setUF(TUFSemEX.Enum.forString(campos[i++]));
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      endereco.setFone(campos[i]);
    }
  }

  private void grupo12100(String[] campos) throws FalhaArquivoException {
    String estrutura = "12100;CNPJouCPF?;IE;xNome;xFant?;fone?;email?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    int i = FIRST;
    // Same length rule for CNPJ and CPF as in 11120, applied to the cached remetente.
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
    // IE is required in this layout and is written exactly as it was read.
    getRem().setIE(campos[i++]);
    getRem().setXNome(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      getRem().setXFant(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      getRem().setFone(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      getRem().setEmail(campos[i]);
    }
  }

  private void grupo12110(String[] campos) throws FalhaArquivoException {
    String estrutura = "12110;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TEndereco enderRem;
    try {
      // inf.getRem returns null when no 12100 came before. The resulting NullPointerException is
      // turned into a FalhaArquivoException, and most child groups below use the same try and
      // catch pattern.
      enderRem = inf.getRem().addNewEnderReme();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 12110 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12110");
    }
    int i = FIRST;
    enderRem.setXLgr(campos[i++]);
    enderRem.setNro(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      enderRem.setXCpl(campos[i]);
    }
    i++;
    enderRem.setXBairro(campos[i++]);
    enderRem.setCMun(campos[i++]);
    enderRem.setXMun(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      enderRem.setCEP(campos[i]);
    }
    i++;
    enderRem.setUF(TUf.Enum.forString(campos[i++]));
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      enderRem.setCPais(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      enderRem.setXPais(campos[i]);
    }
  }

  private void grupo12200(String[] campos) throws FalhaArquivoException {
    String estrutura = "12200;CNPJouCPF;IE;xNome;fone?;email?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Each 12200 adds an expedidor. Its address line, 12210, reads it back through inf.getExped.
    TCTe.InfCte.Exped exped = inf.addNewExped();
    int i = FIRST;
    // Same length rule for CNPJ and CPF as in 11120.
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
    exped.setIE(campos[i++]);
    exped.setXNome(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      exped.setFone(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      exped.setEmail(campos[i]);
    }
  }

  private void grupo12210(String[] campos) throws FalhaArquivoException {
    String estrutura = "12210;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TEndereco enderExped;
    try {
      // Null from inf.getExped means no 12200 came before. The NullPointerException becomes a
      // FalhaArquivoException.
      enderExped = inf.getExped().addNewEnderExped();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 12210 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12210");
    }
    int i = FIRST;
    enderExped.setXLgr(campos[i++]);
    enderExped.setNro(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      enderExped.setXCpl(campos[i]);
    }
    i++;
    enderExped.setXBairro(campos[i++]);
    enderExped.setCMun(campos[i++]);
    enderExped.setXMun(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      enderExped.setCEP(campos[i]);
    }
    i++;
    enderExped.setUF(TUf.Enum.forString(campos[i++]));
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      enderExped.setCPais(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      enderExped.setXPais(campos[i]);
    }
  }

  private void grupo12300(String[] campos) throws FalhaArquivoException {
    String estrutura = "12300;CNPJouCPF;IE;xNome;fone?;email?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Each 12300 adds a recebedor, which 12310 reads back through inf.getReceb.
    TCTe.InfCte.Receb receb = inf.addNewReceb();
    int i = FIRST;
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
    receb.setIE(campos[i++]);
    receb.setXNome(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      receb.setFone(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      receb.setEmail(campos[i]);
    }
  }

  private void grupo12310(String[] campos) throws FalhaArquivoException {
    String estrutura = "12310;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TEndereco enderReceb;
    try {
      // Null from inf.getReceb means 12300 has not run. The NullPointerException becomes a
      // FalhaArquivoException.
      enderReceb = inf.getReceb().addNewEnderReceb();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 12300 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12310");
    }
    int i = FIRST;
    enderReceb.setXLgr(campos[i++]);
    enderReceb.setNro(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      enderReceb.setXCpl(campos[i]);
    }
    i++;
    enderReceb.setXBairro(campos[i++]);
    enderReceb.setCMun(campos[i++]);
    enderReceb.setXMun(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      enderReceb.setCEP(campos[i]);
    }
    i++;
    enderReceb.setUF(TUf.Enum.forString(campos[i++]));
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      enderReceb.setCPais(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      enderReceb.setXPais(campos[i]);
    }
  }

  private void grupo12400(String[] campos) throws FalhaArquivoException {
    String estrutura = "12400;CNPJouCPF;IE?;xNome;fone?;ISUF?;email?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Each 12400 adds a destinatario, which 12410 reads back through inf.getDest.
    TCTe.InfCte.Dest dest = inf.addNewDest();
    int i = FIRST;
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
    // Unlike the expedidor and the recebedor, the destinatario IE is optional and is left out when
    // blank.
    if (StringUtils.isNotBlank(campos[i])) {
      dest.setIE(campos[i]);
    }
    i++;
    dest.setXNome(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      dest.setFone(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      // ISUF sits between fone and email, and like them it may be missing from a shortened line.
      dest.setISUF(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      dest.setEmail(campos[i]);
    }
  }

  private void grupo12410(String[] campos) throws FalhaArquivoException {
    String estrutura = "12410;xLgr;nro;xCpl?;xBairro;cMun;xMun;CEP?;UF;cPais?;xPais?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TEndereco enderDest;
    try {
      // Null from inf.getDest means no 12400 came before. The NullPointerException becomes a
      // FalhaArquivoException.
      enderDest = inf.getDest().addNewEnderDest();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 12400 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 12410");
    }
    int i = FIRST;
    enderDest.setXLgr(campos[i++]);
    enderDest.setNro(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      enderDest.setXCpl(campos[i]);
    }
    i++;
    enderDest.setXBairro(campos[i++]);
    enderDest.setCMun(campos[i++]);
    enderDest.setXMun(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      enderDest.setCEP(campos[i]);
    }
    i++;
    enderDest.setUF(TUf.Enum.forString(campos[i++]));
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      enderDest.setCPais(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      enderDest.setXPais(campos[i]);
    }
  }

  private void grupo13000(String[] campos) throws FalhaArquivoException {
    String estrutura = "13000;vTPrest;vRec";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Total and received amounts of the service, from indexes 1 and 2. Group 13110 attaches its
    // components to this vPrest.
    TCTe.InfCte.VPrest vPrest = inf.addNewVPrest();
    vPrest.setVTPrest(campos[FIRST]);
    vPrest.setVRec(campos[FIRST + 1]);
  }

  private void grupo13110(String[] campos) throws FalhaArquivoException {
    String estrutura = "13110;xNome;vComp";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TCTe.InfCte.VPrest.Comp comp;
    try {
      // Each 13110 adds one component, so a file can break the total into several named amounts.
      // All of them need 13000 first.
      comp = inf.getVPrest().addNewComp();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 13000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 13110");
    }
    comp.setXNome(campos[FIRST]);
    comp.setVComp(campos[FIRST + 1]);
  }

  private void grupo14000(String[] campos) throws FalhaArquivoException {
    String estrutura = "14000;vTotTrib?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Creates imp and its ICMS container together. The ICMS variant groups 14100 to 14210 add
    // their element under this ICMS, so 14000 must come before them. imp is then read back from
    // inf.
    inf.addNewImp().addNewICMS();
    TCTe.InfCte.Imp imp;
    try {
      imp = inf.getImp();
    } catch (NullPointerException e) {
      log.error("Erro na conversao do grupo '14000': não informado, ou estah fora da ordem.", e);
      throw new FalhaArquivoException("Erro na conversao do grupo '14000': não informado, ou estah fora da ordem.");
    }
    int i = FIRST;
    // vTotTrib at index 1 is written only when it holds text. Group 14300 can set it again.
    if (StringUtils.isNotBlank(campos[i])) {
      imp.setVTotTrib(campos[i]);
    }
  }

  private void grupo14100(String[] campos) throws FalhaArquivoException {
    String estrutura = "14100;CST;vBC;pICMS;vICMS";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TImp.ICMS00 icms00;
    try {
      // Reaches ICMS through the tree. A missing imp gives null, and the NullPointerException
      // becomes a FalhaArquivoException.
      icms00 = inf.getImp().getICMS().addNewICMS00();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14100");
    }
    int i = FIRST;
    // CST, base, rate and ICMS amount come from indexes 1 to 4, in that order.
    icms00.setCST(TImp.ICMS00.CST.Enum.forString(campos[i++]));
    icms00.setVBC(campos[i++]);
    icms00.setPICMS(campos[i++]);
    icms00.setVICMS(campos[i]);
  }

  private void grupo14120(String[] campos) throws FalhaArquivoException {
    String estrutura = "14120;CST;pRedBC;vBC;pICMS;vICMS";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TImp.ICMS20 icms20;
    try {
      icms20 = inf.getImp().getICMS().addNewICMS20();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14120");
    }
    int i = FIRST;
    // CST, base reduction, base, rate and amount come from indexes 1 to 5.
    icms20.setCST(TImp.ICMS20.CST.Enum.forString(campos[i++]));
    icms20.setPRedBC(campos[i++]);
    icms20.setVBC(campos[i++]);
    icms20.setPICMS(campos[i++]);
    icms20.setVICMS(campos[i]);
  }

  private void grupo14145(String[] campos) throws FalhaArquivoException {
    String estrutura = "14145;CST";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TImp.ICMS45 icms45;
    try {
      icms45 = inf.getImp().getICMS().addNewICMS45();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14145");
    }
    // Only the CST code is copied.
    icms45.setCST(TImp.ICMS45.CST.Enum.forString(campos[FIRST]));
  }

  private void grupo14160(String[] campos) throws FalhaArquivoException {
    String estrutura = "14160;CST;vBCSTRet;vICMSSTRet;pICMSSTRet;vCred?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TImp.ICMS60 icms60;
    try {
      icms60 = inf.getImp().getICMS().addNewICMS60();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14160");
    }
    int i = FIRST;
    icms60.setCST(TImp.ICMS60.CST.Enum.forString(campos[i++]));
    icms60.setVBCSTRet(campos[i++]);
    icms60.setVICMSSTRet(campos[i++]);
    icms60.setPICMSSTRet(campos[i++]);
    // vCred at index 5 may be missing from a shortened line.
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      icms60.setVCred(campos[i]);
    }
  }

  private void grupo14190(String[] campos) throws FalhaArquivoException {
    String estrutura = "14190;CST;pRedBC?;vBC;pICMS;vICMS;vCred?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TImp.ICMS90 icms90;
    try {
      icms90 = inf.getImp().getICMS().addNewICMS90();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14190");
    }
    int i = FIRST;
    icms90.setCST(TImp.ICMS90.CST.Enum.forString(campos[i++]));
    // The base reduction at index 2 is optional. The base, rate and amount at indexes 3 to 5 are
    // required.
    if (StringUtils.isNotBlank(campos[i])) {
      icms90.setPRedBC(campos[i]);
    }
    i++;
    icms90.setVBC(campos[i++]);
    icms90.setPICMS(campos[i++]);
    icms90.setVICMS(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      icms90.setVCred(campos[i]);
    }
  }

  private void grupo14200(String[] campos) throws FalhaArquivoException {
    String estrutura = "14200;CST;pRedBCOutraUF?;vBCOutraUF;pICMSOutraUF;vICMSOutraUF";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TImp.ICMSOutraUF icmsOutraUF;
    try {
      icmsOutraUF = inf.getImp().getICMS().addNewICMSOutraUF();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14200");
    }
    int i = FIRST;
    icmsOutraUF.setCST(TImp.ICMSOutraUF.CST.Enum.forString(campos[i++]));
    // pRedBCOutraUF at index 2 is optional. The three values after it are written as they were
    // read.
    if (StringUtils.isNotBlank(campos[i])) {
      icmsOutraUF.setPRedBCOutraUF(campos[i]);
    }
    i++;
    icmsOutraUF.setVBCOutraUF(campos[i++]);
    icmsOutraUF.setPICMSOutraUF(campos[i++]);
    icmsOutraUF.setVICMSOutraUF(campos[i]);
  }

  private void grupo14210(String[] campos) throws FalhaArquivoException {
    String estrutura = "14210;CST?;indSN";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TImp.ICMSSN icmsSN;
    try {
      icmsSN = inf.getImp().getICMS().addNewICMSSN();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14210");
    }
    // CST 90 and indSN 1 are fixed values. The fields of the line are validated but not read.
    icmsSN.setCST(TImp.ICMSSN.CST.X_90);
    icmsSN.setIndSN(TImp.ICMSSN.IndSN.X_1);
  }

  private void grupo14300(String[] campos) throws FalhaArquivoException {
    String estrutura = "14300;vTotTrib?;infAdFisco?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    int i = FIRST;

    // A filled index 1 overwrites any vTotTrib set earlier by 14000.
    if (StringUtils.isNotBlank(campos[i])) {
      inf.getImp().setVTotTrib(campos[i]);
    }

    try {
      // The pre-increment moves to index 2 for infAdFisco, which is written even when blank.
      inf.getImp().setInfAdFisco(campos[++i]);
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 14000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14300");
    }
  }

  private void grupo14400(String[] campos) throws FalhaArquivoException {
    String estrutura = "14400;vBCUFFim;pFCPUFFim;pICMSUFFim;pICMSInter;pICMSInterPart;VFCPUFFim;vICMSUFFim;vICMSUFIni";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    int i = FIRST;
    try {
      TCTe.InfCte.Imp.ICMSUFFim icmsUFFim = null;

      // When vBCUFFim is blank, the whole line is ignored and no ICMSUFFim is added. Otherwise all
      // eight values are copied in order from indexes 1 to 8.
      if (StringUtils.isNotBlank(campos[i])) {
        if (icmsUFFim == null) {
          icmsUFFim = inf.getImp().addNewICMSUFFim();
        }

        icmsUFFim.setVBCUFFim(campos[i++]);
        icmsUFFim.setPFCPUFFim(campos[i++]);
        icmsUFFim.setPICMSUFFim(campos[i++]);
        icmsUFFim.setPICMSInter(campos[i++]);
        icmsUFFim.setPICMSInterPart(campos[i++]);
        icmsUFFim.setVFCPUFFim(campos[i++]);
        icmsUFFim.setVICMSUFFim(campos[i++]);
        icmsUFFim.setVICMSUFIni(campos[i++]);
      }
    } catch (Exception e) {
      throw new FalhaArquivoException("grupo 14300 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 14400");
    }
  }

  private void grupo15000(String[] campos) throws FalhaArquivoException {
    String estrutura = "15000;";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Cria o grupo 'infCTeNorm'.
    getInfCTeNorm();
  }

  private void grupo15100(String[] campos) throws FalhaArquivoException {
    String estrutura = "15100;vCarga?;proPred;xOutCat?;vCargaAverb?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfCarga infCarga;
    try {
      // getInfCTeNorm creates infCTeNorm when it is absent, so this group also works without a
      // 15000 line.
      infCarga = getInfCTeNorm().addNewInfCarga();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 15000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15100");
    }
    int i = FIRST;
    // vCarga at index 1 is optional. proPred at index 2 is written as it was read.
    if (StringUtils.isNotBlank(campos[i])) {
      infCarga.setVCarga(campos[i]);
    }
    i++;
    infCarga.setProPred(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      infCarga.setXOutCat(campos[i]);
    }
    i++;
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      infCarga.setVCargaAverb(campos[i]);
    }
  }

  private void grupo15110(String[] campos) throws FalhaArquivoException {
    String estrutura = "15110;cUnid;tpMed;qCarga";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfCarga.InfQ infQ;
    try {
      // infQ lines attach to the infCarga read back from the tree, so they must follow 15100.
      // Several infQ lines give several quantities.
      infQ = getInfCTeNorm().getInfCarga().addNewInfQ();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 15100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15110");
    }
    int i = FIRST;
    infQ.setCUnid(TCTe.InfCte.InfCTeNorm.InfCarga.InfQ.CUnid.Enum.forString(campos[i++]));
    infQ.setTpMed(campos[i++]);
    infQ.setQCarga(campos[i]);
  }

  private void grupo15200(String[] campos) throws FalhaArquivoException {
    String estrutura = "15200?;";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Every 15200 adds an infDoc. Groups 15210, 15240 and 15270 reach it through getInfDoc.
    getInfCTeNorm().addNewInfDoc();
  }

  private void grupo15210(String[] campos) throws FalhaArquivoException {
    String estrutura = "15210;nRoma?;nPed?;mod;serie;nDoc;dEmi;vBC;vICMS;vBCST;vST;vProd;vNF;nCFOP;nPeso?;PIN?;dPrev?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Appends a new infNF. converter then points sizeInfNF at it so the unit groups 15212 to 15222
    // can find it.
    TCTe.InfCte.InfCTeNorm.InfDoc.InfNF infNF = getInfCTeNorm().getInfDoc().addNewInfNF();
    int i = FIRST;
    if (StringUtils.isNotBlank(campos[i])) {
      infNF.setNRoma(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      infNF.setNPed(campos[i]);
    }
    i++;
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
    // The optional nPeso, PIN and dPrev at indexes 14 to 16 are read without length checks, so the
    // line must keep their separators even when they are empty.
    if (StringUtils.isNotBlank(campos[i])) {
      infNF.setNPeso(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      infNF.setPIN(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      infNF.setDPrev(campos[i]);
    }
  }

  private void grupo15212(String[] campos) throws FalhaArquivoException {
    String estrutura = "15212;tpUnidTransp;idUnidTransp;qtdRat?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // The infNF is picked by the counter rather than by position in the file. An index one past
    // the end makes the XmlBeans array getter throw IndexOutOfBoundsException, while -1 gives the
    // first element. None of the counter-based lookups catch that as a FalhaArquivoException.
    TCTe.InfCte.InfCTeNorm.InfDoc.InfNF infNF = getInfCTeNorm().getInfDoc().getInfNFArray(sizeInfNF);
    TUnidadeTransp unidTransp = infNF.addNewInfUnidTransp();
    int i = FIRST;
    unidTransp.setTpUnidTransp(TtipoUnidTransp.Enum.forString(campos[i++]));
    unidTransp.setIdUnidTransp(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      unidTransp.setQtdRat(campos[i]);
    }
  }

  private void grupo15214(String[] campos) throws FalhaArquivoException {
    String estrutura = "15214;nLacre";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Seals the transport unit at sizeInfUnidTransp inside the infNF at sizeInfNF, that is, the
    // unit from the latest 15212 under the latest 15210.
    TUnidadeTransp.LacUnidTransp lacUnidTransp = getInfCTeNorm().getInfDoc().getInfNFArray(sizeInfNF).getInfUnidTranspArray(sizeInfUnidTransp).addNewLacUnidTransp();
    lacUnidTransp.setNLacre(campos[FIRST]);
  }

  private void grupo15216(String[] campos) throws FalhaArquivoException {
    String estrutura = "15216;tpUnidCarga;idUnidCarga;qtdRat?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // This cargo unit is nested in the current transport unit. Cargo units placed directly under
    // the infNF come from 15220.
    TUnidCarga unidCarga = getInfCTeNorm().getInfDoc().getInfNFArray(sizeInfNF).getInfUnidTranspArray(sizeInfUnidTransp).addNewInfUnidCarga();
    int i = FIRST;
    unidCarga.setTpUnidCarga(TtipoUnidCarga.Enum.forString(campos[i++]));
    unidCarga.setIdUnidCarga(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      unidCarga.setQtdRat(campos[i]);
    }
  }

  private void grupo15218(String[] campos) throws FalhaArquivoException {
    String estrutura = "15218;nLacre";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Three counters choose the path: the infNF, then the transport unit inside it, then the cargo
    // unit inside that.
    TUnidCarga.LacUnidCarga lacUnidCarga = getInfCTeNorm().getInfDoc().getInfNFArray(sizeInfNF).getInfUnidTranspArray(sizeInfUnidTransp).getInfUnidCargaArray(sizeInfUnidTranspInfUnidCarga).addNewLacUnidCarga();
    lacUnidCarga.setNLacre(campos[FIRST]);
  }

  private void grupo15220(String[] campos) throws FalhaArquivoException {
    String estrutura = "15220;tpUnidCarga;dUnidCarga;qtdRat?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Cargo unit placed directly under the current infNF, not inside a transport unit.
    TUnidCarga unidCarga = getInfCTeNorm().getInfDoc().getInfNFArray(sizeInfNF).addNewInfUnidCarga();
    int i = FIRST;
    unidCarga.setTpUnidCarga(TtipoUnidCarga.Enum.forString(campos[i++]));
    // The cargo unit id is read from index 2, the field that this structure calls dUnidCarga.
    unidCarga.setIdUnidCarga(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      unidCarga.setQtdRat(campos[i]);
    }
  }

  private void grupo15222(String[] campos) throws FalhaArquivoException {
    String estrutura = "15222;nLacre";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Seals the cargo unit at sizeInfUnidCarga that sits directly under the current infNF.
    TUnidCarga.LacUnidCarga lacUnidCarga = getInfCTeNorm().getInfDoc().getInfNFArray(sizeInfNF).getInfUnidCargaArray(sizeInfUnidCarga).addNewLacUnidCarga();
    lacUnidCarga.setNLacre(campos[FIRST]);
  }
  /**
   * Index of the latest infNFe. converter raises it after each 15240, and groups 15242 to 15252
   * read it. Like the other counters, it starts at -1.
   */
  private Integer sizeInfNFe = -1;

  private void grupo15240(String[] campos) throws FalhaArquivoException {
    String estrutura = "15240;chave;PIN?;dPrev?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfDoc.InfNFe infNFe = getInfCTeNorm().getInfDoc().addNewInfNFe();
    int i = FIRST;
    // The access key comes from index 1. PIN and dPrev follow at indexes 2 and 3 without length
    // checks.
    infNFe.setChave(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      infNFe.setPIN(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      infNFe.setDPrev(campos[i]);
    }
  }

  private void grupo15242(String[] campos) throws FalhaArquivoException {
    String estrutura = "15242;tpUnidTransp;idUnidTransp;qtdRat?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Adds a transport unit to the infNFe at sizeInfNFe.
    TUnidadeTransp unidTransp = getInfCTeNorm().getInfDoc().getInfNFeArray(sizeInfNFe).addNewInfUnidTransp();
    int i = FIRST;
    unidTransp.setTpUnidTransp(TtipoUnidTransp.Enum.forString(campos[i++]));
    unidTransp.setIdUnidTransp(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      unidTransp.setQtdRat(campos[i]);
    }
  }

  private void grupo15244(String[] campos) throws FalhaArquivoException {
    String estrutura = "15244;nLacre";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Seals the current transport unit of the current infNFe.
    TUnidadeTransp.LacUnidTransp lacUnidTransp = getInfCTeNorm().getInfDoc().getInfNFeArray(sizeInfNFe).getInfUnidTranspArray(sizeInfUnidTransp).addNewLacUnidTransp();
    lacUnidTransp.setNLacre(campos[FIRST]);
  }

  private void grupo15246(String[] campos) throws FalhaArquivoException {
    String estrutura = "15246;tpUnidCarga;idUnidCarga;qtdRat?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // This cargo unit is nested in the current infNFe transport unit.
    TUnidCarga unidCarga = getInfCTeNorm().getInfDoc().getInfNFeArray(sizeInfNFe).getInfUnidTranspArray(sizeInfUnidTransp).addNewInfUnidCarga();
    int i = FIRST;
    unidCarga.setTpUnidCarga(TtipoUnidCarga.Enum.forString(campos[i++]));
    unidCarga.setIdUnidCarga(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      unidCarga.setQtdRat(campos[i]);
    }
  }

  private void grupo15248(String[] campos) throws FalhaArquivoException {
    String estrutura = "15248;nLacre";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // The seal path is infNFe, then transport unit, then cargo unit, chosen by sizeInfNFe,
    // sizeInfUnidTransp and sizeInfUnidTranspCarga.
    TUnidCarga.LacUnidCarga lacUnidCarga = getInfCTeNorm().getInfDoc().getInfNFeArray(sizeInfNFe).getInfUnidTranspArray(sizeInfUnidTransp).getInfUnidCargaArray(sizeInfUnidTranspCarga).addNewLacUnidCarga();
    lacUnidCarga.setNLacre(campos[FIRST]);
  }

  private void grupo15250(String[] campos) throws FalhaArquivoException {
    String estrutura = "15250;tpUnidCarga;idUnidCarga;qtdRat?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Cargo unit placed directly under the current infNFe.
    TUnidCarga unidCarga = getInfCTeNorm().getInfDoc().getInfNFeArray(sizeInfNFe).addNewInfUnidCarga();
    int i = FIRST;
    unidCarga.setTpUnidCarga(TtipoUnidCarga.Enum.forString(campos[i++]));
    unidCarga.setIdUnidCarga(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      unidCarga.setQtdRat(campos[i]);
    }
  }

  private void grupo15252(String[] campos) throws FalhaArquivoException {
    String estrutura = "15252;nLacre";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Seals the direct cargo unit at sizeInfUnidCarga under the current infNFe.
    TUnidCarga.LacUnidCarga lacUnidCarga = getInfCTeNorm().getInfDoc().getInfNFeArray(sizeInfNFe).getInfUnidCargaArray(sizeInfUnidCarga).addNewLacUnidCarga();
    lacUnidCarga.setNLacre(campos[FIRST]);
  }

  private void grupo15270(String[] campos) throws FalhaArquivoException {
    String estrutura = "15270;tpDoc;descOutros?;nDoc?;dEmi?;vDocFisc?;dPrev?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfDoc.InfOutros infOutros = getInfCTeNorm().getInfDoc().addNewInfOutros();
    int i = FIRST;
    // tpDoc at index 1 is required. The five optional fields after it are read without length
    // checks, so the line must carry all seven entries.
    infOutros.setTpDoc(TCTe.InfCte.InfCTeNorm.InfDoc.InfOutros.TpDoc.Enum.forString(campos[i++]));
    if (StringUtils.isNotBlank(campos[i])) {
      infOutros.setDescOutros(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      infOutros.setNDoc(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      infOutros.setDEmi(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      infOutros.setVDocFisc(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      infOutros.setDPrev(campos[i]);
    }
  }

  private void grupo15272(String[] campos) throws FalhaArquivoException {
    String estrutura = "15272;tpUnidTransp;idUnidTransp;qtdRat?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Adds a transport unit to the infOutros at sizeInfOutros.
    TUnidadeTransp unidTransp = getInfCTeNorm().getInfDoc().getInfOutrosArray(sizeInfOutros).addNewInfUnidTransp();
    int i = FIRST;
    unidTransp.setTpUnidTransp(TtipoUnidTransp.Enum.forString(campos[i++]));
    unidTransp.setIdUnidTransp(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      unidTransp.setQtdRat(campos[i]);
    }
  }

  private void grupo15274(String[] campos) throws FalhaArquivoException {
    String estrutura = "15274;nLacre";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Seals the current transport unit of the current infOutros.
    TUnidadeTransp.LacUnidTransp lacUnidTransp = getInfCTeNorm().getInfDoc().getInfOutrosArray(sizeInfOutros).getInfUnidTranspArray(sizeInfUnidTransp).addNewLacUnidTransp();
    lacUnidTransp.setNLacre(campos[FIRST]);
  }

  private void grupo15276(String[] campos) throws FalhaArquivoException {
    String estrutura = "15276;tpUnidCarga;idUnidCarga;qtdRat?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // This cargo unit is nested in the current infOutros transport unit.
    TUnidCarga unidCarga = getInfCTeNorm().getInfDoc().getInfOutrosArray(sizeInfOutros).getInfUnidTranspArray(sizeInfUnidTransp).addNewInfUnidCarga();
    int i = FIRST;
    unidCarga.setTpUnidCarga(TtipoUnidCarga.Enum.forString(campos[i++]));
    unidCarga.setIdUnidCarga(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      unidCarga.setQtdRat(campos[i]);
    }
  }

  private void grupo15278(String[] campos) throws FalhaArquivoException {
    String estrutura = "15278;nLacre";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Chooses the cargo unit inside the current transport unit by sizeInfUnidCarga.
    TUnidCarga.LacUnidCarga lacUnidCarga = getInfCTeNorm().getInfDoc().getInfOutrosArray(sizeInfOutros).getInfUnidTranspArray(sizeInfUnidTransp).getInfUnidCargaArray(sizeInfUnidCarga).addNewLacUnidCarga();
    lacUnidCarga.setNLacre(campos[FIRST]);
  }

  private void grupo15280(String[] campos) throws FalhaArquivoException {
    String estrutura = "15280;tpUnidCarga;idUnidCarga;qtdRat?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Cargo unit placed directly under the current infOutros.
    TUnidCarga unidCarga = getInfCTeNorm().getInfDoc().getInfOutrosArray(sizeInfOutros).addNewInfUnidCarga();
    int i = FIRST;
    unidCarga.setTpUnidCarga(TtipoUnidCarga.Enum.forString(campos[i++]));
    unidCarga.setIdUnidCarga(campos[i++]);
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      unidCarga.setQtdRat(campos[i]);
    }
  }

  private void grupo15282(String[] campos) throws FalhaArquivoException {
    String estrutura = "15282;nLacre";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Uses the same sizeInfUnidCarga counter, this time on the cargo list that sits directly under
    // infOutros.
    TUnidCarga.LacUnidCarga lacUnidCarga = getInfCTeNorm().getInfDoc().getInfOutrosArray(sizeInfOutros).getInfUnidCargaArray(sizeInfUnidCarga).addNewLacUnidCarga();
    lacUnidCarga.setNLacre(campos[FIRST]);
  }

  private void grupo15300(String[] campos) throws FalhaArquivoException {
    String estrutura = "15300;";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    try {
      // docAnt hangs under infCTeNorm, which is read straight from the tree here, so 15000, or an
      // earlier group that created infCTeNorm, must come first.
      inf.getInfCTeNorm().addNewDocAnt();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 15000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15300");
    }
  }

  private void grupo15310(String[] campos) throws FalhaArquivoException {
    String estrutura = "15310;CNPJouCPF;IE?;UF?;xNome";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt emiDoc;
    try {
      // Each 15310 adds an emitter of earlier documents. converter then points sizeEmiDocAnt at it
      // and restarts sizeIDDocAnt.
      emiDoc = inf.getInfCTeNorm().getDocAnt().addNewEmiDocAnt();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 15300 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15310");
    }
    int i = FIRST;
    // Same length rule for CNPJ and CPF as in 11120.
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
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      emiDoc.setIE(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      emiDoc.setUF(TUf.Enum.forString(campos[i]));
    }
    i++;
    // xNome at index 4 is written as it was read. IE and UF before it are optional.
    emiDoc.setXNome(campos[i]);
  }

  private void grupo15320(String[] campos) throws FalhaArquivoException {
    String estrutura = "15320;";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    try {
      // The emiDocAnt is chosen by sizeEmiDocAnt, which stays at -1 until the first 15310.
      inf.getInfCTeNorm().getDocAnt().getEmiDocAntArray(sizeEmiDocAnt).addNewIdDocAnt();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 15310 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15320");
    }
  }

  private void grupo15321(String[] campos) throws FalhaArquivoException {
    String estrutura = "15321;tpDoc;serie;subser?;nDoc;dEmi";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntPap docPap;
    try {
      // Two counters choose the target: sizeEmiDocAnt picks the emitter, and sizeIDDocAnt picks
      // the idDocAnt that the latest 15320 created under it.
      docPap = inf.getInfCTeNorm().getDocAnt().getEmiDocAntArray(sizeEmiDocAnt).getIdDocAntArray(sizeIDDocAnt).addNewIdDocAntPap();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 15320 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15321");
    }
    int i = FIRST;
    // Document type, series, optional subseries, number and issue date come from indexes 1 to 5.
    docPap.setTpDoc(TDocAssoc.Enum.forString(campos[i++]));
    docPap.setSerie(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      docPap.setSubser(campos[i]);
    }
    i++;
    docPap.setNDoc(campos[i++]);
    docPap.setDEmi(campos[i++]);
  }

  private void grupo15322(String[] campos) throws FalhaArquivoException {
    String estrutura = "15322;chCTE";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    try {
      // The earlier CT-e key from index 1 goes into a new electronic entry of the current
      // idDocAnt.
      inf.getInfCTeNorm().getDocAnt().getEmiDocAntArray(sizeEmiDocAnt).getIdDocAntArray(sizeIDDocAnt).addNewIdDocAntEle().setChCTe(campos[FIRST]);
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 15320 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 15322");
    }
  }

  private void grupo15400(String[] campos) throws FalhaArquivoException {
    String estrutura = "15400;respSeg?;xSeg?;nApol?;nAver?;vCarga?";
    // Only logs the structure. The fields of the line are neither validated nor copied, and the
    // deprecated groups below work the same way.
    log.info(new StringBuilder().append("Grupo ").append(estrutura).append(
        " foi depreciado no CT-e v3.00").toString());
  }

  private void grupo15900(String[] campos) throws FalhaArquivoException {
    String estrutura = "15900;versaoModal";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    log.info(new StringBuilder().append("versao do modal informada: ").append(
        campos[FIRST]).toString());
    // Reuses an infModal that already exists, so a repeated 15900 overwrites versaoModal instead
    // of adding a second infModal. infCTeNorm is read from the tree and must already exist.
    if (inf.getInfCTeNorm().getInfModal() == null) {
      inf.getInfCTeNorm().addNewInfModal();
    }
    inf.getInfCTeNorm().getInfModal().setVersaoModal(campos[FIRST]);
  }

  private void grupo16000(String[] campos) throws FalhaArquivoException {
    String estrutura = "16000;RNTRC";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfModal.Rodo rodo;
    try {
      // Each modal group from here on adds its block to the infModal from 15900, read back from
      // the tree.
      rodo = inf.getInfCTeNorm().getInfModal().addNewRodo();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 16000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16000");
    }
    int i = FIRST;
    // RNTRC at index 1 is the only field this group copies.
    rodo.setRNTRC(campos[i++]);
  }

  private void grupo16200(String[] campos) throws FalhaArquivoException {
    String estrutura = "16200;serie?;nOcc;dEmi";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfModal.Rodo.Occ occ;
    try {
      // Each 16200 adds an occ. converter then raises sizeRodoOcc so 16210 can reach it.
      occ = inf.getInfCTeNorm().getInfModal().getRodo().addNewOcc();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 16200 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16200");
    }
    int i = FIRST;
    // The series at index 1 is optional. nOcc and dEmi at indexes 2 and 3 are required.
    if (StringUtils.isNotBlank(campos[i])) {
      occ.setSerie(campos[i]);
    }
    i++;
    occ.setNOcc(campos[i++]);
    occ.setDEmi(campos[i]);
  }

  private void grupo16210(String[] campos) throws FalhaArquivoException {
    String estrutura = "16210;CNPJ;cInt?;IE;UF;fone?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfModal.Rodo.Occ.EmiOcc emiOcc;
    try {
      // With no 16200 before, sizeRodoOcc is still -1 and the line is refused. This
      // FalhaArquivoException is not a NullPointerException, so the catch below does not change
      // it.
      if (sizeRodoOcc < 0) {
        throw new FalhaArquivoException("grupo 16200 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16210");
      }

      // Adds the emitter to the latest occ, for example occ[1] after two 16200 lines.
      emiOcc = inf.getInfCTeNorm().getInfModal().getRodo().getOccArray(sizeRodoOcc).addNewEmiOcc();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 16210 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 16210");
    }

    int i = FIRST;
    // The CNPJ is written as it was read, without the CNPJ or CPF length split used for the
    // parties.
    emiOcc.setCNPJ(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      emiOcc.setCInt(campos[i]);
    }
    i++;
    emiOcc.setIE(campos[i++]);
    emiOcc.setUF(TUf.Enum.forString(campos[i++]));
    if ((campos.length > i) && StringUtils.isNotBlank(campos[i])) {
      emiOcc.setFone(campos[i]);
    }
  }

  private void grupo16300(String[] campos) throws FalhaArquivoException {
    String estrutura = "16300;CNPJForn;nCompra;CNPJPg?;vValePed";
    log.info(new StringBuilder().append("Grupo ").append(estrutura).append(
        " foi depreciado no CT-e v3.00").toString());
  }

  private void grupo16400(String[] campos) throws FalhaArquivoException {
    String estrutura = "16400;cInt?;RENAVAM;placa;tara;capKG;capM3;tpProp;tpVeic;tpRod;tpCar;UF";
    log.info(new StringBuilder().append("Grupo ").append(estrutura).append(
        " foi depreciado no CT-e v3.00").toString());
  }

  private void grupo16410(String[] campos) throws FalhaArquivoException {
    String estrutura = "16410;CNPJouCPF;RNTRC;xNome;IE?;UF?;tpProp";
    log.info(new StringBuilder().append("Grupo ").append(estrutura).append(
        " foi depreciado no CT-e v3.00").toString());
  }

  private void grupo16500(String[] campos) throws FalhaArquivoException {
    String estrutura = "16500;nLacre";
    log.info(new StringBuilder().append("Grupo ").append(estrutura).append(
        " foi depreciado no CT-e v3.00").toString());
  }

  private void grupo16600(String[] campos) throws FalhaArquivoException {
    String estrutura = "16600;xNome;CPF";
    log.info(new StringBuilder().append("Grupo ").append(estrutura).append(
        " foi depreciado no CT-e v3.00").toString());
  }

  private void grupo17000(String[] campos) throws FalhaArquivoException {
    String estrutura = "17000;nMinu?;nOCA?;dPrevAereo";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfModal.Aereo aereo;
    try {
      // The aereo block is added under the infModal from 15900.
      aereo = inf.getInfCTeNorm().getInfModal().addNewAereo();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 15900 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 17000");
    }
    int i = FIRST;
    // nMinu and nOCA at indexes 1 and 2 are optional. dPrevAereo at index 3 is required.
    if (StringUtils.isNotBlank(campos[i])) {
      aereo.setNMinu(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      aereo.setNOCA(campos[i]);
    }
    i++;
    aereo.setDPrevAereo(campos[i++]);
  }

  private void grupo17100(String[] campos) throws FalhaArquivoException {
    String estrutura = "17100;xDime?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    try {
      // Each 17100 adds a natCarga carrying xDime from index 1, written even when blank.
      inf.getInfCTeNorm().getInfModal().getAereo().addNewNatCarga().setXDime(campos[FIRST]);
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 17000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 17200");
    }
  }

  private void grupo17110(String[] campos) throws FalhaArquivoException {
    String estrutura = "17110;cInfManu?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    try {
      // Appends one cInfManu code per line to the natCarga read back from the tree, so 17100 must
      // come first.
      inf.getInfCTeNorm().getInfModal().getAereo().getNatCarga().addCInfManu(TCTe.InfCte.InfCTeNorm.InfModal.Aereo.NatCarga.CInfManu.Enum.forString(campos[FIRST]));
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 17200 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 17200");
    }
  }

  private void grupo17200(String[] campos) throws FalhaArquivoException {
    String estrutura = "17200;CL;cTar?;vTar";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfModal.Aereo.Tarifa tarifa;
    try {
      tarifa = inf.getInfCTeNorm().getInfModal().getAereo().addNewTarifa();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 17000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 17100");
    }
    int i = FIRST;
    // The class is read from index 1, the optional tariff code from index 2 and the tariff value
    // from index 3.
    tarifa.setCL(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      tarifa.setCTar(campos[i]);
    }
    i++;
    tarifa.setVTar(campos[i]);
  }

  private void grupo17210(String[] campos) throws FalhaArquivoException {
    String estrutura = "17210;cInfManu";
    log.info(new StringBuilder().append("Grupo ").append(estrutura).append(
        " foi depreciado no CT-e v3.00").toString());
  }

  private void grupo17220(String[] campos) throws FalhaArquivoException {
    String estrutura = "17220;cIMP";
    log.info(new StringBuilder().append("Grupo ").append(estrutura).append(
        " foi depreciado no CT-e v3.00").toString());
  }

  private void grupo17300(String[] campos) throws FalhaArquivoException {
    String estrutura = "17300;nONU;qTotEmb";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfModal.Aereo.Peri peri;
    try {
      // Each 17300 adds a peri. converter then points sizePeriAereo at it for 17310.
      peri = inf.getInfCTeNorm().getInfModal().getAereo().addNewPeri();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 19100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19110");
    }
    int i = FIRST;
    peri.setNONU(campos[i++]);
    peri.setQTotEmb(campos[i++]);
  }

  private void grupo17310(String[] campos) throws FalhaArquivoException {
    String estrutura = "17310;qTotProd;uniAP";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfModal.Aereo.Peri.InfTotAP infTotAP;
    try {
      // The totals go to the peri at sizePeriAereo, that is, the one from the latest 17300.
      infTotAP = inf.getInfCTeNorm().getInfModal().getAereo().getPeriArray(sizePeriAereo).addNewInfTotAP();

    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 19100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19110");
    }
    int i = FIRST;
    infTotAP.setQTotProd(campos[i++]);
    // The quantity comes from index 1, and the unit from index 2 is mapped through its
    // enumeration.
    infTotAP.setUniAP(TCTe.InfCte.InfCTeNorm.InfModal.Aereo.Peri.InfTotAP.UniAP.Enum.forString(campos[i]));
  }

  private void grupo18000(String[] campos) throws FalhaArquivoException {
    String estrutura = "18000;vPrest;vAFRMM;xNavio;nViag?;direc;tpNav?;irin";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfModal.Aquav aquav;
    try {
      // The aquaviario block is added under the infModal from 15900.
      aquav = inf.getInfCTeNorm().getInfModal().addNewAquav();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 15900 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18000");
    }
    int i = FIRST;
    // vPrest, vAFRMM and xNavio come from indexes 1 to 3. nViag and tpNav are optional, and direc
    // and irin are required.
    aquav.setVPrest(campos[i++]);
    aquav.setVAFRMM(campos[i++]);
    aquav.setXNavio(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      aquav.setNViag(campos[i]);
    }
    i++;
    aquav.setDirec(TCTe.InfCte.InfCTeNorm.InfModal.Aquav.Direc.Enum.forString(campos[i++]));
    if (StringUtils.isNotBlank(campos[i])) {
      aquav.setTpNav(TCTe.InfCte.InfCTeNorm.InfModal.Aquav.TpNav.Enum.forString(campos[i]));
    }
    i++;
    aquav.setIrin(campos[i]);
  }

  private void grupo18050(String[] campos) throws FalhaArquivoException {
    String estrutura = "18050;xBalsa";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

    try {
      // Each 18050 adds one balsa name to the aquav from 18000.
      inf.getInfCTeNorm().getInfModal().getAquav().addNewBalsa().setXBalsa(campos[FIRST]);
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 18000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18050");
    }
  }

  private void grupo18100(String[] campos) throws FalhaArquivoException {
    String estrutura = "18100;nCont";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

    try {
      // Each 18100 adds a detCont. converter then points sizeDetContAquav at it.
      inf.getInfCTeNorm().getInfModal().getAquav().addNewDetCont().setNCont(campos[FIRST]);
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 18000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18100");
    }
  }

  private void grupo18110(String[] campos) throws FalhaArquivoException {
    String estrutura = "18110;nLacre";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);

    try {
      // Adds a seal to the detCont at sizeDetContAquav.
      inf.getInfCTeNorm().getInfModal().getAquav().getDetContArray(sizeDetContAquav).addNewLacre().setNLacre(campos[FIRST]);
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 18100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18110");
    }
  }

  private void grupo18120(String[] campos) throws FalhaArquivoException {
    String estrutura = "18120";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Creates the infDoc of the latest detCont. Groups 18123 and 18126 add their documents to it
    // through getInfDoc.
    inf.getInfCTeNorm().getInfModal().getAquav().getDetContArray(sizeDetContAquav).addNewInfDoc();
  }

  private void grupo18123(String[] campos) throws FalhaArquivoException {
    String estrutura = "18123;serie;nDoc;unidRat?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    try {
      // Adds a paper document with series, number and optional unidRat to the infDoc of the latest
      // detCont.
      TCTe.InfCte.InfCTeNorm.InfModal.Aquav.DetCont.InfDoc.InfNF infNF = inf.getInfCTeNorm().getInfModal().getAquav().getDetContArray(sizeDetContAquav).getInfDoc().addNewInfNF();
      int i = FIRST;
      infNF.setSerie(campos[i++]);
      infNF.setNDoc(campos[i++]);
      if (StringUtils.isNotBlank(campos[i])) {
        infNF.setUnidRat(campos[i]);
      }
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 18120 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18123");
    }
  }

  private void grupo18126(String[] campos) throws FalhaArquivoException {
    String estrutura = "18126;chave;unidRat?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    try {
      // Adds an electronic document, with its key from index 1 and an optional unidRat, to the
      // infDoc of the latest detCont.
      TCTe.InfCte.InfCTeNorm.InfModal.Aquav.DetCont.InfDoc.InfNFe infNFe = inf.getInfCTeNorm().getInfModal().getAquav().getDetContArray(sizeDetContAquav).getInfDoc().addNewInfNFe();
      int i = FIRST;
      infNFe.setChave(campos[i++]);
      if (StringUtils.isNotBlank(campos[i])) {
        infNFe.setUnidRat(campos[i]);
      }
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 18120 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 18123");
    }
  }

  private void grupo19000(String[] campos) throws FalhaArquivoException {
    String estrutura = "19000;tpTraf;fluxo";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfModal.Ferrov ferrov;
    try {
      // The ferroviario block is added under the infModal from 15900.
      ferrov = inf.getInfCTeNorm().getInfModal().addNewFerrov();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 15900 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19000");
    }
    int i = FIRST;
    // The traffic type from index 1 is mapped through its enumeration, and the flow from index 2
    // is copied as text.
    ferrov.setTpTraf(TCTe.InfCte.InfCTeNorm.InfModal.Ferrov.TpTraf.Enum.forString(campos[i++]));
    ferrov.setFluxo(campos[i++]);
  }

  private void grupo19050(String[] campos) throws FalhaArquivoException {
    String estrutura = "19050;respFat;ferrEmi";
    log.info(new StringBuilder().append("Grupo ").append(estrutura).append(
        " foi depreciado no CT-e v3.00").toString());
  }

  private void grupo19100(String[] campos) throws FalhaArquivoException {
    String estrutura = "19100;respFat;ferrEmi;vFrete;chCTeFerroOrigem?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfModal.Ferrov.TrafMut trafMut;
    try {
      // trafMut hangs under the ferrov from 19000, read back from the tree.
      trafMut = inf.getInfCTeNorm().getInfModal().getFerrov().addNewTrafMut();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 19000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19100");
    }
    int i = FIRST;
    // respFat and ferrEmi are enumerations. vFrete is required, and chCTeFerroOrigem at index 4 is
    // optional, read without a length check.
    trafMut.setRespFat(TCTe.InfCte.InfCTeNorm.InfModal.Ferrov.TrafMut.RespFat.Enum.forString(campos[i++]));
    trafMut.setFerrEmi(TCTe.InfCte.InfCTeNorm.InfModal.Ferrov.TrafMut.FerrEmi.Enum.forString(campos[i++]));
    trafMut.setVFrete(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      trafMut.setChCTeFerroOrigem(campos[i]);
    }
  }

  private void grupo19110(String[] campos) throws FalhaArquivoException {
    String estrutura = "19100;CNPJ;cInt?;IE?;xNome";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfModal.Ferrov.TrafMut.FerroEnv ferEnv;
    try {
      // Each 19110 adds a ferroEnv. converter then raises sizeFerrovEnv so 19111 can reach it.
      ferEnv = inf.getInfCTeNorm().getInfModal().getFerrov().getTrafMut().addNewFerroEnv();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 19000 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19100");
    }
    int i = FIRST;
    // CNPJ from index 1, optional cInt and IE from indexes 2 and 3, then xNome from index 4.
    ferEnv.setCNPJ(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      ferEnv.setCInt(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      ferEnv.setIE(campos[i]);
    }
    i++;
    ferEnv.setXNome(campos[i]);
  }

  private void grupo19111(String[] campos) throws FalhaArquivoException {
    String estrutura = "19110;xLgr;nro?;xCpl?;xBairro?;cMun;xMun;CEP;UF";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TEnderFer endFer;
    try {
      // Adds the address to the ferroEnv at sizeFerrovEnv, that is, the one from the latest 19110.
      endFer = inf.getInfCTeNorm().getInfModal().getFerrov().getTrafMut().getFerroEnvArray(sizeFerrovEnv).addNewEnderFerro();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 19100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 19111");
    }
    int i = FIRST;
    endFer.setXLgr(campos[i++]);
    // nro, xCpl and xBairro are optional here, and CEP is required, the reverse of the other
    // addresses for CEP.
    if (StringUtils.isNotBlank(campos[i])) {
      endFer.setNro(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      endFer.setXCpl(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      endFer.setXBairro(campos[i]);
    }

    i++;
    endFer.setCMun(campos[i++]);
    endFer.setXMun(campos[i++]);
    endFer.setCEP(campos[i++]);
    endFer.setUF(TUf.Enum.forString(campos[i]));
  }

  private void grupo19300(String[] campos) throws FalhaArquivoException {
    // Only logs. converter still raises sizeFerrovDetVAG for each such line.
    log.info("Não existe mais a possibilidade de informar Detalhes dos vagões (detVag) no Ct-e 3.00");
  }

  private void grupo20000(String[] campos) throws FalhaArquivoException {
    String estrutura = "20000;vTar?;dIni;dFim";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    // Reads infModal straight from the tree, so 15900 must come first.
    TCTe.InfCte.InfCTeNorm.InfModal.Duto duto = inf.getInfCTeNorm().getInfModal().addNewDuto();
    int i = FIRST;
    if (StringUtils.isNotBlank(campos[i])) {
      duto.setVTar(campos[i]);
    }
    i++;
    duto.setDIni(campos[i++]);
    duto.setDFim(campos[i]);
  }

  private void grupo20500(String[] campos) throws FalhaArquivoException {
    String estrutura = "20500;COTM;indNegociavel";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfModal.Multimodal multimodal;
    try {
      // The multimodal block is added under the infModal from 15900.
      multimodal = inf.getInfCTeNorm().getInfModal().addNewMultimodal();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 19100 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 20500");
    }
    int i = FIRST;
    // The COTM from index 1 is copied, and indNegociavel from index 2 is mapped through its
    // enumeration.
    multimodal.setCOTM(campos[i++]);
    multimodal.setIndNegociavel(TCTe.InfCte.InfCTeNorm.InfModal.Multimodal.IndNegociavel.Enum.forString(campos[i]));
  }

  private void grupo20510(String[] campos) throws FalhaArquivoException {
    String estrutura = "20510;xSeg;CNPJ;nApol;nAver";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfModal.Multimodal.Seg seg;
    TCTe.InfCte.InfCTeNorm.InfModal.Multimodal.Seg.InfSeg infSeg;
    try {
      // Each 20510 adds a seg with one infSeg. xSeg and CNPJ go to infSeg, and nApol and nAver go
      // to seg itself.
      seg = inf.getInfCTeNorm().getInfModal().getMultimodal().addNewSeg();
      infSeg = seg.addNewInfSeg();
    } catch (NullPointerException e) {
      throw new FalhaArquivoException("grupo 20500 nao informado, ou esta fora da ordem. Nao ha como converter o grupo 20510");
    }
    int i = FIRST;
    infSeg.setXSeg(campos[i++]);
    infSeg.setCNPJ(campos[i++]);
    seg.setNApol(campos[i++]);
    seg.setNAver(campos[i++]);
  }

  private void grupo21000(String[] campos) throws FalhaArquivoException {
    String estrutura = "21000;nONU;xNomeAE?;xClaRisco?;grEmb?;qTotProd;qVolTipo?;pontoFulgor?";
    log.info(
        new StringBuilder()
        .append("Grupo ")
        .append(estrutura)
        .append(
            " depreciado no CT-e v3.00")
        .toString());
  }

  private void grupo22000(String[] campos) throws FalhaArquivoException {
    String estrutura = "22000;chassi;cCor;xCor;cMod;vUnit;vFrete";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    // Each 22000 adds a veicNovos entry with the six fields from indexes 1 to 6.
    TCTe.InfCte.InfCTeNorm.VeicNovos veicNovos = inf.getInfCTeNorm().addNewVeicNovos();
    int i = FIRST;
    veicNovos.setChassi(campos[i++]);
    veicNovos.setCCor(campos[i++]);
    veicNovos.setXCor(campos[i++]);
    veicNovos.setCMod(campos[i++]);
    veicNovos.setVUnit(campos[i++]);
    veicNovos.setVFrete(campos[i]);
  }

  private void grupo22050(String[] campos) throws FalhaArquivoException {
    String estrutura = "22000;";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    // Creates cobr. Groups 22052 and 22056 read it back through getCobr, so they must follow
    // 22050.
    inf.getInfCTeNorm().addNewCobr();
  }

  private void grupo22052(String[] campos) throws FalhaArquivoException {
    String estrutura = "22052;nFat?;vOrig?;vDesc?;vLiq?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.Cobr cobr = inf.getInfCTeNorm().getCobr();
    // Each 22052 adds a fat. Its four fields are optional but read without length checks.
    TCTe.InfCte.InfCTeNorm.Cobr.Fat fat = cobr.addNewFat();
    int i = FIRST;
    if (StringUtils.isNotBlank(campos[i])) {
      fat.setNFat(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      fat.setVOrig(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      fat.setVDesc(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      fat.setVLiq(campos[i]);
    }
  }

  private void grupo22056(String[] campos) throws FalhaArquivoException {
    String estrutura = "22056;nDup?;dVenc?;vDup?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.Cobr cobr = inf.getInfCTeNorm().getCobr();
    // Each 22056 adds a dup. Its three fields are optional but read without length checks.
    TCTe.InfCte.InfCTeNorm.Cobr.Dup dup = cobr.addNewDup();
    int i = FIRST;
    if (StringUtils.isNotBlank(campos[i])) {
      dup.setNDup(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      dup.setDVenc(campos[i]);
    }
    i++;
    if (StringUtils.isNotBlank(campos[i])) {
      dup.setVDup(campos[i]);
    }
  }

  private void grupo22100(String[] campos) throws FalhaArquivoException {
    String estrutura = "22100;chCTe;IndAlteraToma?";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    int i = FIRST;
    // getInfCteSub creates infCteSub, and infCTeNorm with it, on first use. chCte is read from
    // index 1, and any non-blank IndAlteraToma writes 1.
    getInfCteSub().setChCte(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      getInfCteSub().setIndAlteraToma(TCTe.InfCte.InfCTeNorm.InfCteSub.IndAlteraToma.X_1);
    }
  }

  private void grupo22109(String[] campos) throws FalhaArquivoException {
    String estrutura = "22109;refCteAnu";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    int i = FIRST;
    // refCteAnu goes onto the same cached infCteSub that 22100 filled.
    getInfCteSub().setRefCteAnu(campos[i]);
  }

  private void grupo22110(String[] campos) throws FalhaArquivoException {
    String estrutura = "22110;"; // cria o grupo 'tomaICMS'
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    // Creates tomaICMS. Groups 22111 to 22113 read it back with getTomaICMS, so they must follow
    // 22110.
    getInfCteSub().addNewTomaICMS();
  }

  private void grupo22111(String[] campos) throws FalhaArquivoException {
    String estrutura = "22111;refNFe";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS tomaICMS = getInfCteSub().getTomaICMS();
    // The NF-e key from index 1 goes onto the tomaICMS created by 22110.
    tomaICMS.setRefNFe(campos[FIRST]);
  }

  private void grupo22112(String[] campos) throws FalhaArquivoException {
    String estrutura = "22112;CNPJouCPF;mod;serie;subserie?;nro;valor;dEmi";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS tomaICMS = getInfCteSub().getTomaICMS();

    TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS.RefNF refNF = tomaICMS.addNewRefNF();
    int i = FIRST;
    // CNPJouCPF is always written to the CNPJ element, without the length split used by the party
    // groups.
    refNF.setCNPJ(campos[i++]);
    // The model is mapped through TModDoc. The subseries at index 4 is optional, and nro, valor
    // and dEmi follow at indexes 5 to 7.
    refNF.setMod(TModDoc.Enum.forString(campos[i++]));
    refNF.setSerie(campos[i++]);
    if (StringUtils.isNotBlank(campos[i])) {
      refNF.setSubserie(campos[i]);
    }
    i++;
    refNF.setNro(campos[i++]);
    refNF.setValor(campos[i++]);
    refNF.setDEmi(campos[i++]);
  }

  private void grupo22113(String[] campos) throws FalhaArquivoException {
    String estrutura = "22113;refCTe";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS tomaICMS = getInfCteSub().getTomaICMS();
    // The CT-e key from index 1 goes onto the tomaICMS created by 22110.
    tomaICMS.setRefCte(campos[FIRST]);
  }

  private void grupo22120(String[] campos) throws FalhaArquivoException {
    String estrutura = "22113;refCteAnu";
    log.info(new StringBuilder().append("Grupo ").append(estrutura).append(
        " foi depreciada no CT-e v3.00. Agora é definido no grupo 22109").toString());
  }

  private void grupo22200(String[] campos) throws FalhaArquivoException {
    String estrutura = "22200;XObs";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    // Each 22200 adds an infGlobalizado whose xObs comes from index 1.
    getInfCTeNorm().addNewInfGlobalizado().setXObs(campos[FIRST]);
  }

  private void grupo22300(String[] campos) throws FalhaArquivoException {
    String estrutura = "22300;";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    // Creates infServVinc. Group 22310 adds its entries to it through getInfServVinc.
    getInfCTeNorm().addNewInfServVinc();
  }

  private void grupo22310(String[] campos) throws FalhaArquivoException {
    String estrutura = "22310;";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    // Adds a multimodal CT-e reference under the infServVinc from 22300. The key is read from
    // index 1.
    getInfCTeNorm().getInfServVinc().addNewInfCTeMultimodal().setChCTeMultimodal(campos[FIRST]);
  }

  private void grupo23000(String[] campos) throws FalhaArquivoException {
    String estrutura = "23000;chCTe";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    // Writes the key from index 1 into infCteComp, which is created on this first call.
    getInfCteComp().setChCTe(campos[FIRST]);
  }

  private void grupo25000(String[] campos) throws FalhaArquivoException {
    String estrutura = "25000;chCte;dEMi";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, SEPARADOR);
    TCTe.InfCte.InfCteAnu infCteAnu = getInfCteAnu();

    int i = FIRST;
    // The key from index 1 and the date from index 2 go into infCteAnu, which is created on first
    // use.
    infCteAnu.setChCte(campos[i++]);
    infCteAnu.setDEmi(campos[i]);
  }

  private void grupo25500(String[] campos) throws FalhaArquivoException {
    String estrutura = "25500;CNPJouCPF";
    ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura,
        SEPARADOR);
    // Each 25500 adds an autXML entry. Unlike the party groups, a blank value leaves the entry
    // without CNPJ or CPF instead of writing an empty CNPJ. For a bad length, the error message
    // includes the value that was read.
    TCTe.InfCte.AutXML autXML = inf.addNewAutXML();
    if (StringUtils.isNotBlank(campos[FIRST])) {
      if (campos[FIRST].length() == 14) {
        autXML.setCNPJ(campos[FIRST]);
      } else if (campos[FIRST].length() == 11) {
        autXML.setCPF(campos[FIRST]);
      } else {
        throw new FalhaArquivoException(new StringBuilder().append(
            "Campo CNPJ/CPF em '25500' nao contem valor valido: CNPJ (14 "
            + "posicoes) ou CPF (11 posicoes). (").append(campos[FIRST])
            .append(")").toString());
      }
    }
  }
}
