/*
 * Checks print formulas by running them against sample values instead of real data, so that syntax
 * and type problems show up as KDBizException with localized messages. The base parser asks
 * getVariableValue for a sample value for each bound field, and transferVariableValue passes that
 * value on unchanged. executeFormulaCalculate then runs each function through FormulaEngine and
 * maps engine failures to specific messages by checking the exception text and the function
 * source. beforeFieldExp rejects adjacent field arguments inside gather functions before
 * evaluation.
 */
package kd.bos.print.service.formula;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class PrintFormulaValidate extends AbstractPrintFormulaParser {

    /**
     * Warning codes are wrapped in ErrorCode, so callers can tell substring, date and line-break
     * failures apart from generic errors.
     */
    private static final String IDX_OUTOFRANGE_WARNING_CODE = "SYS.cts.WARNING_001";
    private static final String IDX_OUTOFRANGE_DATE_WARNING_CODE = "SYS.cts.DATE_WARNING_001";
    private static final String LINEFEED_WARNING_CODE = "SYS.cts.LINEFEED_WARNING_001";
    /**
     * Sample value for text and unknown formats; it is long so that SUBSTRING start positions up
     * to its length can be checked.
     */
    private static final String DEF_TEXT_200_CHARS = "texttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttext";
    private static final Log logger = LogFactory.getLog(PrintFormulaValidate.class);

    @Override
    protected Object getVariableValue(Map fieldItem, Deque<FunctionInfo> funStack) {
        // The sample depends on textFormat and on the function at the head of funStack. For
        // example, a Number field inside NUMBER_UPPER_FUN gets 1, the same field elsewhere gets
        // Integer.MAX_VALUE, and a Date field inside TO_CHAR gets a Date object rather than a
        // string.
        String tf = (String) fieldItem.get("textFormat");
        if ("Number".equals(tf) || "Amount".equals(tf)) {
            // 大写函数校验时使用较小的数值
            if (!funStack.isEmpty() && NUMBER_UPPER_FUN.getName().equals(funStack.getFirst().getName())) {
                return 1;
            }
            return Integer.MAX_VALUE;
        } else if ("Date".equals(tf)) {
        	if(!funStack.isEmpty() && "TO_CHAR".equals(funStack.getFirst().getName())){
        		// TO_CHAR needs a real Date, so the fixed sample string is parsed with the same
        		// pattern it was written in.
        		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        		Date date = null;
				try {
					date = sf.parse("2018-08-08 01:02:03");
				} catch (ParseException e) {
					logger.error(ResManager.loadKDString("PrintFormulaValidate.transferVariableValue解析日期失败。", "FormulaCheckValue_0",
							"bos-print-service"));
				}
        		// If parsing failed, only a log entry is written and null is returned.
        		return date;
        	}
            // Outside TO_CHAR, date fields are sampled as text in the same format.
            return "2018-08-08 01:02:03";
        } else if ("Time".equals(tf)) {
            return "01:02:03";
        }
        return DEF_TEXT_200_CHARS;
    }

    @Override
    protected Object transferVariableValue(Object value, String dataSource, String textFormat, String function) {
        // Samples are already in their final form, so no conversion is needed during checking.
        return value;
    }

    @Override
    protected void splitExceptionProcess() {
        // Always throws, using the shared syntax tips as the message.
        throw new KDBizException(ResManager.loadKDString(
                getExceptionTips(),
                "FormulaParseValue_0", "bos-print-service"));
    }

    @Override
    protected void beforeFieldExp(Deque<FunctionInfo> funStack, int index, List<Object> expressions) {
        // Inside a gather function, a field followed directly by another field entry, with no
        // separator element between them, means a comma is missing.
        if (isGather(funStack) && (index + 1) < expressions.size()
                && expressions.get(index + 1) instanceof Map) {
            throw new KDBizException(ResManager.loadKDString(
                    "集合函数中参数之间需以逗号相隔。",
                    "PrintFormulaValidate_0", "bos-print-service"));
        }
    }

    @Override
    protected void beforeLiteralExp(Deque<FunctionInfo> funStack, String literalExp, int index, List<Object> expressions) {
    }

    /**
     * Shared by the split failure, null results and parse failures, so all of them show the same
     * checklist.
     */
    public static String getExceptionTips() {
        return ResManager.loadKDString(
                "请检查核对函数语法后重新输入： " +
                        "1.符号是否为英文输入状态下输入；" +
                        "2.手动输入文本时，是否使用英文双引号标识 (如 \"输入的文字\")；" +
                        "3.函数中是否存在多余的逗号，(如 函数(1,))；" +
                        "4.函数是否缺少参数或参数类型不匹配；" +
                        "5.是否存在并行函数，如函数(1)函数(1)；" +
                        "6.是否存在换行符导致函数不完整。",
                "FormulaParseValue_0",
                "bos-print-service");
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected StringBuilder executeFormulaCalculate(List<String> functions, Map<String, Object> variableMap) {
        StringBuilder result = new StringBuilder();
        for (String function : functions) {
            // The _enter_ token becomes a platform line separator instead of being evaluated.
            if ("_enter_".equals(function)) {
                result.append(System.lineSeparator());
            } else {
                try {
                    Object execResult = FormulaEngine.execExcelFormula(
                            function,
                            variableMap,
                            udFunctions);
                    // toPlainString avoids scientific notation, for example 1E+10 is written as
                    // 10000000000.
                    if(execResult!=null){
                        if(execResult instanceof BigDecimal){
                            result.append(((BigDecimal)execResult).toPlainString());
                        }else{
                            result.append(execResult);
                        }
                    }else{
                        // A null result from the engine is treated as a syntax error, because
                        // every valid function must yield a value.
                        throw new KDBizException(ResManager.loadKDString(
                                "请检查核对函数语法后重新输入： " +
                                        "1.符号是否为英文输入状态下输入；" +
                                        "2.手动输入文本时，是否使用英文双引号标识 (如 \"输入的文字\")；" +
                                        "3.函数中是否存在多余的逗号，(如 函数(1,))；" +
                                        "4.函数是否缺少参数或参数类型不匹配；" +
                                        "5.是否存在并行函数，如函数(1)函数(1)；" +
                                        "6.是否存在换行符导致函数不完整。",
                                "FormulaParseValue_0",
                                "bos-print-service"));
                    }
                } catch (ClassCastException e) {
                    // A ClassCastException from the engine means an argument had the wrong type.
                    throw new KDBizException(ResManager.loadKDString(
                            "函数参数类型不对，请检查函数语法后重新输入。",
                            "FormulaParseValue_8",
                            "bos-print-service"));
                }catch (ArithmeticException e){
                    // The arithmetic message, such as division by zero, is passed through as is.
                    throw new KDBizException(e.toString());
                } catch (Exception e) {
                    // The checks below run in order and the first match throws. A message
                    // containing "parse" therefore wins over all later cases.
                    String msg = e.getMessage();
                    if (msg != null && msg.contains("parse")) {
                        throw new KDBizException(ResManager.loadKDString(
                        		getExceptionTips(),
                                "FormulaParseValue_0",
                                "bos-print-service"));
                    }
                    // A message of exactly "0" is read as a gather function called with no
                    // arguments.
                    if ("0".equals(msg)) {
                        throw new KDBizException(ResManager.loadKDString(
                        		"集合函数参数不能为空，至少输入一个参数。",
                                "FormulaParseValue_2",
                                "bos-print-service"));
                    }
                    // SUBSTRING
                    if (function.contains("SUBSTRING") && null!=e.getMessage() && e.getMessage().contains("String index out of range")) {
                        // The start position ran past the end of the sample text bound to the
                        // field.
                        throw new KDBizException(
                        		new ErrorCode(IDX_OUTOFRANGE_WARNING_CODE, ResManager.loadKDString(
                        				"start_num起始位置的值过大（绑定字段最大值为200），请检查是否设置正确。",
                                        "FormulaParseValue_4",
                                        "bos-print-service")),
                                null);
                    }
                    //时间函数
                    if ((function.contains("YEAR") || function.contains("DAY") || function.contains("MONTH"))
                            && null != e.getMessage() && (e.getMessage().contains("Illegal date string:")||e.getMessage().contains(ResManager.loadKDString(
                            "函数条件只接受日期字段", "PrintFormulaValidate_1", "bos-print-service")))) {
                        // YEAR, MONTH or DAY received a value that is not a date, detected by
                        // either engine message.
                        throw new KDBizException(
                        		new ErrorCode(IDX_OUTOFRANGE_DATE_WARNING_CODE, ResManager.loadKDString(
                        				"时间函数参数只接受日期字段。",
                                        "FormulaParseValue_5",
                                        "bos-print-service")),
                                null);
                    }
                    //换行符
                    if (function.contains("_enter_") && null != e.getMessage()) {
                        // An _enter_ token left inside one function's text means a line break
                        // split the formula.
                        throw new KDBizException(
                        		new ErrorCode(LINEFEED_WARNING_CODE, ResManager.loadKDString(
                        				"换行符导致函数不完整，请检查函数。",
                                        "FormulaParseValue_7",
                                        "bos-print-service")),
                                null);
                    }
                    // Any other failure is rethrown with the engine's raw message.
                    throw new KDBizException(e.getMessage());
                }
            }
        }

        // Holds the joined output of every function, which only matters if none of them threw.
        return result;
    }
}
