/*
 * Configures the tree list of tax projects: it narrows filters and columns, guards the New and
 * Submit operations, and can pin both the tree and the list to one group passed in as focusNodeId.
 * For users without permission on all orgs, the taxorg.name filter offers only the orgs they may
 * access. The enable field is hidden from every filter panel and from the grid columns. Submit is
 * cancelled when a selected record in group 001 or 002 lacks taxorgan, projectlocation or zsfs.
 * When focusNodeId is present, refreshNode, setFilter, treeNodeClick and afterCreateNewData
 * together keep the tree on that node and the list on that group.
 */
package kd.bamp.bastax.formplugin.taxproject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bamp.bastax.common.util.PermissionUtils;
import kd.bamp.bastax.common.util.StringUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Submit;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.New;
import kd.bos.list.IListColumn;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.StringUtils;

public class TaxprojectList extends AbstractTreeListPlugin {

	private static final String TAXORG = "taxorg.name";


	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		FilterContainerInitEvent contInitEvent = args.getFilterContainerInitEvent();
		List<FilterColumn> commonFilterColumns = contInitEvent.getCommonFilterColumns();

		HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(this.getView());
		// The combo items are replaced only for users lacking all-org permission; other users keep
		// the filter's default items.
		if (!hasPermOrgResult.hasAllOrgPerm()) {
			List<Long> list = hasPermOrgResult.getHasPermOrgs();

			List<ComboItem> combos = new ArrayList<>(32);
			// The permitted org ids are loaded as bos_org records, so each item shows the org name
			// and carries its id as the value.
			DynamicObject[] collection = BusinessDataServiceHelper.load(list.toArray(), MetadataServiceHelper.getDataEntityType("bos_org"));
			for(DynamicObject object : collection){
				ComboItem item = new ComboItem();
				item.setValue(object.getString("id"));
				item.setCaption(new LocaleString(object.getString("name")));

				combos.add(item);
			}

			for (FilterColumn filterColumn : commonFilterColumns) {
				String fieldName = filterColumn.getFieldName();

				// Only the common filter column on taxorg.name, matched case-insensitively,
				// receives these items.
				if (StringUtil.equalsIgnoreCase(fieldName, TAXORG)) {
					CommonFilterColumn filter = (CommonFilterColumn) filterColumn;
					filter.setComboItems(combos);
				}
			}
		}
		// Hiding enable runs for every user and removes it from the scheme, common and fast
		// filters alike; beforeCreateListColumns drops the same field from the grid.
		List<String> hideList = new ArrayList<>();
		hideList.add("enable");

		args.getSchemeFilterColumns().removeIf(column -> hideList.contains(column.getFieldName()));
		args.getCommonFilterColumns().removeIf(column -> hideList.contains(column.getFieldName()));
		args.getFastFilterColumns().removeIf(column -> hideList.contains(column.getFieldName()));

	}

	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		List<String> hideList = new ArrayList<>();
		hideList.add("enable");

		List<IListColumn> listColumns = args.getListColumns();
		// Columns are matched by list field key, so a column bound to enable is removed.
		listColumns.removeIf(column -> hideList.contains(column.getListFieldKey()));
	}

	@Override
	public void initialize() {
		super.initialize();
		// The New, Edit and Delete toolbar buttons are hidden each time the list initializes.
		this.getView().setVisible(false, new String[]{"btnnew"});
		this.getView().setVisible(false, new String[]{"btnedit"});
		this.getView().setVisible(false, new String[]{"btndel"});
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		if (args.getSource() instanceof New) {
			TreeView tree = this.getView().getControl("treeview");
			// New goes ahead only when the focused tree node carries a non-empty parentid;
			// otherwise a tip is shown and the operation is cancelled.
			String parentid = (String) tree.getTreeState().getFocusNode().get("parentid");
			if (StringUtil.isEmpty(parentid)) {
				this.getView().showTipNotification(ResManager.loadKDString("请选择具体税费项目类别。", "TaxprojectList_0", "bamp-bastax-formplugin"));
				args.setCancel(true);
				return;
			}
		} else if (args.getSource() instanceof Submit) {
			ListSelectedRowCollection listSelectRows = args.getListSelectedData();
			// 提交时加载所选数据，检查征收机关、项目所属地、征收方式
			DynamicObject[] objs = BusinessDataServiceHelper.load(listSelectRows.getPrimaryKeyValues(), MetadataServiceHelper.getDataEntityType(((ListView)this.getView()).getBillFormId()));
			if (objs.length > 0) {
				Map<String, String> idMap = new HashMap<>();
				// 如果征收机关、征收方式、项目所属地为空, 提示：提交失败，存在必录字段未维护
				for(DynamicObject obj : objs){
					// Only groups 001 and 002 are checked, case-insensitively; records of any
					// other group, such as 003, submit without this check.
					String groupNumber = obj.getString("group.number");
					// 类别为001、002的数据
					if (("001".equalsIgnoreCase(groupNumber) ||  "002".equalsIgnoreCase(groupNumber))
							&& !(obj.get("taxorgan") != null && !StringUtil.isBlank(obj.getString("projectlocation")) && !StringUtil.isBlank(obj.getString("zsfs")))) {
						// A record fails if taxorgan is null or if projectlocation or zsfs is
						// blank. Keying by primary key lists each record once, by its number.
						idMap.put(String.valueOf(obj.getPkValue()), obj.getString("number"));
					}
				}

				if (idMap.size() > 0) {
					// 取消提交
					args.setCancel(true);
					// The failing numbers are joined with "、", so TP01 and TP02 give "TP01、TP02",
					// in HashMap iteration order rather than selection order. The whole submit is
					// cancelled, including records that pass.
					String msg = String.join("、", idMap.values());
					this.getView().showTipNotification(String.format(ResManager.loadKDString("提交失败，存在必录字段未维护:%s。", "TaxprojectList_1", "bamp-bastax-formplugin"), msg));
				}
			}
		}
	}


	@Override
	public void afterCreateNewData(EventObject e) {
		String focusNodeId = (String) this.getView().getFormShowParameter().getCustomParam("focusNodeId");

		// A focusNodeId passed by the caller triggers a refresh once the list is created, so that
		// refreshNode and setFilter apply it.
		if(StringUtils.isNotEmpty(focusNodeId)){
			this.getView().invokeOperation("refresh");
		}
	}

	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		String focusNodeId = (String) this.getView().getFormShowParameter().getCustomParam("focusNodeId");
		if(StringUtils.isNotEmpty(focusNodeId)){
			// A click on the focus node itself is left alone. A click on any other node is
			// redirected to the focus node, found among the root's direct children only, which is
			// clicked and focused so the tree stays on that group. If the focus id is not found
			// there, the click stands.
			if(focusNodeId.equals(e.getNodeId())){
				return;
			}

			TreeNode node = null;
			for(TreeNode child : this.getTreeModel().getRoot().getChildren()){
				if(focusNodeId.equals(child.getId())){
					node = child;
					break;
				}
			}

			if(node != null){
				TreeView treeview = this.getControl("treeview");
				treeview.treeNodeClick(this.getTreeModel().getRoot().getId(), node.getId());
				treeview.focusNode(node);
			}
		}
	}

	@Override
	public void refreshNode(RefreshNodeEvent e) {
		String focusNodeId = (String) this.getView().getFormShowParameter().getCustomParam("focusNodeId");
		if(StringUtils.isNotEmpty(focusNodeId)){
			this.getTreeModel().getTreeFilter().clear();
			// The tree filter is cleared and replaced, so the tree shows only the node whose id
			// equals focusNodeId. The value must parse as a long, or Long.parseLong throws.
			this.getTreeModel().getTreeFilter().add(new QFilter("id", "=", Long.parseLong(focusNodeId)));
		}
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		String focusNodeId = (String) this.getView().getFormShowParameter().getCustomParam("focusNodeId");
		// 传入焦点节点时，只列出该分组下的数据
		if(StringUtils.isNotEmpty(focusNodeId)){
			// The list shows only records whose group id equals focusNodeId, so "1001" gives the
			// filter group = 1001.
			e.addCustomQFilter(new QFilter("group", "=", Long.parseLong(focusNodeId)));
		}
	}
}
