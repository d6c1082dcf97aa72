/*
 * Builds decimal print fields whose scale, currency code and symbol follow the bill's data. The
 * ConvertParam path sets zero display and a default scale by property type. If the property names
 * a control property, that property is found on the current row, the header or the parent entry
 * row, and the referenced object overrides the scale. A unit gives its precision; any other object
 * is read as a currency. The shared privacy step runs last on both branches.
 */
package kd.bos.print.service.dataprovider.convert;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.service.dataprovider.PropertyObject;

public class DecimalPropConvert extends BaseConvert {
    @Override
    public Field convertToField(PropertyObject propObject) {
        Object value = propObject.getValue();
        Field field = new DecimalField((BigDecimal) value);
        return field;
    }

    @Override
    public Field convertToField(ConvertParam convertParam) {

        PropertyObject propObject = convertParam.getPropObject();

        DynamicObject curObj = convertParam.getCurObj();

        DynamicObject headerObj = convertParam.getHeaderObj();

        DynamicObject parentObj = convertParam.getParentObj();

        DynamicProperty property = propObject.getProperty();

        Object value = propObject.getValue();
        Field field = new DecimalField((BigDecimal) value);
        DecimalProp decimalProp = (DecimalProp) property;
        ((DecimalField) field).setShowZero(decimalProp.isZeroShow());

        // This default scale is kept when there is no control property or the referenced object is
        // empty.
        int defaultScale = getDefaultScale(decimalProp);
        ((DecimalField) field).setScale(defaultScale);

        String controlPropName = decimalProp.getControlPropName();
        if (StringUtils.isBlank(controlPropName)) {

            field = deDesensitive(convertParam, field);

            return field;
        }
        DynamicObject currencyObj = null;

        // The lookup order is current row, then header, then the parent entry row only for
        // sub-entry rows. The first row type that declares the property wins even if its value is
        // null, and in that case the default scale stays.
        DynamicObjectType entityType = curObj.getDynamicObjectType();

        DynamicProperty controlProp = entityType.getProperty(controlPropName);
        if (controlProp != null) {
            currencyObj = curObj.getDynamicObject(controlPropName);
        }
        if (controlProp == null) {
            MainEntityType mainEntityType = (MainEntityType) headerObj.getDynamicObjectType();
            controlProp = mainEntityType.getProperty(controlPropName);
            if (controlProp != null) {
                currencyObj = headerObj.getDynamicObject(controlPropName);
            }
        }

        if (controlProp == null && entityType instanceof SubEntryType && parentObj != null) {
            DynamicObjectType dataEntityType = parentObj.getDynamicObjectType();
            controlProp = dataEntityType.getProperty(controlPropName);
            if (controlProp != null) {
                currencyObj = parentObj.getDynamicObject(controlPropName);
            }
        }

        if (controlProp != null && currencyObj != null) {
            // A unit control takes the unit's precision; e.g. a unit with precision 3 sets scale 3
            // whatever the default was.
            if (controlProp instanceof UnitProp) {
                int precision = currencyObj.getInt("precision");
                ((DecimalField) field).setScale(precision);
            } else {
                DecimalControlInfo info = getDecimalControlInfo(decimalProp, currencyObj);
                ((DecimalField) field).setCode(info.code);
                ((DecimalField) field).setSymbol(info.symbol);
                ((DecimalField) field).setScale(info.scale);
            }
        }

        field = deDesensitive(convertParam, field);

        return field;
    }

    /**
     * Holds currency-driven formatting results for one field.
     */
    private static class DecimalControlInfo {

        private String symbol;
        private String code;
        private int scale;

    }

    /**
     * Reads number, sign, amtprecision and priceprecision from the currency, and a blank number
     * falls back to the main currency code. Prices take the price precision and amounts the amount
     * precision. Other decimals keep their own scale; e.g. a plain decimal with scale 4 stays at 4
     * but still gets the currency code and symbol.
     */
    private DecimalControlInfo getDecimalControlInfo(DecimalProp decimalProp, DynamicObject currencyObj) {

        DecimalControlInfo info = new DecimalControlInfo();
        String code = currencyObj.getString("number");
        String symbol = currencyObj.getString("sign");
        int amountScale = currencyObj.getInt("amtprecision");
        int priceScale = currencyObj.getInt("priceprecision");

        if (StringUtils.isBlank(code)) {
            code = (String) FmtInfoUtils.getMainCurrencyFmt().get("cs");
        }
        info.code = code;
        info.symbol = symbol;
        if (StringUtils.isBlank(amountScale)) {
            amountScale = (Integer) FmtInfoUtils.getMainCurrencyFmt().get("ap");
        }

        if (StringUtils.isBlank(priceScale)) {
            priceScale = (Integer) FmtInfoUtils.getMainCurrencyFmt().get("pp");
        }

        if (decimalProp instanceof PriceProp) {
            info.scale = priceScale;
        } else if (decimalProp instanceof AmountProp) {
            info.scale = amountScale;
        } else if (decimalProp instanceof DecimalProp) {
            info.scale = decimalProp.getScale();
        }

        return info;

    }

    /**
     * Scale when no currency applies: the main currency's price precision for prices, its amount
     * precision for amounts, and otherwise the property's own scale. The starting 2 is replaced
     * for any non-null property.
     */
    private int getDefaultScale(DecimalProp property) {

        int scale = 2;
        if (property instanceof PriceProp) {
            scale = (Integer) FmtInfoUtils.getMainCurrencyFmt().get("pp");
        } else if (property instanceof AmountProp) {
            scale = (Integer) FmtInfoUtils.getMainCurrencyFmt().get("ap");
        } else if (property instanceof DecimalProp) {
            scale = property.getScale();
        }
        return scale;

    }
}
