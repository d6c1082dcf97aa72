// Stand-in for the platform's form show parameter: which form a view shows and the app it belongs to.
package kd.bos.form;

public class FormShowParameter {
    private String formId;
    private String appId;

    public String getFormId() { return formId; }

    public void setFormId(String formId) { this.formId = formId; }

    public String getAppId() { return appId; }

    public void setAppId(String appId) { this.appId = appId; }
}
