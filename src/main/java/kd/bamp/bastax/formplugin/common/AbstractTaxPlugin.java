/*
 * When a new bill is created, copies the country of the creating organization into the bill's
 * country field. It looks up the createorg record's id in bos_org and reads its country.
 */
package kd.bamp.bastax.formplugin.common;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Desc  基类插件
 */
public class AbstractTaxPlugin extends AbstractBillPlugIn {

    /**
     * 新增数据后处理
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e)
    {
        // The parent's new-data handling runs first, so createorg already holds its default here.
        super.afterCreateNewData(e);
        DynamicObject dynamicObject = (DynamicObject) this.getModel().getValue("createorg");
        // With no creating organization the country field is left unchanged.
        if (!ObjectUtils.isEmpty(dynamicObject))
        {
            QFilter idFilter = new QFilter("id", "=", dynamicObject.get("id"));
            DynamicObject org = QueryServiceHelper.queryOne("bos_org", "id,name,number,country", new QFilter[]{idFilter});
            this.getModel().setValue("country", org.get("country"));
        }
    }
}
