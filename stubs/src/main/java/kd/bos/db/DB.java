// Stand-in for the platform's JDBC facade: runs SQL on the H2 database of Platform.connection() (inside a TX on its thread-bound connection).
package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.db.tx.TX;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.platform.Platform;

public final class DB {
    /** Ids increase from a time-based seed, so they stay unique across restarts and above ids of the data set. */
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000L);

    private DB() {
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSQL(), sql.getParams(), handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(sql, con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    return handler.handle(rs);
                }
            }
        });
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return run(sql, con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                bind(ps, params);
                return ps.execute();
            }
        });
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return run(sql, con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                bind(ps, params);
                return ps.executeUpdate();
            }
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return run(sql, con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                for (Object[] params : paramsList) {
                    bind(ps, params);
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        });
    }

    public static long genLongId(String table) {
        return IDS.incrementAndGet();
    }

    public static String genStringId(String table) {
        return Long.toString(genLongId(table), 36).toUpperCase();
    }

    private interface Work<T> {
        T apply(Connection con) throws Exception;
    }

    /**
     * Every DBRoute argument is ignored here, and all statements run on the one H2 connection or
     * the thread's TX connection. The platform uses the route to choose the database.
     */
    private static <T> T run(String sql, Work<T> work) {
        Connection txCon = TX.currentConnection();
        try {
            if (txCon != null) {
                return work.apply(txCon);
            }
            try (Connection con = Platform.connection()) {
                return work.apply(con);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KDException(e, new ErrorCode("bos.db", "SQL failed: " + e.getMessage() + " [" + sql + "]"));
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p instanceof kd.bos.dataentity.SqlParameter) {
                kd.bos.dataentity.SqlParameter sp = (kd.bos.dataentity.SqlParameter) p;
                Object v = jdbcValue(sp.getValue());
                if (v == null) {
                    ps.setNull(i + 1, sp.getDbType() == 0 ? Types.NULL : sp.getDbType());
                } else {
                    ps.setObject(i + 1, v, sp.getDbType());
                }
            } else {
                ps.setObject(i + 1, jdbcValue(p));
            }
        }
    }

    private static Object jdbcValue(Object v) {
        if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp) && !(v instanceof java.sql.Time)) {
            return new Timestamp(((java.util.Date) v).getTime());
        }
        if (v instanceof Enum) {
            return v.toString();
        }
        return v;
    }
}
