/*
 * Loads the preference screen from R.xml.preferences on creation; the no-argument constructor,
 * which the system uses when it recreates the fragment, passes kind 0.
 */
package settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import net.quavivo.learnstudy.R;

/**
 * The preference screen (res/xml/preferences.xml) on the app's default preferences.
 */
public class SettingsFragment extends PreferenceFragment {
  public final int kind;

  public SettingsFragment() {
    this(0);
  }

  public SettingsFragment(int kind) {
    this.kind = kind;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);
  }
}
