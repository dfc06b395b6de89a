/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.util;

import com.alibaba.fastjson.JSON;

public class JSONUtils {

    public static String toString(Object o) {
        return JSON.toJSONString(o);
    }
}
