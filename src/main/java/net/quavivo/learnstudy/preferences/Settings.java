/*
 * Shows the settings screen: the action bar gets an up button that runs the back action, and a
 * SettingsFragment fills the window.
 */
package net.quavivo.learnstudy.preferences;

import android.os.Bundle;
import android.view.MenuItem;

import settings.BasePreferenceActivity;
import settings.SettingsFragment;
import settings.SettingsHelper;

public class Settings extends BasePreferenceActivity
{
    /**
     * Created once, when the class loads, and shared by every instance and caller through the
     * class.
     */
    public static final SettingsHelper settingsHelper = new SettingsHelper();

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set up the action bar and show its up button
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(2131886638);

        // Replacing android.R.id.content puts the fragment in the activity's root view, so no
        // layout of its own is needed.
        getFragmentManager().beginTransaction()
            .replace(android.R.id.content, new SettingsFragment(0))
            .commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
