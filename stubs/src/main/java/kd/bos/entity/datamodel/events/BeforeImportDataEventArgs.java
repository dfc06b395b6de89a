/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Hands one import row to the form plug-ins before it is imported; a cancel drops the row with its messages. */
public class BeforeImportDataEventArgs {
    private final Map<String, Object> sourceData;
    private boolean cancel;
    private final List<String> cancelMessages = new ArrayList<>();
    private final Map<Integer, List<String>> rowMessages = new java.util.TreeMap<>();

    public BeforeImportDataEventArgs(Map<String, Object> sourceData) {
        this.sourceData = sourceData;
    }

    public Map<String, Object> getSourceData() {
        return sourceData;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** One message replaces those set before. */
    public void setCancelMessage(String message) {
        cancelMessages.clear();
        cancelMessages.add(message);
    }

    /** Messages for the rows from start to end of the bill (one bill is one row here); kept per start row. */
    public void setCancelMessages(int start, int end, List<String> messages) {
        rowMessages.put(start, new ArrayList<>(messages));
        cancelMessages.clear();
        rowMessages.values().forEach(cancelMessages::addAll);
    }

    public List<String> getCancelMessages() {
        return cancelMessages;
    }
}
