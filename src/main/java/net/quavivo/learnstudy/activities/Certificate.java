/*
 * Shows a printable landscape certificate for a finished test or reading plan. onCreate reads the
 * id and type extras, goes back to Portal when no id is given, loads the matching record, and
 * builds a TextItem whose message is the certificate string with the record's title filled in. It
 * then copies the first stored user's name onto that item and registers a GlobalLayoutListener on
 * the image. That listener receives this activity, so it can reach the item and the views once
 * layout is done. The print menu item draws the laid-out certificate into a bitmap and hands it to
 * PrintHelper.
 */
package net.quavivo.learnstudy.activities;

import app.bible.db.LearningDatabase;
import app.bible.db.BibleReaderFragment;
import app.bible.db.UserDataSync;

import app.model.AppConfig;
import app.model.ChapterPlan;
import app.model.DeviceRecord;
import app.model.Test;
import app.model.TextItem;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listeners.GlobalLayoutListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.print.PrintHelper;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;

import net.quavivo.learnstudy.R;

public class Certificate extends AppCompatActivity {

  public Certificate activity;
  public TextItem certificateData;
  public RelativeLayout certificateLayout;
  public ImageView certificateImage;
  public TextView messageView, detailView, courseView, dateView;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_certificate);
    setTitle(getResources().getString(R.string.certificate_title));
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    activity = this;

    certificateLayout = findViewById(R.id.certificateLayout);
    messageView = findViewById(R.id.messageView);
    detailView = findViewById(R.id.detailView);
    courseView = findViewById(R.id.courseView);
    dateView = findViewById(R.id.dateView);
    certificateImage = findViewById(R.id.certificateImage);

    // An id of 0 means no record was asked for, and the type falls back to plan when the extra is
    // absent.
    long objectID = 0;
    String type = "plan";

    Intent intent = getIntent();
    if (intent.hasExtra("id")) {
      objectID = Objects.requireNonNull(intent.getExtras()).getLong("id");
    }
    if (intent.hasExtra("type")) {
      type = Objects.requireNonNull(intent.getExtras()).getString("type");
    }

    if (objectID == 0) {
      startActivity(new Intent(this, Portal.class));
      finish();
      return;
    }

    AppConfig appConfig = new AppConfig(this);
    // An empty configured signature falls back to the string resource.
    String signature = appConfig.findConfig("AppCertificateSignature").value;
    if (signature.equalsIgnoreCase("")) {
      signature = activity.getResources().getString(R.string.certificate_signature);
    }
    String title = activity.getResources().getString(R.string.certificate_message);

    TextItem textItem = null;
    // type must not be null here. An unknown type leaves the item null, and the no-item message is
    // shown below.
    switch (type.toLowerCase()) {
      case "test":
        BibleReaderFragment repository = new BibleReaderFragment(activity, 1);
        repository.open();
        // The id must match a test, or get(0) throws IndexOutOfBoundsException. The database is
        // closed straight after the read.
        Test test = repository.getTests(objectID, "").get(0);
        repository.db.close();
        // replaceAll treats the pattern as a regex, so the dot matches any character.
        // quoteReplacement keeps a dollar sign or backslash in the title literal. A score of 85 is
        // shown as 85%.
        textItem = new TextItem("test", test.id, test.dateCompleted, title.replaceAll("certificate.title", Matcher.quoteReplacement(test.title)), test.score + "%", test.dateCompleted, signature);
        break;
      case "plan":
        LearningDatabase learningDatabase = new LearningDatabase(activity, 1);
        learningDatabase.reopen();
        ChapterPlan plan = (ChapterPlan) learningDatabase.getPlans(objectID, "", "", 1000).get(0);
        learningDatabase.close();
        // Plans carry no score, so that slot is empty. The plan summary takes the two positions
        // that the test branch fills with its completion date.
        textItem = new TextItem("plan", plan.planId, plan.planSummary, title.replaceAll("certificate.title", Matcher.quoteReplacement(plan.planName)), "", plan.planSummary, signature);
        break;
      default:
        textItem = null;
        break;
    }
    certificateData = textItem;

    if (certificateData == null) {
      messageView.setText(getResources().getString(R.string.portal_no_item));
      messageView.setVisibility(View.VISIBLE);
      return;
    }

    DeviceRecord foundUser;
    UserDataSync userDataSync = new UserDataSync(activity);
    userDataSync.reopen();
    ArrayList<DeviceRecord> foundUsers = userDataSync.listUsers();
    userDataSync.closeHelper();

    String userFirstName = null;
    String userLastName = null;
    // Only the first listed user is used; with no users, the name stays null on the certificate.
    if (!foundUsers.isEmpty()) {
      foundUser = foundUsers.get(0);
      long userId = foundUser.id;
      String userEmail = foundUser.email;
      String userMobile = foundUser.phone;
      userFirstName = foundUser.firstName;
      userLastName = foundUser.lastName;
    }

    certificateData.firstName = userFirstName;
    certificateData.lastName = userLastName;

    // The listener is added only while the observer is alive.
    ViewTreeObserver vto = certificateImage.getViewTreeObserver();
    if (vto.isAlive()) {
      vto.addOnGlobalLayoutListener(new GlobalLayoutListener(0, this));
    }

  }

  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_certificate, menu);
    return true;
  }

  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case R.id.certificate_print:
        // The layout must already be measured, because a width or height of zero makes
        // createBitmap throw IllegalArgumentException. The bitmap captures the views as they are
        // currently drawn.
        Bitmap b = Bitmap.createBitmap(certificateLayout.getWidth(), certificateLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        certificateLayout.draw(c);

        PrintHelper utils = new PrintHelper(this);
        // SCALE_MODE_FIT scales the whole bitmap to fit the page, leaving margins rather than
        // cropping.
        utils.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        if (b != null) {
          utils.printBitmap("certificate", b);
        }
        return true;
      default:
        return super.onOptionsItemSelected(menuItem);
    }
  }

}
