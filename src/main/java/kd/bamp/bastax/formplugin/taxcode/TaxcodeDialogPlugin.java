/*
 * Runs a small input dialog that takes a number or amount from its parent form, checks it, and
 * hands it back. afterCreateNewData fills the valuenumber field from the caller's custom
 * parameters, and registerListener makes the OK button raise click events. click then validates
 * the field and, only when it is non-empty and numeric, returns it to the parent under the same
 * key and closes the dialog.
 */
package kd.bamp.bastax.formplugin.taxcode;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bamp.bastax.common.util.StringUtil;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 描述：数值或金额录入
 */
public class TaxcodeDialogPlugin extends AbstractFormPlugin {


    private static final String BTNOK = "btnok";

    /**
     * Used with String.matches, so the whole text must match. For example, "12", "+7" and "-3.50"
     * pass, while ".5", "1." and "1e3" fail because digits are required on both sides of any dot.
     */
    private static final String REGULAREXPRESSION = "(^[+-]?[0-9]+)|(^[+-]?[0-9]+\\.[0-9]+)";//数字或者金额

    @Override
    public void registerListener(EventObject e) {
        // Without this registration click never fires for the OK button.
        this.addClickListeners(new String[]{BTNOK});
    }



    @Override
    public void afterCreateNewData(EventObject e) {
        //接受父单据的默认内容
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // With no custom-parameter map the field keeps its new-data value. A map without a
        // valuenumber key sets the field to null.
        if(customParams != null){
            String valuenumber = (String) customParams.get("valuenumber");
            this.getModel().setValue("valuenumber", valuenumber);
        }
    }


    /**
     * 描述：点击事件
     */
    @Override
    public void click(EventObject evt) {
        Object source = evt.getSource();
        if (source instanceof Button) {
            String key = ((Button) source).getKey();
            // 确定
            if (BTNOK.equals(key)) {
                String valuenumber = (String) this.getView().getModel().getValue("valuenumber");
                if(StringUtil.isEmpty(valuenumber)){
                    this.getView().showTipNotification(ResManager.loadKDString("请维护对应的数值或者金额。",
                            "TaxcodeDialogPlugin_0",
                            "bamp-bastax-formplugin",
                            new Object[0]));
                    return;
                }
                boolean ispass = valuenumber.matches(REGULAREXPRESSION);//校验是否为数字或者金额
                if(!ispass){
                    this.getView().showTipNotification(ResManager.loadKDString("值只能输入数值和金额，请重新维护。",
                            "TaxcodeDialogPlugin_1",
                            "bamp-bastax-formplugin",
                            new Object[0]));
                    return;
                }

                //返回父单据
                Map<String,String> result = new HashMap<>();
                result.put("valuenumber",valuenumber);
                getView().returnDataToParent(result);
                getView().close();
            }
        }
    }
}
