/*
 * Holds the editable state of one section, identified by a fixed key, and reset() restores
 * defaults both at construction and on any later call.
 */
package app.device.setup;

/**
 * Estado de una sección.
 */
public final class SectionState {
    public final String key;
    public String text;
    public int mode;
    public int index;
    public boolean enabled;
    public boolean programmingEnabled;
    public boolean allEvents;

    public SectionState(String key) {
        this.key = key;
        reset();
    }

    public final void reset() {
        this.text = "";
        // Only key "A" starts with the low six mode bits set (0b111111 = 63); every other key
        // starts at 0.
        this.mode = this.key.equals("A") ? 0b111111 : 0;
        this.index = 0;
        this.enabled = true;
        this.programmingEnabled = true;
        this.allEvents = false;
    }
}
