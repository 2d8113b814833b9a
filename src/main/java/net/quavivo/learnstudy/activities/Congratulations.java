/*
 * Shows a congratulations message and image after a plan is finished. onCreate fills the plan
 * title into the message and loads the picture from assets. The continue button is handled by
 * ClickListener, while back and the skip menu item both open PlansList and close this screen.
 */
package net.quavivo.learnstudy.activities;

import app.listeners.ClickListener;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.regex.Matcher;

import net.quavivo.learnstudy.R;

public class Congratulations extends AppCompatActivity {

  public static final String certificatesDirectory = "images" + File.separator + "certificates";
  public Congratulations activity;
  public long planId = 0;
  public String planTitle = "";

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_congratulations);
    setTitle(getResources().getString(R.string.application_congratulations));
    activity = this;

    Intent intent = getIntent();
    try {
      // Missing extras make requireNonNull throw. The catch then opens Portal and calls finish,
      // and the setup below still runs with the field defaults.
      planId = Objects.requireNonNull(intent.getExtras()).getLong("planID");
      planTitle = intent.getExtras().getString("planTitle");
    } catch (Exception e) {
      startActivity(new Intent(this, Portal.class));
      finish();
    }

    ImageView imageView = findViewById(R.id.image);
    TextView titleView = findViewById(R.id.title);
    String title = getResources().getString(R.string.congratulations_message);
    if (planTitle == null || planTitle.isEmpty()) {
      planTitle = "";
    }
    // A null or empty title becomes empty, so the placeholder is simply removed. The dot in the
    // pattern matches any character.
    title = title.replaceAll("certificate.title", Matcher.quoteReplacement(planTitle));
    titleView.setText(title);

    String filename = certificatesDirectory + File.separator + "congratulations.png";
    // try-with-resources closes the asset stream. If the file cannot be opened, the image stays
    // unset.
    try (InputStream in = imageView.getContext().getAssets().open(filename)) {
      Drawable d = Drawable.createFromStream(in, null);
      imageView.setImageDrawable(d);
    } catch (IOException e) {
    }

    Button button = findViewById(R.id.continueButton);
    button.setOnClickListener(new ClickListener(0, this));

  }

  public void onBackPressed() {
    startActivity(new Intent(this, PlansList.class));
    finish();
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_congratulations, menu);
    return true;
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_skip) {
      startActivity(new Intent(activity, PlansList.class));
      finish();
    }
    // The skip item also falls through to the superclass, so the superclass result is returned for
    // every item.
    return super.onOptionsItemSelected(item);
  }

}
