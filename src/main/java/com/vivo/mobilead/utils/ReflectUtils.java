package com.vivo.mobilead.utils;

import java.lang.reflect.Method;

/**
 * Reflection helpers that the ad wrappers use to drive classes loaded from the plugin. Failures
 * are thrown to the caller, which logs them.
 */
public class ReflectUtils {

    public static Object newInstance(String className) throws Exception {
        // Needs an accessible no-argument constructor. Class.newInstance passes on checked
        // exceptions from the constructor without wrapping them.
        return Class.forName(className).newInstance();
    }

    public static Object newInstance(Class clz, Class[] paramTypes, Object[] args) throws Exception {
        // getConstructor finds public constructors only, and the parameter types must match
        // exactly.
        return clz.getConstructor(paramTypes).newInstance(args);
    }

    public static Object invokeMethod(Object target, String methodName, Class[] paramTypes, Object[] args) throws Exception {
        // Looks up public methods, inherited ones included, on the runtime class. An exception the
        // method throws arrives wrapped in InvocationTargetException.
        Method method = target.getClass().getMethod(methodName, paramTypes);
        return method.invoke(target, args);
    }

    public static Object invokeStaticMethod(Class clz, String methodName, Class[] paramTypes, Object[] args) throws Exception {
        Method method = clz.getMethod(methodName, paramTypes);
        // The null receiver works only because the method is static.
        return method.invoke(null, args);
    }
}
