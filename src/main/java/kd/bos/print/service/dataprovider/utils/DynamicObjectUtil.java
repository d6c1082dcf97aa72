/*
 * Resolves a property key on a dynamic object into a PropertyObject by handing both to a new
 * DynamicObjectResolve on each call, so no state is shared between calls.
 */
package kd.bos.print.service.dataprovider.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 动态对象工具类
 */
@Deprecated
public class DynamicObjectUtil {

    /**
     * @param obj 动态对象
     * @param propKey 属性字段，可以点分隔
     * @return 返回属性对象
     */
    public static PropertyObject getPropObject(DynamicObject obj, String propKey) {
        DynamicObjectResolve resolve = new DynamicObjectResolve();
        return resolve.getPropObject(obj, propKey);
    }

}
