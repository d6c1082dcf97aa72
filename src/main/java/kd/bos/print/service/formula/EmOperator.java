/*
 * Lists the arithmetic operators, brackets and aggregate functions a formula may contain, each
 * with its text, priority and operand count. getByExpression resolves a token to its constant by a
 * case-insensitive match on that text, and isSimpleOperator builds on it.
 */
package kd.bos.print.service.formula;

/**
 * 数值计算的运算符及函数，优先级高的先计算.
 */
public enum EmOperator {

    ADD("+", 1, 2),
    SUB("-", 1, 2),
    MULTIPLY("*", 2, 2),
    DIVIDE("/", 2, 2),
    LEFT_BRACKET("(", 3, 0),
    RIGHT_BRACKET(")", 3, 0),
    SUM("sum", 4, -1),
    AVG("avg", 4, -1),
    MIN("min", 4, -1),
    MAX("max", 4, -1),
    COUNT("count", 4, -1);

    /**
     * 运算符或函数名
     */
    private final String expression;

    /**
     * 优先级
     */
    private final int priority;

    /**
     * 参数个数，-1为不定个数
     */
    private final int paramNumber;

    EmOperator(String expression, int priority, int paramNumber) {
        this.expression = expression;
        this.priority = priority;
        this.paramNumber = paramNumber;
    }

    public String getExpression() {
        return expression;
    }

    public int getPriority() {
        return priority;
    }

    public int getParamNumber() {
        return paramNumber;
    }

    /**
     * 是否为四则运算符或括号
     */
    public static boolean isSimpleOperator(String expression) {
        EmOperator op = getByExpression(expression);
        // Brackets have an operand count of 0, so they pass this test. The aggregate functions
        // carry -1 and fail it, and an unknown token gives null and so false.
        return op != null && op.paramNumber >= 0;
    }

    /**
     * 按运算符或函数名（不区分大小写）取运算符，没有时返回null
     */
    public static EmOperator getByExpression(String expression) {
        for (EmOperator op : values()) {
            // The first constant whose text matches wins, so "SUM" and "sum" both give SUM. A null
            // argument matches nothing, because equalsIgnoreCase(null) is false, so it ends in
            // null.
            if (op.expression.equalsIgnoreCase(expression)) {
                return op;
            }
        }
        return null;
    }
}
