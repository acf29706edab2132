/*
 * Holds one note: its id, text and timestamp kept as a string.
 */
package notes.database.model;

public class NoteItem {
    public int id;
    public String note;
    public String timestamp;

    public NoteItem() {
    }

    public NoteItem(int id, String note, String timestamp) {
        this.id = id;
        this.note = note;
        this.timestamp = timestamp;
    }
}
