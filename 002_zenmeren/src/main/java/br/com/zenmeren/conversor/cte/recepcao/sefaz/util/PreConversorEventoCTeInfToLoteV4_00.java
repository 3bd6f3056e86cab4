/*
 * Inherits the 3.00 event pre-conversion and only reports version CT-e 4.00 instead.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz.util;

import br.com.zenmeren.dfeholder.enums.VERSAO_ME;

public class PreConversorEventoCTeInfToLoteV4_00 extends PreConversorEventoCTeInfToLoteV3_00 {

    @Override
    public VERSAO_ME getVersaoME() {
        return VERSAO_ME.CTE_4_00;
    }

}
