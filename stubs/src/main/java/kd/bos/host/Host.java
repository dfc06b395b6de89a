/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.FilterContainer;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.workflow.EventServiceHelper;

/** The host's part: what a user does through the host's screens, and no more. */
public final class Host {
    private Host() {
    }

    /** A fresh start: an empty store, the default user and org. */
    public static void reset() {
        Store.clear();
        RequestContext.get().setUserId(1L);
        RequestContext.get().setOrgId(100000L);
        SystemParamServiceHelper.clear();
        EventServiceHelper.clear();
        PermissionServiceHelper.clear();
    }

    /** Sets an app's system parameter for an org (the host's parameter screen). */
    public static void setParameter(String appId, long orgId, String key, Object value) {
        SystemParamServiceHelper.setAppParameter(appId, orgId, key, value);
    }

    /**
     * The host raises an entity event (number "entity.operation", the records' pks as business
     * keys): each event plug-in that an app subscribes to it (events/&lt;number&gt;.json, "plugins")
     * gets it; their answers come back.
     */
    public static List<Object> fireEvent(String eventNumber, String... businessKeys) {
        List<Object> answers = new ArrayList<>();
        EntityEvent evt = new EntityEvent(Store.newId(), eventNumber, List.of(businessKeys));
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("events/" + eventNumber + ".json")) {
            if (in != null) {
                for (Object n : com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("plugins")) {
                    answers.add(((IEventServicePlugin) Plugins.create(String.valueOf(n))).handleEvent(evt));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return answers;
    }

    public static void setUser(long userId) {
        RequestContext.get().setUserId(userId);
    }

    public static void setOrg(long orgId) {
        RequestContext.get().setOrgId(orgId);
    }

    /** Opens a form: a new record when pk is null, else the stored one. */
    public static FormView openForm(String formId, Object pk, Map<String, Object> customParams) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(formId);
        p.setPkId(pk);
        p.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        p.setBillStatus(pk == null ? BillOperationStatus.ADDNEW : BillOperationStatus.EDIT);
        if (customParams != null) {
            p.setCustomParams(customParams);
        }
        return new FormView(p, null).open();
    }

    public static void setValue(FormView view, String key, Object value) {
        view.getModel().setValue(key, value);
    }

    /** Sets a field of an entry row, which becomes the entry's current row. */
    public static void setValue(FormView view, String key, Object value, int row) {
        view.getModel().setCurrentRow(view.getModel().entryOf(key), row);
        view.getModel().setValue(key, value, row);
    }

    public static void click(FormView view, String key) {
        view.getControl(key).click();
    }

    public static OperationResult operate(FormView view, String key) {
        return view.invokeOperation(key);
    }

    /** The user selects rows of an entry grid (the first becomes the focus row). */
    public static void selectEntryRows(FormView view, String entry, int... rows) {
        ((EntryGrid) view.getControl(entry)).selectRows(rows);
    }

    public static void answer(FormView view, MessageBoxResult result) {
        view.answerConfirm(result);
    }

    /** A child form hands data back and closes. */
    public static void closeWith(FormView child, Object data) {
        child.returnDataToParent(data);
        child.close();
    }

    /**
     * Opens the F7 of a basedata field: its list parameter after beforeF7Select, with the custom
     * filters joined to its list filter, or null when a plug-in cancelled it.
     */
    public static ListShowParameter openF7(FormView view, String key, int row) {
        BasedataEdit edit = view.getControl(key);
        if (row >= 0) {
            view.getModel().setCurrentRow(view.getModel().entryOf(key), row);
        }
        IDataEntityProperty prop = view.getModel().getProperty(key);
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_listf7");
        p.setBillFormId(prop instanceof MulBasedataProp ? ((MulBasedataProp) prop).getBaseEntityId() : ((BasedataProp) prop).getBaseEntityId());
        p.setLookUp(true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, prop, row, p);
        for (BeforeF7SelectListener l : edit.getBeforeF7SelectListeners()) {
            l.beforeF7Select(e);
            if (e.isCancel()) {
                return null;
            }
        }
        p.getListFilterParameter().getQFilters().addAll(e.getCustomQFilters());
        return p;
    }

    /** The records that a list shows under its filters. */
    public static DynamicObject[] listRows(ListShowParameter p) {
        return Store.find(p.getBillFormId(), p.getListFilterParameter().getQFilters().toArray(new QFilter[0])).toArray(new DynamicObject[0]);
    }

    /** Picks records in a field's F7: the field takes them, then afterF7Select is fired. */
    public static void pickF7(FormView view, String key, int row, Object... pks) {
        Object value = view.getModel().getProperty(key) instanceof MulBasedataProp ? pks : pks[0];
        if (row >= 0) {
            setValue(view, key, value, row);
        } else {
            setValue(view, key, value);
        }
        BasedataEdit edit = view.getControl(key);
        edit.getAfterF7SelectListeners().forEach(l -> l.afterF7Select(new AfterF7SelectEvent(edit)));
    }

    /** Runs an import of the rows into the form (importType null: the import's default); the log of each row comes back. */
    public static ImportLogger runImport(String formId, String importType, List<JSONObject> rows) {
        return Imports.run(formId, importType, rows);
    }

    /** Opens the list of an entity's records (its list plug-ins from the metadata). */
    public static ListView openList(String entity, Map<String, Object> customParams) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_list");
        p.setBillFormId(entity);
        if (customParams != null) {
            p.setCustomParams(customParams);
        }
        ListView view = new ListView(p, null);
        view.open();
        return view;
    }

    /** In a lookup list shown by a form, the user picks these records and confirms: the list closes with them. */
    public static void pickListRows(FormView list, Object... pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            DynamicObject o = Store.get(((ListView) list).getBillFormId(), pk);
            ListSelectedRow row = new ListSelectedRow(o.getPkValue());
            row.setNumber(o.getString("number"));
            row.setName(o.getString("name"));
            rows.add(row);
        }
        closeWith(list, rows);
    }

    /** The user selects a page of a tab control: it becomes current and tabSelected is fired. */
    public static void selectTab(FormView view, String tabKey, String pageKey) {
        ((Tab) view.getControl(tabKey)).activeTab(pageKey);
    }

    /** The user clicks a shown tree node: it gets the focus and the tree's click listeners get the click. */
    public static void clickTreeNode(FormView view, String treeKey, String nodeId) {
        TreeView tree = view.getControl(treeKey);
        TreeNode node = tree.getNode(nodeId);
        tree.focusNode(node);
        tree.treeNodeClick(node.getParentid(), nodeId);
    }

    /** The user ticks or clears a shown tree node's check box: the tree's check listeners get it. */
    public static void checkTreeNode(FormView view, String treeKey, String nodeId, boolean checked) {
        ((TreeView) view.getControl(treeKey)).treeNodeCheck(nodeId, checked);
    }

    /** The user types the text into a search box and presses enter. */
    public static void search(FormView view, String searchKey, String text) {
        ((Search) view.getControl(searchKey)).enter(text);
    }

    /** The user selects these rows of a list (the rows its next operation runs on). */
    public static void selectRows(FormView list, Object... pks) {
        ((BillList) list.getControl("billlistap")).selectRows(pks);
    }

    /** The user exports a list: the rows as the export writes them. */
    public static DynamicObject[] exportList(ListView list) {
        return list.export();
    }

    /** The user follows the link of a field in the row of that pk in a form's list. */
    public static void clickLink(FormView view, String listKey, String fieldName, Object pk) {
        BillList list = view.getControl(listKey);
        for (int i = 0; i < list.getRows().size(); i++) {
            if (Store.normPk(pk).equals(Store.normPk(list.getRows().get(i).getPkValue()))) {
                list.hyperLinkClick(fieldName, i);
            }
        }
    }

    /**
     * The user searches in a form's filter panel: the quick filters' conditions, the common filters'
     * picks and the scheme's rows, each {"FieldName": [field], "Value": [values]}.
     */
    public static void filterSearch(FormView view, String containerKey, List<QFilter> fastQFilters,
                                    List<Map<String, List<Object>>> customFilter, List<Map<String, List<Object>>> schemeFilter) {
        ((FilterContainer) view.getControl(containerKey)).search(new ArrayList<>(fastQFilters),
                Map.of("customfilter", customFilter, "schemefilter", schemeFilter));
    }
}
