/*
 * Drives a three-tab editor for stages, buildings and rooms. The stage tab embeds a stage bill,
 * and the building and room tabs each pair a tree with an embedded bill in a container beside it.
 * The current selection is a node id of the form flag_id, such as "building_45", kept in the page
 * cache. The tree loaders resolve that id to its stage, rebuild the tree, then raise a node click
 * so treeNodeClick opens the matching bill. Successful outer operations go from afterDoOperation
 * to doOperateKey, which saves through the embedded bill's cached page id or deletes through the
 * operation service, then reloads the tab.
 */
package kd.bamp.bastax.formplugin.roombase;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bamp.bastax.business.roombase.BuildingBusiness;
import kd.bamp.bastax.business.roombase.RoomBusiness;
import kd.bamp.bastax.business.roombase.StageBusiness;
import kd.bamp.bastax.common.constant.StageConstant;
import kd.bamp.bastax.common.util.StringUtil;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 楼盘房间维护界面
 */
public class RoomBaseEditPlugin extends AbstractFormPlugin implements TabSelectListener, TreeNodeClickListener {

	/**
	 * Operation key that deletes the focused building or room node; getSuccessOperate also maps it
	 * to the delete message.
	 */
	public static final String DELETETREENODE = "deletetreenode";

	/**
	 * Operation key for add mode; doOperateKey stores it as the "key" custom param, which
	 * treeNodeClick reads to open a blank child bill.
	 */
	public static final String ADDTREENODE = "addtreenode";

	public static final String TABAP = "tabap";

	public static final String BUILDINGTREE = "buildingtree";

	public static final String ROOMTREE = "roomtree";

	public static final String STAGE = "stage";

	/**
	 * Custom param carrying a room id when the editor is opened on a room; loadStageForm maps it
	 * to that room's stage.
	 */
	public static final String PK_ID = "pkId";

	/**
	 * Separator between a node's flag and its record id, so "room_9" splits into "room" and "9".
	 */
	public static final String REGEX = "_";

	public static final String TAXPROJECT = "taxproject";

	public static final String TAXORG = "taxorg";

	public static final String ROOM = "room";

	public static final String BUILDING = "building";

	public static final String TABSTAGE = "tabstage";

	public static final String TABBUILDING = "tabbuilding";

	public static final String TABROOM = "tabroom";

	public static final String SAVE = "save";

	public static final String DELETE = "delete";

	public static final String EDIT = "edit";

	/**
	 * Custom param with the node id the editor was opened from, such as "stage_12" or "-1".
	 */
	public static final String NODE_ID = "nodeId";

	public static final String BUILDINGCONTAINER = "buildingcontainer";

	public static final String ROOMCONTAINER = "roomcontainer";

	/**
	 * Page-cache key for the selected node id; clicks, saves, deletes and tree reloads all rewrite
	 * it.
	 */
	public static final String CURRENT_NODE_ID = "currentNodeId";

	/**
	 * Operation key that only reloads the current tab's tree; it produces no operation result, so
	 * no notification follows.
	 */
	private static final String REFRESH = "refresh";

	/**
	 * 界面首页加载
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		// 打开标签
		// stage_分期id

		// building_楼栋id
		// room_房间id
		String nodeId = (String) showParameter.getCustomParam(NODE_ID);
		// A room id means the editor was opened on a room; otherwise the node id decides the
		// starting tab.
		Long pkId = (Long) showParameter.getCustomParam(PK_ID);
		if (pkId == null) {
			this.getPageCache().put(CURRENT_NODE_ID, nodeId);
			// A real node id starts on the building tab for a building node and on the stage bill
			// for any other flag.
			if (StringUtil.isNotBlank(nodeId) && !"-1".equals(nodeId)) {
				String[] values = nodeId.split(REGEX);
				String flag = values[0];
				if (BUILDING.equalsIgnoreCase(flag)) {
					// Runs after the node id is cached above, because loadBuildTree reads it from
					// the page cache.
					this.loadBuildTree(null);
					Tab tab = this.getView().getControl(TABAP);
					tab.activeTab(TABBUILDING);
				} else {
					this.loadStageForm(TABSTAGE, showParameter.getStatus());
				}
			} else {
				// Building and room tabs stay disabled until doOperateKey enables them after a
				// successful save in add mode.
				this.getView().setEnable(Boolean.FALSE, new String[] { TABBUILDING });
				this.getView().setEnable(Boolean.FALSE, new String[] { TABROOM });
				this.loadStageForm(TABSTAGE, showParameter.getStatus());
			}
		} else {
			// Stored as a room node so the tree loaders can resolve the room's building and stage
			// from it.
			this.getPageCache().put(CURRENT_NODE_ID, ROOM + REGEX + pkId);
			Tab tab = this.getView().getControl(TABAP);
			tab.activeTab(TABROOM);

		}

	}

	/**
	 * 注册监听器
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Tab tab = this.getView().getControl(TABAP);
		tab.addTabSelectListener(this);

		TreeView buildingtree = this.getView().getControl(BUILDINGTREE);
		buildingtree.addTreeNodeClickListener(this);

		TreeView roomtree = this.getView().getControl(ROOMTREE);
		roomtree.addTreeNodeClickListener(this);
	}

	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		// 当前节点
		String nodeId = (String) evt.getNodeId();
		// Cached first so later saves, deletes and reloads start from this node, including clicks
		// raised by the tree loaders themselves.
		this.getPageCache().put(CURRENT_NODE_ID, nodeId);
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		TreeView treeView = (TreeView) evt.getSource();

		if (BUILDINGTREE.equalsIgnoreCase(treeView.getKey())) {
			Map<String, Object> params = new HashMap<>(4);
			Long pkId = (Long) showParameter.getCustomParam(PK_ID);
			//树形面板加载的都是楼栋数据
			if (StringUtil.isNotEmpty(nodeId)) {
				// Node ids are expected as flag_id; values[1] is the record id used for the
				// lookups below.
				String[] values = nodeId.split(REGEX);
				// 节点标识
				String flag = values[0];
				// 节点id
				String billId = values[1];
				//设置删除按钮不可用
				this.getView().setEnable(Boolean.FALSE, new String[] { "deletebuildingnode" });
				// doOperateKey sets "key" to addtreenode when the user adds a node, so stage
				// clicks then open a blank building.
				String key = (String) showParameter.getCustomParam("key");

				//无论树形面板是什么节点，动态面板一直可见
				this.getView().setVisible(Boolean.TRUE, new String[] { BUILDINGCONTAINER });
				if (STAGE.equalsIgnoreCase(flag)) {

					//新增时点击分期节点加载新增楼栋界面，否则隐藏动态面板
					if (ADDTREENODE.equals(key) || OperationStatus.ADDNEW.equals(showParameter.getStatus())) {

						// Prefills the new building, e.g. clicking "stage_5" in add mode passes
						// stage 5 with stage 5's tax organisation and tax project ids.
						params.put(STAGE, Long.valueOf(billId));
						DynamicObject stage = StageBusiness.queryStageById(Long.valueOf(billId));
						params.put(TAXORG, stage.getLong("taxorg.id"));
						params.put(TAXPROJECT, stage.getLong("taxproject.id"));
						// A null id makes loadBuildForm open the bill in ADDNEW status.
						pkId = null;
						this.loadBuildForm(pkId, params, BUILDINGCONTAINER, showParameter.getStatus());
					} else {
						// Outside add mode a stage node has no bill of its own on this tab.
						this.getView().setVisible(Boolean.FALSE, new String[] { BUILDINGCONTAINER });
					}

				} else if (BUILDING.equalsIgnoreCase(flag)) {
					// 楼栋树形节点
					pkId = Long.valueOf(billId);
					// 楼栋节点点击可删除楼栋
					this.getView().setEnable(Boolean.TRUE, new String[] { "deletebuildingnode" });

					// An existing building is opened by id with the outer form's status and no
					// prefilled params.
					this.loadBuildForm(pkId, params, BUILDINGCONTAINER, showParameter.getStatus());
				}
			}

		} else if (ROOMTREE.equalsIgnoreCase(treeView.getKey())) {

			Map<String, Object> params = new HashMap<>(4);
			Long pkId = (Long) showParameter.getCustomParam(PK_ID);
			if (StringUtil.isNotEmpty(nodeId)) {
				String[] values = nodeId.split(REGEX);
				String flag = values[0];
				String billId = values[1];
				// Delete is enabled again only for room nodes, and add is disabled only for stage
				// nodes.
				this.getView().setEnable(Boolean.FALSE, new String[] { "deleteroomnode" });
				this.getView().setEnable(Boolean.TRUE, new String[] { "addroomnode" });
				String key = (String) showParameter.getCustomParam("key");
				this.getView().setVisible(Boolean.TRUE, new String[] { ROOMCONTAINER });
				if (BUILDING.equalsIgnoreCase(flag)) {
					//新增时点击楼栋节点加载新增房间界面，否则隐藏动态面板
					if (ADDTREENODE.equals(key) || OperationStatus.ADDNEW.equals(showParameter.getStatus())) {
						// A new room inherits building, stage, tax organisation and tax project
						// from the clicked building.
						DynamicObject building = BuildingBusiness.queryBuildById(Long.valueOf(billId));
						params.put(BUILDING, Long.valueOf(billId));
						params.put(STAGE, building.getLong("stage.id"));
						params.put(TAXORG, building.getLong("taxorg.id"));
						params.put(TAXPROJECT, building.getLong("taxproject.id"));
						pkId = null;
						this.loadRoomForm(pkId, params, showParameter.getStatus());
					} else {
						this.getView().setVisible(Boolean.FALSE, new String[] { ROOMCONTAINER });
					}
				} else if (ROOM.equalsIgnoreCase(flag)) {

					//节点点击可删除房间
					pkId = Long.valueOf(billId);
					this.getView().setEnable(Boolean.TRUE, new String[] { "deleteroomnode" });
					this.loadRoomForm(pkId, params, showParameter.getStatus());
				} else if (STAGE.equals(flag)) {
					// A stage node can neither show a room bill nor add rooms directly.
					this.getView().setVisible(Boolean.FALSE, new String[] { ROOMCONTAINER });
					this.getView().setEnable(Boolean.FALSE, new String[] { "addroomnode" });
				}
			}

		}

	}

	/**
	 * 控制楼盘编辑左侧操作按钮是否可用
	 */
	@Override
	public void tabSelected(TabSelectEvent event) {
		String subTabKey = event.getTabKey();
		switch (subTabKey) {
		case TABSTAGE:
			// The delete and edit buttons act on the stage bill, so they are visible only on the
			// stage tab.
			this.getView().setVisible(Boolean.TRUE, new String[]{"btndel"});
			this.getView().setVisible(Boolean.TRUE, new String[]{"edit"});
			this.loadStageForm(TABSTAGE, this.getView().getFormShowParameter().getStatus());
			break;
		case TABBUILDING:
			this.getView().setVisible(Boolean.FALSE, new String[]{"btndel"});
			this.getView().setVisible(Boolean.FALSE, new String[]{"edit"});
			// A null key rebuilds the whole tree and selects the node resolved from the cache.
			this.loadBuildTree(null);
			break;
		case TABROOM:
			this.getView().setVisible(Boolean.FALSE, new String[]{"btndel"});
			this.getView().setVisible(Boolean.FALSE, new String[]{"edit"});
			this.loadRoomTree(null);
			break;
		default:
			break;
		}

	}

	/**
	 * 操作成功后按当前选项卡处理
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// Only successful outer operations are routed; a failed or missing result leaves the tabs
		// untouched.
		if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
			Tab tab = this.getView().getControl(TABAP);
			// The active tab decides which embedded bill or tree the operation key applies to.
			String tabName = tab.getCurrentTab();
			this.doOperateKey(tabName, args.getOperateKey());

		}

	}

	/**
	 * 按选项卡对右侧表单页面执行保存、删除等操作
	 */

	private void doOperateKey(String tabName, String key) {
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		Long pkId = null;
		OperationResult operationResult = null;
		// Used as the title when a failed result is shown at the end.
		String operateName = "";

		//分期，楼栋，房间的新增修改删除，都需要刷新树形面板
		switch (tabName) {
		case TABSTAGE:
			if (SAVE.equals(key)) {
				operateName = ResManager.loadKDString("保存", "RoomBaseEditPlugin_4", "bamp-bastax-formplugin");

				// Save runs on the embedded stage bill, found through the page id that
				// loadStageForm cached.
				operationResult = this.getView().getView(this.getPageCache().get("stagepageid")).invokeOperation(key);
				if (operationResult.getSuccessPkIds().size() > 0) {
					Object newPkId = operationResult.getSuccessPkIds().get(0);
					// After the first save of a new stage, the building tab opens and the cache
					// points at the new stage, e.g. "stage_88", so the building tree can load.
					if (OperationStatus.ADDNEW.equals(showParameter.getStatus())) {
						this.getView().setEnable(Boolean.TRUE, new String[] { TABBUILDING });
						this.getPageCache().put(CURRENT_NODE_ID, STAGE + REGEX + newPkId);
					}
				}

			} else {
				//删除分期
				if (DELETE.equals(key)) {
					List<Long> pkidList = new ArrayList<>();
					// The stage shown on the tab: the current node's stage, as loadStageForm finds it.
					pkId = StageBusiness.queryStageByNodeId(this.getPageCache().get(CURRENT_NODE_ID)).getLong("id");
					pkidList.add(pkId);
					DynamicObject[] objects = StageBusiness.queryStageByIds(pkidList);
					//判断该分期下是否创建楼栋
					DynamicObject[] buildings = BuildingBusiness.queryBuildByStageId(pkId);
					// Any building under the stage blocks the delete and returns before the stage
					// bill is closed.
					if (buildings != null && buildings.length > 0) {
						this.getView()
								.showErrorNotification(ResManager.loadKDString("该分期下已存在楼栋信息，请先删除楼栋信息。",
										"RoomBaseEditPlugin_0", "bamp-bastax-formplugin"));
						return;
					}
					// The embedded bill is closed before the stage record is deleted through the
					// operation service.
					this.getView().getView(this.getPageCache().get("stagepageid")).close();
					operateName = ResManager.loadKDString("删除", "RoomBaseEditPlugin_5", "bamp-bastax-formplugin");

					operationResult = OperationServiceHelper.executeOperate(key, StageConstant.ENTITYNAME, objects,
							OperateOption.create());
				}

			}

			break;
		case TABBUILDING:
			TreeView tree = this.getView().getControl(BUILDINGTREE);
			// Building delete works on the focused tree node, not on the cached node id.
			String focusNodeId = tree.getTreeState().getFocusNodeId();
			IFormView buildingView = this.getView().getView(this.getPageCache().get("buildingpageid"));
			if (SAVE.equals(key)) {
				if (buildingView != null) {
					operateName = ResManager.loadKDString("保存", "RoomBaseEditPlugin_4", "bamp-bastax-formplugin");

					operationResult = buildingView.invokeOperation(key);
					// Only a save that returns an id moves the cache to the new building; in add
					// mode it also opens the room tab.
					if (operationResult.getSuccessPkIds().size() > 0) {
						if (OperationStatus.ADDNEW.equals(showParameter.getStatus())) {
							this.getView().setEnable(Boolean.TRUE, new String[] { TABROOM });
						}
						Object newPkId = operationResult.getSuccessPkIds().get(0);
						//创建完成之后，当前节点应该设置完楼栋节点
						this.getPageCache().put(CURRENT_NODE_ID, BUILDING + REGEX + newPkId);
					}

				}

			} else if (ADDTREENODE.equals(key)) {
				// Written onto the outer form's show parameter so later node clicks still see add
				// mode; ADDNEW status has the same effect there.
				showParameter.setCustomParam("key", key);
				showParameter.setStatus(OperationStatus.ADDNEW);
				// With this key loadBuildTree keeps the stage node selected instead of jumping to
				// its first building, and does not focus it.
				this.loadBuildTree(key);

			} else if (DELETETREENODE.equals(key)) {
				if (buildingView != null) {
					// Closes the embedded building bill before the selected record is checked and
					// deleted.
					buildingView.close();
				}
				List<Long> pkidList = new ArrayList<>();
				// With no focused node nothing is deleted and the result stays null, so no message
				// is shown.
				if (StringUtil.isNotEmpty(focusNodeId)) {
					String[] values = focusNodeId.split(REGEX);
					pkId = Long.valueOf(values[1]);
					pkidList.add(pkId);
					DynamicObject[] objects = BuildingBusiness.queryBuildByIds(pkidList);
					//判断该楼栋下是否存在房间
					DynamicObject[] rooms = RoomBusiness.queryRoomByBuildingId(pkId);
					// Any room under the building blocks the delete with an error.
					if (rooms != null && rooms.length > 0) {
						this.getView()
								.showErrorNotification(ResManager.loadKDString("该楼栋下已存在房间信息，请先删除房间信息。",
										"RoomBaseEditPlugin_1", "bamp-bastax-formplugin"));
						return;
					}

					operateName = ResManager.loadKDString("删除树节点", "RoomBaseEditPlugin_6", "bamp-bastax-formplugin");

					// After this delete, the reload below finds the building gone and falls back
					// to the focused node's parent.
					operationResult = OperationServiceHelper.executeOperate("delete", "bastax_building", objects,
							OperateOption.create());
				}
			} else if (REFRESH.equals(key)) {
				this.loadBuildTree(key);
			}

			break;
		case TABROOM:
			TreeView roomTree = this.getView().getControl(ROOMTREE);
			IFormView roomView = this.getView().getView(this.getPageCache().get("roompageid"));
			if (SAVE.equals(key)) {
				if (roomView != null) {
					operateName = ResManager.loadKDString("保存", "RoomBaseEditPlugin_4", "bamp-bastax-formplugin");

					operationResult = roomView.invokeOperation(key);
					if (operationResult.getSuccessPkIds().size() > 0) {
						Object newPkId = operationResult.getSuccessPkIds().get(0);
						this.getPageCache().put(CURRENT_NODE_ID, ROOM + REGEX + newPkId);
					}
				}

			} else if (ADDTREENODE.equals(key)) {
				// Room add mode sets only the key, not ADDNEW status as on the building tab.
				showParameter.setCustomParam("key", key);
				this.loadRoomTree(key);

			} else if (DELETETREENODE.equals(key)) {
				if (roomView != null) {
					roomView.close();
				}
				List<Long> pkidList = new ArrayList<>();
				String nodeId = roomTree.getTreeState().getFocusNodeId();
				// Record id of the focused node, e.g. "room_9" gives 9.
				pkId = Long.valueOf(nodeId.split(REGEX)[1]);
				pkidList.add(pkId);
				DynamicObject[] objects = RoomBusiness.queryRoomByIds(pkidList);
				// Moving the cache to the parent building makes the reload after delete land on
				// that building instead of the removed room.
				if (nodeId.startsWith(ROOM)) {
					String buildingId = (String) roomTree.getTreeState().getFocusNode().get("parentid");
					this.getPageCache().put(CURRENT_NODE_ID, buildingId);

				}
				operateName = ResManager.loadKDString("删除树节点", "RoomBaseEditPlugin_6", "bamp-bastax-formplugin");

				operationResult = OperationServiceHelper.executeOperate("delete", "bastax_room", objects,
						OperateOption.create());

			} else if (REFRESH.equals(key)) {
				this.loadRoomTree(key);
			}

		}
		// Null when no operation ran, as for add, refresh or a save without an embedded bill;
		// those cases end here silently.
		if (operationResult != null) {
			if (operationResult.isSuccess()) {
				this.getView().showSuccessNotification(getSuccessOperate(key));
				if (TABBUILDING.equals(tabName)) {
					this.loadBuildTree(key);
				} else if (TABROOM.equals(tabName)) {
					this.loadRoomTree(key);
				} else if (TABSTAGE.equals(tabName)) {
					// After a stage save or delete, the stage bill is reopened in EDIT status for
					// the cached node.
					this.loadStageForm(TABSTAGE, OperationStatus.EDIT);

				}
			} else {
				this.getView().showOperationResult(operationResult, operateName);
			}

		}

	}

	/**
	 * Maps an operation key to its success text: both delete keys give the delete message, save
	 * gives the save message, any other key an empty string.
	 */
	public static String getSuccessOperate(String operateKey) {
		String operateResult = "";
		if (DELETETREENODE.equals(operateKey) || DELETE.equals(operateKey)) {
			operateResult = ResManager.loadKDString("删除成功。", "RoomBaseEditPlugin_2", "bamp-bastax-formplugin");
		} else if (SAVE.equals(operateKey)) {
			operateResult = ResManager.loadKDString("保存成功。", "RoomBaseEditPlugin_3", "bamp-bastax-formplugin");
		}
		return operateResult;
	}

	/**
	 * 打开分期界面
	 */
	private void loadStageForm(String targetKey, OperationStatus status) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		BillShowParameter showParameter = new BillShowParameter();
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getOpenStyle().setTargetKey(targetKey);
		showParameter.setFormId("bastax_stage");
		showParameter.setCustomParam("operation", "doadd");
		String nodeId = this.getPageCache().get(CURRENT_NODE_ID);
		Long pkId = (Long) formShowParameter.getCustomParam(PK_ID);
		// A room id overrides the cached node, e.g. room 9 whose stage is 4 gives "stage_4".
		if (pkId != null) {
			DynamicObject roomObj = RoomBusiness.queryRoomById(pkId);
			if (roomObj != null) {
				nodeId = STAGE + REGEX + roomObj.getLong("stage.id");
			}
		}

		DynamicObject stageObj = StageBusiness.queryStageByNodeId(nodeId);
		// Only a stage found from the node id is loaded by pk id.
		if (stageObj != null) {
			showParameter.setPkId(stageObj.getLong("id"));
		}

		showParameter.setStatus(status);
		// doOperateKey finds the embedded stage bill through this cached page id.
		this.getPageCache().put("stagepageid", showParameter.getPageId());
		showParameter.setCloseCallBack(new CloseCallBack(this, "addnew"));
		this.getView().showForm(showParameter);
	}

	/**
	 * 加载楼栋树形结构
	 */
	private void loadBuildTree(String key) {

		// The cached id must be set before this call; it is rewritten at the end to the node that
		// ends up selected.
		String nodeId = this.getPageCache().get(CURRENT_NODE_ID);
		TreeView tree = this.getView().getControl(BUILDINGTREE);
		// A room node is mapped to its building, e.g. "room_9" in building 3 becomes "building_3".
		if (nodeId.startsWith(ROOM)) {
			DynamicObject roomObj = RoomBusiness.queryRoomById(Long.valueOf(nodeId.split(REGEX)[1]));
			if (roomObj != null) {
				nodeId = BUILDING + REGEX + roomObj.getLong("building.id");
			}

		} else if (nodeId.startsWith(BUILDING)) {
			DynamicObject buildingObj = BuildingBusiness.queryBuildById(Long.valueOf(nodeId.split(REGEX)[1]));
			// A building that no longer exists, as after a delete, is replaced by the focused
			// node's parent id.
			if (buildingObj == null) {
				nodeId = (String) tree.getTreeState().getFocusNode().get("parentid");
			}
		}
		// The stage is resolved from whichever node id remains and its tree is rebuilt; with no
		// stage nothing is loaded.
		DynamicObject stageObj = StageBusiness.queryStageByNodeId(nodeId);
		if (stageObj != null) {
			// 说明是分期分支树形结构
			TreeNode root = BuildingBusiness.queryBuildTree(stageObj.getLong("id"));
			tree.addNode(root);

			TreeNode buildingNode = root.getTreeNode(nodeId);
			// A stage node moves to its first building unless in add mode, where the stage stays
			// selected so the click opens a blank building.
			if (nodeId.startsWith(STAGE) && buildingNode.getChildren().size() > 0
					&& !ADDTREENODE.equals(key)) {
				buildingNode = buildingNode.getChildren().get(0);
			}
			// Full update for no key, save, or a non-building node; otherwise, e.g. refresh on
			// "building_3", only the parent subtree is updated and expanded and the selection
			// moves to that parent.
			if (StringUtils.isEmpty(key) || SAVE.equals(key) || !nodeId.startsWith(BUILDING)) {
				tree.updateNode(root);
			} else {
				buildingNode = root.getTreeNode(buildingNode.getParentid());
				tree.updateNode(buildingNode);
				tree.expand(buildingNode.getId());
			}
			// In add mode no node is focused.
			if (!ADDTREENODE.equals(key)) {
				tree.focusNode(buildingNode);
			}
			this.getPageCache().put(CURRENT_NODE_ID, buildingNode.getId());
			// Raises a click so treeNodeClick loads the bill that matches the selected node.
			tree.treeNodeClick(buildingNode.getParentid(), buildingNode.getId());
		}

	}

	/**
	 * 加载楼栋界面
	 */
	private void loadBuildForm(Long pkId, Map<String, Object> params, String targetKey, OperationStatus status) {

		BillShowParameter showParameter = new BillShowParameter();
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getOpenStyle().setTargetKey(targetKey);
		showParameter.setFormId("bastax_building");
		showParameter.setCustomParams(params);
		// An id opens the existing building with the caller's status; no id opens a new one.
		if (pkId != null) {
			showParameter.setPkId(pkId);
			showParameter.setStatus(status);
		} else {
			showParameter.setStatus(OperationStatus.ADDNEW);
		}
		showParameter.setCloseCallBack(new CloseCallBack(this, "addnew"));
		this.getView().showForm(showParameter);
		// doOperateKey uses this page id to save through or close the embedded building bill.
		this.getPageCache().put("buildingpageid", showParameter.getPageId());

	}

	/**
	 * 加载房间信息树形列表界面
	 */
	private void loadRoomTree(String key) {
		String nodeId = this.getPageCache().get(CURRENT_NODE_ID);
		TreeView tree = this.getView().getControl(ROOMTREE);
		// treeId only locates the stage; nodeId stays the node to select.
		String treeId = nodeId;

		// A room maps to its building; if the room is gone, as after a delete, the focused node's
		// parent id is used.
		if (nodeId.startsWith(ROOM)) {
			DynamicObject roomObj = RoomBusiness.queryRoomById(Long.valueOf(nodeId.split(REGEX)[1]));
			if (roomObj != null) {
				treeId = BUILDING + REGEX + roomObj.getLong("building.id");
			} else {

				treeId = (String) tree.getTreeState().getFocusNode().get("parentid");

			}
		}
		DynamicObject stageObj = StageBusiness.queryStageByNodeId(treeId);
		if (stageObj != null) {
			// 说明是分期分支树形结构
			TreeNode root = RoomBusiness.queryRoomTree(stageObj.getLong("id"));
			tree.addNode(root);
			TreeNode buildingNode = root.getTreeNode(nodeId);
			// Stage and building nodes move to their first child unless in add mode, so
			// "building_3" with rooms selects its first room.
			if (!nodeId.startsWith(ROOM) && buildingNode.getChildren().size() > 0
					&& !ADDTREENODE.equals(key)) {
				buildingNode = buildingNode.getChildren().get(0);
			}
			// A key other than save on a room node updates only the parent building's subtree and
			// moves the selection to that building.
			if (StringUtils.isEmpty(key) || SAVE.equals(key) || !nodeId.startsWith(ROOM)) {
				tree.updateNode(root);
			} else {
				tree.focusNode(buildingNode);
				buildingNode = root.getTreeNode(buildingNode.getParentid());
				tree.updateNode(buildingNode);
				tree.expand(buildingNode.getId());
			}
			// Unlike the building tree, the selection is focused in add mode too.
			tree.focusNode(buildingNode);

			this.getPageCache().put(CURRENT_NODE_ID, buildingNode.getId());
			// The raised click opens the room bill, or in add mode a blank one under the selected
			// building.
			tree.treeNodeClick(buildingNode.getParentid(), buildingNode.getId());
		}
	}

	/**
	 * 加载房间界面
	 */
	private void loadRoomForm(Long pkId, Map<String, Object> params, OperationStatus status) {
		BillShowParameter showParameter = new BillShowParameter();
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getOpenStyle().setTargetKey(ROOMCONTAINER);
		showParameter.setFormId("bastax_room");
		showParameter.setCustomParams(params);
		if (pkId != null) {
			showParameter.setPkId(pkId);
			showParameter.setStatus(status);
		} else {
			showParameter.setStatus(OperationStatus.ADDNEW);
		}

		// 如果点击的是左侧删除按钮，单据界面只读。
		if (params.get(DELETE) != null) {
			showParameter.setStatus(OperationStatus.VIEW);
		}
		this.getView().showForm(showParameter);

		showParameter.setCloseCallBack(new CloseCallBack(this, "addnew"));
		// Cached for doOperateKey to save through or close the embedded room bill.
		this.getPageCache().put("roompageid", showParameter.getPageId());

	}

}
