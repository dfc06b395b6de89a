/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

/** The system parameters of each app per org, as the host's part sets them. */
public class SystemParamServiceHelper {
    private static final Map<String, Object> PARAMS = new HashMap<>();

    /** A parameter of the app for the org, or null when it is not set. */
    public static synchronized Object getAppParameter(String appId, Long orgId, String key) {
        return PARAMS.get(appId + "/" + orgId + "/" + key);
    }

    public static synchronized void setAppParameter(String appId, Long orgId, String key, Object value) {
        PARAMS.put(appId + "/" + orgId + "/" + key, value);
    }

    public static synchronized void clear() {
        PARAMS.clear();
    }
}
