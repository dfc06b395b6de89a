/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.list;

import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

/** A tree list's tree: its root, the current node and the filter on the tree's records. */
public interface ITreeListModel {
    TreeNode getRoot();

    Object getCurrentNodeId();

    List<QFilter> getTreeFilter();
}
