/*
 * Base form plugin for pages with tree views, keeping each tree's node structure in the page cache
 * under "<treeKey>.root". getRoot reads that cached tree. A drag moves the node both in the UI
 * control and in the cached tree, then stores the tree again. A node click records the node id
 * under "<treeKey>.currentnodeid". Buttons keyed "searchbefore_<treeKey>" or
 * "searchnext_<treeKey>" hand the search to SearchUtil with that tree's cache key.
 */
package kd.bamp.bastax.formplugin.common;

import java.util.EventObject;

import kd.bamp.bastax.common.util.SearchUtil;
import kd.bamp.bastax.common.util.TreeUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractTreePlugin extends AbstractFormPlugin implements TreeNodeCheckListener, TreeNodeDragListener, TreeNodeClickListener {

    public final static String DEFAULT_ROOT_ID = "-1";
    /**
     * Depth limit passed to every getTreeNode lookup in this class.
     */
    public final static int MAX_LEVEL = 20;

    /**
     * 获取树的根节点
     *
     * @param treeName   树的key
     * @return
     */
    public TreeNode getRoot(String treeName) {
        // Cache key pattern "<treeKey>.root" must match the one treeNodeDragged and click write
        // and pass on.
        return (TreeNode) TreeUtils.getCache(this.getPageCache(), String.format("%s.root", treeName), TreeNode.class);
    }

    /**
     * Check events are accepted but do nothing here.
     */
    @Override
    public void treeNodeCheck(TreeNodeCheckEvent event) {
    }

    @Override
    public void treeNodeDragged(TreeNodeDragEvent event) {
        // 被拖拽节点id
        String nodeId = event.getNodeId().toString();
        // 新父节点id
        String toParentId = event.getToParentId().toString();
        // 原父节点id
        String fromParentId = event.getFromParentId().toString();
        TreeView treeView = (TreeView) event.getSource();
        TreeNode root = this.getRoot(treeView.getKey());
        // 当前拖拽的子节点
        TreeNode currNode = root.getTreeNode(nodeId, MAX_LEVEL);
        // The parent id is changed before addNode so the UI places the node under its new parent.
        currNode.setParentid(toParentId);
        // 删除UI对应元素
        treeView.deleteNode(currNode.getId());
        // 增加到指定的父节点
        treeView.addNode(currNode);
        // Both lookups can return null; a null means that side of the move is the root itself.
        TreeNode toNode = root.getTreeNode(toParentId, MAX_LEVEL);
        TreeNode fromNode = root.getTreeNode(fromParentId, MAX_LEVEL);
        if (null != fromNode) {
            // 删除原父节点下的子节点
            fromNode.deleteChildNode(nodeId);
        } else {
            // 说明原父节点为根节点
            root.deleteChildNode(nodeId);
        }
        // toNode 为 null 说明移入到根节点
        if (null != toNode) {
            // 增加到新的父节点下
            toNode.addChild(currNode);
        } else {
            root.addChild(currNode);
        }
        // 更新缓存中的节点层级关系
        TreeUtils.putCache(this.getPageCache(), String.format("%s.root", treeView.getKey()), root);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent event) {
        Object nodeId = event.getNodeId();
        TreeView treeView = (TreeView) event.getSource();
        // Stores the clicked node id as text under "<treeKey>.currentnodeid" for this page.
        this.getPageCache().put(String.format("%s.currentnodeid", treeView.getKey()), nodeId.toString());
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        // Only the previous/next search buttons are handled; all other clicks are ignored here.
        if (key.startsWith("searchbefore_") || key.startsWith("searchnext_")) {
            String[] btns = {"searchbefore", "searchnext"};
            // 树的名字
            String treeName = key.replace("searchbefore_", "").replace("searchnext_", "");
            // The prefix is the key minus "_<treeName>": for "searchnext_treeview" (19 chars, tree
            // name 8), substring(0, 19 - 8 - 1) gives "searchnext".
            SearchUtil.getLeftOrRight(this.getPageCache()
                    , this.getView()
                    , key.substring(0, key.length() - treeName.length() - 1)
                    , (TreeView) this.getControl(treeName)
                    , btns
                    , String.format("%s.root", treeName));
        }
    }
}
