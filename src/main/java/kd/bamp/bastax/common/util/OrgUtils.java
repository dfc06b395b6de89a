package kd.bamp.bastax.common.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织视图工具类: the orgs of an org view as flat maps (id, parentid, name, number; the top org has
 * parentid "0") and the tree nodes built from them (a node's data holds the org number).
 */
public class OrgUtils {

    private static final String TOP_PARENT = "0";

    /**
     * The id of the main tax view: the default org view schema of view type "40"; 0 when there is none.
     */
    public static Long getDefaultViewSchemaInfoId() {
        QFilter filter = new QFilter("viewtype", "=", "40").and(new QFilter("isdefault", "=", true));
        DynamicObject view = QueryServiceHelper.queryOne("bos_org_viewschema", "id", filter.toArray());
        return view == null ? 0L : view.getLong("id");
    }

    /**
     * The orgs of the view by id, in number order.
     */
    public static Map<String, Map<String, String>> getAllOrgByViewId(Long viewId) {
        return queryOrgs(new QFilter("view", "=", viewId));
    }

    /**
     * The orgs of the view whose org pattern is the given one, by id, in number order.
     */
    public static Map<String, Map<String, String>> getAllOrgByOrgpatternId(Long viewId, Long orgPatternId) {
        return queryOrgs(new QFilter("view", "=", viewId).and(new QFilter("org.orgpattern", "=", orgPatternId)));
    }

    private static Map<String, Map<String, String>> queryOrgs(QFilter filter) {
        Map<String, Map<String, String>> orgs = new LinkedHashMap<>();
        String select = "org.id as id, parent.id as parentid, org.name as name, org.number as number";
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", select, filter.toArray(), "number")) {
            Map<String, String> org = new HashMap<>(4);
            org.put("id", row.getString("id"));
            long parentId = row.getLong("parentid");
            org.put("parentid", parentId == 0L ? TOP_PARENT : String.valueOf(parentId));
            org.put("name", row.getString("name"));
            org.put("number", row.getString("number"));
            orgs.put(org.get("id"), org);
        }
        return orgs;
    }

    /**
     * The orgs grouped by parent id: the children of each parent, in the order of the map.
     */
    public static Map<String, List<Map<String, String>>> getOrgTreeMap(Map<String, Map<String, String>> orgMap) {
        Map<String, List<Map<String, String>>> treeMap = new LinkedHashMap<>();
        for (Map<String, String> org : orgMap.values()) {
            treeMap.computeIfAbsent(org.get("parentid"), k -> new ArrayList<>()).add(org);
        }
        return treeMap;
    }

    /**
     * The node of the one top org of the map (parentid "0"), without children; null when the map has
     * no top org or several.
     */
    public static TreeNode createTreeNode(Map<String, Map<String, String>> orgMap) {
        List<Map<String, String>> tops = orgMap.values().stream()
                .filter(org -> TOP_PARENT.equals(org.get("parentid"))).collect(Collectors.toList());
        return tops.size() == 1 ? toNode("", tops.get(0)) : null;
    }

    /**
     * Adds under the parent node, level by level, the nodes of its children in the tree map.
     */
    public static void createChildNodes(Map<String, List<Map<String, String>>> orgTreeMap, String parentId,
                                        TreeNode parentNode) {
        List<Map<String, String>> children = orgTreeMap.get(parentId);
        if (children == null) {
            return;
        }
        for (Map<String, String> child : children) {
            TreeNode node = toNode(parentId, child);
            parentNode.addChild(node);
            createChildNodes(orgTreeMap, node.getId(), node);
        }
    }

    private static TreeNode toNode(String parentId, Map<String, String> org) {
        // Made empty and filled in, so a node without children has none (a leaf), also after caching.
        TreeNode node = new TreeNode();
        node.setParentid(parentId);
        node.setId(org.get("id"));
        node.setText(org.get("name"));
        Map<String, Object> data = new HashMap<>(2);
        data.put("number", org.get("number"));
        node.setData(data);
        return node;
    }

    /**
     * The node of that id in the tree (the root included), or null.
     */
    public static TreeNode getTreeNodeById(String id, TreeNode root) {
        return root == null ? null : root.getTreeNode(id);
    }

    /**
     * The checked candidate orgs (id, parentid, text as the tree reports them) as nodes: each under
     * its checked parent, or under the chosen view node when its parent is not checked.
     */
    public static List<TreeNode> buildTreeNodeByList(TreeNode viewNode, List<Map<String, Object>> checkedNodes) {
        Map<String, TreeNode> nodes = new LinkedHashMap<>();
        for (Map<String, Object> checked : checkedNodes) {
            TreeNode node = new TreeNode();
            node.setId(String.valueOf(checked.get("id")));
            node.setParentid(Objects.toString(checked.get("parentid"), ""));
            node.setText(Objects.toString(checked.get("text"), null));
            nodes.put(node.getId(), node);
        }
        for (TreeNode node : nodes.values()) {
            TreeNode parent = nodes.get(node.getParentid());
            if (parent == null) {
                node.setParentid(viewNode.getId());
            } else {
                parent.addChild(node);
            }
        }
        return new ArrayList<>(nodes.values());
    }

    /**
     * Sorts the sibling nodes by org number (nodes without one last), then by name.
     */
    public static void sortTreeNode(List<TreeNode> nodes) {
        if (nodes == null) {
            return;
        }
        nodes.sort(Comparator.comparing(OrgUtils::numberOf, Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(TreeNode::getText, Comparator.nullsLast(Comparator.naturalOrder())));
    }

    private static String numberOf(TreeNode node) {
        Object data = node.getData();
        Object number = data instanceof Map ? ((Map<?, ?>) data).get("number") : null;
        return number == null ? null : number.toString();
    }
}
