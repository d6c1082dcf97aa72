// Stand-in for the platform's report form view: shows a report form whose list model reads the data set "reports" section.
package kd.bos.mvc.report;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.platform.Platform;

public class ReportView implements IFormView {
    private final String pageId;
    private final FormShowParameter showParameter = new FormShowParameter();
    private final ReportList reportList;

    public ReportView(String pageId, String formId) {
        this(pageId, formId, new ReportListModel(formId, Platform.section("reports").getJSONObject(formId)));
    }

    public ReportView(String pageId, String formId, ReportListModel model) {
        this.pageId = pageId;
        showParameter.setFormId(formId);
        showParameter.setAppId(FormMetadata.load(formId).getAppId());
        reportList = new ReportList(model);
    }

    @Override
    public String getPageId() { return pageId; }

    @Override
    public FormShowParameter getFormShowParameter() { return showParameter; }

    public ReportList getReportList() { return reportList; }

    /** The report list control of the view. */
    public static class ReportList {
        private final ReportListModel model;

        public ReportList(ReportListModel model) { this.model = model; }

        public ReportListModel getReportModel() { return model; }
    }
}
