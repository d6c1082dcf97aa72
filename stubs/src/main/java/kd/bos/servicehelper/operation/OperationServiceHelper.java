// Stand-in for the platform's operation service: runs save/delete/submit/audit/unaudit/enable/disable on entity objects in H2.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.OrmStore;

public final class OperationServiceHelper {
    private OperationServiceHelper() { }

    /**
     * The option is ignored and no validators or operation plugins run here, unlike the platform,
     * where the operation's configured validations and plugins apply.
     */
    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        DynamicObjectType type;
        try {
            type = OrmStore.type(entityName);
        } catch (RuntimeException e) {
            result.getValidateResult().addError(e.getMessage());
            return result;
        }
        List<DynamicObject> objs = new ArrayList<>();
        for (DynamicObject o : dataEntities == null ? new DynamicObject[0] : dataEntities) {
            if (o == null) continue;
            if (!o.getDynamicObjectType().getName().equals(type.getName())) {
                result.getValidateResult().addError("data of " + o.getDynamicObjectType().getName() + " given to " + entityName);
            } else {
                objs.add(o);
            }
        }
        if (!result.isSuccess()) return result;
        try {
            String op = operationKey == null ? "" : operationKey.toLowerCase();
            switch (op) {
                case "delete":
                    List<Object> pks = new ArrayList<>();
                    for (DynamicObject o : objs) pks.add(o.getPkValue());
                    OrmStore.deleteByPks(type, pks);
                    break;
                case "submit": setAll(objs, "billstatus", "B"); break;
                case "audit": setAll(objs, "billstatus", "C"); break;
                case "unaudit": setAll(objs, "billstatus", "A"); break;
                case "enable": setAll(objs, "enable", "1"); break;
                case "disable": setAll(objs, "enable", "0"); break;
                case "save": break;
                default: result.addError("unknown operation " + operationKey); return result;
            }
            if (!"delete".equals(op)) OrmStore.save(objs.toArray(new DynamicObject[0]));
            for (DynamicObject o : objs) result.getSuccessPkIds().add(o.getPkValue());
        } catch (RuntimeException e) {
            result.addError(String.valueOf(e.getMessage()));
        }
        return result;
    }

    private static void setAll(List<DynamicObject> objs, String field, String value) {
        for (DynamicObject o : objs) if (o.getDynamicObjectType().getProperty(field) != null) o.set(field, value);
    }
}
