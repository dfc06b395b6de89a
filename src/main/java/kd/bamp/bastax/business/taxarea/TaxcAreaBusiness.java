package kd.bamp.bastax.business.taxarea;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 税收辖区业务类
 */
public class TaxcAreaBusiness {

    /**
     * The tax areas of a country, each with its group.
     */
    public static DynamicObject[] loadTaxcAreaByCountryId(Long countryId) {
        QFilter countryFilter = new QFilter("country", "=", countryId);
        return BusinessDataServiceHelper.load("bastax_taxarea", "id,number,name,group,country", new QFilter[]{countryFilter});
    }
}
