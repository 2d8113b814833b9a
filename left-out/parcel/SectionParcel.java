/*
 * Serializes a section index and caption into a Parcel. The int is written under id 2 and the
 * string under id 3.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import creator.ParcelCreator;
import safeparcel.SafeParcel;
import writer.AppLogger;

public final class SectionParcel extends SafeParcel {
    @RecentlyNonNull
    public static final Parcelable.Creator<SectionParcel> CREATOR = new ParcelCreator(14);
    public String caption;
    public int index;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerStart = AppLogger.beginObject(dest, 20293);
        // The header size 4 matches the int written next.
        AppLogger.writeHeader(dest, 2, 4);
        dest.writeInt(this.index);
        AppLogger.writeString(dest, 3, this.caption);
        AppLogger.finishObject(dest, headerStart);
    }
}
