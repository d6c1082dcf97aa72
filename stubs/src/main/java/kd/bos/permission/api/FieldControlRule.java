// Stand-in for the platform's field-control rule: the fields a user may not read / write.
package kd.bos.permission.api;

import java.util.List;
import java.util.Set;

public class FieldControlRule {
    private List<String> canNotReadRuleFields;
    private List<String> canNotWriteRuleFields;
    private Set<String> canNotReadFields;
    private Set<String> canNotWriteFields;

    public List<String> getCanNotReadRuleFields() { return canNotReadRuleFields; }

    public void setCanNotReadRuleFields(List<String> v) { this.canNotReadRuleFields = v; }

    public List<String> getCanNotWriteRuleFields() { return canNotWriteRuleFields; }

    public void setCanNotWriteRuleFields(List<String> v) { this.canNotWriteRuleFields = v; }

    public Set<String> getCanNotReadFields() { return canNotReadFields; }

    public void setCanNotReadFields(Set<String> v) { this.canNotReadFields = v; }

    public Set<String> getCanNotWriteFields() { return canNotWriteFields; }

    public void setCanNotWriteFields(Set<String> v) { this.canNotWriteFields = v; }
}
