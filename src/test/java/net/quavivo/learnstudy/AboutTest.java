/*
 * Robolectric tests of the About screen, each starting from a database set up by
 * TestData.installWithUser. The first checks that the QR image holds a bitmap and that the backup
 * button starts UsbInstallation. The second confirms the reset dialog, then checks that the users
 * table is empty, reset_user is set, Splash is started and About is finishing.
 */
package net.quavivo.learnstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import net.quavivo.learnstudy.activities.About;
import net.quavivo.learnstudy.activities.Splash;
import net.quavivo.learnstudy.activities.UsbInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The About screen: its QR code, the backup entry and resetting the user. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void showsTheQrCodeAndOpensTheUsbBackup() {
    TestData.installWithUser(context, "");
    About about = Robolectric.buildActivity(About.class).setup().get();
    ImageView qr = about.findViewById(R.id.qr_image);
    // A zero-width bitmap would mean no code was drawn.
    assertTrue(((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() > 0);
    about.findViewById(R.id.BackupDatabase).performClick();
    assertEquals(UsbInstallation.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void resetOtherUserClearsTheUserAndRestartsAtSplash() {
    SQLiteDatabase db = TestData.installWithUser(context, "");
    About about = Robolectric.buildActivity(About.class).setup().get();
    about.findViewById(R.id.OpenSettings).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Advances the main looper by six seconds of virtual time so that work the confirmed reset has
    // posted with a delay runs before the assertions.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

    // Counts rows directly in the database the test installed.
    assertEquals(0, db.compileStatement("SELECT COUNT(*) FROM users").simpleQueryForLong());
    assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("reset_user", false));
    assertEquals(Splash.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    assertTrue(about.isFinishing());
  }
}
