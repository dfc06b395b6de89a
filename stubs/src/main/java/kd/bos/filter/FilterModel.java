/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.orm.query.QFilter;

/**
 * A filter panel's model. A scheme filter row is {"FieldName": [field], "Compare": [cp], "Value":
 * [values]}; without a compare it means field in values.
 */
public class FilterModel {

    public FilterParameter getSchemeFilterParameter(List<Map<String, List<Object>>> schemeFilter) {
        List<QFilter> filters = new ArrayList<>();
        if (schemeFilter != null) {
            for (Map<String, List<Object>> row : schemeFilter) {
                List<Object> compare = row.get("Compare");
                String cp = compare == null || compare.isEmpty() ? "in" : String.valueOf(compare.get(0));
                List<Object> values = row.get("Value");
                filters.add(new QFilter(String.valueOf(row.get("FieldName").get(0)), cp, "in".equals(cp) ? values : values.get(0)));
            }
        }
        return new FilterParameter(filters, null);
    }
}
