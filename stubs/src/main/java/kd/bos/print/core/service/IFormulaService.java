// Stand-in for the print engine's formula service: evaluates a formula expression list (text parts and bound-field maps with "value").
package kd.bos.print.core.service;

import java.util.List;

public interface IFormulaService {
    String parseExp(List<Object> expression);
}
