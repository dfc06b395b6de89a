package kd.bamp.bastax.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

/**
 * 树节点搜索工具类。The matches of the last search are kept in the page cache ("_resultlist", the
 * matched node ids, and "_resultindex", the one focused now), so previous/next can step through them.
 */
public class SearchUtil {

    private static final String RESULT_LIST = "_resultlist";

    private static final String RESULT_INDEX = "_resultindex";

    /**
     * Searches the tree whose root is cached under rootCacheKey for nodes whose text, or whose data
     * under one of dataKeys, contains the text (equals it when exactMatch), and focuses the first.
     */
    public static void searchMember(String text, boolean exactMatch, IFormView view, IPageCache pageCache,
                                    TreeView tree, String rootCacheKey, List<String> dataKeys) {
        TreeNode root = SerializationUtils.fromJsonString(pageCache.get(rootCacheKey), TreeNode.class);
        List<TreeNode> matches = new ArrayList<>();
        if (root != null) {
            collect(root, text, exactMatch, dataKeys, matches);
        }
        if (matches.isEmpty()) {
            pageCache.put(RESULT_LIST, null);
            view.showTipNotification(ResManager.loadKDString("未找到匹配的节点。", "SearchUtil_0", "bamp-bastax-common", new Object[0]));
            return;
        }
        List<String> ids = new ArrayList<>();
        matches.forEach(n -> ids.add(n.getId()));
        pageCache.put(RESULT_LIST, JSON.toJSONString(ids));
        focus(pageCache, tree, root, ids, 0);
    }

    /**
     * Steps to the previous (key btns[0]) or next (btns[1]) match of the last search, with a tip at
     * either end.
     */
    public static void getLeftOrRight(IPageCache pageCache, IFormView view, String key, TreeView tree, String[] btns,
                                      String rootCacheKey) {
        String cached = pageCache.get(RESULT_LIST);
        if (StringUtil.isEmpty(cached)) {
            view.showTipNotification(ResManager.loadKDString("请输入编码或名称后按回车键", "SearchUtil_1", "bamp-bastax-common", new Object[0]));
            return;
        }
        List<String> ids = JSON.parseArray(cached, String.class);
        String indexText = pageCache.get(RESULT_INDEX);
        int index = indexText == null ? 0 : Integer.parseInt(indexText);
        int next = btns[0].equals(key) ? index - 1 : index + 1;
        if (next < 0) {
            view.showTipNotification(ResManager.loadKDString("已经是第一个。", "SearchUtil_2", "bamp-bastax-common", new Object[0]));
            return;
        }
        if (next >= ids.size()) {
            view.showTipNotification(ResManager.loadKDString("已经是最后一个。", "SearchUtil_3", "bamp-bastax-common", new Object[0]));
            return;
        }
        TreeNode root = SerializationUtils.fromJsonString(pageCache.get(rootCacheKey), TreeNode.class);
        focus(pageCache, tree, root, ids, next);
    }

    private static void focus(IPageCache pageCache, TreeView tree, TreeNode root, List<String> ids, int index) {
        pageCache.put(RESULT_INDEX, String.valueOf(index));
        TreeNode node = root.getTreeNode(ids.get(index));
        tree.focusNode(node);
        tree.treeNodeClick(node.getParentid(), node.getId());
    }

    private static void collect(TreeNode node, String text, boolean exactMatch, List<String> dataKeys, List<TreeNode> matches) {
        List<String> values = new ArrayList<>();
        values.add(node.getText());
        if (node.getData() instanceof Map && dataKeys != null) {
            for (String k : dataKeys) {
                Object v = ((Map<?, ?>) node.getData()).get(k);
                values.add(v == null ? null : v.toString());
            }
        }
        for (String v : values) {
            if (v != null && (exactMatch ? v.equalsIgnoreCase(text) : v.toLowerCase().contains(text.toLowerCase()))) {
                matches.add(node);
                break;
            }
        }
        if (node.getChildren() != null) {
            node.getChildren().forEach(c -> collect(c, text, exactMatch, dataKeys, matches));
        }
    }
}
