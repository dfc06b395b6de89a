/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * Reads the form and entity metadata: one JSON file per form or entity under metadata/ on the class
 * path. A field is "type" or "type:entity", or {"type": "combo", "items": {value: caption}}; a
 * basedata property field is "basedataprop:field.property" (its value is that of the basedata's property).
 */
public final class Meta {
    private static final Map<String, JSONObject> RAW = new HashMap<>();
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private Meta() {
    }

    /** The metadata of a form or entity, or null when it has none. */
    public static synchronized JSONObject raw(String id) {
        if (id == null) {
            return null;
        }
        return RAW.computeIfAbsent(id, k -> {
            try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("metadata/" + k + ".json")) {
                return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The entity type; an entity without metadata gets an empty type that holds any value untyped. */
    public static synchronized MainEntityType type(String id) {
        MainEntityType t = TYPES.get(id);
        if (t == null) {
            t = new MainEntityType(id);
            TYPES.put(id, t);
            JSONObject m = raw(id);
            if (m != null) {
                t.setAlias(m.getString("alias"));
                addFields(t, m.getJSONObject("fields"));
                JSONObject entries = m.getJSONObject("entries");
                if (entries != null) {
                    for (String key : entries.keySet()) {
                        DynamicObjectType row = new DynamicObjectType(key);
                        addFields(row, entries.getJSONObject(key));
                        t.addProperty(new EntryProp(key, row));
                    }
                }
            }
        }
        return t;
    }

    private static void addFields(DynamicObjectType t, JSONObject fields) {
        if (fields != null) {
            fields.forEach((key, spec) -> t.addProperty(field(key, spec)));
        }
    }

    private static IDataEntityProperty field(String key, Object spec) {
        JSONObject o = spec instanceof JSONObject ? (JSONObject) spec : null;
        String[] s = String.valueOf(o == null ? spec : o.getString("type") + ":" + o.getString("entity")).split(":");
        String kind = s[0];
        String entity = s.length > 1 && !"null".equals(s[1]) ? s[1] : "bos_org";
        switch (kind) {
            case "basedata":
            case "org":
                return new BasedataProp(key, kind, entity);
            case "mulbasedata":
                DynamicObjectType row = new DynamicObjectType(key);
                row.addProperty(new BasedataProp("fbasedataid", "basedata", entity));
                return new MulBasedataProp(key, row, entity);
            case "basedataprop":
                return new FieldProp(key, kind + ":" + s[1]);
            case "combo":
                ComboProp combo = new ComboProp(key);
                if (o != null && o.getJSONObject("items") != null) {
                    o.getJSONObject("items").forEach((v, c) -> combo.getComboItems().add(new ValueMapItem(v, new LocaleString(String.valueOf(c)))));
                }
                return combo;
            default:
                return new FieldProp(key, kind);
        }
    }
}
