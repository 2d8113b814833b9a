package messages;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Settings;

/**
 * The welcome the portal shows until a reminder time is stored: it greets the user and offers the
 * settings, where the daily reminder time is chosen and stored (pref_notification_time).
 */
public final class WelcomeMessage {
  public final Context context;

  public WelcomeMessage(Context context) {
    this.context = context;
  }

  public void show() {
    new AlertDialog.Builder(context)
        .setTitle(R.string.welcome_title)
        .setMessage(R.string.welcome_message)
        .setPositiveButton(R.string.welcome_settings, (dialog, which) -> context.startActivity(new Intent(context, Settings.class)))
        .setNegativeButton(R.string.welcome_later, null)
        .show();
  }
}
