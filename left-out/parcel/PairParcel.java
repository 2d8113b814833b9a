/*
 * Serializes two strings, first and second, into a Parcel under field ids 2 and 3, wrapped in a
 * beginObject/finishObject pair.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import creator.ParcelCreator;
import safeparcel.SafeParcel;
import writer.AppLogger;

public final class PairParcel extends SafeParcel {
    @RecentlyNonNull
    public static final Parcelable.Creator<PairParcel> CREATOR = new ParcelCreator(13);
    public String first;
    public String second;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerStart = AppLogger.beginObject(dest, 20293);
        AppLogger.writeString(dest, 2, this.first);
        AppLogger.writeString(dest, 3, this.second);
        AppLogger.finishObject(dest, headerStart);
    }
}
