// Stand-in for the platform's session view manager: views registered by pageId (host/tests), plus report views of the
// data set "reports" section whose key or "pageId" equals the page id; otherwise null.
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IFormView;
import kd.bos.mvc.report.ReportView;
import kd.bos.platform.Platform;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private static final Map<String, IFormView> VIEWS = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() { return CURRENT; }

    public static void register(IFormView view) { VIEWS.put(view.getPageId(), view); }

    public static void remove(String pageId) { VIEWS.remove(pageId); }

    public IFormView getView(String pageId) {
        if (pageId == null) {
            return null;
        }
        IFormView view = VIEWS.get(pageId);
        if (view != null) {
            return view;
        }
        JSONObject reports = Platform.section("reports");
        for (String formId : reports.keySet()) {
            JSONObject r = reports.getJSONObject(formId);
            if (pageId.equals(formId) || (r != null && pageId.equals(r.getString("pageId")))) {
                return new ReportView(pageId, formId);
            }
        }
        return null;
    }

    public IFormView getViewNoPlugin(String pageId) { return getView(pageId); }
}
