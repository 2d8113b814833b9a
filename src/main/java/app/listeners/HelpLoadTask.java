/*
 * Builds the startup data for the Help screen and switches its views, with the branch chosen by
 * the mode given at construction. Mode 0 reads support tickets, their thread entries and a list of
 * admin users from the local database. It nests them into one JSON object and hands that object's
 * string to an ActionTask on the UI thread. Mode 1 runs the UserDataSync schema check and
 * duplicate cleanup, then posts a mode-2 instance of this class to the UI thread. Any other mode
 * hides the progress bar and status view and shows the web view, which is how the mode-1 chain
 * ends.
 */
package app.listeners;

import android.database.SQLException;
import android.view.View;

import net.quavivo.learnstudy.activities.Help;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.async.ActionTask;
import app.bible.db.DatabaseHelper;
import app.bible.db.UserDataSync;
import app.model.DiagnosticsReport;
import app.model.SermonHeader;

/**
 * A Runnable, so one class serves both the loading steps and the view switch posted with
 * runOnUiThread; all work happens in run and nothing is kept between runs.
 */
public final class HelpLoadTask implements Runnable {

    public final Help help;
    /**
     * Fixed at construction: 0 builds and sends the JSON, 1 syncs user data, and any other value
     * switches the views.
     */
    public final int mode;

    public HelpLoadTask(Help help, int i) {
        this.mode = i;
        this.help = help;
    }

    @Override
    public final void run() {
        int i = this.mode;
        Help helpVar = this.help;

        switch (i) {
            case 0:
                int i2 = Help.defaultFlag;

                JSONObject supportTicketsData = new JSONObject();
                JSONArray supportTicketsDataList = new JSONArray();
                JSONArray mentorsList = new JSONArray();

                // The helper is opened and closed once before getReadableDatabase is taken. If
                // this block throws SQLException, myDatabase stays null, each later rawQuery
                // throws inside its own try, and that part of the payload stays empty.
                DatabaseHelper myDbHelper = new DatabaseHelper(helpVar.self);
                android.database.sqlite.SQLiteDatabase myDatabase = null;
                try {
                    myDbHelper.openDatabase();
                    myDbHelper.close();
                    myDatabase = myDbHelper.getReadableDatabase();
                }
                catch (SQLException sqle) {
                }

                // One entry per ticket; only the header fields are filled here, and thread entries
                // are read per ticket afterwards.
                java.util.ArrayList<DiagnosticsReport> diagnosticsList = new java.util.ArrayList<DiagnosticsReport>();
                android.database.Cursor ticketsHeaderDataCursor = null;
                // GROUP BY TicketID yields one row per ticket. TicketNumber, TicketSubject and
                // Created are bare columns, so SQLite takes them from one row of that ticket's
                // group, while Closed and Reopened also come from the row with the highest
                // ThreadEntryID. For example, a ticket with entries 5 and 9 reports entry 9's
                // Closed and Reopened values.
                try {
                    // Topic and status are taken from the latest thread entry of each ticket
                    ticketsHeaderDataCursor = myDatabase.rawQuery("" +
                            "SELECT TicketID, TicketNumber, TicketSubject, Created" +
                            ", (SELECT TopicID FROM user_support t2 WHERE t2.TicketID = t1.TicketID ORDER BY ThreadEntryID DESC LIMIT 1 ) as TopicID" +
                            ", (SELECT TopicName FROM user_support t2 WHERE t2.TicketID = t1.TicketID ORDER BY ThreadEntryID DESC LIMIT 1 ) as TopicName" +
                            ", (SELECT StatusID FROM user_support t2 WHERE t2.TicketID = t1.TicketID ORDER BY ThreadEntryID DESC LIMIT 1 ) as StatusID" +
                            ", (SELECT StatusState FROM user_support t2 WHERE t2.TicketID = t1.TicketID ORDER BY ThreadEntryID DESC LIMIT 1 ) as StatusState" +
                            ", (SELECT Closed FROM user_support t2 WHERE t2.TicketID = t1.TicketID ORDER BY ThreadEntryID DESC LIMIT 1 ) as Closed" +
                            ", (SELECT Reopened FROM user_support t2 WHERE t2.TicketID = t1.TicketID ORDER BY ThreadEntryID DESC LIMIT 1 ) as Reopened" +
                            " FROM user_support t1 WHERE 1 GROUP BY TicketID ORDER BY t1.TicketID ASC, t1.ThreadEntryID ASC", null);
                    // On an empty table moveToFirst is false, the list stays empty, and the
                    // payload's Data array ends up empty.
                    if (ticketsHeaderDataCursor.moveToFirst()) {
                        do {
                            // TicketID, TicketNumber, TicketSubject, Created, TopicID, TopicName, StatusID, StatusState, Closed, Reopened

                            int kTicketId_column_ndx = ticketsHeaderDataCursor.getColumnIndex("TicketID");
                            long ticketId = ticketsHeaderDataCursor.getLong(kTicketId_column_ndx);

                            int kTicketNumber_column_ndx = ticketsHeaderDataCursor.getColumnIndex("TicketNumber");
                            long ticketNumber = ticketsHeaderDataCursor.getLong(kTicketNumber_column_ndx);

                            int kTicketSubject_column_ndx = ticketsHeaderDataCursor.getColumnIndex("TicketSubject");
                            String ticketSubject = ticketsHeaderDataCursor.getString(kTicketSubject_column_ndx);

                            int kTopicId_column_ndx = ticketsHeaderDataCursor.getColumnIndex("TopicID");
                            long topicId = ticketsHeaderDataCursor.getLong(kTopicId_column_ndx);

                            int kTopicName_column_ndx = ticketsHeaderDataCursor.getColumnIndex("TopicName");
                            String topicName = ticketsHeaderDataCursor.getString(kTopicName_column_ndx);

                            int kStatusId_column_ndx = ticketsHeaderDataCursor.getColumnIndex("StatusID");
                            long statusId = ticketsHeaderDataCursor.getLong(kStatusId_column_ndx);

                            int kStatusState_column_ndx = ticketsHeaderDataCursor.getColumnIndex("StatusState");
                            String statusState = ticketsHeaderDataCursor.getString(kStatusState_column_ndx);

                            int kClosed_column_ndx = ticketsHeaderDataCursor.getColumnIndex("Closed");
                            String closed = ticketsHeaderDataCursor.getString(kClosed_column_ndx);

                            int kCreated_column_ndx = ticketsHeaderDataCursor.getColumnIndex("Created");
                            String created = ticketsHeaderDataCursor.getString(kCreated_column_ndx);

                            int kReopened_column_ndx = ticketsHeaderDataCursor.getColumnIndex("Reopened");
                            String reopened = ticketsHeaderDataCursor.getString(kReopened_column_ndx);


                            // Used here as a plain holder; the fields set below are the ones read
                            // back when the ticket's JSON item is built.
                            DiagnosticsReport ticketHeader_dr = new DiagnosticsReport();

                            ticketHeader_dr.ticketId = ticketId;
                            ticketHeader_dr.ticketNumber = ticketNumber;
                            ticketHeader_dr.subject = ticketSubject;
                            ticketHeader_dr.topicId = topicId;
                            ticketHeader_dr.topicName = topicName;
                            ticketHeader_dr.statusId = statusId;
                            ticketHeader_dr.statusState = statusState;
                            ticketHeader_dr.closed = closed;
                            ticketHeader_dr.created = created;
                            ticketHeader_dr.reopened = reopened;

                            diagnosticsList.add(ticketHeader_dr);
                        } while (ticketsHeaderDataCursor.moveToNext());
                    }
                }
                catch(Exception e) {
                }
                finally {
                    // Any failure inside the loop is swallowed above, so tickets read before it
                    // are kept; the cursor is closed here in every case.
                    if(ticketsHeaderDataCursor!=null) {
                        try {
                            ticketsHeaderDataCursor.close();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Runs one thread query per ticket, and each ticket's JSON item is built right
                // after its threads are read.
                for (DiagnosticsReport diagnosticsItem_header : diagnosticsList) {
                    JSONArray diagnosticsDataThreads = new JSONArray();
                    long ticketId = diagnosticsItem_header.ticketId;

                    java.util.ArrayList<DiagnosticsReport> diagnosticsListThreads = new java.util.ArrayList<DiagnosticsReport>();
                    android.database.Cursor threadsDataCursor = null;
                    // A ticket id of 0 drops the TicketID filter, so every row of user_support is
                    // listed under that ticket. Rows come newest DateAdded first, with equal dates
                    // ordered by ascending ThreadEntryID. For example, entries 4 and 7 sharing a
                    // date come out 4 then 7, ahead of any older entry.
                    String string_query = "SELECT ThreadEntryID, Body, Poster, StaffID, DateAdded, DateUpdated FROM user_support WHERE " + ((ticketId != 0L)
                            ? ("1 AND user_support.TicketID = " + ticketId)
                            : "1")
                            + " ORDER BY user_support.DateAdded DESC, user_support.ThreadEntryID ASC";

                    try {
                        threadsDataCursor = myDatabase.rawQuery(string_query, null);

                        if (threadsDataCursor.moveToFirst()) {
                            do {
                                int kThreadEntryID_column_ndx = threadsDataCursor.getColumnIndex("ThreadEntryID");
                                long threadEntryId = threadsDataCursor.getLong(kThreadEntryID_column_ndx);

                                int kStaffID_column_ndx = threadsDataCursor.getColumnIndex("StaffID");
                                long staffId = threadsDataCursor.getLong(kStaffID_column_ndx);

                                int kBody_column_ndx = threadsDataCursor.getColumnIndex("Body");
                                String body = threadsDataCursor.getString(kBody_column_ndx);

                                int kPoster_column_ndx = threadsDataCursor.getColumnIndex("Poster");
                                String poster = threadsDataCursor.getString(kPoster_column_ndx);

                                int kDateAdded_column_ndx = threadsDataCursor.getColumnIndex("DateAdded");
                                String dateAdded = threadsDataCursor.getString(kDateAdded_column_ndx);

                                int kDateUpdated_column_ndx = threadsDataCursor.getColumnIndex("DateUpdated");
                                String dateUpdated = threadsDataCursor.getString(kDateUpdated_column_ndx);

                                DiagnosticsReport diagnosticsItem_thread = new DiagnosticsReport();

                                diagnosticsItem_thread.id = threadEntryId;
                                diagnosticsItem_thread.staffId = staffId;
                                diagnosticsItem_thread.body = body;
                                diagnosticsItem_thread.poster = poster;
                                // DateAdded and DateUpdated are kept in lastSyncedDate and
                                // serialNumber. The JSON step below reads them back from those
                                // same fields, so both sides must change together.
                                diagnosticsItem_thread.lastSyncedDate = dateAdded;
                                diagnosticsItem_thread.serialNumber = dateUpdated;

                                diagnosticsListThreads.add(diagnosticsItem_thread);
                            } while (threadsDataCursor.moveToNext());
                        }
                    } catch (Exception e) {
                    } finally {
                        if (threadsDataCursor != null) {
                            try {
                                threadsDataCursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Each entry has its own try, so a JSONException skips only that entry's
                    // remaining keys.
                    for (DiagnosticsReport diagnosticsItem_thread : diagnosticsListThreads)
                        try {
                            JSONObject threadData = new JSONObject();

                            // org.json drops a key whose value is null, so a null Body or Poster
                            // leaves that key out rather than writing null.
                            threadData.put("ThreadEntryID", diagnosticsItem_thread.id);
                            threadData.put("StaffID", diagnosticsItem_thread.staffId);
                            threadData.put("Body", diagnosticsItem_thread.body);
                            threadData.put("Poster", diagnosticsItem_thread.poster);
                            threadData.put("DateAdded", diagnosticsItem_thread.lastSyncedDate);
                            threadData.put("DateUpdated", diagnosticsItem_thread.serialNumber);
                            diagnosticsDataThreads.put(threadData);
                        }
                        catch (JSONException json_ex) {
                            json_ex.printStackTrace();
                        }


                    // Key names mirror the SQL column names, with this ticket's thread entries
                    // nested under "threads".
                    JSONObject item = new JSONObject();
                    try {
                        item.put("TicketID", diagnosticsItem_header.ticketId);
                        item.put("TicketNumber", diagnosticsItem_header.ticketNumber);
                        item.put("TicketSubject", diagnosticsItem_header.subject);
                        item.put("TopicID", diagnosticsItem_header.topicId);
                        item.put("TopicName", diagnosticsItem_header.topicName);
                        item.put("StatusID", diagnosticsItem_header.statusId);
                        item.put("StatusState", diagnosticsItem_header.statusState);
                        item.put("Closed", diagnosticsItem_header.closed);
                        item.put("Created", diagnosticsItem_header.created);
                        item.put("Reopened", diagnosticsItem_header.reopened);

                        item.put("threads", diagnosticsDataThreads);
                    } catch (JSONException json_ex) {
                        json_ex.printStackTrace();
                    }
                    // Appended even if a put failed, so an item may carry only the keys set before
                    // the failure.
                    supportTicketsDataList.put(item);
                }

                // SermonHeader serves here as an id and title pair for admin users.
                java.util.ArrayList<SermonHeader> mentorsLoadList = new java.util.ArrayList<SermonHeader>();
                android.database.Cursor mentorsQueryCursor = null;
                try {
                    // Lists each distinct non-zero AdminUserID from tests once, sorted by name. If
                    // one id has several names, SQLite takes the name from one row of that group.
                    mentorsQueryCursor = myDatabase.rawQuery("SELECT AdminUserID, AdminUserName FROM tests WHERE 1 AND AdminUserID != 0 GROUP BY AdminUserID ORDER BY AdminUserName ASC", null);
                    if (mentorsQueryCursor.moveToFirst()) {
                        do {
                            int key_column_ndx = mentorsQueryCursor.getColumnIndex("AdminUserID");
                            long adminUserID = mentorsQueryCursor.getLong(key_column_ndx);

                            int key_column_name_ndx = mentorsQueryCursor.getColumnIndex("AdminUserName");
                            String adminUserName = mentorsQueryCursor.getString(key_column_name_ndx);

                            SermonHeader mentorData = new SermonHeader();
                            mentorData.id = adminUserID;
                            mentorData.title = adminUserName;

                            mentorsLoadList.add(mentorData);
                        } while (mentorsQueryCursor.moveToNext());
                    }
                } catch (Exception e) {
                } finally {
                    if (mentorsQueryCursor != null) {
                        try {
                            mentorsQueryCursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Keys here are camelCase, unlike the ticket keys built above.
                for (SermonHeader mentorData : mentorsLoadList) {
                    JSONObject mentor_item = new JSONObject();
                    try {
                        mentor_item.put("adminUserID", mentorData.id);
                        mentor_item.put("adminUserName", mentorData.title);
                    } catch (JSONException json_ex) {
                        json_ex.printStackTrace();
                    }
                    mentorsList.put(mentor_item);
                }


                // Closed only after all three queries, since every cursor reads through the handle
                // taken from this helper.
                myDbHelper.close();

                try {
                    // Tickets are wrapped under "Data" inside supportTicketsData rather than
                    // placed at the top level.
                    supportTicketsData.put("Data", supportTicketsDataList);
                }
                catch (JSONException json_ex) {
                    json_ex.printStackTrace();
                }

                // Resulting shape:
                // {"owner":"android","userFullName":...,"supportTicketsData":{"Data":[...]},"mentors":[...]}.
                JSONObject results = new JSONObject();
                try {
                    results.put("owner", "android");
                    // The userFullName key carries deviceKey from Help.
                    results.put("userFullName", helpVar.deviceKey);
                    results.put("supportTicketsData", supportTicketsData);
                    results.put("mentors", mentorsList);
                }
                catch (JSONException json_ex) {
                    json_ex.printStackTrace();
                }

                String init_data = results.toString();

                // The whole payload is passed as one string to an ActionTask in mode 4, run on the
                // UI thread.
                helpVar.runOnUiThread(new ActionTask(helpVar, 4, init_data));
                return;
            case 1:
                UserDataSync uDS = new UserDataSync(helpVar.self);

                // reopen comes before the sync calls. The finally block closes the helper even if
                // compareSchema or removeDuplicateRows throws; in that case the exception leaves
                // run and the mode-2 post below is skipped.
                uDS.reopen();
                try {
                    uDS.compareSchema();
                    uDS.removeDuplicateRows();
                } finally {
                    uDS.closeHelper();
                }

                // A new instance in mode 2 falls through to default on the UI thread, revealing
                // the web view once the sync has finished.
                helpVar.runOnUiThread(new HelpLoadTask(helpVar, 2));

                return;
            default:
                // Only progressBar is null-checked; when it is set, statusView and webView are
                // expected to be set too.
                if (helpVar.progressBar != null) {
                    helpVar.progressBar.setVisibility(View.GONE);
                    helpVar.statusView.setVisibility(View.GONE);
                    helpVar.webView.setVisibility(View.VISIBLE);
                }
                return;
        }
    }
}
