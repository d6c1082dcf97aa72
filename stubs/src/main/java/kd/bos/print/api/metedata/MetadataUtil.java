// Stand-in for the print API's template loader: parses template JSON into controls by "type", loads templates and their language texts from H2.
package kd.bos.print.api.metedata;

/*
 * Template JSON (t_svc_printmeta.fdata / t_svc_printtpl.fdata), as PrintMetadata.toString() writes it:
 * {"id":"tpl01","number":"demo_tpl","name":{"zh_CN":"销售单","en_US":"Sales order"},
 *  "formId":"demo_bill","type":"PrintMetadata" (bill template; "PrintTplMetadata" = template table),"bizType":"0",
 *  "version":"6.0","refDs":"[{\"formId\":\"bos_org\",..}]" (JSON string or array),"wfParam":{"printScope":..},
 *  "paper":{"type":"Paper","id":"p1","width":210,"height":297,"marginTop":10,..,"paperType":"A4","paperDirection":"vertical"},
 *  "pages":[[ control, ... ], ...]}
 * A control is an object with "type" (Paper, Text, RichText, Image, Line, Barcode, QRCode, Header, Footer, DataGrid,
 * SubDataGrid, LayoutGrid, CardGrid, TableTail, LayoutGridColumn, LayoutGridRow/DataGridRow, LayoutGridCell/DataGridCell),
 * "id", "parentId" (paper, header/footer, grid or cell containing it; a cell names "rowId"+"columnId", a SubDataGrid or
 * TableTail "parentGridId"), x/y/width/height, and the properties of its class (getter names), e.g.
 * {"type":"Text","id":"t1","parentId":"p1","x":10,"y":10,"width":60,"height":8,"dataSource":"demo_bill","dsType":"Main",
 *  "bindField":"billno","bindText":{"zh_CN":"单号"},"fontSizeF":{"zh_CN":12},"bold":{"zh_CN":true}}.
 * Multi-language props are {"<lang>":value} maps (a plain value means the zh_CN/default value).
 * Language texts (t_svc_printmeta_l.fdata for flocaleid): {"name":"<template name>","<control id>":"<static text>"};
 * getMetadata(tplId, lang) puts them as the lang values of the template name and of the controls' bindText.
 */

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.platform.Platform;
import kd.bos.print.api.metedata.control.Barcode;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.HeaderFooter;
import kd.bos.print.api.metedata.control.Image;
import kd.bos.print.api.metedata.control.Line;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.metedata.control.QRCode;
import kd.bos.print.api.metedata.control.RichText;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.cardgrid.CardGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridRow;
import kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridColumn;
import kd.bos.print.api.metedata.control.grid.tabletail.TableTail;

public final class MetadataUtil {
    public static final String NAME_KEY = "name";
    private static final Map<String, Class<? extends Control>> TYPES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> LOCALE_FIELDS = new ConcurrentHashMap<>();
    private static final Pattern LOCALE_KEY = Pattern.compile("[a-z]{2}(_[A-Z]{2})?|default");

    static {
        TYPES.put("Paper", Paper.class);
        TYPES.put("Text", Text.class);
        TYPES.put("RichText", RichText.class);
        TYPES.put("Image", Image.class);
        TYPES.put("Line", Line.class);
        TYPES.put("Barcode", Barcode.class);
        TYPES.put("QRCode", QRCode.class);
        TYPES.put("Header", HeaderFooter.class);
        TYPES.put("Footer", HeaderFooter.class);
        TYPES.put("LayoutGrid", LayoutGrid.class);
        TYPES.put("DataGrid", DataGrid.class);
        TYPES.put("SubDataGrid", SubDataGrid.class);
        TYPES.put("CardGrid", CardGrid.class);
        TYPES.put("TableTail", TableTail.class);
        TYPES.put("LayoutGridColumn", LayoutGridColumn.class);
        // rows and cells of any grid: the data grid classes carry the extra (optional) data grid settings
        TYPES.put("LayoutGridRow", DataGridRow.class);
        TYPES.put("DataGridRow", DataGridRow.class);
        TYPES.put("LayoutGridCell", DataGridCell.class);
        TYPES.put("DataGridCell", DataGridCell.class);
    }

    private MetadataUtil() { }

    /** Parses template JSON; controls become the class of their "type". */
    public static PrintMetadata parseMetadata(String json) {
        if (json == null || json.isBlank()) return null;
        JSONObject root = JSON.parseObject(json);
        PrintMetadata m = new PrintMetadata();
        m.setId(root.getString("id"));
        m.setNumber(root.getString("number"));
        m.setFormId(root.getString("formId"));
        m.setType(root.getString("type"));
        m.setBizType(root.getString("bizType"));
        m.setVersion(root.getString("version"));
        Object refDs = root.get("refDs");
        m.setRefDs(refDs == null || refDs instanceof String ? (String) refDs : JSON.toJSONString(refDs));
        m.setName(toLocaleValue(root.get("name")));
        JSONObject wf = root.getJSONObject("wfParam");
        if (wf != null) m.setWfParam(JSON.parseObject(wf.toJSONString(), WFParam.class));
        JSONObject paper = root.getJSONObject("paper");
        if (paper != null) m.setPaper((Paper) parseControl(paper));
        List<List<Control>> pages = new ArrayList<>();
        JSONArray ps = root.getJSONArray("pages");
        if (ps != null) {
            for (Object p : ps) {
                List<Control> page = new ArrayList<>();
                for (Object c : (List<?>) p) page.add(parseControl((JSONObject) JSON.toJSON(c)));
                pages.add(page);
            }
        }
        m.setPages(pages);
        return m;
    }

    /** One control object -> the control class of its "type". */
    public static Control parseControl(JSONObject obj) {
        String type = obj.getString("type");
        Class<? extends Control> cls = TYPES.get(type);
        if (cls == null) throw new IllegalArgumentException("Unknown print control type: " + type + " (id " + obj.getString("id") + ")");
        JSONObject o = new JSONObject(obj);
        Map<Field, LocaleValue<Object>> locales = new HashMap<>();
        for (Field f : localeFields(cls)) {
            Object v = o.remove(f.getName());
            if (v != null) locales.put(f, toLocaleValue(v, ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0]));
        }
        Control c = JSON.parseObject(o.toJSONString(), cls);
        try {
            for (Map.Entry<Field, LocaleValue<Object>> e : locales.entrySet()) e.getKey().set(c, e.getValue());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        c.setType(type);
        return c;
    }

    private static boolean isLocaleMap(Map<?, ?> m) {
        for (Object k : m.keySet()) if (!LOCALE_KEY.matcher(String.valueOf(k)).matches()) return false;
        return true;
    }

    private static List<Field> localeFields(Class<?> cls) {
        return LOCALE_FIELDS.computeIfAbsent(cls, k -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = k; c != null && c != Object.class; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if (f.getType() == LocaleValue.class) { f.setAccessible(true); fields.add(f); }
            return fields;
        });
    }

    /** {"lang": value} (or a plain value = the default one) -> LocaleValue with values of type valueType. */
    private static LocaleValue<Object> toLocaleValue(Object v, Type valueType) {
        LocaleValue<Object> lv = new LocaleValue<>();
        Map<?, ?> m = v instanceof Map && isLocaleMap((Map<?, ?>) v) ? (Map<?, ?>) v : Map.of(LocaleValue.DEFAULT_LANG, v);
        m.forEach((k, x) -> lv.put(String.valueOf(k), x == null || valueType == Object.class || valueType instanceof Class && ((Class<?>) valueType).isInstance(x)
                ? x : JSON.parseObject(JSON.toJSONString(x), valueType)));
        return lv;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static LocaleValue<String> toLocaleValue(Object v) {
        LocaleValue lv = v == null ? new LocaleValue<>() : toLocaleValue(v, String.class);
        return (LocaleValue<String>) lv;
    }

    /** Loads template tplId (t_svc_printmeta, else the library t_svc_printtpl) with the texts of language lang applied. */
    public static PrintMetadata getMetadata(String tplId, String lang) {
        if (tplId == null) return null;
        try (Connection con = Platform.connection()) {
            String[] tables = {"t_svc_printmeta", "t_svc_printtpl"};
            for (String table : tables) {
                PrintMetadata m = null;
                try (PreparedStatement ps = con.prepareStatement("select fdata, fversion, fnumber, fname from " + table + " where fid = ?")) {
                    ps.setString(1, tplId);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            m = parseMetadata(rs.getString(1));
                            if (m == null) return null;
                            if (isNotBlank(rs.getString(2))) m.setVersion(rs.getString(2));
                            if (m.getId() == null) m.setId(tplId);
                            if (m.getNumber() == null) m.setNumber(rs.getString(3));
                            if (m.getName().getDefaultValue() == null && rs.getString(4) != null) m.getName().putDefaultValue(rs.getString(4));
                        }
                    }
                }
                if (m == null) continue;
                if (lang != null) {
                    try (PreparedStatement ps = con.prepareStatement("select fdata, fname from " + table + "_l where fid = ? and flocaleid = ?")) {
                        ps.setString(1, tplId);
                        ps.setString(2, lang);
                        try (ResultSet rs = ps.executeQuery()) {
                            while (rs.next()) {
                                if (isNotBlank(rs.getString(2))) m.getName().put(lang, rs.getString(2));
                                String data = rs.getString(1);
                                if (isNotBlank(data)) applyLocaleData(m, lang, JSON.parseObject(data));
                            }
                        }
                    }
                }
                return m;
            }
            return null;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot load print template " + tplId + ": " + e.getMessage(), e);
        }
    }

    /** The translatable texts of a template by text key: "name" and the static texts (bindText) of controls without data source. */
    public static Map<String, LocaleValue<String>> getLocaleTexts(PrintMetadata m) {
        Map<String, LocaleValue<String>> texts = new LinkedHashMap<>();
        texts.put(NAME_KEY, m.getName());
        List<Control> all = new ArrayList<>();
        if (m.getPaper() != null) all.add(m.getPaper());
        m.getPages().forEach(all::addAll);
        for (Control c : all) {
            if (c instanceof BaseDsControl && c.getId() != null) {
                BaseDsControl ds = (BaseDsControl) c;
                if (!ds.getBindText().isEmpty() && !isNotBlank(ds.getDataSource())) texts.put(c.getId(), ds.getBindText());
            }
        }
        return texts;
    }

    /** Puts language texts {textKey: text} as the lang values of the template's texts. */
    public static void applyLocaleData(PrintMetadata m, String lang, Map<String, Object> data) {
        Map<String, LocaleValue<String>> texts = getLocaleTexts(m);
        data.forEach((key, text) -> {
            LocaleValue<String> lv = texts.get(key);
            if (lv != null && text != null) lv.put(lang, String.valueOf(text));
        });
    }

    /**
     * Language data of a template: lang -> JSON {textKey: text} for each of langs. A text is the stored translation
     * (key2LocaleValueMap: textKey -> lang -> text), else the template's own value for lang, else the one of srcLang
     * (null: the default value), so every key has a text to translate.
     */
    public static Map<String, String> buildLocaleDataMap(PrintMetadata m, Map<String, Map<String, Object>> key2LocaleValueMap, String[] langs, String srcLang) {
        Map<String, LocaleValue<String>> texts = getLocaleTexts(m);
        Map<String, String> result = new LinkedHashMap<>();
        for (String lang : langs) {
            if (lang == null || lang.isBlank()) continue;
            JSONObject data = new JSONObject(new LinkedHashMap<>());
            texts.forEach((key, lv) -> {
                Map<String, Object> stored = key2LocaleValueMap == null ? null : key2LocaleValueMap.get(key);
                Object text = stored == null ? null : stored.get(lang);
                if (text == null) text = lv.get(lang);
                if (text == null && srcLang != null) text = stored != null && stored.get(srcLang) != null ? stored.get(srcLang) : lv.get(srcLang);
                if (text == null) text = lv.getDefaultValue();
                if (text != null) data.put(key, text);
            });
            result.put(lang.trim(), data.toJSONString());
        }
        return result;
    }

    private static boolean isNotBlank(String s) { return s != null && !s.isBlank(); }
}
