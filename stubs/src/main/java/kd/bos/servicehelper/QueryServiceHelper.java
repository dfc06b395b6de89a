/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/** Flat query rows keyed by the selected names ("a,b.c,d.e as x"); a selected reference gives its pk. */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters) {
        return query(entity, select, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String part : select.split(",")) {
            String[] s = part.trim().split("\\s+(?i)as\\s+");
            if (!s[0].isEmpty()) {
                fields.put(s.length > 1 ? s[1].trim() : s[0], s[0]);
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        String entry = fields.values().stream().map(p -> p.split("\\.")[0])
                .filter(h -> Meta.type(entity).getProperty(h) instanceof EntryProp).findFirst().orElse(null);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (DynamicObject o : Store.find(entity, filters)) {
            List<DynamicObject> entryRows = entry == null || o.getDynamicObjectCollection(entry).isEmpty()
                    ? java.util.Collections.singletonList(null) : o.getDynamicObjectCollection(entry);
            for (DynamicObject er : entryRows) {
                DynamicObject row = new DynamicObject(rowType);
                fields.forEach((alias, path) -> {
                    Object v;
                    if (entry != null && (path.equals(entry) || path.startsWith(entry + "."))) {
                        v = er == null || path.equals(entry) ? (er == null ? null : er.getPkValue()) : QFilter.values(er, path.substring(entry.length() + 1)).get(0);
                    } else {
                        List<Object> found = QFilter.values(o, path);
                        v = found.isEmpty() ? null : found.get(0);
                    }
                    row.set(alias, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v instanceof DynamicObjectCollection ? null : v);
                });
                rows.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] s = part.trim().split("\\s+");
                Comparator<DynamicObject> c = (a, b) -> QFilter.compare(a.get(s[0]), b.get(s[0]));
                c = s.length > 1 && "desc".equalsIgnoreCase(s[1]) ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            List<DynamicObject> sorted = new ArrayList<>(rows);
            sorted.sort(order);
            rows.clear();
            rows.addAll(sorted);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String select, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, select, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
