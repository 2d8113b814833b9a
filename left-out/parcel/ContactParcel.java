/*
 * Serializes fourteen contact strings into a Parcel under field ids 2 to 15, between one
 * beginObject/finishObject pair.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import creator.ParcelCreator;
import safeparcel.SafeParcel;
import writer.AppLogger;

public final class ContactParcel extends SafeParcel {
    @RecentlyNonNull
    public static final Parcelable.Creator<ContactParcel> CREATOR = new ParcelCreator(10);
    public String city;
    public String country;
    public String email;
    public String extraOne;
    public String extraTwo;
    public String fax;
    public String mobile;
    public String name;
    public String notes;
    public String phone;
    public String postalCode;
    public String region;
    public String street;
    public String website;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerStart = AppLogger.beginObject(dest, 20293);
        // The ids follow this write order, not the alphabetical declaration order. name is 2,
        // street 3, city 4, region 5, postalCode 6, country 7, phone 8, mobile 9, fax 10, email
        // 11, website 12, notes 13, extraOne 14 and extraTwo 15. Any change must keep these
        // pairings, because a reader matches values by id.
        AppLogger.writeString(dest, 2, this.name);
        AppLogger.writeString(dest, 3, this.street);
        AppLogger.writeString(dest, 4, this.city);
        AppLogger.writeString(dest, 5, this.region);
        AppLogger.writeString(dest, 6, this.postalCode);
        AppLogger.writeString(dest, 7, this.country);
        AppLogger.writeString(dest, 8, this.phone);
        AppLogger.writeString(dest, 9, this.mobile);
        AppLogger.writeString(dest, 10, this.fax);
        AppLogger.writeString(dest, 11, this.email);
        AppLogger.writeString(dest, 12, this.website);
        AppLogger.writeString(dest, 13, this.notes);
        AppLogger.writeString(dest, 14, this.extraOne);
        AppLogger.writeString(dest, 15, this.extraTwo);
        AppLogger.finishObject(dest, headerStart);
    }
}
