/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.list;

/** A list column showing one field (a dotted name for a referenced field). */
public class ListColumn implements IListColumn {
    private final String listFieldKey;

    public ListColumn(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }
}
