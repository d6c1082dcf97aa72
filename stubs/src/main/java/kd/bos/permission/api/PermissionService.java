// Stand-in for the platform's permission microservice: field-control (sensitive field) rules.
package kd.bos.permission.api;

public interface PermissionService {
    FieldControlRules getFieldControlRules(long userId, String appId, String formId);
}
