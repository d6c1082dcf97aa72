/*
 * Provides the default conversion of a property value into a print field, plus the privacy step
 * that subclasses run after building their own field. convertToField(ConvertParam) builds the
 * field from the PropertyObject alone and then passes it to deDesensitive. That step applies field
 * view permission for the document and its main business organization. If the field is still
 * plain, it asks the sensitive service to reverse masking. Any failure in the step is logged, and
 * the field as built so far is returned.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.service.ISensitiveService;
import kd.bos.print.service.dataprovider.PropertyObject;
import kd.bos.print.service.provider.SensitiveServiceProvider;

public class BaseConvert {

	private Log log = LogFactory.getLog(BaseConvert.class);

	/**
	 * Only String values become text; any other value, null included, gives the shared null field.
	 */
	public Field convertToField(PropertyObject propObject) {
		Object value = propObject.getValue();
		Field field;
		if (value instanceof String) {
			field = new TextField((String) value);
		} else {
			field = NullField.get();
		}
		return field;
	}

	/**
	 * Returns the field unchanged when privacy is off. Otherwise the permission check uses only
	 * the first segment of the field key, so for a key such as entry.head it checks entry. A field
	 * that comes back masked, or is a null field, is returned at once.
	 */
	protected Field deDesensitive(ConvertParam convertParam, Field field) {

		ISensitiveService sensitiveService = ExecuteContext.get().getServiceProxy().getSensitiveService();

		if (!sensitiveService.enablePrivacy()) {
			return field;
		}

		try {

			// 要反脱敏的属性
			PropertyObject propObject = convertParam.getPropObject();

			DynamicProperty property = propObject.getProperty();

			// 头obj
			DynamicObject headerObj = convertParam.getHeaderObj();

			// formId
			MainEntityType mainEntityType = (MainEntityType) headerObj.getDataEntityType();

			String formId = mainEntityType.getName();

			// 主业务组织id
			long orgId = getMainOrg(headerObj, mainEntityType);

			// 要反脱敏的属性上级（父级，可能为头或者分录类型）
			IDataEntityType parent = property.getParent();

			// fieldKey
			String fieldKey = convertParam.getFieldKey();

			if (sensitiveService != null && StringUtils.isNotBlank(fieldKey)) {

				String[] fieldArr = fieldKey.split("\\.");
				// 单据上字段权限
				field = ((SensitiveServiceProvider) sensitiveService).doFieldViewPermission(formId, orgId, fieldArr[0],
						field);

				if (field.isDesensitive()) {
					return field;
				}

			}

			if (field instanceof NullField) {
				return field;
			}

			// Reversing masking needs the property's parent type; without one, the field is
			// returned as the permission check left it.
			if (sensitiveService != null && sensitiveService.enablePrivacy() && parent != null) {

				SensitiveServiceProvider sensitiveProvider = (SensitiveServiceProvider) sensitiveService;

				// 所属实体名
				String dataSource = convertParam.getCurObj().getDataEntityType().getName();

				// The data source is the entity name of the current row, which may be an entry
				// rather than the header.
				sensitiveProvider.deDesensitive(formId, dataSource, fieldKey, parent, property, field);

			}

		} catch (Exception e) {

			// Any exception, such as a header whose type is not a MainEntityType, is only logged,
			// and the field as it stood is returned.
			log.warn("脱敏异常", e);

		}

		return field;
	}

	/**
	 * Subclasses that override only convertToField(PropertyObject) still get the privacy step
	 * through this method.
	 */
	public Field convertToField(ConvertParam context) {

		Field field = convertToField(context.getPropObject());

		field = deDesensitive(context, field);

		return field;
	}

	/**
	 * Description: <br>
	 * 通过当前实体模型，获取主业务组织
	 *
	 */
	private long getMainOrg(DynamicObject headerObj, MainEntityType mainEntityType) {

		// Stays 0 when the entity has no main-org property or the header holds no value for it. A
		// DynamicObject value gives its primary key, and any other value is parsed as a long.
		long orgId = 0L;

		String mainOrg = mainEntityType.getMainOrg();

		if (StringUtils.isNotBlank(mainOrg)) {

			Object mainOrgObj = headerObj.get(mainOrg);

			if (mainOrgObj != null) {
				if (mainOrgObj instanceof DynamicObject) {
					orgId = (Long) ((DynamicObject) mainOrgObj).getPkValue();
				} else {
					orgId = Long.parseLong(mainOrgObj.toString());
				}
			}
		}

		return orgId;

	}
}
