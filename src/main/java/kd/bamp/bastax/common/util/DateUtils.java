package kd.bamp.bastax.common.util;

import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

    /**
     * Whether the date lies within start..end, both ends included; an empty start or end leaves that
     * side open.
     */
    public static boolean isEffectiveDate(Date date, Date start, Date end) {
        if (date == null) {
            return false;
        }
        return (start == null || !date.before(start)) && (end == null || !date.after(end));
    }

    /**
     * Whether the two periods do not overlap (true: no overlap); an empty end is open.
     */
    public static boolean checkTimeRepeat(Date start1, Date end1, Date start2, Date end2) {
        boolean firstEndsBefore = end1 != null && start2 != null && end1.before(start2);
        boolean secondEndsBefore = end2 != null && start1 != null && end2.before(start1);
        return firstEndsBefore || secondEndsBefore;
    }
}
