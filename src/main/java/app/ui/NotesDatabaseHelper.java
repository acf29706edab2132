/*
 * Opens the notes_db SQLite database with one notes table holding an autoincrement id, the note
 * text and a default timestamp. queryNotes reads every row into NoteItem objects, newest first.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import notes.database.model.NoteItem;

public class NotesDatabaseHelper extends SQLiteOpenHelper {


    public NotesDatabaseHelper(Context context) {
        // Raising version 1 makes existing databases run onUpgrade.
        super(context,"notes_db",null,1);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String query = "CREATE TABLE notes(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "note TEXT,"
                + "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)";
        sqLiteDatabase.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // An upgrade drops the table, so all stored notes are lost and the table is rebuilt empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS notes");
        sqLiteDatabase.execSQL("CREATE TABLE notes(id INTEGER PRIMARY KEY AUTOINCREMENT,note TEXT,timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)");
    }
    public List<NoteItem> queryNotes() {
        List<NoteItem> noteItems = new ArrayList<>();
        // This is closed at the end of the query, so the next call opens the database again.
        SQLiteDatabase db = getWritableDatabase();
        // fetch all notes
        String selectQuery = "SELECT  * FROM notes ORDER BY timestamp DESC";

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            // An empty table makes moveToFirst false, which skips the loop and returns an empty
            // list.
            do {
                NoteItem note = new NoteItem();
                note.id = c.getInt(c.getColumnIndex("id"));
                note.note = c.getString(c.getColumnIndex("note"));
                // CURRENT_TIMESTAMP stores text as YYYY-MM-DD HH:MM:SS, which is why sorting the
                // text DESC puts the newest notes first.
                note.timestamp = c.getString(c.getColumnIndex("timestamp"));
                noteItems.add(note);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return noteItems;
    }
}
