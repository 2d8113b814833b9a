/*
 * Serializes an ordered item into a Parcel. The integer order is written under id 2, followed by
 * titleText, subtitle and summary as strings under ids 3 to 5.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import creator.ParcelCreator;
import safeparcel.SafeParcel;
import writer.AppLogger;

public final class ItemParcel extends SafeParcel {
    @RecentlyNonNull
    public static final Parcelable.Creator<ItemParcel> CREATOR = new ParcelCreator(9);
    public int order;
    public String subtitle;
    public String summary;
    public String titleText;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerStart = AppLogger.beginObject(dest, 20293);
        // A 4-byte header has to come immediately before the raw int. Writing anything between the
        // two would corrupt the field.
        AppLogger.writeHeader(dest, 2, 4);
        dest.writeInt(this.order);
        AppLogger.writeString(dest, 3, this.titleText);
        AppLogger.writeString(dest, 4, this.subtitle);
        AppLogger.writeString(dest, 5, this.summary);
        AppLogger.finishObject(dest, headerStart);
    }
}
