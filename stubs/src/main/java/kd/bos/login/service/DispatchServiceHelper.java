// Stand-in for the platform's microservice dispatcher: invokes a method (by name and argument count) on the
// microservice registered under the service name in ServiceFactory (the app id only routes, one node here).
package kd.bos.login.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.service.ServiceFactory;

public class DispatchServiceHelper {
    public static Object invokeBOSServiceByAppId(String appId, String serviceName, String methodName, Object... params) {
        Object[] args = params == null ? new Object[0] : params;
        Object target = ServiceFactory.getService(serviceName);
        Method found = null;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == args.length && accepts(m, args)
                    && (found == null || found.isBridge())) {
                found = m;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no method " + serviceName + "." + methodName + " with " + args.length + " arguments");
        }
        try {
            return found.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean accepts(Method m, Object[] args) {
        Class<?>[] types = m.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null && !types[i].isPrimitive() && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
