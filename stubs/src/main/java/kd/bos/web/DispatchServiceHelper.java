// Stand-in for the platform's web-side microservice dispatcher: same dispatch as kd.bos.login.service.DispatchServiceHelper.
package kd.bos.web;

public class DispatchServiceHelper {
    public static Object invokeBOSServiceByAppId(String appId, String serviceName, String methodName, Object... params) {
        return kd.bos.login.service.DispatchServiceHelper.invokeBOSServiceByAppId(appId, serviceName, methodName, params);
    }
}
