/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.control.events;

/** Listens to clicks on entry rows; the files implement it without handling a row click. */
public interface RowClickEventListener {
}
