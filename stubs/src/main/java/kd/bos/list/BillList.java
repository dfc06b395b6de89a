/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/**
 * A list of an entity's records on a form. refresh loads its rows: the filters that its setFilter
 * listeners give, over the store. The user selects rows and follows links on them.
 */
public class BillList extends Control {
    private String billFormId;
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();
    private List<DynamicObject> rows = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow currentSelectedRow;
    private FilterParameter queryFilterParameter;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void addSetFilterListener(SetFilterListener l) {
        setFilterListeners.add(l);
    }

    public void addHyperClickListener(HyperLinkClickListener l) {
        hyperLinkClickListeners.add(l);
    }

    /** The list's own query conditions, joined to the setFilter listeners' when it loads. */
    public void setQueryFilterParameter(FilterParameter queryFilterParameter) {
        this.queryFilterParameter = queryFilterParameter;
    }

    public FilterParameter getQueryFilterParameter() {
        return queryFilterParameter;
    }

    /** A list shown on a form takes its entity from the form metadata's "billlists" {key: entity}, then loads. */
    @Override
    public void show() {
        if (billFormId == null && Meta.raw(getView().getFormShowParameter().getFormId()) != null) {
            billFormId = Meta.raw(getView().getFormShowParameter().getFormId()).getJSONObject("billlists").getString(getKey());
        }
        refresh();
    }

    public void refreshData() {
        refresh();
    }

    /** Loads the rows again under its query filter parameter and the filters that the setFilter listeners give. */
    public void refresh() {
        SetFilterEvent e = new SetFilterEvent(this, new ArrayList<>());
        if (queryFilterParameter != null) {
            e.getQFilters().addAll(queryFilterParameter.getQFilters());
        }
        new ArrayList<>(setFilterListeners).forEach(l -> l.setFilter(e));
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        filters.addAll(e.getCustomQFilters());
        rows = Store.find(billFormId, filters.toArray(new QFilter[0]));
    }

    /** The rows shown since the last refresh. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    /** The user selects the rows of these pks. */
    public void selectRows(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            DynamicObject o = Store.get(billFormId, pk);
            ListSelectedRow row = new ListSelectedRow(Store.normPk(pk));
            if (o != null && o.getDataEntityType().getProperty("number") != null) {
                row.setNumber(o.getString("number"));
            }
            if (o != null && o.getDataEntityType().getProperty("name") != null) {
                row.setName(o.getString("name"));
            }
            selectedRows.add(row);
            currentSelectedRow = row;
        }
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentSelectedRow;
    }

    public void clearSelection() {
        selectedRows.clear();
        currentSelectedRow = null;
    }

    /** A click on a link cell: the row becomes the current one, then the link listeners hear of it. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        selectRows(rows.get(rowIndex).getPkValue());
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, fieldName, rowIndex);
        new ArrayList<>(hyperLinkClickListeners).forEach(l -> l.hyperLinkClick(e));
    }
}
