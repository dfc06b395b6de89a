/*
 * Guards the New operation on the custom tax element tree list. New is blocked when the root is
 * selected. It is also blocked when the selected type record has processtype "0" or "2", which the
 * message calls the base-data and numeric value types.
 */
package kd.bamp.bastax.formplugin.process;

import kd.bamp.bastax.formplugin.common.AbstractTreePlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.New;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TaxProcessListPlugin extends AbstractTreeListPlugin {
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof New) {
            String currentNodeId = (String)getTreeModel().getCurrentNodeId();
            TreeNode root = getTreeModel().getRoot();
            TreeNode treeNode = root.getTreeNode(currentNodeId, AbstractTreePlugin.MAX_LEVEL);
            if (root == treeNode) {
                getView().showErrorNotification(ResManager.loadKDString("请选中一个【自定义税要素类型】进行新增", "TaxProcessListPlugin_0", "bamp-bastax-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // Uses the tree node id as the primary key of a bastax_process_type record. Only id
            // and processtype are loaded.
            DynamicObject detailObj = BusinessDataServiceHelper.loadSingle(treeNode.getId(), "bastax_process_type", "id,processtype");
            String processtype = detailObj.getString("processtype");
            // Any other processtype value, or a null one, lets New go ahead.
            if("0".equals(processtype) || "2".equals(processtype)) {
                getView().showErrorNotification(ResManager.loadKDString("“自定义税要素类型”值类型为基础资料或数值时，不能进行新增。", "TaxProcessListPlugin_1", "bamp-bastax-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        }
    }
}
