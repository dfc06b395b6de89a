/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls an app's service by name: the class kd.&lt;cloud&gt;.&lt;app&gt;.mservice.&lt;service&gt;, its public
 * method of that name taking as many arguments.
 */
public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        try {
            Class<?> type = Class.forName("kd." + cloudId + "." + appId + ".mservice." + serviceName);
            Object service = type.getDeclaredConstructor().newInstance();
            for (Method m : type.getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == params.length) {
                    return m.invoke(service, params);
                }
            }
            throw new IllegalArgumentException("no method " + serviceName + "." + methodName);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no service " + serviceName, e);
        }
    }
}
