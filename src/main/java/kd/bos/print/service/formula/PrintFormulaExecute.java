/*
 * Supplies the variable-resolution and evaluation steps of print formulas on top of
 * AbstractPrintFormulaParser. A variable's raw value is read from the "value" entry of its field
 * map. It is then converted according to its text format and the function it feeds: numbers become
 * BigDecimal values rounded to the field's scale, dates become formatted text or Date objects, and
 * anything else becomes its string form. Each formula is then run through FormulaEngine with the
 * variable map and udFunctions, and the results are joined into one string.
 */
package kd.bos.print.service.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.formula.FormulaEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.data.field.DateField;
import kd.bos.print.core.data.field.DateTimeField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.service.KDDateUtils;

public final class PrintFormulaExecute extends AbstractPrintFormulaParser {

    private static final Log log = LogFactory.getLog(PrintFormulaExecute.class);

    /**
     * Functions that get a date as full "yyyy-MM-dd HH:mm:ss" text instead of the field's display
     * value.
     */
    private static final List<String> MONTH_FUN = Arrays.asList("YEAR", "MONTH", "DAY", "DATEDIF");

    @Override
    protected Object getVariableValue(Map fieldItem, Deque<FunctionInfo> funStack) {
        return fieldItem.get("value");
    }

    @Override
    protected Object transferVariableValue(Object value, String dataSource, String textFormat, String function) {
        // Used only for NullField values: it yields "0" for numeric formats and an empty string
        // for non-date formats.
        StringBuilder result = new StringBuilder();
        // 系统数据源直接返回原值
        if (StringUtil.equals(dataSource, "$DsKey=[System]")) {
            return value;
        }
        if ("Number".equals(textFormat) || "Amount".equals(textFormat)) {
            if (value instanceof NullField) {
                result.append(0);
            } else {
                //这里将value转换为BigDecimal，并保留小数位
                return toBigDecimal(value);
            }
        } else if ("Date".equals(textFormat)) {
            // A date-part function receives the timestamp text even when a display value exists.
            if (MONTH_FUN.contains(function)) {
                return toDateFormat(value, true);
            }
            if ("TO_CHAR".equals(function)) {
                // TO_CHAR gets a Date object, or null, rather than text.
                return toDate(value);
            }
            return toDateFormat(value, false);
        } else {
            if (!(value instanceof NullField)) {
                return value.toString();
            }
        }
        return result.toString();
    }

    @Override
    protected StringBuilder executeFormulaCalculate(List<String> functions, Map<String, Object> variableMap) {
        StringBuilder result = new StringBuilder();
        for (String function : functions) {
            // The "_enter_" marker adds a platform line break instead of being evaluated.
            if ("_enter_".equals(function)) {
                result.append(System.lineSeparator());
                continue;
            }
            try {
                // A failing formula is only logged, so its output is dropped while the remaining
                // formulas still run; a null result appends nothing.
                Object execResult = FormulaEngine.execExcelFormula(function, variableMap, udFunctions);
                // 公式计算结果转换为字符串
                if (execResult != null) {
                    if (execResult instanceof BigDecimal) {
                        // toPlainString avoids exponent notation, so 1E+3 prints as 1000.
                        result.append(((BigDecimal) execResult).toPlainString());
                    } else {
                        result.append(execResult);
                    }
                }
            } catch (Exception e) {
                log.warn("引擎进行计算有特殊情况：" + e);
            }
        }
        return result;
    }

    private BigDecimal toBigDecimal(Object value) {
        if (value instanceof DecimalField) {
            DecimalField decimalField = ((DecimalField) value);
            BigDecimal bigDecimal = ((DecimalField) value).getValue();
            // Rounds to the field's own scale, for example 2.345 with scale 2 gives 2.35.
            value = bigDecimal.setScale(decimalField.getScale(), BigDecimal.ROUND_HALF_UP);
        } else {
            if (value instanceof Field) {
                value = ((Field) value).getValue();
            }
        }
        BigDecimal ret = BigDecimal.ZERO;
        if (value instanceof BigDecimal) {
            ret = (BigDecimal) value;
        } else if (value instanceof String) {
            // 字符串数字将进行计算
            ret = new BigDecimal(((String) value).trim());
        } else if (value instanceof Integer) {
            ret = new BigDecimal((Integer) value);
        } else if (value instanceof BigInteger) {
            ret = new BigDecimal((BigInteger) value);
        } else if (value instanceof Long) {
            ret = new BigDecimal((Long) value);
        } else if (value instanceof Number) {
            // Other Number types go through double, so a Float 0.1f becomes 0.10000000149011612;
            // unrecognised types stay at zero.
            ret = BigDecimal.valueOf(((Number) value).doubleValue());
        }
        return ret;
    }

    private String toDateFormat(Object field, Boolean userDateFunc) {
        String displayVal = null;
        Timestamp timestamp = null;
        Date date = null;
        if (field instanceof String) {
            // Text values are returned unchanged, whatever userDateFunc says.
            return (String) field;
        }

        if (field instanceof DateTimeField) {
            DateTimeField dateTimeField = (DateTimeField) field;
            displayVal = dateTimeField.getDisplayVal();
            timestamp = (Timestamp) dateTimeField.getValue();
        } else if (field instanceof DateField) {
            DateField dateField = (DateField) field;
            displayVal = dateField.getDisplayVal();
            date = (Date) dateField.getValue();
        }
        // The display value is preferred unless a date function needs the full timestamp; with no
        // display value and no date, the result is null.
        if (userDateFunc || null == displayVal) {
            if (timestamp != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                setTimeZone(field, sdf);
                return sdf.format(new Date(timestamp.getTime()));
            }
            if (date != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                setTimeZone(field, sdf);
                return sdf.format(date);
            }
        } else {
            return displayVal;
        }
        return null;
    }

    /**
     * A field without its own time zone is formatted in the system time zone; a non-Field leaves
     * the formatter's default zone.
     */
    private void setTimeZone(Object field, SimpleDateFormat sdf) {
        if (field instanceof Field) {
            TimeZone timeZone = ((Field) field).getTimeZone();
            if (timeZone == null) {
                timeZone = KDDateUtils.getSysTimeZone();
            }
            sdf.setTimeZone(timeZone);
        }
    }

    /**
     * Returns null for non-date values and for a date-time field whose timestamp is null; a
     * DateField value is returned as stored.
     */
    private java.util.Date toDate(Object field) {
        Timestamp timestamp;
        if (field instanceof DateTimeField) {
            timestamp = (Timestamp) ((DateTimeField) field).getValue();
            if (timestamp != null) {
                return new java.util.Date(timestamp.getTime());
            }
        }
        if (field instanceof DateField) {
            return (Date) ((DateField) field).getValue();
        }
        return null;
    }
}
