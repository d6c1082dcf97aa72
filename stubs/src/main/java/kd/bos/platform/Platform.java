// Stand-in for the platform's boot: holds the data set the host starts with and opens the H2 database behind kd.bos.db and the ORM.
package kd.bos.platform;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class Platform {

    public static final String JDBC_URL = "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";

    private static JSONObject data = new JSONObject();
    private static Path baseDir = Path.of(".");

    private Platform() {
    }

    /** Starts from a data set file; its "sql" entries may name .sql files beside it. */
    public static void start(Path file) throws IOException {
        baseDir = file.toAbsolutePath().getParent();
        start(JSON.parseObject(Files.readString(file, StandardCharsets.UTF_8)));
    }

    /** Creates the module's and the platform's tables, runs the data set's SQL, then inserts its "rows". */
    public static synchronized void start(JSONObject dataSet) {
        data = dataSet == null ? new JSONObject() : dataSet;
        try (Connection con = connection(); Statement st = con.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            kd.bos.orm.datamanager.DataEntityCacheManager.removeAll();
            runScript(st, resource("bos-print-service.sql"));
            runScript(st, resource("bos-platform.sql"));
            JSONArray sql = data.getJSONArray("sql");
            if (sql != null) {
                for (Object item : sql) {
                    String text = String.valueOf(item);
                    runScript(st, text.endsWith(".sql") ? Files.readString(baseDir.resolve(text), StandardCharsets.UTF_8) : text);
                }
            }
            insertRows(con, section("rows"));
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("platform start failed: " + e.getMessage(), e);
        }
    }

    /** The whole data set; empty before start. */
    public static JSONObject data() {
        return data;
    }

    /** A named part of the data set, e.g. "context" or "entities"; empty when absent. */
    public static JSONObject section(String name) {
        JSONObject part = data.getJSONObject(name);
        return part == null ? new JSONObject() : part;
    }

    /** The folder of the data set file, against which file names in it resolve. */
    public static Path baseDir() {
        return baseDir;
    }

    public static Connection connection() throws SQLException {
        return DriverManager.getConnection(JDBC_URL, "sa", "");
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = Platform.class.getClassLoader().getResourceAsStream(name)) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** "rows": {table: [{column: value}]}; a JSON object or array value is stored as its JSON text. */
    private static void insertRows(Connection con, JSONObject rows) throws SQLException {
        for (String table : rows.keySet()) {
            for (Object item : rows.getJSONArray(table)) {
                JSONObject row = (JSONObject) item;
                String cols = String.join(",", row.keySet());
                String marks = String.join(",", java.util.Collections.nCopies(row.size(), "?"));
                try (java.sql.PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")")) {
                    int i = 1;
                    for (Object v : row.values()) {
                        ps.setObject(i++, v instanceof JSONObject || v instanceof JSONArray ? JSON.toJSONString(v) : v);
                    }
                    ps.executeUpdate();
                }
            }
        }
    }

    private static void runScript(Statement st, String script) throws SQLException {
        for (String stmt : script.split(";\\s*(\\r?\\n|$)")) {
            String s = stmt.replaceAll("(?m)^\\s*--.*$", "").trim();
            if (!s.isEmpty()) {
                st.execute(s);
            }
        }
    }
}
