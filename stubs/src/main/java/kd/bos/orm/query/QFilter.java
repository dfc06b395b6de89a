/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.EntryProp;

/**
 * A condition on a property path ("taxorg.number", "entryentity.valueid": any row), joined with
 * others by and/or, which change this filter and return it.
 */
public class QFilter implements Serializable {
    private String property;
    private String cp;
    private Object value;
    private List<QFilter> ands = new ArrayList<>();
    private List<QFilter> ors = new ArrayList<>();

    public QFilter() {
    }

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            if (!ors.isEmpty()) {
                // Joined left to right: (what this filter says so far) and other.
                QFilter sofar = new QFilter();
                sofar.property = property;
                sofar.cp = cp;
                sofar.value = value;
                sofar.ands = ands;
                sofar.ors = ors;
                property = null;
                cp = null;
                value = null;
                ands = new ArrayList<>(List.of(sofar));
                ors = new ArrayList<>();
            }
            ands.add(other);
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            ors.add(other);
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public List<QFilter> getAnds() {
        return ands;
    }

    public void setAnds(List<QFilter> ands) {
        this.ands = ands;
    }

    public List<QFilter> getOrs() {
        return ors;
    }

    public void setOrs(List<QFilter> ors) {
        this.ors = ors;
    }

    public static boolean matchesAll(QFilter[] filters, DynamicObject o) {
        if (filters == null) {
            return true;
        }
        String entry = Arrays.stream(filters).map(f -> f == null ? null : f.entry(o)).filter(e -> e != null).findFirst().orElse(null);
        if (entry == null) {
            return Arrays.stream(filters).allMatch(f -> f == null || f.matches(o));
        }
        // Conditions on an entry hold on one and the same row, as the host's join of the entry gives them.
        DynamicObjectCollection rows = o.getDynamicObjectCollection(entry);
        List<DynamicObject> one = rows.isEmpty() ? Arrays.asList((DynamicObject) null) : rows;
        return one.stream().anyMatch(r -> {
            DynamicObject view = o.copy(false);
            DynamicObjectCollection only = new DynamicObjectCollection(rows.getDynamicObjectType());
            if (r != null) {
                only.add(r);
            }
            view.values().put(entry, only);
            return Arrays.stream(filters).allMatch(f -> f == null || f.matches(view));
        });
    }

    /** The entry that this filter (or one joined to it) reaches into, or null. */
    private String entry(DynamicObject o) {
        if (property != null && entryOf(o, property.split("\\.")[0]) != null) {
            return entryOf(o, property.split("\\.")[0]);
        }
        for (QFilter f : ands) {
            if (f.entry(o) != null) {
                return f.entry(o);
            }
        }
        return ors.stream().map(f -> f.entry(o)).filter(e -> e != null).findFirst().orElse(null);
    }

    /** The entry that a name is, or that holds it as a field (an entry field may be named without its entry), or null. */
    private static String entryOf(DynamicObject o, String head) {
        if (o.getDataEntityType().getProperty(head) != null) {
            return o.getDataEntityType().getProperty(head) instanceof EntryProp ? head : null;
        }
        return o.getDataEntityType().getProperties().values().stream()
                .filter(p -> p instanceof EntryProp && ((EntryProp) p).getItemType().getProperty(head) != null)
                .map(p -> p.getName()).findFirst().orElse(null);
    }

    /** (this and each and-filter) or any or-filter. */
    public boolean matches(DynamicObject o) {
        boolean own = property == null || test(values(o, property));
        return (own && ands.stream().allMatch(f -> f.matches(o))) || ors.stream().anyMatch(f -> f.matches(o));
    }

    /** The values at a path; a path through an entry gives one value per row. */
    public static List<Object> values(Object o, String path) {
        List<Object> out = new ArrayList<>();
        if (o instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) o).forEach(r -> out.addAll(values(r, path)));
            return out;
        }
        if (!(o instanceof DynamicObject)) {
            out.add(path.isEmpty() ? o : null);
            return out;
        }
        DynamicObject d = (DynamicObject) o;
        if (path.isEmpty() || d.values().containsKey(path)) {
            out.add(path.isEmpty() ? d : d.get(path));
            return out;
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String entry = entryOf(d, head);
        if (entry != null && !entry.equals(head)) {
            return values(d.get(entry), path);
        }
        Object v = d.get(head);
        if (dot < 0) {
            out.add(v);
            return out;
        }
        return values(v, path.substring(dot + 1));
    }

    private boolean test(List<Object> vals) {
        if (vals.size() == 1 && vals.get(0) instanceof DynamicObjectCollection) {
            vals = new ArrayList<>((DynamicObjectCollection) vals.get(0));
        }
        if (QCP.is_null.equals(cp)) {
            return vals.stream().allMatch(QFilter::isEmpty);
        }
        if (QCP.is_notnull.equals(cp)) {
            return vals.stream().anyMatch(v -> !isEmpty(v));
        }
        if (cp.startsWith("not") || "!=".equals(cp) || "<>".equals(cp)) {
            String positive = "not in".equals(cp) ? "in" : "not like".equals(cp) ? "like" : "=";
            return vals.stream().noneMatch(v -> test(positive, v));
        }
        return vals.stream().anyMatch(v -> test(cp, v));
    }

    private static boolean isEmpty(Object v) {
        return v == null || "".equals(v) || v instanceof Collection && ((Collection<?>) v).isEmpty();
    }

    private boolean test(String op, Object v) {
        if (op.startsWith("<") || op.startsWith(">")) {
            if (pk(v) == null || value == null) {
                return false;
            }
        }
        switch (op) {
            case "in":
                Collection<?> c = value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value)
                        : value instanceof long[] ? Arrays.stream((long[]) value).boxed().toList() : Arrays.asList(value);
                return c.stream().anyMatch(x -> compare(v, x) == 0);
            case "like":
                // Only % is a wildcard in this stub, and _ is matched as a literal character; in
                // SQL LIKE, which the host's filters become, _ also stands for any single
                // character.
                String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q");
                return v != null && String.valueOf(pk(v)).matches("(?s)" + regex);
            case "=":
                return compare(v, value) == 0;
            case ">":
                return compare(v, value) > 0;
            case ">=":
                return compare(v, value) >= 0;
            case "<":
                return compare(v, value) < 0;
            case "<=":
                return compare(v, value) <= 0;
            default:
                throw new UnsupportedOperationException(op);
        }
    }

    private static Object pk(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    /** Compares after conversion; 0 is equal, a non-zero value otherwise (2 when not comparable). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        a = pk(a);
        b = pk(b);
        if (a == null || b == null) {
            return a == b ? 0 : 2;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return truth(a) == truth(b) ? 0 : 2;
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
            } catch (NumberFormatException e) {
                return 2;
            }
        }
        if (a instanceof Date && b instanceof Date || a instanceof String && b instanceof String) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean truth(Object v) {
        return Boolean.TRUE.equals(v) || "1".equals(v) || "true".equals(v);
    }
}
