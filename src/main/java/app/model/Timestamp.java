/*
 * A time string with label and note, defaulting to empty text and 00:00:00.
 */
package app.model;

public final class Timestamp {
    public String time;
    public String label;
    public String note;

    public Timestamp() {
        label = "";
        note = "";
        time = "00:00:00";
    }

    // Leaves all fields unset.
    public Timestamp(int value) {
    }
}
