/*
 * Adds a list action that opens the tax code category list. After the maintainclassify operation
 * finishes, afterDoOperation calls showTaxcodeTypeList, which builds a list form for
 * bastax_taxcode_type and shows it in a new main-page tab.
 */
package kd.bamp.bastax.formplugin.taxcode;

import kd.bos.form.OpenStyle;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;

public class TaxcodeListPlugin extends AbstractListPlugin {

    /**
     * 税码--操作列表插件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String operateKey = evt.getOperateKey();
        // Any other operation key falls through with no action.
        if("maintainclassify".equals(operateKey)){
            //税码分类维护
            this.showTaxcodeTypeList();
        }
    }

    /**
     * 显示税码分类列表
     */
    private void showTaxcodeTypeList(){
        //在主页新页签中打开
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.MainNewTabPage);
        ListShowParameter showParameter = ShowFormHelper.createShowListForm("bastax_taxcode_type", true, 0, false);
        showParameter.setOpenStyle(openStyle);
        this.getView().showForm(showParameter);


    }

}
