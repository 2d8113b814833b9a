/*
 * Shows the sync screen. It loads preferences and views, fills the download URL from the base
 * server address, and attaches listeners to the secure-connection box, the URL field, the reset
 * button and the data-usage icon. It then opens the import database, reads the newest "imports"
 * log time, and turns its distance from the current time into a "last sync" message in days, hours
 * or minutes. Each listener is built with this activity, so the public view and preference fields
 * can be reached through it.
 */
package net.quavivo.learnstudy.activities;

import app.listeners.SyncTextWatcher;
import app.listeners.SyncClickListener;

import app.bible.db.DataImporter;

import app.commentary.AppUtils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.quavivo.learnstudy.R;

/**
 * The activity that deals with sync options and importing services
 */
public class Sync extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Same object as this. It is set in onCreate before updateUrl reads it, so updateUrl must not
     * be called earlier.
     */
    public Sync activity;
    public TextView statusView;
    public EditText urlInput;
    public CheckBox secureConnectionBox;
    public CheckBox internetBox;
    public TextView lastImportLabel;
    public SharedPreferences prefs;
    public boolean syncInternet;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);

        String title = getResources().getString(R.string.sync_command);
        setTitle(title);

        activity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // keeps screen on when this activity is visible
        statusView = (TextView) findViewById(R.id.sync_status);
        internetBox = (CheckBox) findViewById(R.id.check_internet);
        secureConnectionBox = (CheckBox) findViewById(R.id.check_secure_connection);
        lastImportLabel = (TextView) findViewById(R.id.last_import_label);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true when the preference has never been stored.
        syncInternet = prefs.getBoolean("pref_sync_internet", true);

        // secure connection box
        secureConnectionBox.setChecked(prefs.getBoolean("security_additional_secure_connection", false));
        // The box is restored from the stored preference and is unchecked by default. The same
        // listener class serves three controls and is told apart only by its second argument.
        secureConnectionBox.setOnClickListener(new SyncClickListener(this, 0));

        // initialize url field
        urlInput = (EditText) findViewById(R.id.sync_url_input);
        // updateUrl needs urlInput bound and activity set, and both happen above. It runs before
        // the watcher is attached, so SyncTextWatcher does not see this first setText.
        updateUrl();
        urlInput.addTextChangedListener(new SyncTextWatcher(this, 1));

        // initialize selector button
        ImageButton resetButton = (ImageButton) findViewById(R.id.selector_button);
        resetButton.setOnClickListener(new SyncClickListener(this, 1));

        // data usage
        ImageView dataUsageView = (ImageView) findViewById(R.id.data_usage_button);
        dataUsageView.setOnClickListener(new SyncClickListener(this, 2));

        // compute last import time
        DataImporter dataImporter = new DataImporter(activity);
        // The database stays open only long enough to read the latest "imports" log entry, and it
        // is closed before any UI work.
        dataImporter.openDatabase();
        String lastDateTime = dataImporter.getLastLogDateTime("imports");
        dataImporter.closeDatabase();

        String message = "";
        try {
            // date is given in GMT time
            if (lastDateTime.isEmpty()) {
                // An empty log means no import has been recorded. A sentinel date is used so that
                // parsing still succeeds, and the check further down leaves the message blank for
                // it.
                lastDateTime = "1800-01-01 00:00:00";
            }
            // The stored text is parsed in the device's default time zone, so lastDate holds the
            // GMT wall-clock value read as if it were local time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date lastDate = sdf.parse(lastDateTime);

            // current time, GMT
            Date currentDate = new Date();
            // The current instant is formatted as GMT wall-clock text and parsed back in the
            // default zone, so both dates are read the same way. For example, 14:00 GMT on a
            // device at GMT+2 (16:00 local) becomes a Date whose local reading is 14:00. If that
            // parse fails, the unshifted current time is used.
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                String gmtString = simpleDateFormat.format(currentDate);
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
                currentDate = newFormat.parse(gmtString);
            } catch (ParseException e) {
                e.printStackTrace();
                currentDate = new Date();
            }

            // recompute time between currentDate and lastDate
            long diffMillis = currentDate.getTime() - lastDate.getTime();

            // These are truncated totals, not separate components: 1 day 3 hours gives days 1,
            // hours 27 and minutes 1620.
            long diffDays = TimeUnit.MILLISECONDS.toDays(diffMillis);
            long diffHours = TimeUnit.MILLISECONDS.toHours(diffMillis);
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diffMillis);
            long timeUnit;
            String timeUnitString;
            // Days are used once at least one full day has passed, otherwise hours. Any difference
            // under 60 minutes, including a negative one, then switches to minutes. For example,
            // 90 minutes shows 1 hour, 45 minutes shows 45 minutes, and 30 hours shows 1 day.
            if (diffDays > 0) {
                // use days
                timeUnit = diffDays;
                timeUnitString = getResources().getString(R.string.days);
            } else {
                // use hours
                timeUnit = diffHours;
                timeUnitString = getResources().getString(R.string.hours);
            }
            if (diffMinutes < 60) {
                // use minutes
                timeUnit = diffMinutes;
                timeUnitString = getResources().getString(R.string.minutes);
            }
            // Only a real logged import produces a message. For the sentinel date the label is set
            // to empty text.
            if (!lastDateTime.equals("1800-01-01 00:00:00")) {
                message = getResources().getString(R.string.last_sync_message, timeUnit, timeUnitString);
            }
            lastImportLabel.setText(message);
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure also leaves the label empty.
            lastImportLabel.setText(message);
        }
    } // END: onCreate()

    public final void updateUrl() {
        // initializes the url field with the default value
        String server = AppUtils.getBaseUrl(activity);
        // The download path resource is appended to the base URL from AppUtils. replaceAll treats
        // "api.version" as a regular expression, so its dot matches any character.
        String urlString = server + activity.getResources().getString(R.string.server_download);
        // replace API version
        urlString = urlString.replaceAll(
                "api.version",
                getResources().getString(R.string.server_api_version)
        );
        // set url
        urlInput.setText(urlString);
    }

}
