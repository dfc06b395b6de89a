/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;

/** A control of a form, by key; it keeps its visible, enabled and required state (per entry row too). */
public class Control {
    private String key;
    private IFormView view;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean mustInput;
    private final Map<Integer, Boolean> rowEnabled = new HashMap<>();
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public void bind(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEnabled(int row) {
        return rowEnabled.getOrDefault(row, enabled);
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
        rowEnabled.clear();
    }

    public void setEnable(boolean enabled, int row) {
        rowEnabled.put(row, enabled);
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** The host shows (or updates) the control with its form: a list loads its rows, a filter panel its columns. */
    public void show() {
    }

    /** A user's click: beforeClick to each listener (a cancel stops it), then click. */
    public void click() {
        BeforeClickEvent before = new BeforeClickEvent(this);
        for (ClickListener l : new ArrayList<>(clickListeners)) {
            l.beforeClick(before);
            if (before.isCancel()) {
                return;
            }
        }
        new ArrayList<>(clickListeners).forEach(l -> l.click(new EventObject(this)));
    }
}
