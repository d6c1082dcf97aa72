// Stand-in for the platform's print result store: one row per task in H2 table t_svc_printresult, attachments as JSON in fattach.
package kd.bos.svc.util.print;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.alibaba.fastjson.JSON;

import kd.bos.platform.Platform;

public class PrtTaskResultServiceHelper {

    private static final String COLS = "ftaskid,fformid,forgid,fappid,fuserid,fdisktype,ftaskname,fexptype,fservicen,fprinter,fstatus,ftemp,fattach";

    public static void savePrtResult(PrtTaskResult r) {
        if (r == null || r.getTaskId() == null) {
            throw new IllegalArgumentException("print result without task id");
        }
        String sql = "MERGE INTO t_svc_printresult (fid," + COLS + ") KEY(fid) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try (Connection con = Platform.connection(); PreparedStatement ps = con.prepareStatement(sql)) {
            Object[] v = {pk(r.getTaskId()), r.getTaskId(), r.getFormId(), r.getOrgId(), r.getAppId(), r.getUserId(), r.getDiskType(),
                    r.getTaskName(), r.getExtType(), r.getServiceN(), r.getPrinter(), r.getStatus(), r.isTemp() ? "1" : "0",
                    JSON.toJSONString(r.getAttach())};
            for (int i = 0; i < v.length; i++) {
                ps.setObject(i + 1, v[i]);
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("save print result " + r.getTaskId() + " failed: " + e.getMessage(), e);
        }
    }

    public static PrtTaskResult getPrtResult(String taskId) {
        return load(taskId, null);
    }

    /** The result of the task if its temporary (preview) flag equals {@code temp}, else null. */
    public static PrtTaskResult getPrtResult(String taskId, boolean temp) {
        return load(taskId, temp);
    }

    private static PrtTaskResult load(String taskId, Boolean temp) {
        if (taskId == null) {
            return null;
        }
        String sql = "SELECT " + COLS + " FROM t_svc_printresult WHERE ftaskid = ?" + (temp == null ? "" : " AND ftemp = ?");
        try (Connection con = Platform.connection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, taskId);
            if (temp != null) {
                ps.setString(2, temp ? "1" : "0");
            }
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                PrtTaskResult r = new PrtTaskResult();
                r.setTaskId(rs.getString(1));
                r.setFormId(rs.getString(2));
                r.setOrgId(rs.getString(3));
                r.setAppId(rs.getString(4));
                r.setUserId(rs.getString(5));
                r.setDiskType(rs.getString(6));
                r.setTaskName(rs.getString(7));
                r.setExtType(rs.getString(8));
                r.setServiceN(rs.getString(9));
                r.setPrinter(rs.getString(10));
                r.setStatus(rs.getString(11));
                r.setTemp("1".equals(rs.getString(12)));
                String attach = rs.getString(13);
                if (attach != null && !attach.isEmpty()) {
                    r.setAttach(JSON.parseArray(attach, PrtTaskResult.Attach.class));
                }
                return r;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("read print result " + taskId + " failed: " + e.getMessage(), e);
        }
    }

    private static long pk(String taskId) {
        try {
            return Long.parseLong(taskId.trim());
        } catch (NumberFormatException e) {
            return taskId.hashCode() & 0x7fffffffL;
        }
    }
}
