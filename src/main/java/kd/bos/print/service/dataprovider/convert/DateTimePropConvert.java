/*
 * Formats date and date-time values for printing, using the user's date and time patterns and a
 * time zone chosen for each property. The ConvertParam entry point passes the header, parent and
 * current rows, so the zone can follow an organization on the bill, and then runs the shared
 * privacy step. The PropertyObject-only path formats with no rows, so the zone lookup uses
 * organization 0. The runtime type of the value decides whether the result is a DateTimeField, a
 * DateField or a TextField.
 */
package kd.bos.print.service.dataprovider.convert;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.field.DateField;
import kd.bos.print.core.data.field.DateTimeField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.service.IUserService;
import kd.bos.print.service.dataprovider.PropertyObject;
import kd.bos.service.InteTimeZone;
import kd.bos.service.KDDateUtils;

public class DateTimePropConvert extends BaseConvert {

	@Override
	public Field convertToField(ConvertParam context) {

		Field field = convertToField(context.getPropObject(), context.getHeaderObj(), context.getParentObj(),
				context.getCurObj());

		field = deDesensitive(context, field);

		return field;
	}

	private Field convertToField(PropertyObject propObject, DynamicObject headerObj, DynamicObject parentObj,
			DynamicObject curObj) {

		Field field = formatDate(propObject, headerObj, parentObj, curObj);

		return field;
	}

	/**
	 * Without rows, getTimeZone always resolves organization 0, and no privacy step runs on this
	 * path.
	 */
	@Deprecated
	@Override
	public Field convertToField(PropertyObject propObject) {

		Field field = formatDate(propObject, null, null, null);

		return field;
	}

	private Field formatDate(PropertyObject propObject, DynamicObject headerObj, DynamicObject parentObj,
			DynamicObject curObj) {
		// Key of the time pattern in the user's time-format map.
		String tf = "timeFormat";
		String format = "";
		Object value = propObject.getValue();

		IDataEntityProperty prop = propObject.getProperty();

		// The system zone stays in effect when the value is null, and the formatted text then
		// stays empty.
		TimeZone timeZone = KDDateUtils.getSysTimeZone();

		if (value != null) {
			IUserService userService = ExecuteContext.get().getServiceProxy().getUserService();
			String dateFormat = userService.getDateFormat();
			Map<String, String> timeFormat = userService.getTimeFormat();
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			// DateProp is passed to getTimeZone as a DateTimeProp, so it is a subtype and has to
			// be tested before the final branch. Otherwise it would be handled there as a generic
			// DateTimeProp.
			if (prop instanceof DateProp) {
				// 此处为日期类型
				DateProp dProp = (DateProp) prop;
				InteTimeZone inteTimeZone = getTimeZone(dProp,headerObj,parentObj,curObj);
				timeZone = inteTimeZone.getTimeZone();
				sdf.setTimeZone(timeZone);
				format = sdf.format((Date)value);
			} else if(prop instanceof CreateDateProp || prop instanceof ModifyDateProp){
				// Created and modified stamps always show date plus time in the system zone,
				// whatever organization the bill has. For example, dateFormat yyyy-MM-dd with time
				// pattern HH:mm:ss gives yyyy-MM-dd HH:mm:ss.
				sdf = new SimpleDateFormat(dateFormat + " " + timeFormat.get(tf));
				timeZone = KDDateUtils.getSysTimeZone();
				sdf.setTimeZone(timeZone);
				InteTimeZone sysTz = InteTimeZone.getSysTimeZone();
				format = sysTz.format((Date)value, sdf);
			}else {
				DateTimeProp dProp = (DateTimeProp) prop;
				// Region type 2 adds the time pattern. Other region types print the date pattern
				// only, but still in the organization's zone.
				if (dProp.getRegionType() == 2) {
					// 此处为日期 + 时间
					sdf = new SimpleDateFormat(dateFormat + " " + timeFormat.get(tf));
				}
				InteTimeZone inteTimeZone = getTimeZone(dProp,headerObj,parentObj,curObj);
				timeZone = inteTimeZone.getTimeZone();
				sdf.setTimeZone(timeZone);
				format = sdf.format((Date)value);
			}
		}

		Field field = null;
		// Timestamp is tested before Date because Timestamp extends Date. A null value falls
		// through to a TextField with empty text.
		if (value instanceof Timestamp) {
			field = new DateTimeField((Timestamp) value);
			((DateTimeField) field).setDisplayVal(format);
			((DateTimeField) field).setTimeZone(timeZone);
		} else if (value instanceof Date) {
			field = new DateField((Date) value);
			((DateField) field).setDisplayVal(format);
			((DateField) field).setTimeZone(timeZone);
		} else {
			field = new TextField(format);
		}
		// The property's own format is attached as well, next to the display text already
		// computed.
		field.setFormat(propObject.getFormat());
		return field;
	}

	/**
	 * Finds the organization whose zone applies. It takes the property's relate-org field, or the
	 * main business organization when none is set, and looks it up on the current row, then the
	 * header, then the parent row for sub-entry rows. The first row type that declares the
	 * property supplies the org object. If no row type declares it, or any of the three rows is
	 * null, organization 0 is used.
	 */
	private InteTimeZone getTimeZone(DateTimeProp dateTimeProp,DynamicObject headerObj,DynamicObject parentObj,DynamicObject curObj) {
		Long orgId = 0L;
		if(headerObj==null  || parentObj == null || curObj == null) {
			return dateTimeProp.getTimeZone(orgId);
		}
		MainEntityType mainEntityType = null;
		// A header whose type is not a MainEntityType skips both the main-org fallback and the
		// header lookup.
		if (headerObj.getDynamicObjectType() instanceof MainEntityType) {
			mainEntityType = (MainEntityType)headerObj.getDynamicObjectType();
		}
		String relateOrg = dateTimeProp.getRelateOrg();
		//时区控制字段没有配置时，默认使用主业务组织对应的时区
		if(StringUtils.isBlank(relateOrg) && mainEntityType!=null) {
			relateOrg = mainEntityType.getMainOrg();
		}
		
		DynamicObject orgObj = null;
		//先判断当前列表中是否存在时区控制字段
		DynamicObjectType entityType = curObj.getDynamicObjectType();
		DynamicProperty controlProp = entityType.getProperty(relateOrg);
		if(controlProp!=null) {
			orgObj = curObj.getDynamicObject(relateOrg);
		}
		if(controlProp==null && mainEntityType!=null) {
			//如果列表上没有，判断头上是否存在时区控制字段
			controlProp = mainEntityType.getProperty(relateOrg);
			if(controlProp!=null) {
				orgObj =  headerObj.getDynamicObject(relateOrg);
			}
		}
		
		if(controlProp==null && entityType instanceof SubEntryType && parentObj!=null) {
			//如果分录也没有，判断时区控制字段所在的祖父级时区字段是否存在，如果都存在就优先取分录自身时区字段
			DynamicObjectType dataEntityType = parentObj.getDynamicObjectType();
			controlProp = dataEntityType.getProperty(relateOrg);
			if(controlProp!=null) {
				orgObj =  parentObj.getDynamicObject(relateOrg);
			}
		}
		if(orgObj!=null) {
			// The primary key is cast to Long, so organization keys are expected to be longs.
			orgId = (Long)orgObj.getPkValue();
		}
		
		return dateTimeProp.getTimeZone(orgId);
		
	}
}
