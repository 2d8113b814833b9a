/*
 * Hosts one study resource next to a Bible passage or a note editor. onCreate reads the resource
 * ID and part from the launching intent. It then looks up the resource's type in the resources
 * table and puts a matching reader fragment in the ebook container. The passage container shows
 * either a BibleFragment or a NoteEditorFragment, swapped by selectTab, showPassage and showNotes
 * using the reference, version and part kept in fields; saveCurrentPassage copies the open chapter
 * back into those fields so a later showPassage reopens it. The fragment manager field is only set
 * in onCreate, so the show methods need onCreate to have run first.
 */
package net.quavivo.learnstudy.activities;

import app.util.StringUtils;

import app.listeners.ResourceViewClickListener;

import app.bible.db.DatabaseHelper;

import app.ui.EbookFragment;
import app.ui.NoteEditorFragment;
import app.ui.PdfViewerFragment;
import app.ui.PlayerFragment;
import app.ui.VideoFragment;
import app.ui.BibleFragment;

import app.model.Resource;
import app.model.MainDrawerActivity;
import app.model.Timestamp;
import app.model.BookmarkStore;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;

import app.util.LanguageUtils;

import app.util.FileUtils;

import net.quavivo.learnstudy.R;

public class ResourceView extends MainDrawerActivity {
    public static final int DEFAULT_VERSION = 0;
    public ResourceView activity;
    public FragmentManager fragmentManager;
    public ProgressBar progressBar;
    public FrameLayout passageContainer = null;
    public FrameLayout secondaryContainer = null;
    public LinearLayout leftButton = null;
    public LinearLayout rightButton = null;
    /**
     * Read from the intent in onCreate; it stays 0 when the extras are missing.
     */
    public long resourceID = 0;
    /**
     * Filled from the database lookup in onCreate and used to pick the reader fragment; it is 0
     * when the lookup finds no row or fails.
     */
    public long resourceTypeID = 0;
    public String part = "";
    public String reference = "01001001";
    public String version = "kjv";
    public String tab = "bible";

    /**
     * Each call builds a new BibleFragment and replaces whatever sits in bibleLayout, the note
     * editor included. It also records the reference, so saveCurrentPassage and selectTab start
     * from it. Navigation and place saving are switched off in the fragment arguments.
     */
    public final void showPassage(String reference) {
        this.reference = reference;
        Bundle arguments = new Bundle();
        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        Fragment bibleFragment = new BibleFragment();
        arguments.putString("ref", reference);
        arguments.putString("version", this.version);
        arguments.putBoolean("showNavigation", false);
        arguments.putBoolean("savePlace", false);
        bibleFragment.setArguments(arguments);
        fragmentTransaction.replace(R.id.bibleLayout, bibleFragment);
        fragmentTransaction.commit();
        LanguageUtils.hideKeyboard(this);
    }

    /**
     * Replaces bibleLayout with a new note editor tied to this resource and part. An empty text
     * adds no appendText argument; a null text throws before the transaction is committed.
     */
    public final void showNotes(String text) {
        LanguageUtils.hideKeyboard(this);
        Bundle arguments = new Bundle();
        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        Fragment noteEditorFragment = new NoteEditorFragment();
        arguments.putLong("resourceID", this.resourceID);
        arguments.putString("resourceRef", this.part);
        if (!text.equalsIgnoreCase("")) {
            arguments.putString("appendText", text);
        }
        noteEditorFragment.setArguments(arguments);
        fragmentTransaction.replace(R.id.bibleLayout, noteEditorFragment);
        fragmentTransaction.commit();
    }

    /**
     * Only acts while bibleLayout holds a BibleFragment. When the note editor is there the cast
     * fails, the exception is swallowed, and the stored reference and version stay as they were.
     */
    public final void saveCurrentPassage() {
        try {
            BibleFragment readerFragment = (BibleFragment) getFragmentManager().findFragmentById(R.id.bibleLayout);
            if (readerFragment != null) {
                this.reference = readerFragment.chapter.toReference();
                this.version = readerFragment.chapter.settings.name;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Choosing "notes" while the container is showing hides it and closes the keyboard, but the
     * next step makes it visible again in every case, so the container ends up visible for both
     * tabs. Any tab other than "notes" reopens the stored passage.
     */
    public final void selectTab(String tab) {
        this.tab = tab;
        if (tab.equals("notes") && this.passageContainer.getVisibility() == View.VISIBLE) {
            this.passageContainer.setVisibility(View.GONE);
            LanguageUtils.hideKeyboard(this);
        }
        this.passageContainer.setVisibility(View.VISIBLE);
        if (tab.equals("notes")) {
            showNotes("");
        } else {
            showPassage(this.reference);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_view);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        hideUnusedMenuItems(navigationView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.activity = this;
        this.progressBar = findViewById(R.id.progressBar);
        this.passageContainer = findViewById(R.id.bibleLayout);
        this.secondaryContainer = findViewById(R.id.ebookLayout);
        RelativeLayout mainContainer = findViewById(R.id.mainButtonContainer);
        this.leftButton = findViewById(R.id.prevButton);
        this.rightButton = findViewById(R.id.nextButton);
        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, and the exception that follows
        // sends the user to ResourcesList. finish does not leave this method, so the rest of
        // onCreate still runs with resourceID 0.
        try {
            this.resourceID = intent.getExtras().getLong("resourceID");
            this.part = intent.getExtras().getString("resourceRef");
            if (this.part == null) {
                this.part = "";
            }
        } catch (Exception e) {
            startActivity(new Intent(this.activity, ResourcesList.class));
            finish();
        }
        // If opening fails, db stays null, the query below throws inside its own catch, and the
        // type stays 0.
        DatabaseHelper dbHelper = new DatabaseHelper(this.activity);
        SQLiteDatabase db = null;
        try {
            dbHelper.openDatabase();
            dbHelper.close();
            db = dbHelper.getReadableDatabase();
        } catch (SQLException e) {
        }
        Cursor resourceTypeIDCursor = null;
        int resourceTypeIDValue = 0;
        try {
            try {
                // Looks up this resource's type; when no row matches, moveToFirst is false and the
                // value stays 0. The cursor is closed on both the normal and the failing path.
                resourceTypeIDCursor = db.rawQuery(StringUtils.concat(this.resourceID, "SELECT ResourceTypeID FROM resources WHERE ResourceID = "), null);
                if (resourceTypeIDCursor.moveToFirst()) {
                    resourceTypeIDValue = resourceTypeIDCursor.getInt(resourceTypeIDCursor.getColumnIndex("ResourceTypeID"));
                }
                if (resourceTypeIDCursor != null) {
                    try {
                        resourceTypeIDCursor.close();
                    } catch (Exception closeException) {
                        closeException.printStackTrace();
                    }
                }
            } catch (Exception queryException) {
                queryException.printStackTrace();
                if (resourceTypeIDCursor != null) {
                    try {
                        resourceTypeIDCursor.close();
                    } catch (Exception closeException) {
                        closeException.printStackTrace();
                    }
                }
            }
        } catch (Throwable throwable) {
            if (resourceTypeIDCursor != null) {
                try {
                    resourceTypeIDCursor.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
            throw throwable;
        }
        this.resourceTypeID = resourceTypeIDValue;
        dbHelper.close();
        // The bookmark store is keyed by the ID from Resource.queryResourceId; a saved position
        // supplies the starting reference and version.
        BookmarkStore bookmarkStore = new BookmarkStore(this.activity);
        bookmarkStore.loadBookmark(bookmarkStore.resourceId = Resource.queryResourceId(this.activity));
        Timestamp bookmark = bookmarkStore.position;
        if (bookmark != null) {
            this.reference = bookmark.label;
            this.version = bookmark.note;
        }
        // The preferred Bible version is read after the bookmark, so it replaces the bookmark's
        // version; an empty preference falls back to "kjv".
        this.version = PreferenceManager.getDefaultSharedPreferences(this.activity).getString("pref_bible_version", "");
        if (this.version.isEmpty()) {
            this.version = "kjv";
        }
        this.fragmentManager = getFragmentManager();
        // An EbookFragment is added first. The second transaction below replaces it with the
        // reader chosen for the resource type, so the ebook container ends up holding only that
        // one.
        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.ebookLayout, new EbookFragment());
        fragmentTransaction.commit();
        Bundle bundle = new Bundle();
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        bundle.putLong("resourceID", this.resourceID);
        bundle.putString("part", this.part);
        Fragment readerFragment;
        // Type 2 opens the PDF viewer with showTTS, 3 opens PlayerFragment and 4 opens video.
        // Any other value, including 0 from a failed lookup, opens an ebook.
        switch ((int) this.resourceTypeID) {
            case 2:
                readerFragment = new PdfViewerFragment();
                bundle.putBoolean("showTTS", true);
                break;
            case 3:
                readerFragment = new PlayerFragment();
                break;
            case 4:
                readerFragment = new VideoFragment();
                break;
            default:
                readerFragment = new EbookFragment();
                break;
        }
        readerFragment.setArguments(bundle);
        transaction.replace(R.id.ebookLayout, readerFragment);
        transaction.commit();
        this.progressBar.setVisibility(View.GONE);
        this.secondaryContainer.setVisibility(View.VISIBLE);
        // The previous and next buttons, their icons and the notes tab each give the same listener
        // class a different code, from 0 to 4.
        this.leftButton.setOnClickListener(new ResourceViewClickListener(this, 0));
        ImageView previousView = findViewById(R.id.prevText);
        previousView.setOnClickListener(new ResourceViewClickListener(this, 1));
        this.rightButton.setOnClickListener(new ResourceViewClickListener(this, 2));
        ImageView nextView = findViewById(R.id.nextText);
        nextView.setOnClickListener(new ResourceViewClickListener(this, 3));
        findViewById(R.id.notesTab).setOnClickListener(new ResourceViewClickListener(this, 4));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // This removes the extracted files under files/unzip recursively every time the activity
        // is destroyed. Failures are only logged.
        try {
            File fileDirectory = new File(getFilesDir().getPath() + File.separator + "unzip" + File.separator);
            if (fileDirectory.exists()) {
                FileUtils.deleteRecursively(fileDirectory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
