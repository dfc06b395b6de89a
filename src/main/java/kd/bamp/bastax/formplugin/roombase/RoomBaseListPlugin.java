/*
 * Runs a room list page that shows bastax_room rows next to a tree of stages and buildings, with
 * both narrowed by the same taxorg, taxproject and status filters. A filter container search turns
 * these filters into QFilters in click(SearchClickEvent), applies them to the list and serializes
 * them into the page cache. getCustomerFilter and treeNodeClick read them back, so the tree and
 * node clicks follow the last search. afterCreateNewData seeds the org filter before the first
 * tree load. afterDoOperation routes toolbar operations, and closedCallBack reloads the list and
 * tree when an edit form closes.
 */
package kd.bamp.bastax.formplugin.roombase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bamp.bastax.business.roombase.BuildingBusiness;
import kd.bamp.bastax.business.roombase.RoomBusiness;
import kd.bamp.bastax.business.roombase.StageBusiness;
import kd.bamp.bastax.common.constant.StageConstant;
import kd.bamp.bastax.common.util.PermissionUtils;
import kd.bamp.bastax.common.util.SearchUtil;
import kd.bamp.bastax.common.util.StringUtil;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class RoomBaseListPlugin extends AbstractFormPlugin implements HyperLinkClickListener,
		FilterContainerInitListener, TreeNodeClickListener, SearchClickListener, AfterSearchClickListener {
	/**
	 * These operation keys are compared with AfterDoOperationEventArgs.getOperateKey(). The five
	 * keys from DELETE_KEY through UNAUDIT_KEY are the set that isOperateKey accepts and that
	 * getSuccessOperate has messages for.
	 */
	private static final String KEY_IMPORT = "importdata";
	private static final String KEY_EXPORT = "exportlist";
	private static final String IMPORT_DETAILS = "importdetails";
	private static final String EXPORT_DETAILS = "exportdetails";
	private static final String DELETE_KEY = "delete";
	private static final String SUBMIT_KEY = "submit";
	private static final String CANCEL_SUBMIT = "unsubmit";
	private static final String AUDIT_KEY = "audit";
	private static final String UNAUDIT_KEY = "unaudit";
	private static final String KEY_SEARCH = "searchap";
	/**
	 * These are control keys and page-cache keys. Each of the three *FILTER cache entries holds a
	 * JSON-serialized QFilter, or null when the last search did not set that condition.
	 */
	public static final String STAGETREE = "stagetree";
	public static final String BILLLISTAP = "billlistap";
	public static final String TAXORGFILTER = "taxorgfilter";
	public static final String TAXPROJECTFILTER = "taxprojectfilter";
	public static final String STATUSFILTER = "statusfilter";
	
	@Override
	public void initialize() {
		super.initialize();
		//高级过滤监听
		FilterContainer filterContainer = this.getControl("filtercontainerap");
		if(filterContainer != null) {
			filterContainer.setEntityId("bastax_room");
			filterContainer.setBillFormId("bastax_room");
			filterContainer.addFilterContainerInitListener(this);
		}
		
		BillList billList = this.getControl(RoomBaseListPlugin.BILLLISTAP);
		// The permission lookup runs once per initialize and is captured by the listener below, so
		// every list query in this page reuses the same org set.
		HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs("basedata",
				"bastax_room",
				"47150e89000000ac");
		billList.addSetFilterListener(new SetFilterListener(){
			@Override
			public void setFilter(SetFilterEvent setFilterEvent) {
				// Users with all-org permission get no extra condition. Other users have the list
				// limited to their permitted org ids. When that list is empty, the "in" condition
				// matches no rows and a tip asks for view permission.
				if(!hasPermOrgResult.hasAllOrgPerm()) {
					List<Long> list = hasPermOrgResult.getHasPermOrgs();
					QFilter taxorgFilter = new QFilter("taxorg.id","in",list);
					setFilterEvent.getQFilters().add(taxorgFilter);
					if(hasPermOrgResult.getHasPermOrgs().size() == 0) {
						getView().showTipNotification(ResManager.loadKDString("请分配房间基础信息的查看权限。", "RoomBaseListPlugin_0", "bamp-bastax-formplugin", new Object[0]));
					}
				}
			}});
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// A hyperlink on the number column opens the edit form in hyperLinkClick, and tree node
		// clicks refilter the list in treeNodeClick.
		BillList billList = this.getControl(RoomBaseListPlugin.BILLLISTAP);
		billList.addHyperClickListener(this);
		TreeView tree = getView().getControl(STAGETREE);
		tree.addTreeNodeClickListener(this);
		IPageCache pageCache = getPageCache();
		Search sl = this.getControl(RoomBaseListPlugin.KEY_SEARCH);
		IFormView view = getView();
		// Pressing Enter searches the stage tree nodes on their number key through SearchUtil,
		// with the text lowercased and trimmed. Empty text clears the cached _resultlist so that
		// previous/next navigation cannot step through stale matches.
		sl.addEnterListener(new SearchEnterListener() {
			@Override
			public void search(SearchEnterEvent searchEnterEvent) {
				if (!StringUtil.isEmpty(searchEnterEvent.getText())) {
					List<String> dataKey = new ArrayList<>();
					dataKey.add("number");
					SearchUtil.searchMember(searchEnterEvent.getText().toLowerCase().trim(), false, view, pageCache,
							tree, STAGETREE, dataKey);
				}else {
					getPageCache().put("_resultlist",null);
					getView().showTipNotification(ResManager.loadKDString("请输入编码或名称后按回车键", "RoomBaseListPlugin_1", "bamp-bastax-formplugin", new Object[0]));
				}
			}
		});
		// The searchbefore and searchnext buttons step through the matches from the Enter search
		// and are handled in click(EventObject).
		this.addClickListeners(new String[] { "searchbefore", "searchnext" });
		FilterContainer filterContainer = this.getControl("filtercontainerap");
		if(filterContainer != null) {
			// The after-search listener sends filter container searches to
			// click(SearchClickEvent).
			filterContainer.addAfterSearchClickListener(this);
		}
	}


	@Override
	public void filterContainerInit(FilterContainerInitEvent contInitEvent) {
		// Limits the org column dropdown to the orgs the user may view, matching the list
		// condition set in initialize. Combo values are compared as strings, so ids are converted
		// with toString. For example, permitted ids [101, 205] keep only the items whose value is
		// "101" or "205". Users with all-org permission keep the full list.
		CommonFilterColumn cmmOrg = contInitEvent.getFilterColumn("taxorg.number");
		HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs("basedata",
				"bastax_room",
				"47150e89000000ac");
		if(!hasPermOrgResult.hasAllOrgPerm()) {
			List<Long> orgList = hasPermOrgResult.getHasPermOrgs();
			Set<String> orgs = orgList.stream().map(Objects::toString).collect(Collectors.toSet());
			List<ComboItem> items = new ArrayList<>(orgList.size());
			List<ComboItem> comboItems  = cmmOrg.getComboItems();
			for(ComboItem comboItem : comboItems) {
				if(orgs.contains(comboItem.getValue())) {
					items.add(comboItem);
				}
			}
			cmmOrg.setComboItems(items);
		}

	}

	@Override
	public void click(SearchClickEvent searchClickEvent) {
		BillList list = this.getControl(RoomBaseListPlugin.BILLLISTAP);
		// Acts only when the event carries fast filters. That list is extended in place with the
		// custom and scheme conditions and becomes the list's whole query parameter.
		List<QFilter> fastQFilters = searchClickEvent.getFastQFilters();
		if(fastQFilters != null) {
			Map<String,List<Map<String,List<Object>>>> map = searchClickEvent.getFilterValues();
			List<Map<String,List<Object>>> schemelist = map.get("schemefilter");
			List<Map<String,List<Object>>> customlist = map.get("customfilter");
			List<QFilter> commonQFilterList = new ArrayList<>();
			// Each custom entry is a map whose "FieldName" list names the field and whose "Value"
			// list holds the chosen values. Entries with no field name are skipped.
			for(Map<String,List<Object>> customFilter : customlist) {
				List<Object> fieldNames = customFilter.get("FieldName");
				if(fieldNames == null || fieldNames.size() == 0) {
					continue;
				}
				// Org and project ids arrive as text. Blank values are dropped and the rest are
				// parsed to Long, so ["101", "", "205"] becomes [101, 205]. A condition is added
				// only when at least one id remains, so an emptied selection adds no "in"
				// condition.
				if("taxorg.id".equals(fieldNames.get(0)) || "taxproject.id".equals(fieldNames.get(0))) {
					List<Object> ids = customFilter.get("Value");
					List<Long> pkIds = new ArrayList<>();
					for(Object id : ids) {
						if(StringUtils.isNotBlank(id)) {
							pkIds.add(Long.valueOf(id.toString()));
						}
					}
					if(pkIds.size() > 0) {
						QFilter qFilter = new QFilter((String)fieldNames.get(0),"in",pkIds);
						commonQFilterList.add(qFilter);
						
					}
				}else if("status".equals(fieldNames.get(0))){
					List<Object> statusValues = customFilter.get("Value");
					if(statusValues.size() >0 && StringUtils.isNotBlank(statusValues.get(0))) {
						QFilter qFilter = new QFilter("status","in",statusValues);
						commonQFilterList.add(qFilter);
					}
				}
				
			}
			fastQFilters.addAll(commonQFilterList);
			// Saved-scheme conditions are converted by the filter model and appended after the
			// custom ones.
			FilterParameter schemaFilterParameter = searchClickEvent.getFilterModel().getSchemeFilterParameter(schemelist);
			List<QFilter> schemaQFilterList = schemaFilterParameter.getQFilters();
			fastQFilters.addAll(schemaQFilterList);
			list.setQueryFilterParameter(new FilterParameter(fastQFilters, null));
			this.getView().updateView(RoomBaseListPlugin.BILLLISTAP);
			//组织、项目、状态筛选条件放入缓存，供加载树和点击树节点时过滤使用
			boolean isClickStatus = false,isClickTaxOrg = false,isClickTaxProject = false;
			for(QFilter qFilter : commonQFilterList) {
				if("taxorg.id".equals(qFilter.getProperty())) {
					getPageCache().put(RoomBaseListPlugin.TAXORGFILTER, SerializationUtils.toJsonString(qFilter));
					isClickTaxOrg = true;
				}
				if("taxproject.id".equals(qFilter.getProperty())) {
					getPageCache().put(RoomBaseListPlugin.TAXPROJECTFILTER, SerializationUtils.toJsonString(qFilter));
					isClickTaxProject = true;
				}
				if("status".equals(qFilter.getProperty())) {
					getPageCache().put(RoomBaseListPlugin.STATUSFILTER, SerializationUtils.toJsonString(qFilter));
					isClickStatus = true;
				}
			}
			if(!isClickTaxOrg) {
				getPageCache().put(RoomBaseListPlugin.TAXORGFILTER, null);
			}
			if(!isClickTaxProject) {
				getPageCache().put(RoomBaseListPlugin.TAXPROJECTFILTER, null);
			}
			if(!isClickStatus) {
				getPageCache().put(RoomBaseListPlugin.STATUSFILTER, null);
			}
			// The tree is rebuilt last so that it reads the cache entries just written.
			loadStageTree();
		}
	}


	public void click(EventObject evt) {
		// Moves the focus through the cached search matches in the stage tree when the previous or
		// next button is clicked.
		String key = ((Control) evt.getSource()).getKey();
		if ("searchbefore".equals(key) || "searchnext".equals(key)) {
			String[] btns = { "searchbefore", "searchnext" };
			SearchUtil.getLeftOrRight(getPageCache(), getView(), key, (TreeView) getControl(STAGETREE), btns, STAGETREE);
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// The first list view shows only rooms of the current request org. The same condition is
		// cached as the org filter, so the first tree load and node clicks are also limited to
		// that org.
		BillList list = this.getControl(RoomBaseListPlugin.BILLLISTAP);
		if(list != null) {
			//设置默认列表组织过滤
			QFilter qFilter = new QFilter("taxorg.id", "=",RequestContext.get().getOrgId());
			list.setQueryFilterParameter(new FilterParameter(qFilter,null));
			getPageCache().put(RoomBaseListPlugin.TAXORGFILTER, SerializationUtils.toJsonString(qFilter));
		}
		loadStageTree();
	}

	public void treeNodeClick(TreeNodeEvent evt) {
		//树节点点击按楼栋或者分期过滤
		String nodeId = (String) evt.getNodeId();
		BillList list = this.getControl(RoomBaseListPlugin.BILLLISTAP);
		QFilter customerFilter = getCustomerFilter();
		FilterParameter filterParameter = new FilterParameter(customerFilter,null);
		if (nodeId != null && !"-1".equals(nodeId)) {
			String flag = nodeId.split("_")[0];
			Long pkId = Long.valueOf(nodeId.split("_")[1]);
			QFilter qFilter = new QFilter("stage.id","=",pkId);
			if (flag.startsWith("building")) {
				qFilter = new QFilter("building.id","=",pkId);
			}
			filterParameter.getQFilters().add(qFilter);
			getView().setEnable(Boolean.TRUE, new String[] { "addnode" });
			getView().setEnable(Boolean.TRUE, new String[] { "deletenode" });
		} else{
			getView().setEnable(Boolean.FALSE, new String[] { "addnode" });
			getView().setEnable(Boolean.FALSE, new String[] { "deletenode" });
		}
		//状态筛选项
		QFilter statusFilter = null;
		// The status condition comes from the cache written by the last search, so the status
		// filter still applies after a node click.
		String statusFilterCache = getPageCache().get(RoomBaseListPlugin.STATUSFILTER);
		if(!StringUtils.isBlank(statusFilterCache)) {
			statusFilter = SerializationUtils.fromJsonString(statusFilterCache, QFilter.class);
			filterParameter.getQFilters().add(statusFilter);
		}
		
		// This replaces the whole query parameter, so of the last search's conditions only org,
		// project and status carry over into the node-filtered list.
		list.setQueryFilterParameter(filterParameter);
		list.refresh();
		list.clearSelection();
	}

	
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		//点击编码打开房间基础信息维护界面
		if ("number".equals(evt.getFieldName())) {
			BillList list = (BillList)evt.getSource();
			ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
			Long pkId = (Long)currentSelectedRowInfo.getPrimaryKeyValue();
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			showParameter.getOpenStyle().setTargetKey("tabroom");
			showParameter.setFormId("bastax_roombaseedit");
			showParameter.setCustomParam("nodeId", getCurrentNodeId());
			showParameter.setCustomParam("pkId", pkId);
			showParameter.setCloseCallBack(new CloseCallBack(this, "save"));
			getView().showForm(showParameter);
		}
		
	}

	private void loadStageTree() {
		// Builds the tree through StageBusiness using the cached org and project conditions;
		// status is not applied here. It then expands the root and caches the tree's JSON under
		// STAGETREE, the same key that is passed to SearchUtil with the page cache.
		TreeView tree = getView().getControl(STAGETREE);
		QFilter customerFilter = getCustomerFilter();
		TreeNode root = StageBusiness.queryStageTree(customerFilter);
		tree.addNode(root);
		tree.updateNode(root);
		tree.expand(root.getId());
		getPageCache().put(STAGETREE, SerializationUtils.toJsonString(root));
		// The add and delete node buttons are enabled only when a non-root node still has focus
		// after the reload.
		if (tree.getTreeState().getFocusNodeId() != null && !"-1".equals(tree.getTreeState().getFocusNodeId())) {
			getView().setEnable(Boolean.TRUE, new String[] { "addnode" });
			getView().setEnable(Boolean.TRUE, new String[] { "deletenode" });
		} else {
			getView().setEnable(Boolean.FALSE, new String[] { "addnode" });
			getView().setEnable(Boolean.FALSE, new String[] { "deletenode" });
		}
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String key = args.getOperateKey();
		BillList billlistap = this.getControl(RoomBaseListPlugin.BILLLISTAP);
		// Import and export both open the room list dialog. After an import, the list and tree are
		// reloaded so that imported rooms and their stages appear.
		if (KEY_IMPORT.equals(key) || KEY_EXPORT.equals(key)) {
			openTaxMainListform(key);
			if(KEY_IMPORT.equals(key)) {
				billlistap.clearSelection();
				billlistap.refresh();
				loadStageTree();
			}
		} else if (StringUtils.equalsIgnoreCase(key, IMPORT_DETAILS)) {
			viewImportdetails();
		} else if (StringUtils.equalsIgnoreCase(key, EXPORT_DETAILS)) {
			viewExportdetails();
		}else if("addnew".equalsIgnoreCase(key)){
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			showParameter.setFormId("bastax_roombaseedit");
			showParameter.setCustomParam("nodeId", "-1");
			showParameter.setStatus(OperationStatus.ADDNEW);
			showParameter.setCloseCallBack(new CloseCallBack(this, "addnew"));
			getView().showForm(showParameter);
		}else if("edit".equalsIgnoreCase(key)){
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			showParameter.setFormId("bastax_roombaseedit");
			showParameter.setCustomParam("nodeId", getCurrentNodeId());
			showParameter.setStatus(OperationStatus.EDIT);
			showParameter.setCloseCallBack(new CloseCallBack(this, "addnew"));
			getView().showForm(showParameter);
		} else if ("refresh".equalsIgnoreCase(key)) {
			loadStageTree();
			billlistap.refresh();
			billlistap.clearSelection();
		}else if ("deletenode".equalsIgnoreCase(key)){
			// Deleting a node shows a tip when nothing has focus. A stage node is deleted only if
			// it has no buildings, and a building node only if it has no rooms, so the tree has to
			// be emptied from the leaves upward. Each successful delete reloads the tree.
			if(getCurrentNodeId() == null){
				getView().showTipNotification(ResManager.loadKDString("请选择删除的树节点。", "RoomBaseListPlugin_2", "bamp-bastax-formplugin", new Object[0]));
			}else{
				String nodeId = (String) getCurrentNodeId();
				// The id is parsed as in treeNodeClick. Any kind other than "stage" is treated as
				// a building.
				String flag = nodeId.split("_")[0];
				Long pkId = Long.valueOf(nodeId.split("_")[1]);
				DynamicObject[] dynamicObjects = null;
				if ("stage".equals(flag)) {
					dynamicObjects = BuildingBusiness.queryBuildByStageId(pkId);
					if(dynamicObjects!=null && dynamicObjects.length>0){
						getView().showTipNotification(ResManager.loadKDString("该分期下已存在楼栋信息，请先删除楼栋信息。", "RoomBaseListPlugin_3", "bamp-bastax-formplugin", new Object[0]));
					}else{
						DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType(StageConstant.ENTITYNAME),
								new Object[] { pkId });
						loadStageTree();
					}
				} else {
					dynamicObjects = RoomBusiness.queryRoomByBuildingId(pkId);
					if(dynamicObjects!=null && dynamicObjects.length>0){
						getView().showTipNotification(ResManager.loadKDString("该楼栋下已存在房间信息，请先删除房间信息。", "RoomBaseListPlugin_4", "bamp-bastax-formplugin", new Object[0]));
					}else{
						DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType("bastax_building"),new Object[] { pkId });
						loadStageTree();
					}
				}
			}
		}else {
			// The remaining keys are batch operations on the selected rows. With no selection a
			// tip is shown, and keys that isOperateKey rejects are ignored.
			ListSelectedRowCollection selectedRows = billlistap.getSelectedRows();
			if(selectedRows != null && selectedRows.size() != 0) {
				if(isOperateKey(key)) {
					List<Long> pkidList = Arrays.stream(selectedRows.getPrimaryKeyValues())
							.map(x -> (Long) x).collect(Collectors.toList());
					// Loads the full room objects for the selected ids and runs the operation on
					// them. If only some rows succeed, the detailed result is shown. The list
					// refreshes when at least one row succeeded, and the selection is also cleared
					// after a delete because those rows no longer exist.
					DynamicObject[] objects = RoomBusiness.queryRoomByIds(pkidList);
					OperationResult operationResult = OperationServiceHelper.executeOperate(key, "bastax_room", objects,
							OperateOption.create());
					if(operationResult.isSuccess()) {
						getView().showSuccessNotification(getSuccessOperate(key));
					}else {
						getView().showOperationResult(operationResult);
					}
					if(operationResult.getSuccessPkIds().size() > 0) {
						if(DELETE_KEY.equals(key)) {
							billlistap.clearSelection();
						}
						billlistap.refresh();
					}
				}
			}else {
				getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "RoomBaseListPlugin_5", "bamp-bastax-formplugin", new Object[0]));
			}
		}
	}
	
	/**
	 * Maps an operation key to its localized success message. Any key other than the five known
	 * ones yields an empty string.
	 */
	public static String getSuccessOperate(String operateKey) {
		String operateResult = "";
        if(DELETE_KEY.equals(operateKey)) {
        	operateResult = ResManager.loadKDString("删除成功。","RoomBaseListPlugin_6", "bamp-bastax-formplugin", new Object[0]);
        }else if(SUBMIT_KEY.equals(operateKey)){
        	operateResult = ResManager.loadKDString("提交成功。","RoomBaseListPlugin_7", "bamp-bastax-formplugin", new Object[0]);
        }else if(CANCEL_SUBMIT.equals(operateKey)) {
        	operateResult = ResManager.loadKDString("撤销成功。","RoomBaseListPlugin_8", "bamp-bastax-formplugin", new Object[0]);
        }else if(AUDIT_KEY.equals(operateKey)) {
        	operateResult = ResManager.loadKDString("审核成功。","RoomBaseListPlugin_9", "bamp-bastax-formplugin", new Object[0]);
        }else if(UNAUDIT_KEY.equals(operateKey)) {
        	operateResult = ResManager.loadKDString("反审核成功。","RoomBaseListPlugin_10", "bamp-bastax-formplugin", new Object[0]);
        }
		return operateResult;
	}
	
	private boolean isOperateKey(String key) {
		return DELETE_KEY.equals(key) || SUBMIT_KEY.equals(key) || CANCEL_SUBMIT.equals(key) || AUDIT_KEY.equals(key) || UNAUDIT_KEY.equals(key);
	}
	
	/**
	 * Opens bastax_room as a modal bos_list. For export, the current list selection is passed
	 * along as the preselected rows.
	 */
	private void openTaxMainListform(String key) {
		ListShowParameter showParameter = new ListShowParameter();
		showParameter.setFormId("bos_list");
		showParameter.setBillFormId("bastax_room");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCloseCallBack(new CloseCallBack(this, "closeimport"));
		if(KEY_EXPORT.equals(key)) {
			BillList billlistap = this.getControl(RoomBaseListPlugin.BILLLISTAP);
			ListSelectedRowCollection selectedRows = billlistap.getSelectedRows();
			List<Long> pkidList = Arrays.stream(selectedRows.getPrimaryKeyValues())
					.map(x -> (Long) x).collect(Collectors.toList());
			showParameter.setSelectedRows(pkidList.toArray());
		}
		this.getView().showForm(showParameter);
	}
	
	/**
	 * Shows the current user's import log for the room entity in a new tab. sourceobj.number
	 * selects bastax_room, and creator matches the request user id parsed to long.
	 */
	private void viewImportdetails() {
		ListShowParameter listShowParameter = new ListShowParameter();
		listShowParameter.setFormId("bos_list");
		listShowParameter.setBillFormId("bos_importlog");
		listShowParameter.getListFilterParameter().setFilter(new QFilter("sourceobj.number", "=", "bastax_room"));
		listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("creator", "=", Long.parseLong(RequestContext.get().getUserId())));
		listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		listShowParameter.setCloseCallBack(new CloseCallBack(this, "closeimportlog"));
		this.getView().showForm(listShowParameter);
	}
	
	/**
	 * Works like viewImportdetails but shows the export log.
	 */
	private void viewExportdetails() {
		ListShowParameter listShowParameter = new ListShowParameter();
		listShowParameter.setFormId("bos_list");
		listShowParameter.setBillFormId("bos_exportlog");
		listShowParameter.getListFilterParameter().setFilter(new QFilter("sourceobj.number", "=", "bastax_room"));
		listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("creator", "=", Long.parseLong(RequestContext.get().getUserId())));
		listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		listShowParameter.setCloseCallBack(new CloseCallBack(this, "closeexportlog"));
		this.getView().showForm(listShowParameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		// Only the edit form callbacks reload the data and rebuild the tree: "addnew" from add and
		// edit, and "save" from the number hyperlink.
		if ("addnew".equalsIgnoreCase(evt.getActionId()) || "save".equalsIgnoreCase(evt.getActionId())) {
			BillList billlistap = this.getControl(RoomBaseListPlugin.BILLLISTAP);
			billlistap.refreshData();
			loadStageTree();
		}
	}
	


	/**
	 * Returns the "id" of the focused tree node, or null when the tree, its state or its focus
	 * node is missing. Callers split the id as "<kind>_<id>".
	 */
	protected Object getCurrentNodeId() {
		TreeView treeView = getControl(STAGETREE);
		Object nodeId = null;
		if (treeView != null && treeView.getTreeState() != null
				&& treeView.getTreeState().getFocusNode() != null) {
			nodeId = treeView.getTreeState().getFocusNode().get("id");
		}
		return nodeId;
	}

	/**
	 * Joins the cached org and project conditions with and. It returns null when neither is cached
	 * and either one alone when only one is; for example, org in (101) and project in (9) combine
	 * into one filter. Status is left out, and treeNodeClick adds it separately.
	 */
	protected QFilter getCustomerFilter(){
		QFilter customerFilter = null;
		String orgFilterCache = getPageCache().get(RoomBaseListPlugin.TAXORGFILTER);
		if(! StringUtils.isBlank(orgFilterCache)) {
			customerFilter = SerializationUtils.fromJsonString(orgFilterCache,QFilter.class);
		}
		String projectFilterCache = getPageCache().get(RoomBaseListPlugin.TAXPROJECTFILTER);
		if(!StringUtils.isBlank(projectFilterCache)) {
			QFilter taxProjectFilter = SerializationUtils.fromJsonString(projectFilterCache,QFilter.class);
			if(customerFilter == null) {
				customerFilter = taxProjectFilter;
			}else {
				customerFilter.and(taxProjectFilter);
			}
		}
		return customerFilter;
	}

	

}
