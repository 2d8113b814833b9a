/*
 * Serializes a latitude/longitude pair into a Parcel as two double fields with ids 2 and 3.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import creator.ParcelCreator;
import safeparcel.SafeParcel;
import writer.AppLogger;

public final class CoordinateParcel extends SafeParcel {
    @RecentlyNonNull
    public static final Parcelable.Creator<CoordinateParcel> CREATOR = new ParcelCreator(12);
    public double latitude;
    public double longitude;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerStart = AppLogger.beginObject(dest, 20293);
        // The size argument 8 matches the byte width of the double written right after it. Using a
        // different width would misalign every later field.
        AppLogger.writeHeader(dest, 2, 8);
        dest.writeDouble(this.latitude);
        AppLogger.writeHeader(dest, 3, 8);
        dest.writeDouble(this.longitude);
        AppLogger.finishObject(dest, headerStart);
    }
}
