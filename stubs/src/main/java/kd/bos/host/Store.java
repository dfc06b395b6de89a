/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/** The in-memory store: records per entity by pk. Saves and loads copy, so a record changes only when it is saved. */
public final class Store {
    private static final Map<String, Map<Object, DynamicObject>> DATA = new HashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong(1000000L);

    private Store() {
    }

    /** Empties the store. */
    public static synchronized void clear() {
        DATA.clear();
    }

    /** A pk as the store keys it: a Long for a number or a numeric text, else the text. */
    public static Object normPk(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        String s = pk == null ? "" : pk.toString().trim();
        try {
            return s.matches("-?\\d{1,19}") ? (Object) Long.parseLong(s) : s;
        } catch (NumberFormatException e) {
            return s;
        }
    }

    private static boolean isEmptyPk(Object pk) {
        return pk == null || "".equals(pk) || (pk instanceof Number && ((Number) pk).longValue() == 0L);
    }

    public static long newId() {
        return SEQUENCE.incrementAndGet();
    }

    /** Stores a record (a new one gets an id, as do its entry rows) and returns it. */
    public static synchronized DynamicObject save(DynamicObject o) {
        String entity = o.getDataEntityType().getName();
        if (isEmptyPk(o.getPkValue())) {
            o.set("id", newId());
        }
        for (Object v : o.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (isEmptyPk(row.get("id"))) {
                        row.set("id", newId());
                    }
                }
            }
        }
        DATA.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(normPk(o.getPkValue()), o.copy(true));
        return o;
    }

    /** A copy of the stored record, or null. */
    public static synchronized DynamicObject get(String entity, Object pk) {
        DynamicObject o = DATA.getOrDefault(entity, Map.of()).get(normPk(pk));
        return o == null ? null : o.copy(false);
    }

    /** Copies of the stored records that match every filter. */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject o : DATA.getOrDefault(entity, Map.of()).values()) {
            DynamicObject c = o.copy(false);
            if (QFilter.matchesAll(filters, c)) {
                out.add(c);
            }
        }
        return out;
    }

    public static synchronized boolean delete(String entity, Object pk) {
        return DATA.getOrDefault(entity, new HashMap<>()).remove(normPk(pk)) != null;
    }
}
