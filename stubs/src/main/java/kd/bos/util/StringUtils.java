/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.util;

/** The host's string helpers: those of commons-lang3. */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
