package com.vivo.unionsdk.core.sdkadapter.queue;

import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.LOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One public API call held until a client can take it.
 */
public class QueuedCall {

    private final Method method;
    private final Object[] args;

    public QueuedCall(Method method, Object[] args) {
        this.method = method;
        this.args = args;
    }

    /**
     * An error thrown by the client is logged, so that the calls after it still run.
     */
    void invoke(ISdkClient client) {
        try {
            // Reflection wraps the client's own exception, so its cause is logged to show the real
            // error.
            method.invoke(client, args);
        } catch (InvocationTargetException e) {
            LOG.e("QueuedCall", "invoke " + method.getName(), e.getCause());
        } catch (Exception e) {
            // Other failures, such as arguments the method cannot take, are logged the same way.
            LOG.e("QueuedCall", "invoke " + method.getName(), e);
        }
    }
}
