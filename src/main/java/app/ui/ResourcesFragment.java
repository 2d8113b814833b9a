/*
 * Shows the resource library as a local HTML page in a WebView. onActivityCreated copies filter
 * arguments into fields and starts three ViewerTask threads, and renderPage, called on each
 * resume, runs only once loadedCount is 3. It then registers a JavaScript bridge and converts
 * resource types, bookmarks, favourites and the filters to JSON. That JSON is passed URL-encoded
 * in the query of resources.html, together with language code and text direction. The bridge is
 * removed again in onDetach.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.PageLoadWebViewClient;
import app.model.Annotation;
import app.model.ImageResource;
import net.quavivo.learnstudy.R;
import app.util.LanguageUtils;

public final class ResourcesFragment extends Fragment {

    public Activity activity;
    public WebView webView;
    public ProgressBar progressBar;
    public View rootView;
    public ArrayList suggestions = new ArrayList();
    public int pageIndex = 0;
    public JSONObject filters = new JSONObject();
    /**
     * renderPage casts these items to Annotation; any other type throws ClassCastException.
     */
    public ArrayList resourceTypes = new ArrayList();
    /**
     * bookmarks and favourites hold ImageResource items, as renderPage casts them.
     */
    public ArrayList bookmarks = new ArrayList();
    public ArrayList favourites = new ArrayList();

    /**
     * These filter fields start at the same values renderPage uses as defaults, so a fragment
     * without arguments gets viewSearch false.
     */
    public String searchQuery = "";
    public long categoryId = 0;
    public long publisherId = 0;
    public long authorId = 0;
    public int typeId = 0;
    public String dateFrom = "";
    public String dateTo = "";
    public String orderBy = "";
    public boolean onlyDownload = false;
    public boolean onlyToDownload = false;
    public boolean onlyUserLanguages = false;
    public long resourceId = 0;
    public String anchor = "";
    public int loadedCount = 0;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = this.getArguments();
        // String keys are read only when present and the numeric and boolean getters fall back to
        // the current field, so absent arguments never overwrite a default.
        if (bundle != null) {
            if (bundle.getString("searchQuery") != null) {
                this.searchQuery = bundle.getString("searchQuery");
            }
            this.categoryId = bundle.getLong("categoryID", this.categoryId);
            this.publisherId = bundle.getLong("publisherID", this.publisherId);
            this.authorId = bundle.getLong("authorID", this.authorId);
            this.typeId = bundle.getInt("typeID", this.typeId);
            if (bundle.getString("dateFrom") != null) {
                this.dateFrom = bundle.getString("dateFrom");
            }
            if (bundle.getString("dateTo") != null) {
                this.dateTo = bundle.getString("dateTo");
            }
            if (bundle.getString("orderBy") != null) {
                this.orderBy = bundle.getString("orderBy");
            }
            this.onlyDownload = bundle.getBoolean("onlyDownload", this.onlyDownload);
            this.onlyToDownload = bundle.getBoolean("onlyToDownload", this.onlyToDownload);
            this.onlyUserLanguages = bundle.getBoolean("onlyUserLanguages", this.onlyUserLanguages);
            this.resourceId = bundle.getLong("resourceID", this.resourceId);
            if (bundle.getString("anchor") != null) {
                this.anchor = bundle.getString("anchor");
            }
        }
        (new Thread(new ViewerTask(this, 0))).start();
        (new Thread(new ViewerTask(this, 1))).start();
        (new Thread(new ViewerTask(this, 2))).start();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup containerView, final Bundle savedInstanceState) {
        super.onCreateView(inflater, containerView, savedInstanceState);
        // attachToRoot is false: the container only supplies layout parameters and the fragment
        // system adds the view itself.
        rootView = inflater.inflate(R.layout.fragment_resources, containerView, false);
        activity = getActivity();
        progressBar = rootView.findViewById(R.id.progressbar);
        webView = rootView.findViewById(R.id.webview);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (webView != null) {
            // Removes the bridge that renderPage registers under the same name.
            webView.removeJavascriptInterface("AndroidFunction");
        }
    }

    /**
     * Created when the fragment is constructed, so it is bound to that thread's Looper.
     */
    public final Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        renderPage();
    }

    public void renderPage() {
        // Nothing renders unless loadedCount is exactly 3; a lower or higher count returns without
        // touching the WebView.
        if (this.loadedCount != 3) {
            return;
        }
        // This client is replaced a few lines later by PageLoadWebViewClient, which is the one
        // that stays in effect.
        this.webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webView.setWebContentsDebuggingEnabled(false);
        ObjectBridge jsWrapper = new ObjectBridge(this, this.activity);
        // Registered before loadUrl, so the page can reach the bridge as AndroidFunction once it
        // loads.
        webView.addJavascriptInterface(jsWrapper, "AndroidFunction");
        webView.setWebViewClient(new PageLoadWebViewClient(9, this));

        JSONArray jsonArray;
        JSONObject jsonObject;
        JSONObject autoCompleteData = new JSONObject();
        jsonArray = new JSONArray();
        for (Object o : resourceTypes) {
            Annotation resourceType = (Annotation) o;
            jsonObject = new JSONObject();
            try {
                jsonObject.put("ID", resourceType.annotationId);
                jsonObject.put("Name", resourceType.body);
                jsonObject.put("Type", resourceType.colorName);
                jsonObject.put("Image", resourceType.author);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // TotalResults is the list size as a string, so it still counts items whose JSON
            // conversion failed and were left out of Data.
            autoCompleteData.put("TotalResults", Integer.toString(resourceTypes.size()));
            autoCompleteData.put("Data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject bookmarksData = new JSONObject();
        jsonArray = new JSONArray();
        for (Object x : bookmarks) {
            ImageResource bookmark = (ImageResource) x;
            // Each item gets the current activity as its context before its image is loaded and
            // encoded.
            bookmark.context = this.activity;
            jsonObject = new JSONObject();
            try {
                jsonObject.put("ResourceID", bookmark.resourceId);
                jsonObject.put("Title", bookmark.resourceName);
                jsonObject.put("ResourceTypeID", bookmark.resourceType);
                jsonObject.put("DateUpdated", bookmark.dateUpdated);
                // The fallback asset path is built from the type, e.g. type 3 gives
                // images/default_resources_3.png; the cast throws ClassCastException if loadImage
                // returns a drawable that is not a BitmapDrawable.
                jsonObject.put("Image", bookmark.encodeImage((BitmapDrawable) bookmark.loadImage(bookmark.resourceId, bookmark.imageUri, "images/default_resources_" + bookmark.resourceType + ".png")));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            bookmarksData.put("TotalResults", Integer.toString(bookmarks.size()));
            bookmarksData.put("Data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject favouritesData = new JSONObject();
        jsonArray = new JSONArray();
        for (Object X : favourites) {
            ImageResource favourite = (ImageResource) X;
            favourite.context = this.activity;
            jsonObject = new JSONObject();
            try {
                jsonObject.put("ResourceID", favourite.resourceId);
                jsonObject.put("Title", favourite.resourceName);
                jsonObject.put("ResourceTypeID", favourite.resourceType);
                jsonObject.put("DateUpdated", favourite.dateUpdated);
                jsonObject.put("Image", favourite.encodeImage((BitmapDrawable) favourite.loadImage(favourite.resourceId, favourite.imageUri, "images/default_resources_" + favourite.resourceType + ".png")));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            favouritesData.put("TotalResults", Integer.toString(favourites.size()));
            favouritesData.put("Data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject resourceData = new JSONObject();

        JSONArray autoCompleteResults = new JSONArray();

        JSONObject searchParams = new JSONObject();
        JSONObject defaultJsonObject = new JSONObject();
        try {
            defaultJsonObject.put("query", "");
            defaultJsonObject.put("categoryID", 0L);
            defaultJsonObject.put("publisherID", 0L);
            defaultJsonObject.put("authorID", 0L);
            defaultJsonObject.put("typeID", 0);
            defaultJsonObject.put("dateFrom", "");
            defaultJsonObject.put("dateTo", "");
            defaultJsonObject.put("orderBy", "");
            defaultJsonObject.put("onlyDownload", false);
            defaultJsonObject.put("onlyToDownload", false);
            // onlyUserLanguages goes into both objects with the same value, so by itself it never
            // makes viewSearch true.
            defaultJsonObject.put("onlyUserLanguages", this.onlyUserLanguages);
            defaultJsonObject.put("resourceID", 0L);
            searchParams.put("query", this.searchQuery);
            searchParams.put("categoryID", this.categoryId);
            searchParams.put("publisherID", this.publisherId);
            searchParams.put("authorID", this.authorId);
            searchParams.put("typeID", this.typeId);
            searchParams.put("dateFrom", this.dateFrom);
            searchParams.put("dateTo", this.dateTo);
            searchParams.put("orderBy", this.orderBy);
            searchParams.put("onlyDownload", this.onlyDownload);
            searchParams.put("onlyToDownload", this.onlyToDownload);
            searchParams.put("onlyUserLanguages", this.onlyUserLanguages);
            searchParams.put("resourceID", this.resourceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject data = new JSONObject();
        // Both objects get the same keys in the same order, so their strings differ once any other
        // filter leaves its default; categoryID 5, for example, makes viewSearch true.
        boolean viewSearch = !searchParams.toString().equals(defaultJsonObject.toString());
        try {
            data.put("owner", "android");
            data.put("searchParams", searchParams);
            data.put("viewSearch", viewSearch);
            data.put("autoCompleteData", autoCompleteData);
            data.put("bookmarksData", bookmarksData);
            data.put("favouritesData", favouritesData);
            data.put("resourceData", resourceData);
            data.put("anchor", this.anchor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String string = data.toString();
        try {
            // The whole JSON becomes one query value, e.g. {"owner":"android"} turns into
            // %7B%22owner%22%3A%22android%22%7D; if encoding fails the raw JSON is appended.
            string = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The page receives language code, text direction and the encoded data as query
        // parameters, and the WebView is shown once the load starts.
        this.webView.loadUrl("file:///android_asset/html/resources.html?languageCode=" + LanguageUtils.getLanguageCode(this.activity) + "&languageDirection=" + LanguageUtils.getLanguageDirection(this.activity) + "&data=" + string);
        this.webView.setVisibility(View.VISIBLE);
    }
}
