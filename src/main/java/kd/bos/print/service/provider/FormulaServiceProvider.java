/*
 * Evaluates a print formula expression, choosing one of two evaluators by the template version
 * held in the current ExecuteContext.
 */
package kd.bos.print.service.provider;

import java.util.List;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.model.PrintTplVersion;
import kd.bos.print.core.service.IFormulaService;
import kd.bos.print.service.formula.FormulaParseValue;
import kd.bos.print.service.formula.PrintFormulaExecute;

public class FormulaServiceProvider implements IFormulaService {

    public String parseExp(List<Object> expression) {

        String tplVer = ExecuteContext.get().getTplVer();
        // String compareTo orders versions lexicographically, so a null version or one sorting
        // before V_6 falls through to FormulaParseValue, while any other version runs
        // PrintFormulaExecute.
        if (tplVer != null && tplVer.compareTo(PrintTplVersion.V_6.getTplVer()) >= 0) {
            PrintFormulaExecute fpv = new PrintFormulaExecute();
            return fpv.executeExp(expression);
        } else {
            FormulaParseValue fpv = new FormulaParseValue();
            return fpv.parseExp(expression);
        }
    }
}
