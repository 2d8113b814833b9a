package app.model;

import android.os.Build;

/**
 * One users row: the registered user of this device, with the device's own description from
 * Android.
 */
public class DeviceRecord {
    public long id;
    public long lid;
    public String serial;
    public String firstName;
    public String lastName;
    public String email;
    public String gmail;
    public String phone;
    public String groupsUsers;
    public String dateExpires;
    public String dateAdded;
    public String dateUpdated;
    public String brand = Build.BRAND;
    public String manufacturer = Build.MANUFACTURER;
    public String model = Build.MODEL;
    public String name = Build.DEVICE;
    public String release = Build.VERSION.RELEASE;
    public String releaseName = Build.DISPLAY;

    public String getUserName() {
        return firstName + " " + lastName;
    }
}
