// Stand-in for the platform's form metadata: the controls of a form, read from the data set section
// "forms": {formId: {"appId":..,"name":..,"fields":[{"key":..,"type":"date|datetime|time|attachmentpanel|<other>","mask":..,
//   "sortField":"fileName|uploadTime|fileSize","sortType":"ASC|DESC","dragAtm":bool,"items":[nested fields]}]}} (flattened);
// the app id falls back to section "apps": {formId: appId}, then to the bos_formmeta row (t_meta_formdesign.fbizappid).
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.platform.Platform;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormMetadata {
    private String key;
    private String appId;
    private String name;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public static FormMetadata load(String formId) {
        JSONObject form = Platform.section("forms").getJSONObject(formId);
        FormMetadata fm = new FormMetadata();
        fm.key = formId;
        if (form != null) {
            fm.appId = form.getString("appId");
            fm.name = form.getString("name");
            fm.addItems(form.getJSONArray("fields"));
        }
        if (fm.appId == null) {
            fm.appId = Platform.section("apps").getString(formId);
        }
        if (fm.appId == null) {
            try {
                DynamicObject meta = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", new QFilter[] {new QFilter("number", "=", formId)});
                fm.appId = meta == null ? null : meta.getString("bizappid");
            } catch (RuntimeException e) {
                fm.appId = null;
            }
        }
        return fm;
    }

    private void addItems(JSONArray fields) {
        if (fields == null) {
            return;
        }
        for (int i = 0; i < fields.size(); i++) {
            JSONObject f = fields.getJSONObject(i);
            String type = String.valueOf(f.getString("type")).toLowerCase();
            ControlAp<?> ap;
            if (type.startsWith("attachment")) {
                AttachmentPanelAp a = new AttachmentPanelAp();
                a.setSortField(f.getString("sortField"));
                a.setSortType(f.getString("sortType"));
                a.setDragAtm(f.getBooleanValue("dragAtm"));
                ap = a;
            } else if (f.containsKey("items")) {
                ap = new ControlAp<Object>();
                addItems(f.getJSONArray("items"));
            } else {
                FieldAp fa = new FieldAp();
                fa.setMask(f.getString("mask"));
                fa.setType(type);
                ap = fa;
            }
            ap.setKey(f.getString("key"));
            items.add(ap);
        }
    }

    public String getKey() { return key; }

    public String getAppId() { return appId; }

    public String getName() { return name; }

    public List<ControlAp<?>> getItems() { return items; }
}
