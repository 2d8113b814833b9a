/*
 * Serializes a level int and an array of tag strings into a Parcel under ids 2 and 3.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import creator.ParcelCreator;
import safeparcel.SafeParcel;
import writer.AppLogger;

public final class TagsParcel extends SafeParcel {
    @RecentlyNonNull
    public static final Parcelable.Creator<TagsParcel> CREATOR = new ParcelCreator(4);
    public int level;
    public String[] tags;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerStart = AppLogger.beginObject(dest, 20293);
        AppLogger.writeHeader(dest, 2, 4);
        dest.writeInt(this.level);
        // The whole String array is written under the single id 3 rather than one id per tag.
        AppLogger.writeStringArray(dest, 3, this.tags);
        AppLogger.finishObject(dest, headerStart);
    }
}
