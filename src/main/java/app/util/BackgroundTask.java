/*
 * Runs one deferred action chosen by type, casting target to the class that action needs. Type 1
 * purges expired news rows from the SQLite database and reads the current items. It packs them
 * into a URL-encoded JSON summary and posts that to the Portal through PortalDataUpdater on its UI
 * thread. Types 2 to 6 set a fragment's progress bar to value, and any other type does nothing.
 */
package app.util;

import app.bible.db.DatabaseHelper;
import app.listeners.PortalDataUpdater;
import app.model.BookContent;
import app.ui.BookFragment;
import app.ui.EbookFragment;
import app.ui.PdfViewerFragment;
import app.ui.PlayerFragment;
import app.ui.VideoFragment;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Portal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackgroundTask implements Runnable {

    public final int type;
    public final Object target;
    /**
     * Holds the progress for types 2 to 6 and the maximum number of news items for type 1.
     */
    public final int value;

    /**
     * Parameters come in the order target, value, type, unlike the field order, so callers must
     * pass the type last.
     */
    public BackgroundTask(Object object, int progress, int taskType) {
        type = taskType;
        target = object;
        value = progress;
    }

    @Override
    public final void run() {
        switch (type) {
            case 1:
                Portal activity = (Portal) this.target;
                int limit = this.value;

                SQLiteDatabase db = null;
                DatabaseHelper dbHelper = new DatabaseHelper(activity.activity7);
                try {
                    dbHelper.openDatabase();
                    dbHelper.close();
                    db = dbHelper.getReadableDatabase();
                } catch (SQLException e) {
                    // db stays null if the database could not be opened
                }

                // When opening failed, this delete throws inside its own catch and rawQuery later
                // throws inside the catch below, so the result holds no news.
                try {
                    // Removes rows whose AvailableTo lies before now. For the sentinel '1800-01-01
                    // 00:00:00' the CASE compares the row's time with itself, so the less-than
                    // test is false and the row is kept as never expiring.
                    db.execSQL("DELETE FROM news WHERE strftime('%s', AvailableTo) < CASE WHEN AvailableTo = '" + "1800-01-01 00:00:00" + "' THEN strftime('%s', AvailableTo) ELSE strftime('%s', datetime('now')) END");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayList<BookContent> newsItems = new ArrayList<>();
                // WHERE 1 is always true, so every condition can start with AND. Rows are newest
                // first. A limit of 0 or less falls back to the default_news_items_threshold
                // resource, while a limit of 5 gives LIMIT 5.
                String query = "SELECT news.*, "
                        + "languages.Direction as LanguageDirection, "
                        + "languages.LanguageCode "
                        + "FROM news "
                        + "INNER JOIN languages ON languages.LanguageID = news.LanguageID "
                        + "WHERE 1 "
                        + " AND news.AvailableFrom <= datetime() "
                        + "AND (news.AvailableTo >= datetime() OR news.AvailableTo = '1800-01-01 00:00:00') "
                        + "ORDER BY news.availableFrom DESC "
                        + "LIMIT " + (limit <= 0 ? Integer.parseInt(activity.activity7.getResources().getString(R.string.default_news_items_threshold)) : limit);
                Cursor cursor = null;

                try {
                    cursor = db.rawQuery(query, null);
                    // An empty result makes moveToFirst return false and leaves the list empty.
                    if (cursor.moveToFirst()) {
                        do {
                            long id = cursor.getLong(cursor.getColumnIndex("NewsID"));
                            String title = cursor.getString(cursor.getColumnIndex("Title"));
                            String content = cursor.getString(cursor.getColumnIndex("Content"));
                            byte[] blob = cursor.getBlob(cursor.getColumnIndex("ImageBLOB"));
                            String blobType = cursor.getString(cursor.getColumnIndex("ImageBLOBType"));
                            String availableFrom = cursor.getString(cursor.getColumnIndex("AvailableFrom"));
                            String availableTo = cursor.getString(cursor.getColumnIndex("AvailableTo"));
                            long languageId = cursor.getLong(cursor.getColumnIndex("LanguageID"));
                            String languageDirection = cursor.getString(cursor.getColumnIndex("LanguageDirection"));
                            String languageCode = cursor.getString(cursor.getColumnIndex("LanguageCode"));
                            String newsType = cursor.getString(cursor.getColumnIndex("NewsType"));
                            String dateAdded = cursor.getString(cursor.getColumnIndex("DateAdded"));
                            String dateUpdated = cursor.getString(cursor.getColumnIndex("DateUpdated"));

                            // News columns are stored in reused BookContent fields, such as
                            // AvailableFrom in fileName and LanguageDirection in tagOne. The JSON
                            // step below reads them back by the same mapping, so both must change
                            // together.
                            BookContent item = new BookContent();
                            item.contentId = id;
                            item.title = title;
                            item.href = content;
                            item.imageBytes = blob;
                            item.mimeType = blobType;
                            item.fileName = availableFrom;
                            item.caption = availableTo;
                            item.sortOrder = languageId;
                            item.tagTwo = languageCode;
                            item.tagOne = languageDirection;
                            item.tagThree = newsType;
                            item.tagFour = dateAdded;
                            item.tagFive = dateUpdated;

                            newsItems.add(item);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // keep the rows read so far
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                dbHelper.close();

                JSONArray newsArr = new JSONArray();

                for (BookContent item : newsItems) {
                    JSONObject newsObject = new JSONObject();
                    item.portal = activity.activity7;
                    String uri;
                    String imageBlob;

                    try {
                        // A failing dataUri leaves uri empty, which gives an empty image string.
                        uri = item.dataUri();
                    } catch (Exception e) {
                        e.printStackTrace();
                        uri = "";
                    }

                    // Keeps only the text after the marker, so 'data:image/png;base64,AAAA'
                    // becomes 'AAAA'.
                    imageBlob = uri.isEmpty() ? "" : uri.substring(uri.indexOf("base64,") + 7);

                    try {
                        newsObject.put("NewsID", item.contentId);
                        newsObject.put("Title", item.title);
                        newsObject.put("Content", item.href);
                        newsObject.put("ImageBLOB", imageBlob);
                        newsObject.put("ImageBLOBType", item.mimeType);
                        // The size counts the characters of the base64 text, not the decoded
                        // bytes.
                        newsObject.put("ImageBLOBSize", imageBlob.length());
                        newsObject.put("AvailableFrom", item.fileName);
                        newsObject.put("AvailableTo", item.caption);
                        newsObject.put("LanguageID", item.sortOrder);
                        newsObject.put("LanguageCode", item.tagTwo);
                        newsObject.put("LanguageDirection", item.tagOne);
                        newsObject.put("NewsType", item.tagThree);
                        newsObject.put("DateAdded", item.tagFour);
                        newsObject.put("DateUpdated", item.tagFive);
                        // An item is appended only when every put above succeeded.
                        newsArr.put(newsObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The page limit is an integer string resource, read by id and parsed.
                int pageLimit = Integer.parseInt(activity.getResources().getString(2131886172));
                // Rounds up, so 23 items with a page limit of 10 give 3 pages and no items give 0.
                int pageCount = (int) Math.ceil((double) newsItems.size() / pageLimit);

                JSONObject result = new JSONObject();
                try {
                    result.put("owner", "android");
                    result.put("newsData", newsArr);
                    result.put("pageLimit", pageLimit);
                    // totalResults is the number of items read, which the query's LIMIT caps.
                    result.put("totalResults", newsItems.size());
                    result.put("pageCount", pageCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String encodedResult;
                try {
                    // Encodes the whole JSON text, so for example spaces become '+'. If UTF-8 were
                    // unsupported, the raw JSON is sent instead.
                    encodedResult = URLEncoder.encode(result.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    encodedResult = result.toString();
                }

                // PortalDataUpdater runs on the activity's UI thread and receives the encoded text
                // and the code 1.
                activity.runOnUiThread(new PortalDataUpdater(activity, encodedResult, 1));
                return;
            case 2:
                // Each progress case casts target to its own fragment class, so a target of
                // another class throws ClassCastException.
                PlayerFragment p = (PlayerFragment) this.target;
                p.loadingBar.setProgress(this.value);
                return;
            case 3:
                EbookFragment ef = (EbookFragment) this.target;
                ef.progressBar.setProgress(this.value);
                return;
            case 4:
                BookFragment bf = (BookFragment) this.target;
                bf.progressBar.setProgress(this.value);
                return;
            case 5:
                PdfViewerFragment pdf = (PdfViewerFragment) this.target;
                pdf.loadingBar.setProgress(this.value);
                return;
            case 6:
                VideoFragment vf = (VideoFragment) this.target;
                vf.progressBar.setProgress(this.value);
                return;
        }
    }
}
