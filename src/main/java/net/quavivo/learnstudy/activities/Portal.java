/*
 * Runs the home portal screen: onCreate counts rows in the resources table, and when there are
 * none it opens the registration screen and closes itself. Otherwise it binds a PortalNavListener
 * to each portal entry, shows an update button when the configured version code is above 101, and
 * hides sections that the AppNavigation JSON config switches off. onStart then runs one UNION
 * query for recent and total counts per content type and checks the first user's licence expiry.
 * It then sets the title, swaps icons or hides entries based on those counts, starts background
 * tasks and removes the loading overlay. The settings field set in onCreate is read in onStart,
 * and the preferences loaded in onStart are read by onPrepareOptionsMenu, so all three rely on the
 * normal lifecycle order.
 */
package net.quavivo.learnstudy.activities;

import messages.WelcomeMessage;

import app.util.BackgroundTask;

import app.listeners.PortalTask;
import app.listeners.PortalNavListener;

import app.bible.db.UserDataSync;
import app.bible.db.DatabaseHelper;

import app.time.DateUtils;

import app.model.BookmarkRef;
import app.model.ChapterPlan;
import app.model.MainDrawerActivity;
import app.model.DeviceRecord;
import app.model.AppConfig;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import app.shared.BibleReader;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.models.CircularProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the navigation drawer's item listener, and keeps its views and working state
 * in public fields that are filled in across onCreate and onStart rather than in the constructor.
 */
public class Portal extends MainDrawerActivity {

    // data
    public Portal activity7;
	/**
	 * Default shared preferences, assigned in onStart; onPrepareOptionsMenu reads the personal
	 * safety mode flag from it, so it must not run before onStart.
	 */
	public SharedPreferences preferences;
	public long lastSyncTime;
	public ArrayList items;
    public ArrayList records;
	/**
	 * Created in onCreate only when the resources table has at least one row, and used there for
	 * the version and navigation config; onStart reads AppName from it.
	 */
	public AppConfig settings;
	public BibleReader menuRouter;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the activity.
	 */
	public final Handler handler = new Handler();
	public static final int defaultTab = 0;

	// controls
	public LinearLayout verseLayout;
	public TextView verseText;
	public ImageView logoImage;
	public ImageView iconImage;
	public TextView titleText;
	public TextView subtitleText;
    /**
     * Looked up in onCreate only on the registered path, so it stays null when the activity sends
     * the user to registration.
     */
    public CircularProgressBar progressRing;
	public TextView footerText;
	public TextView versionText;
    /**
     * Given the listener code 6 in onCreate.
     */
    public FrameLayout frameContainer;
	/**
	 * Hidden as the last step of a completed onStart and shown again by showLoadingOverlay; it
	 * stays visible when onStart returns early for the licence screen.
	 */
	public RelativeLayout loadingOverlay;
    public RelativeLayout recentLayout;
    public RelativeLayout newLayout;
    public RelativeLayout newsLayout;
    public ProgressBar loadingBar;
	/**
	 * Cleared in onDestroy, which removes its script interface and blanks its page before dropping
	 * the reference.
	 */
	public WebView webView;
	/**
	 * Its listener (code 16) is attached in onCreate, but the button is made visible only in
	 * onStart, after the background threads have been started.
	 */
	public Button startButton;
	public TextView updateNoticeText;
	/**
	 * Its visibility is set by the version check in onCreate; its listener uses code 15.
	 */
	public TextView updateButton;

	// structures
	public ChapterPlan currentPlan;


	/**
	 * Inflates the portal layout and binds the always-present views. It then decides between the
	 * full portal and the registration screen based on the resources row count: with rows, it
	 * wires navigation, the update check and config-driven hiding; with none, it starts
	 * RegisterSync and finishes.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inflate layout
		setContentView(R.layout.portal);
		NavigationView navigationView = findViewById(R.id.navigation_view);
		// The activity itself handles drawer item selections, so the drawer relies on the
		// inherited listener implementation.
		navigationView.setNavigationItemSelectedListener(this);
		hideUnusedMenuItems(navigationView);

		// set up screen
		activity7 = this;
		// Kept only as a local and not stored in a field, so nothing outside onCreate can reach
		// it.
		LinearLayout titleLayout;
		titleLayout = findViewById(R.id.titleLayout);
		logoImage = findViewById(R.id.logo);
		loadingBar = findViewById(R.id.loading_progress);
		loadingOverlay = findViewById(R.id.loadingOverlay);
		recentLayout = findViewById(R.id.recent_layout);
		newLayout = findViewById(R.id.new_layout);
		newsLayout = findViewById(R.id.news_layout);
		updateNoticeText = findViewById(R.id.update_notice);
		updateButton = findViewById(R.id.update_button);
		webView = findViewById(R.id.webView);
		startButton = findViewById(R.id.start_button);

		// check for device registration
		int count = 0;
        // The helper is opened and closed once before a readable handle is requested. An
        // SQLException during that step is swallowed, and db then keeps whatever value the
        // successful steps gave it.
        DatabaseHelper bibleDatabaseHelper = new DatabaseHelper(activity7);
        SQLiteDatabase db = null;
        try {
            bibleDatabaseHelper.openDatabase();
            bibleDatabaseHelper.close();
            db = bibleDatabaseHelper.getReadableDatabase();
        } catch (SQLException e) {
            // fail
        }
        // Any failure in this block, including a missing table or an unusable handle, is caught
        // and leaves count at 0, which routes the user to the registration screen below.
        try {
            String sqlString = "SELECT COUNT(*) FROM resources";
            Cursor cursor = db.rawQuery(sqlString, null);
            cursor.moveToFirst();
            // COUNT(*) always yields exactly one row, so moveToFirst succeeds whenever the query
            // itself runs.
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Closed here so that the database is released before either branch continues; the rest of
        // onCreate works from AppConfig rather than this handle.
        bibleDatabaseHelper.close();

		// A positive count means registration data is present. For example, 0 rows sends the user
		// to RegisterSync, while 1 or more builds the portal.
		if (count > 0) {

			// initialise class variables
			settings = new AppConfig(activity7);

            // check for app update
            try {
                // Compares the fixed code 101 with the CurrentAndroidAppVersionCode config value.
                // For example, "102" shows the update button, while "101" or "100" hides it. A
                // value that is not numeric makes parseInt throw, the catch absorbs it, and the
                // button keeps its layout visibility.
                if (101 < Integer.parseInt(settings.findConfig("CurrentAndroidAppVersionCode").value)) {
                    updateButton.setVisibility(View.VISIBLE);
                } else {
                    updateButton.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

			// initialise layout elements
			iconImage = findViewById(R.id.into_icon);
			titleText = findViewById(R.id.into_title);
			subtitleText = findViewById(R.id.into_subtitle);
			progressRing = findViewById(R.id.circularProgressBar);
			verseLayout = findViewById(R.id.verse_layout);
			verseText = findViewById(R.id.verse_text);
			footerText = findViewById(R.id.about_url);
			versionText = findViewById(R.id.about_version);


			// set up verse of the day handler
			verseLayout.setOnClickListener(new PortalNavListener(this, 25));

			// set up video navigation handler
			frameContainer = findViewById(R.id.video_frame);
			// Across this method, each of the codes 0 to 29 is passed to exactly one view: 25 to
			// the verse area, 6 to the video frame, 15 to the update button, 16 to the start
			// button, and the rest to the nav_ entries.
			frameContainer.setOnClickListener(new PortalNavListener(this,6));

			// One variable is reused for every entry lookup, both here and in the config switch
			// below, so each reassignment drops the previous reference.
			TextView portalEntry;

			// set up resources navigation handler
			portalEntry = findViewById(R.id.nav_resources);
			portalEntry.setOnClickListener(new PortalNavListener(this, 17));

			// set up Bible navigation handler
			portalEntry = findViewById(R.id.nav_bible);
			portalEntry.setOnClickListener(new PortalNavListener(this, 18));

			// set up Bible search navigation handler
			portalEntry = findViewById(R.id.nav_bible_search);
			portalEntry.setOnClickListener(new PortalNavListener(this, 19));

			// set up audio Bible navigation handler
			portalEntry = findViewById(R.id.nav_bible_audio);
			portalEntry.setOnClickListener(new PortalNavListener(this, 20));

			// set up Bible dictionaries navigation handler
			portalEntry = findViewById(R.id.nav_bible_dictionaries);
			portalEntry.setOnClickListener(new PortalNavListener(this, 21));

			// set up commentaries navigation handler
			portalEntry = findViewById(R.id.nav_bible_commentaries);
			portalEntry.setOnClickListener(new PortalNavListener(this, 22));

			// set up Strong's reference navigation handler
			portalEntry = findViewById(R.id.nav_bible_strongsnumbers);
			portalEntry.setOnClickListener(new PortalNavListener(this, 23));

			// set up maps navigation handler
			portalEntry = findViewById(R.id.nav_maps);
			portalEntry.setOnClickListener(new PortalNavListener(this, 24));

			// set up bookmarks navigation handler
			portalEntry = findViewById(R.id.nav_bookmarks);
			portalEntry.setOnClickListener(new PortalNavListener(this, 26));

			// set up favourites navigation handler
			portalEntry = findViewById(R.id.nav_favourites);
			portalEntry.setOnClickListener(new PortalNavListener(this, 27));

			// set up reading plans navigation handler
			portalEntry = findViewById(R.id.nav_reading_plans);
			portalEntry.setOnClickListener(new PortalNavListener(this, 28));

			// set up study guides navigation handler
			portalEntry = findViewById(R.id.nav_study_guides);
			portalEntry.setOnClickListener(new PortalNavListener(this, 29));

			// set up devotions navigation handler
			portalEntry = findViewById(R.id.nav_devotions);
			portalEntry.setOnClickListener(new PortalNavListener(this, 0));

			// set up progress navigation handler
			portalEntry = findViewById(R.id.nav_progress);
			portalEntry.setOnClickListener(new PortalNavListener(this, 1));

			// set up notes navigation handler
			portalEntry = findViewById(R.id.nav_notes);
			portalEntry.setOnClickListener(new PortalNavListener(this, 2));

			// set up sermons navigation handler
			portalEntry = findViewById(R.id.nav_sermons);
			portalEntry.setOnClickListener(new PortalNavListener(this, 3));

			// set up meetings navigation handler
			portalEntry = findViewById(R.id.nav_meetings);
			portalEntry.setOnClickListener(new PortalNavListener(this, 4));

			// set up sync navigation handler
			portalEntry = findViewById(R.id.nav_sync);
			portalEntry.setOnClickListener(new PortalNavListener(this, 5));

			// set up series navigation handler
			portalEntry = findViewById(R.id.nav_series);
			portalEntry.setOnClickListener(new PortalNavListener(this, 7));

			// set up help navigation handler
			portalEntry = findViewById(R.id.nav_help);
			portalEntry.setOnClickListener(new PortalNavListener(this, 8));

			// set up LMS navigation handler
			portalEntry = findViewById(R.id.nav_lms);
			portalEntry.setOnClickListener(new PortalNavListener(this, 9));

			// set up support navigation handler
			portalEntry = findViewById(R.id.nav_support);
			portalEntry.setOnClickListener(new PortalNavListener(this, 10));

			// set up tests navigation handler
			portalEntry = findViewById(R.id.nav_tests);
			portalEntry.setOnClickListener(new PortalNavListener(this, 11));

			// set up children and youth navigation handler
			portalEntry = findViewById(R.id.nav_children_youth);
			portalEntry.setOnClickListener(new PortalNavListener(this, 12));

			// set up audio playlists navigation handler
			portalEntry = findViewById(R.id.nav_playlist_audio);
			portalEntry.setOnClickListener(new PortalNavListener(this, 13));

			// set up video playlists navigation handler
			portalEntry = findViewById(R.id.nav_playlist_video);
			portalEntry.setOnClickListener(new PortalNavListener(this, 14));

            // set up update navigation handler
            updateButton.setOnClickListener(new PortalNavListener(this, 15));

            // set up start button
            startButton.setOnClickListener(new PortalNavListener(this, 16));

            // hide sections based on configuration
            // navigation
            try {
                // Expects a JSON array of objects, each with an appID and a navigation array of
                // {id, show} pairs. For example,
                // [{"appID":"<appName>","navigation":[{"id":"maps","show":false}]}] hides
                // nav_maps.
                JSONArray jArray = new JSONArray(settings.findConfig("AppNavigation").value);
                // The app's own name string chooses which block of the array applies; the appID
                // match below ignores case.
                String appNameKey = activity7.getResources().getString(R.string.appName);
                for (int i=0;i < jArray.length();i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    // Every object whose appID matches is processed, so several matching objects
                    // all contribute hidden sections.
                    if (jsonObject.getString("appID").equalsIgnoreCase(appNameKey)) {
                        JSONArray navigationArray = jsonObject.getJSONArray("navigation");
                        for (int j = 0; j < navigationArray.length(); j++) {
                            jsonObject = navigationArray.getJSONObject(j);
                            String id = jsonObject.getString("id");
                            // A missing "show" key makes getBoolean throw, which ends the whole
                            // loop through the catch below; entries already hidden stay hidden.
                            boolean showValue = jsonObject.getBoolean("show");
                            // Only false hides anything; show=true never makes a view visible, so
                            // layout defaults stay as they are for those ids.
                            if (!showValue) {
                                // Ids are upper-cased with Locale.ROOT so that "news" and "News"
                                // both match NEWS regardless of the device locale. Ids that match
                                // no case are ignored.
                                switch (id.toUpperCase(Locale.ROOT)) {
                                    case "RECENTLY_VIEWED":
                                        recentLayout.setVisibility(View.GONE);
                                        break;
                                    case "NEW_RESOURCES":
                                        newLayout.setVisibility(View.GONE);
                                        break;
                                    case "NEWS":
                                        newsLayout.setVisibility(View.GONE);
                                        break;
                                    case "VERSE_OF_THE_DAY":
                                        verseLayout.setVisibility(View.GONE);
                                        break;
                                    case "STUDY_GUIDES":
                                        // Several cases look an entry up again by id instead of
                                        // using the field, because portalEntry is a reused local.
                                        portalEntry = findViewById(R.id.nav_study_guides);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "DICTIONARIES":
                                        portalEntry = findViewById(R.id.nav_bible_dictionaries);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "COMMENTARIES":
                                        portalEntry = findViewById(R.id.nav_bible_commentaries);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "STRONGS_REFERENCE":
                                        portalEntry = findViewById(R.id.nav_bible_strongsnumbers);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "BIBLE_SEARCH":
                                        portalEntry = findViewById(R.id.nav_bible_search);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "AUDIO_BIBLE":
                                        portalEntry = findViewById(R.id.nav_bible_audio);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "BIBLE":
                                        portalEntry = findViewById(R.id.nav_bible);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "READING_PLANS":
                                        portalEntry = findViewById(R.id.nav_reading_plans);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "RESOURCES":
                                        portalEntry = findViewById(R.id.nav_resources);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "CHILDREN_AND_YOUTH":
                                        portalEntry = findViewById(R.id.nav_children_youth);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "BOOKMARKS":
                                        portalEntry = findViewById(R.id.nav_bookmarks);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "MAPS":
                                        portalEntry = findViewById(R.id.nav_maps);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "PLAYLIST_AUDIO":
                                        portalEntry = findViewById(R.id.nav_playlist_audio);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "PLAYLIST_VIDEO":
                                        portalEntry = findViewById(R.id.nav_playlist_video);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "FAVOURITES":
                                        portalEntry = findViewById(R.id.nav_favourites);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "PROGRESS":
                                        portalEntry = findViewById(R.id.nav_progress);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "NOTES":
                                        portalEntry = findViewById(R.id.nav_notes);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "SERMONS":
                                        portalEntry = findViewById(R.id.nav_sermons);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "MEETINGS":
                                        portalEntry = findViewById(R.id.nav_meetings);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "HELP":
                                        portalEntry = findViewById(R.id.nav_help);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "LMS":
                                        portalEntry = findViewById(R.id.nav_lms);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "SUPPORT":
                                        portalEntry = findViewById(R.id.nav_support);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "SYNC":
                                        portalEntry = findViewById(R.id.nav_sync);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "SERIES":
                                        portalEntry = findViewById(R.id.nav_series);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                    case "TESTS":
                                        portalEntry = findViewById(R.id.nav_tests);
                                        portalEntry.setVisibility(View.GONE);
                                        break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // A malformed config string or a wrong JSON type stops processing at that point;
                // the portal still shows, with whatever was hidden before the error.
                ex.printStackTrace();
            }

        } else {

		    // load registration screen
            Intent intent = new Intent(this, RegisterSync.class);
            // Reached when the resources table had no rows or could not be counted.
            startActivity(intent);
            // Finishing here means the fields set only in the other branch, such as settings and
            // iconImage, stay null for this instance.
            finish();
        }
	}

    /**
     * Enables group dividers on the menu.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu once; onPrepareOptionsMenu then adjusts the Exit item each
        // time the menu is shown.
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_main, menu);
        // Draws dividers between menu groups so the grouped items in menu_main are visually
        // separated.
        MenuCompat.setGroupDividerEnabled(menu, true);
        return true;
    }

    /**
     * Dispatches on the selected item's id by comparing it with the local constants. It returns
     * true for each handled item and defers any other id to the drawer superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The item ids are matched as fixed integers here rather than through R.id; MenuExit uses
        // the same value as in onPrepareOptionsMenu.
        final int MenuAppIntroduction = 2131297024;
        final int MenuAbout = 2131296273;
        final int MenuSettings = 2131296993;
        final int MenuNewFeatures = 2131296774;
        final int MenuOverview = 2131296832;
        final int MenuExit = 2131296524;
        if (menuItem.getItemId() == MenuAppIntroduction) {
            // The introduction item finishes the portal after starting Splash, so the portal is
            // not left on the back stack; the About, Settings, NewFeatures and Overview items keep
            // it there.
            Intent intent1 = new Intent(this, Splash.class);
            startActivity(intent1);
            finish();
        } else if (menuItem.getItemId() == MenuAbout) {
            Intent intent1 = new Intent(this, About.class);
            startActivity(intent1);
        } else if (menuItem.getItemId() == MenuSettings) {
            Intent intent1 = new Intent(this, Settings.class);
            startActivity(intent1);
        } else if (menuItem.getItemId() == MenuNewFeatures) {
            Intent intent1 = new Intent(this, NewFeatures.class);
            startActivity(intent1);
        } else if (menuItem.getItemId() == MenuOverview) {
            Intent intent1 = new Intent(this, Overview.class);
            startActivity(intent1);
        } else if (menuItem.getItemId() == MenuExit) {
            // Removes the task first, then blocks the calling thread for two seconds before ending
            // the process. If the sleep is interrupted, System.exit is skipped and only the task
            // removal takes effect.
            activity7.finishAndRemoveTask();
            try {
                Thread.sleep(2000L);
                System.exit(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // Unmatched ids fall through to MainDrawerActivity, and its result is returned as-is.
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

	/**
	 * Runs on every start, not only the first. Each time it reloads users and counts, rechecks the
	 * licence, rebuilds the title and icons, and starts a fresh set of background threads. It
	 * returns early, leaving the overlay up, when the first user's licence has expired.
	 */
	@Override
    public final void onStart() {
		super.onStart();

        String sqlString;
        Cursor cursor = null;

		// load users
        UserDataSync userDataSync = new UserDataSync(activity7);
        // The sync helper is reopened before listing users and running the count query, and closed
        // again by closeHelper after the cursor is released.
        userDataSync.reopen();
		ArrayList users = userDataSync.listUsers();

		// The recent-days window comes from a string resource; parseInt throws if that resource is
		// not a plain integer, and nothing here catches it.
		int daysAgoToDisplay = Integer.parseInt(getResources().getString(R.string.daysRecentlyViewed));

		// get data for menu
        ArrayList records = new ArrayList();
        // Builds one statement of 19 SELECTs joined by UNION. Each SELECT is a bare COUNT(*), so
        // each yields one row with a numeric Total and a fixed Type label. The labels are all
        // different, so UNION's duplicate removal never merges rows.
        sqlString = "";
        // Recent means the whole number of days since DateAdded is at most N. For N=7, an item
        // added 7.9 days ago casts to 7 and counts, while 8.1 days casts to 8 and is excluded.
        // Live = -1 is the published marker these rows are filtered on.
        sqlString += "SELECT COUNT(*) AS Total, 'resources' as Type FROM resources WHERE Cast ((JulianDay('now') - JulianDay(DateAdded)) As Integer) <= " + daysAgoToDisplay + " AND Live = -1 ";
        // The plans table is split by ResourceID: 1 or more counts as reading plans, 0 as study
        // guides, -2 as audio playlists and -3 as video playlists.
        sqlString += "UNION SELECT COUNT(*) AS Total, 'plans' as Type FROM plans WHERE Cast ((JulianDay('now') - JulianDay(DateAdded)) As Integer) <= " + daysAgoToDisplay + " AND ResourceID >= 1 ";
        // The labels ending in -records count all rows regardless of date and drive the hiding of
        // empty sections; the others count only recent rows and drive icon changes.
        sqlString += "UNION SELECT COUNT(*) AS Total, 'plans-records' as Type FROM plans WHERE ResourceID >= 1 ";
        sqlString += "UNION SELECT COUNT(*) AS Total, 'study' as Type FROM plans WHERE Cast ((JulianDay('now') - JulianDay(DateAdded)) As Integer) <= " + daysAgoToDisplay + " AND ResourceID = 0 ";
        sqlString += "UNION SELECT COUNT(*) AS Total, 'study-records' as Type FROM plans WHERE ResourceID = 0 ";
        sqlString += "UNION SELECT COUNT(*) AS Total, 'audio-playlists-records' as Type FROM plans WHERE ResourceID = -2 ";
        sqlString += "UNION SELECT COUNT(*) AS Total, 'video-playlists-records' as Type FROM plans WHERE ResourceID = -3 ";
        // Devotions and youth content are picked out by substring matches on the Tags column, so
        // any tag containing "#devotions" or "#youth" counts.
        sqlString += "UNION SELECT COUNT(*) AS Total, 'devotions' as Type FROM resources WHERE Cast ((JulianDay('now') - JulianDay(DateAdded)) As Integer) <= " + daysAgoToDisplay + " AND Tags LIKE '%#devotions%' AND Live = -1 ";
        sqlString += "UNION SELECT COUNT(*) AS Total, 'devotions-records' as Type FROM resources WHERE Tags LIKE '%#devotions%' AND Live = -1 ";
        sqlString += "UNION SELECT COUNT(*) AS Total, 'youth-records' as Type FROM resources WHERE Tags LIKE '%#youth%' AND Live = -1 ";
        sqlString += "UNION SELECT COUNT(*) AS Total, 'series' as Type FROM series WHERE Cast ((JulianDay('now') - JulianDay(DateAdded)) As Integer) <= " + daysAgoToDisplay + " AND Live = -1 ";
        sqlString += "UNION SELECT COUNT(*) AS Total, 'series-records' as Type FROM series WHERE Live = -1 ";
        sqlString += "UNION SELECT COUNT(*) AS Total, 'bible' as Type FROM bible_versions WHERE Cast ((JulianDay('now') - JulianDay(DateAdded)) As Integer) <= " + daysAgoToDisplay + " ";
        sqlString += "UNION SELECT COUNT(*) AS Total, 'bibledictionary' as Type FROM dictionary WHERE Cast ((JulianDay('now') - JulianDay(DateAdded)) As Integer) <= " + daysAgoToDisplay + " ";
        sqlString += "UNION SELECT COUNT(*) AS Total, 'commentary' as Type FROM commentary WHERE Cast ((JulianDay('now') - JulianDay(DateAdded)) As Integer) <= " + daysAgoToDisplay + " ";
        sqlString += "UNION SELECT COUNT(*) AS Total, 'tests' as Type FROM tests WHERE Cast ((JulianDay('now') - JulianDay(DateAdded)) As Integer) <= " + daysAgoToDisplay + " AND Live = -1 ";
        // The three user tables have no date or Live filter; their totals only decide whether the
        // bookmarks, favourites and notes entries stay visible.
        sqlString += "UNION SELECT COUNT(*) AS Total, 'user_bookmarks-records' as Type FROM user_bookmarks ";
        sqlString += "UNION SELECT COUNT(*) AS Total, 'user_favourites-records' as Type FROM user_favourites ";
        sqlString += "UNION SELECT COUNT(*) AS Total, 'user_notes-records' as Type FROM user_notes ";
        // This local list shadows the records field, so the field itself is left as it was.
        try {
            // Runs against the sync helper's database handle, which is cast from the helper's
            // field.
            cursor = ((SQLiteDatabase) userDataSync.database).rawQuery(sqlString, null);
            // If the query fails part way, the exception is swallowed and only the rows read so
            // far are used. With an empty list, no icon changes and no hiding happen.
            if (cursor.moveToFirst()) {
                do {
                    BookmarkRef bookmarkRef = new BookmarkRef();
                    // Each row reuses BookmarkRef as a carrier: position holds the count and label
                    // holds the Type text.
                    bookmarkRef.position = cursor.getInt(cursor.getColumnIndex("Total"));
                    bookmarkRef.label = cursor.getString(cursor.getColumnIndex("Type"));
                    records.add(bookmarkRef);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // do nothing
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Closed after the finally block, so the helper is released whether or not the query
        // succeeded.
        userDataSync.closeHelper();

		// load preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// check license
        String firstName = "";
        String lastName = "";
        // With no users, the names stay empty and the licence check is skipped entirely.
        if (!users.isEmpty()) {
            // Only the first listed user is checked and used in the title.
            DeviceRecord item1 = (DeviceRecord)users.get(0);
            firstName = item1.firstName;
            lastName = item1.lastName;
            // An empty expiry string means no expiry, so the licence check is skipped.
            if (!item1.dateExpires.isEmpty()) {
                // Both sides are parsed with the same DateUtils parser, so today's date is
                // compared at the same precision as the stored date. For example, an expiry of
                // yesterday compares below 0 and opens the licence screen, while an expiry of
                // today compares as 0 and the portal continues.
                if (Objects.requireNonNull(DateUtils.parseDate(item1.dateExpires)).compareTo(DateUtils.parseDate(DateUtils.currentDateText())) < 0) {
                    Intent intent = new Intent(this, Licence.class);
                    startActivity(intent);
                    finish();
                    // Returning here skips the title, icons, background threads and the overlay
                    // hiding, so none of them runs for an expired licence.
                    return;
                }
            }
        }

		// set up portal title
		String appName = settings.findConfig("AppName").value;
		// The title template comes from a resource with three placeholders that are filled in
		// below.
		String portalName = getResources().getString(R.string.licenseActivity);
		// replaceAll treats each placeholder as a regular expression, so the dot in each one
		// matches any single character, and its replacement text is read with replaceAll's own
		// escape rules.
		portalName = portalName.replaceAll("app.name", appName);
		portalName = portalName.replaceAll("user.firstName", firstName);
		portalName = portalName.replaceAll("user.lastName", lastName);
		// An empty user list leaves the name placeholders replaced by empty strings.
		setTitle(portalName);

		// configure menu icons
        for (BookmarkRef record : (ArrayList<BookmarkRef>) records) {

            TextView menuButton;
            Drawable icon;
            // A recent count above 0 puts a different icon in the top drawable slot of that entry.
            // For example, resources with 3 recent rows gets the fa_file_alt icon on
            // nav_resources.
            if (record.label.equalsIgnoreCase("resources") && record.position > 0) {
                menuButton = findViewById(R.id.nav_resources);
                icon = ContextCompat.getDrawable(activity7, R.drawable.fa_file_alt);
                if (icon != null) {
                    // Icon bounds are set here because setCompoundDrawables, unlike the
                    // intrinsic-bounds variant, draws nothing for a drawable without bounds.
                    icon.setBounds(0, 0, icon.getIntrinsicHeight(), icon.getIntrinsicWidth());
                }
                menuButton.setCompoundDrawables(null, icon, null, null);
            }
            if (record.label.equalsIgnoreCase("bible") && record.position > 0) {
                menuButton = findViewById(R.id.nav_bible);
                icon = ContextCompat.getDrawable(activity7, R.drawable.fa_book_open);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicHeight(), icon.getIntrinsicWidth());
                }
                menuButton.setCompoundDrawables(null, icon, null, null);
            }
            if (record.label.equalsIgnoreCase("plans") && record.position > 0) {
                menuButton = findViewById(R.id.nav_reading_plans);
                icon = ContextCompat.getDrawable(activity7, R.drawable.fa_book);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicHeight(), icon.getIntrinsicWidth());
                }
                menuButton.setCompoundDrawables(null, icon, null, null);
            }
            // A total of 0 hides the entry. This pass only ever sets GONE, so entries hidden here
            // or by the AppNavigation config in onCreate stay hidden in later onStart calls, even
            // after their counts rise.
            if (record.label.equalsIgnoreCase("plans-records") && record.position == 0) {
                menuButton = findViewById(R.id.nav_reading_plans);
                menuButton.setVisibility(View.GONE);
            }
            if (record.label.equalsIgnoreCase("study") && record.position > 0) {
                menuButton = findViewById(R.id.nav_study_guides);
                icon = ContextCompat.getDrawable(activity7, R.drawable.fa_question_circle);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicHeight(), icon.getIntrinsicWidth());
                }
                menuButton.setCompoundDrawables(null, icon, null, null);
            }
            if (record.label.equalsIgnoreCase("study-records") && record.position == 0) {
                menuButton = findViewById(R.id.nav_study_guides);
                menuButton.setVisibility(View.GONE);
            }
            if (record.label.equalsIgnoreCase("audio-playlists-records") && record.position == 0) {
                menuButton = findViewById(R.id.nav_playlist_audio);
                menuButton.setVisibility(View.GONE);
            }
            if (record.label.equalsIgnoreCase("video-playlists-records") && record.position == 0) {
                menuButton = findViewById(R.id.nav_playlist_video);
                menuButton.setVisibility(View.GONE);
            }
            if (record.label.equalsIgnoreCase("devotions") && record.position > 0) {
                menuButton = findViewById(R.id.nav_devotions);
                icon = ContextCompat.getDrawable(activity7, R.drawable.fa_praying_hands);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicHeight(), icon.getIntrinsicWidth());
                }
                menuButton.setCompoundDrawables(null, icon, null, null);
            }
            if (record.label.equalsIgnoreCase("devotions-records") && record.position == 0) {
                menuButton = findViewById(R.id.nav_devotions);
                menuButton.setVisibility(View.GONE);
            }
            if (record.label.equalsIgnoreCase("youth-records") && record.position == 0) {
                menuButton = findViewById(R.id.nav_children_youth);
                menuButton.setVisibility(View.GONE);
            }
            if (record.label.equalsIgnoreCase("series") && record.position > 0) {
                menuButton = findViewById(R.id.nav_series);
                icon = ContextCompat.getDrawable(activity7, R.drawable.fa_list_alt);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicHeight(), icon.getIntrinsicWidth());
                }
                menuButton.setCompoundDrawables(null, icon, null, null);
            }
            if (record.label.equalsIgnoreCase("series-records") && record.position == 0) {
                menuButton = findViewById(R.id.nav_series);
                menuButton.setVisibility(View.GONE);
            }
            if (record.label.equalsIgnoreCase("tests") && record.position > 0) {
                menuButton = findViewById(R.id.nav_tests);
                icon = ContextCompat.getDrawable(activity7, R.drawable.fa_stopwatch);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicHeight(), icon.getIntrinsicWidth());
                }
                menuButton.setCompoundDrawables(null, icon, null, null);
            }
            // The dictionary entry loads its drawable by a numeric id instead of an R.drawable
            // name; the pattern is otherwise the same as for the other icons.
            if (record.label.equalsIgnoreCase("bibledictionary") && record.position > 0) {
                menuButton = findViewById(R.id.nav_bible_dictionaries);
                icon = ContextCompat.getDrawable(activity7, 2131230949);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicHeight(), icon.getIntrinsicWidth());
                }
                menuButton.setCompoundDrawables(null, icon, null, null);
            }
            if (record.label.equalsIgnoreCase("commentary") && record.position > 0) {
                menuButton = findViewById(R.id.nav_bible_commentaries);
                icon = ContextCompat.getDrawable(activity7, R.drawable.fa_comments);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicHeight(), icon.getIntrinsicWidth());
                }
                menuButton.setCompoundDrawables(null, icon, null, null);
            }
            if (record.label.equalsIgnoreCase("user_bookmarks-records") && record.position == 0) {
                menuButton = findViewById(R.id.nav_bookmarks);
                menuButton.setVisibility(View.GONE);
            }
            if (record.label.equalsIgnoreCase("user_favourites-records") && record.position == 0) {
                menuButton = findViewById(R.id.nav_favourites);
                menuButton.setVisibility(View.GONE);
            }
            if (record.label.equalsIgnoreCase("user_notes-records") && record.position == 0) {
                menuButton = findViewById(R.id.nav_notes);
                menuButton.setVisibility(View.GONE);
            }
        }

		// start background tasks
		Thread thread = new Thread(new PortalTask(this, 0));
		// Each PortalTask runs on its own new thread, started with codes 0, 1, 2, 3 and 5 in that
		// order; threads from an earlier onStart are not stopped first.
		thread.start();

		thread = new Thread(new PortalTask(this, 1));
		thread.start();

		thread = new Thread(new PortalTask(this, 2));
		thread.start();

		thread = new Thread(new PortalTask(this, 3));
		thread.start();

		thread = new Thread(new PortalTask(this, 5));
		thread.start();

        // The warning threshold comes from a string resource and is parsed the same way as the
        // recent-days window.
        int daysNotLoadWarning = Integer.parseInt(getResources().getString(R.string.daysNotLoadWarning));
        // BackgroundTask gets the day threshold and the code 1, and runs on another new thread
        // that is started on every onStart.
        thread = new Thread(new BackgroundTask(this, daysNotLoadWarning, 1));
        thread.start();

        // make button visible
		startButton.setVisibility(View.VISIBLE);

        // no notification time stored yet
        final String CDateNotificationPreference = "pref_notification_time";
        // The welcome message appears only while the notification time preference has never been
        // stored, so it repeats on each start until that key exists.
        if (!preferences.contains(CDateNotificationPreference)) {
            // Shown after the threads start; the loading overlay is hidden right after this step.
            WelcomeMessage welcomeMessage = new WelcomeMessage(activity7);
            welcomeMessage.show();
        }

		// hide loading overlay when finished loading
		loadingOverlay.setVisibility(View.GONE);
	}

    /**
     * Shows the loading overlay again; only a completed onStart hides it.
     */
    public final void showLoadingOverlay() {
		loadingOverlay.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs the default back handling and then opens Splash.
	 */
	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		// Splash is started after super.onBackPressed, which normally finishes the portal, so
		// pressing back leads to Splash rather than leaving the app.
		Intent intent = new Intent(this, Splash.class);
		startActivity(intent);
	}

    // release the web view when destroying the activity
    @Override
    public final void onDestroy() {
        // The web view is null when the layout lacks it; otherwise its script interface is removed
        // and a blank page loaded before the field is cleared, so it no longer holds page content.
        super.onDestroy();
        if (webView != null) {
            webView.removeJavascriptInterface("AndroidFunction");
            webView.loadUrl("about:blank");
            webView = null;
        }
    }

    // show the exit item only in personal safety mode
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Must match the Exit id used in onOptionsItemSelected.
        final int MenuExit = 2131296524;
        final String CSecurityMode = "security_personal_safety_mode";
        // Reads the personal safety mode flag from preferences, defaulting to false, so Exit is
        // hidden unless the flag was stored as true.
        boolean personalSecurityLevel = preferences.getBoolean(CSecurityMode, false);
        if (!personalSecurityLevel)
            menu.findItem(MenuExit).setVisible(false);
        return true;
    }

}
