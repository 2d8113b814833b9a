/*
 * Shows one stored note for a resource reference in an editable text field, optionally with extra
 * text appended. onCreateView inflates the layout and binds the text field and button, and
 * onActivityCreated, which the platform calls afterwards, reads the arguments, loads the first
 * matching note from the database, appends any text and shows the HTML content. Saving is done by
 * the focus listener attached here, which writes the note back when the field loses focus.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;

import app.bible.db.ResourceRepository;
import app.listeners.ClickListener;
import app.model.NoteDeleter;
import net.quavivo.learnstudy.R;

public final class NoteEditorFragment extends Fragment {
    /**
     * Built in onActivityCreated and read by the focus listener when saving; it stays null when
     * the fragment has no arguments.
     */
    public NoteDeleter note;
    public long resourceId;
    public EditText noteText;
    public ImageView imageButton;
    public Activity activity;
    public String resourceRef = "";
    public String appendText = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            resourceId = args.getLong("resourceID");
            resourceRef = args.getString("resourceRef");
            appendText = args.getString("appendText");
            if(appendText == null) appendText = "";

            // get note to display if there is any
            ResourceRepository sql = new ResourceRepository(getActivity(), 1);
            sql.openDatabase();
            // Only the first row of the result is used; with no row the note starts empty.
            ArrayList<NoteDeleter> notes = sql.getUserNotes(resourceId, resourceRef, "ResourceRef ASC");
            sql.helper.close();

            note = new NoteDeleter();
            note.resourceId = resourceId;
            note.resourceRef = resourceRef;
            note.content = "";
            if(!notes.isEmpty())
                note.content = notes.get(0).content;

            // activity is set in onCreateView, which runs earlier, so the saving code gets a
            // usable context.
            note.context = activity;

            // Append text
            if(!appendText.isEmpty()) {
                // Appended text is separated from existing text by a blank line. For example, "a"
                // plus "b" becomes "a<br><br>b".
                if (!note.content.equalsIgnoreCase(""))
                    note.content += "<br><br>";

                note.content += appendText;
            }

            noteText.setText(Html.fromHtml(note.content,Html.FROM_HTML_MODE_LEGACY));
            // Focusing the field after appending means a later loss of focus saves the combined
            // text.
            if(!appendText.isEmpty()) noteText.requestFocus();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_note_tab_1, container, false);
        activity = getActivity();
        noteText = rootView.findViewById(R.id.note_text);
        imageButton = rootView.findViewById(R.id.imageButton);

        noteText.setOnFocusChangeListener(new NoteFocusListener(0, this));
        imageButton.setOnClickListener(new ClickListener(8, this));
        return rootView;
    }
}
