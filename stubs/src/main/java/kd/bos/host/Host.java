/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.host;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

/** The host's part: what a user does through the host's screens, and no more. */
public final class Host {
    private Host() {
    }

    /** A fresh start: an empty store, the default user and org. */
    public static void reset() {
        Store.clear();
        RequestContext.get().setUserId(1L);
        RequestContext.get().setOrgId(100000L);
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
        BasedataProp prop = (BasedataProp) view.getModel().getProperty(key);
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_listf7");
        p.setBillFormId(prop.getBaseEntityId());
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
}
