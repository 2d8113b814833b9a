/*
 * Shows a media gallery in the fragment's own WebView. onActivityCreated overrides the default
 * query, category and order with any non-null arguments, builds queryParams from them and starts
 * DatabaseTask on a new thread. buildGalleryJson turns items and totalResults into the JSON the
 * page consumes. The page's AndroidFunction bridge is removed when the fragment detaches.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.quavivo.learnstudy.R;

import app.model.ImageRecord;

public final class MediaGalleryFragment extends Fragment {

    public View rootView;

    /**
     * MediaJsBridge posts page messages onto this handler, bound to the looper of the constructing
     * thread.
     */
    public final Handler handler = new Handler();
    public ProgressBar progressBar;
    public WebView webView;
    public String mediaCategory;
    public String orderBy;
    public JSONObject queryParams;
    public String searchQuery;
    /**
     * buildGalleryJson treats every entry as an ImageRecord; this class does not fill the list.
     */
    public ArrayList items;
    public Activity activity;
    public int totalResults;

    public MediaGalleryFragment() {
        this.items = new ArrayList();
        this.totalResults = 0;
        this.searchQuery = "";
        // "maps" is the category used unless the "searchMediaCategory" argument is given.
        this.mediaCategory = "maps";
        this.orderBy = "";
        this.queryParams = new JSONObject();
    }

    /**
     * Produces {"owner":"android","query":...,"mediaGalleryData":{"TotalResults":n,"Data":[...]}},
     * where each item carries ID, MediaCategory, Tags, Title, an always-empty Image and DateAdded.
     */
    public final String buildGalleryJson() {
        JSONObject jsonMediaGalleryData = new JSONObject();
        JSONArray jsonItems = new JSONArray();
        for (ImageRecord item : (ArrayList<ImageRecord>) items) {
            JSONObject jsonItem = new JSONObject();
            try {
                jsonItem.put("ID", item.mediaId);
                jsonItem.put("MediaCategory", item.mediaCategory);
                jsonItem.put("Tags", item.tags);
                jsonItem.put("Title", item.title);
                jsonItem.put("Image", "");
                jsonItem.put("DateAdded", item.dateAdded);
                // An item is added only after all its fields were put, so a JSONException drops
                // just that item.
                jsonItems.put(jsonItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonMediaGalleryData.put("TotalResults", totalResults);
            jsonMediaGalleryData.put("Data", jsonItems);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("owner", "android");
            jsonObj.put("query", searchQuery);
            jsonObj.put("mediaGalleryData", jsonMediaGalleryData);
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        return jsonObj.toString();
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (getArguments() != null) {
            // Only non-null argument strings replace the defaults set in the constructor.
            if (getArguments().getString("searchQuery") != null) {
                searchQuery = getArguments().getString("searchQuery");
            }
            if (getArguments().getString("searchMediaCategory") != null) {
                mediaCategory = getArguments().getString("searchMediaCategory");
            }
            if (getArguments().getString("orderBy") != null) {
                orderBy = getArguments().getString("orderBy");
            }
        }
        // With no arguments, this object carries query "", mediaCategory "maps", orderBy "" and id
        // 0, and its text form is handed to DatabaseTask.
        queryParams = new JSONObject();
        try {
            queryParams.put("query", searchQuery);
            queryParams.put("mediaCategory", mediaCategory);
            queryParams.put("orderBy", orderBy);
            queryParams.put("id", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new DatabaseTask(this, queryParams.toString(), 1, 100, 1)).start();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        this.rootView = layoutInflater.inflate(R.layout.fragment_media_gallery, viewGroup, false);
        this.activity = getActivity();
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.ActivityIndicator);
        // Unlike the reader fragments, the WebView here comes from the fragment's own layout.
        this.webView = (WebView) this.rootView.findViewById(R.id.webViewGallery);
        return this.rootView;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        if (this.webView != null) {
            this.webView.removeJavascriptInterface("AndroidFunction");
        }
    }

}
