// Stand-in for the platform's operation options: a map of named option values.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {
    private final Map<String, String> vars = new HashMap<>();

    public static OperateOption create() { return new OperateOption(); }

    public void setVariableValue(String name, String value) { vars.put(name, value); }

    public String getVariableValue(String name, String def) { return vars.getOrDefault(name, def); }
}
