/*
 * Loads attachment records for several records of one form, groups them by record id and
 * attachment panel key, orders each panel's list by that panel's sort settings, and returns only
 * the file names. The single static method first reads the form's runtime metadata to collect its
 * attachment panel controls. It then queries the bos_attachment table and builds an id -> panel ->
 * rows map. Finally it sorts each list and reduces it to names, giving record id -> panel key ->
 * ordered file names.
 */
package kd.bos.print.service.dataprovider;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.data.datasource.FormDataSource;

/**
 * 附件浏览区数据提供
 */
public class AttachDataProvider {

    public static Map<String,Map<String,List<String>>> getAttachPanelObjs(FormDataSource dataSource,List<String> ids,Set<String> attachKeys){
        // '基础资料'or'业务单据'
        String formId = dataSource.getFormId();
        // The form number is resolved to its metadata id before the runtime form metadata is read.
        // Its items are then scanned so that each attachment panel's sort settings can be looked
        // up by control key later.
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(
            MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
        Map<String, AttachmentPanelAp> attachmentPanelAps = new HashMap<>();
        for(ControlAp<?> element : formMetadata.getItems()){
            if(element instanceof AttachmentPanelAp){
                attachmentPanelAps.put(element.getKey(), (AttachmentPanelAp)element);
            }
        }
        // The three filters are combined, so the query returns only rows of this form, for the
        // given record ids, in the requested panels.
        QFilter[] attachFilters = {
                new QFilter("FBillType", "=", formId),
                new QFilter("FInterID", "in", ids),
                new QFilter("fattachmentpanel", "in", attachKeys)
        };
        //id -> attachpanel -> item
        Map<String, Map<String, List<DynamicObject>>> dataMap = new HashMap<String, Map<String, List<DynamicObject>>>(16);
        ORM orm = ORM.create();
        DynamicObjectCollection datas = orm.query("bos_attachment", "id,finterid,fattachmentpanel,fattachmentname,fcreatetime,fattachmentsize,dragseq", attachFilters);
        // Grouping step: the first row for a record id creates its inner map. Later rows for that
        // id are appended to their panel's list, which is created when the panel is first seen.
        for(DynamicObject data : datas){
            String interId = data.getString("finterid");
            String attachPanel = data.getString("fattachmentpanel");
            if(dataMap.containsKey(interId)){
                Map<String, List<DynamicObject>> map = dataMap.get(interId);
                if(!map.containsKey(attachPanel))
                    map.put(attachPanel, new ArrayList<DynamicObject>());
                map.get(attachPanel).add(data);
                dataMap.put(interId, map);
            }
            else{
                Map<String, List<DynamicObject>> map = new HashMap<>();
                map.put(attachPanel, new ArrayList<DynamicObject>());
                map.get(attachPanel).add(data);
                dataMap.put(interId, map);
            }
        }
        // 对数据进行排序
        Map<String,Map<String,List<String>>> dataMapAfterSort = new HashMap<>(16);
        // Each record id found by the query gets an entry in the result, and only panels named in
        // attachKeys that have rows for that id are sorted and copied.
        Iterator<Map.Entry<String, Map<String, List<DynamicObject>>>> iterator = dataMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, Map<String, List<DynamicObject>>> it = iterator.next();
            String interId = it.getKey();
            Map<String, List<DynamicObject>> map = it.getValue();
            Map<String,List<String>> newMap = new HashMap<>(16);
            for(String attachKey : attachKeys){
                if(map.containsKey(attachKey)) {
                    // 对这个控件中的附件信息排序
                    List<DynamicObject> attactments = map.get(attachKey);
                    AttachmentPanelAp attach = attachmentPanelAps.get(attachKey);
                    String sortField = attach.getSortField();
                    String sortType = attach.getSortType();
                    boolean dragAtm = attach.getDragAtm();
                    // Order of tests: a null row sorts first. When drag ordering is on, dragseq is
                    // compared ascending and sortType is ignored. Otherwise sortField picks file
                    // name, upload time or file size; "ASC" gives ascending order and any other
                    // sortType gives descending. For example, with fileSize and DESC, sizes 10 and
                    // 20 are compared as (20, 10), which is positive, so 20 comes first.
                    Collections.sort(attactments, new Comparator<DynamicObject>() {

                        @Override
                        public int compare(DynamicObject o1, DynamicObject o2) {

                            if (o1==null)
                                return -1;

                            if (o2==null)
                                return 1;

                            if (dragAtm){
                                int sortField1 = o1.getInt("dragseq");
                                int sortField2 = o2.getInt("dragseq");
                                return Integer.compare(sortField1,sortField2);
                            }

                            if("fileName".equals(sortField)) {
                                // File names are compared with Chinese-locale collation rather
                                // than plain string order.
                                Collator collator = Collator.getInstance(Locale.CHINA);
                                String sortField1 = o1.getString("fattachmentname");
                                String sortField2 = o2.getString("fattachmentname");
                                // When either value is null, the nested if/else is skipped and
                                // control falls through to the later field checks. None of them
                                // match this sortField, so the comparator reaches return 0.
                                if(sortField1 != null && sortField2 != null)
                                    if("ASC".equals(sortType))
                                        return collator.compare(sortField1, sortField2);
                                    else
                                        return collator.compare(sortField2, sortField1);
                            }
                            if("uploadTime".equals(sortField)) {
                                Date sortField1 = o1.getDate("fcreatetime");
                                Date sortField2 = o2.getDate("fcreatetime");
                                if(sortField1 != null && sortField2 != null)
                                    if("ASC".equals(sortType))
                                        return sortField1.compareTo(sortField2);
                                    else
                                        return sortField2.compareTo(sortField1);
                            }
                            if("fileSize".equals(sortField)) {
                                BigDecimal sortField1 = o1.getBigDecimal("fattachmentsize");
                                BigDecimal sortField2 = o2.getBigDecimal("fattachmentsize");
                                if(sortField1 != null && sortField2 != null)
                                    if("ASC".equals(sortType))
                                        return sortField1.compareTo(sortField2);
                                    else
                                        return sortField2.compareTo(sortField1);
                            }
                            // An unknown sortField or a null value yields 0. Collections.sort is
                            // stable, so such rows keep their query order.
                            return 0;
                        }

                    });
                    // Names are appended in sorted order; the first add for a panel creates its
                    // list.
                    for(DynamicObject dynamicObject : attactments) {
                        if (!newMap.containsKey(attachKey)) {
                            newMap.put(attachKey, new ArrayList<String>());
                            newMap.get(attachKey).add(dynamicObject.getString("fattachmentname"));
                        }else{
                            newMap.get(attachKey).add(dynamicObject.getString("fattachmentname"));
                        }

                    }
                }
            }
            dataMapAfterSort.put(interId,newMap);
        }

        return dataMapAfterSort;
    }

}
