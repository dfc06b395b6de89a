/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.control.events;

import java.util.EventObject;

/** A tree node checked or unchecked: its parent id, its id and its new state. */
public class TreeNodeCheckEvent extends EventObject {
    private final Object parentNodeId;
    private final Object nodeId;
    private final boolean checked;

    public TreeNodeCheckEvent(Object source, Object parentNodeId, Object nodeId, boolean checked) {
        super(source);
        this.parentNodeId = parentNodeId;
        this.nodeId = nodeId;
        this.checked = checked;
    }

    public String getParentNodeId() {
        return parentNodeId == null ? null : parentNodeId.toString();
    }

    public Object getNodeId() {
        return nodeId;
    }

    public boolean getChecked() {
        return checked;
    }
}
