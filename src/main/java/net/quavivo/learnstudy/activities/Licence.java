/*
 * Shows the licence page and sends taps on its link view to a ClickListener created with code 1
 * and this activity.
 */
package net.quavivo.learnstudy.activities;

import app.listeners.ClickListener;

import app.model.MainDrawerActivity;

import android.os.Bundle;
import android.widget.TextView;

import net.quavivo.learnstudy.R;

public class Licence extends MainDrawerActivity {
  public static final int defaultFlag = 0;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_licence);
    setTitle(getResources().getString(R.string.app_licences));

    TextView linkView = findViewById(R.id.link_rcts);
    linkView.setOnClickListener(new ClickListener(1, this));
  }

}
