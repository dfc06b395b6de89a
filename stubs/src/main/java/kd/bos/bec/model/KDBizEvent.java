/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.bec.model;

/** An event of the host's business event center: its id and its number. */
public class KDBizEvent {
    private final Long eventId;
    private final String eventNumber;

    public KDBizEvent(Long eventId, String eventNumber) {
        this.eventId = eventId;
        this.eventNumber = eventNumber;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getEventNumber() {
        return eventNumber;
    }
}
