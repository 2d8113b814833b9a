/*
 * Routes the activity's lifecycle into one lazily created AppCompatDelegate, so a plain
 * PreferenceActivity can use AppCompat views and an action bar. The delegate is set up before the
 * base onCreate and is called after the base class in the later callbacks.
 */
package settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * A PreferenceActivity with an AppCompat action bar, through an AppCompatDelegate.
 */
public class BasePreferenceActivity extends PreferenceActivity {
  private AppCompatDelegate delegate;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The view factory must be installed before any view is inflated, which is why it comes before
    // super.onCreate.
    getDelegate().installViewFactory();
    getDelegate().onCreate(savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    getDelegate().onPostCreate(savedInstanceState);
  }

  @Override
  protected void onStop() {
    super.onStop();
    getDelegate().onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getDelegate().onDestroy();
  }

  public AppCompatDelegate getDelegate() {
    if (delegate == null) {
      delegate = AppCompatDelegate.create(this, null);
    }
    return delegate;
  }
}
