/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.tree.TreeNode;

/** A tree's state as the client keeps it: the focused node and the checked nodes. */
public class TreeState {
    private final TreeView tree;
    private String focusNodeId;
    /** The checked node ids, in the order they were checked. */
    final Set<String> checked = new LinkedHashSet<>();

    public TreeState(TreeView tree) {
        this.tree = tree;
    }

    void setFocusNode(TreeNode node) {
        focusNodeId = node == null ? null : node.getId();
    }

    public String getFocusNodeId() {
        return focusNodeId;
    }

    /** The focused node as the client reports it (id, parentid, text), or null. */
    public Map<String, Object> getFocusNode() {
        TreeNode node = focusNodeId == null ? null : tree.getNode(focusNodeId);
        if (node == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(4);
        map.put("id", node.getId());
        map.put("parentid", node.getParentid());
        map.put("text", node.getText());
        return map;
    }

    public List<String> getCheckedNodeIds() {
        return new ArrayList<>(checked);
    }

    /** The checked nodes as the client reports them (id, parentid, text). */
    public List<Map<String, Object>> getCheckedNodes() {
        return checked.stream().map(tree::getNode).filter(n -> n != null).map(n -> {
            Map<String, Object> map = new HashMap<>(4);
            map.put("id", n.getId());
            map.put("parentid", n.getParentid());
            map.put("text", n.getText());
            return map;
        }).collect(Collectors.toList());
    }

    /** The selected node ids: in a tree with check boxes, the checked ones. */
    public List<String> getSelectedNodeId() {
        return getCheckedNodeIds();
    }
}
