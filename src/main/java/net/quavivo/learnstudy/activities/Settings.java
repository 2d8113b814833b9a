/*
 * Settings screen that loads the user's name, study languages, Bible version, reminder time,
 * narrator option and security options from the local database and SharedPreferences into widgets
 * in onCreate, then writes them back in onStop. User rows come from UserDataSync and language rows
 * from a LEFT JOIN query. Listeners from app.listeners get this activity and an integer code, and
 * reach its public fields. buildSignatureUrl builds the address for the signature web views; it
 * reads the activity field, which onCreate sets, so it has to run after onCreate. The time
 * picker's value is compared with the time loaded at start to decide whether the reminder is
 * rescheduled.
 */
package net.quavivo.learnstudy.activities;

import app.listeners.SettingsClickListener;
import app.listeners.SafetyModeCheckListener;
import app.listeners.SettingsWebViewClient;
import app.listeners.BibleVersionListener;

import app.bible.db.UserDataSync;
import app.bible.db.DatabaseHelper;

import app.commentary.AppUtils;

import app.model.Resource;
import app.model.DeviceRecord;
import app.model.AppSettings;
import app.model.AppConfig;
import app.model.TopicRecord;
import app.model.KeyValue;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.shared.BibleReader;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.models.MultiSelectionSpinner;


import app.time.DateUtils;
import notifications.ReminderScheduler;

public class Settings extends AppCompatActivity {
	public static final int ZERO_VALUE = 0;
	
	public int counter = ZERO_VALUE;
	public SharedPreferences prefs;
	public BibleReader bibles_table;
	public String bibleVersion;
	/**
	 * Replaced in onCreate by the stored "pref_notification_time"; onStop compares the picker's
	 * new value against it to decide whether to reschedule the reminder.
	 */
	public String notificationTime = "09:00";
	public Settings activity;
	public Spinner bibleSpinner;
	public EditText firstNameEdit;
	public EditText lastNameEdit;
	public TimePicker timePicker;
	public SwitchCompat narratorSwitch;
	public SwitchCompat showAllLanguagesSwitch;
	public SwitchCompat secureConnectionSwitch;
	public SwitchCompat safetySwitch;
	public TextView additionalTextLeft;
	public TextView additionalTextRight;
	public EditText calculatorPortal;
	public EditText calculatorRemovePSM;
	public EditText calculatorWipeData;
	public MultiSelectionSpinner languageSpinner;
	public WebView signatureView;
	public WebView signatureViewEmbed;
	public Button openSignatureWebView;
	public Button openSignatureWebViewEmbed;
	public LinearLayout contentLayout;
	
	/**
	 * Takes the API key and customer id from the first user row, the app key from config
	 * "AppAPIKey" (falling back to R.string.api_key when empty), and the version from
	 * "VersionNumber". It builds a signature page URL from the type, the locale's language and
	 * text direction, and wraps it as the "redirect" parameter of the identity URL from
	 * Resource.buildUrl. For an English locale the inner URL ends
	 * "signatureType=<type>&languageCode=en&languageDirection=ltr&rnd=<random>".
	 */
	public final String buildSignatureUrl(String type) throws UnsupportedEncodingException {
		UserDataSync customer = new UserDataSync(activity);
		customer.reopen();
		ArrayList<DeviceRecord> customers = customer.listUsers();
		// Needs at least one user row; the helper is closed once the list is read, and only index
		// 0 is used below.
		customer.closeHelper();
		
		String apiKey = customers.get(0).serial;
		long customerID = customers.get(0).id;
		
		AppConfig config = new AppConfig(activity);
		String appUniqueID = config.findConfig("AppAPIKey").value;
		if (appUniqueID.equalsIgnoreCase("")) {
			appUniqueID = activity.getResources().getString(R.string.api_key);
		}
		
		String appVersionNumber = config.findConfig("VersionNumber").value;
		
		String languageCode;
		String direction;
		try {
			languageCode = Locale.getDefault().getLanguage().toLowerCase();
			// getLayoutDirectionFromLocale returns 0 for left to right and 1 for right to left, so
			// any value other than 0 becomes "rtl".
			direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 0 ? "ltr" : "rtl";
		} catch (Exception ex) {
			languageCode = activity.getResources().getString(R.string.default_url_languages);
			direction = activity.getResources().getString(R.string.default_url_direction);
		}
		
		String serviceUrl = AppUtils.getBaseUrl(activity);
		String identityUrl = new StringBuilder(serviceUrl).append(
				activity.getResources().getString(R.string.identity_tool_server_file)).toString();
		// replaceAll treats "api.version" as a regular expression, so the dot matches any single
		// character in the placeholder.
		identityUrl = identityUrl.replaceAll("api.version", getResources().getString(R.string.api_version));
		
		String donationUrl = serviceUrl + "app/signature.php?signatureType=" + type
				+ "&languageCode=" + languageCode + "&languageDirection=" + direction
				+ "&rnd=" + Math.random();
		
		Resource wsDirect = new Resource(activity);
		String baseUrl = wsDirect.buildUrl("", 
				identityUrl, apiKey, customerID,
				appUniqueID, appVersionNumber);
		
		// appendQueryParameter percent-encodes donationUrl, so its own "&" and "=" do not split
		// the outer query into extra parameters.
		String link = Uri.parse(baseUrl).buildUpon()
	    	      .appendQueryParameter("redirect", donationUrl)
	    	      .appendQueryParameter("rnd", String.valueOf(Math.random()))
	    	      .build().toString();
		
		return link;
	}
	
	/**
	 * Fields with fewer than three characters fall back to defaults: an empty portal field becomes
	 * "333", and "12" in the remove field becomes "777". The three codes and the secure connection
	 * switch go into one editor committed with apply, which writes in the background.
	 */
	public final void saveSecuritySettings() {
		SharedPreferences.Editor editor = prefs.edit();
		
		String calculatorPortalValue = calculatorPortal.getText().toString();
		String calculatorRemovePSMValue = calculatorRemovePSM.getText().toString();
		String calculatorWipeDataValue = calculatorWipeData.getText().toString();
		
		if (calculatorPortalValue.length() < 3)
			calculatorPortalValue = String.valueOf(333);
		if (calculatorRemovePSMValue.length() < 3)
			calculatorRemovePSMValue = String.valueOf(777);
		if (calculatorWipeDataValue.length() < 3)
			calculatorWipeDataValue = String.valueOf(999);
				
		editor.putString("security_calculator_portal", calculatorPortalValue);
		editor.putString("security_calculator_remove_psm", calculatorRemovePSMValue);
		editor.putString("security_calculator_wipe_data", calculatorWipeDataValue);
		editor.putBoolean("security_additional_secure_connection", secureConnectionSwitch.isChecked());
		
		editor.apply();
	}
	
	/**
	 * Saves all settings when the screen stops. The name is stored only when both parts are
	 * non-empty after trimming. The language table is replaced only when at least one language is
	 * selected. Switches and the reminder time are always stored, and the security settings are
	 * saved last through their own editor.
	 */
	@Override public final void onStop() {
		super.onStop();
		
		SharedPreferences.Editor editor = prefs.edit();
		
		String firstName = firstNameEdit.getText().toString().trim();
		String lastName = lastNameEdit.getText().toString().trim();
		
		if (!firstName.isEmpty() && !lastName.isEmpty()) {
			DatabaseHelper db_helper = new DatabaseHelper(this);
			SQLiteDatabase database = null;
			try {
				// openDatabase is called and closed before getReadableDatabase returns the handle
				// the update below runs on; an SQLException here is swallowed.
				db_helper.openDatabase();
				db_helper.close();
				database = db_helper.getReadableDatabase();
			} catch (SQLException ex) { }
			
			ContentValues content = new ContentValues();
			content.put("FirstName", firstName);
			content.put("LastName", lastName);
			content.put("DateUpdated", DateUtils.currentDateTime());
			// Synced is reset to 0 whenever the name is saved.
			content.put("Synced", 0);
			// An empty where clause matches every row, so every row in users gets the new name.
			database.update("users", content, "", null);
			db_helper.close();
		}
		
		ArrayList<String> languages_array = new ArrayList<>();
		for (KeyValue item : languageSpinner.getSelectedItems()) {
			languages_array.add(item.value);
		}
		if (!languages_array.isEmpty()) {
			DatabaseHelper db_helper = new DatabaseHelper(this);
			SQLiteDatabase database = null;
			try {
				db_helper.openDatabase();
				db_helper.close();
				database = db_helper.getReadableDatabase();
			} catch (SQLException ex) { }
			
			if (!languages_array.isEmpty()) {
				// The empty where clause deletes all rows, so the table ends up holding exactly
				// the ids inserted below.
				database.delete("user_languages", "", null);
				for (String id : languages_array) {
					try {
						ContentValues values = new ContentValues();
						// A value that is not a number throws NumberFormatException, which is
						// logged; only that id is skipped and the loop continues.
						values.put("LanguageID", Long.parseLong(id));
						values.put("DateAdded", DateUtils.currentDateTime());
						database.insert("user_languages", null, values);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			
			db_helper.close();
			
			// The HashSet drops duplicate ids before they are stored.
			Set<String> languages_set = new HashSet<>(languages_array);
			editor.putStringSet("pref_languages", languages_set);
		}
		
		editor.putBoolean("LANGUAGE_SHOW_ALL_LANGUAGES", showAllLanguagesSwitch.isChecked());
		editor.putBoolean("pref_narrator", narratorSwitch.isChecked());
		
		// Hour and minute are joined without zero padding, so 9 and 5 give "9:5"; onCreate's
		// lenient "HH:mm" parse reads this back as 09:05.
		String currentTime = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
		editor.putString("pref_notification_time", currentTime);
		
		editor.apply();
		
		// Rescheduling happens only when the new string differs from the one loaded in onCreate.
		if (!currentTime.equals(notificationTime)) {
			ReminderScheduler notifications = new ReminderScheduler((Context) this);
			notifications.scheduleReminder();
		}
		
		saveSecuritySettings();
	}
	
	/**
	 * Binds the views, reads the user and language rows and the preferences into them, fills the
	 * Bible version spinner with fully downloaded versions, and attaches listeners and web view
	 * settings.
	 */
	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_settings);
		this.setTitle(getResources().getString(R.string.settings_prompt));
		
		activity = this;
		
		bibleSpinner = findViewById(R.id.bibleSpinner); 
		firstNameEdit = findViewById(R.id.settings_edit_firstname);
		lastNameEdit = findViewById(R.id.settings_edit_lastname);
		timePicker = findViewById(R.id.defaultTimePicker);
		narratorSwitch = findViewById(R.id.settings_narrator_switch);
		showAllLanguagesSwitch = findViewById(R.id.settings_show_all_languages_switch);
		secureConnectionSwitch = findViewById(R.id.settings_additional_secure_connection);
		safetySwitch = findViewById(R.id.settings_personal_safety_mode);
		additionalTextLeft = findViewById(R.id.settings_view_additional_info_text);
		additionalTextRight = findViewById(R.id.settings_view_additional_info_text_right);
		calculatorPortal = findViewById(R.id.settings_calculator_portal);
		calculatorRemovePSM = findViewById(R.id.settings_calculator_remove_psm);
		calculatorWipeData = findViewById(R.id.settings_calculator_wipe_data);
		contentLayout = findViewById(R.id.settings_content_layout);
		openSignatureWebView = findViewById(R.id.settings_view_make_donation_button);
		openSignatureWebViewEmbed = findViewById(R.id.settings_view_make_donation_button_right);
		signatureView = findViewById(R.id.settings_make_donation_webview);
		signatureViewEmbed = findViewById(R.id.settings_make_donation_webview_right);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		//Read Settings
		UserDataSync customers_table = new UserDataSync(this);
		customers_table.reopen();
		ArrayList<DeviceRecord> customers = customers_table.listUsers();
		
		// Load languages from the table
		ArrayList<TopicRecord> languages = new ArrayList<>();
		Cursor dbcursor = null;
		try {
			// Uses the same open connection as listUsers, so the query must run before closeHelper
			// below.
			SQLiteDatabase database = (SQLiteDatabase) customers_table.database;
			// The LEFT JOIN keeps every language, and Selected is non-null only when
			// user_languages has a matching row. SQLite sorts NULL lowest, so DESC lists the
			// selected languages first, then the rest by name.
			dbcursor = database.rawQuery("SELECT user_languages.LanguageID as Selected, languages.* " +
					"FROM (languages LEFT JOIN user_languages ON user_languages.LanguageID = languages.LanguageID) " +
					"ORDER BY user_languages.LanguageID DESC, languages.Name ASC", null);
			
			if (dbcursor.moveToFirst()) {
				do {
					TopicRecord language_item = new TopicRecord();
					language_item.id = dbcursor.getLong(dbcursor.getColumnIndex("LanguageID"));
					language_item.name = dbcursor.getString(dbcursor.getColumnIndex("Name"));
					language_item.nameNative = dbcursor.getString(dbcursor.getColumnIndex("NameNative"));
					dbcursor.getString(dbcursor.getColumnIndex("Code"));
					dbcursor.getString(dbcursor.getColumnIndex("LanguageCode"));
					dbcursor.getString(dbcursor.getColumnIndex("CountryCode"));
					dbcursor.getString(dbcursor.getColumnIndex("Direction"));
					// A NULL Selected column, meaning no user_languages row, gives false.
					language_item.selected = dbcursor.getString(dbcursor.getColumnIndex("Selected")) != null;
					
					languages.add(language_item);
				} while (dbcursor.moveToNext());
			}
		} catch (Exception ignored) { }
		finally {
			try {
				if (dbcursor != null) { dbcursor.close(); }
			} catch (Exception ex) { ex.printStackTrace(); }
		}
		customers_table.closeHelper();
		
		firstNameEdit.setText(customers.get(0).firstName);
		lastNameEdit.setText(customers.get(0).lastName);
		
		bibles_table = new BibleReader(this, 2);
		bibles_table.initChapters();
		
		bibleVersion = prefs.getString("pref_bible_version", "");
		// An empty preference is treated as "kjv" for matching below; the default is not written
		// back.
		if (bibleVersion.isEmpty()) {
			bibleVersion = "kjv";
		}
		
		ArrayList<String> items_downloaded = new ArrayList<>();
		int x = 0;
		int choice = 0;
		for (AppSettings item : (ArrayList<AppSettings>) bibles_table.books) {
			// Only versions with downloadedVerses at least totalVerses are listed. x counts listed
			// items only, so choice matches the adapter position. It stays 0 when the saved version
			// is not among them.
			if (item.downloadedVerses >= item.totalVerses) {
				items_downloaded.add(item.path);
				// The spinner shows item.path, but the saved version is matched against item.name,
				// ignoring case.
				if (bibleVersion.equalsIgnoreCase(item.name)) { choice = x; }
				x++;
			}
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items_downloaded);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bibleSpinner.setAdapter(adapter);
		bibleSpinner.setSelection(choice);
		
		// Bible version selection
		BibleVersionListener listener = new BibleVersionListener(this);
		bibleSpinner.setOnTouchListener(listener);
    	bibleSpinner.setOnItemSelectedListener(listener);
    	
    	//Language Spinner
		String[] default_languages = { Long.toString(200L) };
		List<String> default_languages_list = Arrays.asList(default_languages);
		Set<String> default_languages_set = new HashSet<>(default_languages_list);
		Set<String> languages_set = prefs.getStringSet("pref_languages", default_languages_set);
		
		ArrayList<KeyValue> items = new ArrayList<>();
		ArrayList<KeyValue> languages_chosen = new ArrayList<>();
		for (TopicRecord language_item : languages) {
			String title = language_item.name;
			// When the native name is blank the title is only the English name; otherwise it
			// becomes, for example, "Spanish (Español)".
			if (!language_item.nameNative.trim().isEmpty()) {
				title = title + " (" + language_item.nameNative + ")";
			}
			
			// The value is the language id as a string; onStop reads item.value back and parses it
			// as LanguageID.
			items.add(new KeyValue(title, Long.toString(language_item.id)));
			// Preselection comes from the database join, not from the "pref_languages" preference.
			if (language_item.selected) {
				languages_chosen.add(new KeyValue(title, Long.toString(language_item.id)));
			}
		}
		
		languageSpinner = (MultiSelectionSpinner)findViewById(R.id.languages_spinner);
		languageSpinner.setItems(items);
    	languageSpinner.setSelection(languages_chosen);
    	
    	// Switches
    	boolean show_all_languages = prefs.getBoolean("LANGUAGE_SHOW_ALL_LANGUAGES", false);
    	showAllLanguagesSwitch.setChecked(show_all_languages);
    	
    	boolean play_narrator = prefs.getBoolean("pref_narrator", true);
    	narratorSwitch.setChecked(play_narrator);
    	
    	//Time Picker
    	notificationTime = prefs.getString("pref_notification_time", "09:00");
    	
    	SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		Date dateObj = null;
		// A stored string that cannot be parsed falls back to 09:00 for the picker, but
		// notificationTime keeps the stored string for the comparison in onStop.
		try { dateObj = df.parse(notificationTime); } 
		  catch (ParseException e) { 
				try { dateObj = df.parse("09:00");
					} catch (ParseException e1) { e1.printStackTrace();}
		}
		
		// Only hour of day and minute are taken from the parsed date.
		Calendar time_reminder = Calendar.getInstance();
		time_reminder.setTime(dateObj);
		
		timePicker.setCurrentHour(time_reminder.get(Calendar.HOUR_OF_DAY));
    	timePicker.setCurrentMinute(time_reminder.get(Calendar.MINUTE));
    	timePicker.setIs24HourView(true);
    	
    	// Security
    	boolean additional_secure_connection = prefs.getBoolean("security_additional_secure_connection", false);
    	boolean safety_mode = prefs.getBoolean("security_personal_safety_mode", false);
    	
    	// These defaults match the ones saveSecuritySettings uses for short input.
    	String calculatorPortalStr = prefs.getString("security_calculator_portal", String.valueOf(333));
    	String calculatorRemovePsmStr = prefs.getString("security_calculator_remove_psm", String.valueOf(777));
    	String calculatorWipeDataStr = prefs.getString("security_calculator_wipe_data", String.valueOf(999));
    	
    	secureConnectionSwitch.setChecked(additional_secure_connection);
    	safetySwitch.setChecked(safety_mode);
    	calculatorPortal.setText(calculatorPortalStr);
    	calculatorRemovePSM.setText(calculatorRemovePsmStr);
    	calculatorWipeData.setText(calculatorWipeDataStr);
    	
    	// The integer code picks the listener's action; the four clickable views use codes 0 to 3.
    	additionalTextLeft.setOnClickListener(new SettingsClickListener(this, 0));
    	additionalTextRight.setOnClickListener(new SettingsClickListener(this, 1));
    	// The listener receives the safety mode value loaded at start.
    	safetySwitch.setOnCheckedChangeListener(new SafetyModeCheckListener(this, safety_mode));
    	
    	
    	// Signature web views
		signatureView.setWebChromeClient(new WebChromeClient());
		WebSettings webViewSettings = signatureView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setBuiltInZoomControls(true);
		// setWebContentsDebuggingEnabled is process wide, so in debuggable builds it also covers
		// signatureViewEmbed and any other WebView.
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		signatureView.setWebViewClient(new SettingsWebViewClient(this, 0));
		
		openSignatureWebView.setOnClickListener(new SettingsClickListener(this, 2));
		
		// The second web view gets the same settings but its own client code, 1.
		signatureViewEmbed.setWebChromeClient(new WebChromeClient());
		webViewSettings = signatureViewEmbed.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setBuiltInZoomControls(true);
		signatureViewEmbed.setWebViewClient(new SettingsWebViewClient(this, 1));
		
		openSignatureWebViewEmbed.setOnClickListener(new SettingsClickListener(this, 3));
	}
}
