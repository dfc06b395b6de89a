/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        int n = 0;
        for (DynamicObject o : Store.find(entity, filters)) {
            n += Store.delete(entity, o.getPkValue()) ? 1 : 0;
        }
        return n;
    }

    public static int delete(DynamicObjectType type, Object[] pks) {
        int n = 0;
        for (Object pk : pks) {
            n += Store.delete(type.getName(), pk) ? 1 : 0;
        }
        return n;
    }
}
