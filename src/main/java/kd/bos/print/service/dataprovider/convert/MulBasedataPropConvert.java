/*
 * Builds one text field from a multi-select basedata value, with one display string for each row
 * of the collection. Each string comes either from the basedata entity's name property or from the
 * requested value property. Two row shapes are handled. In the first, the rows are themselves
 * basedata objects and are read directly. In the second, each row holds a reference in its first
 * BasedataProp, which is dereferenced before reading. The strings are joined with ";".
 */
package kd.bos.print.service.dataprovider.convert;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

public class MulBasedataPropConvert extends BaseConvert {

    private static final String KEY_NUMBER_NAME = "number+name";
    private static final String KEY_NAME_NUMBER = "name+number";

    @Override
    public Field convertToField(PropertyObject propObject) {
        List<String> contents = new ArrayList<>();
        BasedataProp basedataProp;
        DynamicObjectCollection mulObjs = (DynamicObjectCollection) propObject.getValue();
        for (DynamicObject mulObj : mulObjs) {
            // 兼容动态单据
            if (mulObjs.getDynamicObjectType() instanceof BasedataEntityType) {
                // Reference equality here means the whole basedata field was requested rather than
                // a sub-field, so the entity's name is shown; otherwise the named sub-field, such
                // as firstname, is read.
                if (propObject.getProperty() == propObject.getValueProp()) {
                    BasedataEntityType basedataEntityType = (BasedataEntityType) mulObjs.getDynamicObjectType();
                    IDataEntityProperty nameProp = basedataEntityType.findProperty(basedataEntityType.getNameProperty());
                    addShowContent(contents, nameProp, mulObj);
                    continue;
                }
                // 兼容basedata~firstname
                addShowContent(contents, propObject.getValueProp(), mulObj);
                continue;
            }

            //如果没有basedataprop，就直接输出已收集的内容
            if ((basedataProp = getBaseDataProp(mulObjs)) == null) {
                return new TextField(String.join(",", contents));
            }
            if (propObject.getProperty() == propObject.getValueProp()) {
                BasedataEntityType basedataEntityType = (BasedataEntityType) basedataProp.getComplexType();
                IDataEntityProperty nameProp = basedataEntityType.findProperty(basedataEntityType.getNameProperty());
                // getValueFast reads the referenced basedata object from the row; a null reference
                // is skipped by addShowContent.
                addShowContent(contents, nameProp, (DynamicObject) (basedataProp.getValueFast(mulObj)));
                continue;
            }
            addShowContent(contents, propObject.getValueProp(), (DynamicObject) (basedataProp.getValueFast(mulObj)));

        }
        // Example: rows referencing two units named "kg" and "box" give "kg;box".
        return new TextField(String.join(";", contents));

    }

    /**
     * Null objects and null values add nothing, so missing references leave no blank entry between
     * separators.
     */
    private void addShowContent(List<String> contents, IDataEntityProperty valueProp, DynamicObject baseDataObj) {
        if (baseDataObj == null) {
            return;
        }
        Object val = valueProp.getValue(baseDataObj);
        if (val != null) {
            contents.add(val.toString());
        }
    }


    /*
     * 查找多选字段包含的basedataProp
     */
    private BasedataProp getBaseDataProp(DynamicObjectCollection mulObjs) {
        DynamicObjectType dynamicObjectType = mulObjs.getDynamicObjectType();
        for (IDataEntityProperty prop : dynamicObjectType.getProperties()) {
            if (prop instanceof BasedataProp) {
                return (BasedataProp) prop;
            }
        }
        return null;
    }

}
