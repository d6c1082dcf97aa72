// Stand-in for the platform's business-app helper: the app a form belongs to (data set "forms"/"apps" sections).
package kd.bos.servicehelper.devportal;

import kd.bos.metadata.form.FormMetadata;

public class BizAppServiceHelp {
    public static String getAppIdByFormNum(String formNum) {
        return formNum == null ? null : FormMetadata.load(formNum).getAppId();
    }
}
