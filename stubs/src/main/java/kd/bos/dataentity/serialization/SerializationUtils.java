/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

/** Objects (tree nodes, filters, lists) to JSON and back, as beans. */
public final class SerializationUtils {
    private SerializationUtils() {
    }

    public static String toJsonString(Object o) {
        return JSON.toJSONString(o);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return json == null ? null : JSON.parseObject(json, type);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return json == null ? null : JSON.parseArray(json, type);
    }
}
