/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.list.plugin;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeListModel;
import kd.bos.mvc.list.ListView;

/** A tree list's plug-in: it reaches the tree model and hears node clicks and node refreshes. */
public class AbstractTreeListPlugin extends AbstractListPlugin {

    public ITreeListModel getTreeModel() {
        return ((ListView) getView()).getTreeModel();
    }

    public void treeNodeClick(TreeNodeEvent e) {
    }

    /** Before the host loads the node's children: the tree filter and query paras may be changed. */
    public void refreshNode(RefreshNodeEvent e) {
    }
}
