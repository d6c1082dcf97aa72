/*
 * Tests template lookups by number and per-user print settings in BosPrintServiceHelper, and the
 * query, load, apply and file-building calls of PrintMultiLangController, against the sample data
 * set. The apply helper builds the payload that applyMultiLangData expects: JSON with tplLangs,
 * gzipped and then Base64-encoded. Results are checked by direct SQL on t_svc_printmeta_l and
 * t_svc_printtpl_l through langData and count.
 */
package kd.bos.print.service;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.print.param.PrintDeployFile;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.print.service.webapi.*;

/** Issue 6: templates, user print settings, multi-language API. */
public class TemplateTest extends PrintTestSupport {
    /**
     * The app id under which system library templates are listed. The query result puts them under
     * the key "".
     */
    private static final String LIB_APP = "18XR3MJ0W0ET";
    private final PrintMultiLangController ctl = new PrintMultiLangController();

    @Test
    public void tplIdByNumber() {
        // The single-number lookup returns the id, or null for an unknown number. The list lookup
        // returns a map holding only the numbers it found.
        assertEquals("tpl_so_new", BosPrintServiceHelper.getTplIdByNum("demo_so_new"));
        assertEquals(Map.of("demo_so_new", "tpl_so_new", "demo_rpt", "tpl_rpt"),
                BosPrintServiceHelper.getTplIdByNum(List.of("demo_so_new", "demo_rpt")));
    }

    @Test
    public void tplByNumberAndIsNewTpl() {
        // isNewTpl has three outcomes: true for the new template, false for the old one and null
        // for an unknown number.
        BosPrintServiceHelper.TplInfo info = BosPrintServiceHelper.getTplByNum(List.of("demo_so_old")).get("demo_so_old");
        assertEquals("tpl_so_old", info.getTplId());
        assertEquals("A", info.getTplType());
        assertTrue(BosPrintServiceHelper.isNewTpl("demo_so_new"));
        assertFalse(BosPrintServiceHelper.isNewTpl("demo_so_old"));
    }

    @Test
    public void unknownTemplateNumber() {
        assertNull(BosPrintServiceHelper.getTplIdByNum("nope"));
        assertTrue(BosPrintServiceHelper.getTplIdByNum(List.of("nope")).isEmpty());
        assertNull(BosPrintServiceHelper.isNewTpl("nope"));
    }

    @Test
    public void userPrintSettings() {
        // User 1001 has printer 5001 and language en_US for the sales order. Another form or
        // another user gives null.
        assertEquals(Long.valueOf(5001), BosPrintServiceHelper.getPrinterId(1001L, "demo_salesorder"));
        assertEquals("en_US", BosPrintServiceHelper.getPrintLang(1001L, "demo_salesorder"));
        assertNull(BosPrintServiceHelper.getPrinterId(1001L, "demo_salesreport"));
        assertNull(BosPrintServiceHelper.getPrintLang(1002L, "demo_salesorder"));
    }

    @Test
    public void queryTplIdsOwnTemplates() {
        Map<String, List<PrintTplInfo>> byApp = ctl.queryTplIds("demo").getData();
        assertEquals(List.of("tpl_so_new"), ids(byApp.get("demo_salesorder")));
        assertEquals(List.of("tpl_rpt"), ids(byApp.get("demo_salesreport")));
        // A null app id yields the same form keys as "demo" for this data set.
        assertEquals(byApp.keySet(), ctl.queryTplIds(null).getData().keySet());
    }

    @Test
    public void queryTplInfoNamesInSourceLanguage() {
        Map<String, List<PrintTplInfo>> en = ctl.queryTplInfo("demo", "en_US").getData();
        assertEquals("Sales order", en.get("demo_salesorder").get(0).getName());
        // The report has no en_US name, so it comes back with its Chinese source name.
        assertEquals("销售报表", en.get("demo_salesreport").get(0).getName());
    }

    @Test
    public void systemLibraryTemplates() {
        List<PrintTplInfo> lib = ctl.queryTplInfo(LIB_APP, "zh_CN").getData().get("");
        assertEquals(List.of("lib_1"), ids(lib));
        assertEquals("lib_so", lib.get(0).getNumber());
        List<PrintDeployFile> files = ctl.buildMultiLangFile(param("lib_1", "zh_CN")).getData();
        // Deploy file names follow number.language.prtx.
        assertEquals("lib_so.zh_CN.prtx", files.get(0).getFileName());
        apply("lib_1", Map.of("zh_CN", "{\"t1\":\"库\"}", "en_US", "{\"t1\":\"Lib\"}"));
        // Applying to a library template writes its language rows to t_svc_printtpl_l and leaves
        // t_svc_printmeta_l without an en_US row.
        assertEquals("{\"t1\":\"库\"}", langData("t_svc_printtpl_l", "lib_1", "zh_CN"));
        assertEquals("{\"t1\":\"Lib\"}", langData("t_svc_printtpl_l", "lib_1", "en_US"));
        assertNull(langData("t_svc_printmeta_l", "lib_1", "en_US"));
    }

    @Test
    public void loadMultiLangData() {
        PrintMultiLangParam p = param("tpl_so_new", "en_US");
        PrintTplMultiLang tpl = ctl.loadMultiLangData(p).getData().getTplLangs().get(0);
        assertEquals("tpl_so_new", tpl.getTplId());
        assertEquals("Sales Order", JSON.parseObject(tpl.getLocaleInfos().get("en_US")).getString("title"));
        // Without allLang, only the requested en_US entry is returned. With allLang, every stored
        // language is returned.
        p.setAllLang(true);
        tpl = ctl.loadMultiLangData(p).getData().getTplLangs().get(0);
        assertEquals(Set.of("zh_CN", "en_US"), tpl.getLocaleInfos().keySet());
        assertEquals("销售订单", JSON.parseObject(tpl.getLocaleInfos().get("zh_CN")).getString("title"));
    }

    @Test
    public void loadMultiLangDataOfBlankAndUntranslatedTemplates() {
        // Ids are comma-separated. The template inserted with empty fdata is left out of the
        // result while tpl_so_new is kept.
        DB.execute(DBRoute.basedata, "insert into t_svc_printmeta (fid, fnumber, ftype, fdata) values ('tpl_blank', 'demo_blank', 'B', '')", null);
        List<PrintTplMultiLang> tpls = ctl.loadMultiLangData(param("tpl_blank,tpl_so_new", "en_US")).getData().getTplLangs();
        assertEquals(List.of("tpl_so_new"), tpls.stream().map(PrintTplMultiLang::getTplId).collect(Collectors.toList()));
        // Even with all of its language rows deleted, tpl_rpt is still returned.
        DB.execute(DBRoute.basedata, "delete from t_svc_printmeta_l where fid = 'tpl_rpt'", null);
        tpls = ctl.loadMultiLangData(param("tpl_rpt", "zh_CN")).getData().getTplLangs();
        assertEquals(List.of("tpl_rpt"), tpls.stream().map(PrintTplMultiLang::getTplId).collect(Collectors.toList()));
    }

    @Test
    public void applyReportsRowsTheDatabaseRefuses() {
        // Applying a locale id that the database refuses to store gives status false and code
        // "702", both for a normal template and for the library one.
        Map<String, String> tooLongLang = Map.of("zh_Hant_HK_traditional_x", "{\"title\":\"銷售訂單\"}");
        CustomApiResult<String> r = apply("tpl_so_new", tooLongLang);
        assertEquals(List.of(false, "702"), List.of(r.getStatus(), r.getErrorCode()));
        r = apply("lib_1", tooLongLang);
        assertEquals(List.of(false, "702"), List.of(r.getStatus(), r.getErrorCode()));
    }

    @Test
    public void applyUpdatesExistingAndInsertsNewLanguageRows() {
        // The existing en_US row is updated, so its count stays at 1, and ja_JP is inserted.
        // Together with zh_CN, that makes 3 rows.
        CustomApiResult<String> r = apply("tpl_so_new", Map.of("en_US", "{\"title\":\"SO\"}", "ja_JP", "{\"title\":\"受注\"}"));
        assertEquals("success", r.getData());
        assertEquals("{\"title\":\"SO\"}", langData("t_svc_printmeta_l", "tpl_so_new", "en_US"));
        assertEquals("{\"title\":\"受注\"}", langData("t_svc_printmeta_l", "tpl_so_new", "ja_JP"));
        assertEquals(1, count("tpl_so_new", "en_US"));
        assertEquals(3, count("tpl_so_new", null));
    }

    @Test
    public void applySkipsUnknownTemplateId() {
        // An unknown template id still reports success and writes no rows.
        assertEquals("success", apply("no_such_tpl", Map.of("en_US", "{\"title\":\"x\"}")).getData());
        assertEquals(0, count("no_such_tpl", null));
    }

    @Test
    public void applyRejectsDataThatIsNotGzip() {
        // A plain string is neither Base64 nor gzip, so the controller answers with status false
        // and code "702" instead of throwing.
        CustomApiResult<String> r = ctl.applyMultiLangData("not gzip data");
        assertFalse(r.getStatus());
        assertEquals("702", r.getErrorCode());
    }

    @Test
    public void buildMultiLangFile() {
        // Produces one file per requested language, each XML with a PrintMetaLang root holding id,
        // number, name, locale id and the JSON in Data.
        List<PrintDeployFile> files = ctl.buildMultiLangFile(param("tpl_so_new", "zh_CN,en_US")).getData();
        assertEquals(Set.of("demo_so_new.zh_CN.prtx", "demo_so_new.en_US.prtx"),
                files.stream().map(PrintDeployFile::getFileName).collect(Collectors.toSet()));
        String xml = files.stream().filter(f -> f.getFileName().contains("en_US")).findFirst().get().getContent();
        assertTrue(xml, xml.startsWith("<?xml") && xml.contains("<PrintMetaLang>"));
        assertTrue(xml, xml.contains("<Id>tpl_so_new</Id>") && xml.contains("<Number>demo_so_new</Number>"));
        assertTrue(xml, xml.contains("<Name>Sales order</Name>") && xml.contains("<LocalId>en_US</LocalId>"));
        assertTrue(xml, xml.contains("\"title\":\"Sales Order\"}</Data>"));
    }

    /**
     * The gzip stream is closed on leaving the try block, which writes the gzip trailer, so the
     * bytes are read only after that. An IOException fails the test as an AssertionError.
     */
    private CustomApiResult<String> apply(String tplId, Map<String, String> localeInfos) {
        Map<String, Object> tpl = Map.of("tplId", tplId, "localeInfos", localeInfos);
        String json = JSON.toJSONString(Map.of("tplLangs", List.of(tpl)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return ctl.applyMultiLangData(Base64.getEncoder().encodeToString(out.toByteArray()));
    }

    /**
     * Both arguments are comma-separated lists passed through unchanged.
     */
    private static PrintMultiLangParam param(String tplIds, String langs) {
        PrintMultiLangParam p = new PrintMultiLangParam();
        p.setTplIds(tplIds);
        p.setLangs(langs);
        return p;
    }

    private static List<String> ids(List<PrintTplInfo> infos) {
        return infos.stream().map(PrintTplInfo::getId).collect(Collectors.toList());
    }

    /**
     * The table name is joined into the SQL while the id and locale are bound. The method returns
     * null when no row matches.
     */
    private static String langData(String table, String tplId, String lang) {
        return DB.query(DBRoute.basedata, "select fdata from " + table + " where fid=? and flocaleid=?",
                new Object[] {tplId, lang}, rs -> rs.next() ? rs.getString(1) : null);
    }

    /**
     * A null lang counts the rows of every language. Otherwise the locale is joined into the SQL
     * as a literal, and -1 is returned only if the query yields no row.
     */
    private static int count(String tplId, String lang) {
        return DB.query(DBRoute.basedata, "select count(*) from t_svc_printmeta_l where fid=?"
                + (lang == null ? "" : " and flocaleid='" + lang + "'"), new Object[] {tplId}, rs -> rs.next() ? rs.getInt(1) : -1);
    }
}
