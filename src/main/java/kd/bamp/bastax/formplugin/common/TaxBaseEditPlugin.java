/*
 * Pre-fills country on a new form with the creating organization's country id, read through
 * createorg's "country.id" path; with no createorg the field stays untouched.
 */
package kd.bamp.bastax.formplugin.common;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;

public class TaxBaseEditPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        DynamicObject org = (DynamicObject) this.getModel().getValue("createorg");
        if(null != org) {
            this.getModel().setValue("country", org.getLong("country.id"));
        }
    }

}
