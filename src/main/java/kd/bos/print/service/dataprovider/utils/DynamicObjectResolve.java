/*
 * Resolves a dotted key such as "a.b.c" against a DynamicObject into a PropertyObject that pairs
 * the property reached with its value. The key is split and walked one segment at a time,
 * recursing into each value that is itself a DynamicObject. Some property kinds end the walk
 * early: flex fields hand off to FlexResolve, multi-select base data yields a sub-property of its
 * complex type, and item-class and password text fields give fixed values. Unknown names and
 * indexes past the array give an empty text value.
 */
package kd.bos.print.service.dataprovider.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.service.dataprovider.PropertyObject;

public class DynamicObjectResolve {

    private static final Log logger = LogFactory.getLog(DynamicObjectResolve.class);

    /**
     * Holds the FlexResolve that flex fields are delegated to.
     */
    private FlexResolve flexResolve = new FlexResolve();

    /**
     * @param obj 动态对象
     * @param propKey 属性字段，可以点分隔
     * @return 返回属性对象
     */
    public PropertyObject getPropObject(DynamicObject obj, String propKey) {
        String[] props = propKey.split("\\.");
        return getPropObject(obj,obj,props,0);
    }

    private PropertyObject getPropObject(DynamicObject srcDynamicObject, DynamicObject obj, String[] props, int index) {
        // An index outside the segment array gives an empty TextProp value instead of null.
        if (index >= 0 && index < props.length) {
            String prop = props[index];
            // 获取当前对象的dynamicObjectType
            DynamicObjectType dynamicObjectType = obj.getDynamicObjectType();
            DynamicProperty property = dynamicObjectType.getProperty(prop);
            // An unknown segment name yields empty text, so a misspelled key prints blank rather
            // than failing.
            if (property == null) {
                return new PropertyObject(new TextProp(), "");
            }
            Object value = property.getValue(obj);
            // 密码字段有值时返回******
            if (property instanceof TextProp) {
                TextProp textProp = (TextProp) property;
                // A non-empty password is masked before any remaining segments are looked at.
                if (textProp.isPassword() && value != null && StringUtils.isNotEmpty(value.toString())) {
                    return new PropertyObject(new TextProp(), "******");
                }
            }
            if (prop == null) {
                // 属性名为空时返回null
                return null;
            }
            else if (property instanceof FlexProp) {
                // Applies only when the flex value exists and more segments follow; the last
                // segment is used as the flex field name, so "f.x.y" asks for "y". Otherwise it
                // falls through to return the flex property itself.
                if (value != null && index < props.length - 1) {
                    // 灵活字段 灵活域下的属性字段
                    // 取最后一段作为灵活域属性字段名
                    String flexFieldName = props[props.length - 1];
                    // 获取灵活字段下属性的值，返回一个属性envelope
                    PropertyObject propertyObject = flexResolve.getFlexPropertyObject(srcDynamicObject, obj, (FlexProp) property, flexFieldName, (DynamicObject)value);
                    return propertyObject;
                }
            }
            else if (property instanceof MulBasedataProp) {
                // At the last segment the whole multi-select value is returned; otherwise the next
                // segment names a property of the complex type, e.g. "tags.name" pairs "name" with
                // the collection, and any later segments are ignored.
                if (index == props.length - 1) {
                    // 到最后有值了
                    PropertyObject propertyObject = new PropertyObject(property, value);
                    return propertyObject;
                } else if (index < props.length - 1){
                    // 多选基础资料字段
                    String propName = props[index + 1];
                    return new PropertyObject(property,((MulBasedataProp) property).getComplexType().getProperties().get(propName),value);
                }
            }
            // 组别字段无值时返回空文本
            else if (property instanceof ItemClassProp) {
                PropertyObject propertyObject;
                if (value == null) {
                    propertyObject = new PropertyObject(new TextProp(), "");
                } else {
                    propertyObject = new PropertyObject(property, value);
                }
                return propertyObject;
            }
            else {
                if (value instanceof DynamicObject) {
                    // The root object is passed down unchanged so a flex field reached deeper in
                    // the path still gets the original object.
                    PropertyObject propertyObject = getPropObject(srcDynamicObject, (DynamicObject)value, props, ++index);
                    return propertyObject;
                }
            }
            // 不满足以上所有条件那就返回自身属性对象
            PropertyObject propertyObject = new PropertyObject(property, value);
            return propertyObject;
        } else {
            return new PropertyObject(new TextProp(), "");
        }
    }

}
