/*
 * Builds the About screen, with a side drawer, from local data. onCreate loads the bundled terms
 * and privacy pages into two WebViews. It reads the first device row from the user-data store, the
 * last import and export times and the internet-sync preference. From these it fills the version,
 * build, key and device texts, and draws a QR image of a resource string sized to the screen. Each
 * clickable view gets an AboutClickListener with its own integer code, or a LinkClickListener for
 * the two icons. If no device row exists, a message is shown and setup stops early, leaving the
 * screen unfilled. updateVersionLabel composes the API version line, and its prefix depends on
 * syncInternet.
 */
package net.quavivo.learnstudy.activities;

import app.bible.db.DatabaseHelper;
import app.bible.db.DataImporter;
import app.bible.db.UserDataSync;

import app.commentary.AppUtils;

import app.util.LanguageUtils;

import app.listeners.AboutClickListener;
import app.listeners.LinkClickListener;

import app.model.AppConfig;
import app.model.DeviceRecord;
import app.model.MainDrawerActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import com.google.zxing.WriterException;

import java.util.ArrayList;

import net.quavivo.learnstudy.R;

import qrcode.QrEncoder;

public class About extends MainDrawerActivity {
    /**
     * Set to this activity in onCreate; updateVersionLabel reads it, so it must not run before
     * that assignment.
     */
    public About self;

    public ImageView termsIcon, privacyIcon;
    public TextView versionLabel;
    public WebView termsView, privacyView;
    public SharedPreferences preferences;

    public static final int DEFAULT_FLAG = 0;

    /**
     * Loaded from the "pref_sync_internet" preference (default true); picks the prefix in
     * updateVersionLabel.
     */
    public boolean syncInternet;
    public int ignoredCounterA = 0, ignoredCounterB = 0;

    public final void updateVersionLabel() {
        // SHOW API INFORMATION
        String apiVersion = AppUtils.getBaseUrl(self) + self.getResources().getString(R.string.version_api_label);
        // replaceAll treats "api.version" as a regular expression and replaces every match
        // anywhere in the joined string, base URL part included.
        apiVersion = apiVersion.replaceAll("api.version", getResources().getString(R.string.api_version));

        // Example: with syncInternet true the label reads the upgraded text, a space, then the API
        // version string; otherwise it reads the current text instead.
        if (syncInternet) {
            versionLabel.setText(getResources().getString(R.string.version_upgraded) + " " + apiVersion);
        } else {
            versionLabel.setText(getResources().getString(R.string.version_current) + " " + apiVersion);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        NavigationView navigationView = findViewById(R.id.mainnavview);
        navigationView.setNavigationItemSelectedListener(this);
        hideUnusedMenuItems(navigationView);

        // VALUES
        self = About.this;
        setTitle(getResources().getString(R.string.title_activity_about));

        // VIEWS
        TextView appName = findViewById(R.id.AppName);
        TextView version = findViewById(R.id.Version);
        TextView versionNumber = findViewById(R.id.VersionNumber);
        versionLabel = findViewById(R.id.VersionLabel);
        TextView imports = findViewById(R.id.Imports);
        TextView versionDate = findViewById(R.id.VersionDate);
        TextView build = findViewById(R.id.build);
        TextView appKey = findViewById(R.id.AppKey);
        TextView changeLog = findViewById(R.id.ChangeLog);
        TextView deviceLabel = findViewById(R.id.DeviceLabel);
        TextView licence = findViewById(R.id.Licence);
        termsIcon = findViewById(R.id.TermsIcon);
        termsView = findViewById(R.id.TermsView);
        // Setting a WebViewClient makes links clicked in the page load inside the WebView instead
        // of opening another app.
        termsView.setWebViewClient(new WebViewClient());
        termsView.loadUrl("file:///android_asset/html/terms.html");
        TextView privacy = findViewById(R.id.Privacy);
        privacyIcon = findViewById(R.id.PrivacyIcon);
        privacyView = findViewById(R.id.PrivacyView);
        privacyView.setWebViewClient(new WebViewClient());
        privacyView.loadUrl("file:///android_asset/html/privacy.html");

        // USER
        AppConfig appConfig = new AppConfig(self);
        UserDataSync userDataSync = new UserDataSync(self);
        // The store is reopened before listing and closed on both the early-return path and the
        // normal path.
        userDataSync.reopen();
        ArrayList<DeviceRecord> localDevices = userDataSync.listUsers();
        // With no device rows the message is shown and onCreate returns, so no text is filled and
        // no click listener is attached.
        if (localDevices.isEmpty()) {
            LanguageUtils.showMessage(self, getResources().getString(R.string.forced_reboot));
            userDataSync.closeHelper();
            return;
        }
        // The build text is the fixed number 27, not read from the package.
        String buildNumber = Integer.toString(27);
        String mainPath = DatabaseHelper.mainPath;
        userDataSync.closeHelper();

        // IMPORT AND EXPORT
        DataImporter dataImporter = new DataImporter(this);
        dataImporter.openDatabase();
        // Both times come from the log before the database is closed; lastExport is reused below
        // as the last-seen time.
        String lastImport = dataImporter.getLastLogDateTime("imports");
        String lastExport = dataImporter.getLastLogDateTime("exports");
        dataImporter.closeDatabase();

        // PREFERENCES
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read here because updateVersionLabel, called further down, depends on it.
        syncInternet = preferences.getBoolean("pref_sync_internet", true);

        // DEVICE INFO
        DeviceRecord deviceRecord = localDevices.get(0);
        StringBuilder deviceInfoBuilder = new StringBuilder();
        deviceInfoBuilder.append(Long.toString(deviceRecord.id)).append(": ").append(deviceRecord.brand)
                .append(" ").append(deviceRecord.model).append("\n")
                .append(getResources().getString(R.string.android_version_info)).append(": ")
                .append(deviceRecord.release).append("\n");
        // The release name is added on its own line only when it differs from the release,
        // ignoring case; for example, "14" and "14" add nothing.
        if (!deviceRecord.release.equalsIgnoreCase(deviceRecord.releaseName)) {
            deviceInfoBuilder.append(deviceRecord.releaseName).append("\n");
        }
        deviceInfoBuilder.append(getResources().getString(R.string.device_created)).append(": ").append(deviceRecord.dateAdded).append("\n")
                .append(getResources().getString(R.string.device_updated)).append(": ").append(deviceRecord.dateUpdated).append("\n")
                .append(getResources().getString(R.string.device_last_seen)).append(": ").append(lastExport);
        String deviceInfo = deviceInfoBuilder.toString();

        // FILL
        appName.setText(appConfig.findConfig("AppName").value);
        // Fixed version text, built like the one on the Bootloader screen.
        version.setText("3.0.0.0 (" + getResources().getString(R.string.version) + ": 101)");
        versionNumber.setText(appConfig.findConfig("VersionNumber").value);
        imports.setText(getResources().getString(R.string.imports) + ": " + lastImport + " " +
                getResources().getString(R.string.exports) + ": " + lastExport);
        // Also uses the first device row, here for its serial, joined with the configured version
        // date.
        versionDate.setText(localDevices.get(0).serial + " / " + appConfig.findConfig("VersionDate").value);
        changeLog.setText(deviceInfo);
        deviceLabel.setText(localDevices.get(0).name);
        build.setText(buildNumber);
        appKey.setText(appConfig.findConfig("LHSKey").value);
        updateVersionLabel();

        // SHOW LOGO
        ImageView logo = findViewById(R.id.my_image);
        AppConfig appConfig2 = new AppConfig(self);
        logo.setImageDrawable(appConfig2.loadLogo());

        TextView contact = findViewById(R.id.Contact);
        // Each AboutClickListener receives this activity and an integer code; the code selects
        // what the click does, and codes 0 to 11 are each used once here.
        contact.setOnClickListener(new AboutClickListener(this, 0));
        versionLabel.setOnClickListener(new AboutClickListener(this, 7));

        // Same view id as the logo above, so the logo itself is clickable.
        ImageView localImage = findViewById(R.id.my_image);
        localImage.setOnClickListener(new AboutClickListener(this, 8));

        build.setOnClickListener(new AboutClickListener(this, 9));

        changeLog.setOnClickListener(new AboutClickListener(this, 10));

        Button openPlay = this.findViewById(R.id.OpenPlay);
        openPlay.setOnClickListener(new AboutClickListener(this, 11));

        Button openSettings = this.findViewById(R.id.OpenSettings);
        openSettings.setOnClickListener(new AboutClickListener(this, 1));

        Button backupDatabase = this.findViewById(R.id.BackupDatabase);
        backupDatabase.setOnClickListener(new AboutClickListener(this, 2));

        // SHOW TERMS
        TextView terms = findViewById(R.id.Licence);
        terms.setOnClickListener(new AboutClickListener(this, 3));
        // The link listeners receive the app-key view along with a 0 or 1 code for terms or
        // privacy.
        termsIcon.setOnClickListener(new LinkClickListener(this, appKey, 0));

        // SHOW PRIVACY
        TextView privacyTerms = findViewById(R.id.Privacy);
        privacyTerms.setOnClickListener(new AboutClickListener(this, 4));
        privacyIcon.setOnClickListener(new LinkClickListener(this, appKey, 1));

        // QR CODE
        ImageView iv = findViewById(R.id.qr_image);
        String codeContent = getResources().getString(R.string.scan_qr_code);
        WindowManager manager = (WindowManager) self.getSystemService(Activity.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Display size in pixels, taken from the default display of the window service.
        int width = point.x, height = point.y;
        int smallerDimension = Math.min(width, height);
        // Multiplying before dividing keeps integer precision; for example, 1080 by 2340 gives min
        // 1080, and 1080 * 3 / 4 = 810.
        smallerDimension = smallerDimension * 3 / 4;
        QrEncoder g = new QrEncoder();
        g.contents = null;
        g.encoded = false;
        g.dimension = smallerDimension;
        g.margin = 12;
        // Contents stay null unless the string is non-empty, and encoded is true only in that
        // case.
        if (codeContent != null && codeContent.length() > 0) {
            g.contents = codeContent;
        }
        g.encoded = g.contents != null && g.contents.length() > 0;
        try {
            Bitmap bmp = g.encodeAsBitmap();
            iv.setImageBitmap(bmp);
        } catch (WriterException ignored) {
        }
        // The QR click listener is attached whether or not a bitmap was set.
        iv.setOnClickListener(new AboutClickListener(this, 5));

        Button checkUpdates = this.findViewById(R.id.CheckUpdates);
        checkUpdates.setOnClickListener(new AboutClickListener(this, 6));
    }
}
