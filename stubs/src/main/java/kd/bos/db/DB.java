/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.db;

import kd.bos.host.Store;

/** Database services: new ids come from the store's sequence, which all tables share. */
public class DB {

    public static long genLongId(String table) {
        return Store.newId();
    }
}
