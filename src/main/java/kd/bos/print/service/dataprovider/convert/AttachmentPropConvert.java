/*
 * Turns an attachment property value into a printable text field by sorting the attachment rows in
 * place and then joining each referenced attachment's name with newlines. When drag ordering is
 * enabled, rows follow their drag sequence. Otherwise they are ordered by name, upload time or
 * size, ascending or descending. A null list yields a null field.
 */
package kd.bos.print.service.dataprovider.convert;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.service.dataprovider.PropertyObject;

public class AttachmentPropConvert extends BaseConvert {
	@Override
	public Field convertToField(PropertyObject propObject) {

		AttachmentProp attachmentProp = (AttachmentProp) propObject.getProperty();
		String sortField = attachmentProp.getSortField();
		String sortType = attachmentProp.getSortType();
		Object value = propObject.getValue();
		// The sort below reorders this same list object, so the property value itself ends up in
		// the new order.
		List<DynamicObject> attactments = (List<DynamicObject>) value;
		
		final boolean dragAtm = attachmentProp.getDragAtm() ;

		// 按照附件列表拖拽位置顺序、字段排序、升序降序排序
		if (attactments != null) {
		Collections.sort(attactments, new Comparator<DynamicObject>() {
			@Override
			public int compare(DynamicObject o1, DynamicObject o2) {
				// Null rows, and rows without a referenced attachment, sort before rows that have
				// one; two such rows compare as equal.
				if (o1 == null) {
					return o2 == null ? 0 : -1;
				}
				DynamicObject dbAttach1 = o1.getDynamicObject("fbasedataid");
				if (dbAttach1 == null) {
					return o2 == null ? 1 : (o2.getDynamicObject("fbasedataid") == null ? 0 : -1);
				}
				if (o2 == null) {
					return 1;
				}
				DynamicObject dbAttach2 = o2.getDynamicObject("fbasedataid");
				if (dbAttach2 == null) {
					return 1;
				}
				
				// Drag sequence ignores sortType and always orders ascending.
				if (dragAtm) {
					int sortField1 = dbAttach1.getInt("dragseq");
					int sortField2 = dbAttach2.getInt("dragseq");
					return Integer.compare(sortField1, sortField2);
				}

				if ("fileName".equals(sortField)) {
					// Chinese-locale collation orders names by that locale's rules rather than by
					// raw character codes.
					Collator collator = Collator.getInstance(Locale.CHINA);
					String sortField1 = dbAttach1.getString("name");
					String sortField2 = dbAttach2.getString("name");
					// A missing value makes the pair compare as equal, and the stable sort keeps
					// their existing relative order.
					if (sortField1 == null || sortField2 == null) {
						return 0;
					}
					if ("ASC".equals(sortType)) {
						return collator.compare(sortField1, sortField2);
					}
					// Any sortType other than "ASC", including null, gives descending order.
					return collator.compare(sortField2, sortField1);
				}
				if ("uploadTime".equals(sortField)) {
					Date sortField1 = dbAttach1.getDate("createtime");
					Date sortField2 = dbAttach2.getDate("createtime");
					if (sortField1 == null || sortField2 == null) {
						return 0;
					}
					if ("ASC".equals(sortType)) {
						return sortField1.compareTo(sortField2);
					}
					return sortField2.compareTo(sortField1);
				}
				if ("fileSize".equals(sortField)) {
					BigDecimal sortField1 = dbAttach1.getBigDecimal("size");
					BigDecimal sortField2 = dbAttach2.getBigDecimal("size");
					if (sortField1 == null || sortField2 == null) {
						return 0;
					}
					if ("ASC".equals(sortType)) {
						return sortField1.compareTo(sortField2);
					}
					return sortField2.compareTo(sortField1);
				}
				
				// An unknown or null sortField makes every pair equal, so the list keeps its
				// original order.
				return 0;
			}
		});
		}

		Field field = null;
		if (attactments == null) {
			field = NullField.get();
		} else {
			StringBuilder builder = new StringBuilder();
			for (DynamicObject dyObj : attactments) {
				DynamicObject dbAttach = dyObj == null ? null : dyObj.getDynamicObject("fbasedataid");
				String name = dbAttach == null ? null : dbAttach.getString("name");
				// Rows without a name are skipped, so no blank lines appear.
				if (name == null) {
					continue;
				}
				// Newlines go only between names, so "a" and "b" give "a\nb"; an empty list gives
				// an empty TextField, not a NullField.
				if (builder.length() == 0) {
					builder.append(name);
				} else {
					builder.append('\n').append(name);
				}
			}
			field = new TextField(builder.toString());
		}
		return field;
	}

}
