/*
 * Saves a note editor's text to the user_notes table when its field loses focus. The shown text is
 * HTML-encoded with newlines turned into <br>, and then the row for the resource id and reference
 * is looked up. An existing row is updated, or it is deleted and logged in user_deletes if the
 * text is empty. With no row, non-empty text is inserted and empty text is dropped. kind picks the
 * behaviour, and for kind 0 target must be a NoteEditorFragment.
 */
package app.ui;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.view.View;

import app.bible.db.DatabaseHelper;
import app.bible.db.ResourceRepository;
import app.commentary.AppUtils;
import app.model.NoteDeleter;
import app.model.Resource;
import app.shared.BibleReader;
import app.util.StringUtils;
import app.time.DateUtils;

public final class NoteFocusListener implements View.OnFocusChangeListener {
    public final Object target;
    public final int kind;

    public NoteFocusListener(int kind, Object target) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onFocusChange (final View v, boolean hasFocus){
        switch(kind) {
            case 0: {
                NoteEditorFragment target = (NoteEditorFragment) this.target;

                if (!hasFocus) {
                    // For example, typing a<b, a newline and c stores a&lt;b<br>c, which the
                    // editor's Html.fromHtml turns back into the typed text on the next load.
                    target.note.content = TextUtils.htmlEncode(target.noteText.getText().toString()).replaceAll("\n", "<br>");

                    // save the note: update, insert, or delete it and record the deletion
                    NoteDeleter note = target.note;
                    ResourceRepository sql = new ResourceRepository(note.context, 1);
                    sql.openDatabase();
                    long resourceId = note.resourceId;
                    String resourceRef = note.resourceRef;
                    String text = note.content;
                    if (text == null) {
                        text = "";
                    }
                    String ref = resourceRef.trim();
                    // The Bible's notes are kept by chapter, under its first verse, as insertNote
                    // stores them.
                    if (resourceId == Resource.queryResourceId(note.context) && ref.length() == 8) {
                        ref = BibleReader.toChapterStart(ref);
                    }
                    ContentValues values = new ContentValues();
                    values.put("ResourceID", Long.valueOf(resourceId));
                    values.put("ResourceRef", ref);
                    values.put("Note", AppUtils.toDbValue(text));
                    values.put("DateUpdated", DateUtils.currentDateTime());
                    values.put("Synced", Integer.valueOf(0));
                    SQLiteStatement statement = sql.database.compileStatement("SELECT user_notes.UserNoteID FROM user_notes WHERE ResourceID = ? AND ResourceRef = ?");
                    statement.bindLong(1, resourceId);
                    statement.bindString(2, ref);
                    // simpleQueryForLong throws when no row matches, so noteId staying 0 means
                    // there is no stored note for this reference.
                    long noteId = 0L;
                    try {
                        noteId = statement.simpleQueryForLong();
                    } catch (Exception e) {}
                    statement.close();

                    if (noteId != 0L) {
                        if (text.isEmpty()) {
                            // An emptied note removes its row instead of keeping an empty one, and
                            // the id is then written with the table name to user_deletes through a
                            // separate helper.
                            sql.database.delete("user_notes", StringUtils.concat(noteId, "UserNoteID="), null);
                            DatabaseHelper helper = new DatabaseHelper(sql.context);
                            SQLiteDatabase database = null;
                            try {
                                helper.createDatabase();
                                helper.close();
                                database = helper.getReadableDatabase();
                            } catch (SQLException e) {}
                            ContentValues deleteValues = new ContentValues();
                            deleteValues.put("DeleteID", Long.valueOf(noteId));
                            deleteValues.put("DeleteTable", "user_notes");
                            database.insert("user_deletes", null, deleteValues);
                            helper.close();
                        } else {
                            try {
                                // values carries the normalised reference, a fresh DateUpdated and
                                // Synced set to 0; update failures are only logged.
                                sql.database.update("user_notes", values, "UserNoteID=" + noteId, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            if (!text.isEmpty()) {
                                // insertNote gets the normalised ref, the same key the lookup
                                // used, so the next save finds this row.
                                sql.insertNote(resourceId, ref, text);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Closed on every path of the save, after all database work is done.
                    sql.helper.close();
                }
                return;
            }
        }
    }
}
