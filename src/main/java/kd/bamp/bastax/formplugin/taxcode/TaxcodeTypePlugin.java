/*
 * Locks the country field of a tax code type once any bastax_taxcode record references it, by
 * querying tax codes whose taxcodetype equals this record's id after binding.
 */
package kd.bamp.bastax.formplugin.taxcode;

import java.util.EventObject;

import kd.bamp.bastax.formplugin.common.AbstractTaxPlugin;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaxcodeTypePlugin extends AbstractTaxPlugin{
    @Override
    public void afterBindData(EventObject event) {
        Object object = this.getModel().getValue("id");
        QFilter filter = new QFilter("taxcodetype", "=", object);
        // Only ids are fetched, since just the presence of a row matters.
        DynamicObjectCollection taxcodes = QueryServiceHelper.query("bastax_taxcode", "id", new QFilter[]{filter});
        if(!ObjectUtils.isEmpty(taxcodes) && taxcodes.size() > 0){
            this.getView().setEnable(Boolean.FALSE, new String[]{"country"});
        }
    }
}
