// Stand-in for the platform's service locator: registered implementations, else (once, reflectively) the class named
// "<interface's full name>Impl"; microservices by name (BosPrintBusinessService by default).
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.mservice.print.BosPrintBusinessService;

public class ServiceFactory {
    private static final Map<Class<?>, Object> BY_TYPE = new ConcurrentHashMap<>();
    private static final Map<String, Object> BY_NAME = new ConcurrentHashMap<>();

    public static void register(Class<?> type, Object impl) { BY_TYPE.put(type, impl); }

    public static void register(String name, Object impl) { BY_NAME.put(name, impl); }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return (T) BY_TYPE.computeIfAbsent(type, t -> {
            try {
                return Class.forName(t.getName() + "Impl").getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no service registered for " + t.getName(), e);
            }
        });
    }

    public static Object getService(String name) {
        Object impl = BY_NAME.get(name);
        if (impl == null && "BosPrintBusinessService".equals(name)) {
            impl = getService(BosPrintBusinessService.class);
        }
        if (impl == null) {
            throw new IllegalStateException("no microservice registered under " + name);
        }
        return impl;
    }
}
