/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/** A filter panel over an entity's list: its common filter columns, set up through its init listeners. */
public class FilterContainer extends Control {
    private String entityId;
    private String billFormId;
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private final List<FilterContainerInitListener> initListeners = new ArrayList<>();
    private final List<AfterSearchClickListener> afterSearchClickListeners = new ArrayList<>();

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public void addFilterContainerInitListener(FilterContainerInitListener l) {
        initListeners.add(l);
    }

    /** Sets the panel up: the given common filter columns go to the init listeners. */
    public FilterContainerInitEvent init(List<FilterColumn> columns) {
        commonFilterColumns.clear();
        commonFilterColumns.addAll(columns);
        FilterContainerInitEvent e = new FilterContainerInitEvent(this, commonFilterColumns);
        new ArrayList<>(initListeners).forEach(l -> l.filterContainerInit(e));
        return e;
    }

    public void addAfterSearchClickListener(AfterSearchClickListener l) {
        afterSearchClickListeners.add(l);
    }

    /** The user searches with the quick filters' conditions and the picked filter values. */
    public void search(List<QFilter> fastQFilters, Map<String, List<Map<String, List<Object>>>> filterValues) {
        SearchClickEvent e = new SearchClickEvent(this, fastQFilters, filterValues, new FilterModel());
        new ArrayList<>(afterSearchClickListeners).forEach(l -> l.click(e));
    }

    /**
     * A panel shown on a form gets the common filter columns of its bill's metadata "filters"; a
     * column on a basedata field ("taxorg.number") offers that entity's records (value id, caption name).
     */
    @Override
    public void show() {
        JSONArray names = billFormId == null || Meta.raw(billFormId) == null ? null : Meta.raw(billFormId).getJSONArray("filters");
        List<FilterColumn> columns = new ArrayList<>();
        for (Object n : names == null ? new JSONArray() : names) {
            CommonFilterColumn column = new CommonFilterColumn(n.toString());
            Object prop = Meta.type(billFormId).getProperty(n.toString().split("\\.")[0]);
            if (prop instanceof BasedataProp) {
                for (DynamicObject o : Store.find(((BasedataProp) prop).getBaseEntityId(), null)) {
                    column.getComboItems().add(new ComboItem(new LocaleString(o.getString("name")), o.getString("id")));
                }
            }
            columns.add(column);
        }
        init(columns);
    }
}
