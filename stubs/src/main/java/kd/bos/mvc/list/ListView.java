/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.host.Meta;
import kd.bos.host.Operations;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A list of an entity's records; its plug-ins are the list plug-ins of the entity's metadata. It
 * has a bill list ("billlistap"), a filter panel ("filtercontainerap") with the metadata's
 * "filters" as its columns, and, when the metadata names a tree entity ("group"), a tree
 * ("treeview") over a tree model. Operations run on the selected rows; new opens the bill form
 * under the current tree node, with the list's use org (the current org).
 */
public class ListView extends FormView implements TreeNodeClickListener, SetFilterListener, HyperLinkClickListener {
    private final BillList billList = new BillList();
    private final TreeView treeView = new TreeView();
    private final FilterContainer filterContainer = new FilterContainer();
    private TreeListModel treeModel;
    private final List<IListColumn> listColumns = new ArrayList<>();

    public ListView(ListShowParameter parameter, FormView parent) {
        super(parameter, parent);
        billList.bind("billlistap", this);
        billList.setBillFormId(getBillFormId());
        billList.addSetFilterListener(this);
        billList.addHyperClickListener(this);
        treeView.bind("treeview", this);
        filterContainer.bind("filtercontainerap", this);
        JSONObject meta = Meta.raw(getBillFormId());
        String group = meta == null ? null : meta.getString("group");
        if (group != null) {
            JSONObject groupMeta = Meta.raw(group);
            treeModel = new TreeListModel(group, groupMeta == null ? group : groupMeta.getString("name"));
            treeView.addTreeNodeClickListener(this);
        }
    }

    public String getBillFormId() {
        return ((ListShowParameter) parameter).getBillFormId();
    }

    @Override
    public String getEntityId() {
        return getBillFormId();
    }

    @Override
    protected String pluginsKey() {
        return "listPlugins";
    }

    /** The tree model of a tree list, or null. */
    public TreeListModel getTreeModel() {
        return treeModel;
    }

    /** The columns the list shows. */
    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        switch (key) {
            case "billlistap":
                return (T) billList;
            case "treeview":
                return (T) treeView;
            case "filtercontainerap":
                return (T) filterContainer;
            default:
                return super.getControl(key);
        }
    }

    /** Opens the list: the form events, then its columns, its filter panel, its tree and its rows. */
    @Override
    public FormView open() {
        super.open();
        if (isClosed()) {
            return this;
        }
        JSONObject meta = Meta.raw(getBillFormId());
        JSONObject fields = meta == null ? null : meta.getJSONObject("fields");
        if (fields != null) {
            fields.keySet().forEach(f -> listColumns.add(new ListColumn(f)));
        }
        BeforeCreateListColumnsArgs columnsArgs = new BeforeCreateListColumnsArgs(this, listColumns);
        fireList(p -> p.beforeCreateListColumns(columnsArgs));
        JSONArray filters = meta == null ? null : meta.getJSONArray("filters");
        List<FilterColumn> common = new ArrayList<>();
        List<FilterColumn> scheme = new ArrayList<>();
        List<FilterColumn> fast = new ArrayList<>();
        if (filters != null) {
            for (Object f : filters) {
                common.add(new CommonFilterColumn(f.toString()));
                scheme.add(new FilterColumn(f.toString()));
                fast.add(new FilterColumn(f.toString()));
            }
        }
        FilterContainerInitEvent initEvent = filterContainer.init(common);
        FilterContainerInitArgs filterArgs = new FilterContainerInitArgs(initEvent, scheme, fast);
        fireList(p -> p.filterContainerInit(filterArgs));
        refresh();
        return this;
    }

    /** A list has no record of its own; its plug-ins still get afterCreateNewData. */
    @Override
    protected void loadData() {
        fire(p -> p.afterCreateNewData(new EventObject(this)));
    }

    private void fireList(Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    /** Loads the tree (from the root) and the rows again. */
    public void refresh() {
        if (treeModel != null) {
            refreshNode(TreeListModel.ROOT_ID);
            if (treeView.getTreeState().getFocusNodeId() == null) {
                treeView.focusNode(treeModel.getRoot());
            }
        }
        billList.refresh();
    }

    /** The tree plug-ins hear of the node's refresh, then its children are loaded. */
    private void refreshNode(String nodeId) {
        RefreshNodeEvent e = new RefreshNodeEvent(treeView, nodeId);
        fire(p -> {
            if (p instanceof AbstractTreeListPlugin) {
                ((AbstractTreeListPlugin) p).refreshNode(e);
            }
        });
        treeModel.refreshNode(nodeId);
        treeView.updateNode(treeModel.getRoot());
    }

    /** A click on a tree node: it becomes the current node, the plug-ins hear of it, the node and the rows reload. */
    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        treeModel.setCurrentNodeId(String.valueOf(e.getNodeId()));
        fire(p -> {
            if (p instanceof AbstractTreeListPlugin) {
                ((AbstractTreeListPlugin) p).treeNodeClick(e);
            }
        });
        refreshNode(String.valueOf(e.getNodeId()));
        billList.refresh();
    }

    /** The rows' filters: the list's filter parameter, the current tree node (with the nodes under it), then the plug-ins'. */
    @Override
    public void setFilter(SetFilterEvent e) {
        e.getQFilters().addAll(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
        if (treeModel != null && !TreeListModel.ROOT_ID.equals(treeModel.getCurrentNodeId())) {
            String field = treeModel.getTreeEntity().equals(getBillFormId()) ? "parent" : "group";
            e.getQFilters().add(new QFilter(field, "in", treeModel.getNodeIds((String) treeModel.getCurrentNodeId())));
        }
        fireList(p -> p.setFilter(e));
    }

    /** A link click: the plug-ins hear of it and, unless one cancels, the row's bill opens. */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent e) {
        HyperLinkClickArgs args = new HyperLinkClickArgs(e);
        fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter p = new BillShowParameter();
            p.setFormId(getBillFormId());
            p.setPkId(billList.getCurrentSelectedRowInfo().getPrimaryKeyValue());
            p.setStatus(OperationStatus.EDIT);
            showForm(p);
        }
    }

    /** The rows an export writes, after the plug-ins' afterQueryOfExport. */
    public DynamicObject[] export() {
        billList.refresh();
        DynamicObject[] rows = billList.getRows().toArray(new DynamicObject[0]);
        AfterQueryOfExportEvent e = new AfterQueryOfExportEvent(this, rows);
        fireList(p -> p.afterQueryOfExport(e));
        return rows;
    }

    @Override
    protected void prepare(FormOperate op) {
        op.getListSelectedData().addAll(billList.getSelectedRows());
    }

    /** new opens the bill form (under the current tree node), refresh reloads, the others run on the selected records. */
    @Override
    protected OperationResult doOperation(FormOperate op) {
        String type = op.getType();
        if ("new".equals(type)) {
            BillShowParameter p = new BillShowParameter();
            p.setFormId(getBillFormId());
            p.setStatus(OperationStatus.ADDNEW);
            p.setCustomParam("useorgId", RequestContext.get().getOrgId());
            if (treeModel != null && !TreeListModel.ROOT_ID.equals(treeModel.getCurrentNodeId())) {
                JSONObject parent = new JSONObject();
                parent.put("value", treeModel.getCurrentNodeId());
                p.setCustomParam("tree_parent_id", parent);
            }
            showForm(p);
            return new OperationResult();
        }
        if ("refresh".equals(type)) {
            refresh();
            return new OperationResult();
        }
        if (Operations.onRecords(type)) {
            DynamicObject[] records = BusinessDataServiceHelper.load(op.getListSelectedData().getPrimaryKeyValues(), Meta.type(getBillFormId()));
            OperationResult result = Operations.run(op.getOperateKey(), getBillFormId(), records, op.getOption());
            billList.refresh();
            return result;
        }
        return new OperationResult();
    }
}
