/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/** Whole records from the store (the selected fields are not narrowed). */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String select, QFilter[] filters) {
        return Store.find(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return Arrays.stream(pks).map(pk -> Store.get(type.getName(), pk)).filter(Objects::nonNull).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.get(entity, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entity, String select) {
        return Store.get(entity, pk);
    }

    public static DynamicObject loadSingle(String entity, String select, QFilter[] filters) {
        return Store.find(entity, filters).stream().findFirst().orElse(null);
    }
}
