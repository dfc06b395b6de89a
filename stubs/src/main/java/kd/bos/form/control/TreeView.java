/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

/**
 * A tree control: the nodes it shows (addNode/updateNode put a node, replacing the one of that id),
 * the expanded node ids and its state (the focused node). treeNodeClick fires the click listeners.
 */
public class TreeView extends Control {
    private final List<TreeNode> roots = new ArrayList<>();
    private final Set<String> expanded = new HashSet<>();
    private final TreeState treeState = new TreeState(this);
    private final List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> treeNodeCheckListeners = new ArrayList<>();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        treeNodeClickListeners.add(listener);
    }

    /** The nodes shown at the top of the tree. */
    public List<TreeNode> getRoots() {
        return roots;
    }

    /** The shown node of that id, or null. */
    public TreeNode getNode(String id) {
        for (TreeNode root : roots) {
            TreeNode found = root.getTreeNode(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void addNode(TreeNode node) {
        updateNode(node);
    }

    /** Shows the node with its children in place of the shown node of its id (a new one at the top). */
    public void updateNode(TreeNode node) {
        for (int i = 0; i < roots.size(); i++) {
            if (roots.get(i).getId().equals(node.getId())) {
                roots.set(i, node);
                return;
            }
            TreeNode old = roots.get(i).getTreeNode(node.getId());
            if (old != null) {
                TreeNode parent = roots.get(i).getTreeNode(old.getParentid());
                if (parent != null) {
                    parent.getChildren().set(parent.getChildren().indexOf(old), node);
                    return;
                }
            }
        }
        roots.add(node);
    }

    /** Removes the shown node of that id with the nodes under it; their checks go with them. */
    public void deleteNode(String nodeId) {
        TreeNode shown = getNode(nodeId);
        if (shown != null) {
            uncheckAll(shown);
        }
        if (!roots.removeIf(r -> r.getId().equals(nodeId))) {
            for (TreeNode root : roots) {
                TreeNode old = root.getTreeNode(nodeId);
                TreeNode parent = old == null ? null : root.getTreeNode(old.getParentid());
                if (parent != null) {
                    parent.deleteChildNode(nodeId);
                    return;
                }
            }
        }
    }

    public void expand(String nodeId) {
        expanded.add(nodeId);
    }

    public boolean isExpanded(String nodeId) {
        return expanded.contains(nodeId);
    }

    public void focusNode(TreeNode node) {
        treeState.setFocusNode(node);
    }

    public TreeState getTreeState() {
        return treeState;
    }

    /** A click on the node: the tree's click listeners get it. */
    public void treeNodeClick(String parentId, String nodeId) {
        TreeNodeEvent e = new TreeNodeEvent(this, parentId, nodeId);
        new ArrayList<>(treeNodeClickListeners).forEach(l -> l.treeNodeClick(e));
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        treeNodeCheckListeners.add(listener);
    }

    /** A user checks or unchecks the node: its check changes, then the check listeners get it. */
    public void treeNodeCheck(String nodeId, boolean checked) {
        if (checked) {
            treeState.checked.add(nodeId);
        } else {
            treeState.checked.remove(nodeId);
        }
        TreeNode node = getNode(nodeId);
        TreeNodeCheckEvent e = new TreeNodeCheckEvent(this, node == null ? null : node.getParentid(), nodeId, checked);
        new ArrayList<>(treeNodeCheckListeners).forEach(l -> l.treeNodeCheck(e));
    }

    public void checkNode(TreeNode node) {
        treeState.checked.add(node.getId());
    }

    public void checkNodes(List<TreeNode> nodes) {
        nodes.forEach(this::checkNode);
    }

    public void uncheckNode(String nodeId) {
        treeState.checked.remove(nodeId);
    }

    public void uncheckNodes(List<String> nodeIds) {
        treeState.checked.removeAll(nodeIds);
    }

    /** Unchecks the nodes given, and not their children. */
    public void unCheckNodesWithoutChild(List<String> nodeIds) {
        uncheckNodes(nodeIds);
    }

    public void updateNodes(List<TreeNode> nodes) {
        nodes.forEach(this::updateNode);
    }

    private void uncheckAll(TreeNode node) {
        treeState.checked.remove(node.getId());
        if (node.getChildren() != null) {
            node.getChildren().forEach(this::uncheckAll);
        }
    }

    public void deleteAllNodes() {
        roots.clear();
        treeState.checked.clear();
    }

    /** Makes the node visible: its ancestors are expanded. */
    public void showNode(String nodeId) {
        for (TreeNode root : roots) {
            List<TreeNode> path = root.getChildPathNodes(nodeId);
            path.subList(0, Math.max(0, path.size() - 1)).forEach(n -> expand(n.getId()));
        }
    }
}
