/*
 * Serializes book metadata into a Parcel. It writes five strings and two nested SettingsParcel
 * objects between a beginObject/finishObject pair, with each value under a fixed field id.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import creator.ParcelCreator;
import safeparcel.SafeParcel;
import writer.AppLogger;

public final class BookInfoParcel extends SafeParcel {
    @RecentlyNonNull
    public static final Parcelable.Creator<BookInfoParcel> CREATOR = new ParcelCreator(8);
    public String author;
    public String isbn;
    public String language;
    public SettingsParcel firstSetting;
    public SettingsParcel secondSetting;
    public String publisher;
    public String title;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerStart = AppLogger.beginObject(dest, 20293);
        // Field ids follow the write order, not the declaration order. For example, title is id 2
        // and isbn is id 6. A reader depends on these ids, so they must not be renumbered.
        AppLogger.writeString(dest, 2, this.title);
        AppLogger.writeString(dest, 3, this.author);
        AppLogger.writeString(dest, 4, this.publisher);
        AppLogger.writeString(dest, 5, this.language);
        AppLogger.writeString(dest, 6, this.isbn);
        // The nested settings receive the same flags, so they are written inline into the same
        // parcel under ids 7 and 8.
        AppLogger.writeParcelable(dest, 7, this.firstSetting, flags);
        AppLogger.writeParcelable(dest, 8, this.secondSetting, flags);
        AppLogger.finishObject(dest, headerStart);
    }
}
