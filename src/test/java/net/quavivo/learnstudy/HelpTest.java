/*
 * Drives the Help activity under Robolectric through two paths. One follows the Settings security
 * info link into Help and checks the query parameters on the bundled help page it loads. The other
 * saves a support entry through the page's JavaScript bridge, then checks the row written to
 * user_support and the data handed back when the support page reloads. Both rely on loaded(),
 * which advances the main looper until the web view's last URL matches, and setUp gives each test
 * its own database handle for direct queries.
 */
package net.quavivo.learnstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import net.quavivo.learnstudy.activities.Help;
import net.quavivo.learnstudy.activities.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.listeners.HelpJsInterface;

/** The Help screen: the help page at a section, and support tickets through the page bridge. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private SQLiteDatabase db;

  @Before
  public void setUp() {
    // Runs before each test, so db is the handle the support test queries to see what the bridge
    // wrote.
    db = TestData.installWithUser(context, "");
  }

  /** The page the Help web view loaded, other than previous, whose address starts with prefix (support pages load off the UI thread). */
  static String loaded(Help help, String prefix, String previous) {
    // Waits at most 20 seconds of real time, while the looper is moved forward in 50 ms steps of
    // simulated time, so a load posted with a delay still runs.
    long end = System.currentTimeMillis() + 20000;
    String url;
    // Keeps waiting while nothing is loaded, the URL has another prefix, or it still equals
    // previous (the page shown before a reload); passing null accepts the first matching load.
    while (((url = shadowOf(help.webView).getLastLoadedUrl()) == null || !url.startsWith(prefix) || url.equals(previous))
        && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    // On timeout the loop just exits, so this assertion reports the failure, with the last URL as
    // its message.
    assertTrue(url, url.startsWith(prefix));
    return url;
  }

  @Test
  public void settingsSecurityInfoOpensTheHelpPageAtItsSection() throws Exception {
    Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
    // The click starts Help through an intent, which is captured and replayed into a real Help
    // activity.
    settings.additionalTextLeft.performClick();
    Intent intent = shadowOf(settings).getNextStartedActivity();
    Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
    // The section and showAll flags travel as query parameters on the asset URL, so they are read
    // back with Uri.parse.
    String url = loaded(help, "file:///android_asset/help/en-help_net.quavivo.learnstudy.html?", null);
    assertEquals("Security", Uri.parse(url).getQueryParameter("section"));
    assertEquals("true", Uri.parse(url).getQueryParameter("showAll"));
    // The shadow only records the URL without opening the file, so the asset's presence is checked
    // separately.
    assertNotNull(context.getAssets().open("help/en-help_net.quavivo.learnstudy.html"));
  }

  @Test
  public void supportTicketSavedFromThePageIsStoredAndListed() {
    Help help = Robolectric.buildActivity(Help.class).setup().get();
    // The support menu item loads support.html; page keeps that URL so the second visit can wait
    // for a different one.
    shadowOf(help).clickMenuItem(R.id.action_support_pages);
    String page = loaded(help, "file:///android_asset/html/support.html?", null);
    // The page reaches native code through the interface registered as AndroidFunction, and
    // calling passObject here sends the same JSON the page would.
    HelpJsInterface bridge = (HelpJsInterface) shadowOf(help.webView).getJavascriptInterface("AndroidFunction");
    // The object carries ticketID and ticketNumber 0, and params is a JSON string rather than an
    // array.
    bridge.passObject("{\"action\":\"SAVE\",\"params\":\"[]\",\"object\":{\"ticketID\":0,\"ticketNumber\":0,"
        + "\"ticketSubject\":\"Login\",\"topicID\":0,\"topicName\":\"Support team\",\"statusID\":1,\"statusState\":\"open\","
        + "\"closed\":\"\",\"created\":\"2024-05-01 10:00:00\",\"reopened\":\"\",\"body\":\"I cannot log in\",\"poster\":\"Ann Reader\"}}");
    // Drains work the bridge posted to the main looper before the table is read.
    shadowOf(Looper.getMainLooper()).idle();

    Cursor row = db.rawQuery("SELECT TicketID, ThreadEntryID, TicketSubject, Body, Poster FROM user_support", null);
    assertTrue(row.moveToFirst());
    // Both stored identifiers are -1, not the 0 sent from the page.
    assertEquals(-1, row.getLong(0));
    assertEquals(-1, row.getLong(1));
    assertEquals("I cannot log in", row.getString(3));
    row.close();

    shadowOf(help).clickMenuItem(R.id.action_support_pages);
    // Reopening passes saved rows in the data parameter; waiting for a URL other than page ensures
    // this is the fresh load.
    String data = Uri.parse(loaded(help, "file:///android_asset/html/support.html?", page)).getQueryParameter("data");
    // Columns come back under their table names (TicketSubject), while the poster is sent as
    // userFullName.
    assertTrue(data, data.contains("\"TicketSubject\":\"Login\"") && data.contains("\"userFullName\":\"Ann Reader\""));
  }
}
