/*
 * Tests the USB installation screen against a temporary folder offered as a documents tree.
 * FolderProvider answers document queries straight from the file system, using file paths as
 * document ids. put writes each file and also registers the same bytes with the shadow content
 * resolver, which serves reads of document content from registered streams. Each test answers the
 * screen's folder request with the tree, waits for the scan, starts the copy and checks the files
 * under LearnStudy in the app's external files folder.
 */
package net.quavivo.learnstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.widget.CheckBox;

import app.model.Resource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.quavivo.learnstudy.activities.UsbInstallation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Installing content from a USB stick or SD card: pick its folder, scan it, copy it into place. */
@RunWith(RobolectricTestRunner.class)
public class UsbInstallationTest {

  /**
   * A new folder for each test, removed afterwards by the rule.
   */
  @Rule
  public TemporaryFolder stick = new TemporaryFolder();

  /** The storage device as the system's documents UI hands it over: its documents (ids are paths) as a content provider. */
  public static class FolderProvider extends ContentProvider {
    @Override public boolean onCreate() { return true; }

    /**
     * A URI ending in /children lists the document's directory entries; any other URI describes
     * the document itself in a single row, so a children URI must name a directory.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      File document = new File(DocumentsContract.getDocumentId(uri));
      MatrixCursor cursor = new MatrixCursor(projection);
      for (File file : uri.getPath().endsWith("/children") ? document.listFiles() : new File[] {document}) {
        // Directories get the documents directory MIME type so they can be told from files; the
        // size is the file length.
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, file.getPath()).add(Document.COLUMN_DISPLAY_NAME, file.getName())
            .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
            .add(Document.COLUMN_SIZE, file.length());
      }
      return cursor;
    }

    /**
     * Only queries are served; the other calls do nothing.
     */
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  private Uri tree;

  /** A file on the stick, with the content the resolver reads from its document. */
  private void put(String path, String text) throws Exception {
    // Rebuilt on each put from the same root, so it always has the same value; its authority
    // matches the one the provider is set up under.
    tree = DocumentsContract.buildTreeDocumentUri("usb.documents", stick.getRoot().getPath());
    File file = new File(stick.getRoot(), path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    // The document URI under the tree uses the absolute path as its id, matching the ids that
    // query reports.
    shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
        DocumentsContract.buildDocumentUriUsingTree(tree, file.getPath()), new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
  }

  private static void await(BooleanSupplier done) {
    // Waits at most 20 s of real time, advancing the main looper by 50 ms per round.
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    assertTrue(done.getAsBoolean());
  }

  @Test
  public void chosenFolderIsScannedAndItsFilesCopiedIntoPlaceWhereTheSyncFindsThem() throws Exception {
    SQLiteDatabase db = TestData.install(RuntimeEnvironment.getApplication());
    Robolectric.setupContentProvider(FolderProvider.class, "usb.documents");
    put("resources/5.zip", "zip");
    put("bibles/web/verses.txt", "text");

    UsbInstallation usb = Robolectric.buildActivity(UsbInstallation.class).setup().get();
    usb.startButton.performClick();
    // The start button asks the system for a folder; the test answers with the tree URI, as if the
    // user had picked the stick's root.
    Intent pick = shadowOf(usb).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
    shadowOf(usb).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));

    // The cancel button becomes visible once the scan has finished.
    await(() -> usb.cancelButton.getVisibility() == View.VISIBLE);
    // For these two files, the scan enables the audio choice but not the data one, and lists the
    // Bible folder web as the first checkbox.
    assertTrue(usb.audioCheck.isEnabled());
    assertFalse(usb.dataCheck.isEnabled());
    assertEquals("web", ((CheckBox) usb.resultPanel.getChildAt(0)).getText().toString());

    // The same button now starts the copy, and it is enabled again when the copy is done.
    usb.cancelButton.performClick();
    await(() -> usb.cancelButton.isEnabled());
    assertEquals("Installation complete.", usb.sizeText.getText().toString());
    File target = new File(usb.getExternalFilesDir(null), "LearnStudy");
    assertEquals("zip", new String(Files.readAllBytes(new File(target, "resources/5.zip").toPath()), StandardCharsets.UTF_8));
    assertEquals("text", new String(Files.readAllBytes(new File(target, "bibles/web/verses.txt").toPath()), StandardCharsets.UTF_8));

    // updateFileLocations finds the copied zip of resource 5 and marks it downloaded, with its
    // path on the device.
    Resource.updateFileLocations(usb); // as each sync does
    assertEquals(1, DatabaseUtils.queryNumEntries(db, "resources", "ResourceID = 5 AND Downloaded = -1 AND FileDeviceLocation = ?",
        new String[] {new File(target, "resources/5.zip").getPath()}));
  }

  @Test
  public void aBibleFolderGetsOnlyItsOwnFilesNotTheLooseFilesOfBibles() throws Exception {
    TestData.install(RuntimeEnvironment.getApplication());
    Robolectric.setupContentProvider(FolderProvider.class, "usb.documents");
    // A loose file directly under bibles must not be copied along with the web folder.
    put("bibles/index.txt", "index");
    put("bibles/web/verses.txt", "text");

    UsbInstallation usb = Robolectric.buildActivity(UsbInstallation.class).setup().get();
    usb.startButton.performClick();
    shadowOf(usb).receiveResult(shadowOf(usb).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(tree));
    await(() -> usb.cancelButton.getVisibility() == View.VISIBLE);
    usb.cancelButton.performClick();
    await(() -> usb.cancelButton.isEnabled());

    assertEquals("Installation complete.", usb.sizeText.getText().toString());
    File web = new File(usb.getExternalFilesDir(null), "LearnStudy/bibles/web");
    assertTrue(new File(web, "verses.txt").exists());
    assertFalse(new File(web, "index.txt").exists());
  }
}
