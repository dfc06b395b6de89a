/*
 * Backs a form for editing an organization view with two trees: the left one lists candidate
 * organizations from a source view, and the right one is the view being built. The add and remove
 * buttons move checked nodes between the trees. The current right tree, a snapshot of it taken
 * when the form was seeded, and running lists of added, updated and deleted nodes are all kept as
 * JSON in the page cache. On save, saveViewAndOrgDuty stores the view schema, replays deletes,
 * adds and updates against the organization service, clears the lists and saves the model.
 * Subclasses must call cacheTreeNode, and fill the "mainViewId" and BIZUNITTREE cache entries,
 * before the buttons, search or save are used.
 */
package kd.bamp.bastax.formplugin.taxview;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bamp.bastax.common.util.DBUtils;
import kd.bamp.bastax.common.util.OrgUtils;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.ViewSchemaParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 组织视图的基类【抽象类】
 */
public abstract class AbstractOrgViewPlugin extends AbstractBasePlugIn 
		implements ClickListener, TreeNodeCheckListener, TreeNodeDragListener, SearchEnterListener, TreeNodeClickListener {

	private static final Log logger = LogFactory.getLog(AbstractOrgViewPlugin.class);

	protected static final String BIZUNITTREE = "bizunittree";// 左边候选
	protected static final String BIZVIEWTREE = "bizviewtree";// 右边已选
	protected static final String ISCHECKUNITCHILD = "ischeckunitchild";// 组织勾选下级
	protected static final String BTN_ADDNODE = "btn_addnode";// 添加
	protected static final String BTN_DELETENODE = "btn_deletenode";// 移除
	/**
	 * Left root tree as written by cacheTreeNode; treeNodeCheck reads it to cascade checks to
	 * descendants, and getAllNode adds it back when the checked subset yields no root.
	 */
	protected static final String UNIT_ROOT = "unittreenode";// 缓存中左边树的根组织
	protected static final String VIEW_ROOT = "viewtreenode";// 缓存中右边树的根组织
	/**
	 * Snapshot of the right tree taken in cacheTreeNode and left unchanged by edits; addNode and
	 * the three save steps compare against it to tell new organizations from moved or removed
	 * ones.
	 */
	protected static final String OLD_VIEW_CACHE = "oldviewtree";// 缓存中初始的右边树
	/**
	 * The three KEY_* entries hold JSON lists of TreeNode that grow with each add or remove click;
	 * resetKeyCache empties them, and any non-empty list raises the "dataChange" flag.
	 */
	public static final String KEY_ADDNODE = "_addNode_";// 缓存中右边树的节点(新增)
	public static final String KEY_UPDATENODE = "_updateNode_";// 缓存中右边树的节点(更新)
	public static final String KEY_DELETENODE = "_deleteNode_";// 缓存中右边树的节点(删除)
	/**
	 * Used as the source view id when an organization pattern is chosen in filterProperty, and by
	 * setModelValueByViewId to pick the default-view entity instead of the custom one.
	 */
	protected static final String DEFAULT_VIEW_ID = "40";// 默认视图id
	protected static final String TCTB_ORG_DEFAULT_VIEW = "tctb_org_default_view";
	protected static final String TCTB_ORG_VIEW_CUSTOM = "tctb_org_view_custom";
	protected static final String NUMBER = "number";
	protected static final String NAME = "name";
	protected static final String ISDEFAULT = "isdefault";

	/**
	 * Both are looked up once in initialize; every listener and helper below works through these
	 * references.
	 */
	protected TreeView bizunittree;//候选组织
	protected TreeView bizviewtree;//已选组织

	@Override
	public void initialize() {
		super.initialize();
		bizunittree = this.getView().getControl(BIZUNITTREE);
		bizviewtree = this.getView().getControl(BIZVIEWTREE);
	}

	/**
	 * 注册监听事件
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// ISCHECKUNITCHILD reaches the default branch of click and does nothing there; its value
		// is read later in treeNodeCheck and search.
		this.addClickListeners(ISCHECKUNITCHILD, BTN_ADDNODE, BTN_DELETENODE, "clear");// 组织勾选下级、添加、移除、清空
		bizunittree.addTreeNodeCheckListener(this);// 候选组织树节点勾选事件
		bizviewtree.addTreeNodeCheckListener(this);// 已选组织树节点勾选事件
		Search orgsearchap = this.getView().getControl("orgsearchap");//候选组织搜索框
		// Both search boxes share the search handler, which tells them apart by control key.
		orgsearchap.addEnterListener(this);
		Search viewsearchap = this.getView().getControl("viewsearchap");//已选组织搜索框
		viewsearchap.addEnterListener(this);
	}

	@Override
	public void click(EventObject e) {
		String key = ((Control) e.getSource()).getKey();//获取key
		switch (key) {
		case "btn_addnode":
			// 添加
			this.addNode();
			break;
		case "btn_deletenode":
			// 移除
			this.deleteNode();
			break;
		case "clear":
			//清空
			TreeNode bizTree = SerializationUtils.fromJsonString(this.getPageCache().get(BIZUNITTREE), TreeNode.class);
			bizviewtree.deleteAllNodes();
			bizviewtree.addNode(new TreeNode(bizTree.getParentid(), bizTree.getId(), bizTree.getText()));
			break;
		default:
			break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String name = e.getProperty().getName();
		// Only a change of the orgproperty field rebuilds the left tree, using the new value from
		// the first entry of the change set.
		if ("orgproperty".equals(name)) {// 组织视图基础属性
			ChangeData changeData = e.getChangeSet()[0];
			DynamicObject newValue = (DynamicObject) changeData.getNewValue();
			this.filterProperty(newValue);// 过滤基础属性组织
		}
	}

	// 过滤基础属性组织
	private void filterProperty(DynamicObject newValue) {
		// With a null value, viewId stays 0 and name stays null, so the else branch loads
		// organizations for view id 0.
		bizunittree.deleteAllNodes();
		QFilter qf = null;
		Long viewId = 0L;
		String name = null;
		if (newValue != null) {
			viewId = newValue.getLong("masterid");// 基础属性视图id
			name = newValue.getDynamicObjectType() != null ? newValue.getDynamicObjectType().getName() : null;// 实体名称
		}
		Map<String, Map<String, String>> unitTreeMap = null;
		// 从标准视图取数据
		if ("bos_org_pattern".equals(name)) {
			unitTreeMap = OrgUtils.getAllOrgByOrgpatternId(Long.parseLong(DEFAULT_VIEW_ID), viewId);
		} else {
			unitTreeMap = OrgUtils.getAllOrgByViewId(viewId);
		}
		Map<String, List<Map<String, String>>> flatOrgTreeMap = OrgUtils.getOrgTreeMap(unitTreeMap);
		TreeNode unitRoot = OrgUtils.createTreeNode(unitTreeMap);
		if (unitRoot == null) {// 如果树为空 重新构建
			unitRoot = OrgUtils.createTreeNode(unitTreeMap);
			flatOrgTreeMap = OrgUtils.getOrgTreeMap(unitTreeMap);
		}
		if (unitRoot != null) {
			// Fills the root's subtree from the flat map before the whole tree replaces the left
			// tree's nodes.
			OrgUtils.createChildNodes(flatOrgTreeMap, unitRoot.getId(), unitRoot);
		}
		bizunittree.deleteAllNodes();
		bizunittree.addNode(unitRoot);
	}

	//新增一个字段parentid
	private void getInfo(Map<String, Map<String, String>> unitTreeMap, Map<String, Map<String, String>> allTreeMap) {
		for (Map.Entry<String, Map<String, String>> unitTree : unitTreeMap.entrySet()) {
			Map<String, String> map = allTreeMap.get(unitTree.getKey());
			unitTreeMap.get(unitTree.getKey()).put("parentid", getParent(map.get("id"), allTreeMap, unitTreeMap));
		}
	}

	//向上查找parentid
	private String getParent(String key, Map<String, Map<String, String>> allTreeMap,
			Map<String, Map<String, String>> unitTreeMap) {
		// The loop starts from the node's own id and climbs allTreeMap. It stops at the first
		// ancestor key found in unitTreeMap, or, when the parent id is "0", at the id of the
		// topmost node reached. For the chain 5→3→1→0 with neither 3 nor 1 selected, it returns
		// "1".
		String parent = "";
		while (StringUtils.isBlank(parent)) {
			Map<String, String> map = allTreeMap.get(key);
			key = map.get("parentid");
			if (unitTreeMap.containsKey(key)) {
				parent = key;
			} else if ("0".equals(key))
				parent = map.get("id");
		}
		return parent;
	}

	// 保存model的值
	protected Long saveModelValue(Long id) {
		// Puts the given id on the data entity before saving, so a new record keeps the id
		// allocated in saveViewAndOrgDuty; the id is returned from the saved copy.
		IDataModel model = this.getModel(); //获取model
		DynamicObject modelNew = model.getDataEntity(); //获取数据实体
		modelNew.set("id", id);
		DynamicObject[] saveDb = SaveServiceHelper.save(new DynamicObject[] { modelNew });
		return saveDb[0].getLong("id");
	}

	// 视图树新增根节点树对象
	protected void addDutyRoot(TreeNode viewTreeNode) {
		// Registers the right tree's root under this view's number; an empty parent id is sent as
		// 0. addOrgStructure calls this only when the snapshot had no children.
		OrgParam param = new OrgParam();
		param.setId(Long.parseLong(viewTreeNode.getId())); // 组织id，long型
		String parentId = viewTreeNode.getParentid(); // 父id
		param.setDuty(this.getViewSchemaNumber()); // 组织职责分支
		param.setParentId(parentId.equals("") ? 0L : Long.parseLong(parentId)); // 上级id
		logger.info("【AbstractOrgViewPlugin】开始执行OrgUnitServiceHelper.addDutyRoot，参数:" + JSON.toJSONString(param));
		long start = System.currentTimeMillis();
		OrgUnitServiceHelper.addDutyRoot(param);//添加根节点数据
		logger.info("【AbstractOrgViewPlugin】结束执行OrgUnitServiceHelper.addDutyRoot，耗时:" + (System.currentTimeMillis() - start));
	}

	// 保存视图业务
	protected OrgApiResult addViewSchema(Long pkId) {
		// The model's name and number must be non-null, since toString is called on both.
		ViewSchemaParam view = new ViewSchemaParam();// 视图参数
		view.setNumber(this.getViewSchemaNumber());// 数据库编码
		view.setName(this.getModel().getValue(NAME).toString());//获取name
		view.setViewType("40");//视图的类型
		BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();//获取单据参数信息
		//判断这个单据状态是否是新增
		if (StringUtils.equalsIgnoreCase(billShowParameter.getBillStatus().name(),
				BillOperationStatus.ADDNEW.name())) {
			view.setCustomId(pkId);
		} else {
			view.setId(pkId);
		}

		logger.info("【AbstractOrgViewPlugin】开始执行OrgUnitServiceHelper.saveOrgViewSchema,参数为："+JSON.toJSON(view));
		long start = System.currentTimeMillis();
		OrgApiResult result = OrgUnitServiceHelper.saveOrgViewSchema(view);
		logger.info("【AbstractOrgViewPlugin】结束执行OrgUnitServiceHelper.saveOrgViewSchema,耗时为：{}，返回参数：{}",
				System.currentTimeMillis() - start,
				JSON.toJSON(result));
		return result;
	}

	// 移除
	private void deleteNode() {
		// 获取右边已选树值
		List<String> rightNodes = bizviewtree.getTreeState().getCheckedNodeIds();
		// Removing needs at least one checked node on the right; otherwise a tip is shown and
		// nothing changes.
		if (rightNodes.size() == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("请从右树选择需要移除的组织", "AbstractOrgViewPlugin_0",
					"bamp-bastax-formplugin", new Object[0]));
			return;
		}

		// 获取右边树（包括根节点）
		TreeNode viewRoot = this.getCachedRoot(VIEW_ROOT);
		// 循环获取当前选中记录及其所有子节点
		for (String node : rightNodes) {
			// If a checked node sits under another checked node that was already removed in this
			// loop, it is no longer found and is skipped.
			TreeNode checkNodeInfo = OrgUtils.getTreeNodeById(node, viewRoot);// 根据id查找树枝点
			if (checkNodeInfo != null) {
				// The node and its whole subtree are appended to the stored delete list. Repeats
				// across clicks are allowed, because deleteOrgStructure collapses them by id.
				List<TreeNode> delList = this.getAllChildrenAndSelf(checkNodeInfo);
				delList.addAll(this.getCacheTree(KEY_DELETENODE));
				this.putKeyTreeCache(KEY_DELETENODE, delList);// 更新删除的节点缓存
				String parentId = checkNodeInfo.getParentid();// 获取父id
				// 第一种情况
				if (parentId.equals("")) {// 如果当前节点父id为空 表示根节点
					viewRoot.setChildren(null);// 清空所有字节点
					bizviewtree.deleteAllNodes();// 删除全部节点
					bizviewtree.addNode(viewRoot);// 右边树增加默认的根节点
				}
				// 第二种情况
				else {
					viewRoot.deleteChildNode(checkNodeInfo.getId());// 默认根节点中移除要删除的组织
					bizviewtree.deleteNode(checkNodeInfo.getId());// 移除节点
					TreeNode parentNode = OrgUtils.getTreeNodeById(parentId, viewRoot);// 查找移除节点的父节点
					// An emptied child list is set to null, the form that addNode tests for when
					// deciding between addChild and appending to the list.
					if (parentNode.getChildren() == null || (parentNode.getChildren() != null && parentNode.getChildren().isEmpty())) {
						parentNode.setChildren(null);// 清空子节点
					}
					bizviewtree.updateNode(parentNode);// 更新节点
					bizviewtree.expand(parentId);// 展开节点
				}
			}
		}
		this.getPageCache().put(VIEW_ROOT, SerializationUtils.toJsonString(viewRoot));

	}

	@Override
	public void treeNodeDragged(TreeNodeDragEvent evt) {
	}

	// 添加
	private void addNode() {
		// 获取左边候选值
		List<Map<String, Object>> leftNodes = bizunittree.getTreeState().getCheckedNodes();
		// Adding needs at least one checked node on the left and exactly one checked node on the
		// right, which becomes the new parent; with three nodes checked on the right, the tip
		// reports a count of 3.
		if (leftNodes.size() == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("请从左树选择要添加的组织", "AbstractOrgViewPlugin_2",
					"bamp-bastax-formplugin", new Object[0]));
			return;
		}

		// 获取右边已选值
		List<String> rightNodes = bizviewtree.getTreeState().getCheckedNodeIds();
		if (rightNodes.size() == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("请从右树选择一个组织作为上级", "AbstractOrgViewPlugin_3",
					"bamp-bastax-formplugin", new Object[0]));
			return;
		}
		if (rightNodes.size() > 1) {
			this.getView().showTipNotification(String.format(
					ResManager.loadKDString("请从右树选择一个组织作为上级，当前已选数量：%1$s", "AbstractOrgViewPlugin_6",
							"bamp-bastax-formplugin", new Object[0]),
					rightNodes.size()));
			return;
		}
		String viewCheckedId = rightNodes.get(0);
		// 获取视图树
		TreeNode viewRoot = this.getCachedRoot(VIEW_ROOT);
		//获取视图需要的所有节点
		List<TreeNode> viewNodeAll = this.getAllChildrenAndSelf(viewRoot);
		// Ids of every node already in the right tree, root included; used below to detect
		// organizations that would be duplicated.
		List<String> viewIdAll = viewNodeAll.stream().map(TreeNode::getId).collect(Collectors.toList());

		// 获取组织视图已选值
		TreeNode viewCheckedNode = OrgUtils.getTreeNodeById(viewCheckedId, viewRoot);
		// 获取组织基础视图候选树 - 获取选中节点的父子树组合，排除视图树根节点
		List<TreeNode> unitCheckedNodes = OrgUtils.buildTreeNodeByList(viewCheckedNode, leftNodes);
		// The right root is dropped from this list so it never counts as a duplicate, which keeps
		// getParentExcludeIds from stopping on a root listed in dumpIds.
		unitCheckedNodes.removeIf(node -> node.getId().equals(viewRoot.getId()));
		// dumpIds are the checked organizations already present in the right tree; they are moved
		// to the new parent rather than added twice.
		List<String> dumpIds = unitCheckedNodes.stream().map(TreeNode::getId).filter(viewIdAll::contains)
				.collect(Collectors.toList());
		// 重新计算需要新增的节点
		TreeNode finalAppendNode = getAllNode();
		// 在来源树上提升叶子节点
		List<TreeNode> needUpdateNodes = getNeedUpdateNodes(viewRoot, dumpIds);
		needUpdateNodes.add(viewCheckedNode);// 加入已选组织
		removeNodes(viewRoot, dumpIds);// 从来源树删除所有选中节点【包括选中节点的所有叶子节点，并在父目录直接添加】
		bizviewtree.updateNodes(needUpdateNodes);
		// 这里要使用新组织
		List<TreeNode> addList = new ArrayList<>();
		if (finalAppendNode.getChildren() != null) {
			// Each top-level branch is unchecked on the left, reparented to the target, and
			// appended after the target's existing children; addList collects each branch and its
			// whole subtree.
			for (TreeNode child : finalAppendNode.getChildren()) {
				this.clearSelectNode(child);
				child.setParentid(viewCheckedNode.getId());// 把原来的父节点设置为已选取组织节点
				// 已选组织不存在子节点把选中的组织并加入到 viewTree 中
				if (viewCheckedNode.getChildren() == null) {
					viewCheckedNode.addChild(child);
				}
				// 已选组织存在子节点则选中的组织节点追加在所有子组织的尾部
				else {
					viewCheckedNode.getChildren().add(child);
				}
				addList.addAll(this.getAllChildrenAndSelf(child));
			}
		}
		// 对视图树进行排序
		OrgUtils.sortTreeNode(viewCheckedNode.getChildren());
		// 勾选 select_node 与其全部子节点
		bizviewtree.checkNode(viewCheckedNode);
		// 将新增组织放到缓存中,已存在组织父id没有变更跳过；已存在组织父id变更加入到修改缓存
		TreeNode old = this.getCachedRoot(OLD_VIEW_CACHE);
		// A node goes to the add list when it is absent from the snapshot, when its parent id does
		// not resolve in the current tree, or when a case-insensitive comparison with the resolved
		// parent id fails. addOrgStructure later keeps only the nodes absent from the snapshot.
		List<TreeNode> tempAddList = addList.stream()
				.filter(node -> (null == OrgUtils.getTreeNodeById(node.getId(), old))
						|| ((null != OrgUtils.getTreeNodeById(node.getId(), old))
								&& (null == OrgUtils.getTreeNodeById(node.getParentid(), viewRoot)))
						|| ((null != OrgUtils.getTreeNodeById(node.getId(), old))
								&& (null != OrgUtils.getTreeNodeById(node.getParentid(), viewRoot))
								&& !StringUtils.equalsIgnoreCase(node.getParentid(),
										OrgUtils.getTreeNodeById(node.getParentid(), viewRoot).getId())))
				.collect(Collectors.toList());
		tempAddList.addAll(this.getCacheTree(KEY_ADDNODE));
		this.putKeyTreeCache(KEY_ADDNODE, tempAddList);
		// 将更新组织放到缓存中去
		List<TreeNode> tempUpdateList = addList.stream()
				.filter(node -> (null != OrgUtils.getTreeNodeById(node.getId(), old)) && (null != OrgUtils.getTreeNodeById(node.getParentid(), viewRoot)))
				.collect(Collectors.toList());
		tempUpdateList.addAll(this.getCacheTree(KEY_UPDATENODE));
		this.putKeyTreeCache(KEY_UPDATENODE, tempUpdateList);
		this.getPageCache().put(VIEW_ROOT, SerializationUtils.toJsonString(viewRoot));
	}

	private void clearSelectNode(TreeNode viewCheckedNode) {
		// Unchecks only the given id in the left tree; descendants keep their check state.
		bizunittree.uncheckNode(viewCheckedNode.getId());
	}

	/**
	 * 根据左树选中记录 得到候选树中支持添加的最大树枝
	 */
	private TreeNode getAllNode() {
		// 获取左边候选值
		List<Map<String, Object>> leftNodes = bizunittree.getTreeState().getCheckedNodes();
		// 获取基础组织视图数据树结构
		Long mainViewId = Long.parseLong(this.getPageCache().get("mainViewId"));
		// The full organization map of the source view is narrowed to the checked ids only.
		Map<String, Map<String, String>> unitTreeMap = getSelectInfo(OrgUtils.getAllOrgByViewId(mainViewId), leftNodes);
		this.removeRepetition(unitTreeMap);
		// A second, unfiltered load is kept for ancestor lookups in getInfo.
		Map<String, Map<String, String>> allTreeMap = OrgUtils.getAllOrgByViewId(mainViewId);
		Map<String, List<Map<String, String>>> flatOrgTreeMap = OrgUtils.getOrgTreeMap(unitTreeMap);
		TreeNode unitRoot = OrgUtils.createTreeNode(unitTreeMap);
		// When createTreeNode gives no root for the selected subset, parent ids are rewired to the
		// nearest selected ancestors, the left root from UNIT_ROOT is added if missing, and both
		// the tree and the flat map are rebuilt.
		if (unitRoot == null) {// 如果树为空 获取父级id
			this.getInfo(unitTreeMap, allTreeMap);
			TreeNode tree = SerializationUtils.fromJsonString(this.getPageCache().get(UNIT_ROOT), TreeNode.class);// 获取根节点
			if (unitTreeMap.get(tree.getId()) == null) {
				unitTreeMap.put(tree.getId(), allTreeMap.get(tree.getId()));
			}
			unitRoot = OrgUtils.createTreeNode(unitTreeMap);
			flatOrgTreeMap = OrgUtils.getOrgTreeMap(unitTreeMap);
		}
		OrgUtils.createChildNodes(flatOrgTreeMap, unitRoot.getId(), unitRoot);
		return unitRoot;
	}

	// 去除重复选择的组织
	private void removeRepetition(Map<String, Map<String, String>> unitTreeMap) {
		// Works on a deserialized copy of the right tree: the iterator removal and reparenting
		// only touch the local list, and unitTreeMap is only read, so neither the map nor the page
		// cache is changed.
		TreeNode viewRoot = this.getCachedRoot(VIEW_ROOT);// 获取视图交互树
		List<TreeNode> allViewNodes = this.getAllChildrenAndSelf(viewRoot);
		Set<String> nodeIds = unitTreeMap.keySet();
		Iterator<TreeNode> iterator = allViewNodes.iterator();
		while (iterator.hasNext()) {
			TreeNode node = iterator.next();
			if (nodeIds.contains(node.getId())) {// 如果已选组织包含这个节点则删除这个节点
				iterator.remove();
				if (node.getChildren() != null) {
					for (TreeNode n : node.getChildren()) {
						n.setParentid(node.getParentid());
					}
				}
			}
		}
	}

	// 根据左边树选中结果获取信息
	private Map<String, Map<String, String>> getSelectInfo(Map<String, Map<String, String>> unitTreeMap,
			List<Map<String, Object>> leftNodes) {
		// retainAll on the key set removes map entries in place. A key survives only if it equals
		// one of the checked node "id" values, so those ids must be strings to match.
		List<Object> list = new ArrayList<>(leftNodes.size());
		for (Map<String, Object> leftNode : leftNodes) {
			list.add(leftNode.get("id"));
		}
		unitTreeMap.keySet().retainAll(list);// 获取交集
		return unitTreeMap;
	}

	// 获取树结构根对象
	protected TreeNode getCachedRoot(String key) {
		// Every call returns a new copy, so changes are lost unless written back with
		// getPageCache().put.
		return SerializationUtils.fromJsonString(this.getPageCache().get(key), TreeNode.class);
	}

	// 获取缓存树集合
	private List<TreeNode> getCacheTree(String key) {
		return SerializationUtils.fromJsonStringToList(this.getPageCache().get(key), TreeNode.class);
	}

	// 获取视图编码
	private String getViewSchemaNumber() {
		return this.getModel().getValue(NUMBER).toString();
	}

	// 缓存组织树结构
	protected void cacheTreeNode(TreeNode unitTreeNode, TreeNode viewTreeNode) {
		// Seeds the left tree, the working right tree and its snapshot; VIEW_ROOT and
		// OLD_VIEW_CACHE start identical, and the three change lists are emptied.
		IPageCache cache = this.getPageCache();
		cache.put(UNIT_ROOT, SerializationUtils.toJsonString(unitTreeNode));// 缓存树根结构【左树】
		cache.put(VIEW_ROOT, SerializationUtils.toJsonString(viewTreeNode));// 缓存视图树【右树】
		cache.put(OLD_VIEW_CACHE, SerializationUtils.toJsonString(viewTreeNode));// 缓存初始的右树
		resetKeyCache();
	}

	private void putKeyTreeCache(String key, List<TreeNode> treeNodes) {
		// Storing any change list recomputes the "dataChange" flag right away.
		this.getPageCache().put(key, SerializationUtils.toJsonString(treeNodes));
		this.setDataChange();
	}

	/**
	 * 重置缓存
	 */
	private void resetKeyCache() {
		// Empty JSON arrays are written rather than removing the keys, so getCacheTree always
		// finds a list; setDataChange then clears the flag.
		IPageCache cache = this.getPageCache();
		List<TreeNode> list = new ArrayList<>();
		cache.put(KEY_ADDNODE, SerializationUtils.toJsonString(list));
		cache.put(KEY_UPDATENODE, SerializationUtils.toJsonString(list));
		cache.put(KEY_DELETENODE, SerializationUtils.toJsonString(list));
		this.setDataChange();
	}

	// 根据新增、更新、删除缓存设置数据变化标记
	private void setDataChange() {
		// "dataChange" is set to "true" while any of the three lists has entries and removed once
		// all are empty.
		List<TreeNode> delete = this.getCacheTree(KEY_DELETENODE);
		List<TreeNode> add = this.getCacheTree(KEY_ADDNODE);
		List<TreeNode> update = this.getCacheTree(KEY_UPDATENODE);
		if (delete.size() > 0 || add.size() > 0 || update.size() > 0) {
			this.getPageCache().put("dataChange", "true");
		} else {
			this.getPageCache().remove("dataChange");
		}
	}

	// 树节点选择
	@Override
	public void treeNodeCheck(TreeNodeCheckEvent e) {
		Control treeView = (Control) e.getSource();
		// The cast unboxes the field value, so the field must hold a Boolean; a null would throw.
		boolean isCheckChild = (Boolean) this.getModel().getValue(ISCHECKUNITCHILD);
		// 左边树
		if (isCheckChild && treeView.getKey().equals(BIZUNITTREE)) {
			String nodeId = (String) e.getNodeId();
			TreeNode unitTreeNode = this.getCachedRoot(UNIT_ROOT);// 获取候选树
			TreeNode checkNodeInfo = OrgUtils.getTreeNodeById(nodeId, unitTreeNode);// 根据id 查找树枝点
			// 添加和移除按钮控制
			List<String> checkedNodeIds = bizunittree.getTreeState().getCheckedNodeIds();
			// The buttons are disabled when the right tree's selected nodes are all checked on the
			// left and the event node has a parent; otherwise they are enabled.
			boolean empty = bizviewtree.getTreeState().getSelectedNodeId().isEmpty();
			boolean containsAll = !empty && checkedNodeIds.containsAll(bizviewtree.getTreeState().getSelectedNodeId());

			if (containsAll && StringUtils.isNotBlank(e.getParentNodeId())) {
				this.getView().setEnable(false, BTN_ADDNODE, BTN_DELETENODE);
			} else {
				this.getView().setEnable(true, BTN_ADDNODE, BTN_DELETENODE);
			}

			// With cascading on, checking a left node checks all its descendants found in the
			// UNIT_ROOT copy, and unchecking unchecks them without touching further children.
			List<TreeNode> allChildren = this.getAllChildren(checkNodeInfo);// 获取树枝后代
			if (checkedNodeIds.contains(nodeId)) {
				bizunittree.checkNodes(allChildren);
			} else {
				List<String> allChildrenIds = allChildren.stream().map(TreeNode::getId).collect(Collectors.toList());
				bizunittree.unCheckNodesWithoutChild(allChildrenIds);
			}
		} else if (treeView.getKey().equals(BIZVIEWTREE)) {
			// Checking a non-root node on the right disables the buttons when that node is also
			// selected on the left; unchecking re-enables them.
			if (e.getChecked()) {
				if (StringUtils.isNotBlank(e.getParentNodeId())) {
					String nodeId = (String) e.getNodeId();
					List<String> list = bizunittree.getTreeState().getSelectedNodeId();
					this.getView().setEnable(!list.contains(nodeId), BTN_ADDNODE, BTN_DELETENODE);
				}
			} else {
				this.getView().setEnable(true, BTN_ADDNODE, BTN_DELETENODE);
			}
		}
		List<String> leftNodes = bizunittree.getTreeState().getCheckedNodeIds();//获取左树选中节点
		List<String> rightNodes = bizviewtree.getTreeState().getCheckedNodeIds();//获取右树选中节点
		Long rootOrgId = OrgUnitServiceHelper.getRootOrgId();//根组织id
		// A warning is shown when exactly the root organization is checked on the left and exactly
		// one other node is checked on the right.
		if (Objects.nonNull(leftNodes) && leftNodes.size() == 1 && String.valueOf(rootOrgId).equalsIgnoreCase(leftNodes.get(0))
				&& Objects.nonNull(rightNodes) && rightNodes.size() == 1
				&& !String.valueOf(rootOrgId).equalsIgnoreCase(rightNodes.get(0))) {
			String rootName = String.valueOf(bizunittree.getTreeState().getCheckedNodes().get(0).get("text"));
			this.getView().showTipNotification(String.format(ResManager.loadKDString("%1$s:根组织不允许直接修改上级！修改根组织需要先移除全部组织！", "AbstractOrgViewPlugin_5",
							"bamp-bastax-formplugin", new Object[0]), rootName),
					5000);
		}
	}

	//获取该树的子孙树
	private List<TreeNode> getAllChildren(TreeNode parentNode) {
		// Returns a new list: the direct children first, then the descendants of each child in
		// turn. For R with children A(B) and C, the result is [A, C, B]; a null node or a leaf
		// gives an empty list.
		if (null == parentNode) {
			return new ArrayList<>();
		}
		List<TreeNode> children = parentNode.getChildren();

		if (children == null || children.size() == 0) {
			return new ArrayList<>();
		}
		List<TreeNode> result = new ArrayList<>(children);
		for (TreeNode child : children) {
			result.addAll(this.getAllChildren(child));
		}
		return result;
	}

	//获取所有的子节点和自己
	private List<TreeNode> getAllChildrenAndSelf(TreeNode parentNode) {
		// The node itself is added last, after all of its descendants.
		List<TreeNode> allChildren = this.getAllChildren(parentNode);
		allChildren.add(parentNode);
		return allChildren;
	}

	/**
	 * 获取需要升级的节点 (复制而来的叶子)
	 *
	 * @param viewRoot   视图树的根节点，用作上级追溯
	 * @param dumpIds    已经复制出来的id
	 * @return 需要更新的节点
	 */
	private List<TreeNode> getNeedUpdateNodes(TreeNode viewRoot, List<String> dumpIds) {
		// Returns one entry per duplicate id, so entries may repeat. If X and its child Y are both
		// duplicates and X sits under P, both map to P.
		List<TreeNode> needUpdateNodes = new ArrayList<>(dumpIds.size());
		for (String dumpId : dumpIds) {
			needUpdateNodes.add(getParentExcludeIds(viewRoot, OrgUtils.getTreeNodeById(dumpId, viewRoot), dumpIds));
		}
		return needUpdateNodes;
	}

	// 追溯所有隐藏的父级树枝
	private void expandUp(TreeView treeView, TreeNode treeRoot, TreeNode treeNode) {
		// Expands every ancestor of the node and then the node itself.
		List<TreeNode> parentNodes = this.getParentNodesAndSelf(treeRoot, treeNode);
		parentNodes.forEach(x -> treeView.expand(x.getId()));
	}

	// 获取父树枝以及自身
	private List<TreeNode> getParentNodesAndSelf(TreeNode treeRoot, TreeNode treeNode) {
		List<TreeNode> parentNodes = this.getParentNodes(treeRoot, treeNode);
		parentNodes.add(treeNode);
		return parentNodes;
	}

	// 获取父树枝
	private List<TreeNode> getParentNodes(TreeNode treeRoot, TreeNode treeNode) {
		// The result can repeat ids: for the chain R→P→N, getParentNodes(N) gives [P, R, R, P].
		String parentId = treeNode.getParentid();
		if ("".equals(parentId)) {
			return new ArrayList<>();
		} else {
			List<TreeNode> result = new ArrayList<>();
			TreeNode parentNode = OrgUtils.getTreeNodeById(parentId, treeRoot);
			result.add(parentNode);
			result.addAll(this.getParentNodesAndSelf(treeRoot, parentNode));
			return result;
		}
	}

	/**
	 * 获取父树枝但避免追溯到 ids 中表示的节点
	 *
	 * @param viewRoot   视图树的根节点
	 * @param targetNode 起始节点
	 * @param dumpIds    需要跳过的节点id
	 * @return 第一个不在 dumpIds 中的节点
	 */
	private TreeNode getParentExcludeIds(TreeNode viewRoot, TreeNode targetNode, List<String> dumpIds) {
		// Climbs from the target while its id is in dumpIds. A node with an empty parent id is
		// returned even if listed, so the climb always ends.
		if (!dumpIds.contains(targetNode.getId())) {// 当前节点不存在，则直接返回
			return targetNode;
		}
		// 当前节点存在 则其父节点
		String parentId = targetNode.getParentid();
		if ("".equals(parentId)) {// 如果父id为空 则没有父节点
			return targetNode;
		} else {
			TreeNode parentNode = OrgUtils.getTreeNodeById(parentId, viewRoot);// 获取父节点
			return getParentExcludeIds(viewRoot, parentNode, dumpIds);// 递归寻找父节点
		}
	}

	// 在来源树上移除 (已经在右树存在的)
	private void removeNodes(TreeNode root, List<String> nodeIds) {
		// Each listed node is cut from its parent and its children are appended to that parent's
		// child list with the parent id updated. For example, P[A[x,y],B] with A removed becomes
		// P[B,x,y]. Roots and ids no longer in the tree are skipped.
		for (String nodeId : nodeIds) {
			TreeNode node = OrgUtils.getTreeNodeById(nodeId, root);
			if (node == null) {
				continue;
			}
			String parentId = node.getParentid();
			if ("".equals(parentId)) {
				continue;
			}
			List<TreeNode> childNodes = node.getChildren();
			TreeNode parentNode = OrgUtils.getTreeNodeById(parentId, root);
			List<TreeNode> parentChilds = parentNode.getChildren();
			parentChilds.removeIf(x -> x.getId().equals(nodeId));
			if (childNodes == null) {
				continue;
			}
			for (TreeNode childNode : childNodes) {
				parentChilds.add(childNode);
				childNode.setParentid(parentId);
			}
		}
	}

	// 搜索框搜索事件
	@Override
	public void search(SearchEnterEvent e) {
		String text = e.getText();//获取输入的信息
		Search search = (Search)e.getSource();//获取搜索框
		if (StringUtils.isBlank(text)) {//判断输入的信息是否为空，如果为空直接返回
			return;
		}
		// Matches organization names containing the text across the whole bos_org entity, ordered
		// by name, not just the nodes shown in the trees.
		QFilter[] qf = { new QFilter("name", "like", "%" + text + "%") };
		DynamicObjectCollection orgs = QueryServiceHelper.query("bos_org", "id,name", qf, "name");
		TreeView orgTree = "orgsearchap".equals(search.getKey()) ? this.getControl("bizunittree") : this.getControl("bizviewtree");
		// Existing checks on the chosen tree are cleared before the matches are checked.
		this.unCheckNode(orgTree);// 取消所有节点勾选
		if (!orgs.isEmpty()) {//查询结果不为空时选择节点
			DynamicObject queryOne = orgs.get(0);
			for (DynamicObject org : orgs) {
				if (queryOne != null) {
					// Cascading to children applies only to the left search box, and only when
					// ISCHECKUNITCHILD is on.
					boolean containLeaf = ("orgsearchap".equals(search.getKey()) ? ((Boolean) this.getModel().getValue(ISCHECKUNITCHILD)) : false);
					this.selectNode(orgTree, org, containLeaf);//选择节点
				}
			}
		}

	}

	// 取消所有节点勾选
	private void unCheckNode(TreeView orgTree) {
		List<String> selectedNodeId = orgTree.getTreeState().getCheckedNodeIds();
		orgTree.uncheckNodes(selectedNodeId);
	}

	// 节点选择
	private void selectNode(TreeView orgTree, DynamicObject org, boolean containLeaf) {
		// Paths are always looked up in the BIZUNITTREE cache, even when the right tree is
		// searched.
		TreeNode bizTree = SerializationUtils.fromJsonString(this.getPageCache().get(BIZUNITTREE), TreeNode.class);
		List<TreeNode> childPathNodes = bizTree.getChildPathNodes(org.getString("id"));
		for (TreeNode child : childPathNodes) {
			// Only the first path node whose text equals the organization name, ignoring case, is
			// shown, focused and checked; later path nodes are ignored because of the break.
			if (child.getText().equalsIgnoreCase(org.getString(NAME)) && !"100000".equals(child.getId())) {
				orgTree.showNode(child.getId());
				orgTree.focusNode(child);
				orgTree.checkNode(child);
				if (containLeaf) {
					// A synthetic check event reuses treeNodeCheck, which cascades the check to
					// the node's descendants.
					TreeNodeCheckEvent tnc = new TreeNodeCheckEvent(orgTree, child.getParentid(), child.getId(), containLeaf);
					this.treeNodeCheck(tnc);
				}
				break;
			}
		}
	}

	/**
	 * 通过视图的id获取里对应的viewSchema里面的number和name
	 * */
	//根据视图id设置模型值
	protected void setModelValueByViewId(IDataModel model, String viewId) {
		// With an empty viewId, no fields are loaded and only the dirty flag is cleared.
		if (!StringUtils.isEmpty(viewId)) {
			String entity = TCTB_ORG_DEFAULT_VIEW;
			// Any id other than DEFAULT_VIEW_ID is loaded from the custom view entity.
			if (!StringUtils.equals(viewId, DEFAULT_VIEW_ID)) {
				entity = TCTB_ORG_VIEW_CUSTOM;
			}
			DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(viewId, entity);
			model.setValue(NUMBER, dynamicObject.get(NUMBER)); //编码
			model.setValue(NAME, dynamicObject.get(NAME));//名称
			model.setValue(ISDEFAULT, dynamicObject.get(ISDEFAULT));//isdefault
		}
		// Clearing the flag keeps the values loaded here from marking the form as modified.
		model.setDataChanged(false);
	}

	// 保存视图业务
	protected Long saveViewAndOrgDuty() {
		logger.info("【AbstractOrgViewPlugin】开始执行saveViewAndOrgDuty...");
		long start = System.currentTimeMillis();
		Long pkId = this.getModel().getDataEntity().getLong("id"); //获取id
		// "isAdd" and "pkId" are cached so that showSaveResult can delete a newly created view
		// schema if a later step fails.
		this.getPageCache().put("isAdd", pkId.equals(0L) ? "1" : "0");
		// A zero id means the record is new, so a fresh id is allocated for the custom view
		// entity.
		pkId = pkId.equals(0L) ? DBUtils.getLongId(TCTB_ORG_VIEW_CUSTOM) : pkId;
		this.getPageCache().put("pkId", String.valueOf(pkId));
		//保存视图的数据结构
		OrgApiResult result = this.addViewSchema(pkId);
		// Order matters: deletes, adds and updates are each compared with the snapshot, and the
		// change lists are reset only afterwards. If showSaveResult throws partway through, the
		// earlier steps stay applied and the model is not saved.
		if (result.isSuccess()) {
			//保存或生成数据
			this.deleteOrgStructure(pkId);// 删除融合层结构
			this.addOrgStructure();// 新增融合层结构
			this.updateOrgStructure();// 更新融合层结构
			// 重置缓存
			this.resetKeyCache();
			// 保存当前单据数据对象值
			this.saveModelValue(pkId);// 保存值
			logger.info("【AbstractOrgViewPlugin】结束执行saveViewAndOrgDuty，耗时:" + (System.currentTimeMillis() - start));
		}else{
			//保存失败
			//如果不是"所有组织视图"，且视图下没添加任何组织，则删除最新创建的组织视图
			if(StringUtils.equalsIgnoreCase(getClass().getSimpleName(), OrgViewCustomPlugin.class.getSimpleName())
				&& pkId != 947076820862300160L){
				//查询视图下的组织Id
				List<Long> ids = OrgUnitServiceHelper.getAllOrgByViewId(pkId, true);
				if(ObjectUtils.isEmpty(ids)){
					DeleteServiceHelper.delete(TCTB_ORG_VIEW_CUSTOM,new QFilter[]{new QFilter("id", "=", pkId).and("id", "!=", 947076820862300160L)});
				}
			}
			throw new KDBizException(result.getErrorMsg());
		}
		return pkId;
	}

	// 删除组织结构树
	private void deleteOrgStructure(Long pkId) {
		logger.info("【AbstractOrgViewPlugin】开始执行deleteOrgStructure..");
		long start = System.currentTimeMillis();
		TreeNode currentTree = this.getCachedRoot(VIEW_ROOT);
		TreeNode oldTree = this.getCachedRoot(OLD_VIEW_CACHE);
        List<TreeNode> delete = this.getCacheTree(KEY_DELETENODE);//修改之后存在需要删除的组织实际数据对象
		//比较数据变化，删除树对象时，会把子对象也删除，此处需要过滤掉已删除的子对象
        List<TreeNode> nodeList = new ArrayList<>();
        // Only nodes present in the snapshot and absent from the current tree are deleted, so a
        // node removed and then added back is skipped. The TreeSet collapses repeats by id, which
        // arise because every removal click logs the whole subtree; for example, removing A and
        // then its parent P logs A twice.
        nodeList.addAll(delete.stream().filter(node ->
		                (null != OrgUtils.getTreeNodeById(node.getId(), oldTree)) && (null == OrgUtils.getTreeNodeById(node.getId(), currentTree)))
				        .collect(Collectors.collectingAndThen(
						        Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(TreeNode::getId))), ArrayList::new)));
		//去重在过滤
		nodeList = nodeList.stream().distinct().collect(Collectors.toList());
        if (ObjectUtils.isEmpty(nodeList)) {
			return;
		}
        List<OrgParam> paramList = new ArrayList<>(nodeList.size());
        for (TreeNode treeNode : nodeList) {
			long orgId = Long.parseLong(treeNode.getId());
			OrgParam orgParam = new OrgParam();
			orgParam.setId(orgId);
			orgParam.setDuty(this.getViewSchemaNumber());
            paramList.add(orgParam);
		}
        //删除组织结构
	    OrgUnitServiceHelper.deleteDuty(paramList);//删除组织结构
        // The success flag on each parameter is checked after the service call; the first failure
        // throws before the tax-organization rows are deleted.
        this.showSaveResult(paramList);
        List<Long> orgIds = nodeList.stream().map(node -> Long.valueOf(node.getId())).collect(Collectors.toList());
		//根据树集合删除税务组织架构的数据
        DeleteServiceHelper.delete("bastax_taxorg", new QFilter[]{new QFilter("org", "in", orgIds)});
		logger.info("【AbstractOrgViewPlugin】结束执行deleteOrgStructure，耗时:" + (System.currentTimeMillis() - start));
	}

	// 新增组织结构
	private void addOrgStructure() {
        List<TreeNode> add = this.getCacheTree(KEY_ADDNODE);// 本次视图修改后得到的新增组织
		TreeNode currentTree = this.getCachedRoot(VIEW_ROOT);// 本次视图
		TreeNode oldTree = this.getCachedRoot(OLD_VIEW_CACHE);// 上一次视图
        List<TreeNode> nodeList = new ArrayList<>();
		//过滤
        List<TreeNode> tempAddNode = add.stream().filter(node -> null == OrgUtils.getTreeNodeById(node.getId(), oldTree)).collect(Collectors.toList());
        for (TreeNode node : tempAddNode) {
			TreeNode newNode = OrgUtils.getTreeNodeById(node.getId(), currentTree);
			if (null != newNode && StringUtils.equalsIgnoreCase(node.getId(), newNode.getId())) {
				nodeList.add(newNode);
			}
		}
		nodeList = nodeList.stream().distinct().collect(Collectors.toList());
		List<TreeNode> sortTreeList = new ArrayList<>();
        // The result lists nodes in a pre-order walk of the current tree, so each parent precedes
        // its children in paramList.
        this.sortTreeNode(nodeList, sortTreeList, currentTree);

        if (ObjectUtils.isEmpty(sortTreeList)) {
			return;
		}
        List<OrgParam> paramList = new ArrayList<>(sortTreeList.size());
        for (TreeNode treeNode : sortTreeList) {
			long orgId = Long.parseLong(treeNode.getId());
			OrgParam orgParam = new OrgParam();
			orgParam.setDuty(this.getViewSchemaNumber());
			orgParam.setId(orgId); // 组织id，long型
			orgParam.setAutoMoveSubOrg(false);// 组织承接主体位置是否自动移动
			// An empty parent id is sent as 0.
			orgParam.setParentId(ObjectUtils.isEmpty(treeNode.getParentid()) ? 0L : Long.parseLong(treeNode.getParentid()));
            paramList.add(orgParam);
		}
		// 增加默认的根结构
        if (null == oldTree.getChildren()) {
            this.addDutyRoot(currentTree);
		}
	    logger.info("【AbstractOrgViewPlugin】开始执行OrgUnitServiceHelper.addDuty，参数:" + JSON.toJSONString(paramList));
		long start = System.currentTimeMillis();
	    OrgUnitServiceHelper.addDuty(paramList);
	    logger.info("【AbstractOrgViewPlugin】结束执行OrgUnitServiceHelper.addDuty，耗时:" + (System.currentTimeMillis() - start));
		this.showSaveResult(paramList);
	}

	// 更新组织结构
	private void updateOrgStructure() {
        List<TreeNode> update = this.getCacheTree(KEY_UPDATENODE);// 更新组织节点数据集（根据修改缓存数据的变更而来）
		TreeNode currentTree = this.getCachedRoot(VIEW_ROOT);// 当前树
		TreeNode oldTree = this.getCachedRoot(OLD_VIEW_CACHE);// 上一次树
        List<TreeNode> nodeList = new ArrayList<>();
		// 过滤修改 修改的节点
        List<TreeNode> tempUpdateNode = update.stream().filter(node -> null != OrgUtils.getTreeNodeById(node.getId(), oldTree)).collect(Collectors.toList());
        for (TreeNode node : tempUpdateNode) {
			TreeNode curNode = OrgUtils.getTreeNodeById(node.getId(), currentTree);
			if (null != curNode && StringUtils.equalsIgnoreCase(node.getId(), curNode.getId())) {
				nodeList.add(curNode);
			}
		}
		nodeList = nodeList.stream().distinct().collect(Collectors.toList());
		List<TreeNode> sortTreeList = new ArrayList<>();
        this.sortTreeNode(nodeList, sortTreeList, currentTree);

        if (ObjectUtils.isEmpty(sortTreeList)) {
			return;
		}
	    String schemaNumber = this.getViewSchemaNumber();//获取组织架构编码
        List<OrgParam> paramList = new ArrayList<>(sortTreeList.size());
        for (TreeNode treeNode : sortTreeList) {
			long orgId = Long.parseLong(treeNode.getId());
			OrgParam orgParam = new OrgParam();
			orgParam.setDuty(schemaNumber);
			orgParam.setId(orgId); // 组织id ，long 类型
			orgParam.setParentId(ObjectUtils.isEmpty(treeNode.getParentid()) ? 0L : Long.parseLong(treeNode.getParentid()));
	        paramList.add(orgParam);
		}
		logger.info("【AbstractOrgViewPlugin】开始执行OrgUnitServiceHelper.update，参数:" + JSON.toJSONString(paramList));
		long start = System.currentTimeMillis();
	    OrgUnitServiceHelper.update(paramList);
	    logger.info("【AbstractOrgViewPlugin】结束执行OrgUnitServiceHelper.update，耗时:" + (System.currentTimeMillis() - start));
	    this.showSaveResult(paramList);
	}

	// 下一级孩子节点获取
	private List<TreeNode> getNextLevelChildren(TreeNode parentNode) {
		// Returns the node's own child list rather than a copy, or a new empty list for a leaf.
		List<TreeNode> children = parentNode.getChildren();
		if (children == null || children.size() == 0) {
			return new ArrayList<>();
		}
		return children;
	}

	// 树节点排序
	private void sortTreeNode(List<TreeNode> addNode, List<TreeNode> treeList, TreeNode treeNode) {
		// Walks the descendants of treeNode in pre-order and appends the matching entries from
		// addNode in that order; treeNode itself is never matched. For R[A[C],B] with addNode [B,
		// C], treeList becomes [C, B].
		List<TreeNode> tempChildren = this.getNextLevelChildren(treeNode);
		for (TreeNode tempChild : tempChildren) {
			treeList.addAll(addNode.stream().filter(node -> StringUtils.equalsIgnoreCase(node.getId(), tempChild.getId()))
					.collect(Collectors.toList()));
			this.sortTreeNode(addNode, treeList, tempChild);
		}
	}

	/**
	 * 校验保存结果，失败时删除新建视图并抛出异常
	 */
	private void showSaveResult(List<OrgParam> paramList) {
		// Stops at the first failed parameter. If the view was created in this save ("isAdd" is
		// "1"), its schema is deleted using the cached pkId before the exception; service calls
		// that already succeeded are not undone here.
		for (OrgParam orgParam : paramList) {
			if (!orgParam.isSuccess()) {
		            if (StringUtils.equalsIgnoreCase(this.getPageCache().get("isAdd"), "1")) {
		                List<Long> list = new ArrayList<>();
		                list.add(Long.valueOf(this.getPageCache().get("pkId")));
						OrgUnitServiceHelper.deleteOrgViewSchema(list);
					}
				throw new KDBizException(orgParam.getMsg());
			}
		}
	}
}
