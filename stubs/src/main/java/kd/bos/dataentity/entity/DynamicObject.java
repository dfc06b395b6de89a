/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.host.Store;

/**
 * A record: values by property name, converted by the property's type. A basedata value is held as
 * the referenced record, loaded from the store when it is set or stored as a pk. A dotted name walks
 * references.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties().values()) {
            if (p instanceof EntryProp) {
                values.put(p.getName(), new DynamicObjectCollection(((EntryProp) p).getItemType()));
            } else if (p instanceof FieldProp && "boolean".equals(((FieldProp) p).getType())) {
                // a check box starts unchecked
                values.put(p.getName(), Boolean.FALSE);
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Map<String, Object> values() {
        return values;
    }

    /**
     * In this stub the pk is always the value named "id", while the platform's DynamicObject reads
     * whatever primary key property the entity type declares.
     */
    public Object getPkValue() {
        return get("id");
    }

    public Object get(String name) {
        if (values.containsKey(name) || name.indexOf('.') < 0) {
            IDataEntityProperty p = type.getProperty(name);
            String kind = p instanceof FieldProp ? ((FieldProp) p).getType() : "";
            if (kind.startsWith("basedataprop:")) {
                // a basedata property field shows that property of its basedata field
                return get(kind.substring("basedataprop:".length()));
            }
            Object v = values.get(name);
            if (p instanceof BasedataProp && v != null && !(v instanceof DynamicObject)) {
                v = Store.get(((BasedataProp) p).getBaseEntityId(), v);
                values.put(name, v);
            }
            return v;
        }
        int dot = name.indexOf('.');
        Object head = get(name.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        IDataEntityProperty p = type.getProperty(name);
        if (p instanceof MulBasedataProp && value instanceof Object[]) {
            DynamicObjectCollection rows = new DynamicObjectCollection(((MulBasedataProp) p).getItemType());
            for (Object pk : (Object[]) value) {
                rows.addNew().set("fbasedataid", pk);
            }
            value = rows;
        }
        values.put(name, p instanceof FieldProp ? convert(((FieldProp) p).getType(), value) : value);
    }

    static Object convert(String kind, Object v) {
        if (v == null) {
            return null;
        }
        switch (kind) {
            case "text":
            case "combo":
                return v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : String.valueOf(v);
            case "boolean":
                return Boolean.TRUE.equals(v) || "1".equals(v) || "true".equalsIgnoreCase(String.valueOf(v));
            case "date":
                if (v instanceof String) {
                    try {
                        return ((String) v).isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd").parse((String) v);
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
                return v;
            case "number":
                return "".equals(v) ? null : new BigDecimal(String.valueOf(v));
            case "integer":
                return "".equals(v) ? null : Integer.valueOf(String.valueOf(v));
            case "basedata":
            case "org":
                return "".equals(v) ? null : v instanceof DynamicObject ? v : Store.normPk(v);
            default:
                return v;
        }
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || "".equals(v) ? 0L : Long.parseLong(v.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return Boolean.TRUE.equals(v) || "1".equals(v) || "true".equals(v);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** A deep copy; for the store, references are kept as their pks. */
    public DynamicObject copy(boolean refsAsPk) {
        DynamicObject c = new DynamicObject(type);
        values.forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) v).getDynamicObjectType());
                ((DynamicObjectCollection) v).forEach(r -> rows.add(r.copy(refsAsPk)));
                v = rows;
            } else if (v instanceof DynamicObject && refsAsPk && type.getProperty(k) instanceof BasedataProp) {
                v = ((DynamicObject) v).getPkValue();
            }
            c.values.put(k, v);
        });
        return c;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
