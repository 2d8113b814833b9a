/*
 * Serializes the top-level book record into a Parcel. It writes scalar fields, a Point array, a
 * byte array and nine nested parcel objects under field ids 2 through 17, all inside one
 * beginObject/finishObject pair. The nested objects write themselves through their own
 * writeToParcel into the same dest.
 */
package parcel;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import creator.ParcelCreator;
import safeparcel.SafeParcel;
import writer.AppLogger;

public final class BookParcel extends SafeParcel {
    @RecentlyNonNull
    public static final Parcelable.Creator<BookParcel> CREATOR = new ParcelCreator(5);
    public byte[] rawBytes;
    public String bookPath;
    public String bookTitle;
    public boolean flagged;
    public ItemParcel firstItem;
    public PairParcel fifthItem;
    public CoordinateParcel eighthItem;
    public BookInfoParcel seventhItem;
    public ChapterParcel ninthItem;
    public ContactParcel tenthItem;
    public NamedPairParcel sixthItem;
    public CountedParcel thirdItem;
    public Point[] points;
    public int pointCount;
    public SectionParcel secondItem;
    public int version;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerStart = AppLogger.beginObject(dest, 20293);
        // Primitive fields get an explicit header before the raw value. The last argument equals
        // the byte width of what follows, which is 4 for an int.
        AppLogger.writeHeader(dest, 2, 4);
        dest.writeInt(this.version);
        AppLogger.writeString(dest, 3, this.bookTitle);
        AppLogger.writeString(dest, 4, this.bookPath);
        AppLogger.writeHeader(dest, 5, 4);
        dest.writeInt(this.pointCount);
        // The points array is written as a typed array under id 6. pointCount is written on its
        // own under id 5, and this method does not derive it from points.length.
        AppLogger.writeTypedArray(dest, 6, this.points, flags);
        // The ids do not follow the field names. firstItem is 7, secondItem is 8, fifthItem is 9,
        // thirdItem is 10, sixthItem is 11, eighthItem is 12, seventhItem is 13, ninthItem is 14
        // and tenthItem is 15.
        AppLogger.writeParcelable(dest, 7, this.firstItem, flags);
        AppLogger.writeParcelable(dest, 8, this.secondItem, flags);
        AppLogger.writeParcelable(dest, 9, this.fifthItem, flags);
        AppLogger.writeParcelable(dest, 10, this.thirdItem, flags);
        AppLogger.writeParcelable(dest, 11, this.sixthItem, flags);
        AppLogger.writeParcelable(dest, 12, this.eighthItem, flags);
        AppLogger.writeParcelable(dest, 13, this.seventhItem, flags);
        AppLogger.writeParcelable(dest, 14, this.ninthItem, flags);
        AppLogger.writeParcelable(dest, 15, this.tenthItem, flags);
        AppLogger.writeByteArray(dest, 16, this.rawBytes);
        AppLogger.writeHeader(dest, 17, 4);
        // The boolean is stored as a 4-byte int, 1 for true and 0 for false, under id 17.
        dest.writeInt(this.flagged ? 1 : 0);
        AppLogger.finishObject(dest, headerStart);
    }
}
