/*
 * Reads and writes the per-language texts of print templates, which live either in the
 * t_svc_printmeta tables or in the library t_svc_printtpl tables. loadMultiLangData and
 * getMultiLangFile load the language rows for a comma-separated id list. The first merges them
 * into the parsed metadata; the second marshals each template and locale into an XML deploy file.
 * applyMultiLangData writes texts back as batched inserts and updates, and queryTplIds lists
 * templates grouped by form id, optionally renamed from a chosen language. The sysLibrary field is
 * shared state that picks the table family: loadDesignMetadataL and applyMultiLangData set it, and
 * later steps of the same call read it, so it must be set before the table-dependent queries run.
 */
package kd.bos.print.service.webapi.service;

import java.io.StringWriter;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.print.param.PrintDeployFile;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadata;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadataL;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.DesignMetadataL;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadataL;
import kd.bos.print.business.metedata.bean.PrintMetaLangXml;
import kd.bos.print.service.webapi.PrintMultiLangData;
import kd.bos.print.service.webapi.PrintMultiLangParam;
import kd.bos.print.service.webapi.PrintTplInfo;
import kd.bos.print.service.webapi.PrintTplMultiLang;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 打印模板多语言服务
 */
public class PrintMultiLangService {

    private static final Log log = LogFactory.getLog(PrintMultiLangService.class);
    /**
     * Entity name checked with QueryServiceHelper.exists to tell whether a template id belongs to
     * a library template.
     */
    private static final String TPL_META = "bos_printtpl_lbr";
    private static final String TABLE_META = "t_svc_printmeta";
    private static final String TABLE_META_L = "t_svc_printmeta_l";
    private static final String TABLE_TPL = "t_svc_printtpl";
    private static final String TABLE_TPL_L = "t_svc_printtpl_l";
    /**
     * Separator for both the template id list and the language list taken from
     * PrintMultiLangParam.
     */
    private static final String SPIT = ",";
    /**
     * appId that queryTplIds routes to the library template table instead of t_svc_printmeta.
     */
    private static final String TPL_APP_ID = "18XR3MJ0W0ET";
    /**
     * 是否是系统打印模板，是则表名带t_svc_printtpl，否则是t_svc_printmeta
     */
    private boolean sysLibrary;

    /**
     * Picks the ORM entity type that BusinessDataReader.load uses for the main template row: the
     * library bean when sysLibrary is true, otherwise the ordinary design bean.
     */
    private IDataEntityType getDataEntityType(boolean sysLibrary) {
        if (sysLibrary) {
            return OrmUtils.getDataEntityType(LibraryDesignMetadata.class);
        } else {
            return OrmUtils.getDataEntityType(DesignMetadata.class);
        }
    }

    /**
     * Same choice as getDataEntityType, but for the per-language rows.
     */
    private IDataEntityType getDataEntityLType(boolean sysLibrary) {
        if (sysLibrary) {
            return OrmUtils.getDataEntityType(LibraryDesignMetadataL.class);
        } else {
            return OrmUtils.getDataEntityType(DesignMetadataL.class);
        }
    }

    /**
     * Builds a locale map for each loaded template by merging the stored translations into the
     * parsed metadata for the requested languages. createTplId2LocaleDataMap must run before the
     * BusinessDataReader.load call below, because it sets sysLibrary, which decides whether the
     * templates are read from the library entity or the ordinary one.
     */
    public PrintMultiLangData loadMultiLangData(PrintMultiLangParam param) {
        /*
         * 初始化参数
         */
        String tplIds = param.getTplIds();
        String langs = param.getLangs();
        boolean allLang = param.isAllLang();
        String[] tplIdArr = tplIds.split(SPIT);
        String[] langArr;
        // When allLang is set, langs is ignored and the languages come from getLocalLang; a
        // failure there yields an empty langArr.
        if (allLang) {
            langArr = getLocalLang().toArray(new String[0]);
        } else {
            langArr = langs.split(SPIT);
        }
        /*
         * 构建全部数据，多语言和元数据
         * 直接构建数据中的多语言结构：模板id -> 文本key -> 语言标识 -> 文本值
         */
        Map<String, Map<String, Map<String, Object>>> tplId2KeyLocaleValueMap = createTplId2LocaleDataMap(tplIdArr);
        PrintMultiLangData result = new PrintMultiLangData();
        List<PrintTplMultiLang> tplLangs = new ArrayList<>(tplIdArr.length);
        result.setTplLangs(tplLangs);
        // Templates are loaded by the same id array. A row that is not an AbstractDesignMetadata,
        // or whose data is blank, produces no entry, so the result can hold fewer items than ids
        // given.
        Object[] metas = BusinessDataReader.load(tplIdArr, getDataEntityType(sysLibrary));
        for (Object meta : metas) {
            if (meta instanceof AbstractDesignMetadata) {
                AbstractDesignMetadata designMetadata = (AbstractDesignMetadata) meta;
                String metaData = designMetadata.getData();
                if (StringUtils.isBlank(metaData)) {
                    continue;
                }
                PrintMetadata printMetadata = MetadataUtil.parseMetadata(metaData);
                // The stored version is copied onto the parsed metadata before
                // MetadataUtil.buildLocaleDataMap reads it.
                printMetadata.setVersion(designMetadata.getVersion());
                Map<String, Map<String, Object>> key2LocaleValueMap;
                // A template with no stored translations gets an empty map, so buildLocaleDataMap
                // still runs and the template still appears in the result.
                if ((key2LocaleValueMap = tplId2KeyLocaleValueMap.get(printMetadata.getId())) == null) {
                    key2LocaleValueMap = new HashMap<>(0);
                }
                Map<String, String> localDataMap = MetadataUtil.buildLocaleDataMap(printMetadata, key2LocaleValueMap, langArr, null);
                PrintTplMultiLang tplLang = new PrintTplMultiLang();
                tplLang.setTplId(printMetadata.getId());
                tplLang.setLocaleInfos(localDataMap);
                tplLangs.add(tplLang);
            }
        }
        return result;
    }

    /**
     * Inverts the stored rows from locale -> key -> text into key -> locale -> text per template.
     * For example, rows (A, zh_CN, {title: Biaoti}) and (A, en_US, {title: Title}) give A -> title
     * -> {zh_CN: Biaoti, en_US: Title}. Rows with a blank id are dropped. A row with blank data
     * still registers its template, which then maps to an empty key map.
     */
    private Map<String, Map<String, Map<String, Object>>> createTplId2LocaleDataMap(String[] tplIdArr) {
        Object[] metaLs = loadDesignMetadataL(tplIdArr);
        Map<String, Map<String, Map<String, Object>>> tplId2LocaleDataMap = new HashMap<>(tplIdArr.length);
        for (Object localValue : metaLs) {
            AbstractDesignMetadataL designMetadataL = (AbstractDesignMetadataL) localValue;
            String tplId;
            if (!StringUtils.isBlank(tplId = designMetadataL.getId())) {
                Map<String, Map<String, Object>> localeDataMap;
                if ((localeDataMap = tplId2LocaleDataMap.get(tplId)) == null) {
                    localeDataMap = new HashMap<>(8);
                }
                String data;
                if (StringUtils.isNotBlank(data = designMetadataL.getData())) {
                    // The data column holds a JSON object of text key to text; a second row for
                    // the same template and locale replaces the first in this map.
                    Map<String, Object> value = SerializationUtils.fromJsonString(data, Map.class);
                    localeDataMap.put(designMetadataL.getLocaleId(), value);
                }
                tplId2LocaleDataMap.put(tplId, localeDataMap);
            }
        }
        Map<String, Map<String, Map<String, Object>>> tplId2KeyLocaleValueMap = new HashMap<>(tplIdArr.length);
        tplId2LocaleDataMap.forEach((tplId, localeId2LocaleDataMap) -> {
            Map<String, Map<String, Object>> key2LocaleValueMap = new HashMap<>(16);
            localeId2LocaleDataMap.forEach((localeId, key2TextMap) -> {
                key2TextMap.forEach((key, text) -> {
                    Map<String, Object> localeId2ValueMap;
                    if ((localeId2ValueMap = key2LocaleValueMap.get(key)) == null) {
                        localeId2ValueMap = new HashMap<>(8);
                    }
                    localeId2ValueMap.put(localeId, text);
                    key2LocaleValueMap.put(key, localeId2ValueMap);
                });
            });
            tplId2KeyLocaleValueMap.put(tplId, key2LocaleValueMap);
        });
        // The intermediate map is cleared once inverted; only the inverted map is returned.
        tplId2LocaleDataMap.clear();
        return tplId2KeyLocaleValueMap;
    }

    /**
     * Groups the language rows by template id, keeping only rows whose locale is in targetLangs. A
     * template with no kept row is absent from the map, which getMultiLangFile treats as nothing
     * to export.
     */
    private Map<String, List<AbstractDesignMetadataL>> createTplId2DesignMetaLsMap(String[] tplIdArr, List<String> targetLangs) {
        Object[] metaLs = loadDesignMetadataL(tplIdArr);
        /*
         * 构建模板映射的多语言
         * tplId -> [dataL]
         */
        Map<String, List<AbstractDesignMetadataL>> tplId2DesignMetaLMap = new HashMap<>(tplIdArr.length);
        for (Object localValue : metaLs) {
            AbstractDesignMetadataL designMetadataL = (AbstractDesignMetadataL) localValue;
            String tplId;
            if (!StringUtils.isBlank(tplId = designMetadataL.getId())) {
                if (!targetLangs.contains(designMetadataL.getLocaleId())) {
                    // 模板的多语言不是指定需要的，跳过
                    continue;
                }
                List<AbstractDesignMetadataL> designMetadataLs;
                if ((designMetadataLs = tplId2DesignMetaLMap.get(tplId)) == null) {
                    designMetadataLs = new ArrayList<>(10);
                }
                designMetadataLs.add(designMetadataL);
                tplId2DesignMetaLMap.put(tplId, designMetadataLs);
            }
        }
        return tplId2DesignMetaLMap;
    }

    /**
     * Loads the language rows from the ordinary entity first. Only when that yields nothing and
     * the first id exists as a library template are the library rows loaded instead. sysLibrary is
     * set to match as a side effect that the callers rely on. Only tplIdArr[0] is checked, so a
     * whole id list is handled as either library or ordinary.
     */
    private Object[] loadDesignMetadataL(String[] tplIdArr) {
        Object[] metaLs = BusinessDataReader.load(tplIdArr, getDataEntityLType(false));
        if ((metaLs == null || metaLs.length == 0) && QueryServiceHelper.exists(TPL_META, tplIdArr[0])) {
            metaLs = BusinessDataReader.load(tplIdArr, getDataEntityLType(true));
            sysLibrary = true;
        } else {
            sysLibrary = false;
        }
        return metaLs;
    }

    /**
     * Produces one .prtx deploy file per template and kept locale. An empty language list returns
     * an empty list before any loading. createTplId2DesignMetaLsMap must come before
     * selectTplId2NumberMap, because the former sets sysLibrary, which the latter uses to choose
     * its table.
     */
    public List<PrintDeployFile> getMultiLangFile(PrintMultiLangParam param) {
        List<PrintDeployFile> result = new ArrayList<>(10);
        String tplIds = param.getTplIds();
        boolean allLang = param.isAllLang();
        List<String> targetLangs;
        if (allLang) {
            targetLangs = getLocalLang();
        } else {
            targetLangs = Arrays.asList(param.getLangs().split(SPIT));
        }
        if (targetLangs.isEmpty()) {
            return new ArrayList<>(0);
        }
        String[] tplIdArr = tplIds.split(SPIT);
        Map<String, List<AbstractDesignMetadataL>> tplId2DesignMetaLsMap = createTplId2DesignMetaLsMap(tplIdArr, targetLangs);
        Map<String, String> tplId2NumberMap = selectTplId2NumberMap(tplIds, sysLibrary);
        // Iterating tplIdArr keeps the output in request order. An id with no number row or no
        // kept language rows is skipped.
        for (String tplId : tplIdArr) {
            String number = tplId2NumberMap.get(tplId);
            List<AbstractDesignMetadataL> designMetadataLs;
            if (number == null || (designMetadataLs = tplId2DesignMetaLsMap.get(tplId)) == null) {
                continue;
            }
            List<PrintDeployFile> deployFiles = buildDeployFiles(tplId, number, designMetadataLs);
            result.addAll(deployFiles);
        }
        return result;
    }

    /**
     * Asks IInteService for the enabled print languages and maps each to its number. Any failure
     * is logged and becomes an empty list, which makes getMultiLangFile return nothing.
     */
    private List<String> getLocalLang() {
        List<String> targetLangs;
        try {
            IInteService inteService = ServiceFactory.getService(IInteService.class);
            List<EnabledLang> languages = inteService.getLocalLangForPrint("1");
            targetLangs = languages.stream().map(EnabledLang::getNumber).collect(Collectors.toList());
        } catch (Exception e) {
            log.error(e);
            targetLangs = new ArrayList<>(0);
        }
        return targetLangs;
    }

    /**
     * Marshals each language row, together with the template id and number, into PrintMetaLangXml
     * via JAXB and wraps it as a deploy file named number.locale.prtx. For example, number P001
     * and locale en_US give P001.en_US.prtx. A row that fails is logged and left out while the
     * others are still built, so the list can be shorter than the input.
     */
    private List<PrintDeployFile> buildDeployFiles(String tplId, String number, List<AbstractDesignMetadataL> designMetadataLs) {
        List<PrintDeployFile> files = new ArrayList<>(designMetadataLs.size());
        designMetadataLs.forEach(metadataL -> {
            try (StringWriter writer = new StringWriter()) {
                PrintMetaLangXml metaLangXml = new PrintMetaLangXml();
                metaLangXml.setId(tplId);
                metaLangXml.setNumber(number);
                metaLangXml.setName(metadataL.getName());
                metaLangXml.setLocalId(metadataL.getLocaleId());
                metaLangXml.setData(metadataL.getData());
                JAXBContext cont = JAXBContext.newInstance(PrintMetaLangXml.class);
                Marshaller marshaller = cont.createMarshaller();
                marshaller.marshal(metaLangXml, writer);
                writer.flush();
                String fileContent = writer.toString();
                String fileName = number + "." + metadataL.getLocaleId() + ".prtx";
                PrintDeployFile deployFile = new PrintDeployFile();
                deployFile.setFileName(fileName);
                deployFile.setContent(fileContent);
                deployFile.setId(tplId);
                deployFile.setNumber(number);
                files.add(deployFile);
            } catch (Exception e) {
                log.error(e);
            }
        });
        return files;
    }

    /**
     * 查询id关联模板编码的映射。
     */
    private Map<String, String> selectTplId2NumberMap(String tplIds, boolean sysLibrary) {
        return selectTplId2NumberMap(tplIds.split(SPIT), sysLibrary);
    }

    /**
     * Reads fid and fnumber for the ids from t_svc_printtpl or t_svc_printmeta, as chosen by the
     * sysLibrary argument, with the ids bound through appendIn. Rows with a blank id or number are
     * skipped, so callers read a missing key as an unknown template.
     */
    private Map<String, String> selectTplId2NumberMap(String[] tplIdArr, boolean sysLibrary) {
        SqlBuilder select = new SqlBuilder();
        select.append(String.format("select fid,fnumber from %s where ", sysLibrary ? TABLE_TPL : TABLE_META), new Object[0])
                .appendIn("fid", tplIdArr);
        return DB.query(DBRoute.basedata, select, rs -> {
            Map<String, String> numberMap = new HashMap<>(2);
            while (rs.next()) {
                String id;
                String number;
                if (StringUtils.isNotBlank(id = rs.getString(1)) && StringUtils.isNotBlank(number = rs.getString(2))) {
                    numberMap.put(id, number);
                }
            }
            return numberMap;
        });
    }

    /**
     * 查询id关联模板语言标识的映射。
     */
    private Map<String, List<String>> selectLocaleIdMap(String[] tplIdArr, boolean sysLibrary) {
        // Collects every stored locale per template id from the matching _l table. An id with no
        // language row has no key, which applyMultiLangData reads as "insert every locale".
        SqlBuilder select = new SqlBuilder();
        select.append(String.format("select fid,flocaleid from %s where ", sysLibrary ? TABLE_TPL_L : TABLE_META_L), new Object[0])
                .appendIn("fid", tplIdArr);
        return DB.query(DBRoute.basedata, select, rs -> {
            Map<String, List<String>> localeIdMap = new HashMap<>(2);
            while (rs.next()) {
                String id;
                String localeId;
                if (StringUtils.isNotBlank(id = rs.getString(1)) && StringUtils.isNotBlank(localeId = rs.getString(2))) {
                    List<String> localeIds;
                    if ((localeIds = localeIdMap.get(id)) == null) {
                        localeIds = new ArrayList<>(10);
                    }
                    localeIds.add(localeId);
                    localeIdMap.put(id, localeIds);
                }
            }
            return localeIdMap;
        });
    }

    /**
     * Writes the given locale texts back. sysLibrary is decided from the first template id alone
     * and then applies to every id in the request. For each known template, a locale already
     * stored becomes an update and a new one becomes an insert; for example, stored [zh_CN] with
     * incoming {zh_CN, en_US} yields one update and one insert.
     */
    public void applyMultiLangData(PrintMultiLangData param) {
        List<PrintTplMultiLang> tplLangs = param.getTplLangs();
        tplLangs.stream().map(PrintTplMultiLang::getTplId).findFirst().ifPresent(tplId -> sysLibrary = QueryServiceHelper.exists(TPL_META, tplId));
        String[] tplIdArr = tplLangs.stream().map(PrintTplMultiLang::getTplId).toArray(String[]::new);
        Map<String, String> tplId2NumberMap = selectTplId2NumberMap(tplIdArr, sysLibrary);
        Map<String, List<String>> tplId2LocaleIdMap = selectLocaleIdMap(tplIdArr, sysLibrary);
        List<Object[]> insertMetaParams = new ArrayList<>(10);
        List<Object[]> insertTplParams = new ArrayList<>(10);
        List<Object[]> updateMetaParams = new ArrayList<>(10);
        List<Object[]> updateTplParams = new ArrayList<>(10);
        for (PrintTplMultiLang tplLang : tplLangs) {
            String tplId = tplLang.getTplId();
            Map<String, String> localeInfos = tplLang.getLocaleInfos();
            if (tplId2NumberMap.get(tplId) == null) {
                /*
                 * 不存在的模板id，跳过，不对能不匹配模板的数据进行入库。
                 */
                continue;
            }
            List<String> localeIds;
            // No stored locale exists for this template, so every incoming locale is inserted.
            if ((localeIds = tplId2LocaleIdMap.get(tplId)) == null) {
                localeInfos.forEach((localeId, data) -> buildInsertParams(insertMetaParams, insertTplParams, tplId, sysLibrary, localeId, data));
                continue;
            }
            localeInfos.forEach((localeId, data) -> {
                if (localeIds.contains(localeId)) {
                    buildUpdateParams(updateMetaParams, updateTplParams, tplId, sysLibrary, localeId, data);
                } else {
                    // 原来的模板不包含指定的多语言
                    buildInsertParams(insertMetaParams, insertTplParams, tplId, sysLibrary, localeId, data);
                }
            });
        }
        // The parameter arrays from buildInsertParams and buildUpdateParams follow the placeholder
        // order of these two statements; the table name is filled in per family below.
        String insertSql = "insert into %s (fpkid,fid,flocaleid,fdata) values(?,?,?,?)";
        String updateSql = "update %s set fdata = ? where fid = ? and flocaleid = ?";
        // buildInsertParams and buildUpdateParams route every row by the same sysLibrary value, so
        // only one of these two blocks has work in a single call. Each block runs under its own
        // TX.required handle, and a failure is logged and rethrown to the caller.
        try (TXHandle tx = TX.required()) {
            if (!insertMetaParams.isEmpty()) {
                DB.executeBatch(DBRoute.basedata, String.format(insertSql, TABLE_META_L), insertMetaParams);
            }
            if (!updateMetaParams.isEmpty()) {
                DB.executeBatch(DBRoute.basedata, String.format(updateSql, TABLE_META_L), updateMetaParams);
            }
        } catch (Exception e) {
            log.error(e);
            throw e;
        }
        try (TXHandle tx = TX.required()) {
            if (!insertTplParams.isEmpty()) {
                DB.executeBatch(DBRoute.basedata, String.format(insertSql, TABLE_TPL_L), insertTplParams);
            }
            if (!updateTplParams.isEmpty()) {
                DB.executeBatch(DBRoute.basedata, String.format(updateSql, TABLE_TPL_L), updateTplParams);
            }
        } catch (Exception e) {
            log.error(e);
            throw e;
        }
    }

    /**
     * Adds one insert row with a new primary key from DB.genStringId, keyed by the target _l table
     * name. The four parameters match the column order of the insert statement.
     */
    private void buildInsertParams(List<Object[]> insertMetaParams, List<Object[]> insertTplParams, String tplId, boolean sysLibrary, String localeId, String data) {
        SqlParameter[] insertParams = new SqlParameter[4];
        insertParams[0] = new SqlParameter("fpkid", Types.VARCHAR, DB.genStringId(sysLibrary ? TABLE_TPL_L : TABLE_META_L));
        insertParams[1] = new SqlParameter("fid", Types.VARCHAR, tplId);
        insertParams[2] = new SqlParameter("flocaleid", Types.VARCHAR, localeId);
        insertParams[3] = new SqlParameter("fdata", Types.VARCHAR, data);
        if (sysLibrary) {
            insertTplParams.add(insertParams);
        } else {
            insertMetaParams.add(insertParams);
        }
    }

    /**
     * Adds one update row ordered as data, id, locale to match the set and where placeholders of
     * the update statement.
     */
    private void buildUpdateParams(List<Object[]> updateMetaParams, List<Object[]> updateTplParams, String tplId, boolean sysLibrary, String localeId, String data) {
        SqlParameter[] updateParams = new SqlParameter[3];
        updateParams[0] = new SqlParameter("fdata", Types.LONGNVARCHAR, data);
        updateParams[1] = new SqlParameter("fid", Types.VARCHAR, tplId);
        updateParams[2] = new SqlParameter("flocaleid", Types.VARCHAR, localeId);
        if (sysLibrary) {
            updateTplParams.add(updateParams);
        } else {
            updateMetaParams.add(updateParams);
        }
    }

    /**
     * Routes by appId: the library app id lists library templates, any other non-blank id lists
     * that app's ordinary templates, and a blank or null id lists all ordinary templates. Names
     * stay as stored because no language is given.
     */
    public Map<String, List<PrintTplInfo>> queryTplIds(String appId) {
        if (TPL_APP_ID.equals(appId)) {
            return selectAllTplId(true, null);
        } else if (StringUtils.isNotBlank(appId)) {
            return selectTplIdByAppId(appId, null);
        } else {
            return selectAllTplId(false, null);
        }
    }

    /**
     * Same routing as the one-argument overload. A non-null srcLang makes names come from that
     * language's rows where such a row exists.
     */
    public Map<String, List<PrintTplInfo>> queryTplIds(String appId, String srcLang) {
        if (TPL_APP_ID.equals(appId)) {
            return selectAllTplId(true, srcLang);
        } else if (StringUtils.isNotBlank(appId)) {
            return selectTplIdByAppId(appId, srcLang);
        } else {
            return selectAllTplId(false, srcLang);
        }
    }

    /**
     * Library templates come back under a single map key because their query has no form id to
     * group by. Ordinary templates are grouped by fbillformid.
     */
    private Map<String, List<PrintTplInfo>> selectAllTplId(boolean sysLibrary, String srcLang) {
        if (sysLibrary) {
            return DB.query(DBRoute.basedata, String.format("select fid,fname,fnumber from %s where fstatus = 'C'", TABLE_TPL), rs -> {
                Map<String, List<PrintTplInfo>> result = new HashMap<>(1);
                List<PrintTplInfo> infoList = new ArrayList<>(10);
                result.put("", infoList);
                while (rs.next()) {
                    String id;
                    if (StringUtils.isNotBlank(id = rs.getString(1))) {
                        PrintTplInfo info = new PrintTplInfo();
                        info.setId(id);
                        info.setName(rs.getString(2));
                        info.setNumber(rs.getString(3));
                        infoList.add(info);
                    }
                }
                // Names are replaced only after all rows are read, and only when a language is
                // given and at least one template was found.
                if (srcLang != null && infoList.size() > 0) {
                    selectFromLangTable(srcLang, infoList, TABLE_TPL_L);
                }
                return result;
            });
        } else {
            return DB.query(DBRoute.basedata, String.format("select fbillformid,fid,fname,fnumber from %s where ftype = 'B' and (ftpltype = '1' or fisv = 'kingdee')", TABLE_META), rs -> {
                Map<String, List<PrintTplInfo>> result = new HashMap<>(16);
                while (rs.next()) {
                    String formId;
                    String id;
                    // Rows with a blank form id or template id are skipped, so they never reach
                    // the result.
                    if (StringUtils.isNotBlank(formId = rs.getString(1)) && StringUtils.isNotBlank(id = rs.getString(2))) {
                        List<PrintTplInfo> infoList;
                        if ((infoList = result.get(formId)) == null) {
                            infoList = new ArrayList<>(10);
                        }
                        PrintTplInfo info = new PrintTplInfo();
                        info.setId(id);
                        info.setName(rs.getString(3));
                        info.setNumber(rs.getString(4));
                        infoList.add(info);
                        result.put(formId, infoList);
                    }
                }
                // The flattened list holds the same PrintTplInfo objects as the map, so names set
                // by selectFromLangTable show up in the returned map.
                List<PrintTplInfo> infoList = result.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
                if (srcLang != null && infoList.size() > 0) {
                    selectFromLangTable(srcLang, infoList, TABLE_META_L);
                }
                return result;
            });
        }
    }

    /**
     * Same grouping as the ordinary branch of selectAllTplId, restricted to one fbizappid that is
     * bound as a parameter.
     */
    private Map<String, List<PrintTplInfo>> selectTplIdByAppId(String appId, String srcLang) {
        String select = String.format("select fbillformid,fid,fname,fnumber from %s where fbizappid = ? and ftype = 'B' and (ftpltype = '1' or fisv = 'kingdee')", TABLE_META);
        SqlParameter[] parameters = new SqlParameter[1];
        parameters[0] = new SqlParameter("fbizappid", Types.VARCHAR, appId);
        return DB.query(DBRoute.basedata, select, parameters, rs -> {
            Map<String, List<PrintTplInfo>> formId2TplIdMap = new HashMap<>(8);
            while (rs.next()) {
                String formId;
                String tplId;
                if (StringUtils.isNotBlank(formId = rs.getString(1)) && StringUtils.isNotBlank(tplId = rs.getString(2))) {
                    List<PrintTplInfo> infoList;
                    if ((infoList = formId2TplIdMap.get(formId)) == null) {
                        infoList = new ArrayList<>(10);
                    }
                    PrintTplInfo info = new PrintTplInfo();
                    info.setId(tplId);
                    info.setName(rs.getString(3));
                    info.setNumber(rs.getString(4));
                    infoList.add(info);
                    formId2TplIdMap.put(formId, infoList);
                }
            }
            List<PrintTplInfo> infoList = formId2TplIdMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
            if (srcLang != null && infoList.size() > 0) {
                selectFromLangTable(srcLang, infoList, TABLE_META_L);
            }
            return formId2TplIdMap;
        });
    }

    /**
     * Overwrites each template's name in place with its name in srcLang from the given _l table.
     * Ids must be unique in infoList, because Collectors.toMap throws IllegalStateException on a
     * repeated key. A template with no row for that language, or with a null name, keeps its
     * original name, and the value the query returns is not used.
     */
    private void selectFromLangTable(String srcLang, List<PrintTplInfo> infoList, String tableMeta) {
        Map<String, PrintTplInfo> infoMap = infoList.stream().collect(Collectors.toMap(PrintTplInfo::getId, Function.identity()));
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(String.format("select fid,flocaleid,fname from %s where ", tableMeta), new Object[0]);
        sqlBuilder.appendIn("fid", infoList.stream().map(PrintTplInfo::getId).toArray());
        sqlBuilder.append(" and ", new Object[0]);
        sqlBuilder.append("flocaleid = ?", new Object[]{srcLang});
        DB.query(DBRoute.basedata, sqlBuilder, resultSet -> {
            while (resultSet.next()) {
                String fid = resultSet.getString(1);
                PrintTplInfo info;
                String name;
                if ((info = infoMap.get(fid)) != null) {
                    if ((name = resultSet.getString(3)) != null) {
                        info.setName(name);
                    }
                }
            }
            return true;
        });
    }
}
