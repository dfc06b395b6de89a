/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;

/** A filter panel being set up: its common filter columns. */
public class FilterContainerInitEvent extends EventObject {
    private final List<FilterColumn> commonFilterColumns;

    public FilterContainerInitEvent(Object source, List<FilterColumn> commonFilterColumns) {
        super(source);
        this.commonFilterColumns = commonFilterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    /** The common filter column of that field, or null. */
    public CommonFilterColumn getFilterColumn(String fieldName) {
        for (FilterColumn c : commonFilterColumns) {
            if (c.getFieldName().equals(fieldName)) {
                return (CommonFilterColumn) c;
            }
        }
        return null;
    }
}
