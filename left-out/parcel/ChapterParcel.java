/*
 * Serializes a chapter into a Parcel. It writes a nested AddressParcel header, two strings, and
 * arrays of SectionParcel, ItemParcel, String and TagsParcel values under ids 2 to 8.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import creator.ParcelCreator;
import safeparcel.SafeParcel;
import writer.AppLogger;

public final class ChapterParcel extends SafeParcel {
    @RecentlyNonNull
    public static final Parcelable.Creator<ChapterParcel> CREATOR = new ParcelCreator(7);
    public AddressParcel header;
    public ItemParcel[] items;
    public String name;
    public String path;
    public SectionParcel[] sections;
    public String[] tagNames;
    public TagsParcel[] tags;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerStart = AppLogger.beginObject(dest, 20293);
        // The header object is written through its own writeToParcel into the same parcel, under
        // id 2.
        AppLogger.writeParcelable(dest, 2, this.header, flags);
        AppLogger.writeString(dest, 3, this.name);
        AppLogger.writeString(dest, 4, this.path);
        // Each array of nested parcels is written with the same flags, so its elements serialize
        // inline under one field id.
        AppLogger.writeTypedArray(dest, 5, this.sections, flags);
        AppLogger.writeTypedArray(dest, 6, this.items, flags);
        AppLogger.writeStringArray(dest, 7, this.tagNames);
        AppLogger.writeTypedArray(dest, 8, this.tags, flags);
        AppLogger.finishObject(dest, headerStart);
    }
}
