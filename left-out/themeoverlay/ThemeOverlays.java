/*
 * Wraps a view's context in a ThemeWrapper when its attributes or default style name a theme
 * resource. createThemedContext first reads one style attribute to find that resource. If the
 * context is not already a wrapper for that same resource, it builds a new wrapper. It then layers
 * the view's own theme attribute on top, preferring the platform attribute over the app's. In
 * every other case the original context is returned unchanged.
 */
package themeoverlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.StyleRes;

import net.quavivo.learnstudy.R;

import theming.ThemeWrapper;

public abstract class ThemeOverlays {
    /**
     * Order matters: index 0 is the platform theme attribute and wins over the app attribute at
     * index 1.
     */
    public static final int[] THEME_ATTRS = new int[]{android.R.attr.theme, R.attr.theme};
    public static final int[] STYLE_ATTRS = new int[]{R.attr.style};

    @SuppressLint("RestrictedApi")
    public static Context createThemedContext(
            Context context, AttributeSet set, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // Read the theme overlay attribute from the style
        final TypedArray a =
                context.obtainStyledAttributes(set, STYLE_ATTRS, defStyleAttr, defStyleRes);
        // 0 means the attributes and defaults set no resource, which skips all wrapping.
        final int themeRes = a.getResourceId(0, 0);
        a.recycle();

        if (themeRes != 0) {
            // Avoids stacking a second wrapper with the same resource when the context already
            // came from an earlier call.
            final boolean isAlreadyAppCompatThemed =
                    context instanceof ThemeWrapper && ((ThemeWrapper) context).themeResource == themeRes;
            if (!isAlreadyAppCompatThemed) {
                // We need to create a themed context so that the theme is correctly applied
                final ThemeWrapper themedContext = new ThemeWrapper(context, themeRes);

                final TypedArray ta = context.obtainStyledAttributes(set, THEME_ATTRS);
                final int resId = ta.getResourceId(0, 0);
                final int fallbackResId = ta.getResourceId(1, 0);
                ta.recycle();
                // Example: with the platform theme unset (0) and the app theme set, the app theme
                // is used; with both unset, nothing is applied.
                final int finalThemeResId = resId != 0 ? resId : fallbackResId;
                if (finalThemeResId != 0) {
                    // Passing true forces the view's theme values over any the wrapper's resource
                    // already set.
                    themedContext.getTheme().applyStyle(finalThemeResId, true);
                }
                return themedContext;
            }
        }

        // Reached when no resource was found or the context already wraps it.
        return context;
    }
}
