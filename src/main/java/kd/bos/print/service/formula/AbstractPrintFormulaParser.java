/*
 * Turns a print template expression, given as a list that mixes bound-field maps and literal text,
 * into named variables plus separate top-level formula strings, and hands both to a subclass for
 * evaluation. executeExp walks the list once. Each field entry becomes a variable name, suffixed
 * with _n when the name repeats, and its converted value is stored in a name-to-value map. Literal
 * text has its unquoted spaces removed and is scanned so that a function stack records which table
 * function, aggregate or not, encloses the next field. The collected fragments are joined and
 * split by bracket and quote nesting, and subclasses supply field lookup, value conversion,
 * evaluation and optional hooks. A NUMBERUPPER user function that writes an amount in upper-case
 * Chinese or English words is also defined.
 */
package kd.bos.print.service.formula;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.formula.excel.UDFunction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.common.currency.CurrencyFormatManager;
import kd.bos.print.core.service.I18nService;
import kd.bos.print.service.provider.I18nServiceProvider;

/**
 * The function and quote stacks are created per executeExp call and passed down as arguments, so
 * the only instance state is the udFunctions array.
 */
public abstract class AbstractPrintFormulaParser {

    private static final Log log = LogFactory.getLog(AbstractPrintFormulaParser.class);

    /**
     * 函数解析关键字 最小长度
     */
    private static final int MIN_FUN_LENGTH = 2;
    /**
     * 双引号
     */
    private static final char D_QUOTES = '"';
    /**
     * 单引号
     */
    private static final char S_QUOTES = '\'';
    /**
     * （
     */
    private static final char LEFT_CHAR = '(';
    /**
     * ）
     */
    private static final char RIGHT_CHAR = ')';
    /**
     * 半角空格
     */
    private static final char BLANK_SPACE = ' ';
    /**
     * （ 字符串
     */
    private static final String LEFT_STR = "(";
    /**
     * ） 字符串
     */
    private static final String RIGHT_STR = ")";
    /**
     * 下划线
     */
    private static final String UNDERLINE = "_";
    /**
     * 逗号
     */
    protected static final String COMMA_STR = ",";
    /**
     * 函数内运算符号
     */
    private static final char[] OPERATE_SYMBOL = { '+', '-', '*', '/', '>', '<', '=', '!' };
    /**
     * 套打中录入的换行符
     */
    protected static final String ENTER = "_enter_";
    /**
     * 系统时间取当前时间
     */
    protected static final String DATE_TO_CHAR = "TO_CHAR";
    /**
     * 自定义函数
     */
    protected UDFunction[] udFunctions = { NUMBER_UPPER_FUN };

    /**
     * 表达式解析
     *
     * @param expressions 表达式list
     * @return
     */
    public String executeExp(List<Object> expressions) {
        // Null or empty input returns an empty string before any hook, lookup or evaluation runs.
        if (CollectionUtils.isEmpty(expressions)) {
            return "";
        }
        Map<String, Object> variableMap = new LinkedHashMap<>(16);
        List<String> formulas = new ArrayList<>(10);
        // One counter is shared by every field, so suffixes stay unique across the whole
        // expression; e.g. a second qty becomes qty_1 and a later repeated amt becomes amt_2.
        int variableIndex = 1;
        StringBuilder exp = new StringBuilder();
        // The top of funStack is the innermost recognised function; quotesStack persists across
        // literal items, so a quote opened in one item is still open in the next.
        Deque<FunctionInfo> funStack = new LinkedList<>();
        Deque<Character> quotesStack = new LinkedList<>();

        for (int index = 0; index < expressions.size(); index++) {
            Object expression = expressions.get(index);
            // 绑定字段表达式处理
            if (expression instanceof Map) {
                // Subclass hook that runs before each field, with access to the function stack and
                // the full list.
                beforeFieldExp(funStack, index, expressions);
                Map fieldItem = (Map) expression;
                // String.valueOf turns a missing key into the text "null" rather than null, so
                // later string calls do not fail.
                String dataSource = String.valueOf(fieldItem.get("dataSource"));
                // 绑定字段数据模型上的绑定
                String variable = getBindFiled(fieldItem, dataSource);
                String textFormat = String.valueOf(fieldItem.get("textFormat"));
                // The lookup receives the function stack, so its result can depend on the
                // enclosing function; a List result is treated as one value per row.
                Object fieldValue = getVariableValue(fieldItem, funStack);
                if (fieldValue instanceof List) {
                    List<Object> fieldValues = (List) fieldValue;
                    //只是字段文本表达式
                    if (funStack.isEmpty() && fieldValues.size() > 0) {
                        exp.append(LEFT_STR);
                    }
                    // Inside an aggregate with qty not yet mapped and values [1,2,3], the
                    // fragments are "qty,", "qty_1," and "qty_2", joined as "qty,qty_1,qty_2"; the
                    // collision check uses the base name, so every entry after the first gets a
                    // suffix.
                    for (int i = 0; i < fieldValues.size(); i++) {
                        StringBuilder entryVar = new StringBuilder(variable);
                        if (variableMap.containsKey(variable)) {
                            entryVar.append(UNDERLINE).append(variableIndex++);
                        }
                        exp.append(entryVar);
                        variableMap.put(
                                entryVar.toString(),
                                transferVariableValue(fieldValues.get(i), dataSource, textFormat, currentFunctionName(funStack)));
                        //非聚合函数内或者非聚合函数逗号不取
                        if (i < fieldValues.size() - 1 && isGather(funStack)) {
                            exp.append(COMMA_STR);
                        }
                        //只是字段文本表达式需要补全字段表达式括号
                        if(funStack.isEmpty()) {
                            exp.append(RIGHT_STR);
                        }
                        // 公式结尾只靠右结尾
                        formulas.add(exp.toString());
                        exp.setLength(0);
                        // Outside an aggregate only the first value is used, so the closing
                        // parenthesis for a bare field is written exactly once.
                        if(!isGather(funStack)){
                            break;
                        }
                    }
                } else {
                    //只是字段文本表达式
                    if (funStack.isEmpty()) {
                        exp.append(LEFT_STR);
                    }
                    // Same collision rule as the list branch: only a name already in the map is
                    // suffixed and the shared counter advances.
                    if (variableMap.containsKey(variable)) {
                        variable = variable + UNDERLINE + variableIndex++;
                    }
                    exp.append(variable);
                    // The conversion receives the innermost function name, or "" when no function
                    // is open.
                    variableMap.put(variable, transferVariableValue(fieldValue, dataSource, textFormat,
                            currentFunctionName(funStack)));
                    //只是字段文本表达式需要补全字段表达式括号
                    if(funStack.isEmpty()) {
                        exp.append(RIGHT_STR);
                    }
                    // 公式结尾只靠右结尾
                    formulas.add(exp.toString());
                    exp.setLength(0);
                }
            } else {
                // 表达式文本解析 分为单双引号字符内和字符外部
                // 单双引号在字符内部的不进行去空格处理 即 ex1:aa ' 时间 ', ex2: aa b'时间'
                // 不在字符内或单双引号起始字符在公式的首位和末尾 下面去空格会去除所有空格 ex1:aa'时间'b
                // ex2:aa "时间 "b
                literalExp(expressions, formulas, funStack, quotesStack, index, expression);
            }
        }

        List<String> functions = new ArrayList<>(formulas.size());
        try {
            // On any exception while splitting, the hook runs and the empty list is kept, so
            // evaluation still runs with the variables but with no formulas.
            functions = splitFunctions(String.join("", formulas));
        } catch (Exception e) {
            splitExceptionProcess();
        }

        // 执行公式计算替换
        StringBuilder result = executeFormulaCalculate(functions, variableMap);

        // The map is emptied after evaluation, so the returned result must not rely on reading it
        // afterwards.
        variableMap.clear();

        return result.toString();
    }

    /**
     * 字段表达式执行前置处理
     *
     * @param funStack
     * @param index
     * @param expressions
     */
    protected void beforeFieldExp(Deque<FunctionInfo> funStack, int index, List<Object> expressions) {

    }

    /**
     * 截取函数
     *
     * @param expressions
     * @param formulas
     * @param funStack
     * @param quotesStack
     * @param index
     * @param expression
     */
    private void literalExp(
            List<Object> expressions, List<String> formulas, Deque<FunctionInfo> funStack, Deque<Character> quotesStack,
            int index, Object expression) {
        // Spaces are removed first, outside quotes only, so a function name followed by a space
        // and then '(' still ends right before the parenthesis.
        String literalExp = trim(new StringBuilder(expression.toString()));
        beforeLiteralExp(funStack, literalExp, index, expressions);
        StringBuilder liter = new StringBuilder();
        // A literal equal to the ENTER marker is dropped while a function or a quote is open;
        // otherwise it is scanned like any other text.
        if (!ENTER.equals(expression) || funStack.isEmpty() && quotesStack.isEmpty()) {
            for (char c : literalExp.toCharArray()) {
                liter.append(c);
                // Each '(' ends a fragment that includes the parenthesis; the text before it is
                // matched backwards against the function table, and a FunctionInfo is pushed only
                // on a match.
                if (c == LEFT_CHAR) {
                    char[] funChars = parseFunctionChars(liter.toString());
                    if (funChars.length > 0) {
                        FunctionInfo functionInfo = new FunctionInfo(getFunctionName(funChars), isGatherFun(funChars));
                        funStack.push(functionInfo);
                    }
                    formulas.add(liter.toString());
                    liter.setLength(0);
                } else if (c == RIGHT_CHAR) {
                    // Any ')' outside quotes pops the top entry, whether or not its matching '('
                    // pushed one.
                    if (quotesStack.isEmpty() && !funStack.isEmpty()) {
                        funStack.pop();
                    }
                } else if (c == S_QUOTES || c == D_QUOTES) {
                    // A quote closes only when it matches the top of the stack; a quote of the
                    // other kind is pushed as nested.
                    if (!quotesStack.isEmpty() && quotesStack.peek() == c) {
                        quotesStack.pop();
                    } else {
                        quotesStack.push(c);//放入
                    }
                }
            }
            // Text after the last '(' is kept as a trailing fragment.
            if (liter.length() > 0) {
                formulas.add(liter.toString());
            }
        }
    }

    /**
     * 文本函数表达式执行前置处理
     *
     * @param funStack
     * @param literalExp
     * @param index
     * @param expressions
     */
    protected void beforeLiteralExp(Deque<FunctionInfo> funStack, String literalExp, int index, List<Object> expressions) {

    }

    /**
     * Called when splitFunctions throws; by default nothing happens and evaluation proceeds with
     * an empty formula list.
     */
    protected void splitExceptionProcess() {

    }

    /**
     * 是否聚合函数
     *
     * @param funStack
     * @return
     */
    protected boolean isGather(Deque<FunctionInfo> funStack) {
        // An empty stack yields false, so a bare field is treated as non-aggregate and only its
        // first value is used.
        return !funStack.isEmpty() && funStack.peek().gather;
    }

    /**
     * 获取当前函数名称
     *
     * @param funStack
     * @return
     */
    private String currentFunctionName(Deque<FunctionInfo> funStack) {
        // Returns "" when no function is open; this value is passed to transferVariableValue.
        return funStack.peek() == null ? "" : funStack.peek().name;
    }

    /**
     * name is the upper-case name rebuilt from a table row, and gather comes from that row's
     * trailing flag.
     */
    static class FunctionInfo {
        private String name;
        private boolean gather;

        /**
         * @param name
         * @param gather 是否聚合函数
         */
        FunctionInfo(String name, boolean gather) {
            this.name = name;
            this.gather = gather;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isGather() {
            return gather;
        }

        public void setGather(boolean gather) {
            this.gather = gather;
        }
    }

    /**
     * 数据模型绑定处理
     *
     * @param fieldItem
     * @return
     */
    private String getBindFiled(Map fieldItem, String dataSource) {
        // A missing bindField yields the text "null".
        String variable = String.valueOf(fieldItem.get("bindField"));
        // 数据模型绑定 去掉所有 括号和等号
        if (StringUtil.equals(dataSource, "$DsKey=[System]") &&
                (variable.contains("=") || variable.contains(LEFT_STR) || variable.contains(RIGHT_STR))) {
            // Only for the System data source; e.g. "a=(b)" becomes "ab", so the name placed in
            // the joined formula text cannot unbalance the parenthesis counting in splitFunctions.
            variable = variable.replace("=", "").replace(LEFT_STR, "").replace(RIGHT_STR, "");
        }
        return variable;
    }

    /**
     * 获取字段值
     *
     * @param fieldItem
     * @param funStack
     * @return
     */
    protected abstract Object getVariableValue(Map fieldItem, Deque<FunctionInfo> funStack);

    /**
     * 转换变量值
     *
     * @param value
     * @param dataSource
     * @param textFormat
     * @param functionName
     * @return
     */
    protected abstract Object transferVariableValue(
            Object value, String dataSource, String textFormat, String functionName);

    /**
     * 执行公式计算替换
     *
     * @param formulas
     * @param variableMap
     * @return
     */
    protected abstract StringBuilder executeFormulaCalculate(List<String> formulas, Map<String, Object> variableMap);

    /**
     * 去除单双引号外的表达式字符串内的所有半角空格
     *
     * @param expression
     * @return
     */
    private String trim(StringBuilder expression) {
        // A single stack level is enough because a quote of the other kind inside an open quote is
        // neither pushed nor popped, and it starts empty for each literal item.
        Stack<Character> inQuote = new Stack<>(); // 单双引号栈
        char[] chars = expression.toString().toCharArray();
        // 匹配到的实际索引
        int offset = 0;
        // 遍历字符序列
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == S_QUOTES) { //单引号
                // 作为判断是否是半角空格
                if (inQuote.isEmpty()) {
                    inQuote.push(chars[i]);
                } else if (inQuote.peek() == S_QUOTES) {
                    inQuote.pop();
                }
            }
            if (chars[i] == D_QUOTES) { //双引号
                // 作为判断是否是半角空格
                if (inQuote.isEmpty()) {
                    inQuote.push(chars[i]);
                } else if (inQuote.peek() == D_QUOTES) {
                    inQuote.pop();
                }
            }
            if (chars[i] == BLANK_SPACE) { //半角空格
                if (inQuote.isEmpty()) {//不在字符内就直接删除
                    // Each deletion shifts later characters left, so original index i maps to i -
                    // offset; e.g. "a b 'c d'" deletes originals 1 and 3 at builder positions 1
                    // and 2, giving "ab'c d'".
                    expression.deleteCharAt(i - offset);
                    offset++;
                }
            }
        }

        return expression.toString();
    }

    /**
     * 函数名逆序字符表，按函数名末字母分组，末位 '1' 表示聚合函数，'0' 表示非聚合函数
     */
    private static final char[][][] FUN_TABLES = {
            {
              {'n', 'i', 'm', '1'},
              {'n', 'e', 'l', '0'},
              {'n', 'w', 'o', 'd', 'd', 'n', 'u', 'o', 'r', '0'}
            },
            {
              {'x', 'a', 'm', '1'}
            },
            {
              {'t', 'n', 'u', 'o', 'c', '1'},
              {'t', 'f', 'e', 'l', '0'},
              {'t', 'h', 'g', 'i', 'r', '0'},
              {'t', 'a', 'c', 'n', 'o', 'c', '0'},
              {'t', 'p', 'e', 'r', '0'},
              {'t', 'n', 'i', '0'}
            },
            {
              {'m', 'u', 's', '1'},
              {'m', 'i', 'r', 't', '0'}
            },
            {
              {'g', 'v', 'a', '1'},
              {'g', 'n', 'i', 'r', 't', 's', 'b', 'u', 's', '0'},
              {'g', 'n', 'i', 'r', 't', 's', '0'}
            },
            {
              {'f', 'i', '0'},
              {'f', 'i', 'd', 'e', 't', 'a', 'd', '0'}
            },
            {
              {'d', 'n', 'i', 'f', '0'},
              {'d', 'n', 'u', 'o', 'r', '0'}
            },
            {
              {'e', 't', 'u', 't', 'i', 't', 's', 'b', 'u', 's', '0'},
              {'e', 'c', 'a', 'l', 'p', 'e', 'r', '0'},
              {'e', 't', 'a', 'd', '0'}
            },
            {
              {'w', 'o', 'n', '0'}
            },
            {
              {'k', 'e', 'e', 'w', '0'}
            },
            {
              {'p', 'u', 'd', 'n', 'u', 'o', 'r', '0'}
            },
            {
              {'s', 'b', 'a', '0'}
            },
            {
              {'y', 'a', 'd', '0'}
            },
            {
              {'h', 't', 'n', 'o', 'm', '0'}
            },
            {
              {'r', 'a', 'e', 'y', '0'},
              {'r', 'e', 'w', 'o', 'l', '0'},
              {'r', 'e', 'p', 'p', 'u', 'r', 'e', 'b', 'm', 'u', 'n', '0'},
              {'r', 'e', 'p', 'p', 'u', '0'},
              {'r', 'e', 't', 'r', 'a', 'u', 'q', '0'},
              {'r', 'a', 'h', 'c', '_', 'o', 't', '0'},
              {'r', 'e', 'b', 'm', 'u', 'n', '_', 'o', 't', '_', 'y', 't', 'p', 'm', 'e', '0'}
            }
    };

    /**
     * FUN_KEYWORD[i] holds group i's key, the entry-0 character shared by every row in that group;
     * charToIndex depends on both arrays keeping the same order.
     */
    private static final char[] FUN_KEYWORD = new char[FUN_TABLES.length];

    static {
        // Runs after FUN_TABLES is initialised because it is declared earlier in the class.
        for (int i = 0; i < FUN_TABLES.length; i++) {
            FUN_KEYWORD[i] = FUN_TABLES[i][0][0];
        }
    }

    /**
     * Accepted values for NUMBERUPPER's third argument: 1 selects Chinese words and 2 selects
     * English words.
     */
    protected static final int TYPE_ZH = 1;
    protected static final int TYPE_EN = 2;

    /**
     * NUMBERUPPER自定义函数实现
     */
    static final UDFunction NUMBER_UPPER_FUN = new UDFunction() {
        @Override
        public String getName() {
            return "NUMBERUPPER";
        }

        @Override
        public Object call(Object... objects) {
            // These checks run before the try, so they surface directly as KDBizException; any
            // Number subtype passes, and the third argument is truncated by intValue, so 1.9
            // counts as 1.
            if (objects.length != 3) {
                throw new KDBizException(ResManager.loadKDString("NUMBERUPPER函数需要3个参数,格式："
                        + "NUMBERUPPER(<数字>,<货币符号>,<金额大写的类型>)。","AbstractPrintFormulaParser_1",
                        "bos-print-service", new Object[0]));
            }
            if (!(objects[0] instanceof Number)) {
                throw new KDBizException(ResManager.loadKDString("NUMBERUPPER函数第一个参数必须为数字。",
                        "AbstractPrintFormulaParser_2","bos-print-service",new Object[0]));
            }
            if (!(objects[1] instanceof String)) {
                throw new KDBizException(ResManager.loadKDString("NUMBERUPPER函数第二个参数必须为字符串。",
                        "AbstractPrintFormulaParser_3","bos-print-service",new Object[0]));
            }
            if (!(objects[2] instanceof Number)) {
                throw new KDBizException(ResManager.loadKDString("NUMBERUPPER函数第三个参数必须为数字。",
                        "AbstractPrintFormulaParser_4","bos-print-service",new Object[0]));
            }
            String amount;
            //变量值为number类型时比较特殊，直接取BigDecimal的字符串有可能是科学计数法，需特殊处理下
            if (objects[0] instanceof BigDecimal) {
                amount = ((BigDecimal) objects[0]).toPlainString();
            } else {
                amount = ((Number) objects[0]).toString();
            }
            String currencyCode = (String) objects[1];
            int type = ((Number) objects[2]).intValue();
            // The provider is fetched before the type is examined, for both the Chinese and
            // English branches.
            I18nService i18nService = I18nServiceProvider.getProvider();
            try {
                if (type == TYPE_ZH) {
                    // Chinese words with a blank currency code go through CurrencyFormatManager,
                    // using a locale built from the execution context language tag; a non-blank
                    // code is passed twice to the i18n service.
                    if(StringUtils.isBlank(currencyCode)){
                       Locale locale = Locale.forLanguageTag(ExecuteContext.get().getLang());
                       Locale localeLang = Locale.SIMPLIFIED_CHINESE;
                       if(locale != null){
                           localeLang = locale;
                       }
                       return CurrencyFormatManager.shareInstance().upperFomat(currencyCode, localeLang, new Variant(amount),false);
                    }
                    return i18nService.amountConvertZhUppercase(false, currencyCode, currencyCode, amount);
                } else if (type == TYPE_EN) {
                    return i18nService.amountConvertEnUppercase(false, currencyCode, amount);
                }
                // An unsupported type throws inside the try, so like any conversion failure it is
                // caught and rethrown as KDException with error code "print-exception" carrying
                // the original message.
                throw new KDBizException(String.format(
                        ResManager.loadKDString("NUMBERUPPER函数不支持【type=%s】类型的转换，请检查。","AbstractPrintFormulaParser_0",
                                "bos-print-service",
                                new Object[0]), type));
            } catch (Exception e) {
                ErrorCode errorCode = new ErrorCode("print-exception", e.getMessage());
                throw new KDException(e, errorCode, new Object[0]);
            }
        }
    };

    /**
     * 拆分函数
     *
     * @param function
     * @return
     */
    private List<String> splitFunctions(String function) {
        // breakStack tracks open parentheses and top-level string quotes, while quotesStack tracks
        // quote nesting; a piece is emitted when breakStack empties. E.g. "(qty)'abc'SUM(a,b)"
        // yields ["(qty)", "'abc'", "SUM(a,b)"].
        List<String> result = new ArrayList<>(10);
        StringBuilder splitFun = new StringBuilder();
        // 括号栈
        Deque<Character> breakStack = new LinkedList<>();
        // 引号栈
        Deque<Character> quotesStack = new LinkedList<>();
        char[] chars = function.toCharArray();
        for (char c : chars) {
            // Quotes are held back here so that an opening top-level quote can first flush the
            // text before it; the quote branch appends each one afterwards.
            if (c != D_QUOTES && c != S_QUOTES) {
                splitFun.append(c);
            }
            // A buffer that has built up exactly the line-break marker becomes a piece of its own.
            if (ENTER.equals(splitFun.toString())) {
                formulaEndRight(result, splitFun);
            }
            if (c == LEFT_CHAR) {
                //没句柄或句柄就是括号
                if (breakStack.isEmpty() || breakStack.peek() == LEFT_CHAR) {
                    breakStack.push(c);
                }
            } else if (quotesStack.isEmpty() && c == RIGHT_CHAR) {
                //有句柄且句柄就是括号
                if (!breakStack.isEmpty() && breakStack.peek() == LEFT_CHAR) {
                    // A ')' inside quotes skips this branch and stays as plain text.
                    breakStack.pop();
                }
                if (breakStack.isEmpty()) {
                    formulaEndRight(result, splitFun);
                }
            } else if (c == D_QUOTES || c == S_QUOTES) {
                if (!quotesStack.isEmpty() && quotesStack.peek() == c) {
                    quotesStack.pop();
                } else {
                    quotesStack.push(c);//放入
                }
                if (!breakStack.isEmpty()) {
                    //括号内遇到引号，句柄不为空将引号放入
                    if (breakStack.peek() == c) {
                        splitFun.append(c);
                        breakStack.pop();
                        //右边：遍历到当前引号闭合，并且之前已闭合至空句柄
                        if (breakStack.isEmpty()) {
                            formulaEndRight(result, splitFun);
                        }
                    } else {
                        splitFun.append(c);
                    }
                } else {
                    // A quote with nothing open starts a string literal: it is pushed as a
                    // bracket, the preceding text is flushed to the left, and then the quote
                    // begins the new buffer.
                    breakStack.push(c);//放入
                    //左边：句柄、引号都空，当前引号认为是字符串开启标识符
                    formulaEndLeft(result, splitFun);
                    splitFun.append(c);
                }
            }
        }
        // Flushes whatever remains after the last character, such as text after the final closing
        // bracket.
        formulaEndRight(result, splitFun);
        return result;
    }

    /**
     * 完整的公式靠右结束
     *
     * @param result
     * @param newFunction
     */
    private void formulaEndRight(List<String> result, StringBuilder newFunction) {
        // A blank buffer is neither added nor cleared. A piece starting with an operator joins the
        // previous piece, e.g. "(a)" followed by "+(b)" becomes "(a)+(b)".
        if (StringUtils.isBlank(newFunction)) {
            return;
        } else if (result.size() > 0 && ArrayUtils.contains(OPERATE_SYMBOL, newFunction.charAt(0))) {//函数内符号
            int lastIndex = result.size() - 1;
            result.set(lastIndex, result.get(lastIndex) + newFunction);
        } else {
            result.add(newFunction.toString());
        }
        newFunction.setLength(0);
    }

    /**
     * 完整的公式靠左结束
     *
     * @param result
     * @param newFunction
     */
    private void formulaEndLeft(List<String> result, StringBuilder newFunction) {
        if (StringUtils.isBlank(newFunction)) {
            return;
        } else if (result.size() > 0 && ArrayUtils.contains(OPERATE_SYMBOL, newFunction.charAt(0))) {//函数内符号
            return;
        }
        result.add(newFunction.toString());
        newFunction.setLength(0);
    }

    /**
     * 从左括号前的文本逆序匹配函数表，返回匹配到的逆序函数字符
     *
     * @param function
     * @return
     */
    private char[] parseFunctionChars(String function) {
        // 字符串末尾为函数可能存在单个字母 e_01
        if (function.length() >= MIN_FUN_LENGTH && Character.isLetter(function.charAt(0))) {
            // 双引号或单引号出现在左括号前 提取计算函数名称
            // 首个引号出现的索引
            int firstIndex = -1;
            // The span from the first quote of either kind through the last one is cut out, so
            // quoted text cannot be read as a name; e.g. "x'ab'y(" becomes "xy(".
            int dFirstIndex = function.indexOf(D_QUOTES);
            int sFirstIndex = function.indexOf(S_QUOTES);
            if (dFirstIndex != -1 && sFirstIndex != -1) {
                firstIndex = Math.min(dFirstIndex, sFirstIndex);
            } else if (dFirstIndex != -1) {
                firstIndex = dFirstIndex;
            } else if (sFirstIndex != -1) {
                firstIndex = sFirstIndex;
            }
            int lastIndex = Math.max(function.lastIndexOf(D_QUOTES), function.lastIndexOf(S_QUOTES));
            if (firstIndex != -1 && lastIndex != -1) {
                function = function.substring(0, firstIndex) + function.substring(lastIndex + 1);
            }

            char[] funChars = function.toCharArray();
            // 缓存公式首个字符匹配后所有符合的公式表
            char[][] revFunChars = null;
            int tableIndex = 0;
            int wordIndex = 1;
            char c;
            // Scans from the end: '(' and characters that are not group keys are skipped; a key
            // selects its group, and the next characters to the left are compared with entries 1
            // onward, since entry 0 was matched by the lookup and the last entry is the flag. For
            // a row such as {'c','b','a','1'}, "abc(" matches and the row is returned.
            for (int i = funChars.length - 1; i >= 0; i--) {
                c = Character.toLowerCase(funChars[i]);
                int index = charToIndex(c);
                if (revFunChars != null) {
                    int startIndex = i;
                    // Each row in the group is tried from the same startIndex and the first full
                    // match is returned; characters further left are not checked, so longer text
                    // ending in a table name also matches.
                    for (; tableIndex < revFunChars.length; tableIndex++) {
                        boolean match = true;
                        for (; wordIndex < revFunChars[tableIndex].length - 1; i--) {
                            // Running past the start of the text fails the current row.
                            if (i < 0) {
                                match = false;
                                break;
                            }
                            c = Character.toLowerCase(funChars[i]);
                            if (c != revFunChars[tableIndex][wordIndex++]) {
                                match = false;
                                break;
                            }
                        }
                        if (match) {
                            return revFunChars[tableIndex];
                        }
                        i = startIndex;
                        wordIndex = 1;
                    }
                    // When no row matches, the state resets and the outer loop continues left of
                    // startIndex; that character itself is not re-tested as a group key.
                    i = startIndex;
                    wordIndex = 1;
                    tableIndex = 0;
                    revFunChars = null;
                } else {
                    if (index < 0 || index >= FUN_TABLES.length) {
                        continue;
                    }
                    revFunChars = FUN_TABLES[index];
                }
            }
            // No match returns an empty array, so no FunctionInfo is pushed.
            return new char[] {};
        } else {
            return new char[] {};
        }
    }

    /**
     * 由逆序函数字符获取函数名称
     *
     * @param funChars
     * @return
     */
    private String getFunctionName(char[] funChars) {
        // Reads the row backwards, skipping the flag and upper-casing, so {'c','b','a','0'} gives
        // "ABC"; a null row or one holding only a flag gives "".
        if (funChars == null || funChars.length <= 1) {
            return "";
        }
        StringBuilder funStr = new StringBuilder();
        for (int i = funChars.length - 2; i >= 0; i--) {
            funStr.append(Character.toUpperCase(funChars[i]));
        }
        return funStr.toString();
    }

    /**
     * 是否聚合函数
     *
     * @param funChars
     * @return
     */
    private boolean isGatherFun(char[] funChars) {
        if (funChars == null || funChars.length <= 0) {
            return false;
        }
        // A trailing '1' marks an aggregate, which makes list-valued fields expand into
        // comma-separated variables.
        return funChars[funChars.length - 1] == '1';
    }

    /**
     * 逆序首个
     *
     * @param c
     * @return
     */
    private int charToIndex(char c) {
        // Linear scan over the group keys; it returns -1 for any character that is not a key,
        // including '(' and digits.
        for (int i = 0; i < FUN_KEYWORD.length; i++) {
            if (FUN_KEYWORD[i] == c) {
                return i;
            }
        }
        return -1;
    }
}
