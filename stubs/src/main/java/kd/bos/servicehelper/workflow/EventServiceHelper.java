/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

/** Triggers business events; the stand-in records each event number with its JSON, in order. */
public class EventServiceHelper {
    private static final List<String[]> TRIGGERED = new ArrayList<>();

    public static synchronized void triggerEventSubscribe(String eventNumber, String variables) {
        TRIGGERED.add(new String[]{eventNumber, variables});
    }

    /** The events triggered so far: event number and JSON. */
    public static synchronized List<String[]> getTriggered() {
        return new ArrayList<>(TRIGGERED);
    }

    public static synchronized void clear() {
        TRIGGERED.clear();
    }
}
