/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node: id, parent id, text, data and children; it serializes as a plain bean. A node made
 * with its id and text starts with an empty child list; an empty node (as deserialization makes it)
 * has none (null, a leaf) until a child is added or a list is set.
 */
public class TreeNode {
    private String parentid;
    private String id;
    private String text;
    private Object data;
    private boolean isOpened;
    private List<TreeNode> children;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
        this.children = new ArrayList<>();
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    /** This node or the descendant with that id at most maxLevel levels down, or null. */
    public TreeNode getTreeNode(String nodeId, int maxLevel) {
        if (nodeId != null && nodeId.equals(id)) {
            return this;
        }
        if (maxLevel > 0 && children != null) {
            for (TreeNode child : children) {
                TreeNode found = child.getTreeNode(nodeId, maxLevel - 1);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Removes the node with that id from among this node's descendants, at any depth. */
    public void deleteChildNode(String nodeId) {
        if (children != null && !children.removeIf(c -> c.getId() != null && c.getId().equals(nodeId))) {
            children.forEach(c -> c.deleteChildNode(nodeId));
        }
    }

    /** The nodes from this one down to the descendant with that id, both included; empty when it is absent. */
    public List<TreeNode> getChildPathNodes(String nodeId) {
        List<TreeNode> path = new ArrayList<>();
        if (nodeId != null && nodeId.equals(id)) {
            path.add(this);
        } else if (children != null) {
            for (TreeNode child : children) {
                List<TreeNode> below = child.getChildPathNodes(nodeId);
                if (!below.isEmpty()) {
                    path.add(this);
                    path.addAll(below);
                    break;
                }
            }
        }
        return path;
    }

    /** This node or the descendant with that id, or null. */
    public TreeNode getTreeNode(String nodeId) {
        if (nodeId != null && nodeId.equals(id)) {
            return this;
        }
        for (TreeNode child : children == null ? List.<TreeNode>of() : children) {
            TreeNode found = child.getTreeNode(nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
