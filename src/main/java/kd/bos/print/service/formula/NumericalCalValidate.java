/*
 * Evaluates a formula string of numbers, + - * /, parentheses and named functions into a
 * BigDecimal, throwing KDBizException with a localized message when the text cannot be parsed. cal
 * first normalizes and screens the text with preProcess, then privateCal scans it left to right
 * with an operator stack and an operand stack, and singleCal reduces one operator at a time.
 * Function arguments are evaluated separately through a recursive cal call and left on the operand
 * stack. singleCal counts the binary operators still waiting to tell those arguments apart from
 * operands that belong to outer operators.
 */
package kd.bos.print.service.formula;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 表达式计算类
 */
public class NumericalCalValidate {

    /**
     * 负号
     */
    private static final char NEGATIVE_SIGN = '#';

    /**
     * 小数点
     */
    private static final char RADIX_POINT = '.';

    /**
     * 工具类，禁止实例化。
     */
    private NumericalCalValidate() {
        // Throwing here, not only hiding the constructor, also stops instantiation through
        // reflection.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 表达式计算
     *
     * @param expression 原表达式字符串
     * @return 计算值
     * @throws Exception 抛出解析异常
     */
    public static BigDecimal cal(String expression) throws Exception {
        // Each call gets fresh stacks, so the recursive cal calls made for function arguments
        // never share state with the expression that contains them.
        return privateCal(preProcess(expression), new Stack<>(), new Stack<>());
    }

    /**
     * 表达式计算
     *
     * @param expression 表达式字符串
     * @return 返回结果
     */
    public static String cal2Str(String expression) {
        // Any failure, including the ArithmeticException BigDecimal throws on division by zero,
        // reaches the caller as a KDBizException carrying the original message.
        try {
            return String.valueOf(NumericalCalValidate.cal(expression));
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 计算类
     *
     * @param expression 原表达式字符串
     * @param opStack    操作符栈
     * @param dataStack  数据栈
     * @return 计算值
     * @throws Exception 计算异常
     */
    private static BigDecimal privateCal(String expression, Stack<EmOperator> opStack, Stack<BigDecimal> dataStack) throws Exception {
        // The loop index only advances inside the branches. An operator branch that reduces
        // without consuming leaves i in place, so the same character is examined again after each
        // reduction.
        char[] charArr = expression.toCharArray();
        int length = charArr.length;
        int i = 0;
        while (i < length) {
            // 逐个字符解析
            char value = charArr[i];
            StringBuilder strBuilder = new StringBuilder();
            // A '#' marks a minus that preProcess found to be unary, so it starts a negative
            // literal. For example "3*#2" yields the operand -2.
            if (Character.isDigit(value) || NEGATIVE_SIGN == value) {
                // is Digit or operator minus
                // 作为运算数：运算符负号（'-'）会转为'#'
                strBuilder.append(NEGATIVE_SIGN == value ? "-" : value);
                // The loop stops on the first character that is not a digit or '.', leaving i on
                // it for the next outer iteration.
                while (++i < length) {
                    // 使用strBuilder，将所有浮点数字符拼接成浮点数串
                    char next = charArr[i];
                    if (Character.isDigit(next) || RADIX_POINT == next) {
                        strBuilder.append(next);
                    } else {
                        break;
                    }
                }
                // Malformed digit runs such as "1.2.3" fail to parse here and are reported as a
                // number format error.
                try {
                    // 拼接好的字符串如果符合要求，都可以转成BigDecimal类型，否则会抛出异常
                    dataStack.push(new BigDecimal(strBuilder.toString()));
                } catch (Exception ex) {
                    throw new KDBizException(ResManager.loadKDString("数字格式不正确。", "NumericalCalValidate_6", "bos-print-service", new Object[0]));
                }
            } else if (EmOperator.isSimpleOperator(String.valueOf(value))) {
                // is operator
                // 作为运算符
                // 1.取出当前运算符curOp和栈顶运算符stackOp求优先级，如果当前运算符优先级更低，则进行一次单步运算
                // 2.如果当前运算符是左括号，入栈，停止优先级判断，
                // 3.如果当前运算符是右括号，一直进行单步运算，直到栈顶运算符是左括号为止。

                // 找对应的运算符类型
                EmOperator curOp = EmOperator.getByExpression(String.valueOf(value));
                EmOperator stackOp;
                // Only a right bracket always reduces. Any other operator is pushed when the stack
                // is empty, when a '(' is on top, or when the top binds less tightly. Otherwise
                // singleCal reduces the top once and the character is retried, so higher-or-equal
                // priority operators are applied first.
                if (EmOperator.RIGHT_BRACKET != curOp && (opStack.isEmpty() || EmOperator.LEFT_BRACKET == (stackOp = opStack.peek()) ||
                        stackOp.getPriority() < curOp.getPriority())) {
                    // 非右括号且（为空栈或空栈为（或空栈优先级更小），将当前运算符压入栈
                    opStack.push(curOp);
                    i++;
                } else {
                    // （当前运算符是右括号）或（非空栈且非（且空栈优先级更大/相等））
                    // 进行单步计算
                    singleCal(opStack, dataStack);
                    // For ')', reductions continue until a '(' surfaces. That bracket is then
                    // popped and discarded, and only then is the ')' consumed.
                    if (EmOperator.RIGHT_BRACKET == curOp) {
                        // is )
                        // 一直计算，直至（
                        while (!opStack.isEmpty() && EmOperator.LEFT_BRACKET != opStack.peek()) {
                            singleCal(opStack, dataStack);
                        }
                        // 计算到（，将当前运算符(出栈
                        if (opStack.isEmpty() || EmOperator.LEFT_BRACKET != opStack.pop()) {
                            throw new KDBizException(ResManager.loadKDString("表达式解析异常。", "NumericalCalValidate_5", "bos-print-service", new Object[0]));
                        } else {
                            i++;
                        }
                    }
                }
            } else if (Character.isLetter(value)) {
                // A run of letters is read as a function name and looked up as an EmOperator.
                // Unknown names are rejected just below.
                while (i < length) {
                    // 逐个字符拼接直至遇到非字母字符，字符串表示一个运算操作符
                    if (!Character.isLetter(charArr[i])) {
                        break;
                    } else {
                        strBuilder.append(charArr[i]);
                        i++;
                    }
                }
                EmOperator curOp = EmOperator.getByExpression(strBuilder.toString());
                if (null == curOp) {
                    throw new KDBizException(ResManager.loadKDString(PrintFormulaValidate.getExceptionTips(), "FormulaParseValue_0", "bos-print-service", new Object[0]));
                }

                // The name must be followed directly by '(', otherwise the missing-bracket error
                // at the end of this branch is raised.
                if (i < length && charArr[i] == '(') {
                    String temp = new String(charArr);
                    // count tracks nesting depth from the function's own '(' so that rightIndex
                    // lands on its matching ')'. For "max(1,(2))" that is the last ')'.
                    int count = 1;
                    int rightIndex = -1;
                    for (int j = i + 1; j < charArr.length; j++) {
                        if (charArr[j] == ')') {
                            if (count == 1) {
                                rightIndex = j;
                                break;
                            }
                            count--;
                        }
                        if (charArr[j] == '(') {
                            count++;
                        }
                    }
                    // 函数的右括号之后只能是表达式结尾或四则运算符
                    if (rightIndex >= 0 && (rightIndex + 1 == temp.length() || temp.charAt(rightIndex + 1) == '+' || temp.charAt(rightIndex + 1) == '-' || temp.charAt(rightIndex + 1) == '/' || temp.charAt(rightIndex + 1) == '*')) {
                        // Only a matched ')' followed by the end of the text or one of + - / *
                        // passes the check above. temp becomes the text between the brackets.
                        temp = temp.substring(i + 1, rightIndex);
                        if (!temp.startsWith(",") && !temp.endsWith(",")) {
                            List<String> params = new ArrayList<>(10);
                            int splitIndex = 0;
                            int existBracket = 0;
                            // Commas split arguments only at depth zero. So "1,min(2,3),4" gives
                            // "1", "min(2,3)" and "4".
                            for (int j = 0; j < temp.length(); j++) {
                                if (temp.charAt(j) == ',' && existBracket == 0) {
                                    params.add(temp.substring(splitIndex, j));
                                    splitIndex = j + 1;
                                }
                                if (temp.charAt(j) == '(') {
                                    existBracket++;
                                } else if (temp.charAt(j) == ')') {
                                    existBracket--;
                                }
                            }
                            //如果splitIndex小于源字符串长度，则表达式最后一个参数，需加到参数集合中
                            if (splitIndex < temp.length()) {
                                params.add(temp.substring(splitIndex));
                            }
                            for (String param : params) {
                                try {
                                    // Each argument is a full sub-expression evaluated with its
                                    // own preprocessing. So an argument "-2" becomes "0-2" there,
                                    // even though the outer pass left that minus alone after a
                                    // comma.
                                    dataStack.push(cal(param));
                                } catch (Exception e) {
                                    throw new KDBizException(String.format(ResManager.loadKDString("函数%s()参数错误：参数要求是【类型：数值】。", "NumericalCalValidate_2", "bos-print-service", new Object[0]), curOp.toString().toLowerCase()));
                                }
                            }
                        } else {
                            throw new KDBizException(ResManager.loadKDString("函数中是否存在多余的逗号，(如函数(1,))。", "NumericalCalValidate_3", "bos-print-service", new Object[0]));
                        }
                    } else {
                        throw new KDBizException(ResManager.loadKDString(PrintFormulaValidate.getExceptionTips(), "FormulaParseValue_0", "bos-print-service", new Object[0]));
                    }

                    // The argument values are already on the operand stack. Pushing the function
                    // lets a later singleCal, driven by a following operator or the final drain,
                    // consume them.
                    if (!opStack.isEmpty() && opStack.peek().getPriority() >= curOp.getPriority()) {
                        // 直接算一次
                        singleCal(opStack, dataStack);
                    } else {
                        // 将函数入栈
                        opStack.push(curOp);
                    }
                    // The whole call text, arguments included, is skipped because it has already
                    // been evaluated.
                    i = rightIndex + 1;
                } else {
                    throw new KDBizException(ResManager.loadKDString("函数%1$s()语法不正确，缺少‘('。", "NumericalCalValidate_4", "bos-print-service", curOp.toString().toLowerCase()));
                }
            } else {
                // Any character that is not a digit, '#', simple operator or letter ends parsing.
                throw new KDBizException(ResManager.loadKDString("未知字符：%s。", "NumericalCalValidate_7", "bos-print-service", value));
            }
        }
        // 计算剩余的运算符
        while (!opStack.isEmpty()) {
            // Whatever operators remain are applied from the top down. The last value left on the
            // operand stack is the result.
            singleCal(opStack, dataStack);
        }
        return dataStack.pop();
    }

    /**
     * 取出操作符栈顶部的元素，从值栈中抽出操作数计算一次，把结果入值栈
     *
     * @param opStack   操作符栈
     * @param dataStack 数据栈
     * @throws KDBizException 异常
     */
    private static void singleCal(Stack<EmOperator> opStack, Stack<BigDecimal> dataStack) throws KDBizException {
        // 计算前数据栈的大小
        int dataSize = dataStack.size();
        // An empty stack or a '(' on top leaves both stacks untouched.
        EmOperator op = opStack.isEmpty() ? null : opStack.peek();
        if (null == op || EmOperator.LEFT_BRACKET == op) {
            return;
        }

        // Every binary operator still on the stack has already left its left operand on the
        // operand stack. Operands above that count belong to the operator being applied.
        opStack.pop();
        // 未算的四则运算符各在数据栈中留有一个操作数，其余的数据才是函数的参数
        int pending = (int) opStack.stream().filter(o -> o.getParamNumber() == 2).count();
        BigDecimal b1 = new BigDecimal(0);
        BigDecimal b2 = new BigDecimal(0);
        if (op.getParamNumber() == 1) {
            // is单操作符函数
            b1 = dataStack.pop();
        } else {
            // is多操作符函数/二元运算符
            if (dataSize > pending) {
                // b1 and b2 start as zero placeholders. A binary operator takes b2 as its right
                // operand and b1 as its left. A function with a single argument may leave b1 at
                // zero.
                b2 = dataStack.pop();
                if (!dataStack.isEmpty()) {
                    b1 = dataStack.pop();
                }
            } else {
                // count是例外
                if (!"count".equals(op.getExpression())) {
                    // With no values above the pending operands the function received no
                    // arguments. Only count accepts that, and it yields 0.
                    throw new KDBizException(String.format(ResManager.loadKDString("函数%s()至少需要1个参数，但传入了0个参数。", "NumericalCalValidate_1", "bos-print-service", new Object[0]), op.getExpression()));
                }
            }
        }

        BigDecimal result = null;
        switch (op) {
            case ADD:
                result = b1.add(b2);
                break;
            case SUB:
                result = b1.subtract(b2);
                break;
            case MULTIPLY:
                result = b1.multiply(b2);
                break;
            case DIVIDE:
                // DECIMAL128 rounds the quotient to 34 significant digits with HALF_EVEN, so
                // non-terminating results such as 1/3 do not throw.
                result = b1.divide(b2, MathContext.DECIMAL128);
                break;
            case MIN:
                // When exactly one value sits above the pending operands, b1 was taken from an
                // outer operator. It is pushed back, and the single argument b2 is the result.
                if (pending > 0 && dataSize == pending + 1) {
                    result = b2;
                    dataStack.push(b1);
                } else {
                    // With one value on the stack, b1 is still the zero placeholder, so b2 alone
                    // is used. This makes min(5) give 5, not 0. Remaining arguments are folded in
                    // until only the pending operands are left.
                    result = dataSize > 1 ? b1.min(b2) : b2;
                    while (dataStack.size() > pending) {
                        result = result.min(dataStack.pop());
                    }
                }
                break;
            case MAX:
                if (pending > 0 && dataSize == pending + 1) {
                    result = b2;
                    dataStack.push(b1);
                } else {
                    result = dataSize > 1 ? b1.max(b2) : b2;
                    while (dataStack.size() > pending) {
                        result = result.max(dataStack.pop());
                    }
                }
                break;
            case AVG:
                if (pending > 0 && dataSize == pending + 1) {
                    result = b2;
                    dataStack.push(b1);
                } else {
                    // The sum is divided by the argument count at the sum's own scale, rounding
                    // toward negative infinity. So avg(1,2) gives 1, while avg(1.0,2) gives 1.5.
                    result = b1.add(b2);
                    while (dataStack.size() > pending) {
                        result = result.add(dataStack.pop());
                    }
                    // 按当前结果的小数位数向下取整
                    result = result.divide(new BigDecimal(dataSize - pending), result.scale(), RoundingMode.FLOOR);
                }
                break;
            case SUM:
                if (pending > 0 && dataSize == pending + 1) {
                    result = b2;
                    dataStack.push(b1);
                } else {
                    result = b1.add(b2);
                    while (dataStack.size() > pending) {
                        result = result.add(dataStack.pop());
                    }
                }
                break;
            case COUNT:
                if (pending > 0 && dataSize == pending + 1) {
                    // A pending operand popped into b1 is restored before the arguments are
                    // discarded. The count is then simply how many values sat above the pending
                    // ones.
                    dataStack.push(b1);
                }
                // 其余参数出栈，只留待算的操作数
                while (dataStack.size() > pending) {
                    dataStack.pop();
                }
                result = new BigDecimal(dataSize - pending);
                break;
            default:
                throw new KDBizException(ResManager.loadKDString("未实现的函数：%s。", "NumericalCalValidate_8", "bos-print-service", op));
        }
        // The result is rebuilt from its string form, which keeps both value and scale.
        dataStack.push(new BigDecimal(result + ""));
    }

    /**
     * 表达式预处理
     *
     * @param expression 原表达式字符串
     * @return 表达式字符串
     * @throws KDBizException 异常抛出
     */
    private static String preProcess(String expression) throws KDBizException {
        expression = expression.trim();
        // Full-width brackets and commas are rejected outright instead of being treated as unknown
        // characters later.
        if (expression.contains("）") || expression.contains("（") || expression.contains("，")) {
            throw new KDBizException(ResManager.loadKDString(PrintFormulaValidate.getExceptionTips(), "FormulaParseValue_0", "bos-print-service", new Object[0]));
        } else {
            char[] arr = expression.toCharArray();
            for (int i = 0; i < arr.length; i++) {
                // 检查是否存在作为单目运算符的符号减号，替换成井号
                if (arr[i] == '-') {
                    // A minus is unary at the start or after + - * / or '('. A minus after ',' is
                    // left for the argument's own recursive preprocessing.
                    if (i == 0) {
                        //如果第一位是负号，则一定是单目运算符
                        arr[i] = NEGATIVE_SIGN;
                    } else {
                        char c = arr[i - 1];
                        //如果前一位是操作符或左括号，则一定是单目运算符。
                        if (c == '+' || c == '-' || c == '*' || c == '/' || c == '(') {
                            arr[i] = NEGATIVE_SIGN;
                        }
                    }
                }
            }

            // A leading '+' is simply dropped, and the text is returned without the later checks.
            if (arr[0] == '+') {
                return new String(arr, 1, arr.length - 1);
            } else if (arr[0] != '*' && arr[0] != '/' && arr[arr.length - 1] != '*' && arr[arr.length - 1] != '/') {
                // Text that starts or ends with a CJK ideograph in this range is treated as
                // unquoted text or field names and rejected.
                if (!String.valueOf(arr[0]).matches("[一-龥]") && !String.valueOf(arr[arr.length - 1]).matches("[一-龥]")) {
                    // A leading '#' before '(' or a name cannot be read as a number literal, so it
                    // becomes a subtraction from zero. For example "-(2+3)" becomes "0-(2+3)", and
                    // "-max(1,2)" becomes "0-max(1,2)".
                    if (arr[0] == NEGATIVE_SIGN && (arr[1] == '(' || Character.isDigit(arr[1]) || Character.isLetter(arr[1]))) {
                        // 说明插入的负号是单目运算符
                        arr[0] = '-';
                        return "0" + new String(arr);
                    } else {
                        return new String(arr);
                    }
                } else {
                    // 可能存在文本或字段，但没有使用英文双引号标识
                    throw new KDBizException(ResManager.loadKDString("文本或者字段是否使用英文双引号标识 (如 \"输入的文字\")。", "NumericalCalValidate_0", "bos-print-service", new Object[0]));
                }
            } else {
                // 不能以*、/开头或结尾
                throw new KDBizException(ResManager.loadKDString("文本或者字段是否使用英文双引号标识 (如 \"输入的文字\")。", "NumericalCalValidate_0", "bos-print-service", new Object[0]));
            }
        }
    }
}
