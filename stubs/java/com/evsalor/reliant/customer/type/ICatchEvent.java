/* Stand-in for the camera SDK's ICatchEvent: one event the camera queued (e.g. a firmware update
 * step), as an EVENT reply describes it (see ICatchPancamSession). */
package com.evsalor.reliant.customer.type;

public class ICatchEvent {
    private final int eventId;
    private final int intValue;
    private final ICatchFile file;

    /** @param file the card file the event is about, or null */
    public ICatchEvent(int eventId, int intValue, ICatchFile file) {
        this.eventId = eventId;
        this.intValue = intValue;
        this.file = file;
    }

    public int getEventId() {
        return eventId;
    }

    public int getIntValue() {
        return intValue;
    }

    /** The card file the event is about, null when it is about none. */
    public ICatchFile getFile() {
        return file;
    }
}
