package com.vivo.unionsdk.sec.core.reflect;

/**
 * One step of a reflective method chain: the method, its parameter types and arguments, and
 * whether its result becomes the target of the next step.
 */
public class MethodCall {

    final String name;
    /**
     * paramTypes and args are parallel: the same length and order.
     */
    final Class<?>[] paramTypes;
    final Object[] args;
    /**
     * When true, the next step runs on this step's result instead of the current target.
     */
    final boolean setTargetToReturn;

    public MethodCall(String name, Class<?>[] paramTypes, Object[] args, boolean setTargetToReturn) {
        this.name = name;
        this.paramTypes = paramTypes;
        this.args = args;
        this.setTargetToReturn = setTargetToReturn;
    }
}
