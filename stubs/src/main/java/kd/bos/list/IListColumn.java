/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.list;

/** A column of a list. */
public interface IListColumn {
    String getListFieldKey();
}
