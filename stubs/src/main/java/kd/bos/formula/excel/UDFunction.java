// Stand-in for the formula engine's user-defined function: a named function the engine calls with evaluated arguments.
package kd.bos.formula.excel;

public interface UDFunction {
    String getName();

    Object call(Object... args);
}
