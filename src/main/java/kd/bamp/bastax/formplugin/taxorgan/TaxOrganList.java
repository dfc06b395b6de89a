/*
 * Tree list plugin for tax organs. It makes node refreshes query in number order and returns early
 * from hyperlink clicks when the list is shown as the bos_templatetreelistf7 form.
 */
package kd.bamp.bastax.formplugin.taxorgan;

import kd.bamp.bastax.common.util.StringUtil;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.TreeListModel;

public class TaxOrganList extends StandardTreeListPlugin {
    private static final String BASTAX_TAXORGAN = "bastax_taxorgan";

    /**
     * 列表超链点击之后，触发此事件
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String formId = this.getModel().getDataEntityType().getName();
         if(StringUtil.equalsIgnoreCase(formId, "bos_templatetreelistf7")){
             return;
         }
    }

    /**
     * 刷新节点后，树列表查询需要指定排序
     */
    @Override
    public void refreshNode(RefreshNodeEvent e) {
        super.refreshNode(e);
        TreeListModel treeListModel = (TreeListModel) getTreeModel();
        // The order entry is put into the tree model's query parameter map after the default
        // refresh has run.
        treeListModel.getQueryParas().put("order", "number");
    }
}
