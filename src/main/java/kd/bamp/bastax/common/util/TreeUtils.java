package kd.bamp.bastax.common.util;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;

/**
 * 树工具类
 */
public class TreeUtils {

    /**
     * Reads an object kept as JSON in the page cache under the key, or null when none is kept.
     */
    public static Object getCache(IPageCache pageCache, String key, Class<?> type) {
        return SerializationUtils.fromJsonString(pageCache.get(key), type);
    }

    /**
     * Keeps the object as JSON in the page cache under the key.
     */
    public static void putCache(IPageCache pageCache, String key, Object value) {
        pageCache.put(key, SerializationUtils.toJsonString(value));
    }
}
