package com.tds.common.isc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for TapSDK's handle on a registered ISC service: {@code method(name).call(args)} runs the service's
 * static method of that {@link IscMethod} name whose parameters take the arguments.
 */
public class Service {
    private final String name;
    private final Class<?> serviceClass;

    Service(String name, Class<?> serviceClass) {
        this.name = name;
        this.serviceClass = serviceClass;
    }

    public <T> Call<T> method(String methodName) {
        return new Call<>(methodName);
    }

    public class Call<T> {
        private final String methodName;

        Call(String methodName) {
            this.methodName = methodName;
        }

        @SuppressWarnings("unchecked")
        public T call(Object... args) throws IscException {
            if (serviceClass == null) {
                throw new IscException("no ISC service " + name, null);
            }
            for (Method method : serviceClass.getMethods()) {
                IscMethod iscMethod = method.getAnnotation(IscMethod.class);
                if (iscMethod != null && iscMethod.value().equals(methodName) && Modifier.isStatic(method.getModifiers())
                        && accepts(method.getParameterTypes(), args)) {
                    try {
                        return (T) method.invoke(null, args);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                        throw new IscException(name + "." + methodName + " failed: " + cause, cause);
                    }
                }
            }
            throw new IscException("no ISC method " + name + "." + methodName + " for these arguments", null);
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(primitive, 1), 0).getClass();
    }
}
