// Stand-in for the platform's runtime form metadata cache: builds a form's control tree from the data set "forms" section
// (fields with "items" become containers, "date"/"datetime"/"time" fields DateTimeEdits with their mask).
package kd.bos.form;

import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.platform.Platform;

public class FormMetadataCache {
    public static FormRoot getRootControl(String formId) {
        JSONObject form = Platform.section("forms").getJSONObject(formId);
        if (form == null) {
            return null;
        }
        FormRoot root = new FormRoot();
        root.setKey(formId);
        fill(root.getItems(), form.getJSONArray("fields"));
        return root;
    }

    private static void fill(List<Control> target, JSONArray fields) {
        if (fields == null) {
            return;
        }
        for (int i = 0; i < fields.size(); i++) {
            JSONObject f = fields.getJSONObject(i);
            String type = String.valueOf(f.getString("type")).toLowerCase();
            Control c;
            if (f.containsKey("items")) {
                Container box = new Container();
                fill(box.getItems(), f.getJSONArray("items"));
                c = box;
            } else if (type.startsWith("date") || type.equals("time")) {
                DateTimeEdit edit = new DateTimeEdit();
                edit.setMask(f.getString("mask"));
                c = edit;
            } else {
                c = new Control();
            }
            c.setKey(f.getString("key"));
            target.add(c);
        }
    }
}
