/*
 * Stores the Bible version the user picks in a settings spinner. The touch handler sets pending
 * before the spinner reports a selection, and onItemSelected acts only while pending is true, then
 * clears it, so selections made by code without a touch do not write the preference. The chosen
 * entry is found by matching the selected row's text against the path of each loaded entry, and
 * its name is saved.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import app.model.AppSettings;
import app.shared.BibleReader;

import net.quavivo.learnstudy.activities.Settings;

public final class BibleVersionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
    public final Settings settings;
    public boolean pending;

    public BibleVersionListener(final Settings settings) {
        this.settings = settings;
        this.pending = false;
    }

    @Override
    public final void onItemSelected(final AdapterView adapterView, final View view, int i,
                                     long n) {
        final Settings settings = this.settings;
        // Only react to selections made by the user, not to programmatic ones
        if (this.pending) {
            try {
                final BibleReader bibleReader = settings.bibles_table;
                final String text = (String)((TextView) view).getText();
                final Iterator iterator = ((ArrayList) bibleReader.books).iterator();
                AppSettings bible2;
                // Linear search for the first entry whose path equals the row text. If none
                // matches, bible2 stays null, reading its name throws, the catch prints it and no
                // preference is written.
                do {
                    if (!iterator.hasNext()) {
                        bible2 = null;
                        break;
                    }
                    bible2 = (AppSettings) iterator.next();
                } while (!bible2.path.equals(text));
                final String name = bible2.name;
                final SharedPreferences.Editor editor = settings.prefs.edit();
                editor.putString("pref_bible_version", name);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared outside the try, so even after a failed lookup the next selection needs a
            // fresh touch before it is stored.
            this.pending = false;
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView adapterView) {
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Returns false so the spinner still receives the touch and opens normally. Calling
        // performClick on release keeps click handling working for accessibility services.
        this.pending = true;
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            view.performClick();
        }
        return false;
    }
}
