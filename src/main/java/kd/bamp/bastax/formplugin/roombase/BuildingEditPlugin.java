/*
 * When a new record is created, copies stage, taxorg and taxproject from the form's custom show
 * parameters into the model.
 */
package kd.bamp.bastax.formplugin.roombase;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;

import org.apache.commons.lang3.ObjectUtils;

public class BuildingEditPlugin extends AbstractBillPlugIn {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // A null or empty map sets nothing. A key missing from a non-empty map sets that field to
        // null.
        if (ObjectUtils.isNotEmpty(params)) {
            this.getModel().setValue("stage", params.get("stage"));
            this.getModel().setValue("taxorg", params.get("taxorg"));
            this.getModel().setValue("taxproject", params.get("taxproject"));
        }
    }
}
