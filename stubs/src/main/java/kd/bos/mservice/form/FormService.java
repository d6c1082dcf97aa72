// Stand-in for the platform's form microservice.
package kd.bos.mservice.form;

public interface FormService {
    String getAppId(String formId);
}
