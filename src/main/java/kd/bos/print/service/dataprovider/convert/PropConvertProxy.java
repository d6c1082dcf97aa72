/*
 * Chooses a converter for a property value by the property's class, falling back to a plain
 * BaseConvert. The class-to-converter map is filled once in a static initializer and only read
 * afterwards. Lookup climbs the superclass chain, so a subclass of a registered property type
 * reuses its ancestor's converter. The two entry points differ in how they handle null: the
 * PropertyObject one returns NullField at once, while the ConvertParam one first lets the default
 * converter mask the null.
 */
package kd.bos.print.service.dataprovider.convert;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.SignatureProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.service.dataprovider.PropertyObject;

public class PropConvertProxy {

	/**
	 * Keys are exact classes; an inherited match is found only through the recursive walk in
	 * getConvert.
	 */
	private  static Map<Class, BaseConvert> convertMap = new HashMap<>();
	private static BaseConvert defaultConvert = new BaseConvert();

	static {
        convertMap.put(AttachmentProp.class, new AttachmentPropConvert());
        convertMap.put(BooleanProp.class, new BooleanPropConvert());
        convertMap.put(ComboProp.class, new ComboPropConvert());
        //多选下拉
        convertMap.put(MulComboProp.class, new MulComboPropConvert());
        convertMap.put(DateTimeProp.class, new DateTimePropConvert());
        convertMap.put(TimeProp.class, new TimePropConvert());
        convertMap.put(DecimalProp.class, new DecimalPropConvert());
        convertMap.put(AdminDivisionProp.class, new AdminDivisionPropConvert());
        convertMap.put(FlexProp.class, new FlexPropConvert());
        convertMap.put(IntegerProp.class,new IntegerPropConvert());
        // LongProp and BigIntProp share this one converter instance.
        LongPropConvert longPropConvert = new LongPropConvert();
        convertMap.put(LongProp.class, longPropConvert);
        convertMap.put(BigIntProp.class, longPropConvert);
        convertMap.put(MulBasedataProp.class, new MulBasedataPropConvert());
        convertMap.put(MuliLangTextProp.class, new MuliLangTextPropConvert());
        convertMap.put(PictureProp.class, new PicturePropConvert());
        // Signatures are rendered by the picture converter, each key getting its own instance.
        convertMap.put(SignatureProp.class, new PicturePropConvert());
        //项目分类属性
        convertMap.put(ItemClassProp.class,new ItemClassPropConvert());
	}

	public static Field convertToField(PropertyObject propObject){
		DynamicProperty property = propObject.getProperty();
		Object value = propObject.getValue();
		// Returning before the lookup means converters called from this overload never get a null
		// value.
		if(value == null){
			return NullField.get();
		}

		// Null comes back when no class in the chain is registered, hence the fallback.
		BaseConvert convert = getConvert(property.getClass());
		if(convert == null){
			convert = defaultConvert;
		}
		return convert.convertToField(propObject);
	}

    public static Field convertToField(ConvertParam convertParam) {

        PropertyObject propObject = convertParam.getPropObject();
        Object value = propObject.getValue();
        if (value == null) {
            BaseConvert convert= defaultConvert;
            // A null value still goes through masking; the masked field is kept only if it is
            // flagged as desensitive, otherwise the plain NullField is returned.
            Field field = convert.deDesensitive(convertParam, NullField.get());
            if(field.isDesensitive()){
                return field;
            }
            return NullField.get();
        }

        DynamicProperty property = propObject.getProperty();
        BaseConvert convert = getConvert(property.getClass());

        if (convert == null) {
            convert = defaultConvert;
        }
        // This calls the converter's ConvertParam overload, which carries the masking context the
        // PropertyObject overload lacks.
        return convert.convertToField(convertParam);
    }

    private static BaseConvert getConvert(Class clazz) {
        // The walk stops at null or at any class outside DynamicProperty, such as Object, so the
        // recursion ends.
        if (clazz == null || !DynamicProperty.class.isAssignableFrom(clazz)) {
            return null;
        }
        // An exact match wins; for a class X extending ComboProp with no entry of its own, the
        // lookup misses on X, recurses to ComboProp, and returns ComboPropConvert.
        BaseConvert convert = convertMap.get(clazz);
        if (convert == null) {
            //向父类找
            Class superclass = clazz.getSuperclass();
            if (superclass != null) {
                convert = getConvert(superclass);
            }
        }
        return convert;
    }
}
