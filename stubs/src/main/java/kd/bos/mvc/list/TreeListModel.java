/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.host.Store;
import kd.bos.list.ITreeListModel;
import kd.bos.orm.query.QFilter;

/**
 * The tree of a tree list: a root over the records of the tree's entity (the metadata's "group"),
 * filtered by the tree filter and ordered by the query paras' "order". An entity with a "parent"
 * field nests its records; others hang all under the root. The current node is the one clicked.
 */
public class TreeListModel implements ITreeListModel {
    public static final String ROOT_ID = "0";
    private final String treeEntity;
    private final TreeNode root;
    private Object currentNodeId = ROOT_ID;
    private final List<QFilter> treeFilter = new ArrayList<>();
    private final Map<String, Object> queryParas = new HashMap<>();

    public TreeListModel(String treeEntity, String rootText) {
        this.treeEntity = treeEntity;
        this.root = new TreeNode(null, ROOT_ID, rootText);
    }

    public String getTreeEntity() {
        return treeEntity;
    }

    @Override
    public TreeNode getRoot() {
        return root;
    }

    @Override
    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(Object currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    @Override
    public List<QFilter> getTreeFilter() {
        return treeFilter;
    }

    public Map<String, Object> getQueryParas() {
        return queryParas;
    }

    /** Loads the node's children (and theirs) again from the store. */
    public void refreshNode(String nodeId) {
        TreeNode node = root.getTreeNode(nodeId);
        if (node == null) {
            return;
        }
        List<DynamicObject> records = Store.find(treeEntity, treeFilter.toArray(new QFilter[0]));
        String order = (String) queryParas.get("order");
        if (order != null) {
            records.sort(Comparator.comparing(r -> r.getString(order), Comparator.nullsFirst(Comparator.naturalOrder())));
        }
        load(node, records);
    }

    private void load(TreeNode node, List<DynamicObject> records) {
        List<TreeNode> children = new ArrayList<>();
        for (DynamicObject r : records) {
            boolean nested = r.getDataEntityType().getProperty("parent") != null;
            String parent = nested ? r.getString("parent") : null;
            boolean under = ROOT_ID.equals(node.getId()) ? parent == null || ROOT_ID.equals(parent) : node.getId().equals(parent);
            if (under) {
                TreeNode child = new TreeNode(node.getId(), String.valueOf(r.getPkValue()), r.getString("name"));
                Map<String, Object> data = new HashMap<>();
                data.put("number", r.getString("number"));
                child.setData(data);
                if (nested) {
                    load(child, records);
                }
                children.add(child);
            }
        }
        node.setChildren(children);
    }

    /** The ids of the node and of the nodes under it. */
    public List<Object> getNodeIds(String nodeId) {
        List<Object> ids = new ArrayList<>();
        TreeNode node = root.getTreeNode(nodeId);
        collect(node == null ? new TreeNode(null, nodeId, null) : node, ids);
        return ids;
    }

    private static void collect(TreeNode node, List<Object> ids) {
        ids.add(Store.normPk(node.getId()));
        if (node.getChildren() != null) {
            node.getChildren().forEach(c -> collect(c, ids));
        }
    }
}
