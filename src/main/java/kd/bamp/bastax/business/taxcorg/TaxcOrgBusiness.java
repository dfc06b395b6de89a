package kd.bamp.bastax.business.taxcorg;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 税务组织业务类
 */
public class TaxcOrgBusiness {
    private static final String ENTITYNAME = "bastax_taxorg";

    /**
     * The stored tax orgs of the orgs, found by their org.
     *
     * @param orgIds 组织 id
     * @param fields the fields to read; null reads the id only
     * @param isLoad true loads whole records, false queries flat rows of the fields
     */
    public static DynamicObject[] queryTaxcOrgByOrgId(List<Long> orgIds, String fields, boolean isLoad) {
        String select = fields == null ? "id" : fields;
        QFilter[] filters = new QFilter[]{new QFilter("org", "in", orgIds)};
        if (isLoad) {
            return BusinessDataServiceHelper.load(ENTITYNAME, select, filters);
        }
        return QueryServiceHelper.query(ENTITYNAME, select, filters).toArray(new DynamicObject[0]);
    }
}
