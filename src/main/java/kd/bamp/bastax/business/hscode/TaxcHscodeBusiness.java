/*
 * Checks HS code records for period clashes. Both public checks funnel into one private query.
 * That query loads the enabled records of a number, leaves out one id, and tests each loaded
 * period against the given one with DateUtils.checkTimeRepeat. A true result means a clash was
 * found.
 */
package kd.bamp.bastax.business.hscode;

import java.util.Date;
import java.util.List;

import kd.bamp.bastax.common.constant.HscodeConstant;
import kd.bamp.bastax.common.util.DateUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 海关编码业务类
 */
public class TaxcHscodeBusiness {

    public static DynamicObject[] queryTaxcHscodeByIds(List<Long> ids) {
        return BusinessDataServiceHelper.load(HscodeConstant.ENTITYNAME, "id,number,issystem,enable,startdate,enddate",
                new QFilter[]{new QFilter(HscodeConstant.ID, "in", ids)});
    }

    /**
     * Whether another enabled HS code of the record's number overlaps its period; the record itself
     * is left out.
     */
    public static boolean checkGroupFieldUnique(DynamicObject record) {
        return checkGroupFieldUnique(record.getString(HscodeConstant.NUMBER), record.getDate(HscodeConstant.STARTDATE),
                record.getDate(HscodeConstant.ENDDATE), record.getLong(HscodeConstant.ID));
    }

    /**
     * Whether an enabled HS code of that number overlaps the period.
     */
    public static boolean checkGroupFieldUnique(String number, Date start, Date end) {
        // Passes 0 as the id to leave out, for a record not yet saved; only a stored record whose
        // id is 0 would be skipped.
        return checkGroupFieldUnique(number, start, end, 0L);
    }

    private static boolean checkGroupFieldUnique(String number, Date start, Date end, long excludeId) {
        // Enable is compared with the text "1".
        QFilter filter = new QFilter(HscodeConstant.NUMBER, "=", number)
                .and(HscodeConstant.ENABLE, "=", "1")
                .and(HscodeConstant.ID, "!=", excludeId);
        DynamicObjectCollection codes = QueryServiceHelper.query(HscodeConstant.ENTITYNAME, "id,startdate,enddate", filter.toArray());
        // checkTimeRepeat is true when the periods lie apart, so its negation flags an overlap,
        // and an empty end stays open. For example, a stored 2024-01-01..2024-12-31 against a new
        // start of 2024-07-01 with no end overlaps, so the method gives true.
        return codes.stream().anyMatch(code -> !DateUtils.checkTimeRepeat(start, end,
                code.getDate(HscodeConstant.STARTDATE), code.getDate(HscodeConstant.ENDDATE)));
    }
}
