/*
 * Shows the user's progress as charts in a WebView that loads a bundled HTML page. onCreate sets
 * up that WebView with JavaScript on and a ProgressJsBridge exposed as "AndroidFunction", and
 * stores the context that pushChartData needs. The static pushChartData gathers three sets of
 * counted items: plans completed and plans started from UserDataSync, and tests completed per
 * month from a raw SQL query. It turns each set into a JSON array string escaped for a JavaScript
 * string literal, then runs an androidToJs call carrying them and a second snippet that sets the
 * page's #message element to the loading text. context and webView must be assigned before
 * pushChartData runs.
 */
package net.quavivo.learnstudy.activities;

import app.util.StringUtils;

import app.time.DateUtils;

import app.bible.db.UserDataSync;

import app.listeners.ClickListener;
import app.listeners.ProgressJsBridge;

import app.model.CountedItem;
import app.model.MainDrawerActivity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

import net.quavivo.learnstudy.R;

public class Progress extends MainDrawerActivity {
    final static public int zero = 0;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity.
     */
    final public Handler handler = new Handler();
    public WebView webView;
    /**
     * Set to this in onCreate; pushChartData opens UserDataSync with it.
     */
    public Context context;

    /**
     * Opens the user database once, runs all three reads, and closes the helper before touching
     * the WebView. A failure in the tests query only leaves that chart's array empty.
     */
    public static void pushChartData(Progress progress) {
        // get data
        UserDataSync udi = new UserDataSync(progress.context);
        udi.reopen();

        // plans completed all time
        JSONArray jPlansCompleted = new JSONArray();
        ArrayList<CountedItem> jtemp = udi.countPlanProgress("completed");
        for (int i=0; i<jtemp.size(); i++) {
            jPlansCompleted.put(jtemp.get(i).toJson());
        }
        // Doubles every backslash first, then turns each double quote into backslash-quote, so the
        // JSON can sit inside a double-quoted JavaScript literal. Doing quotes first would have
        // their new backslashes doubled again. For example, [{"a":1}] becomes [{\"a\":1}].
        String plansCompleted = jPlansCompleted.toString().replace("\\", "\\\\").replaceAll("\\\"","\\\\\"");

        // plans started all time
        JSONArray jPlansStarted = new JSONArray();
        ArrayList<CountedItem> jtemp2 = udi.countPlanProgress("started");
        for (int i=0; i<jtemp2.size(); i++) {
            jPlansStarted.put(jtemp2.get(i).toJson());
        }
        String plansStarted  = jPlansStarted.toString().replace("\\", "\\\\").replaceAll("\\\"","\\\\\"");

        // tests completed
        JSONArray jTestsCompleted = new JSONArray();
        ArrayList<CountedItem> jtemp3 = new ArrayList();
        // The tests count is read with a raw query on the helper's underlying SQLiteDatabase
        // rather than through a UserDataSync method.
        SQLiteDatabase database = (SQLiteDatabase) (udi.database);
        Cursor cursor = null;
        try {
            // Counts user_tests rows per label made of the month name and the four-digit year of
            // DateComplete. Month '01' maps to monthName(0), so the index is zero-based. Rows with
            // an empty DateComplete or the '1800-01-01 00:00:00' value are left out. Grouping is
            // on the label text, and groups are ordered by DateComplete ascending.
            String query = "SELECT COUNT(*) AS TotalCount, case strftime('%m', date(DateComplete)) " +
                    "when '01' then '" + DateUtils.monthName(0) + "' " +
                    "when '02' then '" + DateUtils.monthName(1) + "' " +
                    "when '03' then '" + DateUtils.monthName(2) + "' " +
                    "when '04' then '" + DateUtils.monthName(3) + "' " +
                    "when '05' then '" + DateUtils.monthName(4) + "' " +
                    "when '06' then '" + DateUtils.monthName(5) + "' " +
                    "when '07' then '" + DateUtils.monthName(6) + "' " +
                    "when '08' then '" + DateUtils.monthName(7) + "' " +
                    "when '09' then '" + DateUtils.monthName(8) + "' " +
                    "when '10' then '" + DateUtils.monthName(9) + "' " +
                    "when '11' then '" + DateUtils.monthName(10) + "' " +
                    "when '12' then '" + DateUtils.monthName(11) + "' " +
                    "else '' end || ' ' || strftime('%Y', DateComplete) as DateValue " +
                    "FROM user_tests" +
                    " WHERE 1" +
                    " AND DateComplete != ''" +
                    " AND DateComplete != '1800-01-01 00:00:00' " +
                    " GROUP BY DateValue HAVING TotalCount > 0" +
                    " ORDER BY user_tests.DateComplete ASC";
            cursor = database.rawQuery(query, null);
            // moveToFirst returns false when no rows match, leaving the list empty so the chart
            // gets "[]".
            if (cursor.moveToFirst()) {
                do {
                    CountedItem countedItem = new CountedItem();
                    // Columns are found by the TotalCount and DateValue aliases set in the query.
                    countedItem.count = cursor.getInt(cursor.getColumnIndex("TotalCount"));
                    countedItem.value = cursor.getString(cursor.getColumnIndex("DateValue"));
                    jtemp3.add(countedItem);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception exception){
            // ignored; the chart is shown without test data
        } finally {
            try {
                // Runs in finally so the cursor is closed even when the query or the reads throw.
                if (cursor != null) cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i=0; i<jtemp3.size(); i++) {
            jTestsCompleted.put(jtemp3.get(i).toJson());
        }
        String testsCompleted  = jTestsCompleted.toString().replace("\\", "\\\\").replaceAll("\\\"","\\\\\"");
        // Closed only after all three reads, because the cursor query above used the same
        // connection.
        udi.closeHelper();

        // javascript to provide chart data from here
        String jsString = "androidToJs(JSON.stringify({" +
                "action:'updateCharts'," +
                "data:{" +
                "plansCompletedTitle:\"" + progress.getString(R.string.plans_completed_chart) + "\"," +
                "plansCompleted:\"" + plansCompleted + "\"," +
                "plansStartedTitle:\"" + progress.getString(R.string.plans_started_chart) + "\"," +
                "plansStarted:\"" + plansStarted + "\"," +
                "testsCompletedTitle:\"" + progress.getString(R.string.tests_completed_chart) + "\"," +
                "testsCompleted:\"" + testsCompleted + "\"" +
                "}" +
                "}))";
        // The snippet calls androidToJs with a JSON.stringify'd object holding action
        // 'updateCharts' plus each chart's title and escaped JSON text. The chart data therefore
        // reach the page as strings, not arrays.
        WebView v = progress.webView;
        // Skipped when the WebView has not been assigned yet.
        if (v !=null) {
            // Passes the snippet with an opening and closing wrapper that form a javascript: URL
            // running it inside an immediately invoked function.
            StringUtils.loadUrl("javascript:(function(){", jsString, "})()", v);
        }

        // Javascript to provide the "loading" message
        jsString = "document.querySelector('#message').innerHTML = '" + progress.getString(R.string.loading) +  "';";
        v = progress.webView;
        if (v !=null) {
            // Runs after the chart update and writes the localized loading text into the page's
            // #message element.
            StringUtils.loadUrl("javascript:(function(){",jsString,"})()",v);
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress);

        // set up the navigation drawer
        NavigationView nv = (NavigationView) findViewById(R.id.left_drawer);
        nv.setNavigationItemSelectedListener(this);
		hideUnusedMenuItems(nv);
        // Must be set before pushChartData is called with this activity.
        context = this;

        // set the Activity title
        setTitle(getResources().getString(R.string.progress_navbar));

        // title progress charts
        TextView tv = (TextView)findViewById(R.id.progress_chart_title);
        String text = getResources().getString(R.string.progress_chart_title);
        tv.setText(text);

        // search button
        ImageButton searchButton = (ImageButton) findViewById(R.id.search_button);
        searchButton.setOnClickListener(new ClickListener(3, this));

        // get WebView for HTML to Java methods
        // build a WebView; enable JavaScript, etc.
        webView = findViewById(R.id.webview_fragment);
        // A plain WebViewClient keeps page loads inside this WebView instead of handing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // File access is on so the bundled chart page can load; universal access from file URLs
        // stays off.
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Load HTML/JavaScript for progress chart
        final ProgressJsBridge webAppInterface = new ProgressJsBridge(this, context);
        // Added before loadUrl, because a JavaScript interface becomes visible to page scripts
        // only from the next page load.
        webView.addJavascriptInterface(webAppInterface, "AndroidFunction");
        File file = new File("android_asset"+ File.separator+"html"+ File.separator+"chart.html");
        String url = "file:///"+ file;
        webView.loadUrl(url);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }
}
