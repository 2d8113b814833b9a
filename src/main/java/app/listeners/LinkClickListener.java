/*
 * Handles link-style clicks for two screens; the kind decides how the host activity and the extra
 * view object are cast. Kinds 0 and 1 treat the host as About and the extra object as a TextView.
 * They build a web address from the app's base URL and a resource path, fill in the key from the
 * text field, add locale and app parameters, and open the result with a VIEW intent. Any other
 * kind treats the host as Splash and the extra object as a Dialog, which it cancels before asking
 * for storage permission.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;
import app.commentary.AppUtils;
import androidx.core.app.ActivityCompat;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.About;
import net.quavivo.learnstudy.activities.Splash;

public final class LinkClickListener implements View.OnClickListener {
    public final int kind;
    public final AppCompatActivity host;
    /**
     * Typed as KeyEvent.Callback because both TextView and Dialog implement that interface; each
     * branch casts it to the type it needs.
     */
    public final KeyEvent.Callback view;

    public LinkClickListener(final AppCompatActivity host, final KeyEvent.Callback view, final int kind) {
        this.kind = kind;
        this.host = host;
        this.view = view;
    }

    @Override
    public final void onClick(final View view) {
        final KeyEvent.Callback view2 = this.view;
        final AppCompatActivity host = this.host;
        switch (this.kind) {
            case 1: {
                final TextView textView = (TextView) view2;
                try {
                    String url = AppUtils.getBaseUrl(((About) host).self)
                            + ((About) host).getResources().getString(R.string.version_app);
                    // String.replace swaps every {LHSKey} in the template. For example, with the
                    // field showing ABC, each placeholder becomes ABC.
                    url = url.replace("{LHSKey}", textView.getText().toString());
                    String languageCode;
                    String languageDirection;
                    try {
                        // The language is lowercased and the direction comes from the default
                        // locale, so an Arabic default gives ar and rtl. If either lookup throws,
                        // both values are taken from resources instead.
                        languageCode = Locale.getDefault().getLanguage().toLowerCase();
                        languageDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                                == View.LAYOUT_DIRECTION_LTR ? "ltr" : "rtl";
                    } catch (Exception e3) {
                        languageCode = ((About) host).self.getResources()
                                .getString(R.string.app_language);
                        languageDirection = ((About) host).self.getResources()
                                .getString(R.string.app_direction);
                    }
                    // Uri.Builder encodes the three appended values, while the key above was
                    // substituted into the raw string before parsing.
                    url = Uri.parse(url).buildUpon()
                            .appendQueryParameter("languageCode", languageCode)
                            .appendQueryParameter("languageDirection", languageDirection)
                            .appendQueryParameter("app_id", ((About) host).self.getResources()
                                    .getString(R.string.app_id)).build().toString();
                    ((About) host).startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse(url)));
                } catch (Exception e4) {
                    // Any failure while building or opening the address is only printed; the click
                    // then has no visible effect.
                    e4.printStackTrace();
                }
                return;
            }
            // Same steps as kind 1, except that the path comes from help_app instead of
            // version_app.
            case 0: {
                final TextView textView = (TextView) view2;
                try {
                    String url = AppUtils.getBaseUrl(((About) host).self)
                            + ((About) host).getResources().getString(R.string.help_app);
                    url = url.replace("{LHSKey}", textView.getText().toString());
                    String languageCode;
                    String languageDirection;
                    try {
                        languageCode = Locale.getDefault().getLanguage().toLowerCase();
                        languageDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                                == View.LAYOUT_DIRECTION_LTR ? "ltr" : "rtl";
                    } catch (Exception e) {
                        languageCode = ((About) host).self.getResources()
                                .getString(R.string.app_language);
                        languageDirection = ((About) host).self.getResources()
                                .getString(R.string.app_direction);
                    }
                    url = Uri.parse(url).buildUpon()
                            .appendQueryParameter("languageCode", languageCode)
                            .appendQueryParameter("languageDirection", languageDirection)
                            .appendQueryParameter("app_id", ((About) host).self.getResources()
                                    .getString(R.string.app_id)).build().toString();
                    ((About) host).startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse(url)));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            }
            default: {
                ((Dialog) view2).cancel();
                // The dialog is cancelled first, then the request is made with code 1, which
                // identifies it when Splash receives the permission result.
                ActivityCompat.requestPermissions((Activity)(Splash) host, new String[] {
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                }, 1);
                break;
            }
        }
    }
}
