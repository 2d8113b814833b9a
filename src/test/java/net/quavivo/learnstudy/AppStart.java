package net.quavivo.learnstudy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.BackendServer;

/**
 * The start command (README, "Start the app"); not a test, so `mvn test` leaves it out unless it is
 * named: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 *
 * It starts the backend stand-in (stubs/) at the app's test-server address, launches the launcher
 * activity the manifest declares and follows each activity the app starts, printing each screen's
 * class, title and visible texts and writing a PNG of it to target/screens/. Permission requests
 * are granted; a screen that waits for the user ends the run. System properties: start.safetyMode
 * (personal safety mode on), start.database=FILE (answer the first run's import prompt with this
 * database file, as a restored backup), start.click=ID,ID,... (view ids to click, each once, when a
 * waiting screen shows it), start.screens=N (at most N screens, default 12).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class AppStart {

  private final Application app = RuntimeEnvironment.getApplication();
  private final ArrayDeque<String> clicks = new ArrayDeque<>();
  private final Set<Dialog> dialogs = new HashSet<>();
  /** screens/ in the build folder (target/ unless -Dbuild.dir names another), beside test-classes/. */
  private final File screens = new File(AppStart.class.getResource("AppStart.class").getPath()).getParentFile().getParentFile()
      .getParentFile().getParentFile().getParentFile().toPath().resolve("screens").toFile();
  private final String database = System.getProperty("start.database");
  private final Set<Integer> clicked = new HashSet<>();
  private final Set<String> printed = new HashSet<>();
  private int screen;
  private ShadowActivity.PermissionsRequest answered;

  @Test
  public void start() throws Exception {
    // the backend stand-in, which the app's test-server settings (pref_sync_internet=false,
    // pref_server_debug) point at
    BackendServer server = BackendServer.start();
    System.out.println("== backend stand-in at " + server.baseUrl());
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_sync_internet", false)
        .putString("pref_server_debug", server.baseUrl().substring("http://".length()))
        .putBoolean("security_personal_safety_mode", Boolean.getBoolean("start.safetyMode")).commit();
    StartTest.startProcess();
    for (String id : System.getProperty("start.click", "").split(",")) {
      if (!id.trim().isEmpty()) {
        clicks.add(id.trim());
      }
    }
    screens.mkdirs();

    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    int max = Integer.getInteger("start.screens", 12);
    while (intent != null && screen < max) {
      screen++;
      Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
      boolean started = !controller.get().isFinishing(); // as on a device, one finished in onCreate is not started
      if (started) {
        controller.start().postCreate(null).resume().visible();
      }
      intent = follow(controller.get());
      if (intent != null) {
        if (started) {
          controller.pause().stop();
        }
        if (controller.get().isFinishing()) {
          controller.destroy();
        }
      }
    }
    server.stop();
  }

  /** Runs the screen until it starts another activity (returned) or waits for the user (null). */
  private Intent follow(Activity activity) throws Exception {
    while (true) {
      Intent next = waitForNext(activity);
      if (next != null && Intent.ACTION_OPEN_DOCUMENT.equals(next.getAction()) && database != null) {
        // the document picker: the database file, as a restored backup
        File copy = new File(app.getExternalFilesDir(null), new File(database).getName());
        Files.copy(new File(database).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", copy);
        // the file's name and size come from the app's FileProvider, its bytes straight from the file
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(copy));
        System.out.println("   [document picker] " + uri);
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent().setData(uri));
        continue;
      }
      if (next != null) {
        print(activity);
        return next;
      }
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing() && !dialogs.contains(dialog)) {
        print(activity);
        if (dialog instanceof androidx.appcompat.app.AlertDialog && activity.getLocalClassName().equals("activities.Splash")) {
          // the import prompt: OK picks a file, Cancel installs the bundled database
          int button = database != null ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
          ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
          System.out.println("   [dialog] pressed " + (database != null ? "OK" : "Cancel"));
        }
        continue;
      }
      String id = clicks.peek();
      int res = id == null ? 0 : activity.getResources().getIdentifier(id, "id", app.getPackageName());
      View view = res == 0 ? null : activity.findViewById(res);
      if (view != null) {
        if (clicked.add(screen)) {
          print(activity); // as it came up
        }
        clicks.poll();
        System.out.println("   [click] " + id);
        view.performClick();
        continue;
      }
      print(activity);
      System.out.println("   (waits for the user)");
      return null;
    }
  }

  /** Idles the main looper (the app's threads and delays included) for up to 3 s of quiet; grants permission requests. */
  private Intent waitForNext(Activity activity) {
    ShadowActivity shadow = shadowOf(activity);
    long end = System.currentTimeMillis() + 3000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
      if (request != null && request != answered) {
        answered = request;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        System.out.println("   [permission granted] " + String.join(", ", request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        end = System.currentTimeMillis() + 3000;
      }
      Intent next = shadow.getNextStartedActivity();
      if (next != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
        return next;
      }
    }
    return null;
  }

  /** Prints the screen (and its open dialogs) and writes their PNGs. */
  private void print(Activity activity) throws Exception {
    String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
    List<String> texts = new ArrayList<>();
    texts(activity.getWindow().getDecorView(), texts);
    ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    if (printed.add(name + texts)) {
      System.out.println("== " + screen + " " + activity.getClass().getName() + "  \"" + (bar != null ? bar.getTitle() : activity.getTitle()) + "\"  -> "
          + new File(screens, name + ".png").getPath());
      texts.forEach(text -> System.out.println("   " + text));
      png(activity.getWindow().getDecorView(), new File(screens, name + ".png"));
    }
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing() && dialogs.add(dialog)) {
        System.out.println("   [dialog] -> " + new File(screens, name + "-dialog.png").getPath());
        texts.clear();
        texts(dialog.getWindow().getDecorView(), texts);
        texts.forEach(text -> System.out.println("     " + text));
        png(dialog.getWindow().getDecorView(), new File(screens, name + "-dialog.png"));
      }
    }
  }

  private static void texts(View view, List<String> out) {
    if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
      return; // hidden, or off the screen
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.add(((TextView) view).getText().toString().replace('\n', ' '));
    } else if (view instanceof WebView && ((WebView) view).getUrl() != null) {
      out.add("[web] " + ((WebView) view).getUrl().replaceAll("\\?.*", "?..."));
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  private static void png(View view, File file) throws Exception {
    if (view.getWidth() == 0 || view.getHeight() == 0) {
      return;
    }
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
