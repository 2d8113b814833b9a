/*
 * Serializes an identifier, a kind and an integer count into a Parcel under ids 2, 3 and 4.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import creator.ParcelCreator;
import safeparcel.SafeParcel;
import writer.AppLogger;

public final class CountedParcel extends SafeParcel {
    @RecentlyNonNull
    public static final Parcelable.Creator<CountedParcel> CREATOR = new ParcelCreator(15);
    public int count;
    public String identifier;
    public String kind;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerStart = AppLogger.beginObject(dest, 20293);
        AppLogger.writeString(dest, 2, this.identifier);
        AppLogger.writeString(dest, 3, this.kind);
        // The int field needs an explicit header of size 4 before the raw writeInt, unlike the
        // strings, which go through writeString.
        AppLogger.writeHeader(dest, 4, 4);
        dest.writeInt(this.count);
        AppLogger.finishObject(dest, headerStart);
    }
}
