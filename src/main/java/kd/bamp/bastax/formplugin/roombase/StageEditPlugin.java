/*
 * Stage edit form plugin that limits tax org and tax project choices to those the user may use for
 * rooms. On a new stage opened with custom parameters, it presets the tax org to the user's
 * current org when that org is permitted. registerListener hooks both F7 pickers, so that
 * beforeF7Select filters the org list to permitted orgs and the project list to the chosen org.
 */
package kd.bamp.bastax.formplugin.roombase;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bamp.bastax.common.util.PermissionUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 分期编辑页面
 *
 */
public class StageEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        BillModel billModel = (BillModel) e.getSource();
        String isChangingMainOrg = (String) billModel.getContextVariable("isChangingMainOrg");
        // The preset runs only when the model has no isChangingMainOrg context variable.
        if (isChangingMainOrg == null) {
            Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
            if (ObjectUtils.isNotEmpty(params)) {
                //判断当前用户是否房间基础信息的新增权限
                HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs("basedata", "bastax_room",
                        "47156aff000000ac");
                // With rights on every org, the taxorg value is left untouched. Otherwise it
                // becomes the current org if that org is permitted, and is cleared if not.
                if (!hasPermOrgResult.hasAllOrgPerm()) {
                    List<Long> list = hasPermOrgResult.getHasPermOrgs();
                    Long currentOrgId = RequestContext.get().getOrgId();
                    if (list.contains(currentOrgId)) {
                        getModel().setValue("taxorg", currentOrgId);
                    } else {
                        getModel().setValue("taxorg", null);
                    }
                }
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //监听税务组织、税务项目
        BasedataEdit taxorgEdit = this.getView().getControl("taxorg");
        // Both pickers report to beforeF7Select on this plugin, which branches on the field key.
        taxorgEdit.addBeforeF7SelectListener(this);
        BasedataEdit taxprojectEdit = this.getView().getControl("taxproject");
        taxprojectEdit.addBeforeF7SelectListener(this);

    }

    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldKey = event.getProperty().getName();
        if (StringUtils.equals(fieldKey, "taxproject")) {
            DynamicObject org = (DynamicObject) this.getModel().getValue("taxorg");
            // Without an org, the project picker is cancelled with a notice, since its filter
            // needs the org number.
            if (org == null) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("请先录入“税务组织”。", "StageEditPlugin_0",
                                "bamp-bastax-formplugin", new Object[0]));
                event.setCancel(true);
                return;
            }
            // Projects are matched on their org's number, not on its id.
            QFilter qFilter = new QFilter("taxorg.number", "=", org.getString("number"));
            ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(qFilter);
        } else if (StringUtils.equals(fieldKey, "taxorg")) {
            //判断当前用户是否房间基础信息的新增权限
            HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs("basedata", "bastax_room",
                    "47156aff000000ac");
            // A user with rights on every org gets no extra filter on the org picker; anyone else
            // is limited to the ids in their permitted list.
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                List<Long> list = hasPermOrgResult.getHasPermOrgs();
                QFilter qFilter = new QFilter("id", "in", list);
                ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        }
    }
}
