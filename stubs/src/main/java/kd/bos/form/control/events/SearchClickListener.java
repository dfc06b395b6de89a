/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.control.events;

public interface SearchClickListener {
    void click(SearchClickEvent evt);
}
