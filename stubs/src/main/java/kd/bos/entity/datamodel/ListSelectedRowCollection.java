/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;

/** The rows picked in a list. */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    /** The pks of the rows, in order. */
    public Object[] getPrimaryKeyValues() {
        return stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
    }
}
