/*
 * Builds maps from field key to mask for a form. One path walks the runtime control tree from the
 * form metadata cache, recursing into containers and collecting date-time edits. The other reads
 * the entity's design metadata by number and keeps every field element that has a mask.
 */
package kd.bos.print.service.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.util.StringUtils;

public class FormApUtil {
    private FormApUtil() {

    }

    /**
     * to get Mask Map of dateFields
     *
     * @deprecated
     */
    @Deprecated
    public static Map<String, String> dateFieldMask(String formId) {
        Map<String, String> result = new HashMap<>(16);
        FormRoot rootControl;
        // A blank id, or a form with no cached root control, yields an empty map.
        if (!StringUtils.isBlank(formId) && (rootControl = FormMetadataCache.getRootControl(formId)) != null) {
            List<Control> items = rootControl.getItems();
            putMask(items, result);

        } else {
            return result;
        }
        return result;
    }

    public static Map<String, String> dateFieldMaskMap(String formId) {
        if (StringUtils.isEmpty(formId)) {
            // Empty input returns a new mutable map, whereas metadata without items returns the
            // immutable empty map.
            return new HashMap<>(0);
        }
        MetadataReader mr = new MetadataReader(false);
        // The form id is looked up as an entity number to get the metadata id that is read below.
        String metaId = MetadataDao.getIdByNumber(formId, MetaCategory.Entity);
        FormMetadata fm = (FormMetadata) mr.readMeta(metaId, OrmUtils.getDataEntityType(DesignFormMeta.class), true);
        List<ControlAp<?>> items;
        if ((items = fm.getItems()) != null) {
            return items.stream()
                .filter(f -> f instanceof FieldAp && StringUtils.isNotEmpty(((FieldAp) f).getMask()))
                .collect(Collectors.toMap(AbstractElement::getKey, f -> ((FieldAp) f).getMask()));
        }
        return Collections.emptyMap();
    }

    private static void putMask(List<Control> items, Map<String, String> result) {
        for (Control item : items) {
            // Containers are descended into so date fields nested at any depth are found; other
            // control types are skipped.
            if (item instanceof Container) {
                putMask(((Container) item).getItems(), result);
            } else if (item instanceof DateTimeEdit) {
                DateTimeEdit dateEdit = (DateTimeEdit) item;
                String mask = dateEdit.getMask();
                if (StringUtils.isNotEmpty(mask)) {
                    // When a key repeats, the mask of the last one visited is kept.
                    result.put(dateEdit.getKey(), mask);
                }
            }
        }
    }
}
