/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

/** A search box; a user's enter hands its text to the enter listeners. */
public class Search extends Control {
    private final List<SearchEnterListener> enterListeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        enterListeners.add(listener);
    }

    /** The user types the text and presses enter. */
    public void enter(String text) {
        SearchEnterEvent e = new SearchEnterEvent(this, text);
        new ArrayList<>(enterListeners).forEach(l -> l.search(e));
    }
}
