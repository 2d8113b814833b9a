/*
 * Reads and writes the app's SQLite catalogue of resources, categories, series, media, bookmarks
 * and user notes, turning cursor rows into model objects. A caller builds the repository with a
 * context and a mode, calls openDatabase to fill the shared database field, runs queries, then
 * calls close. The query methods all read that field, so it must be opened first. Two static
 * builders turn a JSON filter string into paged SELECT or COUNT SQL, and readResourceList and
 * readMediaList turn the resulting cursors into lists. The note methods add notes with negative
 * IDs and fold duplicate notes on type 5 resources into one row per reference, logging removed IDs
 * in user_deletes.
 */
package app.bible.db;

import net.quavivo.learnstudy.R;
import app.commentary.AppUtils;
import app.commentary.ImageLoader;
import app.time.DateUtils;
import app.util.FileUtils;
import app.model.ChapterRef;
import app.model.ImageRecord;
import app.model.ImageResource;
import app.model.NoteDeleter;
import app.model.Resource;
import app.model.TocHolder;
import app.model.Verse;
import app.shared.BibleReader;
import app.util.StringUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"SpellCheckingInspection", "unused", "UnusedReturnValue"})
public final class ResourceRepository {

    // Chooses the case taken in openDatabase.
    public final int mode;

    // Passed to model objects, the image loader and BibleReader, and used to look up string
    // resources and the reference resource ID.
    public final Context context;
    // Null until openDatabase succeeds; every query, insert, update and delete in this class goes
    // through it, so openDatabase must run first.
    public SQLiteDatabase database;
    // Built once in the constructor; openDatabase obtains database from it and close closes it.
    public final DatabaseHelper helper;

    // Constructors
    public ResourceRepository(Context ctx, int type) {
        // The assignment inside the argument stores ctx in the final field and hands the same
        // context to the helper.
        helper = new DatabaseHelper(context = ctx);
        mode = type;
    }

    // Resources
    public ArrayList getResources(long resourceID, String sqlWhere, String sqlOrder, int limit) {

        // Builds and runs a resource query whose rows go to readResourceList, which expects
        // exactly this column list. LanguageName joins name, code and native name: Name 'English',
        // LanguageCode 'en' and NameNative NULL give 'English: en', because the bracketed part
        // becomes NULL and ifnull replaces it with an empty string.
        String baseFields = "resources.ResourceID, resources.ResourceTypeID, resources.AuthorID, resources.PublisherID, resources.Title, resources.Subtitle, resources.Overview, resources.FileLocation, resources.FileDeviceLocation, resources.Ref, resources.LanguageID, resources.Tags, resources.Downloaded, resources.MustDownload, resources.CanDownload, resources.ToDownload, resources.DateAdded, resources.DateUpdated, resources.Live, (languages.Name || ': ' || languages.LanguageCode || ifnull(' (' || languages.NameNative || ')','')) as LanguageName, languages.Code as LanguageCodeFull, languages.LanguageCode, languages.Direction as LanguageDirection, authors.Name as AuthorName, publishers.Name as PublisherName, resources.ImageBLOB, resources.ImageBLOBType, authors.ImageBLOB as AuthorImage, authors.ImageBLOBType as AuthorImageType, publishers.ImageBLOB as PublisherImage, publishers.ImageBLOBType as PublisherImageType";
        // A positive resourceID means a single-resource lookup, which also fetches the file BLOB
        // columns; the same flag tells readResourceList to read them.
        boolean addFileFields = resourceID > 0;
        String fields = addFileFields ? baseFields + ", resources.FileBLOB, resources.FileBLOBType " : baseFields;

        // The inner join on resources_categories drops resources with no category row; 'WHERE 1'
        // lets every filter be appended as ' AND ...'.
        String query = "SELECT " + fields + " FROM resources INNER JOIN languages ON languages.LanguageID = resources.LanguageID INNER JOIN authors ON resources.AuthorID = authors.AuthorID INNER JOIN publishers ON resources.PublisherID = publishers.PublisherID INNER JOIN resources_categories ON resources.ResourceID = resources_categories.ResourceID WHERE 1 ";
        // sqlWhere must be empty or start with AND, since it is placed directly after WHERE 1.
        query += resourceID > 0 ? sqlWhere + " AND resources.resourceID = " + resourceID : sqlWhere;
        // Grouping on the category table's ResourceID folds the one row per category back into one
        // row per resource.
        query += " GROUP BY resources_categories.ResourceID";
        // A blank sqlOrder falls back to newest first; sqlOrder must not be null because trim is
        // called on it.
        query += " ORDER BY " + (sqlOrder.trim().isEmpty() ? "resources.DateAdded DESC" : sqlOrder);
        query += " " + StringUtils.concat("LIMIT ", limit);

        // readResourceList closes the cursor once it has read it.
        return readResourceList(database.rawQuery(query, null), addFileFields);
    }

    // Turns a JSON filter into either a paged SELECT of resource rows or a COUNT query over the
    // same filters. Every key read below must be present: getLong, getInt, getString and
    // getBoolean throw JSONException on a missing key, which is caught and makes the method return
    // an empty string. Type 5 and non-live resources are always excluded.
    public static String buildResourceQuery(String arguments, int page, int resultsPerPage, boolean buildCountQuery) {
        try {

            JSONObject args = new JSONObject(arguments);

            String fields;
            String tables;
            String countTables;
            // Flags in this schema use -1 for true, so Live = -1 keeps only live resources; the
            // leading 1 lets each later clause start with AND.
            String where = "1 AND resources.ResourceTypeID != 5 AND resources.Live = -1";
            String searchQuery;
            boolean includeFullTextSearch = false;
            boolean categoryLeftJoin = false;
            String query;
            String sortBy;
            String sortByCleaned;
            String limit;

            // Clamping keeps the offset arithmetic below non-negative; page 0 behaves like page 1.
            if (page < 1) page = 1;
            if (resultsPerPage < 1) resultsPerPage = 1;

            // Specific filters
            if (args.getLong("publisherID") > 0) where += " AND resources.PublisherID = " + args.getLong("publisherID");
            if (args.getLong("authorID") > 0) where += " AND resources.AuthorID = " + args.getLong("authorID");
            if (args.getInt("typeID") > 0) where += " AND resources.ResourceTypeID = " + args.getInt("typeID");
            // The date range applies only when both ends are non-empty, and BETWEEN includes both
            // end values.
            if (!args.getString("dateFrom").isEmpty() && !args.getString("dateTo").isEmpty()) where += " AND resources.DateAdded BETWEEN '" + FileUtils.escapeSql(args.getString("dateFrom")) + "' AND '" + FileUtils.escapeSql(args.getString("dateTo")) + "'";
            if (args.getBoolean("onlyDownload")) where += " AND resources.Downloaded = -1";
            if (args.getBoolean("onlyToDownload")) where += " AND resources.ToDownload = -1";
            // Restricts results to languages listed in user_languages by comparing LanguageCode
            // values through a subquery.
            if (args.getBoolean("onlyUserLanguages")) where += " AND languages.LanguageCode IN (SELECT LanguageCode FROM (user_languages INNER JOIN languages ON languages.LanguageID = user_languages.LanguageID))";

            // A positive resourceID narrows the page to that one resource while keeping every
            // other filter.
            if (args.getLong("resourceID") > 0) where += " AND resources.ResourceID = " + args.getLong("resourceID");
            // A category filter needs the resources_categories join, which categoryLeftJoin
            // switches on for both the row and the count queries.
            if (args.getLong("categoryID") > 0) {
                categoryLeftJoin = true;
                where += " AND resources_categories.ResourceCategoryID = " + args.getLong("categoryID");
            }

            // Search filter
            searchQuery = !args.getString("query").trim().isEmpty() ? args.getString("query").trim() : "";
            // A query starting with '#' is a tag search; any other text is a full-text phrase
            // search that needs the resources_search join.
            if (!searchQuery.isEmpty()) {
                // Tags are wrapped in commas so a tag is matched up to its trailing comma: Tags
                // 'a,#b' becomes ',a,#b,', which LIKE '%#b,%' matches, while a stored '#bc' does
                // not match '#b,'. The '#' stays part of the searched text.
                if (searchQuery.charAt(0) == '#') {
                    // search by tag
                    where += " AND (',' || Tags || ',') LIKE '%" + FileUtils.escapeSql(searchQuery) + ",%'";
                } else {
                    where += " AND resources_search MATCH '\"" + FileUtils.escapeSql(searchQuery) + "\"'";
                    // Double quotes around the text make MATCH treat it as one phrase.
                    includeFullTextSearch = true;
                }
            }

            // Compose query
            fields = "resources.ResourceID, resources.ResourceTypeID, resources.AuthorID, resources.PublisherID, resources.Title, resources.Subtitle, resources.Overview, resources.FileLocation, resources.FileDeviceLocation, resources.Ref, resources.LanguageID, resources.Tags, resources.Downloaded, resources.MustDownload, resources.CanDownload, resources.ToDownload, resources.DateAdded, resources.DateUpdated, resources.Live, (languages.Name || ': ' || languages.LanguageCode || ifnull(' (' || languages.NameNative || ')','')) as LanguageName, languages.Code as LanguageCodeFull, languages.LanguageCode, languages.Direction as LanguageDirection, authors.Name as AuthorName, publishers.Name as PublisherName, resources.ImageBLOB, resources.ImageBLOBType, authors.ImageBLOB as AuthorImage, authors.ImageBLOBType as AuthorImageType, publishers.ImageBLOB as PublisherImage, publishers.ImageBLOBType as PublisherImageType";
            // The field list equals the one in getResources without file BLOBs, so
            // readResourceList can read the result with withFileBLOB false.
            query = "SELECT " + fields;
            tables = "resources INNER JOIN languages ON languages.LanguageID = resources.LanguageID INNER JOIN authors ON resources.AuthorID = authors.AuthorID INNER JOIN publishers ON resources.PublisherID = publishers.PublisherID ";
            if (includeFullTextSearch) tables += " INNER JOIN resources_search ON resources_search.ResourceID = resources.ResourceID ";
            // The count query joins languages, which the onlyUserLanguages filter references;
            // authors and publishers are left out because no filter uses them.
            countTables = "resources INNER JOIN languages ON languages.LanguageID = resources.LanguageID ";
            if (includeFullTextSearch) countTables += " INNER JOIN resources_search ON resources_search.ResourceID = resources.ResourceID ";

            if (categoryLeftJoin) {
                tables += " INNER JOIN resources_categories ON resources_categories.ResourceID = resources.ResourceID ";
                countTables += " INNER JOIN resources_categories ON resources_categories.ResourceID = resources.ResourceID ";
            }
            // Score ordering is removed, and trimming after the removal plus the trailing-comma
            // cut below tidy what is left: 'Title ASC, Score DESC' becomes 'Title ASC,' and then
            // 'Title ASC'.
            sortBy = args.getString("orderBy").trim().replace("Score DESC", "").replace("Score ASC", "").trim();
            // Only one trailing comma is removed; an orderBy holding only Score terms ends up
            // empty and falls back to newest first.
            if (!sortBy.isEmpty() && sortBy.substring(sortBy.length() - 1).equals(",")) sortBy = sortBy.substring(0, sortBy.length() - 1);
            sortByCleaned = sortBy.isEmpty() ? "resources.DateAdded DESC" : sortBy;
            limit = "LIMIT " + resultsPerPage;
            // Uses SQLite's 'LIMIT offset,count' form: page 3 with 20 per page gives 'LIMIT
            // 40,20', and page 1 gives just 'LIMIT 20'.
            if (page > 1) limit = "LIMIT " + (page - 1) * resultsPerPage + "," + resultsPerPage;

            // The count query ignores ordering and paging and has no GROUP BY, so it counts joined
            // rows.
            if (buildCountQuery) {
                query = "SELECT COUNT(*) AS TotalResults FROM " + countTables + " WHERE " + where + " LIMIT 1";
            } else {
                // Grouping by ResourceID keeps one row per resource when the joins produce
                // several.
                query = query + " FROM " + tables + " WHERE " + where + " GROUP BY resources.ResourceID ORDER BY " + sortByCleaned + " " + limit;
            }

            return query;

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Reached only after a JSONException; callers get an empty string instead of SQL.
        return "";
    }


    // Turns each row of a resource cursor into a Resource, fetching that resource's categories
    // with one extra query per row. The cursor must carry every column named below, as produced by
    // getResources or by buildResourceQuery's row query; withFileBLOB may be true only when
    // FileBLOB and FileBLOBType were selected. The cursor is closed in finally, and an exception
    // part-way returns the resources read so far.
    public ArrayList readResourceList(Cursor cursor, boolean withFileBLOB) {
        ArrayList arrayList = new ArrayList();
        try {

            // An empty cursor skips the loop and returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    long resourceID = cursor.getLong(cursor.getColumnIndex("ResourceID"));
                    long resourceTypeID = cursor.getLong(cursor.getColumnIndex("ResourceTypeID"));
                    long authorID = cursor.getLong(cursor.getColumnIndex("AuthorID"));
                    long publisherID = cursor.getLong(cursor.getColumnIndex("PublisherID"));
                    String title = cursor.getString(cursor.getColumnIndex("Title"));
                    String subtitle = cursor.getString(cursor.getColumnIndex("Subtitle"));
                    String overview = cursor.getString(cursor.getColumnIndex("Overview"));
                    String fileLocation = cursor.getString(cursor.getColumnIndex("FileLocation"));
                    String fileDeviceLocation = cursor.getString(cursor.getColumnIndex("FileDeviceLocation"));
                    String ref = cursor.getString(cursor.getColumnIndex("Ref"));
                    String dateAdded = cursor.getString(cursor.getColumnIndex("DateAdded"));
                    String authorName = cursor.getString(cursor.getColumnIndex("AuthorName"));
                    String publisherName = cursor.getString(cursor.getColumnIndex("PublisherName"));
                    String languageName = cursor.getString(cursor.getColumnIndex("LanguageName"));
                    String languageCode = cursor.getString(cursor.getColumnIndex("LanguageCodeFull"));
                    String languageCode2 = cursor.getString(cursor.getColumnIndex("LanguageCode"));
                    String languageDirection = cursor.getString(cursor.getColumnIndex("LanguageDirection"));
                    long live = cursor.getLong(cursor.getColumnIndex("Live"));
                    long languageID = cursor.getLong(cursor.getColumnIndex("LanguageID"));
                    String tags = cursor.getString(cursor.getColumnIndex("Tags"));
                    // These flag columns store -1 for true, so any other value, including 0, reads
                    // as false.
                    boolean mustDownload = cursor.getInt(cursor.getColumnIndex("MustDownload")) == -1;
                    boolean canDownload = cursor.getInt(cursor.getColumnIndex("CanDownload")) == -1;
                    boolean downloaded = cursor.getInt(cursor.getColumnIndex("Downloaded")) == -1;
                    boolean toDownload = cursor.getInt(cursor.getColumnIndex("ToDownload")) == -1;

                    // Defaults keep fileBytes an empty array and mimeType empty when the file
                    // columns were not selected.
                    byte[] fileBLOB = new byte[0];
                    byte[] imageBLOB = cursor.getBlob(cursor.getColumnIndex("ImageBLOB"));
                    String imageType = cursor.getString(cursor.getColumnIndex("ImageBLOBType"));
                    String fileType = "";
                    if (withFileBLOB) {
                        fileBLOB = cursor.getBlob(cursor.getColumnIndex("FileBLOB"));
                        fileType = cursor.getString(cursor.getColumnIndex("FileBLOBType"));
                    }
                    byte[] authorImage = cursor.getBlob(cursor.getColumnIndex("AuthorImage"));
                    String authorImageType = cursor.getString(cursor.getColumnIndex("AuthorImageType"));
                    byte[] publisherImage = cursor.getBlob(cursor.getColumnIndex("PublisherImage"));
                    String publisherImageType = cursor.getString(cursor.getColumnIndex("PublisherImageType"));
                    // Runs a separate category query on the shared database for this resource
                    // while the outer cursor is still open.
                    ArrayList resourceCategories = getResourceCategories(resourceID);

                    // Column values are copied onto the Resource fields named on the left; the
                    // pairing comes from these assignments, not from matching names, so a change
                    // to either side must keep them in step.
                    Resource rs = new Resource(context);
                    rs.resourceId = resourceID;
                    rs.resourceType = resourceTypeID;
                    rs.categories = resourceCategories;
                    rs.size = authorID;
                    rs.timestamp = publisherID;
                    rs.title = title;
                    rs.subtitle = subtitle;
                    rs.overview = overview;
                    rs.coverImage = imageBLOB;
                    rs.coverMimeType = imageType;
                    rs.fileBytes = fileBLOB;
                    rs.mimeType = fileType;
                    // FileLocation is passed through setStatus rather than assigned to a field
                    // directly.
                    rs.setStatus(fileLocation);
                    rs.filePath = fileDeviceLocation;
                    rs.ref = ref;
                    rs.code = tags;
                    rs.hidden = mustDownload;
                    rs.cached = canDownload;
                    rs.downloaded = downloaded;
                    rs.loaded = toDownload;
                    rs.language = dateAdded;
                    rs.authorName = authorName;
                    rs.authorImage = authorImage;
                    rs.authorNames = authorImageType;
                    rs.publisherName = publisherName;
                    rs.publisherImage = publisherImage;
                    rs.publisherNames = publisherImageType;
                    // typeName is derived from the numeric type by the Resource itself.
                    rs.typeName = rs.getTypeName((int) resourceTypeID);
                    // Uses the same -1-means-true convention as the download flags.
                    rs.visible = live == -1;
                    rs.delay = languageID;
                    rs.summary = languageName;
                    rs.languageCode = languageCode2;
                    rs.layoutDirection = languageDirection;

                    arrayList.add(rs);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return arrayList;
    }

    // Categories
    public ArrayList getResourceCategories(long resourceID) {
        // Lists categories for one resource, or for every categorised resource when resourceID is
        // 0 or negative, sorted by category name.
        ArrayList arrayList = new ArrayList();

        // The join to resource_categories supplies the name and image for each link row in
        // resources_categories.
        String query = StringUtils.concat(
                "SELECT resources_categories.*, resource_categories.Name as CategoryName, resource_categories.ImageBLOB as CategoryImage, resource_categories.ImageBLOBType as CategoryImageType FROM (resources_categories INNER JOIN resource_categories ON resources_categories.ResourceCategoryID = resource_categories.ResourceCategoryID) WHERE ",
                (resourceID > 0 ? "resources_categories.ResourceID = " + resourceID + " " : "resources_categories.ResourceID > 0 "),
                " ORDER BY  resource_categories.Name ASC");

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    long ResourcesCategoriesID = cursor.getLong(cursor.getColumnIndex("ResourcesCategoriesID"));
                    long ResourceID = cursor.getLong(cursor.getColumnIndex("ResourceID"));
                    long CategoryID = cursor.getLong(cursor.getColumnIndex("ResourceCategoryID"));
                    String DateAdded = cursor.getString(cursor.getColumnIndex("DateAdded"));
                    String Name = cursor.getString(cursor.getColumnIndex("CategoryName"));
                    byte[] BLOB = cursor.getBlob(cursor.getColumnIndex("CategoryImage"));
                    String type = cursor.getString(cursor.getColumnIndex("CategoryImageType"));

                    // Only the category ID and name are carried into the returned ChapterRef.
                    ChapterRef w = new ChapterRef();
                    w.chapterId = CategoryID;
                    w.chapterName = Name;

                    arrayList.add(w);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return arrayList;
    }


 // Series
    public ArrayList getSeriesResources(long seriesId) {
        // Returns the live resources of one series in their Ordered sequence, each wrapped in a
        // TocHolder whose toc is a Resource holding title, cover, type, file path and language.
        ArrayList arrayList = new ArrayList();

        // resources.Live = -1 drops resources that are not live even when they are listed in the
        // series.
        String query = StringUtils.concat(
                "SELECT series_resources.*, resources.Title, resources.ImageBLOB, resources.FileDeviceLocation, resources.ResourceTypeID, languages.LanguageCode, languages.Direction as LanguageDirection FROM series_resources INNER JOIN resources ON resources.ResourceID = series_resources.ResourceID INNER JOIN languages ON languages.LanguageID = resources.LanguageID WHERE ",
                StringUtils.concat(StringUtils.concat(seriesId, "series_resources.SeriesID = "), " AND resources.Live = -1"),
                " ORDER BY  series_resources.Ordered ASC");

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("SeriesResourcesID"));
                    long resourceId = cursor.getLong(cursor.getColumnIndex("ResourceID"));
                    String resourceTitle = cursor.getString(cursor.getColumnIndex("Title"));
                    long resourceTypeID = cursor.getLong(cursor.getColumnIndex("ResourceTypeID"));
                    byte[] resourceImage = cursor.getBlob(cursor.getColumnIndex("ImageBLOB"));
                    int ordered = cursor.getInt(cursor.getColumnIndex("Ordered"));
                    String dateAdded = cursor.getString(cursor.getColumnIndex("DateAdded"));
                    String downloadLocation = cursor.getString(cursor.getColumnIndex("FileDeviceLocation"));
                    String llanguageCode = cursor.getString(cursor.getColumnIndex("LanguageCode"));
                    String languageDirection = cursor.getString(cursor.getColumnIndex("LanguageDirection"));

                    Resource r = new Resource(context);
                    r.resourceId = resourceId;
                    r.typeName = r.getTypeName((int)resourceTypeID);
                    r.resourceType = resourceTypeID;
                    r.title = resourceTitle;
                    r.coverImage = resourceImage;
                    r.filePath = downloadLocation;
                    r.languageCode = llanguageCode;
                    r.layoutDirection = languageDirection;

                    // Callers receive TocHolder entries, not Resource objects, and reach the
                    // resource through toc.
                    TocHolder w = new TocHolder();
                    w.toc = r;

                    arrayList.add(w);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return arrayList;
    }

    // Media
    public ArrayList getMediaList(long mid) {
        // Loads one media row when mid is positive, otherwise every media row, newest first.
        ArrayList DBList = new ArrayList();
        String query = "";
        query += "SELECT media.* FROM media WHERE ";

        // For mid 0 or below the clause is just '1', so no row is filtered out.
        query += mid > 0 ? StringUtils.concat(mid, "media.MediaID = ") : "1 ";
        query += " ORDER BY media.dateAdded DESC";

        Cursor cursor = null;

        try {

            cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    long MediaID = cursor.getLong(cursor.getColumnIndex("MediaID"));
                    String MediaCategory = cursor.getString(cursor.getColumnIndex("MediaCategory"));
                    String Title = cursor.getString(cursor.getColumnIndex("Title"));
                    String Tags = cursor.getString(cursor.getColumnIndex("Tags"));
                    byte[] BLOB = cursor.getBlob(cursor.getColumnIndex("ImageBLOB"));
                    String BLOBType = cursor.getString(cursor.getColumnIndex("ImageBLOBType"));
                    String DateAdded = cursor.getString(cursor.getColumnIndex("DateAdded"));
                    int Used = cursor.getInt(cursor.getColumnIndex("Used"));

                    ImageRecord imgObj = new ImageRecord(context);
                    imgObj.mediaId = MediaID;
                    imgObj.mediaCategory = MediaCategory;
                    imgObj.title = Title;
                    imgObj.tags = Tags;
                    imgObj.imageBlob = BLOB;
                    imgObj.imageBlobType = BLOBType;
                    imgObj.dateAdded = DateAdded;

                    DBList.add(imgObj);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // the rows read so far are returned
        } finally {
            try {
                if (cursor != null) cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return DBList;
    }

    // Builds a paged media SELECT or a COUNT with the same filters from a JSON string whose keys
    // query, mediaCategory, id and orderBy must all be present; a missing key or bad JSON yields
    // an empty string.
    public static String buildMediaQuery(String arguments, int page, int resultsPerPage, boolean buildCountQuery) {
        try {

            JSONObject args = new JSONObject(arguments);

            String where = "1";
            String searchQuery;
            String query;
            String limit;
            String sortBy;
            String sortByCleaned;

            if (page < 1) page = 1;
            if (resultsPerPage < 1) resultsPerPage = 1;

            // A blank or whitespace-only query turns off the search filter.
            searchQuery = !args.getString("query").trim().isEmpty() ? args.getString("query").trim() : "";

            if (!args.getString("mediaCategory").isEmpty())
                where += " AND MediaCategory = '" + FileUtils.escapeSql(args.getString("mediaCategory")) + "'";

            if (!args.getString("id").equalsIgnoreCase("0")) //id = 0 means no MediaID filter
                where += " AND MediaID = '" + FileUtils.escapeSql(args.getString("id")) + "'";

            // Searches title and tags together as one string; in SQLite a NULL Title or Tags makes
            // the concatenation NULL, so such rows never match a search.
            if (!searchQuery.isEmpty())
                where += " AND (Title || ' ' || Tags) LIKE '%" + FileUtils.escapeSql(searchQuery) + "%'";

            sortBy = args.getString("orderBy").trim();
            // Drops a single trailing comma, so 'Title ASC,' becomes 'Title ASC'; an empty result
            // falls back to Title ASC.
            if (!sortBy.isEmpty() && sortBy.substring(sortBy.length() - 1).equals(","))
                sortBy = sortBy.substring(0, sortBy.length() - 1);
            sortByCleaned = sortBy.isEmpty() ? "Title ASC" : sortBy;

            limit = "LIMIT " + resultsPerPage;
            // Page 2 with 30 per page gives 'LIMIT 30,30'; page 1 keeps the plain 'LIMIT 30'.
            if (page > 1)
                limit = "LIMIT " + ((page - 1) * resultsPerPage) + "," + resultsPerPage;

            if (buildCountQuery) {
                query = "SELECT COUNT(*) AS TotalResults FROM media WHERE " + where + " LIMIT 1";
            } else {
                // Selects exactly the columns readMediaList reads.
                query = "SELECT MediaID, MediaCategory, Title, Tags, ImageBLOB, ImageBLOBType, DateAdded, Used  FROM media  WHERE " + where + " ORDER BY " + sortByCleaned + " " + limit;
            }

            return query;

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return "";
    }


    // Reads a cursor from buildMediaQuery's row query into ImageRecord objects, returning what was
    // read before any exception; the cursor is closed in finally.
    public ArrayList readMediaList(Cursor cursor) {
        ArrayList arrayList = new ArrayList();
        try {
            if (cursor.moveToFirst()) {
                do {
                    long mediaId = cursor.getLong(cursor.getColumnIndex("MediaID"));
                    String mediaCategory = cursor.getString(cursor.getColumnIndex("MediaCategory"));
                    String title = cursor.getString(cursor.getColumnIndex("Title"));
                    String tags = cursor.getString(cursor.getColumnIndex("Tags"));
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex("ImageBLOB"));
                    String blobType = cursor.getString(cursor.getColumnIndex("ImageBLOBType"));
                    String dateAdded = cursor.getString(cursor.getColumnIndex("DateAdded"));
                    int used = cursor.getInt(cursor.getColumnIndex("Used"));

                    ImageRecord imgObj = new ImageRecord(context);
                    imgObj.mediaId = mediaId;
                    imgObj.mediaCategory = mediaCategory;
                    imgObj.title = title;
                    imgObj.tags = tags;
                    imgObj.imageBlob = blob;
                    imgObj.imageBlobType = blobType;
                    imgObj.dateAdded = dateAdded;

                    arrayList.add(imgObj);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return arrayList;
    }

    // Other
    public ArrayList getResourcesToDownload() {
        // Lists every resource except type 5 and those whose FileLocation is '1', capped at 12000
        // rows, with only ID, type, file location, device path and the downloaded flag.
        ArrayList arrayList = new ArrayList();

        String query = StringUtils.concat(
                "SELECT ResourceID, ResourceTypeID, FileLocation, FileDeviceLocation, Downloaded FROM resources WHERE 1 "
                , "AND ResourceTypeID != 5 AND FileLocation != '1'"
                , " LIMIT 12000");

        // The query runs outside the try block, so a failure here propagates to the caller instead
        // of returning an empty list.
        Cursor cur = database.rawQuery(query, null);
        try {
            if (cur.moveToFirst()) {
                do {

                    long resourceID = cur.getLong(cur.getColumnIndex("ResourceID"));
                    long resourceTypeID = cur.getLong(cur.getColumnIndex("ResourceTypeID"));
                    String fileLocation = cur.getString(cur.getColumnIndex("FileLocation"));
                    String fileDeviceLocation = cur.getString(cur.getColumnIndex("FileDeviceLocation"));
                    boolean downloaded = cur.getInt(cur.getColumnIndex("Downloaded")) == -1;

                    // Built with the no-argument constructor, so these Resource objects get no
                    // context.
                    Resource resObj = new Resource();
                    resObj.resourceId = resourceID;
                    resObj.resourceType = resourceTypeID;
                    resObj.setStatus(fileLocation);
                    resObj.filePath = fileDeviceLocation;
                    resObj.downloaded = downloaded;
                    arrayList.add(resObj);

                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cur != null) cur.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return arrayList;
    }

    // Returns up to limit bookmarked live resources, excluding type 5, most recently updated
    // first, each as an ImageResource with a cover data URI.
    public ArrayList getBookmarks(int limit) {
        String query;
        ArrayList arrayList = new ArrayList();

        query = StringUtils.concat("SELECT user_bookmarks.ResourceID, user_bookmarks.DateUpdated, resources.Title, resources.ResourceTypeID, resources.ImageBLOB as Image, resources.ImageBLOBType as ImageType, resources.FileDeviceLocation FROM (user_bookmarks INNER JOIN resources ON resources.ResourceID = user_bookmarks.ResourceID) WHERE resources.ResourceTypeID != 5 AND resources.Live = -1 ORDER BY user_bookmarks.DateUpdated DESC LIMIT ", limit);

        Cursor cur = null;
        try {
            cur = database.rawQuery(query, null);

            if (cur.moveToFirst()) {
                // One Resource is reused for every row only to compute getCoverDataUri; the fields
                // set below are overwritten before each call.
                Resource resObj = new Resource();
                resObj.appContext = context;

                do {
                    ImageResource img = new ImageResource(4);
                    img.resourceId = cur.getLong(cur.getColumnIndex("ResourceID"));
                    img.resourceType = cur.getInt(cur.getColumnIndex("ResourceTypeID"));
                    img.resourceName = cur.getString(cur.getColumnIndex("Title"));
                    img.dateUpdated = cur.getString(cur.getColumnIndex("DateUpdated"));
                    img.resourcePath = cur.getString(cur.getColumnIndex("FileDeviceLocation"));
                    byte[] BLOB = cur.getBlob(cur.getColumnIndex("Image"));
                    String BLOBType = cur.getString(cur.getColumnIndex("ImageType"));
                    resObj.resourceId = img.resourceId;
                    resObj.resourceType = img.resourceType;
                    resObj.coverImage = BLOB;
                    resObj.coverMimeType = BLOBType;
                    resObj.filePath = img.resourcePath;
                    // The data URI is computed from the current row's image bytes and type set
                    // just above.
                    img.imageUri = resObj.getCoverDataUri();

                    arrayList.add(img);
                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cur != null) cur.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return arrayList;
    }

    // Loads notes, optionally for one resource and one reference, each with a title and icon taken
    // from its resource. The LEFT JOIN keeps notes whose resource row is missing. sortBy is
    // inserted as the ORDER BY clause, and an empty value means highest UserNoteID first; neither
    // sortBy nor optionalRef may be null.
    public ArrayList getUserNotes(long resourceID, String optionalRef, String sortBy) {
        ArrayList arrayList = new ArrayList();
        String query = "";
        Cursor cursor = null;
        Context ctx = this.context;

        sortBy = sortBy.isEmpty() ? "user_notes.UserNoteID DESC" : sortBy;

        // resourceID 0 or below lists notes for all resources.
        String where = resourceID > 0 ? StringUtils.concat(resourceID, "1 AND user_notes.ResourceID = ") : "1";
        String[] selectionArgs = null;
        if (!optionalRef.isEmpty()) {
            // For the resource ID that Resource.queryResourceId returns, notes are matched by
            // prefix: optionalRef 'ABCDEFGH' becomes LIKE 'ABCDE%', so every note whose reference
            // shares the first five characters is returned. optionalRef must have at least five
            // characters here, or substring throws before the try block. Other resources need an
            // exact match.
            if (resourceID == Resource.queryResourceId(ctx)) {
                String shortRef = optionalRef.substring(0,5);
                where += " AND user_notes.ResourceRef LIKE ?";
                // The reference is bound as a selection argument rather than placed in the SQL
                // text.
                selectionArgs = new String[]{shortRef + "%"};
            } else {
                where += " AND user_notes.ResourceRef = ?";
                selectionArgs = new String[]{optionalRef};
            }
        }

        query = "SELECT user_notes.*, resources.Title as ResourceTitle, resources.ResourceTypeID as ResourceTypeID, resources.ImageBLOB as Image, resources.ImageBLOBType as ImageType FROM (user_notes LEFT JOIN resources ON user_notes.ResourceID = resources.ResourceID) WHERE " + where + " ORDER BY " + sortBy;

        try {
            cursor = database.rawQuery(query, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("UserNoteID"));
                    long resourceId = cursor.getLong(cursor.getColumnIndex("ResourceID"));
                    long resourceType = cursor.getLong(cursor.getColumnIndex("ResourceTypeID"));
                    String rTitle = cursor.getString(cursor.getColumnIndex("ResourceTitle"));
                    String ref = cursor.getString(cursor.getColumnIndex("ResourceRef"));
                    String note = cursor.getString(cursor.getColumnIndex("Note"));
                    String dateAdded = cursor.getString(cursor.getColumnIndex("DateAdded"));
                    String dateUpdated = cursor.getString(cursor.getColumnIndex("DateUpdated"));
                    String title;

                    byte[] image = cursor.getBlob(cursor.getColumnIndex("Image"));
                    String imageType = cursor.getString(cursor.getColumnIndex("ImageType"));
                    Drawable drawable;

                    // Type 5 notes take a fixed localized title instead of the resource title.
                    if (resourceType == 5)
                        title = ctx.getResources().getString(R.string.characterStudy);
                    else
                        title = rTitle;

                    try {
                        // Byte arrays of length 0 or 1 count as no image and fall back to a
                        // per-type asset; for example, type 3 loads
                        // 'images/default_resources_3.png'.
                        if (image != null && image.length > 1) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                            drawable = new BitmapDrawable(ctx.getResources(), bitmap);
                        } else {
                            ImageLoader imageLoader = new ImageLoader(4);
                            imageLoader.context = ctx;
                            drawable = imageLoader.loadDrawable(0L, "images/default_resources_" + resourceType + ".png");
                        }
                    } catch (Exception e){
                        // A decode or load failure leaves the note without an icon rather than
                        // dropping it.
                        drawable = null;
                    }

                    // Each note is returned as a NoteDeleter carrying the stored fields plus the
                    // derived title and icon.
                    NoteDeleter us = new NoteDeleter();
                    us.noteId = id;
                    us.resourceId = resourceId;
                    us.resourceTypeId = resourceType;
                    us.title = title;
                    us.resourceRef = ref;
                    us.icon = drawable;
                    us.content = note;
                    us.dateAdded = dateAdded;
                    us.dateUpdated = dateUpdated;

                    arrayList.add(us);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // the notes read so far are returned
        } finally {
            try {
                if (cursor != null) cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return arrayList;
    }

    // Inserts an unsynced note with a fresh negative ID and returns that ID. When negative IDs
    // exist the new one is one below the minimum, otherwise it is the negation of max plus one: a
    // minimum of -4 gives -5, IDs 1 to 12 give -13, and if the lookups fail both stay 0 and the ID
    // is -1.
    public long insertNote(long resourceID, String resourceRef, String note) {
        long newID, maxID = 0, minID = 0;

        try {
            // An exception in either lookup leaves minID and maxID at whatever had been read so
            // far, 0 by default.
            SQLiteStatement s = database.compileStatement("SELECT MIN(UserNoteID) as MinTotalRows FROM user_notes");
            minID = s.simpleQueryForLong();
            s.close();
            s = database.compileStatement("SELECT MAX(UserNoteID) as MaxTotalRows FROM user_notes");
            maxID = s.simpleQueryForLong();
            s.close();
        } catch (Exception e) {}

        // locally created notes get a negative ID below all existing ones
        if (minID < 0)
            newID = minID - 1;
        else
            newID = -(maxID + 1);

        // For the resource returned by Resource.queryResourceId, an eight-character reference is
        // converted by BibleReader.toChapterStart, the same conversion mergeDuplicateNotes applies
        // to eight-character references.
        if (resourceID == Resource.queryResourceId(context) && resourceRef.length() == 8)
            resourceRef = BibleReader.toChapterStart(resourceRef);

        ContentValues values = new ContentValues();
        values.put("UserNoteID", newID);
        values.put("ResourceID", resourceID);
        values.put("ResourceRef", resourceRef);
        // Note text goes through AppUtils.toDbValue before storage; Synced 0 marks the row as not
        // yet synced.
        values.put("Note", AppUtils.toDbValue(note));
        values.put("Synced", 0);
        // The insert's return value is not checked, so newID is returned whether or not a row was
        // written.
        database.insert("user_notes", null, values);

        return newID;
    }

    // Folds notes on type 5 resources that resolve to the same reference into one note per
    // reference. Rows are read ordered by ResourceRef; the first note for each normalized
    // reference is kept, later ones are appended to it and then deleted, and each deleted ID is
    // logged in user_deletes. An exception stops the work where it is, leaving earlier updates and
    // deletes in place.
    public void mergeDuplicateNotes() {
        Cursor cursor = null;
        try {
            // Filtering on the resources table's type in WHERE keeps only notes whose resource
            // exists and has type 5.
            String query = "SELECT user_notes.UserNoteID, user_notes.ResourceID, user_notes.ResourceRef, user_notes.Note FROM (user_notes LEFT JOIN resources ON user_notes.ResourceID = resources.ResourceID) WHERE Resources.ResourceTypeID = 5 ORDER BY user_notes.ResourceRef ASC";
            cursor = database.rawQuery(query, null);

            ArrayList notes = new ArrayList();
            ArrayList toDelete = new ArrayList(); //IDs of notes merged into an earlier one

            if (cursor.moveToFirst()) {
                // initChapters must run before parseReference is used inside the loop.
                BibleReader b = new BibleReader(context, 2);
                b.initChapters();
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("UserNoteID"));
                    long resourceId = cursor.getLong(cursor.getColumnIndex("ResourceID"));
                    String ref = cursor.getString(cursor.getColumnIndex("ResourceRef"));
                    String note = cursor.getString(cursor.getColumnIndex("Note"));

                    if (ref.length() > 3 && !ref.substring(0,3).matches("[0-9]+")) { // not starting with digits, so resolve the reference
                        // A textual reference is replaced by the ID of the first verse it parses
                        // to; references of three characters or fewer are kept as stored.
                        ref = ((Verse) b.parseReference(ref).verses.get(0)).id;
                    }

                    String shortRef = ref;
                    // Eight-character references are reduced with toChapterStart, so notes whose
                    // references share the same result end up under one key.
                    if (ref.length() == 8) {
                        shortRef = BibleReader.toChapterStart(ref);
                    }

                    NoteDeleter us = new NoteDeleter();
                    us.noteId = id;
                    us.resourceId = resourceId;
                    us.resourceRef = shortRef;
                    us.content = note;
                    boolean found = false;
                    for (Object n : notes) {
                        NoteDeleter un = (NoteDeleter) n;
                        // Keys compare case-insensitively; the first note keeps its ID and a later
                        // note's text is appended after a double line break, so notes 'A' then 'B'
                        // become 'A<br><br>B'.
                        if (un.resourceRef.equalsIgnoreCase(shortRef)) {
                            un.content += "<br><br>" + note;

                            toDelete.add(id);
                            found = true;
                            break;
                        }
                    }

                    if (!found) notes.add(us);

                } while (cursor.moveToNext());
            }

            // Every kept note is rewritten, merged or not, with its normalized reference, a fresh
            // DateUpdated and Synced 0.
            for (Object n : notes) {
                NoteDeleter us = (NoteDeleter) n;
                ContentValues values = new ContentValues();
                values.put("ResourceID", us.resourceId);
                values.put("ResourceRef", us.resourceRef);
                values.put("Note", us.content);
                values.put("DateUpdated", DateUtils.currentDateTime());
                values.put("Synced", 0);
                database.update("user_notes", values, "UserNoteID=" + us.noteId, null);
            }

            // Deletes run after the updates, so merged text is already saved before its source
            // rows are removed.
            for (Object n : toDelete) {
                Long id = (Long) n;
                database.delete("user_notes", "UserNoteID=" + id, null);
                //Log records that were deleted
                ContentValues values = new ContentValues();
                values.put("DeleteID", id);
                values.put("DeleteTable", "user_notes");
                database.insert("user_deletes", null, values);
            }

            int mergesCount = notes.size();
        } catch (Exception e) {
            // merging is skipped on failure
        } finally {
            try {
                if (cursor != null) cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    //Utilities
    public final void openDatabase() {
        // Each case runs the same steps: open through the helper, close it, then take a readable
        // database into the shared field. An SQLException is swallowed, leaving database as it
        // was, which is null if the first call fails.
        switch (mode) {
            case 0:
                DatabaseHelper helper = this.helper;
                try {
                    helper.openDatabase();
                    helper.close();
                    database = helper.getReadableDatabase();
                } catch(SQLException sqle) {}
                break;
            case 1:
                helper = this.helper;
                try {
                    helper.openDatabase();
                    helper.close();
                    database = helper.getReadableDatabase();
                } catch(SQLException sqle) {}
                break;
            default:
                helper = this.helper;
                try {
                    helper.openDatabase();
                    helper.close();
                    database = helper.getReadableDatabase();
                } catch(SQLException sqle) {}
                break;
        }
    }

    // Closes the helper that openDatabase obtained database from.
    public void close() {
        helper.close();
    }

}
