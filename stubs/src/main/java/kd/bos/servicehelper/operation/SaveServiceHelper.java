/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] records) {
        for (DynamicObject o : records) {
            Store.save(o);
        }
        return records;
    }
}
