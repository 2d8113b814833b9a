/*
 * Runs one job for a ResourcesFragment, chosen by taskId. The three loading jobs read rows from
 * the app database and store the list in a fragment field: resourceTypes, bookmarks or favourites.
 * They then queue a new task with id 3 on the UI thread, which counts the finished load and calls
 * renderPage. The remaining job turns the fragment's suggestions into JSON and sends it, followed
 * by one message per cover image, to the fragment's web view through androidToJs.
 */
package app.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.quavivo.learnstudy.R;
import app.bible.db.DatabaseHelper;
import app.bible.db.ResourceRepository;
import app.model.Annotation;
import app.model.ChapterRef;
import app.model.ImageResource;
import app.model.Resource;
import app.util.StringUtils;

// 0: resources, publishers, authors and categories; 1: bookmarks; 2: favourites;
// 3: render the page; anything else: send the search results to the web view.
public final class ViewerTask implements Runnable {
    /**
     * Fixed per instance; the loading branches queue a fresh ViewerTask with id 3 rather than
     * reuse this one.
     */
    public final int taskId;
    /**
     * Shared state: the loading branches write its list fields, and the id-3 task then calls
     * renderPage on the UI thread.
     */
    public final ResourcesFragment fragment;

    public ViewerTask(ResourcesFragment activity, int taskId) {
        this.taskId = taskId;
        this.fragment = activity;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0 -> {
                ResourcesFragment activity = this.fragment;
                Activity ownerActivity = activity.activity;
                // openDatabase, then close, then getReadableDatabase. If any step throws
                // SQLException, database stays null, rawQuery throws NullPointerException into the
                // catch below, and an empty list is published.
                DatabaseHelper bibleDatabaseHelper = new DatabaseHelper(ownerActivity);
                SQLiteDatabase database = null;
                try {
                    bibleDatabaseHelper.openDatabase();
                    bibleDatabaseHelper.close();
                    database = bibleDatabaseHelper.getReadableDatabase();
                } catch (SQLException ignored) {
                }

                ArrayList<Annotation> annotations = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Rows come from four sources: live resources, publishers and authors used by
                    // some resource (two names excluded), and categories in use. Type tags the
                    // source, UNION drops duplicate rows, and rows sort by Type then Name
                    // (authors, categories, publishers, resources), up to 1000.
                    cursor = database.rawQuery("SELECT resources.ResourceID as ID, resources.Title as Name, 'resources' as Type, '' as Image, '' as ImageType FROM resources WHERE resources.Live = -1 UNION SELECT publishers.PublisherID as ID, publishers.Name, 'publishers' as Type, '' as Image, '' as ImageType FROM publishers WHERE Name != 'Divine Inspirations' AND publishers.PublisherID IN (SELECT PublisherID FROM resources) UNION SELECT authors.AuthorID as ID, authors.Name, 'authors' as Type, '' as Image, '' as ImageType FROM authors WHERE Name != 'Holy Spirit' AND authors.AuthorID IN (SELECT AuthorID FROM resources) UNION SELECT resource_categories.ResourceCategoryID as ID, resource_categories.Name, 'categories' as Type, resource_categories.ImageBLOB as Image, resource_categories.ImageBLOBType as ImageType FROM resource_categories WHERE resource_categories.ResourceCategoryID IN (SELECT ResourceCategoryID FROM resources_categories) ORDER BY Type ASC, Name ASC LIMIT 1000;", null);
                    if (cursor.moveToFirst()) {
                        // One scratch Resource is reused for every row, only to turn that row's
                        // image bytes into a data URI.
                        Resource resource = new Resource();
                        resource.appContext = ownerActivity;
                        do {
                            Annotation annotation = new Annotation();
                            annotation.annotationId = cursor.getLong(cursor.getColumnIndex("ID"));
                            annotation.body = cursor.getString(cursor.getColumnIndex("Name"));
                            annotation.colorName = cursor.getString(cursor.getColumnIndex("Type"));
                            // Only category rows select a real image; the other three sources
                            // select an empty value.
                            byte[] imageBytes = cursor.getBlob(cursor.getColumnIndex("Image"));
                            String imageType = cursor.getString(cursor.getColumnIndex("ImageType"));
                            resource.coverImage = imageBytes;
                            resource.coverMimeType = imageType;
                            // author holds the image data URI, or "" when the blob is null or has
                            // at most one byte.
                            annotation.author = (imageBytes != null && imageBytes.length > 1) ? resource.getCoverDataUri() : "";
                            annotations.add(annotation);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Published even when empty after a failed query, so rendering still runs.
                activity.resourceTypes = annotations;
                // Closed only after the cursor, which reads through this helper's database.
                bibleDatabaseHelper.close();
                Activity host = activity.getActivity();
                // When the fragment is no longer attached, no render is queued and loadedCount is
                // not raised.
                if (host != null) {
                    host.runOnUiThread(new ViewerTask(activity, 3));
                }
            }
            case 1 -> {
                ResourcesFragment holder = this.fragment;
                ResourceRepository resourceRepository = new ResourceRepository(holder.activity, 2);
                resourceRepository.openDatabase();
                // The bookmark type is a string resource parsed to an int, so a non-numeric value
                // throws here; the repository is closed before rendering is queued.
                holder.bookmarks = resourceRepository.getBookmarks(Integer.parseInt(holder.getResources().getString(R.string.bookmark_type_resource)));
                resourceRepository.close();
                Activity host = holder.getActivity();
                if (host != null) {
                    host.runOnUiThread(new ViewerTask(holder, 3));
                }
            }
            case 2 -> {
                ResourcesFragment holder = this.fragment;
                Activity ownerActivity = holder.activity;
                DatabaseHelper bibleDatabaseHelper = new DatabaseHelper(ownerActivity);
                SQLiteDatabase database = null;
                try {
                    bibleDatabaseHelper.openDatabase();
                    bibleDatabaseHelper.close();
                    database = bibleDatabaseHelper.getReadableDatabase();
                } catch (SQLException ignored) {
                }
                // The row limit comes from the app_bar_toggle_show string resource parsed as an
                // int and is appended to the query.
                int favouriteLimit = Integer.parseInt(holder.getResources().getString(R.string.app_bar_toggle_show));
                ArrayList<ImageResource> favourites = new ArrayList<>();
                // Favourites of live resources, excluding type 5, newest DateUpdated first.
                String query = StringUtils.concat("SELECT user_favourites.ResourceID, user_favourites.DateUpdated, resources.Title, resources.ResourceTypeID, resources.ImageBLOB as Image, resources.ImageBLOBType as ImageType, resources.FileDeviceLocation FROM (user_favourites INNER JOIN resources ON resources.ResourceID = user_favourites.ResourceID) WHERE resources.ResourceTypeID != 5 AND resources.Live = -1 ORDER BY user_favourites.DateUpdated DESC LIMIT ", favouriteLimit);

                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(query, null);
                    if (cursor.moveToFirst()) {
                        // Scratch Resource reused per row; its id, type, image, MIME type and path
                        // are copied from the row before getCoverDataUri builds the image URI.
                        Resource resource = new Resource();
                        resource.appContext = ownerActivity;
                        do {
                            ImageResource annotation = new ImageResource(4);
                            annotation.resourceId = cursor.getLong(cursor.getColumnIndex("ResourceID"));
                            annotation.resourceType = cursor.getInt(cursor.getColumnIndex("ResourceTypeID"));
                            annotation.resourceName = cursor.getString(cursor.getColumnIndex("Title"));
                            annotation.dateUpdated = cursor.getString(cursor.getColumnIndex("DateUpdated"));
                            annotation.resourcePath = cursor.getString(cursor.getColumnIndex("FileDeviceLocation"));
                            byte[] imageBytes = cursor.getBlob(cursor.getColumnIndex("Image"));
                            String imageType = cursor.getString(cursor.getColumnIndex("ImageType"));
                            resource.resourceId = annotation.resourceId;
                            resource.resourceType = annotation.resourceType;
                            resource.coverImage = imageBytes;
                            resource.coverMimeType = imageType;
                            resource.filePath = annotation.resourcePath;
                            annotation.imageUri = resource.getCoverDataUri();
                            favourites.add(annotation);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Replaces the previous list; a failed query leaves it empty, as in case 0.
                holder.favourites = favourites;
                bibleDatabaseHelper.close();
                Activity host = holder.getActivity();
                if (host != null) {
                    host.runOnUiThread(new ViewerTask(holder, 3));
                }
            }
            case 3 -> {
                ResourcesFragment holder = this.fragment;
                // Counted here on the UI thread, so that no load's count is lost
                holder.loadedCount++;
                holder.renderPage();
            }
            default -> {
                ResourcesFragment holder = this.fragment;
                // Builds {resourceData:{TotalResults, Data}} for a single SEARCH message.
                JSONObject body = new JSONObject();
                JSONArray data = new JSONArray();
                Iterator<Resource> it = holder.suggestions.iterator();
                while (it.hasNext()) {
                    Resource resource = it.next();
                    JSONObject item = new JSONObject();
                    try {
                        resource.appContext = holder.activity;
                        // Keys follow the page's format while values come from these Resource
                        // fields: AuthorID from size, PublisherID from timestamp, LanguageID from
                        // delay, LanguageName from summary, Tags from code, and both dates from
                        // language.
                        item.put("ResourceID", resource.resourceId);
                        item.put("ResourceTypeID", resource.resourceType);
                        item.put("AuthorID", resource.size);
                        item.put("PublisherID", resource.timestamp);
                        item.put("Title", resource.title);
                        item.put("Subtitle", resource.subtitle);
                        item.put("Overview", resource.overview);
                        item.put("Ref", resource.ref);
                        item.put("LanguageID", resource.delay);
                        item.put("LanguageName", resource.summary);
                        item.put("Tags", resource.code);
                        // Image stays empty and FileBLOBSize is fixed at 1024; the cover follows
                        // later in its own IMAGE_RESOURCE message.
                        item.put("Image", "");
                        item.put("ImageType", resource.coverMimeType);
                        item.put("AuthorImage", resource.getImageDataUri("authors"));
                        item.put("AuthorImageType", resource.authorNames);
                        item.put("PublisherImage", resource.getImageDataUri("publishers"));
                        item.put("PublisherImageType", resource.publisherNames);
                        item.put("FileBLOBSize", 1024);
                        item.put("Downloaded", resource.downloaded);
                        item.put("MustDownload", resource.hidden);
                        item.put("CanDownload", resource.cached);
                        item.put("ToDownload", resource.loaded);
                        item.put("FileLocation", resource.status);
                        item.put("DateAdded", resource.language);
                        item.put("DateUpdated", resource.language);
                        // Each category becomes an object holding only its ResourceCategoryID,
                        // taken from chapterId.
                        JSONArray categories = new JSONArray();
                        Iterator<ChapterRef> categoryIt = resource.categories.iterator();
                        while (categoryIt.hasNext()) {
                            ChapterRef resourceCategory = categoryIt.next();
                            JSONObject category = new JSONObject();
                            category.put("ResourceCategoryID", resourceCategory.chapterId);
                            categories.put(category);
                        }
                        item.put("Categories", categories);
                        // Added last in the try, so a JSONException drops only this item.
                        data.put(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // TotalResults carries pageIndex as a string, not the number of items in Data.
                    body.put("TotalResults", Integer.toString(holder.pageIndex));
                    body.put("Data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject json = new JSONObject();
                try {
                    json.put("resourceData", body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The result goes out as one androidToJs call, and only when the web view exists.
                String script = StringUtils.concat("androidToJs(JSON.stringify({action:\"SEARCH\",data:", json.toString(), "}));");
                if (holder.webView != null) {
                    StringUtils.loadUrl("javascript:(function(){", script, "})()", holder.webView);
                }

                // Images are sent one by one after the result list.
                Iterator imageIt = holder.suggestions.iterator();
                // A second pass over the same suggestions sends one image message per resource,
                // after the result list.
                while (imageIt.hasNext()) {
                    Resource imageResource = (Resource) imageIt.next();
                    try {
                        // Built by string concatenation; a null coverMimeType becomes the text
                        // null inside quotes.
                        String resourceInfo = "{\"resourceID\":" + imageResource.resourceId + ",\"imageBase64\":\"" + imageResource.getCoverDataUri() + "\",\"imageType\":\"" + imageResource.coverMimeType + "\"}";
                        String imageScript = "androidToJs(JSON.stringify({action:\"IMAGE_RESOURCE\",data:" + resourceInfo + "}));";
                        if (holder.webView != null) {
                            holder.webView.loadUrl("javascript:(function(){" + imageScript + "})()");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
