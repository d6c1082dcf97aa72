/*
 * Supplies the print engine with the current tenant's font list and local font files. getFonts
 * serves the list from a local memory cache keyed by tenant id, filling it once from the font and
 * print-resource tables and stamping a version time that getFontVer reads back. downloadFont turns
 * a listed font into a file under the tenant's font directory from getFontFilesDir. It copies
 * stored bytes or an attachment URL into that file and keeps it only if it parses as a TrueType
 * font. The default font is held per instance and can be replaced.
 */
package kd.bos.print.service.provider;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.PrtFont;
import kd.bos.svc.util.print.PrintFileUtil;

public class FontServiceProvider implements IFontService {

    private static final Log log = LogFactory.getLog(FontServiceProvider.class);
    /**
     * Starts as a fixed font set in the constructor; setDefaultFont replaces it for this instance
     * only.
     */
    private PrtFont defaultFont;

    public FontServiceProvider() {
        defaultFont = new PrtFont("思源宋体 CN", "Source Han Serif CN", ".ttf");
    }

    public List<PrtFont> getFonts() {

        // The tenant id is the key for the list, and tenant id plus "_v" is the key for its load
        // time, so tenants never share an entry.
        String cacheKey = RequestContext.get().getTenantId();
        LocalMemoryCache fontCache = getFontCache();

        Object cacheObj = fontCache.get(cacheKey);
        if (cacheObj != null) {
            List<PrtFont> fontList = (List<PrtFont>) cacheObj;
            return fontList;
        }

        // On a cache miss the list is rebuilt from the database, and a new version time is stored
        // with it.
        List<PrtFont> fontList = getFontsFromDb();
        fontCache.put(cacheKey, fontList);
        fontCache.put(cacheKey + "_v", System.currentTimeMillis());

        return fontList;
    }

    public String getFontVer() {

        // Reads the time that getFonts stored. Before the tenant's first load, or after the entry
        // expires, the value is null and String.valueOf returns "null".
        String cacheKey = RequestContext.get().getTenantId() + "_v";
        return String.valueOf(getFontCache().get(cacheKey));
    }

    public PrtFont getDefaultFont() {

        return defaultFont;
    }

    @Override
    public void setDefaultFont(PrtFont prtFont) {

        this.defaultFont = prtFont;
    }

    public File downloadFont(PrtFont font) {
        String fontFilesDir = getFontFilesDir();
        String fileName = font.getFontFileName();

        // An existing file with this name is reused, so the download below happens only when the
        // file is absent.
        String fileFullName = fontFilesDir + File.separatorChar + fileName;

        File fontFile = new File(fileFullName);
        if (fontFile.exists()) {
            return fontFile;
        }

        long rcId = font.getRcId();

        // getRcObj returns an empty map when no row matches, so both url and data are then null.
        Map<String, Object> rcObj = getRcObj(rcId);
        String url = (String) rcObj.get("url");
        Object data = rcObj.get("data");

        InputStream inputStream;

        // Stored bytes take precedence over the URL.
        if (data != null) {
            inputStream = new ByteArrayInputStream((byte[]) data);
        } else {

            // Neither stored font data nor a file URL is available
            if (!StringUtils.isNotBlank(url)) {
                String msg = ResManager.loadKDString("字体“%s”文件被不存在或已经被损坏，请重新删除当前字体。",
                        "FontServiceProvider_0", "bos-print-service");
                log.warn(String.format(msg, font.getFontName()));
                // Returns the File even though nothing was written, so callers see a path that
                // does not exist.
                return fontFile;
            }

            try {
                inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(url);
            } catch (Exception e) {
                log.warn(e);
                return fontFile;
            }
        }
        // Copies in 1024-byte chunks and flushes after each write.
        try (FileOutputStream fos = new FileOutputStream(fontFile)) {
            byte[] bytes = new byte[1024];
            int index;

            while ((index = inputStream.read(bytes)) != -1) {
                fos.write(bytes, 0, index);
                fos.flush();
            }

            // Check that the written file is a valid font; an invalid one is deleted below
            Font.createFont(Font.TRUETYPE_FONT, fontFile);

            log.info("打印 ： 已成功将" + fileName + "写入字体目录 :" + fileFullName);
        } catch (Exception e) {
            // Only format or IO failures delete the partial file, so the next call retries instead
            // of reusing a bad file; other exceptions are just logged.
            if (e instanceof FontFormatException || e instanceof IOException) {
                if (fontFile.exists()) {
                    if (!fontFile.delete()) {
                        log.warn("异常字体删除失败：" + fontFile.getAbsolutePath());
                    }
                }
            }
            log.warn("打印 ：将" + fileName + "写入字体目录失败:" + e.getMessage());
        } finally {
            // Closes the source stream on every path, whether or not the copy succeeded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }

        return fontFile;
    }

    public String getFontFilesDir() {

        String result = "";

        // /font/fonts.properties/租户id
        String filePath = System.getProperty("user.dir");
        String fileSeparator = System.getProperty("file.separator");
        // For example, user.dir "/app" and tenant "t1" give "/app/font/fonts.properties/t1" before
        // normalization.
        String fileName = filePath + fileSeparator + "font" + fileSeparator + "fonts.properties" + fileSeparator + RequestContext.get().getTenantId();
        fileName = PrintFileUtil.normalize(fileName);
        File file = new File(fileName);
        // Creates the directory on first use so that downloadFont can write into it.
        if (!file.exists()) {
            file.mkdirs();
        }

        result = file.getAbsolutePath();

        return result;
    }

    // 获取租户所有的字体
    private List<PrtFont> getFontsFromDb() {

        String tenantId = RequestContext.get().getTenantId();

        List<PrtFont> fontList = new ArrayList<>(10);
        // Selects the tenant's own fonts or those with source "1", and in either case only records
        // with billstatus "B".
        QFilter qFilter = new QFilter("tenantid", "=", tenantId);
        qFilter.or(new QFilter("source", "=", "1"));

        QFilter[] filters = new QFilter[]{qFilter, new QFilter("billstatus", "=", "B")};

        Map<Object, DynamicObject> fonts = BusinessDataReader.loadFromCache("bos_prt_font", filters);

        // 按来源对字体排序
        List<DynamicObject> sortList = new ArrayList<>(fonts.values());
        // Null records and null sources sort first, and the rest sort by source string, so the
        // first record for each name has the lowest source.
        sortList.sort((o1, o2) -> {
            if (o1 == null) {
                return -1;
            }
            if (o2 == null) {
                return 1;
            }

            String source1 = o1.getString("source");
            String source2 = o2.getString("source");

            if (source1 == null) {
                return -1;
            }
            if (source2 == null) {
                return 1;
            }
            return source1.compareTo(source2);
        });

        // 字体去重
        Set<String> fontSet = new HashSet<>(16);
        List<Long> rcIds = new ArrayList<>(sortList.size());

        for (DynamicObject item : sortList) {
            String name = item.getString("name");
            // Keeps only the first record per name after sorting. With two "Song" records of
            // source "0" and "1", only the rcid of the "0" record is kept.
            if (name != null && !fontSet.contains(name)) {
                fontSet.add(name);
                rcIds.add(Long.parseLong(item.getString("rcid")));
            }
        }

        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", rcIds)};

        Map<Object, DynamicObject> rcMap = BusinessDataReader.loadFromCache("bos_print_resource", qFilters);

        // Maps each record's rcid string to the record, so each loaded resource can find the font
        // that references it.
        Map<String, DynamicObject> rcIdMap = sortList.stream().collect(Collectors.toMap(item -> item.getString("rcid"), item -> item));

        for (DynamicObject rcObj : rcMap.values()) {
            long rcId = rcObj.getLong("id");
            String fontFileName = rcObj.getString("filename");
            // The suffix includes the dot: "abc.ttf" gives ".ttf".
            String suffix = fontFileName.substring(fontFileName.lastIndexOf('.'));
            DynamicObject fontObj = rcIdMap.get(String.valueOf(rcId));
            String name = fontObj.getString("name");

            PrtFont prtFont = new PrtFont();
            prtFont.setFontName(name);
            prtFont.setFontCode(fontObj.getString("number"));
            prtFont.setFileSuffix(suffix);
            prtFont.setRcId(rcId);

            fontList.add(prtFont);
        }

        return fontList;
    }

    private static LocalMemoryCache getFontCache() {
        CacheConfigInfo cacheConfigInfo = new CacheConfigInfo();
        // Entries expire after 30*60, that is 1800, and the cache holds at most 1000 of them. The
        // cache is shared by account id under one group name.
        cacheConfigInfo.setTimeout(30 * 60);
        cacheConfigInfo.setMaxMemSize(1000);

        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(), "FontCacheGroup", cacheConfigInfo);
    }

    private static Map<String, Object> getRcObj(long rcId) {
        // Reads the resource row by id, returning the URL column as "url" and the byte column as
        // "data".
        String sql = "select furl,fdata from %s where fid=?";
        sql = String.format(sql, "t_svc_printresource");
        Map<String, Object> res = DB.query(DBRoute.basedata, sql, new Object[]{rcId}, rSet -> {
            if (rSet.next()) {
                Map<String, Object> result = new HashMap<>();
                result.put("url", rSet.getString(1));
                result.put("data", rSet.getBytes(2));
                return result;
            }
            return new HashMap<String, Object>();
        });

        return res;
    }

}
