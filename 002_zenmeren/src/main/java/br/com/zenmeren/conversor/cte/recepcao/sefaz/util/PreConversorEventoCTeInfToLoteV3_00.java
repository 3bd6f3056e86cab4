/*
 * Reuses the 2.00 event pre-conversion unchanged and only reports version CT-e 3.00.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz.util;

import br.com.zenmeren.dfeholder.enums.VERSAO_ME;

public class PreConversorEventoCTeInfToLoteV3_00 extends PreConversorEventoCTeInfToLoteV2_00 {

    @Override
    public VERSAO_ME getVersaoME() {
        return VERSAO_ME.CTE_3_00;
    }

}
