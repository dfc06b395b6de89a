/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.entity.datamodel.events;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.BasedataItem;

/** The candidates found for the basedata fields of one import row; a plug-in may narrow them. */
public class QueryImportBasedataEventArgs {
    private final Object source;
    private final Map<BasedataItem, List<Object>> searchResult;

    public QueryImportBasedataEventArgs(Object source, Map<BasedataItem, List<Object>> searchResult) {
        this.source = source;
        this.searchResult = searchResult;
    }

    /** The row (a RowMapper). */
    public Object getSource() {
        return source;
    }

    public Map<BasedataItem, List<Object>> getSearchResult() {
        return searchResult;
    }
}
