/*
 * Robolectric tests follow the app from its start-up routing to the main screen. Each test
 * installs the test data with a user (the string argument is the date handed to installWithUser),
 * builds the activities and checks which screen each one started through getNextStartedActivity.
 * routeFromSplash starts Splash again each time and builds the screen from the intent Splash sent,
 * so calling it over and over walks the route as the stored state changes. Helpers fake touch
 * streams, tapped WebView links and WebView permission requests, to reach Splash's version label,
 * Portal's news links and the Meetings page.
 */
package net.quavivo.learnstudy;

import static net.quavivo.learnstudy.StartTest.nextStarted;
import static net.quavivo.learnstudy.StartTest.startProcess;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;

import app.commentary.AppUtils;
import app.listeners.PageLoadWebViewClient;

import java.util.Collections;
import java.util.Map;

import net.quavivo.learnstudy.activities.BibleView;
import net.quavivo.learnstudy.activities.Bootloader;
import net.quavivo.learnstudy.activities.Licence;
import net.quavivo.learnstudy.activities.Meetings;
import net.quavivo.learnstudy.activities.NewFeatures;
import net.quavivo.learnstudy.activities.Overview;
import net.quavivo.learnstudy.activities.Portal;
import net.quavivo.learnstudy.activities.ResourcesList;
import net.quavivo.learnstudy.activities.Splash;
import net.quavivo.learnstudy.activities.Sync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** From Splash to the main screen: routing, the walkthroughs, Portal, its drawer and Licence. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

  private final Context context = ApplicationProvider.getApplicationContext();

  @Before
  public void setUp() {
    startProcess();
    // Granted before any screen is built, so every test starts with notifications allowed.
    shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
  }

  private static String name(Intent intent) {
    // Every intent checked here names its target class; an implicit intent has no component, and
    // this would throw.
    return intent.getComponent().getClassName();
  }

  /** Starts Splash and returns the screen it routes to, built from the intent Splash sent. */
  private static <T extends Activity> T routeFromSplash(Class<T> expected) {
    Intent next = nextStarted(Robolectric.buildActivity(Splash.class).setup().get());
    assertEquals(expected.getName(), name(next));
    // The intent Splash sent is handed on, so its extras reach the next screen.
    return Robolectric.buildActivity(expected, next).setup().get();
  }

  @Test
  public void restoredDatabaseGoesThroughOverviewThenNewFeaturesToPortal() {
    TestData.installWithUser(context, "");
    Overview overview = routeFromSplash(Overview.class);
    // Finishing Overview leads to Portal itself.
    overview.getStartedButton.performClick();
    assertEquals(Portal.class.getName(), name(shadowOf(overview).getNextStartedActivity()));

    // The same database now routes Splash to NewFeatures, so Overview is shown only on the first
    // run.
    NewFeatures features = routeFromSplash(NewFeatures.class);
    // Close doesn't leave the walkthrough; it moves the pager on to page 1.
    features.closeButton.performClick();
    assertEquals(1, features.viewPager.getCurrentItem());
    features.getStartedButton.performClick();
    assertEquals(Portal.class.getName(), name(shadowOf(features).getNextStartedActivity()));

    // The third run of Splash skips both walkthroughs and goes to Portal.
    Portal portal = routeFromSplash(Portal.class);
    assertEquals("Learn and Study - Ann Reader", portal.getSupportActionBar().getTitle().toString());
    // The most recent dialog is Portal's welcome message, and it is showing.
    assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the welcome message
  }

  @Test
  public void expiredLicenceOpensLicenceWhichLinksToSync() {
    // A licence date in the past counts as expired.
    TestData.installWithUser(context, "2000-01-01 00:00:00");
    Portal portal = Robolectric.buildActivity(Portal.class).setup().get();
    Intent next = shadowOf(portal).getNextStartedActivity();
    assertEquals(Licence.class.getName(), name(next));
    // Portal sends the user to Licence and finishes itself in the same step.
    assertTrue(portal.isFinishing());

    Licence licence = Robolectric.buildActivity(Licence.class, next).setup().get();
    licence.findViewById(R.id.link_rcts).performClick();
    assertEquals(Sync.class.getName(), name(shadowOf(licence).getNextStartedActivity()));
  }

  @Test
  public void appNavigationHidesDrawerItemsAndTiles() {
    // The AppNavigation item holds JSON entries per app; the entry for learnstudy hides MAPS.
    TestData.installWithUser(context, "").execSQL("UPDATE config_app SET ItemValue = ? WHERE Item = 'AppNavigation'",
        new Object[] {"[{\"appID\":\"learnstudy\",\"navigation\":[{\"id\":\"MAPS\",\"show\":false}]}]"});
    Portal portal = Robolectric.buildActivity(Portal.class).setup().get();
    NavigationView drawer = portal.findViewById(R.id.navigation_view);
    assertFalse(drawer.getMenu().findItem(R.id.nav_maps).isVisible());
    // One setting hides both the drawer item and the tile that share the id nav_maps.
    assertEquals(View.GONE, portal.findViewById(R.id.nav_maps).getVisibility());

    // the other drawer items open their screens
    drawer.getMenu().performIdentifierAction(R.id.nav_resources, 0);
    assertEquals(ResourcesList.class.getName(), name(shadowOf(portal).getNextStartedActivity()));
  }

  private static void touch(View view, int... actions) {
    for (int action : actions) {
      // Every event has time 0 and position 0,0, so only the order of actions tells a tap from any
      // other gesture.
      view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }
  }

  @Test
  public void oneTapOnTheSplashVersionOpensNothingAndThreeOpenTheBootloaderOnce() {
    TestData.installWithUser(context, "");
    Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
    // Limited to 20 s of wall time, so a progress bar that never hides ends the loop and doesn't
    // hang the test.
    long end = System.currentTimeMillis() + 20000;
    while (splash.progressBar.getVisibility() != View.GONE && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle(); // runs the posted steps, not the delayed routing
    }
    // One tap: down, move, up.
    touch(splash.labelVersion, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
    assertNull(shadowOf(splash).getNextStartedActivity());
    // Two more taps bring the count to three; the second of them has no move.
    touch(splash.labelVersion, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
    assertEquals(Bootloader.class.getName(), name(shadowOf(splash).getNextStartedActivity()));
    // A second read finds nothing else, so the Bootloader was started only once.
    assertNull(shadowOf(splash).getNextStartedActivity());
  }

  static WebResourceRequest tap(String url) {
    // Every request looks like a GET on the main frame that came from a user gesture, with no
    // headers.
    return new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      @Override public boolean isForMainFrame() { return true; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return true; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };
  }

  @Test
  public void newsLinksOpenAsWritten() {
    TestData.installWithUser(context, "");
    Portal portal = Robolectric.buildActivity(Portal.class).setup().get();
    PageLoadWebViewClient client = new PageLoadWebViewClient(0, portal);
    // The request is handled by the app, and the escaped characters in the query aren't decoded on
    // the way.
    assertTrue(client.shouldOverrideUrlLoading(portal.webView, tap("https://example.org/find?q=a%26b%3Dc")));
    assertEquals("https://example.org/find?q=a%26b%3Dc", shadowOf(portal).getNextStartedActivity().getDataString());
    // a stray percent sign is no in-app link and crashes nothing
    assertTrue(client.shouldOverrideUrlLoading(portal.webView, tap("https://example.org/find?q=100%")));
  }

  @Test
  public void portalTileOpensItsScreen() {
    TestData.installWithUser(context, "");
    Portal portal = Robolectric.buildActivity(Portal.class).setup().get();
    portal.findViewById(R.id.nav_bible).performClick();
    assertEquals(BibleView.class.getName(), name(shadowOf(portal).getNextStartedActivity()));
  }

  @Test
  public void tilesWithNothingBehindThemAreHiddenAndDevotionsListsItsResources() {
    TestData.installWithUser(context, "");
    Portal portal = Robolectric.buildActivity(Portal.class).setup().get();
    // Favourites and the audio playlist have nothing in the test data, so their tiles are hidden.
    assertEquals(View.GONE, portal.findViewById(R.id.nav_favourites).getVisibility());
    assertEquals(View.GONE, portal.findViewById(R.id.nav_playlist_audio).getVisibility());
    assertEquals(View.VISIBLE, portal.findViewById(R.id.nav_study_guides).getVisibility());
    assertEquals(View.VISIBLE, portal.findViewById(R.id.nav_devotions).getVisibility());
    assertEquals(View.VISIBLE, portal.findViewById(R.id.nav_children_youth).getVisibility());
    portal.findViewById(R.id.nav_devotions).performClick();
    Intent list = shadowOf(portal).getNextStartedActivity();
    assertEquals(ResourcesList.class.getName(), name(list));
    // Devotions opens the resource list already filtered by the #devotions search.
    assertEquals("#devotions", list.getStringExtra("searchQuery"));
  }

  private static int icon(Activity screen, int tile) {
    // Compound drawables come as left, top, right, bottom, so [1] is the icon above the label; the
    // shadow reports the resource id it was loaded from.
    return shadowOf(((TextView) screen.findViewById(tile)).getCompoundDrawables()[1]).getCreatedFromResId();
  }

  @Test
  public void aTileWithSomethingAddedRecentlyShowsItsHighlightIcon() {
    SQLiteDatabase db = TestData.installWithUser(context, "");
    // Setting DateAdded to now makes resource 1 count as added recently.
    db.execSQL("UPDATE resources SET DateAdded = datetime('now') WHERE ResourceID = 1");
    db.close();
    Portal portal = Robolectric.buildActivity(Portal.class).setup().get();
    assertEquals(R.drawable.fa_file_alt, icon(portal, R.id.nav_resources));
    // The Bible tile, with nothing new behind it, keeps its usual icon.
    assertEquals(R.drawable.ic_bible_version, icon(portal, R.id.nav_bible));
  }

  @Test
  public void theWalkthroughSurvivesBeingRecreated() {
    // No test data is installed, since the walkthrough needs none.
    ActivityController<NewFeatures> features = Robolectric.buildActivity(NewFeatures.class).setup();
    // recreate() destroys the activity and builds it again, and the first page's header is still
    // shown afterwards.
    features.recreate();
    TextView header = features.get().findViewById(R.id.tv_section_header);
    assertEquals(context.getString(R.string.newfeat_first_header), header.getText().toString());
  }

  /** A page's request for device resources, as the WebView hands it to the chrome client. */
  private static class DeviceRequest extends PermissionRequest {
    final String origin;
    final String[] resources;
    String[] granted;
    boolean denied;

    DeviceRequest(String origin, String... resources) {
      this.origin = origin;
      this.resources = resources;
    }

    @Override public Uri getOrigin() { return Uri.parse(origin); }
    @Override public String[] getResources() { return resources; }
    @Override public void grant(String[] resources) { granted = resources; }
    @Override public void deny() { denied = true; }
  }

  @Test
  public void aMeetingPageOfTheAppsServerGetsOnlyTheMicrophoneAndCamera() {
    TestData.installWithUser(context, "").close();
    // The app already holds the microphone and camera permissions, so the test checks only the
    // page's origin and the resources asked for.
    shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    Meetings meetings = Robolectric.buildActivity(Meetings.class).setup().get();
    WebChromeClient chrome = shadowOf((WebView) meetings.findViewById(R.id.webViewMedia)).getWebChromeClient();
    // The app's own server asks for microphone, camera and MIDI sysex.
    DeviceRequest own = new DeviceRequest(AppUtils.getBaseUrl(context),
        PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_MIDI_SYSEX);
    DeviceRequest other = new DeviceRequest("http://example.org/", PermissionRequest.RESOURCE_VIDEO_CAPTURE);
    chrome.onPermissionRequest(own);
    chrome.onPermissionRequest(other);
    // Idled so that any answer posted to the main looper has arrived before the checks.
    shadowOf(Looper.getMainLooper()).idle();
    // Only the microphone and camera are granted, in that order; MIDI sysex is left out.
    assertArrayEquals(new String[] {PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE}, own.granted);
    assertTrue(other.denied);
    // A page from another origin is denied outright and granted nothing.
    assertNull(other.granted);
  }
}
