/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.control.events;

/** Hears of a filter panel's search after the panel has built its conditions. */
public interface AfterSearchClickListener {
    void click(SearchClickEvent evt);
}
