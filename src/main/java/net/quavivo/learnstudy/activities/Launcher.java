/*
 * Start-up screen that opens Calculator when the personal safety mode preference is on and Splash
 * otherwise. If starting the first screen throws, it falls back to the other one, then closes
 * itself.
 */
package net.quavivo.learnstudy.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class Launcher extends AppCompatActivity {

  public SharedPreferences preferences;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    preferences.getBoolean("security_additional_secure_connection", false);
    boolean personalSafetyMode = preferences.getBoolean("security_personal_safety_mode", false);

    // The preference defaults to false, so a fresh install goes to Splash.
    if (personalSafetyMode) {
      try {
        startActivity(new Intent(this, Calculator.class));
      } catch (Exception e) {
        e.printStackTrace();
        startActivity(new Intent(this, Splash.class));
      }
    } else {
      try {
        startActivity(new Intent(this, Splash.class));
      } catch (Exception e) {
        e.printStackTrace();
        startActivity(new Intent(this, Calculator.class));
      }
    }
    // The started screen takes over; back from it leaves the app rather than this empty screen.
    finish();
  }

}
