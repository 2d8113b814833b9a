/*
 * Opens the learning-management web page configured for this app in a WebView with a JavaScript
 * bridge. The URL comes from the AppNavigation config value: a JSON array of apps, each with an
 * appID and a navigation list whose entries hold id, show and value. When no shown LMS entry is
 * found, the view shows a local message page instead. A found URL gets the current language code
 * and text direction appended as query parameters.
 */
package net.quavivo.learnstudy.activities;

import app.listeners.LmsJsInterface;
import app.listeners.UrlOverrideClient;

import app.model.AppConfig;
import app.model.MainDrawerActivity;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.LanguageUtils;

import net.quavivo.learnstudy.R;

public class LMS extends MainDrawerActivity {

  public AppConfig appConfig;
  public WebView webView;
  public LMS self;
  public final Handler handler = new Handler();

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lms);
    NavigationView navView = findViewById(R.id.nav_view);
    navView.setNavigationItemSelectedListener(this);
    hideUnusedMenuItems(navView);
    setTitle(getResources().getString(R.string.lms_title));
    self = this;
    appConfig = new AppConfig(self);

    ProgressBar progressBar = findViewById(R.id.progressBar);
    TextView statusView = findViewById(R.id.progressBarStatus);
    webView = findViewById(R.id.webView);

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setAllowUniversalAccessFromFileURLs(false);
    webSettings.setAllowFileAccessFromFileURLs(false);
    webSettings.setAllowFileAccess(false);
    webSettings.setMediaPlaybackRequiresUserGesture(false);
    WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    final LmsJsInterface jsInterface = new LmsJsInterface(this);
    webView.addJavascriptInterface(jsInterface, "AndroidFunction");
    webView.setWebViewClient(new UrlOverrideClient(0));

    String urlToLoad = "";
    try {
      JSONArray json = new JSONArray(appConfig.findConfig("AppNavigation").value);
          String appIdToFind = self.getResources().getString(R.string.app_id_1);
          // When several shown LMS entries match, the last one wins. A missing key or bad JSON
          // throws and ends the scan, but a URL found before that point is kept.
          for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);
            String appId = jsonObject.getString("appID");
            if (appId.equalsIgnoreCase(appIdToFind)) {
              JSONArray navigation = jsonObject.getJSONArray("navigation");
              for (int j = 0; j < navigation.length(); j++) {
                jsonObject = navigation.getJSONObject(j);
                String id = jsonObject.getString("id");
                boolean show = jsonObject.getBoolean("show");
                if (show && id.equalsIgnoreCase("LMS")) {
                  urlToLoad = jsonObject.getString("value");
                }
              }
            }
          }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // An empty or blank URL shows the lms_message string in a small inline page.
    if (urlToLoad.trim().isEmpty()) {

      final String mimeType = "text/html";
      final String encoding = "UTF-8";
      String html = "<html><body><h2>" + getResources().getString(R.string.lms_message) + "</h2></body></html>";
      webView.loadData(html, mimeType, encoding);

    } else {

      // For example, page?a=1 already has a query, so it becomes page?a=1&languageCode=… and so
      // on. A URL without ? starts its query with ?. Both values are appended unencoded.
      String separator = "?";
      if (urlToLoad.contains("?")) {
        separator = "&";
      }
      String languageCode = LanguageUtils.getLanguageCode(self);
      String languageDirection = LanguageUtils.getLanguageDirection(self);
      webView.loadUrl(urlToLoad + separator + "languageCode=" + languageCode + "&languageDirection=" + languageDirection);

    }

  }

}
