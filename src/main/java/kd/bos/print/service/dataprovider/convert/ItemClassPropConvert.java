/*
 * Turns an item-class property value into a print field: it reads the last segment of a dotted
 * field key and returns the referenced base-data object's name, its number, or another property it
 * holds. The name and number property names come from the property's declared complex type, but
 * the values are read through the object's own runtime entity type. Every return passes through
 * deDesensitive, so masking is applied to empty, null and found values alike.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;

//项目分类
public class ItemClassPropConvert extends BaseConvert {
    @Override
    public Field convertToField(final ConvertParam context) {
        final String fieldKey = context.getFieldKey();
        if (StringUtils.isBlank(fieldKey)) {
            // A blank key yields empty text rather than a null field, so the slot still prints as
            // an empty string.
            return this.deDesensitive(context, new TextField(""));
        }
        // For example, "itemclass.name" splits into ["itemclass", "name"]; a key with no dot, such
        // as "itemclass", gives one segment and ends in NullField below.
        final String[] split = fieldKey.split("\\.");
        if (split.length < 2) {
            return this.deDesensitive(context, NullField.get());
        }
        // Only the last segment counts, so "a.b.name" resolves to "name".
        final String field = split[split.length - 1];
        final DynamicObject curObj = (DynamicObject) context.getPropObject().getValue();
        if (curObj == null) {
            return this.deDesensitive(context, NullField.get());
        }
        final ItemClassProp itemClassProp = (ItemClassProp) context.getPropObject().getProperty();
        final IDataEntityType complexType = itemClassProp.getComplexType();
        if (!(complexType instanceof BasedataEntityType)) {
            return this.deDesensitive(context, NullField.get());
        }
        final BasedataEntityType basedataEntityType = (BasedataEntityType) complexType;
        final boolean isNameProp = this.isNameProp(field, basedataEntityType);
        // This cast assumes the runtime object's type is also base data, not only the declared
        // complex type.
        final BasedataEntityType dataEntityType = (BasedataEntityType) curObj.getDataEntityType();
        // The name check runs first, so if a field matched both the name and number property
        // names, the name wins.
        if (isNameProp) {
            final String name = curObj.getString(dataEntityType.getNameProperty());
            return this.deDesensitive(context, new TextField(name));
        }
        final boolean isNumberProp = this.isNumberProp(field, basedataEntityType);
        if (isNumberProp) {
            final String number = curObj.getString(dataEntityType.getNumberProperty());
            return this.deDesensitive(context, new TextField(number));
        }
        //如果是其他字段
        if (dataEntityType.getProperties().containsKey(field)) {
            final Object value = curObj.get(field);
            if (value == null) {
                return this.deDesensitive(context, NullField.get());
            }
            return this.deDesensitive(context, new TextField(value.toString()));
        }
        return this.deDesensitive(context, NullField.get());
    }

    /**
     * True only on an exact, case-sensitive match; field is never null here because it comes from
     * split.
     */
    private boolean isNumberProp(final String field, final BasedataEntityType basedataEntityType) {
        boolean isNumberProp = false;
        final String numberProperty = basedataEntityType.getNumberProperty();
        if (field.equals(numberProperty)) {
            isNumberProp = true;
        }
        return isNumberProp;
    }

    private boolean isNameProp(final String field, final BasedataEntityType basedataEntityType) {
        boolean isNameProp = false;
        final String nameProperty = basedataEntityType.getNameProperty();
        if (field.equals(nameProperty)) {
            isNameProp = true;
        }
        return isNameProp;
    }
}
