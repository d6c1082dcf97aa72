/*
 * Holds a value together with the dynamic property it belongs to, the server-side property
 * describing it, and an optional format string passed along when a window opens.
 */
package kd.bos.print.service.dataprovider;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class PropertyObject {
    /**
     * 属性值
     */
    private Object value;

    /**
     * 实体属性
     */
    private DynamicProperty property;

    /**
     * 服务端实体对象的属性
     */
    private IDataEntityProperty valueProp;

    /**
     * 开窗时需要传递的format信息
     */
    private String format;

    /**
     * Leaves every field null until the setters are called.
     */
    public PropertyObject() {

    }

    /**
     * Uses the same property as both the owning property and the value property.
     */
    public PropertyObject(DynamicProperty property, Object value) {
        this(property, property, value);
    }

    public PropertyObject(DynamicProperty property,IDataEntityProperty valueProp, Object value) {
        this.property = property;
        this.valueProp = valueProp;
        this.value = value;
    }

    public PropertyObject(Object value, DynamicProperty property, IDataEntityProperty valueProp, String format) {
        this.value = value;
        this.property = property;
        this.valueProp = valueProp;
        this.format = format;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public DynamicProperty getProperty() {
        return this.property;
    }

    public void setProperty(DynamicProperty property) {
        this.property = property;
    }

    public IDataEntityProperty getValueProp() {
        return valueProp;
    }

    public void setValueProp(IDataEntityProperty valueProp) {
        this.valueProp = valueProp;
    }

    public String getFormat() {
        return this.format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
