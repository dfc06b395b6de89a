/*
 * Prepares the room edit form. A new room takes its building, stage, tax org and tax project from
 * the parameters the form was opened with. An opened, saved room has its key fields locked or
 * unlocked by a permission check against the room's tax org.
 */
package kd.bamp.bastax.formplugin.roombase;

import java.util.EventObject;
import java.util.Map;

import kd.bamp.bastax.common.util.EmptyCheckUtils;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 房间基础信息编辑页面
 *
 */
public class RoomEditPlugin extends AbstractBillPlugIn {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        if (ObjectUtils.isNotEmpty(params)) {
            // The building and stage parameters are cast to Long, so the opener must pass Long
            // values. sourceType is set to "0" only when parameters are present.
            Long buildingId = (Long) params.get("building");
            getModel().setValue("building", buildingId);
            Long stageId = (Long) params.get("stage");
            getModel().setValue("stage", stageId);
            getModel().setValue("taxorg", params.get("taxorg"));
            getModel().setValue("taxproject", params.get("taxproject"));
            getModel().setValue("sourceType", "0");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject obj = this.getModel().getDataEntity();
        Object pk = obj.getPkValue();
        long userId = Long.parseLong(RequestContext.get().getUserId());
        // Runs only for a stored record. A new one has an empty or zero primary key and keeps its
        // fields as the form defines them.
        if (EmptyCheckUtils.isNotEmpty(pk) && !StringUtils.equals("0", String.valueOf(pk))) {
            DynamicObject taxOrgObj = (DynamicObject) obj.get("taxorg");
            Long orgid = taxOrgObj.getLong("id");
            //判断用户是否拥有指定权限
            int hasSpecificPerm = PermissionServiceHelper.checkPermission(Long.valueOf(userId), orgid,
                    "bastax", "bastax_room", "4715a0df000000ac");
            //拥有该权限则关键列可编辑
            if (hasSpecificPerm == 1) {
                this.getView().setEnable(Boolean.TRUE, new String[]{"name", "number", "roomno", "producttype", "area"});
            } else {
                this.getView().setEnable(Boolean.FALSE, new String[]{"name", "number", "roomno", "producttype", "area"});
            }
        }
    }

}
