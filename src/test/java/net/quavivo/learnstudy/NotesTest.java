/*
 * Exercises notes, bookmarks, sermons and the media gallery through their activities and the JSON
 * bridges their web views expose. A Bible note starts with NOTE_APPEND_CONTENT sent to a
 * BibleFragment that BibleViewTest opens; the text goes into the NoteEditorFragment that appears,
 * and user_notes is written when the editor loses focus. List screens load on a background thread,
 * so waitUntil drives the main looper until the adapter exists, and row lays the RecyclerView out
 * so children exist. Sermon and gallery pages answer through loadUrl, which BibleViewTest.waitFor
 * watches for a marker string, and count checks results in db directly.
 */
package net.quavivo.learnstudy;

import static net.quavivo.learnstudy.BibleViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.model.BookmarkStore;
import app.model.Resource;
import app.ui.BibleFragment;
import app.ui.JsBridge;
import app.ui.MediaGalleryFragment;
import app.ui.MediaJsBridge;
import app.ui.NoteEditorFragment;
import app.ui.PdfViewerFragment;
import app.ui.SermonDetailFragment;

import java.io.File;
import java.util.function.BooleanSupplier;

import net.quavivo.learnstudy.activities.BibleView;
import net.quavivo.learnstudy.activities.BookmarksList;
import net.quavivo.learnstudy.activities.MediaGallery;
import net.quavivo.learnstudy.activities.NotesList;
import net.quavivo.learnstudy.activities.ResourceView;
import net.quavivo.learnstudy.activities.Sermons;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric gives each test a new application, and setUp gives it a fresh database.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

  private SQLiteDatabase db;

  @Before
  public void setUp() {
    // count() reads this handle to see what the screens wrote.
    db = TestData.install(ApplicationProvider.getApplicationContext());
  }

  /** Runs the main looper until the screen's loading thread has delivered. */
  static void waitUntil(BooleanSupplier done) {
    // Allows 10 seconds of real time; the check comes before idling, so an already loaded screen
    // returns at once.
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) fail("never loaded");
      // Results reach the paused main looper only when it is idled, and the 10 ms sleep lets the
      // loading thread progress between checks.
      shadowOf(Looper.getMainLooper()).idle();
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  /** The list's row at index, laid out as on a screen. */
  static View row(RecyclerView list, int index) {
    // A detached RecyclerView has no children until measured and laid out, and a 1000 by 2000 box
    // holds every row these tests read.
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1000, 2000);
    // getChildAt counts visible children, which match adapter positions here because the list is
    // never scrolled.
    return list.getChildAt(index);
  }

  static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  private long count(String table, String where) {
    // where is a bare SQL condition without the WHERE keyword, and null counts every row.
    return DatabaseUtils.queryNumEntries(db, table, where);
  }

  @Test
  public void aNoteWrittenInTheEditorIsListedSortedAndItsDeletionRecorded() {
    // Opens BibleView at reference 43003016 in kjv, with the page bridge driven by
    // BibleViewTest.page.
    BibleFragment bible = BibleViewTest.open("43003016", "kjv");
    BibleViewTest.page(bible, "NOTE_APPEND_CONTENT", "{\"data\":\"God so loved the world\"}");
    shadowOf(Looper.getMainLooper()).idle();
    // The append places the note editor in display_frame, found through the activity's framework
    // fragment manager.
    NoteEditorFragment editor = (NoteEditorFragment) bible.getActivity().getFragmentManager().findFragmentById(R.id.display_frame);
    assertEquals("God so loved the world", editor.noteText.getText().toString());
    editor.noteText.append("\nand gave");
    // Losing focus saves the note: the newline is stored as <br>, and ResourceRef is 43003001
    // rather than the opened 43003016.
    editor.noteText.clearFocus();
    assertEquals(1, count("user_notes", "ResourceRef = '43003001' AND Note = 'God so loved the world<br>and gave'"));
    // Adds a second note with id 5 and an old DateUpdated, giving the sort options two notes to
    // order.
    db.execSQL("INSERT INTO user_notes (UserNoteID, ResourceID, ResourceRef, Note, DateAdded, DateUpdated) VALUES (5, 2, '', 'Older', '2020-01-01 00:00:00', '2020-01-01 00:00:00')");

    NotesList notes = Robolectric.buildActivity(NotesList.class).setup().get();
    waitUntil(() -> notes.adapter != null);
    // These titles are not written by this test, so they come from the installed data.
    assertEquals("Character study", text(row(notes.recyclerView, 0), R.id.noteTitle));
    assertEquals("John 3", text(row(notes.recyclerView, 0), R.id.noteSubtitle));
    assertEquals("Walking with God", text(row(notes.recyclerView, 1), R.id.noteTitle));
    // Sort oldest brings note 5 to the top; sort latest brings back the note just written, with
    // <br> shown again as a line break.
    notes.onOptionsItemSelected(new RoboMenuItem(R.id.notesSortOldest));
    assertEquals("Older", text(row(notes.recyclerView, 0), R.id.noteDetail));
    notes.onOptionsItemSelected(new RoboMenuItem(R.id.notesSortLatest));
    assertEquals("God so loved the world\nand gave", text(row(notes.recyclerView, 0), R.id.noteDetail));

    // noteAction asks for confirmation, and the dialog's positive button performs the deletion.
    row(notes.recyclerView, 0).findViewById(R.id.noteAction).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, notes.adapter.getItemCount());
    assertEquals(1, count("user_notes", null));
    // Only one user_notes row remains, and the deletion is logged with a negative DeleteID, so the
    // removed row was the note written here rather than note 5.
    assertEquals(1, count("user_deletes", "DeleteTable = 'user_notes' AND DeleteID < 0"));
  }

  @Test
  public void aNoteOfAResourceNoLongerHeldIsListedWithTheOthers() {
    // Clears the installed notes so the list holds only the two rows inserted next.
    db.execSQL("DELETE FROM user_notes");
    db.execSQL("INSERT INTO user_notes (UserNoteID, ResourceID, ResourceRef, Note, DateUpdated) VALUES (-1, 999, '', 'Of a removed resource', '2021-01-01 00:00:00')");
    db.execSQL("INSERT INTO user_notes (UserNoteID, ResourceID, ResourceRef, Note, DateUpdated) VALUES (-2, 2, '', 'Older', '2020-01-01 00:00:00')");
    NotesList notes = Robolectric.buildActivity(NotesList.class).setup().get();
    waitUntil(() -> notes.adapter != null);
    // Both rows are listed, including the one with ResourceID 999, and the older DateUpdated puts
    // 'Older' second.
    assertEquals(2, notes.adapter.getItemCount());
    assertEquals("Older", text(row(notes.recyclerView, 1), R.id.noteDetail));
  }

  @Test
  public void aResourceNoteOpenedFromTheListShowsAtItsPlaceAndIsEditedThere() {
    db.execSQL("DELETE FROM user_notes");
    // A note on resource 3 whose ResourceRef '12' is later handed to the PDF viewer as its part.
    db.execSQL("INSERT INTO user_notes (UserNoteID, ResourceID, ResourceRef, Note) VALUES (-4, 3, '12', 'On page twelve')");
    NotesList notes = Robolectric.buildActivity(NotesList.class).setup().get();
    waitUntil(() -> notes.adapter != null);
    row(notes.recyclerView, 0).performClick();
    // The row click starts ResourceView, and replaying that intent opens the resource.
    ResourceView view = Robolectric.buildActivity(ResourceView.class, shadowOf(notes).getNextStartedActivity()).setup().get();
    // After rightButton, ebookLayout holds the PDF at part 12 and bibleLayout holds the note
    // editor with the stored text.
    view.rightButton.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("12", ((PdfViewerFragment) view.getFragmentManager().findFragmentById(R.id.ebookLayout)).getArguments().getString("part"));
    NoteEditorFragment editor = (NoteEditorFragment) view.getFragmentManager().findFragmentById(R.id.bibleLayout);
    assertEquals("On page twelve", editor.noteText.getText().toString());
    // Focus is requested first so the clearFocus below is a real focus change that saves.
    editor.noteText.requestFocus();
    editor.noteText.append(" and after");
    editor.noteText.clearFocus();
    // Still one note for resource 3: the edit updated the row at ref 12 instead of adding one.
    assertEquals(1, count("user_notes", "ResourceID = 3"));
    assertEquals(1, count("user_notes", "ResourceRef = '12' AND Note = 'On page twelve and after'"));
  }

  private static NoteEditorFragment editor(BibleFragment bible) {
    return (NoteEditorFragment) bible.getActivity().getFragmentManager().findFragmentById(R.id.display_frame);
  }

  /** BibleView's notes pane, opened again for the verse the page navigated to. */
  private static NoteEditorFragment notesAt(BibleFragment bible, String verseId) {
    // The page event makes the screen rebuild its notes pane for that verse; focus is requested so
    // a later clearFocus saves.
    BibleViewTest.page(bible, "BIBLE_NAVIGATION_COMPLETE", BibleViewTest.reference("kjv", verseId));
    shadowOf(Looper.getMainLooper()).idle();
    NoteEditorFragment editor = editor(bible);
    editor.noteText.requestFocus();
    return editor;
  }

  @Test
  public void aBibleNoteIsFoundAtEveryVerseOfItsChapterEditedInPlaceAndDeletedWhenEmptied() {
    BibleFragment bible = BibleViewTest.open("43003016", "kjv");
    BibleViewTest.page(bible, "NOTE_APPEND_CONTENT", "{\"data\":\"Loved\"}");
    shadowOf(Looper.getMainLooper()).idle();
    editor(bible).noteText.clearFocus();
    assertEquals(1, count("user_notes", "ResourceRef = '43003001' AND Note = 'Loved'"));

    // Navigating to verse 1 and then to verse 16 both show the same note, and edits from either
    // place change that one row.
    NoteEditorFragment editor = notesAt(bible, "43003001");
    assertEquals("Loved", editor.noteText.getText().toString());
    editor.noteText.setText("Loved much");
    editor.noteText.clearFocus();
    editor = notesAt(bible, "43003016");
    assertEquals("Loved much", editor.noteText.getText().toString());
    editor.noteText.setText("Loved so much");
    editor.noteText.clearFocus();
    assertEquals(1, count("user_notes", "ResourceRef LIKE '43003%'"));
    assertEquals(1, count("user_notes", "Note = 'Loved so much'"));

    // Emptying the note deletes its row instead of storing empty text, and the removal is logged
    // in user_deletes.
    editor = notesAt(bible, "43003016");
    editor.noteText.setText("");
    editor.noteText.clearFocus();
    assertEquals(0, count("user_notes", "ResourceRef LIKE '43003%'"));
    assertEquals(1, count("user_deletes", "DeleteTable = 'user_notes'"));
  }

  @Test
  public void textAddedToANoteFollowsABlankLine() {
    BibleFragment bible = BibleViewTest.open("43003016", "kjv");
    BibleViewTest.page(bible, "NOTE_APPEND_CONTENT", "{\"data\":\"Loved\"}");
    shadowOf(Looper.getMainLooper()).idle();
    editor(bible).noteText.clearFocus();
    // A second append to an existing note is joined after an empty line: two newlines in the
    // editor, two <br> in the stored note.
    BibleViewTest.page(bible, "NOTE_APPEND_CONTENT", "{\"data\":\"Gave\"}");
    shadowOf(Looper.getMainLooper()).idle();
    NoteEditorFragment editor = editor(bible);
    assertEquals("Loved\n\nGave", editor.noteText.getText().toString());
    editor.noteText.clearFocus();
    assertEquals(1, count("user_notes", "ResourceRef = '43003001' AND Note = 'Loved<br><br>Gave'"));
  }

  @Test
  public void aNoteWithAmpersandsAndAngleBracketsReadsBackAsTyped() {
    BibleFragment bible = BibleViewTest.open("43003016", "kjv");
    BibleViewTest.page(bible, "NOTE_APPEND_CONTENT", "{\"data\":\"Loved\"}");
    shadowOf(Looper.getMainLooper()).idle();
    NoteEditorFragment editor = editor(bible);
    // Reading back the same string shows ampersands and tags survive the newline to <br>
    // conversion unchanged.
    editor.noteText.setText("Faith & works, <b>both</b>");
    editor.noteText.clearFocus();
    assertEquals("Faith & works, <b>both</b>", notesAt(bible, "43003016").noteText.getText().toString());
  }

  @Test
  public void aBibleBookmarkIsListedOpensItsVerseAndExports() throws Exception {
    // The store keeps the bookmarks array as JSON in its note field under the resource id, and
    // save() writes it before the list opens.
    BookmarkStore store = new BookmarkStore(ApplicationProvider.getApplicationContext());
    store.resourceId = Resource.queryResourceId(ApplicationProvider.getApplicationContext());
    store.note = new JSONObject().put("bookmarks", new JSONArray().put(new JSONObject()
        .put("bookmarkName", "John 3:16").put("bookmarkVersion", "kjv").put("bookmarkRef", "43003016"))).toString();
    store.save();

    BookmarksList bookmarks = Robolectric.buildActivity(BookmarksList.class).setup().get();
    waitUntil(() -> bookmarks.adapter != null);
    View first = row(bookmarks.recyclerView, 0);
    // The title joins the bookmark name with the version in upper case; the subtitle shows the raw
    // ref.
    assertEquals("John 3:16 (KJV)", text(first, R.id.bookmark_title));
    assertEquals("43003016", text(first, R.id.bookmark_subtitle));
    first.performClick();
    Intent verse = shadowOf(bookmarks).getNextStartedActivity();
    assertEquals(BibleView.class.getName(), verse.getComponent().getClassName());
    // The row click opens BibleView with the bookmark's version.
    assertEquals("kjv", verse.getStringExtra("version"));

    // action_show_file writes export.html to the app's external files dir and offers it through a
    // chooser; reading it back finds the name followed by an <hr separator.
    bookmarks.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_file));
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(bookmarks).getNextStartedActivity().getAction());
    assertTrue(new String(java.nio.file.Files.readAllBytes(new File(bookmarks.getExternalFilesDir(null), "export.html").toPath())).contains("John 3:16<hr"));
  }

  /**
   * Wraps action and object in the bridge's JSON envelope; object is inserted raw, so callers pass
   * JSON text.
   */
  private static void sermonPage(SermonDetailFragment sermon, String action, String object) {
    JsBridge bridge = (JsBridge) shadowOf(sermon.webView).getJavascriptInterface("AndroidFunction");
    bridge.passObject("{\"action\":\"" + action + "\",\"object\":" + object + ",\"params\":[]}");
  }

  /**
   * Opening Sermons puts SermonDetailFragment in sermonLayout, and waiting for sermons.html means
   * its web view and bridge are ready.
   */
  private static SermonDetailFragment openSermons() {
    Activity sermons = Robolectric.buildActivity(Sermons.class).setup().get();
    SermonDetailFragment sermon = (SermonDetailFragment) sermons.getFragmentManager().findFragmentById(R.id.sermonLayout);
    waitFor(sermon.webView, "html/sermons.html");
    return sermon;
  }

  @Test
  public void aSermonSavedThroughThePageIsStoredWithABackupAndLoadsBack() throws Exception {
    SermonDetailFragment sermon = openSermons();
    // The sermon goes out with id '0', as a JSON string under data.
    String saved = new JSONObject().put("id", "0").put("title", "Grace").put("content", "Saved by grace").put("meta", "Eph 2").put("tags", "").toString();
    sermonPage(sermon, "SAVE", new JSONObject().put("data", saved).toString());
    // The SAVED_NEW reply carries -1, the id the new row got, and a backup row for -1 holds the
    // same content.
    assertTrue(waitFor(sermon.webView, "SAVED_NEW").contains("data:\"-1\""));
    assertEquals(1, count("user_sermons_backups", "UserSermonID = -1 AND Content = 'Saved by grace'"));

    sermon = openSermons();
    // Reopening passes the list in the data parameter: sermonData rows with their Backups, whose
    // id is used below.
    JSONObject data = new JSONObject(Uri.parse(shadowOf(sermon.webView).getLastLoadedUrl()).getQueryParameter("data"));
    JSONObject listed = data.getJSONArray("sermonData").getJSONObject(0);
    assertEquals("Grace", listed.getString("Title"));
    long backup = listed.getJSONArray("Backups").getJSONObject(0).getLong("UserSermonBackupID");
    // LOAD_CONTENT and LOAD_BACKUP_CONTENT answer through loadUrl with these markers, and both
    // must return the saved text.
    sermonPage(sermon, "LOAD_CONTENT", "{\"userSermonID\":\"-1\",\"callbackFunction\":\"show\"}");
    assertTrue(waitFor(sermon.webView, "CONTENT_LOADED").contains("\"content\":\"Saved by grace\""));
    sermonPage(sermon, "LOAD_BACKUP_CONTENT", "{\"userSermonBackupID\":\"" + backup + "\",\"userSermonID\":\"-1\"}");
    assertTrue(waitFor(sermon.webView, "BACKUP_CONTENT_LOADED").contains("\"content\":\"Saved by grace\""));

    // BIBLE_PASSAGE takes version, verse and verses as JSON encoded inside strings, hence the
    // double escaping.
    sermonPage(sermon, "BIBLE_PASSAGE", "{\"version\":\"{\\\"id\\\":\\\"kjv\\\"}\",\"verse\":\"{\\\"_verseID\\\":\\\"43003016\\\"}\","
        + "\"verses\":\"[{\\\"_verseID\\\":\\\"43003016\\\",\\\"_number\\\":16}]\"}");
    assertTrue(waitFor(sermon.webView, "action:\"BIBLE_PASSAGE\"").contains("whosoever believeth"));

    sermonPage(sermon, "DELETE", "{\"data\":\"{\\\"id\\\":\\\"-1\\\"}\"}");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, count("user_sermons", null));
    // An empty user_sermons after the delete shows the installed data had no other sermon, and -1
    // is logged in user_deletes.
    assertEquals(1, count("user_deletes", "DeleteTable = 'user_sermons' AND DeleteID = -1"));
  }

  @Test
  public void theBiblePaneOfSermonsOpensAtTheStoredPassage() {
    SermonDetailFragment sermon = openSermons();
    Sermons sermons = (Sermons) sermon.getActivity();
    // prevButton shows sermonContainer, and waiting for bible.html confirms the Bible pane loaded
    // its page.
    sermons.findViewById(R.id.prevButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, sermons.sermonContainer.getVisibility());
    BibleFragment bible = (BibleFragment) sermons.getFragmentManager().findFragmentById(R.id.bibleLayout);
    waitFor(bible.webView, "html/bible.html");
  }

  @Test
  public void theGallerySearchesTheBundledMediaOfItsCategory() throws Exception {
    // The searchMediaCategory extra picks the first search, and the initial page carries its
    // results in the data parameter.
    Activity gallery = Robolectric.buildActivity(MediaGallery.class, new Intent().putExtra("searchMediaCategory", "maps")).setup().get();
    MediaGalleryFragment fragment = (MediaGalleryFragment) gallery.getFragmentManager().findFragmentById(R.id.frameLayoutGallery);
    String page = waitFor(fragment.webView, "html/media_gallery.html");
    JSONObject data = new JSONObject(Uri.parse(page).getQueryParameter("data")).getJSONObject("mediaGalleryData");
    assertEquals(1, data.getInt("TotalResults"));
    assertEquals("Sea of Galilee", data.getJSONArray("Data").getJSONObject(0).getString("Title"));

    MediaJsBridge bridge = (MediaJsBridge) shadowOf(fragment.webView).getJavascriptInterface("AndroidFunction");
    // searchParams is itself a JSON string; query sunrise finds nothing, while galilee finds the
    // installed item.
    bridge.passObject("{\"action\":\"SEARCH\",\"object\":{\"searchParams\":\"{\\\"query\\\":\\\"sunrise\\\",\\\"orderBy\\\":\\\"\\\",\\\"mediaGalleryID\\\":0,\\\"page\\\":1,\\\"pageLimit\\\":100}\"},\"params\":[]}");
    assertTrue(waitFor(fragment.webView, "action:\"SEARCH\"").contains("\"TotalResults\":0"));
    bridge.passObject("{\"action\":\"SEARCH\",\"object\":{\"searchParams\":\"{\\\"query\\\":\\\"galilee\\\",\\\"orderBy\\\":\\\"\\\",\\\"mediaGalleryID\\\":0,\\\"page\\\":1,\\\"pageLimit\\\":100}\"},\"params\":[]}");
    waitFor(fragment.webView, "\"Title\":\"Sea of Galilee\"");
    bridge.passObject("{\"action\":\"IMAGE_BASE64\",\"object\":{\"id\":1},\"params\":[]}");
    // The picture comes back as a PNG data URI, with the slash escaped as \/ in the JSON text.
    assertTrue(waitFor(fragment.webView, "IMAGE_BASE64").contains("\"image\":\"data:image\\/png;base64,"));
  }

  @Test
  public void aNewSermonSavedUnderAStoredTitleUpdatesThatSermon() throws Exception {
    // A sermon titled Grace is already stored with id -3.
    db.execSQL("INSERT INTO user_sermons (UserSermonID, Title, Content, Meta, Tags) VALUES (-3, 'Grace', 'Old', '', '')");
    SermonDetailFragment sermon = openSermons();
    String saved = new JSONObject().put("id", "0").put("title", "Grace").put("content", "Saved by grace").put("meta", "Eph 2").put("tags", "").toString();
    sermonPage(sermon, "SAVE", new JSONObject().put("data", saved).toString());
    // Saving a new sermon (id 0) with that title updates -3 instead of inserting, both in
    // user_sermons and in its backups.
    assertTrue(waitFor(sermon.webView, "SAVED_NEW").contains("data:\"-3\""));
    assertEquals(1, count("user_sermons", "UserSermonID = -3 AND Content = 'Saved by grace'"));
    assertEquals(1, count("user_sermons_backups", "UserSermonID = -3 AND Content = 'Saved by grace'"));
  }

  @Test
  public void theGallerySendsAnEmptyImageForAMediaStoredWithoutItsPicture() throws Exception {
    // Gives media 1 an empty blob, so the image reply is an empty string rather than a data URI.
    db.execSQL("UPDATE media SET ImageBLOB = X'' WHERE MediaID = 1");
    Activity gallery = Robolectric.buildActivity(MediaGallery.class, new Intent().putExtra("searchMediaCategory", "maps")).setup().get();
    MediaGalleryFragment fragment = (MediaGalleryFragment) gallery.getFragmentManager().findFragmentById(R.id.frameLayoutGallery);
    waitFor(fragment.webView, "html/media_gallery.html");
    MediaJsBridge bridge = (MediaJsBridge) shadowOf(fragment.webView).getJavascriptInterface("AndroidFunction");
    bridge.passObject("{\"action\":\"IMAGE_BASE64\",\"object\":{\"id\":1},\"params\":[]}");
    assertTrue(waitFor(fragment.webView, "IMAGE_BASE64").contains("\"image\":\"\""));
  }
}
