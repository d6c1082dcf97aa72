// Stand-in part of the print engine: formula text of a text object — the template's formula list (JSON: literal parts and {"dataSource","bindField","textFormat"} field parts) filled with the bound values and evaluated by the formula service.
package kd.bos.print.core.execute.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.print.core.service.IFormulaService;

final class Formulas {
    private Formulas() { }

    /** The formula items of a formula JSON (empty when blank or not a list). */
    static List<Object> parse(String formula) {
        if (formula == null || formula.trim().isEmpty() || !formula.trim().startsWith("[")) return Collections.emptyList();
        try {
            List<Object> l = JSON.parseArray(formula);
            return l == null ? Collections.emptyList() : l;
        } catch (RuntimeException e) {
            return Collections.emptyList();
        }
    }

    interface ValueSource {
        /** A Field, a List of Fields (multi-row source) or a system value string. */
        Object value(String dataSource, String bindField);
    }

    /** Evaluates the formula; null when it is not a formula. */
    static String eval(String formula, ValueSource values, IFormulaService service) {
        List<Object> items = parse(formula);
        if (items.isEmpty()) return null;
        List<Object> filled = new ArrayList<>(items.size());
        StringBuilder plain = new StringBuilder();
        for (Object it : items) {
            if (it instanceof Map) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) it).entrySet()) m.put(String.valueOf(e.getKey()), e.getValue());
                Object ds = m.get("dataSource");
                Object bf = m.get("bindField");
                Object v = values.value(ds == null ? null : ds.toString(), bf == null ? null : bf.toString());
                m.put("value", v);
                filled.add(m);
                plain.append(v instanceof List ? (((List<?>) v).isEmpty() ? "" : ((List<?>) v).get(0)) : v);
            } else {
                filled.add(it);
                if (!"_enter_".equals(it)) plain.append(it); else plain.append('\n');
            }
        }
        if (service == null) return plain.toString();
        String r = service.parseExp(filled);
        return r == null ? "" : r;
    }
}
