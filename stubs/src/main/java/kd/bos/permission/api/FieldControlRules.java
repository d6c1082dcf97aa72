// Stand-in for the platform's field-control rules of a form for a user: one entry per business org.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;

public class FieldControlRules {
    private List<FieldControlRuleDto> fieldControlRuleDtos = new ArrayList<>();

    public List<FieldControlRuleDto> getFieldControlRuleDtos() { return fieldControlRuleDtos; }

    public void setFieldControlRuleDtos(List<FieldControlRuleDto> v) { this.fieldControlRuleDtos = v; }
}
