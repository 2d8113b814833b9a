/*
 * Shows help or support pages in a WebView with a JavaScript bridge. onResume picks the content by
 * pageType: help loads a localised page from the app's assets, and anything else starts a
 * HelpLoadTask on a new thread. The menu switches between the two, opens Bootloader, or asks for
 * confirmation before handing the wipe to DialogConfirmListener. A text-to-speech engine, if set,
 * is stopped when the screen stops and shut down when it is destroyed. runJavaScript lets other
 * code run a script in the loaded page.
 */
package net.quavivo.learnstudy.activities;

import androidx.appcompat.app.AlertDialog;

import app.util.StringUtils;

import app.commentary.AppUtils;

import app.listeners.DialogCloseListener;
import app.listeners.DialogConfirmListener;
import app.listeners.HelpJsInterface;
import app.listeners.HelpLoadTask;
import app.listeners.HelpWebViewClient;

import app.model.DeviceRecord;
import app.model.MainDrawerActivity;
import app.model.NarratorTts;

import app.bible.db.UserDataSync;


import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import app.util.FileUtils;

import net.quavivo.learnstudy.R;

public class Help extends MainDrawerActivity {

  public static final int defaultFlag = 0;
  public String pageType = "help", section = "";
  /**
   * The user name of the first stored user, or empty when no users are stored.
   */
  public String deviceKey = "";
  public Help self;
  public ProgressBar progressBar;
  public TextView statusView;
  public NarratorTts speechEngine;
  public WebView webView;
  public boolean showAll = false;

  /**
   * Created during construction, so it is bound to the looper of the thread that builds this
   * activity.
   */
  public final Handler handler = new Handler();

  /**
   * Wraps the script in an immediately invoked function so its variables stay out of the page's
   * global scope. Nothing runs before the WebView has been found.
   */
  public static void runJavaScript(Help help, String script) {
    WebView view = help.webView;
    if (view != null) {
      StringUtils.loadUrl("javascript:(function(){", script, "})()", view);
    }
  }

  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);
    NavigationView navView = findViewById(R.id.nav_view);
    navView.setNavigationItemSelectedListener(this);
    hideUnusedMenuItems(navView);
    setTitle(getResources().getString(R.string.help_title));
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    self = this;

    progressBar = findViewById(R.id.progressBar);
    statusView = findViewById(R.id.progressBarStatus);
    webView = findViewById(R.id.webView);

    UserDataSync userDataSync = new UserDataSync(self);
    userDataSync.reopen();
    ArrayList<DeviceRecord> foundUsers = userDataSync.listUsers();
    if (!foundUsers.isEmpty()) {
      deviceKey = foundUsers.get(0).getUserName();
    }
    userDataSync.closeHelper();

    Intent intent = getIntent();
    if (intent.hasExtra("section")) {
      section = Objects.requireNonNull(intent.getExtras()).getString("section");
    }
    if (intent.hasExtra("type")) {
      pageType = Objects.requireNonNull(intent.getExtras()).getString("type");
    }
    if (intent.hasExtra("showAll")) {
      showAll = Objects.requireNonNull(intent.getExtras()).getBoolean("showAll");
    }

    // This client is replaced at the end of onCreate before anything loads, and loadHelpPage sets
    // another one after each load.
    webView.setWebViewClient(new HelpWebViewClient(this, 0));
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setAllowUniversalAccessFromFileURLs(false);
    webSettings.setAllowFileAccess(false);
    webSettings.setMediaPlaybackRequiresUserGesture(false);
    // Page inspection from desktop tools is on only for debuggable builds.
    WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    final HelpJsInterface jsInterface = new HelpJsInterface(this, self);
    // Page scripts reach jsInterface under the name AndroidFunction.
    webView.addJavascriptInterface(jsInterface, "AndroidFunction");
    webView.setWebViewClient(new HelpWebViewClient(this, 1));

  }

  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_help, menu);
    return true;
  }

  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == R.id.action_support_pages) {

      pageType = "support";
      // Support pages are fetched by HelpLoadTask on a new thread, not by loadHelpPage.
      new Thread(new HelpLoadTask(this, 0)).start();
      return true;

    } else if (item.getItemId() == R.id.action_help_pages) {
      pageType = "help";
      // Reloads help from the start, with no section.
      loadHelpPage("", showAll);
      return true;

    } else if (item.getItemId() == R.id.action_calib_pages) {
      startActivity(new Intent(this, Bootloader.class));
      return true;

    } else if (item.getItemId() == R.id.action_wipe_data) {
      AlertDialog.Builder utils = new AlertDialog.Builder(self);
      String title = getResources().getString(R.string.password_masterpassword_reset_title);
      utils.setTitle(title);
      utils.setMessage(getResources().getString(R.string.password_masterpassword_reset_message));
      utils.setIcon(android.R.drawable.ic_dialog_alert);
      utils.setPositiveButton(android.R.string.ok, new DialogConfirmListener(this, 2));
      utils.setNegativeButton(android.R.string.cancel, new DialogCloseListener(1));
      utils.show();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  public void onResume() {
    super.onResume();
    // Runs on every return to the screen, so the content reloads each time. pageType here reflects
    // the intent or the last menu choice.
    if (pageType.equalsIgnoreCase("help")) {
      loadHelpPage(section, showAll);
    } else {
      new Thread(new HelpLoadTask(this, 0)).start();
    }
  }

  public void onDestroy() {
    super.onDestroy();
    if (speechEngine != null) {
      speechEngine.stop();
      speechEngine.shutdown();
    }
  }

  public void onStop() {
    super.onStop();
    if (speechEngine != null) {
      speechEngine.stop();
    }
  }

  /**
   * For example, with device language fr and package p, the file is fr-help_p.html when
   * assetExists returns true, and otherwise it is the default-language name. Either way, the path
   * becomes help/ followed by that name.
   */
  public void loadHelpPage(String section, boolean showAll) {
    String file = "{locale}-help_" + getApplicationContext().getPackageName() + ".html";
    String defaultLocale = getString(R.string.app_default_language);

    // use the file of the device language if it exists, else the default language
    String localizedFile = file.replace("{locale}", Locale.getDefault().getLanguage());
    if (FileUtils.assetExists(Locale.getDefault().getLanguage(), "help", file, this)) {
      file = localizedFile;
    }
    file = file.replace("{locale}", defaultLocale);
    file = StringUtils.concat("help".concat("/"), file);

    // section and the base URL are encoded, while the trailing tutorials/ is appended unencoded
    // after the encoded base. showAll adds one more parameter.
    String rawUrl = file + "?section=" + Uri.encode(section)
      + "&tutorialsUriBase=" + Uri.encode(AppUtils.getBaseUrl(self))
      + "tutorials/";
    if (showAll) {
      rawUrl = StringUtils.concat(rawUrl, "&showAll=true");
    }

    // setAllowFileAccess(false) does not block android_asset URLs, so this load still works.
    String baseUrl = "file:///android_asset/" + rawUrl;
    webView.loadUrl(baseUrl);
    webView.setWebViewClient(new HelpWebViewClient(this, 2));

  }

}
