package app.dialog;

import java.util.ArrayList;

/**
 * A dictionary search result handed from SearchTask to the UI thread: the total number of matches
 * and the page of entries.
 */
public final class AlertDialogBuilder {
    public int total;
    public ArrayList entries;
}
