package com.tds.common.isc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for TapSDK's ISC registry: modules register their {@link IscService} classes, and others call their
 * {@link IscMethod} methods by name without depending on them.
 */
public class IscServiceManager {
    private static final Map<String, Class<?>> services = new ConcurrentHashMap<>();

    public static void register(Class<?> serviceClass) throws IscException {
        IscService service = serviceClass.getAnnotation(IscService.class);
        if (service == null) {
            throw new IscException(serviceClass.getName() + " is not an @IscService", null);
        }
        services.put(service.value(), serviceClass);
    }

    public static Service service(String name) {
        return new Service(name, services.get(name));
    }
}
