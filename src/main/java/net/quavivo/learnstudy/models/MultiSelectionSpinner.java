/*
 * A spinner that lets several items be picked. Clicking it opens a dialog with a checkbox for each
 * item key, and each toggle updates the parallel selected array and replaces the single adapter
 * row with the comma-joined keys of the checked items. setItems must run first, because
 * performClick, getSelectedItems, setSelection and buildSelectionText all read items and selected.
 * The adapter is fixed by the constructor, and setAdapter refuses replacements.
 */
package net.quavivo.learnstudy.models;

import androidx.appcompat.app.AlertDialog;

import app.listeners.DialogDismissListener;

import app.model.KeyValue;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;


import java.util.ArrayList;
import java.util.Arrays;

import androidx.appcompat.widget.AppCompatSpinner;

public class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {
    /**
     * After setItems and after each change it holds one row, the text shown in the closed spinner.
     */
    public final ArrayAdapter adapter;
    public ArrayList items = null;
    /**
     * Parallel to items: selected[i] tells whether items.get(i) is checked.
     */
    public boolean[] selected= null;

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        throw new RuntimeException(
                "setAdapter is not supported by MultiSelectSpinner."
        );
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item);
        // super.setAdapter goes around the override above, which throws.
        super.setAdapter(adapter);
    }

    @Override
    public final boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        
        String[] array = new String[items.size()];
        for (int i=0; i<items.size(); i++) {
            array[i] = ((KeyValue) items.get(i)).key;
        }

        // configure the dialog as a multi choice list
        boolean[] checkedItems = selected;
        // Passing the live array makes the dialog open with the current checks, and onClick keeps
        // the array in step with it.
        builder.setMultiChoiceItems(array, checkedItems, this);
        DialogDismissListener listener = new DialogDismissListener(1);
        builder.setPositiveButton("OK", listener);
        builder.show();
        return true;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean selectedVal) {
        // which is the row index from the dialog. A null selected means setItems was never called.
        if ((selected==null) || (which >= selected.length)) {
            throw new IllegalArgumentException(
                    "Argument 'which' is out of bounds."
            );
        }

        selected[which] = selectedVal;
        adapter.clear();
        adapter.add(buildSelectionText());
    }

    public void setItems(ArrayList<KeyValue> newItems) {
        items = newItems;
        // Every item starts unchecked, and the row shows empty text until the first change.
        selected = new boolean[newItems.size()];
        adapter.clear();
        adapter.add("");
        Arrays.fill(selected, false);
    }

    public ArrayList<KeyValue> getSelectedItems() {
        ArrayList<KeyValue> selection = new ArrayList<>();
        for (int i = 0; i< items.size(); i++) {
            if (selected[i]) {
                KeyValue item = (KeyValue) items.get(i);
                selection.add(item);
            }
        }

        return selection;
    }

    public void setSelection(ArrayList<KeyValue> selection) {
        for (int i = 0; i< selected.length; i++) {
            selected[i] = false;
        }

        // Keys match without regard to case, and every matching item is checked, so items with
        // duplicate keys are all selected. Entries with no match are ignored.
        for (Object sel: selection) {
            for (int j = 0; j< items.size(); ++j) {
                if (((KeyValue) items.get(j)).key.equalsIgnoreCase(((KeyValue) sel).key)) {
                    selected[j] = true;
                }
            }
        }

        // Update selected items text displayed
        adapter.clear();
        adapter.add(buildSelectionText());
    }

    public final String buildSelectionText() {
        StringBuilder builder = new StringBuilder();
        // firstItem becomes true once a key is written, so ", " goes before every later key. With
        // keys A, B and C and only A and C checked, the result is "A, C".
        boolean firstItem = false;
        for (int i = 0; i< items.size(); ++i) {
            if (selected[i]) {
                if (firstItem)
                    builder.append(", ");
                builder.append(((KeyValue) items.get(i)).key);
                firstItem = true;
            }
        }
        return builder.toString();
    }
}
