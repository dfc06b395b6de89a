/*
 * Drives the tax project bill form. It limits and prefills the tax organization from the
 * accounting org, sets which fields are mandatory from the project group, and trims the swyt combo
 * to match the swqsytfl value. Changing swqsytfl while the tdzzsentryentity grid has rows raises
 * an OK/Cancel prompt, and confirmCallBack then either clears the grid or writes the old value
 * back. The page-cache key cancelFlag is shared by beforePropertyChanged and confirmCallBack so
 * that this write-back does not prompt again. afterLoadData and propertyChanged both call
 * updateComboItems, so the combo matches swqsytfl both on load and on edit.
 */
package kd.bamp.bastax.formplugin.taxproject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bamp.bastax.common.util.StringUtil;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.AdminDivisionEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 具体税费项目界面插件
 */
public class TaxprojectEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    private static final String TAXORG = "taxorg";
    private static final String ORG = "org";
    private static final String ID = "id";
    public static final String SWQSYTFL = "swqsytfl";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Registering this plugin on the taxorg control is what makes beforeF7Select run when that
        // lookup opens; no other control is registered here.
        BasedataEdit taxorgEdit = this.getControl(TAXORG);
        taxorgEdit.addBeforeF7SelectListener(this);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        DynamicObject accountOrg = (DynamicObject) this.getModel().getValue(ORG);
        // Only the taxorg lookup is filtered, and only once org holds a value; without an org the
        // lookup opens unfiltered.
        if (StringUtil.equalsIgnoreCase(name, TAXORG) && accountOrg != null) {
            Long accountOrgId = accountOrg.getLong(ID);
            // The candidate ids are whatever getAllToOrg returns for the accounting org with the
            // arguments "10" and "40"; afterCreateNewData makes the same call, so the choices
            // offered here and the default set there come from one list.
            List<Long> taxOrgIds = OrgUnitServiceHelper.getAllToOrg("10", "40", accountOrgId);
            QFilter idQFilter = new QFilter(ID, "in", taxOrgIds);

            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // The filter is appended to the lookup's existing filters, so any filters already on
            // it still apply.
            formShowParameter.getListFilterParameter().getQFilters().add(idQFilter);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Nothing happens here when org is empty on the new record; the taxorg default depends on
        // it.
        DynamicObject accountOrg = (DynamicObject) this.getModel().getValue(ORG);
        if (accountOrg != null) {
            Long accountOrgId = accountOrg.getLong(ID);
            List<Long> taxOrgIds = OrgUnitServiceHelper.getAllToOrg("10", "40", accountOrgId);
            // Taxorg is prefilled only when there is exactly one candidate: one id is set, while
            // zero or two ids leave the field for the user.
            if (taxOrgIds != null && taxOrgIds.size() == 1) {
                this.getModel().setValue(TAXORG, taxOrgIds.get(0));
            }
        }
        // 新增时从树节点参数中取税费项目类别
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // tree_parent_id is used only when it is a Map; its "value" entry becomes the group of the
        // new record.
        Object parentParam = params.get("tree_parent_id");
        if (parentParam != null && parentParam instanceof Map) {
            Map<String, Object> parentParamMap = (Map<String, Object>) parentParam;
            Object value = parentParamMap.get("value");

            this.getModel().setValue("group", value);

            // Only a new record opened with a tree parent gets these four fields mandatory,
            // syslzsl included; afterLoadData handles only the first three, by group number.
            setMustInput("taxorgan", true);
            setMustInput("projectlocation", true);
            setMustInput("zsfs", true);
            setMustInput("syslzsl", true);
        }
    }

    /**
     * 必录项
     */
    private void setMustInput(String key, boolean mustInput) {
        // The key must name a control that is a FieldEdit, since the result is cast and used
        // directly.
        FieldEdit control = this.getControl(key);
        control.setMustInput(mustInput);
    }

    /**
     * 加载数据后事件
     */
    @Override
    public void afterLoadData(EventObject e) {
        // 获取表单中税费项目类别
        DynamicObject groupObj = (DynamicObject) this.getModel().getValue("group");
        // 类别为003时，征收机关、项目所属地、征收方式不是必录项
        if (groupObj != null && "003".equals(groupObj.get("number"))) {
            BasedataEdit taxorgan = this.getControl("taxorgan");
            taxorgan.setMustInput(false);
            AdminDivisionEdit projectlocation = this.getControl("projectlocation");
            projectlocation.setMustInput(false);
            ComboEdit zsfs = this.getControl("zsfs");
            zsfs.setMustInput(false);
        } else {
            // Any other or no group makes the same three fields mandatory. syslzsl is not touched here,
            // so it keeps the state the form defines.
            BasedataEdit taxorgan = this.getControl("taxorgan");
            taxorgan.setMustInput(true);
            AdminDivisionEdit projectlocation = this.getControl("projectlocation");
            projectlocation.setMustInput(true);
            ComboEdit zsfs = this.getControl("zsfs");
            zsfs.setMustInput(true);
        }

        // An empty or null swqsytfl leaves swyt with the items the form defines.
        String swqsytfl = (String) this.getModel().getValue("swqsytfl");

        if(StringUtil.isNotEmpty(swqsytfl)){
            updateComboItems(swqsytfl);
        }

    }

    /**
     * 值改变事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        // Only the first entry of the change set is read, so the combo follows the first new
        // value.
        ChangeData cd = e.getChangeSet()[0];
        if (StringUtils.equals(SWQSYTFL, fieldKey)) {
            updateComboItems((String) cd.getNewValue());
        }
    }

    public void updateComboItems(String newValue){
        // Items are rebuilt on each call from the swyt property's full list, not from the
        // control's current items, so switching from "0" to "1" brings back the item removed
        // earlier.
        ComboEdit combo = this.getControl("swyt");
        ComboProp comboProp = (ComboProp) this.getModel().getProperty("swyt");
        List<ValueMapItem> swytComboItems = comboProp.getComboItems();
        List<ComboItem> comboItems = swytComboItems.stream().map(mapItem -> {
            ComboItem item = new ComboItem();
            item.setValue(mapItem.getValue());
            item.setCaption(mapItem.getName());
            return item;
        }).collect(Collectors.toList());
        // For "0" the fourth item (index 3) is dropped: items A, B, C, D, E show as A, B, C, E, so
        // the property must define at least four items. For "1" the full list is shown. Any other
        // value leaves the control's items unchanged.
        if ("0".equals(newValue)) {
            comboItems.remove(3);
            combo.setComboItems(comboItems);
        } else if ("1".equals(newValue)) {
            combo.setComboItems(comboItems);
        }
    }

    /**
     * 值改变前事件
     */
    @Override
    public void beforePropertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        if (SWQSYTFL.equals(fieldKey)) {
            Object oldClassification = e.getChangeSet()[0].getOldValue();//修改前的税务清算业态分类
            Object newClassification = e.getChangeSet()[0].getNewValue();//修改后的税务清算业态分类
            String cancelFlag = this.getPageCache().get("cancelFlag");
            // cancelFlag is "Boolean.TRUE" only while confirmCallBack writes the old value back,
            // so that write-back raises no new prompt. A null old value, as on the first choice,
            // never prompts.
            boolean modifyExistBill = !"Boolean.TRUE".equals(cancelFlag) && oldClassification != null;//非取消回退且修改前的值不为空
            if (modifyExistBill) {
                if (!oldClassification.equals(newClassification)) {  //判断修改后的值不等于修改前
                    // The old value travels as JSON {"swqsytfl": old} in the prompt's custom
                    // value, and confirmCallBack parses it to restore the field.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("swqsytfl", oldClassification);
                    DynamicObjectCollection tdzzsCol = this.getModel().getEntryEntity("tdzzsentryentity");
                    // With an empty grid no prompt is shown and the change simply goes through.
                    if (tdzzsCol != null && tdzzsCol.size() != 0) {
                        String jsonString = JSON.toJSONString(map);
                        String msg = ResManager.loadKDString("下方表格区域所有内容会被清空，是否继续操作？", "TaxprojectEdit_0", "bamp-bastax-formplugin");
                        // The callback id is the field key "swqsytfl", which confirmCallBack
                        // matches. Nothing here cancels the change, so the new value already
                        // stands when the user answers, and Cancel has to write the old one back.
                        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(fieldKey, this);
                        this.getView().showConfirm(msg, "", MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener, new HashMap<>(), jsonString);
                    }
                }
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        String callBackId = evt.getCallBackId();
        if ("swqsytfl".equals(callBackId)) {
            // A Yes result clears every row of tdzzsentryentity and keeps the new classification;
            // any other result is treated as cancel.
            if (MessageBoxResult.Yes.equals(evt.getResult())) {    //点击确定按钮
                this.getModel().deleteEntryData("tdzzsentryentity"); //删除分录所有行
            } else {
                // The flag is raised around setValue because the write-back fires
                // beforePropertyChanged again, and with the flag set that call skips the prompt.
                // propertyChanged also runs for it and resets the swyt items to the old value. The
                // flag is lowered right after, so later edits prompt again.
                this.getPageCache().put("cancelFlag", "Boolean.TRUE");
                JSONObject jsonObject = JSONObject.parseObject(evt.getCustomVaule());
                this.getModel().setValue("swqsytfl",jsonObject.get("swqsytfl"));    //点击取消按钮后，税务清算业态分类恢复原值
                this.getPageCache().put("cancelFlag", "Boolean.FALSE");
            }
        }
    }

    /**
     * 前端前置操作事件
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String key = source.getOperateKey();
        // Adding a swyt entry row through newswytentry is cancelled with a tip until swqsytfl has
        // a value, because the items offered in swyt are set from it.
        if ("newswytentry".equals(key)) {
            String swqsytfl = (String) this.getModel().getValue("swqsytfl");
            // 税务清算业态分类
            if (StringUtil.isEmpty(swqsytfl)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择税务清算业态分类。", "TaxprojectEdit_1", "bamp-bastax-formplugin"));
                args.setCancel(true);
            }
        }
    }

}
