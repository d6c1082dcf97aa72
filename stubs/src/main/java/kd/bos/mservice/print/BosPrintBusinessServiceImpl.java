// Stand-in for the platform's print business service: raises the print count of the bills (the entity's PrintCountProp
// column in its table); entities without one count in table t_forms_printcount (fformid, fpkid, fcount).
package kd.bos.mservice.print;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.mservice.print.param.PrintInfoParam;
import kd.bos.platform.Platform;

public class BosPrintBusinessServiceImpl implements BosPrintBusinessService {
    @Override
    public void updatePrintInfo(PrintInfoParam param) {
        List<Object> pkIds = param.getPkIds();
        if (param.getEntityTypeId() == null || pkIds == null || pkIds.isEmpty()) {
            return;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(param.getEntityTypeId());
        String column = null;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof PrintCountProp) {
                column = ((PrintCountProp) p).getAlias();
                break;
            }
        }
        try (Connection con = Platform.connection()) {
            if (column != null) {
                String sql = "UPDATE " + type.getAlias() + " SET " + column + " = COALESCE(" + column + ", 0) + 1 WHERE "
                        + type.getPrimaryKey().getAlias() + " IN (" + String.join(",", Collections.nCopies(pkIds.size(), "?")) + ")";
                try (PreparedStatement ps = con.prepareStatement(sql)) {
                    for (int i = 0; i < pkIds.size(); i++) {
                        ps.setObject(i + 1, pkIds.get(i));
                    }
                    ps.executeUpdate();
                }
                return;
            }
            try (Statement st = con.createStatement()) {
                st.execute("CREATE TABLE IF NOT EXISTS t_forms_printcount (fformid VARCHAR(100), fpkid VARCHAR(64), fcount INT, PRIMARY KEY (fformid, fpkid))");
            }
            try (PreparedStatement ps = con.prepareStatement("MERGE INTO t_forms_printcount t USING (VALUES (CAST(? AS VARCHAR(100)), CAST(? AS VARCHAR(64)))) s(f, p) "
                    + "ON t.fformid = s.f AND t.fpkid = s.p WHEN MATCHED THEN UPDATE SET fcount = fcount + 1 "
                    + "WHEN NOT MATCHED THEN INSERT VALUES (s.f, s.p, 1)")) {
                for (Object pk : pkIds) {
                    ps.setString(1, param.getEntityTypeId());
                    ps.setString(2, String.valueOf(pk));
                    ps.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("updatePrintInfo failed: " + e.getMessage(), e);
        }
    }
}
