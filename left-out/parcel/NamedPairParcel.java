/*
 * Serializes two strings, keyName and valueName, into a Parcel under ids 2 and 3, inside one
 * object header.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import creator.ParcelCreator;
import safeparcel.SafeParcel;
import writer.AppLogger;

public final class NamedPairParcel extends SafeParcel {
    @RecentlyNonNull
    public static final Parcelable.Creator<NamedPairParcel> CREATOR = new ParcelCreator(16);
    public String keyName;
    public String valueName;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerStart = AppLogger.beginObject(dest, 20293);
        AppLogger.writeString(dest, 2, this.keyName);
        AppLogger.writeString(dest, 3, this.valueName);
        AppLogger.finishObject(dest, headerStart);
    }
}
