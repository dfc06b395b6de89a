/*
 * Blocks the New operation on this tree list when the current node resolves to the tree root. It
 * shows an error asking the user to pick a type node first.
 */
package kd.bamp.bastax.formplugin.party;

import kd.bamp.bastax.formplugin.common.AbstractTreePlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.New;
import kd.bos.list.plugin.AbstractTreeListPlugin;

public class TaxPartyListPlugin extends AbstractTreeListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof New) {
            String currentNodeId = (String)getTreeModel().getCurrentNodeId();
            TreeNode root = getTreeModel().getRoot();
            // Searches down to AbstractTreePlugin.MAX_LEVEL. The result is compared with the root
            // by reference.
            TreeNode treeNode = root.getTreeNode(currentNodeId, AbstractTreePlugin.MAX_LEVEL);
            if (root == treeNode) {
                getView().showErrorNotification(ResManager.loadKDString("请选中一个【交易方资质类型】进行新增", "TaxPartyListPlugin_0", "bamp-bastax-formplugin", new Object[0]));
                // Cancelling stops the New operation, so no new record form opens.
                args.setCancel(true);
                return;
            }
        }
    }

}
