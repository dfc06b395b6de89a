package kd.bamp.bastax.common.util;

import java.util.Collection;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * Whether the text is null or has no characters.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Whether the text has at least one character.
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Whether the text is null, empty or only whitespace.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * Whether the text has a character other than whitespace.
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Compares two texts ignoring case; two nulls are equal.
     */
    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    /**
     * The text without leading and trailing whitespace; null stays null.
     */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /**
     * Joins the elements' texts with the separator; a null collection gives null.
     */
    public static String join(Collection<?> collection, String separator) {
        if (collection == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : collection) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
