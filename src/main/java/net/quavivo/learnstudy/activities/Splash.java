/*
 * Start screen that decides which activity opens next, takes care of runtime permissions, makes
 * sure preferences have defaults, and then either loads the database on a worker thread or asks
 * the user to import one. The "openScreen" intent extra chooses the target activity, with Portal
 * as the fallback. On older Android versions a dialog asks for storage access. On Android 13 and
 * later the notification permission is requested first, and startup waits for its result.
 * Otherwise checkDatabaseAndStart runs straight away and looks for the database file. An imported
 * file comes back through onActivityResult and is checked by size and extension before
 * loadDatabase runs ActionTask on a new thread.
 */
package net.quavivo.learnstudy.activities;

import app.async.ResultCallback;
import app.async.ActionTask;

import androidx.appcompat.app.AlertDialog;

import app.listeners.LinkClickListener;
import app.listeners.SplashRunnable;
import app.listeners.ClickListener;
import app.listeners.SplashDialogListener;

import app.bible.db.DatabaseHelper;

import app.model.DeviceRecord;
import app.model.AppConfig;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.firebase.messaging.FirebaseMessaging;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

import net.quavivo.learnstudy.R;

public class Splash extends AppCompatActivity {
	public static final int ZERO_VALUE = 0;
	
	public Splash activity;
	public DeviceRecord user;
	public TextView permissionMessage;
	public TextView labelVersion;
	public TextView labelLoading;
	public WebView splashWebView;
	public ImageView splashImage;
	public Button buttonRetry;
	public ProgressBar progressBar;
	public TextView messageLabel;
	public SharedPreferences prefs;
	public Class activitySplashNext;
	public int counter = ZERO_VALUE;
	public boolean isInit = false;
	/**
	 * Registered as a field initializer, so it exists before onCreate, as
	 * registerForActivityResult requires registration before the activity is started; its result
	 * goes to ResultCallback, not to onRequestPermissionsResult.
	 */
	public final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ResultCallback(5, this));
	
	/**
	 * Each default is written back through its own current value, so existing choices survive and
	 * missing keys get "kjv" and the language set {"200"}. "pref_newfeatures_complete" is added
	 * only when absent, so a stored true is not reset. A missing database file opens an import
	 * prompt; otherwise loading starts at once.
	 */
	public final void checkDatabaseAndStart() {
		//Initialize Shared Preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		try {
			String[] default_languages = { Long.toString(200L) };
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_bible_version", prefs.getString("pref_bible_version", "kjv"));
			editor.putStringSet("pref_languages", prefs.getStringSet("pref_languages", new HashSet<>(Arrays.asList(default_languages))));
			
			if (!prefs.contains("pref_newfeatures_complete")) {
				editor.putBoolean("pref_newfeatures_complete", false);
			}
			editor.apply();
		} catch (Exception ex) { ex.printStackTrace(); }
		
		// Check if the Database file is already installed or not if not alert them to import
		DatabaseHelper helper = new DatabaseHelper(activity);
		// Only the file's presence at mainPath is checked here.
		boolean exists = (new File(DatabaseHelper.mainPath)).exists();
		if (!exists) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String title = getResources().getString(R.string.prompt_splash_to_import);
			builder.setTitle(title);
			builder.setMessage(getResources().getString(R.string.prompt_warning));
			// The dialog's OK and Cancel buttons go to SplashDialogListener with codes 0 and 1.
			builder.setPositiveButton(android.R.string.ok, new SplashDialogListener(this, 0));
			builder.setNegativeButton(android.R.string.cancel, new SplashDialogListener(this, 1));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.show();
			
		} else {
			// Found the Database so let's immediately load it
			loadDatabase(null);
		}
	}
	
	/**
	 * Shows the progress views on the calling thread, then runs ActionTask code 18 on a new thread
	 * so loading does not block the UI thread.
	 */
	public final void loadDatabase(Uri database_uri) {
		progressBar.setVisibility(View.VISIBLE);
		labelLoading.setVisibility(View.VISIBLE);
		
		Thread thread = new Thread(new ActionTask(this, 18, database_uri));
		thread.start();
		
	}
	
	/**
	 * The delay string resource is parsed as milliseconds, and non-numeric text throws
	 * NumberFormatException. The no-argument Handler binds to the calling thread's Looper, so this
	 * must be called from a thread that has one.
	 */
	public final void openScreenDelayed(Class activityName) {
		int delay_time = Integer.parseInt(getString(R.string.default_splash_delay));
		new Handler().postDelayed(new ActionTask(this, 17, activityName), delay_time);
	}
	
	/**
	 * When showLogo is false, the image stored under "AppSplashImageBLOB" is used if it has more
	 * than one byte. A missing config row, a lookup error or a blob of one byte or less switches
	 * to the animated logo web view and hides the image view.
	 */
	public final void showSplashImage(boolean showLogo) {
		ImageView imageView = findViewById(R.id.splash_image);
		
		if (!showLogo) {
			BitmapDrawable bitmap = null;
			AppConfig meta_table = new AppConfig(activity);
			byte[] background_blob = new byte[0];
			try {
				AppConfig resource = meta_table.findConfig("AppSplashImageBLOB");
				if (resource != null) {
					background_blob = resource.blob;
				}
			} catch (Exception ex) { }
			
			if (background_blob != null && background_blob.length > 1) {
				Bitmap bitmap1 = BitmapFactory.decodeByteArray(background_blob, 0, background_blob.length);
				bitmap = new BitmapDrawable(meta_table.context.getResources(), bitmap1);
			}
			
			if (bitmap != null) {
				imageView.setImageDrawable(bitmap);
			} else {
				showLogo = true;
			}
		}
		
		if (showLogo) {
			WebView logoWebView = findViewById(R.id.splash_webview);
	    	logoWebView.setWebViewClient(new WebViewClient());
	    	logoWebView.loadUrl("file:///android_asset/images/learn_logo_animated.svg");
	    	logoWebView.setVisibility(View.VISIBLE);
	    	
	    	imageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Handles only request code 1 with RESULT_OK and a non-null URI. Size and display name come
	 * from the content resolver, and the extension is the text after the last dot. "bible.sqlite3"
	 * passes as "sqlite3", while "backup.db.zip" yields "zip" and is rejected. A name without a
	 * dot gives the whole name, since lastIndexOf returns -1. A size of 0 or an unreported size is
	 * rejected, and rejection runs SplashRunnable code 0 on the UI thread.
	 */
	@Override public final void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (imageReturnedIntent != null) {
				Uri database_uri = imageReturnedIntent.getData();
				if (database_uri != null) {
					
					// Let us check if the file ends with one of the types that we selected because if not then it will generate an error
					long fileSize = 0;
					String fileExt = "";
					Cursor cursor = activity.getContentResolver().query(database_uri, null, null, null, null);
					if (cursor != null) {
						int fileSizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
						int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
						if (cursor.moveToFirst()) {
							if (fileSizeIndex != -1) {
								fileSize = cursor.getLong(fileSizeIndex);
							}
							if (nameIndex != -1) {
								String someCrazyName = cursor.getString(nameIndex);
								fileExt = someCrazyName.substring(someCrazyName.lastIndexOf(".") + 1);
							}
						}
						cursor.close();
					}
					
					if (fileSize > 0 && (fileExt.equalsIgnoreCase("db") || fileExt.equalsIgnoreCase("sqlite")
							|| fileExt.equalsIgnoreCase("sqlite3") || fileExt.equalsIgnoreCase("db3"))) {
						
						loadDatabase(database_uri);
					} else {
						runOnUiThread(new SplashRunnable(this, 0));
					}
				}
			}
		}
	}

	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_splash);
		
		activity = this;
		
		permissionMessage = findViewById(R.id.splash_permission_message);
		labelVersion = findViewById(R.id.splash_version_label);
		progressBar = findViewById(R.id.splash_progress_bar);
		labelLoading = findViewById(R.id.splash_text_loading);
		messageLabel = findViewById(R.id.splash_text_message);
		splashWebView = findViewById(R.id.splash_webview);
		splashImage = findViewById(R.id.splash_image);
		buttonRetry = findViewById(R.id.permission_retry_button);
		
		String app_version = "3.0.0.0 (" + getResources().getString(R.string.app_version_number) + ": 101)";
		labelVersion.setText(app_version);
		
		// Portal stays the target when the extra is absent or matches none of the cases below.
		activitySplashNext = Portal.class;
		
		if (getIntent().getStringExtra("openScreen") != null) {
			switch (getIntent().getStringExtra("openScreen") != null ? getIntent().getStringExtra("openScreen") : "") {
	        	case "Help":
	        		activitySplashNext = Help.class;
	        		break;
	        	case "ResourcesList":
	        		activitySplashNext = ResourcesList.class;
	        		break;
	        	case "Sermons":
	        		activitySplashNext = Sermons.class;
	        		break;
	        	case "SeriesList":
	        		activitySplashNext = SeriesList.class;
	        		break;
	        	case "Meetings":
	        		activitySplashNext = Meetings.class;
	        		break;
	        	case "NotesList":
	        		activitySplashNext = NotesList.class;
	        		break;
	        	case "About":
	        		activitySplashNext = About.class;
	        		break;
	        	case "MediaGallery":
	        		activitySplashNext = MediaGallery.class;
	        		break;
	        	case "PlansList":
	        		activitySplashNext = PlansList.class;
	        		break;
	        	case "Sync":
	        		activitySplashNext = Sync.class;
	        		break;
	        	case "BookmarksList":
	        		activitySplashNext = BookmarksList.class;
	        		break;
	        	case "BibleDictionary":
	        		activitySplashNext = BibleDictionary.class;
	        		break;
	        	case "BibleStrongs":
	        		activitySplashNext = BibleStrongs.class;
	        		break;
	        	case "Commentary":
	        		activitySplashNext = Commentary.class;
	        		break;
	        	case "BibleView":
	        		activitySplashNext = BibleView.class;
	        		break;
	        	case "Progress":
	        		activitySplashNext = Progress.class;
	        		break;
	        	case "Tests":
	        		activitySplashNext = Tests.class;
	        		break;
	        	case "Settings":
	        		activitySplashNext = Settings.class;
	        		break;
	        }
		}
		
		// Check read/write permissions on older API levels
		int SDK_INT = android.os.Build.VERSION.SDK_INT;
		// S_V2 is API level 32. Below it, with no storage permission, a dialog of 90% by 70% of
		// the screen is shown and checkDatabaseAndStart is not called from here; tapping the
		// layout runs LinkClickListener code 2.
		if (SDK_INT < Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int dialogWindowWidth = (int) (metrics.widthPixels * 0.9);
			int dialogWindowHeight = (int) (metrics.heightPixels * 0.70);
			
	        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_message_view_dialog, null);
	        Dialog dialog = new Dialog(activity);
	        dialog.setContentView(layout);
	        Objects.requireNonNull(dialog.getWindow()).setLayout(dialogWindowWidth, dialogWindowHeight);
	        dialog.show();
	        
	        layout.setOnClickListener(new LinkClickListener(this, dialog, 2));
	        
		} else {
	        // This is where I start checking if the user has enabled notifications
			if (SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			    String POST_NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;
			    // When notifications are not granted, both branches launch the request and return,
			    // so startup continues through the launcher's callback; the rationale branch also
			    // shows the permission message.
			    if (ContextCompat.checkSelfPermission(this, POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			        if (shouldShowRequestPermissionRationale(POST_NOTIFICATIONS)) {
			            permissionMessage.setVisibility(View.VISIBLE);
						requestPermissionLauncher.launch(POST_NOTIFICATIONS);
						return;
			        }
			        
			        requestPermissionLauncher.launch(POST_NOTIFICATIONS);
					return;
			    }
			    
			}
			else {
				// Only below API 33 is the topic subscribed here; on 33 and later with permission
				// already granted, this method subscribes to nothing.
				FirebaseMessaging.getInstance()
			        .subscribeToTopic(getResources().getString(R.string.notifications_channel_id));
			}
		
			checkDatabaseAndStart();
		}
		
	}
	
	/**
	 * Reacts only to request code 1; a grant resumes startup through checkDatabaseAndStart. A
	 * denial hides the splash visuals and shows the message and a retry button wired to
	 * ClickListener code 4.
	 */
	@Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
	    if (requestCode != 1)
	        return;
	    
	    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    	checkDatabaseAndStart();
	        
	    } else {
	    	//Show the elements to allow them to retry
	    	permissionMessage.setVisibility(View.VISIBLE);
	    	
	    	splashWebView.setVisibility(View.GONE);
	    	splashImage.setVisibility(View.GONE);
			buttonRetry.setVisibility(View.VISIBLE);
			buttonRetry.setOnClickListener(new ClickListener(4, this));
	    }
	}
}
