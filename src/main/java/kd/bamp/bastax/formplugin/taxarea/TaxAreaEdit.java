/*
 * Edits a tax area record. The administrative division lookup is limited to divisions of the
 * chosen country. For records that already have a key, several header fields are locked unless the
 * user holds a specific permission. registerListener hooks beforeF7Select to both the
 * admindivision and country fields, but only the admindivision case changes anything.
 */
package kd.bamp.bastax.formplugin.taxarea;

import java.util.EventObject;

import kd.bamp.bastax.common.util.EmptyCheckUtils;
import kd.bamp.bastax.common.util.PermissionUtils;
import kd.bamp.bastax.formplugin.common.AbstractTreePlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 税收区域
 */
public class TaxAreaEdit extends AbstractTreePlugin implements BeforeF7SelectListener {

    private static String ADMINDIVISION = "admindivision";

    private static String COUNTRY = "country";

    @Override
    public void registerListener(EventObject e) {
        BasedataEdit admindivision = this.getControl(ADMINDIVISION);
        admindivision.addBeforeF7SelectListener(this);
        BasedataEdit country = this.getControl(COUNTRY);
        country.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //权限控制
        Object pk = this.getModel().getDataEntity().getPkValue();
        // A key of "0" counts as no key, so the lock applies only to records that already have a
        // key; new records stay editable.
        if (EmptyCheckUtils.isNotEmpty(pk) && !StringUtils.equals("0", String.valueOf(pk))) {
            boolean hasSpecificPerm = PermissionUtils.hasSpecificPerm(this.getView(), "4715a0df000000ac");
            if (!hasSpecificPerm) {
                // Without the permission, buttonap1 and the group, country, start date and end
                // date controls are disabled; all other fields keep their state.
                this.getView().setEnable(Boolean.FALSE, "buttonap1", "group", "country", "startdate", "enddate");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        DynamicObject country = (DynamicObject) this.getModel().getValue(COUNTRY);
        if (ADMINDIVISION.equalsIgnoreCase(name)) {
            // The country must be chosen first; cancelling here keeps the division list from
            // opening without a country filter.
            if (country == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择国家或地区。", "TaxAreaEdit_0", "bamp-bastax-formplugin", new Object[0]));
                evt.setCancel(true);
            } else {
                Long countryId = country.getLong("id");
                // Filters the lookup to divisions whose country equals the selected country's id,
                // so divisions of other countries are never offered.
                QFilter filter = new QFilter(COUNTRY, "=", countryId);
                ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(filter);
            }
        }
    }
}
