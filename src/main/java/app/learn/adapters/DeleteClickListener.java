/*
 * Dialog button handler that deletes the note at the owning row's position, drops it from the
 * adapter's list and redraws the list.
 */
package app.learn.adapters;

import android.content.DialogInterface;

import app.model.NoteDeleter;

public final class DeleteClickListener implements DialogInterface.OnClickListener {
    public final NoteViewHolder owner;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        NoteViewHolder noteViewHolder = this.owner;
        try {
            int position = noteViewHolder.getPosition();
            NoteDeleter item = (NoteDeleter) noteViewHolder.adapter.items.get(position);
            // The note is deleted before its list entry is removed, so if deleteNote throws, the
            // catch below leaves the row in place.
            item.deleteNote(item.noteId);
            noteViewHolder.adapter.items.remove(position);
            noteViewHolder.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DeleteClickListener(NoteViewHolder noteViewHolder) {
        this.owner = noteViewHolder;
    }
}
