/*
 * Collects print styles into one lazily created map keyed by string and serves them back by key.
 * Control styles go in under each control's id through cacheStyleFromMeta or cacheStyleFromPage.
 * cacheStyle stores cell styles under generated numeric keys and keeps a reverse map, so an equal
 * style reuses its existing key.
 */
package kd.bos.print.service.transform.style;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;

public class StyleCache {
    private HashMap styleCache = null;// 存储样式属性缓存的Map, key：控件标识; value：样式
    private HashMap styleCache2 = null; // 存储样式与key的对应关系，value：key
    /**
     * Counter for generated keys; it starts at 0, so the first generated key is "0".
     */
    private int styleID;

    public HashMap getCache() {
        if (styleCache == null) {
            styleCache = new HashMap();
        }
        return styleCache;
    }

    private HashMap getCache2() {
        if (styleCache2 == null) {
            styleCache2 = new HashMap<>();
        }
        return styleCache2;
    }

    /**
     * 样式唯一标识
     */
    private String getStyleID() {
        return String.valueOf(styleID++);
    }

    //------------list缓存----------------------------------------------//
    /**
     * 缓存几种常用样式
     */
    public void cacheStyleFromMeta(PrintMetadata meta) {
        List<List<Control>> pages = meta.getPages();
        DivideModel divideModeL = new DivideModel();
        // The divide line style is stored under a fixed key before any control styles are added.
        getCache().put("divideLineId", divideModeL.getSSA());
        // 按页处理
        for (List<Control> page : pages) {
            // 调用pageHandler
            cacheStyleFromPage(page);
        }

    }

    public void cacheStyleFromPage(List<Control> page) {
        Iterator<Control> it = page.iterator();
        while (it.hasNext()) {
            Control ctrl = it.next();

            // 收集每个控件样式
            getCache().put(ctrl.getId(), StyleParser.parseSA(ctrl));
        }
    }

    /**
     * 缓存单元格样式
     *
     * @param sa
     * @return 样式键
     */
    public String cacheStyle(StyleAttributes sa) {
        // 检测是否存在相同样式
        String existID = (String) this.getCache2().get(sa);
        // A missing entry comes back as null and counts as blank, so a new key is made: the first
        // style gets "0", an equal style later returns "0", and a different one gets "1".
        if (StringUtils.isBlank(existID)) {
            // 不存在的情况下，缓存样式
            existID = getStyleID();
            this.getCache().put(existID, sa);
            this.getCache2().put(sa, existID);

        }
        return existID;

    }

    /**
     * 获得样式
     *
     * @param id 样式键
     */
    public StyleAttributes getStyle(String id) {
        // Returns null when nothing is stored under the key.
        return (StyleAttributes) this.getCache().get(id);
    }
}
