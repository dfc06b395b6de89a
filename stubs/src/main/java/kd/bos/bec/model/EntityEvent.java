/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.bec.model;

import java.util.List;

/** An event raised by an entity operation: the pks of the records as business keys. */
public class EntityEvent extends KDBizEvent {
    private final List<String> businesskeys;

    public EntityEvent(Long eventId, String eventNumber, List<String> businesskeys) {
        super(eventId, eventNumber);
        this.businesskeys = businesskeys;
    }

    public List<String> getBusinesskeys() {
        return businesskeys;
    }
}
