/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.filter.FilterModel;
import kd.bos.orm.query.QFilter;

/**
 * A search in a filter panel: the quick filters' conditions, the picked values ("customfilter" for
 * the common filters, "schemefilter" for the scheme's rows: {"FieldName": [..], "Value": [..]}) and
 * the panel's filter model.
 */
public class SearchClickEvent extends EventObject {
    private final List<QFilter> fastQFilters;
    private final Map<String, List<Map<String, List<Object>>>> filterValues;
    private final FilterModel filterModel;

    public SearchClickEvent(Object source, List<QFilter> fastQFilters, Map<String, List<Map<String, List<Object>>>> filterValues,
                            FilterModel filterModel) {
        super(source);
        this.fastQFilters = fastQFilters;
        this.filterValues = filterValues;
        this.filterModel = filterModel;
    }

    public List<QFilter> getFastQFilters() {
        return fastQFilters;
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return filterValues;
    }

    public FilterModel getFilterModel() {
        return filterModel;
    }
}
