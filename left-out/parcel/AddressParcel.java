/*
 * Serializes seven address lines into an Android Parcel using the AppLogger writer helpers.
 * writeToParcel opens an object header, writes line1 through line7 under the consecutive field ids
 * 2 to 8, and then closes the header using the position returned when it was opened.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import creator.ParcelCreator;
import safeparcel.SafeParcel;
import writer.AppLogger;

public final class AddressParcel extends SafeParcel {
    @RecentlyNonNull
    public static final Parcelable.Creator<AddressParcel> CREATOR = new ParcelCreator(11);
    public String line1;
    public String line2;
    public String line3;
    public String line4;
    public String line5;
    public String line6;
    public String line7;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The position returned here must be passed unchanged to finishObject, and every field
        // write has to happen between those two calls.
        int headerStart = AppLogger.beginObject(dest, 20293);
        AppLogger.writeString(dest, 2, this.line1);
        AppLogger.writeString(dest, 3, this.line2);
        AppLogger.writeString(dest, 4, this.line3);
        AppLogger.writeString(dest, 5, this.line4);
        AppLogger.writeString(dest, 6, this.line5);
        AppLogger.writeString(dest, 7, this.line6);
        AppLogger.writeString(dest, 8, this.line7);
        AppLogger.finishObject(dest, headerStart);
    }
}
