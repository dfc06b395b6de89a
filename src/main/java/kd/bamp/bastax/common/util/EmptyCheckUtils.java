package kd.bamp.bastax.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * 判空工具类
 */
public class EmptyCheckUtils {

    /**
     * Whether the value is empty: null, a blank text, an empty collection, map or array.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof String) {
            return ((String) obj).trim().isEmpty();
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(obj) == 0;
        }
        return false;
    }

    /**
     * Whether the value is not empty (see isEmpty).
     */
    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
