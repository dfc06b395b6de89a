/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.dataentity.utils;

/** The host's string helpers: those of commons-lang3. */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /** Whether the value, as text, holds more than white space. */
    public static boolean isNotBlank(Object value) {
        return value != null && isNotBlank(value.toString());
    }
}
