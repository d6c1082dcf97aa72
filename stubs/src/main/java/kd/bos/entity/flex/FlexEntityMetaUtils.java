// Stand-in for the platform's flex metadata utility: builds a flex field's entity type from the flex property definitions in t_bas_flexproperty.
package kd.bos.entity.flex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.OrmStore;

public final class FlexEntityMetaUtils {
    private FlexEntityMetaUtils() { }

    /**
     * The flex type of flex field flexName of an entity: one property "flexName__flexField" per flex property id
     * (basedata of the value source entity when value type is "1", text otherwise); null when none are defined.
     */
    public static FlexEntityType getBasedataPropFlexEntityType(String entityName, String flexName, int flexTypeId, List<Long> flexPropertyIds) {
        if (flexPropertyIds == null || flexPropertyIds.isEmpty() || OrmStore.columns("t_bas_flexproperty").isEmpty()) return null;
        List<Map<String, Object>> rows = OrmStore.rowsByIds("t_bas_flexproperty", "fid", new ArrayList<>(flexPropertyIds));
        if (rows.isEmpty()) return null;
        FlexEntityType type = new FlexEntityType();
        type.setName(entityName + "_" + flexName + "_" + flexTypeId);
        for (Long id : flexPropertyIds) {
            for (Map<String, Object> r : rows) {
                if (!String.valueOf(id).equals(String.valueOf(r.get("fid")))) continue;
                FlexProperty fp = new FlexProperty();
                fp.setId(id);
                fp.setFlexField(str(r.get("fflexfield")));
                fp.setName(str(r.get("fname")));
                fp.setValueType(str(r.get("fvaluetype")));
                fp.setValueSource(str(r.get("fvaluesource")));
                type.getFlexProperties().add(fp);
                DynamicProperty p;
                if ("1".equals(fp.getValueType()) && fp.getValueSource() != null && !fp.getValueSource().isEmpty()) {
                    BasedataProp bp = new BasedataProp();
                    bp.setBaseEntityId(fp.getValueSource());
                    p = bp;
                } else {
                    p = new TextProp();
                }
                p.setName(flexName + "__" + fp.getFlexField());
                p.setAlias("f" + fp.getFlexField().toLowerCase());
                type.addProperty(p);
            }
        }
        return type;
    }

    private static String str(Object v) { return v == null ? null : v.toString().trim(); }
}
