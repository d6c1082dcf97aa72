/*
 * Carries what one conversion needs: the current row, the header row, the parent entry row for
 * entry fields, the property being converted and the print field key.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * Nothing here checks for unset values. DecimalPropConvert reads curObj's type whenever the
 * property names a control property, while DateTimePropConvert falls back to organization 0 if any
 * of the three rows is null.
 */
public class ConvertParam {

	//当前数据行
	private DynamicObject curObj;
	
	//头数据行，如果是头实体，就等于当前数据行
	private DynamicObject headerObj;
	
	//如果是分录字段，代表其上级分录行
	private DynamicObject parentObj;
	
	//转换属性
	private PropertyObject propObject;
	
	//打印字段，如果查询的是子分录下的父级头的字段，那么字段key为:分录.头字段
	private String fieldKey;
	
	public DynamicObject getCurObj() {
		return curObj;
	}
	public void setCurObj(DynamicObject curObj) {
		this.curObj = curObj;
	}
	public DynamicObject getHeaderObj() {
		return headerObj;
	}
	public void setHeaderObj(DynamicObject headerObj) {
		this.headerObj = headerObj;
	}
	public PropertyObject getPropObject() {
		return propObject;
	}
	public void setPropObject(PropertyObject propObject) {
		this.propObject = propObject;
	}
	public DynamicObject getParentObj() {
		return parentObj;
	}
	public void setParentObj(DynamicObject parentObj) {
		this.parentObj = parentObj;
	}
	public String getFieldKey() {
		return fieldKey;
	}
	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}
	
}
