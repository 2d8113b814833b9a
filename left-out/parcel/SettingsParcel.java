/*
 * Serializes layout settings into a Parcel. Six ints and one boolean each get a 4-byte header
 * followed by a raw writeInt, and a label string follows under id 9.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import creator.ParcelCreator;
import safeparcel.SafeParcel;
import writer.AppLogger;

public final class SettingsParcel extends SafeParcel {
    @RecentlyNonNull
    public static final Parcelable.Creator<SettingsParcel> CREATOR = new ParcelCreator(6);
    public int columns;
    public boolean enabled;
    public int fontSize;
    public int lineHeight;
    public String label;
    public int marginBottom;
    public int marginTop;
    public int spacing;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerStart = AppLogger.beginObject(dest, 20293);
        // The ids run in write order: fontSize 2, lineHeight 3, marginTop 4, marginBottom 5,
        // columns 6, spacing 7 and enabled 8. This differs from the declaration order.
        AppLogger.writeHeader(dest, 2, 4);
        dest.writeInt(this.fontSize);
        AppLogger.writeHeader(dest, 3, 4);
        dest.writeInt(this.lineHeight);
        AppLogger.writeHeader(dest, 4, 4);
        dest.writeInt(this.marginTop);
        AppLogger.writeHeader(dest, 5, 4);
        dest.writeInt(this.marginBottom);
        AppLogger.writeHeader(dest, 6, 4);
        dest.writeInt(this.columns);
        AppLogger.writeHeader(dest, 7, 4);
        dest.writeInt(this.spacing);
        AppLogger.writeHeader(dest, 8, 4);
        // The boolean is encoded as an int, 1 for true and 0 for false, so it also uses a 4-byte
        // header.
        dest.writeInt(this.enabled ? 1 : 0);
        AppLogger.writeString(dest, 9, this.label);
        AppLogger.finishObject(dest, headerStart);
    }
}
