/*
 * Drives the resource library and its readers under Robolectric against the test database from
 * TestData, checking the database, the screens started and what the pages are sent. Library tests
 * open ResourcesList through library(), talk to its page as the page's script would through page()
 * or search(), and read the replies. Reader tests open ResourceView for a resource ID through
 * reader() and check the fragment it holds. Work the app finishes later is waited for with
 * await(), which also runs the main looper. tearDown stops any BackendServer a test started and
 * closes the database.
 */
package net.quavivo.learnstudy;

import static net.quavivo.learnstudy.BibleViewTest.pageData;
import static net.quavivo.learnstudy.BibleViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bible.db.DatabaseHelper;
import app.ui.BibleFragment;
import app.ui.BookFragment;
import app.ui.EbookFragment;
import app.ui.EbookJsBridge;
import app.ui.NoteEditorFragment;
import app.ui.ObjectBridge;
import app.ui.PdfViewerFragment;
import app.ui.ResourcesFragment;
import app.ui.VideoFragment;
import app.ui.VideoSeekWebViewClient;
import app.ui.ViewJsBridge;
import net.quavivo.learnstudy.activities.PlanAction;
import net.quavivo.learnstudy.activities.ResourceView;
import net.quavivo.learnstudy.activities.ResourcesList;
import net.quavivo.learnstudy.activities.Sync;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubs.BackendServer;

/** The resource library (ResourcesList) and its readers (ResourceView, PlanAction's book). */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
  private Context context;
  /**
   * The database from setUp: tests seed it with execSQL, count() reads it and tearDown closes it.
   */
  private SQLiteDatabase db;
  /**
   * Set only by the test that starts a BackendServer, so tearDown stops it only when non-null.
   */
  private BackendServer server;

  @Before
  public void setUp() {
    context = ApplicationProvider.getApplicationContext();
    // Installs the test data with a user and keeps the open database that every test seeds and
    // queries.
    db = TestData.installWithUser(context, "2099-12-31 00:00:00");
    // the app's test-server setting: downloads go to pref_server_debug
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_sync_internet", false)
        .putString("pref_server_debug", "127.0.0.1:1/").commit();
  }

  @After
  public void tearDown() {
    // Null unless a test started a server, so this check keeps the other tests' teardown from
    // failing.
    if (server != null) server.stop();
    db.close();
  }

  /**
   * Polls the condition every 10 ms for up to 10 seconds and idles the main looper each round, so
   * posted work and callbacks can run; once the deadline passes the test fails with "timed out".
   */
  static void await(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) fail("timed out");
      shadowOf(Looper.getMainLooper()).idle();
      // await declares no checked exception, so an interrupt ends the test as a RuntimeException.
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  /**
   * Opens the library screen with the given extras through create, start and resume, and takes the
   * ResourcesFragment in main_container. It returns once the WebView has been pointed at
   * html/resources.html, so the page data is there to read.
   */
  static ResourcesFragment library(Intent intent) {
    ResourcesList list = Robolectric.buildActivity(ResourcesList.class, intent).setup().get();
    ResourcesFragment library = (ResourcesFragment) list.getFragmentManager().findFragmentById(R.id.main_container);
    waitFor(library.webView, "html/resources.html");
    return library;
  }

  private static void page(ResourcesFragment library, String action, String object) {
    // The fragment's WebView has an ObjectBridge registered under the name the page's script uses;
    // calling it directly sends the same JSON message a tap on the page would.
    ObjectBridge bridge = (ObjectBridge) shadowOf(library.webView).getJavascriptInterface("AndroidFunction");
    // object is spliced in raw, so callers must pass valid JSON text; params is empty in every
    // message sent from here.
    bridge.passObject("{\"action\":\"" + action + "\",\"object\":" + object + ",\"params\":[]}");
  }

  /**
   * Opens ResourceView for one resource ID, idles the main looper once and returns the fragment in
   * ebookLayout, cast to the type the caller assigns. A type that doesn't match fails with
   * ClassCastException in the caller. The fragment may still be building its WebView, so tests
   * await it.
   */
  @SuppressWarnings("unchecked")
  static <T extends Fragment> T reader(long resourceId) {
    ResourceView view = Robolectric.buildActivity(ResourceView.class, new Intent().putExtra("resourceID", resourceId)).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return (T) view.getFragmentManager().findFragmentById(R.id.ebookLayout);
  }

  private long count(String sql) {
    return DatabaseUtils.longForQuery(db, sql, null);
  }

  /** A search as the page sends it; the answers the page is sent are collected. */
  static List<String> search(ResourcesFragment library, String query, long categoryID) {
    List<String> sent = new ArrayList<>();
    // The object holds searchParams as a JSON string, so its quotes are escaped twice: \\\" in
    // Java becomes \" in the message and a plain quote once the inner string is parsed. query goes
    // in unescaped, so it must contain no quote or backslash; every filter is zero or empty, page
    // 1 with 20 per page.
    page(library, "SEARCH", "{\"searchParams\":\"{\\\"query\\\":\\\"" + query + "\\\",\\\"typeID\\\":0,\\\"categoryID\\\":" + categoryID + ",\\\"authorID\\\":0,"
        + "\\\"publisherID\\\":0,\\\"dateFrom\\\":\\\"\\\",\\\"dateTo\\\":\\\"\\\",\\\"onlyDownload\\\":0,\\\"onlyToDownload\\\":0,"
        + "\\\"onlyUserLanguages\\\":-1,\\\"orderBy\\\":\\\"\\\",\\\"resourceID\\\":0,\\\"page\\\":1,\\\"pageLimit\\\":20}\"}");
    // The WebView is swapped only after SEARCH was passed, so this catches the answers the
    // fragment sends afterwards through its webView field. loadUrl records each URL instead of
    // loading it, and callers await the list growing.
    library.webView = new WebView(library.getActivity()) {
      @Override
      public void loadUrl(String url) {
        sent.add(url);
      }
    };
    return sent;
  }

  @Test
  public void aSearchListsTheBundledResourcesWithTheirCovers() throws Exception {
    // A favourite for resource 7, so the favourites list in the page data has one entry to check.
    db.execSQL("INSERT INTO user_favourites (UserFavouriteID, ResourceID) VALUES (-1, 7)");
    // The searchQuery and anchor extras come back in the page data as searchParams.query and
    // anchor, with viewSearch set.
    ResourcesFragment library = library(new Intent().putExtra("searchQuery", "#guide").putExtra("anchor", "Favourites"));
    JSONObject data = pageData(library.webView);
    JSONObject favourite = data.getJSONObject("favouritesData").getJSONArray("Data").getJSONObject(0);
    assertEquals("Introduction Video", favourite.getString("Title"));
    assertTrue(favourite.getString("Image").startsWith("data:image/png;base64,"));
    assertTrue(data.getBoolean("viewSearch"));
    assertEquals("#guide", data.getJSONObject("searchParams").getString("query"));
    assertEquals("Favourites", data.getString("anchor"));
    assertTrue(data.getJSONObject("autoCompleteData").toString().contains("Getting Started"));

    // An empty query in category 0 lists all eight resources. The page gets one SEARCH answer plus
    // one IMAGE_RESOURCE answer per cover, 1 + 8 = 9 URLs.
    List<String> sent = search(library, "", 0);
    await(() -> sent.size() == 9);
    // TotalResults arrives as the string "8", not as a number.
    assertTrue(sent.get(0).contains("action:\"SEARCH\"") && sent.get(0).contains("\"TotalResults\":\"8\""));
    for (String title : new String[] {"Getting Started", "Reading Plan Guide", "Psalm 23 (Audio)", "The Creation"}) {
      assertTrue(title, sent.get(0).contains("\"Title\":\"" + title + "\""));
    }
    assertTrue(sent.get(8).contains("IMAGE_RESOURCE") && sent.get(8).contains("data:image/png;base64,"));
    // Searches made from the page leave no 'search' row in user_activities.
    assertEquals(0, count("SELECT COUNT(*) FROM user_activities WHERE ActivityType = 'search'"));
  }

  @Test
  public void aTagSearchListsTheResourcesWithThatTag() {
    ResourcesFragment library = library(new Intent());
    List<String> sent = search(library, "#guide", 0);
    await(() -> !sent.isEmpty());
    // Two resources carry the #guide tag, so TotalResults is "2". The later wait for 3 URLs is
    // this answer plus their two covers.
    assertTrue(sent.get(0).contains("\"TotalResults\":\"2\""));
    assertTrue(sent.get(0).contains("\"Title\":\"Getting Started\"") && sent.get(0).contains("\"Title\":\"Reading Plan Guide\""));
    await(() -> sent.size() == 3); // and their covers
  }

  @Test
  public void aSearchListsAResourceWhoseSyncedAuthorAndPublisherHaveNoImage() {
    // as a sync stores them: the server sends no image for either
    db.execSQL("INSERT INTO authors (AuthorID, Name) VALUES (2, 'Guest Writers')");
    db.execSQL("INSERT INTO publishers (PublisherID, Name) VALUES (2, 'Guest Press')");
    // Resource 1 now points at the author and publisher that have no image; the search must still
    // return it.
    db.execSQL("UPDATE resources SET AuthorID = 2, PublisherID = 2 WHERE ResourceID = 1");
    List<String> sent = search(library(new Intent()), "Getting Started", 0);
    await(() -> !sent.isEmpty());
    assertTrue(sent.get(0).contains("\"Title\":\"Getting Started\""));
  }

  @Test
  public void theSuggestionsListACategorySyncedWithNoImageAndTheRowsAfterIt() throws Exception {
    // as a sync stores it: the server sends no image for the category
    db.execSQL("UPDATE resource_categories SET ImageBLOB = NULL WHERE ResourceCategoryID = 1");
    // The suggestions must still hold the category with no image and the resource row that follows
    // it.
    String suggestions = pageData(library(new Intent()).webView).getJSONObject("autoCompleteData").toString();
    assertTrue(suggestions.contains("\"Name\":\"Bible Study\""));
    assertTrue(suggestions.contains("\"Name\":\"Getting Started\""));
  }

  @Test
  public void thePageOpensMarksForDownloadAndFavouritesAResource() {
    ResourcesFragment library = library(new Intent());
    // Four page actions in a row: open resource 3, mark resource 4 for download, favourite
    // resource 7, start a sync. A single idle then runs whatever they posted.
    page(library, "OPEN_RESOURCE", "{\"id\":3,\"typeID\":2}");
    page(library, "TODOWNLOAD_RESOURCE", "{\"id\":4}");
    page(library, "FAVOURITE_INSERT", "{\"id\":7}");
    page(library, "SYNC", "{}");
    shadowOf(Looper.getMainLooper()).idle();

    // the latest screen first
    assertEquals(Sync.class.getName(), shadowOf(library.getActivity()).getNextStartedActivity().getComponent().getClassName());
    // The second pop is the older start: the reader for resource 3 that OPEN_RESOURCE asked for.
    Intent opened = shadowOf(library.getActivity()).getNextStartedActivity();
    assertEquals(ResourceView.class.getName(), opened.getComponent().getClassName());
    assertEquals(3, opened.getLongExtra("resourceID", 0));
    assertEquals(-1, count("SELECT ToDownload FROM resources WHERE ResourceID = 4"));
    assertEquals(1, count("SELECT COUNT(*) FROM user_favourites WHERE ResourceID = 7"));
  }

  @Test
  public void aBundledEbookIsUnzippedAndShownInTheEbookPage() throws Exception {
    // Resource 1 is a bundled e-book; the fragment's WebView is not there at once, so it is
    // awaited before waitFor.
    EbookFragment ebook = reader(1);
    await(() -> ebook.webView != null);
    String url = waitFor(ebook.webView, "html/ebook.html");
    // getUnzipPath is the folder that holds the extracted book, so reading.html existing there
    // shows the unzip ran.
    String dir = ebook.resource.getUnzipPath();
    assertTrue(new File(dir, "reading.html").exists());
    JSONObject book = new JSONArray(Uri.parse(url).getQueryParameter("data")).getJSONObject(0);
    assertEquals("Getting Started", book.getString("title"));
    assertEquals("file://" + dir, book.getString("tocsUri"));

    // the page saves its place and reading time when the app pauses; a Bible reference opens the Bible pane
    EbookJsBridge bridge = (EbookJsBridge) shadowOf(ebook.webView).getJavascriptInterface("AndroidFunction");
    // USERDATA_SAVE's data string is stored unchanged as the Note of the resource's user_bookmarks
    // row.
    bridge.passObject("{\"action\":\"USERDATA_SAVE\",\"object\":{\"data\":\"{\\\"place\\\":{\\\"href\\\":\\\"notes.html\\\"}}\"},\"params\":[]}");
    // The entry in places becomes a user_activities row of type 'place' that keeps its
    // resourceRef.
    bridge.passObject("{\"action\":\"ACTIVITIES_SAVE\",\"object\":{\"data\":\"{\\\"places\\\":[{\\\"resourceRef\\\":\\\"notes.html\\\","
        + "\\\"dateActivityStart\\\":\\\"2024-01-01 10:00:00\\\",\\\"dateActivityEnd\\\":\\\"2024-01-01 10:05:00\\\"}]}\"},\"params\":[]}");
    // BIBLE_REF hands the verse ID to a BibleFragment as its ref argument and makes the passage
    // pane visible.
    bridge.passObject("{\"action\":\"BIBLE_REF\",\"object\":{\"data\":{\"bibleReference\":{\"verse\":{\"_verseID\":\"43003016\"}}}},\"params\":[]}");
    // Lets the fragment transaction and the saves that the bridge posted run before the checks
    // read them.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("{\"place\":{\"href\":\"notes.html\"}}",
        DatabaseUtils.stringForQuery(db, "SELECT Note FROM user_bookmarks WHERE ResourceID = 1", null));
    assertEquals(1, count("SELECT COUNT(*) FROM user_activities WHERE ResourceID = 1 AND ActivityType = 'place' AND ResourceRef = 'notes.html'"));
    ResourceView view = (ResourceView) ebook.getActivity();
    assertTrue(view.getFragmentManager().findFragmentById(R.id.bibleLayout) instanceof BibleFragment);
    assertEquals("43003016", view.getFragmentManager().findFragmentById(R.id.bibleLayout).getArguments().getString("ref"));
    assertEquals(View.VISIBLE, view.passageContainer.getVisibility());
  }

  @Test
  public void anEbookPartThatIsNotInTheBookShowsTheNoFilePage() {
    // resourceRef names a part the book lacks, so the reader loads the error_noFile text instead
    // and hides its progress bar.
    ResourceView view = Robolectric.buildActivity(ResourceView.class,
        new Intent().putExtra("resourceID", 1L).putExtra("resourceRef", "missing.html")).setup().get();
    EbookFragment ebook = (EbookFragment) view.getFragmentManager().findFragmentById(R.id.ebookLayout);
    await(() -> ebook.webView != null);
    assertEquals(context.getString(R.string.error_noFile), shadowOf(ebook.webView).getLastLoadDataWithBaseURL().data);
    assertEquals(View.GONE, ebook.progressBar.getVisibility());
  }

  @Test
  public void closingAReaderDeletesTheExtractedBookButNoOtherFile() throws Exception {
    // A file outside the book's folder that must survive the reader's cleanup. createNewFile
    // returns false if the file is already there, which would fail the test.
    File kept = new File(context.getFilesDir(), "kept.json");
    assertTrue(kept.createNewFile());
    ActivityController<ResourceView> view = Robolectric.buildActivity(ResourceView.class, new Intent().putExtra("resourceID", 1L)).setup();
    EbookFragment ebook = (EbookFragment) view.get().getFragmentManager().findFragmentById(R.id.ebookLayout);
    await(() -> ebook.webView != null);
    File dir = new File(ebook.resource.getUnzipPath());
    assertTrue(dir.exists());
    // Ending the activity through pause, stop and destroy removes the unzip folder but leaves
    // kept.json.
    view.pause().stop().destroy();
    assertFalse(dir.exists());
    assertTrue(kept.exists());
  }

  @Test
  public void aBundledPdfIsStreamedIntoThePdfViewer() {
    // Resource 3 is a bundled PDF. It is copied to 3.pdf in the unzip folder, and its uri is that
    // path; getUnzipPath ends in a separator, so the two strings join directly.
    PdfViewerFragment pdf = reader(3);
    waitFor(pdf.webView, "javascript/pdf.js/web/viewer.html");
    assertTrue(new File(pdf.resource.getUnzipPath(), "3.pdf").exists());
    assertEquals(pdf.resource.getUnzipPath() + "3.pdf", pdf.resource.uri.toString());
    // Robolectric's WebView never finishes a page by itself, so onPageFinished is called by hand.
    // The client then loads script that calls PDFViewerApplication.open.
    shadowOf(pdf.webView).getWebViewClient().onPageFinished(pdf.webView, shadowOf(pdf.webView).getLastLoadedUrl());
    assertTrue(shadowOf(pdf.webView).getLastLoadedUrl().contains("window.PDFViewerApplication.open(url)"));

    // the notes pane opens beside the reader
    ResourceView view = (ResourceView) pdf.getActivity();
    // The right button puts a NoteEditorFragment in bibleLayout, the same pane a Bible reference
    // uses, and shows it.
    view.rightButton.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(view.getFragmentManager().findFragmentById(R.id.bibleLayout) instanceof NoteEditorFragment);
    assertEquals(View.VISIBLE, view.passageContainer.getVisibility());
  }

  @Test
  public void aBundledVideoPlaysItsUnzippedFileAndItsButtonMarksAFavourite() {
    // Resource 7 is a bundled video. Its page is loaded as data, so the wait is on the last
    // loadDataWithBaseURL.
    VideoFragment video = reader(7);
    await(() -> shadowOf(video.webView).getLastLoadDataWithBaseURL() != null);
    File file = new File(video.resource.getUnzipPath(), "7.mp4");
    assertTrue(file.exists());
    assertTrue(shadowOf(video.webView).getLastLoadDataWithBaseURL().data.contains("<source src=\"file://" + file.getPath() + "\""));
    video.primaryFab.performClick();
    assertEquals(1, count("SELECT COUNT(*) FROM user_favourites WHERE ResourceID = 7"));

    // on pause the page reports the playing time; the next opening starts there
    ViewJsBridge bridge = (ViewJsBridge) shadowOf(video.webView).getJavascriptInterface("AndroidFunction");
    // The page reports 12000 as the playing time. Reopening the video must give a
    // VideoSeekWebViewClient whose videoTime is 12.0, so the stored 12000 comes back as 12.0.
    bridge.passObject("{\"action\":\"USERDATA_SAVE\",\"object\":{\"data\":12000},\"params\":[]}");
    shadowOf(Looper.getMainLooper()).idle();
    VideoFragment again = reader(7);
    await(() -> shadowOf(again.webView).getWebViewClient() instanceof VideoSeekWebViewClient);
    assertEquals(12.0, ((VideoSeekWebViewClient) shadowOf(again.webView).getWebViewClient()).videoTime, 0);
  }

  @Test
  public void aPlanSessionShowsTheBookWithItsScriptsTextSizeAndCitation() {
    // A session numbered 4 for plan 1 that shows resource 1, with an empty Part.
    db.execSQL("INSERT INTO plan_sessions (PlanSessionsID, PlanID, SessionNumber, Ordered, ResourceID, Part, Title, Note)"
        + " VALUES (4, 1, 4, 1, 1, '', 'Getting Started', '')");
    PlanAction action = Robolectric.buildActivity(PlanAction.class,
        new Intent().putExtra("planSessionsID", 4L).putExtra("planID", 1L)).setup().get();
    // The BookFragment and its WebView only appear after the activity's own work, so both are
    // awaited.
    await(() -> action.getFragmentManager().findFragmentById(R.id.readerFrame) instanceof BookFragment
        && ((BookFragment) action.getFragmentManager().findFragmentById(R.id.readerFrame)).webView != null);
    BookFragment book = (BookFragment) action.getFragmentManager().findFragmentById(R.id.readerFrame);
    String url = waitFor(book.webView, "reading.html");
    assertEquals("file:///" + book.resource.getUnzipPath() + "reading.html", url);
    // As with the PDF reader, the end of the page load is signalled by hand. The client answers by
    // loading the stylesheet and scripts that the next check looks for.
    shadowOf(book.webView).getWebViewClient().onPageFinished(book.webView, url);
    String script = shadowOf(book.webView).getLastLoadedUrl();
    assertTrue(script.contains("styles/ebook.css") && script.contains("javascript/jquery.min.js") && script.contains("class_bible.min.js"));

    // One larger-text step sets the text zoom to 110.
    book.onOptionsItemSelected(new RoboMenuItem(R.id.menu_largerText));
    assertEquals(110, book.webView.getSettings().getTextZoom());
    // The citation dialog's message is the title followed by the type in brackets.
    book.onOptionsItemSelected(new RoboMenuItem(R.id.menu_citation));
    TextView citation = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
    assertEquals("Getting Started (E-book)", citation.getText().toString());
  }

  @Test
  public void aServerEbookIsDownloadedFromTheStandInAndUnzipped() {
    server = BackendServer.start();
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("pref_server_debug", server.baseUrl().substring("http://".length())).commit();
    EbookFragment ebook = reader(2);
    await(() -> ebook.webView != null);
    waitFor(ebook.webView, "html/ebook.html");
    File dir = new File(ebook.resource.getUnzipPath());
    assertTrue(new File(dir, "toc.ncx").exists() && new File(dir, "day1.html").exists());
    // The downloaded 2.zip must not remain in the files folder; only the unzip folder is kept.
    assertFalse(new File(context.getFilesDir(), "2.zip").exists());
  }

  @Test
  public void aResourceNotOnTheDeviceIsMarkedForDownloadAndSynced() {
    // A FileLocation of '2' with no file behind it makes the reader show the not-ready text and a
    // retry button.
    db.execSQL("UPDATE resources SET FileLocation = '2' WHERE ResourceID = 2");
    EbookFragment ebook = reader(2);
    assertEquals("Walking with God is not ready yet.", ebook.statusText.getText().toString());
    ebook.retryButton.performClick();
    assertEquals(-1, count("SELECT ToDownload FROM resources WHERE ResourceID = 2"));
    assertEquals(Sync.class.getName(), shadowOf(ebook.getActivity()).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aServerPdfWithNoServerShowsTheDownloadError() {
    PdfViewerFragment pdf = reader(4);
    await(() -> pdf.loadingBar.getVisibility() == View.GONE);
    assertEquals(View.VISIBLE, pdf.messageView.getVisibility());
    assertFalse(pdf.messageView.getText().toString().isEmpty());
    // After the failure no viewer URL has been loaded and no 4.pdf is left behind.
    assertNull(shadowOf(pdf.webView).getLastLoadedUrl());
    assertFalse(new File(pdf.resource.getUnzipPath(), "4.pdf").exists());
  }

  @Test
  public void aPdfWhoseLocationIsALinkIsTakenFromTheResourcesFolderOffline() throws Exception {
    // The location is a link to the unreachable address, but a copy sits in LearnStudy/resources
    // on external storage. The reader must take that copy, ending with the same 3.pdf in the unzip
    // folder.
    db.execSQL("UPDATE resources SET FileLocation = 'http://127.0.0.1:1/3.pdf' WHERE ResourceID = 3");
    File stored = new File(Environment.getExternalStorageDirectory(), "LearnStudy/resources/3.pdf");
    // The folders may not exist yet on the test's external storage.
    stored.getParentFile().mkdirs();
    // Only a PDF header is written, since the check is on where the file ends up, not on rendering
    // it.
    Files.write(stored.toPath(), "%PDF-1.4".getBytes());
    PdfViewerFragment pdf = reader(3);
    waitFor(pdf.webView, "javascript/pdf.js/web/viewer.html");
    assertEquals(pdf.resource.getUnzipPath() + "3.pdf", pdf.resource.uri.toString());
  }

  @Test
  public void theEbookPageMayReadItsBookAndTheAssetsButNoOtherFile() throws Exception {
    EbookFragment ebook = reader(1);
    await(() -> ebook.webView != null);
    waitFor(ebook.webView, "html/ebook.html");
    WebViewClient client = shadowOf(ebook.webView).getWebViewClient();
    // A null from shouldInterceptRequest leaves the load to the WebView, so the book's own files
    // and the app's assets load normally.
    assertNull(client.shouldInterceptRequest(ebook.webView, PortalTest.tap("file://" + ebook.resource.getUnzipPath() + "reading.html")));
    assertNull(client.shouldInterceptRequest(ebook.webView, PortalTest.tap("file:///android_asset/javascript/page.js")));
    // A request for the app's database file gets a response with an empty body: its first read
    // returns -1, the end of the stream.
    WebResourceResponse database = client.shouldInterceptRequest(ebook.webView, PortalTest.tap("file://" + DatabaseHelper.mainPath));
    assertEquals(-1, database.getData().read());
    // Pages loaded from file URLs are also barred from reading other origins.
    assertFalse(ebook.webView.getSettings().getAllowUniversalAccessFromFileURLs());
  }
}
