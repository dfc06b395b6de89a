/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

/** A plug-in that the event center hands an event to. */
public interface IEventServicePlugin {

    default Object handleEvent(KDBizEvent evt) {
        return null;
    }
}
