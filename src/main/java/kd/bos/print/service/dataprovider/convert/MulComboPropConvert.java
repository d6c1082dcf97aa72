/*
 * Converts a multi-select combo value, held as a comma-separated string of item values, into a
 * text field. Its raw value is that string and its display value lists the matching item names.
 */
package kd.bos.print.service.dataprovider.convert;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.MulComboProp;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

/**
 * 多选下拉类型转换器
 */
public class MulComboPropConvert extends ComboPropConvert {

    @Override
    public Field<String> convertToField(PropertyObject propObject) {
        // String.valueOf turns a null value into "null", which matches no item unless some item
        // has that value.
        String value = String.valueOf(propObject.getValue());
        Field<String> field = new TextField(value);
        field.setDisplayVal(getItemByName(value, (MulComboProp) propObject.getProperty()));
        return field;
    }

    /**
     * 根据逗号分隔的值获取下拉项名称
     */
    public String getItemByName(String name, MulComboProp mulComboProp) {
        List<ValueMapItem> comboItems = mulComboProp.getComboItems();
        // Empty pieces are skipped below; with items A→Red and B→Blue, ",A,,B" gives "Red,Blue".
        String[] items = name.split(",");
        List<String> itemNameList = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            String itemValue = items[i];
            if (!StringUtils.isEmpty(itemValue)) {
                // Every item whose value equals the piece is added, so duplicate item values add
                // each name and unknown values add nothing; names keep the order of the values in
                // the string.
                for (ValueMapItem valueMapItem : comboItems) {
                    if (StringUtils.equals(valueMapItem.getValue(), itemValue)) {
                        itemNameList.add(valueMapItem.getName().toString());
                    }
                }
            }

        }
        return StringUtils.join(itemNameList.toArray(), ",");
    }

}
