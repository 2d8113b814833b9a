/*
 * Shows one session of a study plan and tracks the user's time and progress in it. loadSession
 * reads the session joined with its plan and resource, adds a user_plan_sessions row the first
 * time the session is opened, and updates the plan's progress. It then puts a reader fragment,
 * chosen by resource type, into the reader frame. A side pane (navigationFrame) holds either a
 * Bible reading or a note editor, chosen by switchTab. loadSession needs sessions filled and the
 * three fabs bound first; bindControls binds the fabs and then calls it.
 */
package net.quavivo.learnstudy.activities;

import app.listeners.PlanActionClickListener;
import app.listeners.DialogCloseListener;

import app.bible.db.LearningDatabase;

import app.ui.BookFragment;
import app.ui.NoteEditorFragment;
import app.ui.PdfViewerFragment;
import app.ui.PlayerFragment;
import app.ui.VideoFragment;
import app.ui.BibleFragment;

import app.model.TemplateItem;
import app.model.Resource;
import app.model.MainDrawerActivity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import app.dispatch.ActionRunnable;


import androidx.core.content.ContextCompat;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.models.CircularProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.time.DateUtils;

import app.util.LanguageUtils;

import app.util.FileUtils;

public class PlanAction extends MainDrawerActivity {

    public static final int DEFAULT_ID = 0;

    /**
     * Raw list of TemplateItem sessions in plan order. findNextSession and computeProgress walk
     * it, and loadSession takes its first entry when asked for id 0, so it must be filled before
     * loadSession runs.
     */
    public ArrayList sessions;
    /**
     * Timing record for the current activity: null until the first loadSession, which starts it.
     * Later loads close it and start a new one.
     */
    public JSONObject activityJson;
    public boolean loading = false;
    /**
     * Session id passed in the intent. It is loaded first and sent back to the caller on back.
     */
    public long planSessionsID = 0;
    public long planID = 0;

    public PlanAction activity;

    /**
     * Session shown now; TemplateItem fields are reused: itemId is PlanSessionsID, parentId is
     * PlanID, startPos is ResourceID, endPos is ResourceTypeID, order is SessionNumber, textOne is
     * the title, textTwo is the part, count is Ordered, kind is the plan title and level is the
     * plan's total sessions.
     */
    public TemplateItem currentSession;

    /**
     * Either "bible" or "notes"; it picks what the side pane shows when a new session loads while
     * the pane is open.
     */
    public String currentTab = "bible";

    /**
     * Bible reference for the side pane, changed by showReading, saveReadingPosition and a session
     * placeholder.
     */
    public String currentRef = "01001001";
    public String bibleVersion = "kjv";

    // controls
    public LinearLayout leftLayout, rightLayout;
    public FloatingActionButton firstFab, secondFab, thirdFab;
    public FrameLayout contentFrame, readerFrame, navigationFrame;
    public ProgressBar progressBar;
    public CircularProgressBar progressRing;

    /**
     * Fragment manager kept from onCreate and used for every transaction in this class.
     */
    public FragmentManager f;

    // empty view controls
    public RelativeLayout emptyLayout;
    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_action);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        hideUnusedMenuItems(navigationView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // get controls
        activity = this;

        contentFrame = findViewById(R.id.contentFrame);
        readerFrame = findViewById(R.id.readerFrame);
        navigationFrame = findViewById(R.id.navigationFrame);
        progressBar = findViewById(R.id.progressBar);

        RelativeLayout readerNextBar = findViewById(R.id.readerNextBar);
        leftLayout = findViewById(R.id.readerNextBarLeft);
        rightLayout = findViewById(R.id.readerNextBarRight);
        progressRing = findViewById(R.id.progressRing);

        emptyLayout = findViewById(R.id.layoutEmpty);
        ImageView imgEmpty = findViewById(R.id.imageViewEmpty);
        titleView = findViewById(R.id.labelEmpty);
        TextView emptyView = findViewById(R.id.subLabelEmpty);

        // load preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        bibleVersion = prefs.getString("pref_bible_version", "");
        // An unset or empty preference falls back to "kjv".
        if(bibleVersion.isEmpty()) bibleVersion = "kjv";

        // start fragments
        f = getFragmentManager();
        FragmentTransaction ft = f.beginTransaction();
        // Empty placeholder fragments give both frames a fragment before later transactions
        // replace them.
        ft.add(R.id.readerFrame, new Fragment());
        ft.add(R.id.navigationFrame, new Fragment());
        ft.commit();

        // get passed values
        Intent i = getIntent();
        try {
            // Bundle.getLong returns 0 for a missing key, so only a missing extras bundle throws
            // here and sends the user back to the plan list.
            planSessionsID = Objects.requireNonNull(i.getExtras()).getLong("planSessionsID");
            planID = i.getExtras().getLong("planID");
        } catch (Exception ignored) {
            // if we don't have values, go back to list
            startActivity(new Intent(PlanAction.this,
                    PlansList.class));
            finish();
        }

        // hide navigation frame to begin
        navigationFrame.setVisibility(View.GONE);
        LanguageUtils.hideKeyboard(this);

        // start thread to load data
        Thread thread = new Thread(new ActionRunnable(4, this));
        thread.start();
    }

    /**
     * Starting to begin the session screen
     */
    public void loadSession(long sessionID) {
        // Id 0 means no particular session, so the first session in the list is used. If the list
        // is empty the id stays 0 and the query matches no row.
        if(sessionID == 0 && !sessions.isEmpty()){
            sessionID = ((TemplateItem) sessions.get(0)).itemId;
        }

        progressBar.setVisibility(View.VISIBLE);
        readerFrame.setVisibility(View.GONE);
        contentFrame.setVisibility(View.VISIBLE);

        // get resource to display
        LearningDatabase db = new LearningDatabase(getApplicationContext(), 1);
        db.reopen();

        // Both joins are inner joins, so a session whose plan or resource row is missing returns
        // no row. The id is appended as a number literal.
        String query = "SELECT plan_sessions.*, resources.ResourceTypeID, plans.ResourceID as PlanResourceID, plans.Title as PlanTitle, plans.Overview as PlanOverview," +
                " plans.ImageBLOB as PlanImage, plans.ImageBLOBType as PlanImageType, plans.TotalSessions as PlanTotalSessions, " +
                "plans.DateAdded as PlanDateAdded, plans.Ordered as PlanOrder FROM ((plan_sessions INNER JOIN plans ON plan_sessions.PlanID = plans.PlanID) " +
                "INNER JOIN resources ON plan_sessions.ResourceID = resources.ResourceID) WHERE plan_sessions.PlanSessionsID = " + sessionID;

        Cursor c = null;
        TemplateItem item = null;
        try {
            c = db.database.rawQuery(query, null);
            ArrayList items = new ArrayList<>();
            // If no row matches, item stays a blank TemplateItem. It becomes null only when the
            // query or a column read throws.
            item = new TemplateItem();
            if (c.moveToFirst()) {
                long PlanSessionsID = c.getLong(c.getColumnIndex("PlanSessionsID"));
                long PlanID = c.getLong(c.getColumnIndex("PlanID"));
                long ResourceID = c.getLong(c.getColumnIndex("ResourceID"));
                long ResourceTypeID = c.getLong(c.getColumnIndex("ResourceTypeID"));
                int SessionNumber = c.getInt(c.getColumnIndex("SessionNumber"));
                String Title = c.getString(c.getColumnIndex("Title"));
                String Part = c.getString(c.getColumnIndex("Part"));
                String Note = c.getString(c.getColumnIndex("Note"));
                int Ordered = c.getInt(c.getColumnIndex("Ordered"));

                long PlanResourceID = c.getLong(c.getColumnIndex("PlanResourceID"));
                String PlanTitle = c.getString(c.getColumnIndex("PlanTitle"));
                String PlanOverview = c.getString(c.getColumnIndex("PlanOverview"));
                byte[] PlanImage = c.getBlob(c.getColumnIndex("PlanImage"));
                String PlanImageType = c.getString(c.getColumnIndex("PlanImageType"));
                String PlanDateAdded = c.getString(c.getColumnIndex("PlanDateAdded"));
                int PlanOrder = c.getInt(c.getColumnIndex("PlanOrder"));
                int PlanTotalSessions = c.getInt(c.getColumnIndex("PlanTotalSessions"));

                // add resource to list
                item.itemId = PlanSessionsID;
                // Only the fields used later are copied; the other plan columns are read but not
                // stored.
                item.parentId = PlanID;
                item.startPos = ResourceID;
                item.endPos = ResourceTypeID;
                item.order = SessionNumber;
                item.textOne = Title;
                item.textTwo = Part;
                item.setPrompt(Note);
                item.count = Ordered;
                item.kind = PlanTitle;
                item.level = PlanTotalSessions;
            }
        } catch (Exception tr1) {
            tr1.printStackTrace();
            item = null;
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception tr) {
                tr.printStackTrace();
            }
        }

        // set current session
        TemplateItem previousSession = currentSession;
        currentSession = item;

        // look for user session
        query = "SELECT COUNT(*) AS COUNT FROM user_plan_sessions WHERE user_plan_sessions.PlanSessionsID = " + sessionID + " LIMIT 1";
        long total;
        try (SQLiteStatement countStatement = db.database.compileStatement(query)) {
            total = countStatement.simpleQueryForLong();
        } catch (RuntimeException e) {
            // The database is closed before the failure is rethrown, so no open handle is left
            // behind.
            db.close();
            throw e;
        }
        // Only the first visit to a session adds a user row; later visits find it and skip this
        // block.
        if (total <= 0) {
            // set identifier
            long userPlanSessionsID = 0;
            long totalRows = 0;

            // A failure in either query is only logged, and the id is then derived from whatever
            // values were read.
            try {
                try (SQLiteStatement minStatement = db.database.compileStatement("SELECT MIN(UserPlanSessionsID) as MinTotalRows FROM user_plan_sessions")) {
                    userPlanSessionsID = minStatement.simpleQueryForLong();
                }
                try (SQLiteStatement maxStatement = db.database.compileStatement("SELECT MAX(UserPlanSessionsID) as MaxTotalRows FROM user_plan_sessions")) {
                    totalRows = maxStatement.simpleQueryForLong();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Rows made here get negative ids that count downward. If MIN is -3 the new id is -4.
            // If MIN is 0 or more and MAX is 12, the id is -13; when both are 0 it is -1.
            if(userPlanSessionsID < 0){
                userPlanSessionsID = userPlanSessionsID - 1;
            }else{
                userPlanSessionsID = -(totalRows + 1);

            }
            ContentValues cv = new ContentValues();
            cv.put("UserPlanSessionsID", userPlanSessionsID);
            cv.put("PlanSessionsID", sessionID);
            // Synced 0 marks the new row as not yet synced.
            cv.put("Synced", 0);
            db.database.insert("user_plan_sessions", null, cv);
        }

        // get next session number
        TemplateItem nextItem = findNextSession();
        // Stays 0 when the current session is last in the list or not in it.
        long nextSessionID = 0;
        if (nextItem != null) nextSessionID = nextItem.itemId;

        // calculate session progress of plan
        int progress = computeProgress();

        // try to update progress of plan
        db.updatePlanProgress(currentSession.parentId, nextSessionID, progress);
        db.close();

        // show reader
        Bundle args = new Bundle();
        FragmentTransaction transaction = f.beginTransaction();
        Fragment readerFragment;
        String title = currentSession.textOne;

        // close any activities
        if (activityJson == null) {
            startTimer();
        } else {
            try {
                JSONArray activities = new JSONArray();

                // build place if we have changed resources
                String resourceRef = previousSession.textTwo;
                // The timing record is closed and saved only when the new session's resource
                // differs from the id Resource.queryResourceId returns. It takes the previous
                // session's part as its reference and is saved as a "place" under the previous
                // resource.
                if (currentSession.startPos != Resource.queryResourceId(activity)) {
                    activityJson.put("resourceRef", resourceRef);
                    activityJson.put("resourceSubRef", "");
                    activityJson.put("dateActivityEnd", DateUtils.currentDateTime());
                    activities.put(0, activityJson);

                    Resource.saveToDatabase(previousSession.startPos,
                            "place", activities, activity);
                }

                // A fresh timer starts whether or not a record was saved. On a JSONException the
                // old record is kept and no new timer starts.
                activityJson = null;
                startTimer();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // add to content area
        switch ((int) currentSession.endPos) {
            case 1:
                readerFragment = new BookFragment();
                args.putLong("resourceID", currentSession.startPos);
                args.putString("part", currentSession.textTwo);
                readerFragment.setArguments(args);
                transaction.replace(R.id.readerFrame, readerFragment);
                break;
            case 2:
                readerFragment = new PdfViewerFragment();
                args.putLong("resourceID", currentSession.startPos);
                args.putString("part", currentSession.textTwo);
                args.putBoolean("showTTS", true);

                // The start page is the text before the first "-": part "12-20" gives page "12". A
                // blank part sends no page.
                if (!currentSession.textTwo.trim().isEmpty()) {
                    String[] parts = currentSession.textTwo.split("-");
                    args.putString("page", parts[0]);
                }

                args.putString("savePlace", "false");
                readerFragment.setArguments(args);
                transaction.replace(R.id.readerFrame, readerFragment);
                break;
            case 3:
                readerFragment = new PlayerFragment();
                args.putLong("resourceID", currentSession.startPos);
                args.putString("part", currentSession.textTwo);
                readerFragment.setArguments(args);
                transaction.replace(R.id.readerFrame, readerFragment);
                break;
            case 4:
                readerFragment = new VideoFragment();
                args.putLong("resourceID", currentSession.startPos);
                args.putString("part", currentSession.textTwo);
                readerFragment.setArguments(args);
                transaction.replace(R.id.readerFrame, readerFragment);
                break;
            case 5:
                // A Bible session uses the part as its reference and shows one chapter only.
                readerFragment = new BibleFragment();
                args.putString("ref", currentSession.textTwo);
                args.putString("version", bibleVersion);
                args.putString("functionality", "basic");
                args.putBoolean("onlyChapter", true);
                readerFragment.setArguments(args);
                transaction.replace(R.id.readerFrame, readerFragment);
                break;
        }

        // set title and commit
        setTitle(title);
        transaction.commit();

        // show everything
        progressBar.setVisibility(View.GONE);
        readerFrame.setVisibility(View.VISIBLE);
        contentFrame.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        firstFab.setVisibility(View.VISIBLE);
        secondFab.setVisibility(View.VISIBLE);

        // show info button if there is a prompt
        if (!currentSession.prompt.equalsIgnoreCase("")) {
            showInfoDialog(currentSession.textOne, currentSession.prompt);
            thirdFab.setVisibility(View.VISIBLE);
        } else {
            thirdFab.setVisibility(View.GONE);
        }

        // if there is a placeholder, we need to look at the bible
        if (!currentSession.placeholder.isEmpty()) {
            currentRef = currentSession.placeholder;
            switchTab("bible");
        }

        // set progress view
        progressRing.setDoneText("");
        progressRing.setProgressColorFrom(ContextCompat.getColor(activity, R.color.colorPrimary));
        progressRing.setProgressColorTo(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        progressRing.setProgressWidth(10);
        // The ring shows the same truncated percent that was stored in the plan.
        progressRing.setProgress(progress);
        progressRing.setVisibility(View.VISIBLE);

        // if it's the first session, hide second fab
        if (currentSession.order == 1 && currentSession.count == 1) {
            secondFab.setVisibility(View.INVISIBLE);
        }

        // If the side pane is open, it is reloaded so it follows the new session.
        if (navigationFrame.getVisibility() != View.GONE) {
            if (currentTab.equals("bible")) showReading(currentRef);
            else showNotes();
        }
    }

    /**
     * Wires each fab and next-bar view to a PlanActionClickListener with its own code (0 to 7),
     * then loads the session from the intent. leftLayout and rightLayout come from onCreate, so
     * this must run after it.
     */
    public void bindControls() {
        firstFab = findViewById(R.id.firstFab);
        firstFab.setOnClickListener(new PlanActionClickListener(this, 5));

        secondFab = findViewById(R.id.secondFab);
        secondFab.setOnClickListener(new PlanActionClickListener(this, 6));

        thirdFab = findViewById(R.id.thirdFab);
        thirdFab.setOnClickListener(new PlanActionClickListener(this, 7));

        leftLayout.setOnClickListener(new PlanActionClickListener(this, 0));
        ImageView leftImage = findViewById(R.id.readerNextBarLeftImage);
        leftImage.setOnClickListener(new PlanActionClickListener(this, 1));

        rightLayout.setOnClickListener(new PlanActionClickListener(this, 2));
        ImageView rightImage = findViewById(R.id.readerNextBarRightImage);
        rightImage.setOnClickListener(new PlanActionClickListener(this, 3));

        ImageView pinLeftImage = findViewById(R.id.readerPinLeft);
        pinLeftImage.setOnClickListener(new PlanActionClickListener(this, 4));

        loadSession(planSessionsID);
    }

    /**
     * Remember current chapter reader position to open later.
     */
    public void saveReadingPosition() {
        try {
            // The side pane is read as a BibleFragment. When it holds the note editor the cast
            // throws and is ignored, so currentRef and bibleVersion stay unchanged.
            Fragment readerFrag = getFragmentManager().findFragmentById(R.id.navigationFrame);
            if (readerFrag != null) {
                currentRef = ((BibleFragment) readerFrag).chapter.toReference();
                bibleVersion = ((BibleFragment) readerFrag).chapter.settings.name;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the entry right after the current session in sessions, or null when the current
     * session is last or missing.
     */
    public TemplateItem findNextSession() {
        boolean found = false;
        for (TemplateItem item : (ArrayList<TemplateItem>) sessions) {
            if (found) {
                return item;
            }

            if (item.itemId == currentSession.itemId) {
                found = true;
            }
        }

        return null;
    }

    /**
     * Computes the progress view value
     */
    public int computeProgress() {
        // Percent is the current session's 1-based position over the list size, truncated: the 3rd
        // of 8 gives 37. It returns 0 when the session is not found or the list is empty.
        int count = 1;

        for (TemplateItem item : (ArrayList<TemplateItem>) sessions) {
            if (item.itemId == currentSession.itemId) {
                return (int) (((double) count / sessions.size()) * 100);
            }
            count++;
        }

        return 0;
    }

    /**
     * Start a timer
     */
    public void startTimer() {
        try {
            // Replaces any open record with one that holds only a start time.
            activityJson = new JSONObject();
            activityJson.put("dateActivityStart", DateUtils.currentDateTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any configuration change closes the side pane and the keyboard.
        super.onConfigurationChanged(newConfig);

        int orientation = getResources().getConfiguration().orientation;

        // close reading box gracefully
        navigationFrame.setVisibility(View.GONE);
        LanguageUtils.hideKeyboard(this);
    }

    /**
     * Message text is shown as legacy-mode HTML, with one neutral close button handled by
     * DialogCloseListener(2).
     */
    public void showInfoDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialog = builder.create();

        // set title
        dialog.setTitle(title);

        // set dialog message
        dialog.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));

        dialog.setButton(DialogInterface.BUTTON_NEUTRAL , getResources().getString(R.string.dialog_close),
                new DialogCloseListener(2));

        dialog.show();
    }

    public void switchTab(String tab) {
        // For "notes" an open pane is hidden along with the keyboard first. The pane is then
        // always shown, and any tab other than "notes" shows the Bible reading.
        currentTab = tab;
        if (tab.equals("notes")) {
            if (navigationFrame.getVisibility() == View.VISIBLE) {
                navigationFrame.setVisibility(View.GONE);
                LanguageUtils.hideKeyboard(this);
            }

        }

        navigationFrame.setVisibility(View.VISIBLE);

        if (tab.equals("notes")) showNotes();
        else showReading(currentRef);
    }

    public void showReading(String ref) {
        // The side pane Bible has no navigation and saves no place; the window title changes to
        // the Bible title.
        currentRef = ref;

        // set title
        setTitle(getResources().getString(R.string.title_bible));

        // show reading pane
        Bundle args = new Bundle();
        FragmentTransaction transaction = f.beginTransaction();
        Fragment readerFragment = new BibleFragment();
        args.putString("ref", ref);
        args.putString("version", bibleVersion);
        args.putBoolean("showNavigation", false);
        args.putBoolean("savePlace", false);
        readerFragment.setArguments(args);
        transaction.replace(R.id.navigationFrame, readerFragment);
        transaction.commit();

        LanguageUtils.hideKeyboard(this);

    }

    public void showNotes() {
        LanguageUtils.hideKeyboard(this);

        // get resourceRef
        String resourceRef = "";
        // Notes get a reference only for Bible sessions (type 5); other types pass an empty
        // reference and are tied to the resource id alone.
        if (currentSession.endPos == 5) resourceRef = currentSession.textTwo;

        // open notes editor
        Bundle args = new Bundle();
        FragmentTransaction transaction = f.beginTransaction();
        Fragment notesFragment = new NoteEditorFragment();
        args.putLong("resourceID", currentSession.startPos);
        args.putString("resourceRef", resourceRef);
        notesFragment.setArguments(args);
        transaction.replace(R.id.navigationFrame, notesFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // return to list
        Intent data = new Intent();
        // Returns the plan id and the session id from the intent with result code 1, even if
        // another session was loaded since.
        data.putExtra("planID", planID);
        data.putExtra("planSessionsID", planSessionsID);
        setResult(1, data);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the "unzip" folder under the app files directory when the activity is destroyed.
        FileUtils.deleteRecursively(new File(getFilesDir().getPath() + File.separator + "unzip" + File.separator));
    }
}
