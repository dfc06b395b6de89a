/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.FilterContainerInitEvent;

/** A list's filter panel being set up, as its list plug-ins get it: the scheme, common and fast filter columns. */
public class FilterContainerInitArgs {
    private final FilterContainerInitEvent filterContainerInitEvent;
    private final List<FilterColumn> schemeFilterColumns;
    private final List<FilterColumn> fastFilterColumns;

    public FilterContainerInitArgs(FilterContainerInitEvent filterContainerInitEvent, List<FilterColumn> schemeFilterColumns,
                                   List<FilterColumn> fastFilterColumns) {
        this.filterContainerInitEvent = filterContainerInitEvent;
        this.schemeFilterColumns = schemeFilterColumns;
        this.fastFilterColumns = fastFilterColumns;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return filterContainerInitEvent.getCommonFilterColumns();
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return schemeFilterColumns;
    }

    public List<FilterColumn> getFastFilterColumns() {
        return fastFilterColumns;
    }
}
