/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.New;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Meta;
import kd.bos.host.Operations;
import kd.bos.host.PageCache;
import kd.bos.host.Plugins;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.list.ListView;

/**
 * A form's view: its plug-ins (from the metadata), model, controls, page cache, child forms, and what
 * it shows the user (notifications, the confirms waiting for an answer, in the order shown).
 */
public class FormView implements IFormView {
    private static final Map<String, FormView> PAGES = new HashMap<>();
    private static final Map<String, String> KINDS = Map.ofEntries(
            Map.entry("button", "kd.bos.form.control.Button"),
            Map.entry("entry", "kd.bos.form.control.EntryGrid"),
            Map.entry("tab", "kd.bos.form.container.Tab"),
            Map.entry("container", "kd.bos.form.container.Container"),
            Map.entry("tree", "kd.bos.form.control.TreeView"),
            Map.entry("search", "kd.bos.form.control.Search"),
            Map.entry("billlist", "kd.bos.list.BillList"),
            Map.entry("filtercontainer", "kd.bos.filter.FilterContainer"),
            Map.entry("basedataprop", "kd.bos.form.field.BasedataPropEdit"),
            Map.entry("admindivision", "kd.bos.form.field.AdminDivisionEdit"),
            Map.entry("basedata", "kd.bos.form.field.BasedataEdit"),
            Map.entry("org", "kd.bos.form.field.BasedataEdit"),
            Map.entry("mulbasedata", "kd.bos.form.field.MulBasedataEdit"),
            Map.entry("combo", "kd.bos.form.field.ComboEdit"),
            Map.entry("text", "kd.bos.form.field.TextEdit"),
            Map.entry("field", "kd.bos.form.field.FieldEdit"),
            Map.entry("control", "kd.bos.form.control.Control"));

    protected final FormShowParameter parameter;
    private final FormView parent;
    protected BillModel model;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final PageCache pageCache = new PageCache();
    private final List<String> messages = new ArrayList<>();
    private final List<FormView> shownForms = new ArrayList<>();
    private final List<Object[]> pendingConfirms = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter parameter, FormView parent) {
        this.parameter = parameter;
        this.parent = parent;
    }

    /** The entity whose records this view shows. */
    public String getEntityId() {
        return parameter.getFormId();
    }

    protected String pluginsKey() {
        return "plugins";
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /** Opens the form as the host does: plug-ins from the metadata, then the opening events in order. */
    public FormView open() {
        PAGES.put(getPageId(), this);
        JSONObject meta = Meta.raw(getEntityId());
        JSONArray names = meta == null ? null : meta.getJSONArray(pluginsKey());
        if (names != null) {
            for (Object n : names) {
                AbstractFormPlugin p = Plugins.create(String.valueOf(n));
                p.setView(this);
                plugins.add(p);
            }
        }
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            closed = true;
            return this;
        }
        model = new BillModel(this, new DynamicObject(Meta.type(getEntityId())));
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(new EventObject(this)));
        loadData();
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
        new ArrayList<>(controls.values()).forEach(Control::show);
        return this;
    }

    protected void loadData() {
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject stored = pk == null ? null : Store.get(getEntityId(), pk);
        if (stored != null) {
            model.setData(stored);
            if (parameter.getStatus() == OperationStatus.ADDNEW) {
                parameter.setStatus(OperationStatus.EDIT);
            }
            fire(p -> p.afterLoadData(new EventObject(this)));
        } else {
            DynamicObject data = model.getDataEntity();
            // a new record's pk is 0 until it is saved
            data.set("id", 0L);
            if (data.getDataEntityType().getProperty("createorg") != null) {
                data.set("createorg", RequestContext.get().getOrgId());
            }
            String mainOrg = Meta.raw(getEntityId()) == null ? null : Meta.raw(getEntityId()).getString("mainOrg");
            if (mainOrg != null) {
                // the form's main org field (metadata "mainOrg") starts as the current org
                data.set(mainOrg, RequestContext.get().getOrgId());
            }
            fire(p -> p.afterCreateNewData(new EventObject(model)));
        }
        model.setDataChanged(false);
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    @Override
    public BillModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            c = Plugins.create(KINDS.getOrDefault(kindOf(key), KINDS.get("control")));
            c.bind(key, this);
            controls.put(key, c);
        }
        return (T) c;
    }

    private String kindOf(String key) {
        JSONObject meta = Meta.raw(getEntityId());
        JSONObject kinds = meta == null ? null : meta.getJSONObject("controls");
        if (kinds != null && kinds.containsKey(key)) {
            return kinds.getString(key);
        }
        Object p = model == null ? null : model.getProperty(key);
        if (p instanceof MulBasedataProp) {
            return "mulbasedata";
        }
        if (p instanceof EntryProp) {
            return "entry";
        }
        if (p instanceof FieldProp) {
            String type = ((FieldProp) p).getType();
            return KINDS.containsKey(type) ? type : p instanceof BasedataProp ? "basedata" : "field";
        }
        return "control";
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IFormView getView(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    /**
     * Only the page cache is served: any other service type gives null here, while the platform
     * also hands out other services for a view.
     */
    @Override
    public <T> T getService(Class<T> type) {
        return type.isInstance(pageCache) ? type.cast(pageCache) : null;
    }

    @Override
    public void setEnable(Boolean enabled, String... keys) {
        for (String k : keys) {
            getControl(k).setEnable(enabled);
        }
    }

    @Override
    public void setEnable(Boolean enabled, int row, String... keys) {
        for (String k : keys) {
            getControl(k).setEnable(enabled, row);
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String k : keys) {
            getControl(k).setVisible(visible);
        }
    }

    /**
     * Tips, errors, successes and plain messages all go into one list of text, with no record of
     * their kind, while the platform shows each kind in its own style.
     */
    @Override
    public void showTipNotification(String message) {
        messages.add(message);
    }

    /**
     * The delay is ignored and the message is only recorded, while the platform keeps the tip on
     * screen for the given delay.
     */
    @Override
    public void showTipNotification(String message, Integer delay) {
        messages.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        messages.add(message);
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    /** What the form showed the user, in order. */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void showForm(FormShowParameter p) {
        FormView child = p instanceof ListShowParameter ? new ListView((ListShowParameter) p, this) : new FormView(p, this);
        shownForms.add(child);
        child.open();
    }

    /** The forms this form showed, in order. */
    public List<FormView> getShownForms() {
        return shownForms;
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, "", options, ConfirmTypes.Default, listener, null, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps) {
        showConfirm(message, detail, options, type, listener, btnNameMaps, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps, String customValue) {
        // No dialog appears, as one would on the platform. Only the listener, custom value and
        // message are kept, and detail, options, confirm type and button names are dropped. A
        // confirm stays queued until answerConfirm takes it.
        pendingConfirms.add(new Object[]{listener, customValue, message});
    }

    /** The first confirm still waiting for an answer, or null. */
    public String getConfirmMessage() {
        return pendingConfirms.isEmpty() ? null : (String) pendingConfirms.get(0)[2];
    }

    /** The user's answer to the first waiting confirm goes to the listener's plug-in. */
    public void answerConfirm(MessageBoxResult result) {
        Object[] pending = pendingConfirms.remove(0);
        ConfirmCallBackListener l = (ConfirmCallBackListener) pending[0];
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, l.getCallBackId(), result, (String) pending[1]);
        deliver(l.getPlugin(), p -> p.confirmCallBack(e));
    }

    private void deliver(Object plugin, Consumer<AbstractFormPlugin> event) {
        fire(p -> {
            if (p == plugin || p.getClass().getName().equals(plugin)) {
                event.accept(p);
            }
        });
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
        PAGES.remove(getPageId());
        if (parent != null && parameter.getCloseCallBack() != null) {
            ClosedCallBackEvent e = new ClosedCallBackEvent(this, parameter.getCloseCallBack().getActionId(), returnData);
            parent.deliver(parameter.getCloseCallBack().getPlugin(), p -> p.closedCallBack(e));
        }
    }

    @Override
    public OperationResult invokeOperation(String key) {
        return invokeOperation(key, null);
    }

    @Override
    public OperationResult invokeOperation(String key, OperateOption option) {
        String type = Operations.type(getEntityId(), key);
        FormOperate op = "save".equals(type) ? new Save() : "submit".equals(type) ? new Submit()
                : "new".equals(type) ? new New() : "donothing".equals(type) ? new Donothing() : new FormOperate();
        op.setOperateKey(key);
        op.setType(type);
        prepare(op);
        if (option != null) {
            op.setOption(option);
        }
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = doOperation(op);
        if (!result.isSuccess()) {
            messages.add(result.getMessage());
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, key, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    /** Lets a view add what its operations carry (a list: the selected rows). */
    protected void prepare(FormOperate op) {
    }

    /** The effect of an operation on this form's record or entries. */
    protected OperationResult doOperation(FormOperate op) {
        String type = op.getType();
        if (Operations.onRecords(type)) {
            return Operations.run(op.getOperateKey(), getEntityId(), new DynamicObject[]{model.getDataEntity()}, op.getOption());
        }
        if ("newentry".equals(type) || "deleteentry".equals(type)) {
            JSONObject ops = Meta.raw(getEntityId()).getJSONObject("operations");
            String entry = ops.getJSONObject(op.getOperateKey()).getString("entry");
            if ("newentry".equals(type)) {
                model.createNewEntryRow(entry);
            } else {
                int[] rows = ((EntryGrid) getControl(entry)).getSelectRows();
                for (int i = rows.length - 1; i >= 0; i--) {
                    model.deleteEntryRow(entry, rows[i]);
                }
            }
        }
        return new OperationResult();
    }

    /**
     * This does nothing here, while the platform sends the whole form's current data to the
     * client.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
        getControl(key).show();
    }

    /**
     * Only the result's message text is recorded, where the platform shows the operation result to
     * the user.
     */
    @Override
    public void showOperationResult(OperationResult result) {
        messages.add(result.getMessage());
    }

    @Override
    public void showOperationResult(OperationResult result, String operateName) {
        messages.add(operateName + ": " + result.getMessage());
    }
}
