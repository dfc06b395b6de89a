/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.control.events;

import java.util.EventObject;

/** A node dragged from one parent to another. */
public class TreeNodeDragEvent extends EventObject {
    private Object nodeId;
    private Object fromParentId;
    private Object toParentId;

    public TreeNodeDragEvent(Object source) {
        super(source);
    }

    public TreeNodeDragEvent(Object source, Object nodeId, Object fromParentId, Object toParentId) {
        super(source);
        this.nodeId = nodeId;
        this.fromParentId = fromParentId;
        this.toParentId = toParentId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public Object getFromParentId() {
        return fromParentId;
    }

    public Object getToParentId() {
        return toParentId;
    }
}
