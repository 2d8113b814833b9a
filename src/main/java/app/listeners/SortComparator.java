/*
 * Compares two records, cast to the type for kind: 0 is NoteDeleter, 1 is ChapterPlan, 2 is
 * TextItem, and any other value is ResourceRecord. It then picks one field by the lowercased sort
 * key. Key names and fields do not line up by name; for example, "dateadded" on a ChapterPlan
 * compares planNote. Descending order comes from swapping the two operands, not from negating the
 * result.
 */
package app.listeners;

import java.util.Comparator;

import app.model.ChapterPlan;
import app.model.NoteDeleter;
import app.model.ResourceRecord;
import app.model.TextItem;

/**
 * Compares records of the type selected by kind on the given sort key.
 * A direction of 1 sorts ascending, any other value descending; unknown keys compare equal.
 */
public final class SortComparator implements Comparator {

    public final int kind;
    public final String sortKey;
    public final int direction;

    public SortComparator(String sortKey, int direction, int kind){
        this.kind = kind;
        this.sortKey = sortKey;
        this.direction = direction;
    }

    @Override
    public final int compare(Object a, Object b) {
        // The fields are copied to locals once per call, and each branch reads them.
        int direction = this.direction;
        String sortKey = this.sortKey;
        // r stays 0 for a key that is not listed, so such pairs compare equal. A stable sort such
        // as Collections.sort then keeps their input order.
        int r = 0;
        switch (kind){
            case 0:
                // Both casts throw ClassCastException if an element is not a NoteDeleter.
                NoteDeleter recordA = (NoteDeleter) a; NoteDeleter recordB = (NoteDeleter) b; {
                    // The key is lowercased with the default locale, so "DateAdded" and
                    // "dateadded" match alike.
                    switch (sortKey.toLowerCase()) {
                        case "dateadded":
                            // Only direction 1 sorts ascending. For titles "Acts" and "Mark",
                            // direction 1 gives a negative result and puts Acts first, while 0 or
                            // -1 swaps them so Mark comes first.
                            if (direction == 1)
                                r = recordA.dateAdded.compareTo(recordB.dateAdded);
                            else r = recordB.dateAdded.compareTo(recordA.dateAdded);
                            break;
                        case "resourcetitle":
                            if (direction == 1)
                                r = recordA.title.compareTo(recordB.title);
                            else r = recordB.title.compareTo(recordA.title);
                            break;
                    }
                } break;
            case 1:
                ChapterPlan sessionA = (ChapterPlan) a; ChapterPlan sessionB = (ChapterPlan) b; {
                    switch (sortKey.toLowerCase()) {
                        case "dateadded":
                            // The "dateadded" key orders ChapterPlan records by their planNote
                            // field.
                            if (direction == 1)
                                r = sessionA.planNote.compareTo(sessionB.planNote);
                            else r = sessionB.planNote.compareTo(sessionA.planNote);
                            break;
                        case "title":
                            if (direction == 1)
                                r = sessionA.planName.compareTo(sessionB.planName);
                            else r = sessionB.planName.compareTo(sessionA.planName);
                            break;
                        case "userpercentcomplete":
                            // Integer.compare returns -1, 0 or 1 without the overflow a
                            // subtraction could cause; for example, rotations 30 and 75 give -1
                            // ascending and 1 descending.
                            if (direction == 1)
                                r = Integer.compare(sessionA.rotation, sessionB.rotation);
                            else r = Integer.compare(sessionB.rotation, sessionA.rotation);
                            break;
                        case "readingorder":
                            // The "readingorder" key orders by the zoom field.
                            if (direction == 1)
                                r = Integer.compare(sessionA.zoom, sessionB.zoom);
                            else r = Integer.compare(sessionB.zoom, sessionA.zoom);
                            break;
                    }
                } break;
            case 2:
                TextItem viewA = (TextItem) a; TextItem viewB = (TextItem) b; {
                    switch (sortKey.toLowerCase()) {
                        // percent complete is not sorted here
                        case "datecomplete":
                            // The "datecomplete" key compares the content field.
                            if (direction == 1)
                                r = viewA.content.compareTo(viewB.content);
                            else r = viewB.content.compareTo(viewA.content);
                            break;
                        case "title":
                            // The "title" key compares the meta field.
                            if (direction == 1)
                                r = viewA.meta.compareTo(viewB.meta);
                            else r = viewB.meta.compareTo(viewA.meta);
                            break;
                    }
                } break;
            default:
                // This branch takes every kind other than 0, 1 and 2, negative values included.
                ResourceRecord resourceA = (ResourceRecord) a; ResourceRecord resourceB = (ResourceRecord) b; {
                    switch (sortKey.toLowerCase()) {
                        case "dateadded":
                            // The "dateadded" key orders resources by dataName.
                            if (direction == 1)
                                r = resourceA.dataName.compareTo(resourceB.dataName);
                            else r = resourceB.dataName.compareTo(resourceA.dataName);
                            break;
                        case "title":
                            // The "title" key compares recordName.
                            if (direction == 1)
                                r = resourceA.recordName.compareTo(resourceB.recordName);
                            else r = resourceB.recordName.compareTo(resourceA.recordName);
                            break;
                    }
                }
        }
        return r;
    }
}
