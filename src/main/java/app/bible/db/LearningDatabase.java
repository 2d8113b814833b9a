/*
 * Reads and writes the app's local SQLite store for reading plans, the user's progress through
 * them, dictionary versions and the dictionary_search table. The database field is filled only by
 * reopen, so reopen must succeed before any instance query method runs. Plan and session queries
 * are built as SQL strings, and each cursor row is copied into a ChapterPlan or TemplateItem.
 * getPlanSessions also creates the user_plans progress row on the first visit and then points it
 * at the plan's first session through getFirstPlanSessionId and updatePlanProgress. The static
 * pair buildSearchQuery and readSearchResults work separately: the first builds SQL from a JSON
 * request, and the second turns a cursor over that SQL into Publication objects.
 */
package app.bible.db;

import app.model.ChapterPlan;
import app.model.Publication;
import app.model.ReaderSettings;
import app.model.TemplateItem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.time.DateUtils;
import app.util.FileUtils;

/**
 * Local data access: lesson plans, plan sessions, dictionary versions and the dictionary search table.
 */
public final class LearningDatabase {
    /**
     * Open handle used by every instance query. In this class it is assigned only in reopen, so it
     * stays null until reopen succeeds.
     */
    public SQLiteDatabase database;
    public final int mode;
    /**
     * Created in the constructor and shared by reopen and close.
     */
    public final DatabaseHelper helper;

    /**
     * Opens no connection. Callers must call reopen before any query, or the database field is
     * still null.
     */
    public LearningDatabase(Context context, int mode) {
        this.mode = mode;

        helper = new DatabaseHelper(context);
    }

    /**
     * Runs createDatabase, then closes the helper before asking it for a readable handle, so the
     * handle stored in database is obtained after creation has finished. An SQLException is
     * swallowed, and database keeps its previous value, which is null on the first call.
     */
    public final void reopen() {
        DatabaseHelper helper = this.helper;

        try {
            helper.createDatabase();
            helper.close();
            database = helper.getReadableDatabase();

        } catch (SQLException e) {
        }
    }

    /**
     * orderBy and search are placed into the SQL as written and must be non-null, because isEmpty
     * is called on them before the try. search must be a complete condition, since it is joined
     * with AND. Example: planId 7, search "", orderBy "", limit 10 gives "WHERE plans.PlanID = 7
     * GROUP BY plans.PlanID ORDER BY plans.DateAdded DESC LIMIT 10". Any failure inside the try is
     * swallowed, and the rows read so far are returned.
     */
    public ArrayList getPlans(long planId, String search, String orderBy, int limit) {
        ArrayList planList = new ArrayList();
        Cursor cursor = null;

        if (orderBy.isEmpty()) {
            orderBy = "plans.DateAdded DESC";
        }

        String filter;
        if (planId > 0L) {
            filter = "plans.PlanID = " + planId;

        } else {
            // Always-true condition, so the following " AND " + search still forms a valid WHERE
            // clause when no plan id is given.
            filter = "1 ";
        }

        if (!search.isEmpty()) {
            filter += " AND " + search;
        }

        // GROUP BY yields one row per plan, and COUNT(*) counts that plan's joined plan_sessions
        // rows. Because of the LEFT JOIN, a plan with no sessions still counts 1. The INNER JOIN
        // on languages drops plans whose LanguageID has no languages row. The user_plans columns
        // are NULL for a plan that was never started.
        String query =
                "SELECT COUNT(*) AS TotalSessionItems, plans.*, user_plans.PercentComplete, user_plans.CurrentPlansSessionID as PlanCurrentSessionID, user_plans.DateStart as UserPlanDateStart, user_plans.DateUpdated as UserPlanDateUpdated, user_plans.DateComplete as UserPlanDateComplete FROM plans LEFT JOIN user_plans ON plans.PlanID = user_plans.PlanID LEFT JOIN plan_sessions ON plan_sessions.PlanID = plans.PlanID INNER JOIN languages ON languages.LanguageID = plans.LanguageID WHERE " + filter +
                        " GROUP BY plans.PlanID ORDER BY " + orderBy +
                        " " + "LIMIT " + limit;

        try {
            cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                while (true) {
                    long planIdResult = cursor.getLong(cursor.getColumnIndex("PlanID"));
                    long bookId = cursor.getLong(cursor.getColumnIndex("ResourceID"));
                    String planName = cursor.getString(cursor.getColumnIndex("Title"));
                    String planTitle = cursor.getString(cursor.getColumnIndex("Overview"));
                    byte[] planImage = cursor.getBlob(cursor.getColumnIndex("ImageBLOB"));
                    String base64String = cursor.getString(cursor.getColumnIndex("ImageBLOBType"));
                    String planNote = cursor.getString(cursor.getColumnIndex("DateAdded"));
                    int zoom = cursor.getInt(cursor.getColumnIndex("Ordered"));
                    int pageNumber = cursor.getInt(cursor.getColumnIndex("TotalSessions"));
                    int totalPlanItems = cursor.getInt(cursor.getColumnIndex("TotalSessionItems"));
                    int rotation = cursor.getInt(cursor.getColumnIndex("PercentComplete"));
                    long createdAt = cursor.getLong(cursor.getColumnIndex("PlanCurrentSessionID"));
                    String planDateStart = cursor.getString(cursor.getColumnIndex("UserPlanDateStart"));
                    String planDateUpdated = cursor.getString(cursor.getColumnIndex("UserPlanDateUpdated"));
                    String planSumary = cursor.getString(cursor.getColumnIndex("UserPlanDateComplete"));

                    // Column-to-field mapping as coded: Title goes to planName, Overview to
                    // planTitle, DateAdded to planNote, Ordered to zoom, TotalSessions to
                    // pageNumber, PercentComplete to rotation, the current session id to
                    // createdAt, and the completion date to planSummary.
                    ChapterPlan plan = new ChapterPlan();
                    plan.planId = planIdResult;
                    plan.bookId = bookId;
                    plan.planName = planName;
                    plan.planTitle = planTitle;
                    plan.planImage = planImage;
                    plan.planNote = planNote;
                    plan.zoom = zoom;
                    plan.pageNumber = pageNumber;
                    plan.rotation = rotation;
                    plan.createdAt = createdAt;
                    plan.planSummary = planSumary;
                    planList.add(plan);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }

        } catch (Exception e) {

        } finally {
            // Runs on success and on failure, so the cursor is released even when a column read
            // throws partway through.
            if (cursor != null) {
                try {
                    cursor.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return planList;
    }

    /**
     * Returns one TemplateItem per session of the plan, ordered by SessionNumber and then Ordered,
     * capped at 100000 rows. As a side effect it creates the plan's user_plans row on the first
     * call for that plan.
     */
    public ArrayList getPlanSessions(long planId) {
        ArrayList rowsList = new ArrayList();
        Cursor mc = null;
        String filter = "plan_sessions.PlanID = " + planId + " ";
        String query = "SELECT COUNT(*) AS COUNT FROM user_plans WHERE user_plans.PlanID=" + planId + " LIMIT 1";

        int firstSession = 0;

        // simpleQueryForLong returns the single COUNT value. This block sits outside the later
        // try, so a failure here propagates to the caller instead of being swallowed.
        SQLiteStatement statement = database.compileStatement(query);
        long planCount;
        try {
            planCount = statement.simpleQueryForLong();
        } finally {
            statement.close();
        }

        // First visit of this plan: create its progress row
        if (planCount == 0L) {
            // Marks that a progress row is being created. The finally block below reads this flag
            // to set the starting session.
            firstSession = 1;
            ContentValues cv = new ContentValues();
            cv.put("PlanID", Long.valueOf(planId));
            cv.put("PercentComplete", Integer.valueOf(0));
            cv.put("CurrentPlansSessionID", Integer.valueOf(0));
            cv.put("DateStart", DateUtils.currentDateTime());
            cv.put("DateUpdated", DateUtils.currentDateTime());
            // Fixed past timestamp kept as the completion date until updatePlanProgress records
            // 100 percent.
            cv.put("DateComplete", "1800-01-01 00:00:00");
            cv.put("Synced", Integer.valueOf(0));
            // insert returns -1 on failure. The flag is then cleared so the finally block does not
            // try to update a row that does not exist.
            long i = database.insert("user_plans", null, cv);
            if (i <= -1L) {
                firstSession = 0;
            }
        }

        // The LEFT JOIN to user_plan_sessions supplies UserPlanSessionsID only for sessions that
        // have a completion row. The LEFT JOIN to resources keeps sessions without a resource,
        // with NULL image and type columns.
        String sql = "SELECT plans.Title as PlanTitle, plan_sessions.PlanSessionsID, plan_sessions.SessionNumber, plan_sessions.ResourceID, plan_sessions.Part," +
                "plan_sessions.Title, plan_sessions.Note, plan_sessions.Ordered, user_plan_sessions.UserPlanSessionsID as UserCompleted," +
                "resources.ResourceTypeID, resources.ImageBLOB, resources.ImageBLOBType FROM ((((plan_sessions LEFT JOIN user_plan_sessions ON plan_sessions.PlanSessionsID = user_plan_sessions.PlanSessionsID) LEFT JOIN resources ON resources.ResourceID = plan_sessions.ResourceID) INNER JOIN plans ON plan_sessions.PlanID = plans.PlanID) LEFT JOIN user_plans ON plans.PlanID = user_plans.PlanID) WHERE " +
                filter + " ORDER BY plan_sessions.SessionNumber ASC, plan_sessions.Ordered ASC LIMIT 100000";

        try {
            mc = database.rawQuery(sql, null);

            if (mc.moveToFirst()) {
                while (true) {
                    String title = mc.getString(mc.getColumnIndex("PlanTitle"));
                    long sessionId = mc.getLong(mc.getColumnIndex("PlanSessionsID"));
                    long book = mc.getLong(mc.getColumnIndex("ResourceID")); // resource ID
                    long chapter = mc.getLong(mc.getColumnIndex("ResourceTypeID")); // resource type ID
                    int sessionNumber = mc.getInt(mc.getColumnIndex("SessionNumber"));
                    String Title = mc.getString(mc.getColumnIndex("Title"));
                    String Part = mc.getString(mc.getColumnIndex("Part"));
                    String Note = mc.getString(mc.getColumnIndex("Note"));
                    int Ordered = mc.getInt(mc.getColumnIndex("Ordered"));
                    int UserCompleted = mc.getInt(mc.getColumnIndex("UserCompleted"));

                    // Turns the completion row id into a percentage flag. A NULL id reads as 0 and
                    // stays 0, while an id such as 42 becomes 100.
                    if (UserCompleted > 0) {
                        UserCompleted = 100;
                    }

                    byte[] planImage = mc.getBlob(mc.getColumnIndex("ImageBLOB"));
                    String base64String = mc.getString(mc.getColumnIndex("ImageBLOBType"));
                    ArrayList planSessions = new ArrayList();

                    // Mapping as coded: the plan title goes to kind, ResourceID to startPos,
                    // ResourceTypeID to endPos, the session Title to textOne, Part to textTwo, and
                    // Ordered to count.
                    TemplateItem o = new TemplateItem();
                    o.itemId = sessionId;
                    o.parentId = planId;
                    o.kind = title;
                    o.startPos = book;
                    o.endPos = chapter;
                    o.order = sessionNumber;
                    o.textOne = Title;
                    o.setPrompt(Note);
                    o.textTwo = Part;
                    o.count = Ordered;
                    o.flags = UserCompleted; // 100 when completed

                    rowsList.add(o);
                    // Returning from inside the try still runs the finally block, so the
                    // first-visit progress update and the cursor close also happen on this path.
                    if (!mc.moveToNext()) {
                        return rowsList;
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            // Runs after the session rows are read. For a newly created progress row it stores the
            // first session as current, at 0 percent. If no first session exists, 0 is stored.
            if (firstSession > 0) {
                try {
                    updatePlanProgress(planId, getFirstPlanSessionId(planId), 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mc != null) {
                try {
                    mc.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when the query returned no rows or an exception was swallowed.
        return rowsList;
    }

    /**
     * Looks for the session with SessionNumber 1 and Ordered 1. Returns 0 when there is none or
     * when the query fails.
     */
    public long getFirstPlanSessionId(long planId) {

        long firstSessionId = 0L;

        Cursor cursor = null;

        String query = "SELECT PlanSessionsID FROM plan_sessions WHERE PlanID = " + planId + " AND SessionNumber = 1 AND Ordered = 1 LIMIT 1";

        try {
            cursor = database.rawQuery(query, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                firstSessionId = cursor.getLong(cursor.getColumnIndex("PlanSessionsID"));
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return firstSessionId;
    }

    /**
     * The PercentComplete < 100 condition freezes a finished plan: once 100 is stored, later calls
     * change nothing. If the plan has no user_plans row, nothing is updated. DateComplete is
     * written only when percentComplete is exactly 100. Synced is reset to 0 on every update.
     */
    public void updatePlanProgress(long planId, long currentPlansSessionID, int percentComplete) {

        ContentValues cv = new ContentValues();

        cv.put("CurrentPlansSessionID", Long.valueOf(currentPlansSessionID));
        cv.put("DateUpdated", DateUtils.currentDateTime());
        cv.put("PercentComplete", Integer.valueOf(percentComplete));

        if (percentComplete == 100) {
            cv.put("DateComplete", DateUtils.currentDateTime());
        }

        cv.put("Synced", Integer.valueOf(0));
        database.update("user_plans", cv, "PlanID = " + planId + " AND PercentComplete < 100", null);
    }

    /**
     * Returns plan ids as Long values. A plan without a user_plans row counts as 0 percent through
     * ifnull, so it is included. SQLite sorts NULL last under DESC, so started plans come first,
     * newest update first, and unstarted plans follow in Ordered order.
     */
    public ArrayList getIncompletePlanIds() {

        ArrayList incompletePlanIds = new ArrayList();
        Cursor cursor = null;

        String filter = "1";
        String query =
                "SELECT plans.PlanID, ifnull(user_plans.PercentComplete,0) as PercentageComplete FROM (plans LEFT JOIN user_plans ON plans.PlanID = user_plans.PlanID) WHERE " +
                        "PercentageComplete<100" +
                        " ORDER BY user_plans.DateUpdated DESC, plans.Ordered ASC";

        try {
            cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    long planId = cursor.getLong(cursor.getColumnIndex("PlanID"));
                    int percentComplete = cursor.getInt(cursor.getColumnIndex("PercentageComplete"));
                    incompletePlanIds.add(Long.valueOf(planId));

                } while (cursor.moveToNext());
            }

            // No incomplete plans: fall back to all plans
            if (incompletePlanIds.isEmpty()) {
                // The first cursor must be closed here because the variable is then reassigned.
                // The finally block only closes whichever cursor the variable holds at the end.
                cursor.close();
                query = "SELECT plans.PlanID FROM plans WHERE " + filter + " ORDER BY plans.Ordered ASC";
                cursor = database.rawQuery(query, null);

                if (cursor.moveToFirst()) {
                    do {
                        long planId = cursor.getLong(cursor.getColumnIndex("PlanID"));
                        incompletePlanIds.add(Long.valueOf(planId));

                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return incompletePlanIds;

    }

    /**
     * Returns one ReaderSettings per DictionaryVersionID, in id order. The LEFT JOIN keeps
     * versions whose language is missing, with NULL language values. On failure the versions read
     * so far are returned.
     */
    public ArrayList getDictionaryVersions() {

        ArrayList dcList = new ArrayList();
        Cursor cursor = null;

        String query =
                "SELECT dictionary_versions.*, languages.Name as LanguageName, languages.LanguageCode, languages.Direction as LanguageDirection, languages.CountryCode FROM (dictionary_versions LEFT JOIN languages ON dictionary_versions.LanguageID = languages.LanguageID) " +
                        "GROUP BY dictionary_versions.DictionaryVersionID ORDER BY dictionary_versions.DictionaryVersionID";

        try {
            cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                while (true) {
                    long dictionaryVersionId = cursor.getLong(cursor.getColumnIndex("DictionaryVersionID"));
                    String version = cursor.getString(cursor.getColumnIndex("Version"));
                    long totalDefinitions = cursor.getLong(cursor.getColumnIndex("TotalDefinitions"));
                    long downloadedDefinitions = cursor.getLong(cursor.getColumnIndex("DownloadedDefinitions"));
                    // -1 is stored for true
                    boolean downloaded = cursor.getInt(cursor.getColumnIndex("MustDownload")) == -1;
                    // Same convention as MustDownload: only a stored -1 is true, so both 1 and 0
                    // map to false.
                    boolean toDownload = cursor.getInt(cursor.getColumnIndex("ToDownload")) == -1;
                    long languageId = cursor.getLong(cursor.getColumnIndex("LanguageID"));
                    String languageName = cursor.getString(cursor.getColumnIndex("LanguageName"));
                    String languageCode = cursor.getString(cursor.getColumnIndex("LanguageCode"));
                    String languageDirection = cursor.getString(cursor.getColumnIndex("LanguageDirection"));
                    String languageCountryCode = cursor.getString(cursor.getColumnIndex("CountryCode"));

                    ReaderSettings dic = new ReaderSettings();
                    dic.id = dictionaryVersionId;
                    dic.version = version;
                    dic.totalDefinitions = totalDefinitions;
                    dic.mustDownload = downloaded;
                    dic.toDownload = toDownload;
                    dic.downloadedDefinitions = downloadedDefinitions;
                    dic.languageCode = languageCode;
                    dic.languageDirection = languageDirection;
                    dic.languageId = languageId;
                    dcList.add(dic);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return dcList;
    }

    /**
     * Closes through the helper. reopen is what assigns a new handle to database afterwards.
     */
    public final void close() {
        helper.close();
    }

    /**
     * Takes ownership of the cursor and always closes it, so the caller must not reuse it. With
     * countOnly set, only Topic is read, and each result keeps the defaults: empty ID and
     * Definition, version 0, score 0, "en" and "ltr". A read error is logged, and the results
     * collected so far are returned.
     */
    public static ArrayList readSearchResults(Cursor cursor, boolean countOnly) {
        ArrayList resultList = new ArrayList();

        try {
            if (cursor.moveToFirst()) {
                do {
                    String SubTopic = cursor.getString(cursor.getColumnIndex("Topic"));
                    String Definition = "";
                    long VersionID = 0L;
                    float Score = 0.0F;
                    String LanguageCode = "en";
                    String LanguageDirection = "ltr";

                    String ID = "";

                    if (!countOnly) {
                        ID = cursor.getString(cursor.getColumnIndex("ID"));
                        Definition = cursor.getString(cursor.getColumnIndex("Definition"));
                        VersionID = cursor.getLong(cursor.getColumnIndex("VersionID"));
                        Score = cursor.getFloat(cursor.getColumnIndex("Score"));
                        LanguageCode = cursor.getString(cursor.getColumnIndex("LanguageCode"));
                        LanguageDirection = cursor.getString(cursor.getColumnIndex("LanguageDirection"));
                    }

                    Publication result = new Publication();
                    result.id = ID;
                    result.topic = SubTopic;
                    result.definition = Definition;
                    result.versionId = VersionID;
                    result.score = Score;
                    result.languageCode = LanguageCode;
                    result.languageDirection = LanguageDirection;
                    resultList.add(result);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;
    }

    /**
     * offset is a 1-based page number and limit the page size, and both are raised to at least 1.
     * Returns the SQL text, or "" when the JSON cannot be parsed or a key the chosen mode reads is
     * missing, because getString, getLong and getBoolean throw JSONException on a missing key.
     */
    public static String buildSearchQuery(boolean isLetter, String json, int offset, int limit, boolean countOnly) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String query = "";

            if (offset < 1) {
                offset = 1;
            }

            if (limit < 1) {
                limit = 1;
            }

            String filter = "";
            String selectFields = "";
            String groupByFields = "";
            String orderBy = "";

            if (isLetter) {
                selectFields = "Topic, VersionID, LanguageCode, LanguageDirection ";
                // Letter mode needs only the "letter" key. The escaped value becomes a prefix
                // pattern, so "a" matches every topic beginning with "a". Results are grouped so
                // each topic and language appears once.
                filter = "Topic LIKE '" + FileUtils.escapeSql(jsonObject.getString("letter")) + "%'";
                groupByFields = "Topic, LanguageCode, LanguageDirection";
                // Left empty so the shared default of Topic ASC applies below.
                orderBy = "";

            } else {
                String searchTerm = "";

                // Always-true base condition, so each optional filter can simply append " AND
                // ...".
                filter = "1";
                if (!jsonObject.getString("query").trim().isEmpty()) {
                    searchTerm = jsonObject.getString("query").trim();
                }

                //Append Version#
                long versionId = jsonObject.getLong("versionID");

                // A versionID of 0 means all versions are searched.
                if (versionId != 0L) {
                    filter += " AND VersionID = " + jsonObject.getLong("versionID");
                }

                //Append Languages table
                boolean onlyUserLanguages = jsonObject.getBoolean("onlyUserLanguages");

                if (onlyUserLanguages) {
                    filter += " AND LanguageCode IN (SELECT LanguageCode FROM (user_languages INNER JOIN languages ON languages.LanguageID = user_languages.LanguageID))";
                }

                //Append ID
                String id = jsonObject.getString("id");

                // The literal "0", compared ignoring case, disables the id filter.
                if (!id.equalsIgnoreCase("0")) {
                    filter += " AND ID = '" + FileUtils.escapeSql(jsonObject.getString("id")) + "'";
                }

                if (!searchTerm.isEmpty()) {
                    boolean onlyTopic = jsonObject.getBoolean("onlyTopic");

                    // onlyTopic selects a prefix match on Topic. Otherwise the condition uses
                    // SQLite full-text MATCH against the table name, which searches every indexed
                    // column.
                    if (onlyTopic) { //Topic
                        filter += " AND Topic LIKE '" + FileUtils.escapeSql(jsonObject.getString("query")) + "%'";

                    } else { //Full-text match

                        filter += " AND dictionary_search MATCH '" + FileUtils.escapeSql(jsonObject.getString("query")) + "'";
                    }
                }

                orderBy = jsonObject.getString("orderBy").trim();
                // Score is always selected as the constant 0, so any Score sort term is removed
                // and the dangling comma dropped. Example: "Topic ASC, Score DESC" becomes "Topic
                // ASC,", then "Topic ASC", while "Score DESC" alone becomes "" and falls back to
                // Topic ASC.
                orderBy = orderBy.replace("Score DESC", "").replace("Score ASC", "").trim();

                if (!orderBy.isEmpty() && orderBy.substring(orderBy.length() - 1).equals(",")) {
                    orderBy = orderBy.substring(0, orderBy.length() - 1);
                }

                // Grouping on every selected column collapses rows that are identical in all of
                // them.
                groupByFields = "ID, Topic, Definition, VersionID, LanguageCode, LanguageDirection, Score";
                selectFields = "ID, Topic, Definition, VersionID, LanguageCode, LanguageDirection, 0 as Score ";
            }

            if (orderBy.isEmpty()) {
                orderBy = "Topic ASC";
            }

            String limitClause = "LIMIT " + limit;

            // Converts the page number into rows to skip. Example: offset 3 and limit 20 give skip
            // 40 and "LIMIT 40,20". Offset 1 leaves a plain "LIMIT 20".
            if (offset > 1) {
                int skip = (offset - 1) * limit;
                limitClause = "LIMIT " + skip + "," + limit;
            }

            if (countOnly) {
                // The count form uses only the filter. It ignores grouping, ordering and paging,
                // and counts matching rows rather than groups.
                query = "SELECT COUNT(*) AS TotalResults FROM dictionary_search WHERE " + filter + " LIMIT 1";

            } else {
                query = "SELECT " + selectFields + " FROM dictionary_search  WHERE " + filter + " GROUP BY " + groupByFields + " ORDER BY " + orderBy + " " + limitClause;
            }

            return query;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a JSONException, so callers receive an empty string rather than null.
        return "";
    }
}
