/*
 * Shows and requires one of two groups of condition fields on the billing interface form, chosen
 * from the current service name and main method. The layout is recomputed when new data is
 * created, after data is bound, and whenever servicename, bill or method changes. A servicename
 * change first forces the method value and whether it can be edited, then both field groups are
 * cleared before the layout is applied again. setVisibleAndMustInput changes visibility and the
 * required flag on both the form control and the entity property, so a hidden field is never left
 * required.
 */
package kd.bamp.bastax.formplugin.billinterface;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @Desc 开票接口配置-表单插件
 */
public class BillInterfacePlugin extends AbstractFormPlugin {

    /**
     * Fields for the billTaxService/service combination; "taxbillentrykeykey" also belongs to the
     * second group.
     */
    private static final String[] combineType_1_fields = {"orgkey", "countrykey","datekey","taxbillentrykeykey","vat"};
    /**
     * Fields for billTaxLineService with wholeService or partService; shares "taxbillentrykeykey"
     * with the first group.
     */
    private static final String[] combineType_2_fields = {"taxbillentrykeykey","internationaltaxkeykey","taxtypekeykey","taxcodekeykey"};

    /**
     * 新增数据后处理
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 根据接口信息 调整页面布局
        showConditionFieldsByBaseInfo(true);
    }

    /**
     * 绑定数据后处理
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        // 根据接口信息 调整页面布局
        showConditionFieldsByBaseInfo(false);
        // 接口服务名称为【开票系统】时，主方法 置灰
        if ("service".equals(this.getModel().getValue("method"))) {
            // Keeps method locked for saved records whose method is "service", the same lock
            // propertyChanged sets when billTaxService is chosen.
            this.getView().setEnable(false, new String[]{"method"});
        }
    }

    /**
     * 监听属性修改
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Fires for every field on the form; only servicename, bill and method go on to reset the
        // condition fields.
        String eventName = e.getProperty().getName();
        // 变化后的值
        Object newValue = e.getChangeSet()[0].getNewValue();
        // A bill or method change skips the servicename branch but still clears and re-lays out
        // the condition fields.
        if ("servicename".equals(eventName) || "bill".equals(eventName) || "method".equals(eventName)) {
            if ("servicename".equals(eventName)) {
                // 接口服务名称
                if ("billTaxService".equals(newValue)) {
                    // 接口服务名称为开票系统时，主方法为 开票服务
                    this.getModel().setValue("method", "service");
                    this.getView().setEnable(false, new String[]{"method"});
                } else if ("billTaxLineService".equals(newValue)) {
                    // 接口服务名称为税票系统时，主方法为 整单批量主方法
                    this.getModel().setValue("method", "wholeService");
                    this.getView().setEnable(true, new String[]{"method"});
                } else {
                    // 接口服务名称为其他时，主方法为 无
                    this.getModel().setValue("method", null);
                    this.getView().setEnable(true, new String[]{"method"});
                }
            }
            // 清空已有的条件配置
            clearConditionFields();
            // 动态展示需要的传参 字段
            showConditionFieldsByBaseInfo(false);
        }
    }

    /**
     * 根据接口信息 调整页面布局
     *
     * @param isNew 是否是新增
     */
    private void showConditionFieldsByBaseInfo(boolean isNew) {
        Object bill = getModel().getValue("bill");
        Object serviceName = getModel().getValue("servicename");
        Object method = getModel().getValue("method");
        // For new data the layout is applied even with empty values; otherwise bill, servicename
        // and method must all be non-null, or visibility and required flags are left as they are.
        if (isNew || !(null == serviceName || null == bill || null == method)) {
            // The first group needs both conditions, so billTaxService with any method other than
            // "service" falls to the final branch and hides both groups.
            if ("billTaxService".equals(serviceName) && "service".equals(method)) {
                // 1：开票系统
                setVisibleAndMustInput(combineType_2_fields, false);
                // Hiding the second group before showing the first leaves the shared
                // "taxbillentrykeykey" visible and required; the reverse order would hide it.
                setVisibleAndMustInput(combineType_1_fields,true);
            } else if ("billTaxLineService".equals(serviceName)) {
                // 2：税票系统
                if ("wholeService".equals(method) || "partService".equals(method)) {
                    // 整单开票 / 部分开票
                    setVisibleAndMustInput(combineType_1_fields,false);
                    // Same ordering as above, so the shared field ends visible and required with
                    // the second group.
                    setVisibleAndMustInput(combineType_2_fields,true);
                } else {
                    // 主方法为 无
                    setVisibleAndMustInput(combineType_1_fields,false);
                    // No method chosen, so neither group applies.
                    setVisibleAndMustInput(combineType_2_fields, false);
                }
            } else {
                // 3：接口服务名称为其他情况
                setVisibleAndMustInput(combineType_1_fields,false);
                // Any other service name, including null on new data, hides both groups.
                setVisibleAndMustInput(combineType_2_fields, false);
            }
        }
    }

    /**
     * 设置字段可见+必填
     *
     * @param combineTypeFields
     * @param value
     */
    private void setVisibleAndMustInput(String[] combineTypeFields, boolean value) {
        // 设置可见性
        this.getView().setVisible(value, combineTypeFields);
        // The required flag is set per field because setVisible takes the whole array but the
        // control and property flags do not.
        for (String field : combineTypeFields) {
            // 设置页面字段属性
            FieldEdit control = this.getControl(field);
            // The control flag drives the required mark on the page; the entity property below
            // carries the same flag on the model's metadata.
            control.setMustInput(value);
            // 设置实体字段属性
            Object property = this.getModel().getProperty(field);
            // Properties that are not FieldProp keep their own required setting.
            if (property instanceof FieldProp) {
                ((FieldProp) property).setMustInput(value);
            }
        }
    }

    /**
     * 清空条件配置字段
     *
     */
    private void clearConditionFields() {
        // Both groups are cleared, so the shared field is set to null twice with no other effect.
        for (String field : combineType_1_fields) {
            this.getModel().setValue(field, null);
        }
        for (String field : combineType_2_fields) {
            this.getModel().setValue(field, null);
        }
    }

}
