// Stand-in for the platform's form service: a form's app id from the data set "forms" (appId) / "apps" sections.
package kd.bos.mservice.form;

import kd.bos.metadata.form.FormMetadata;

public class FormServiceImpl implements FormService {
    @Override
    public String getAppId(String formId) {
        return formId == null ? null : FormMetadata.load(formId).getAppId();
    }
}
