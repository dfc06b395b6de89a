/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.mvc.bill;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

/**
 * The form's data: one record with its entries. setValue converts the value and fires
 * beforePropertyChanged and propertyChanged to the form's plug-ins.
 */
public class BillModel implements IDataModel {
    private final FormView view;
    private DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Map<String, Object> contextVariables = new HashMap<>();
    private boolean dataChanged;

    public BillModel(FormView view, DynamicObject data) {
        this.view = view;
        this.data = data;
    }

    public void setData(DynamicObject data) {
        this.data = data;
    }

    public Object getContextVariable(String name) {
        return contextVariables.get(name);
    }

    public void putContextVariable(String name, Object value) {
        contextVariables.put(name, value);
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    /** The entry that holds this field, or null for a header field. */
    public String entryOf(String key) {
        if (data.getDataEntityType().getProperty(key) != null) {
            return null;
        }
        for (IDataEntityProperty p : data.getDataEntityType().getProperties().values()) {
            if (p instanceof EntryProp && ((EntryProp) p).getItemType().getProperty(key) != null) {
                return p.getName();
            }
        }
        return null;
    }

    public void setCurrentRow(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        return currentRows.getOrDefault(entry, getEntryRowCount(entry) > 0 ? 0 : -1);
    }

    private DynamicObject target(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return data;
        }
        int r = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return r < 0 || r >= getEntryRowCount(entry) ? null : getEntryEntity(entry).get(r);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject t = target(key, row);
        return t == null ? null : t.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject t = target(key, row);
        if (t == null) {
            return;
        }
        Object old = t.get(key);
        DynamicObject scratch = new DynamicObject(t.getDataEntityType());
        scratch.set(key, value);
        Object now = scratch.get(key);
        if (Objects.equals(old, now) || old != null && now != null && QFilter.compare(old, now) == 0) {
            return;
        }
        String entry = entryOf(key);
        int r = entry == null ? -1 : getEntryEntity(entry).indexOf(t);
        PropertyChangedArgs args = new PropertyChangedArgs(getProperty(key), new ChangeData[]{new ChangeData(r, t, old, now)});
        view.fire(p -> p.beforePropertyChanged(args));
        t.set(key, now);
        dataChanged = true;
        view.fire(p -> p.propertyChanged(args));
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // includeEntry is ignored, so both overloads return the same record object with its
        // entries; on the platform the flag chooses whether entry data is included.
        return data;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return data.getDataEntityType();
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        String entry = entryOf(key);
        IDataEntityProperty p = entry == null ? data.getDataEntityType().getProperty(key)
                : ((EntryProp) data.getDataEntityType().getProperty(entry)).getItemType().getProperty(key);
        // the pk property is implicit in the metadata
        return p == null && "id".equals(key) ? new kd.bos.entity.property.FieldProp("id", "id") : p;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        return data.getDynamicObjectCollection(entry);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        return getEntryEntity(entry).get(row);
    }

    @Override
    public int getEntryRowCount(String entry) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        return rows == null ? 0 : rows.size();
    }

    @Override
    public int createNewEntryRow(String entry) {
        getEntryEntity(entry).addNew();
        int row = getEntryRowCount(entry) - 1;
        currentRows.put(entry, row);
        return row;
    }

    /** Adds the given row to the entry and makes it the current row. */
    @Override
    public int createNewEntryRow(String entry, DynamicObject row) {
        getEntryEntity(entry).add(row);
        int index = getEntryRowCount(entry) - 1;
        currentRows.put(entry, index);
        return index;
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
        currentRows.remove(entry);
    }

    @Override
    public void deleteEntryRow(String entry, int row) {
        getEntryEntity(entry).remove(row);
        currentRows.remove(entry);
    }
}
