package app.util;

import android.webkit.WebView;

/**
 * String joins the screens and queries build, and the javascript: URL loader of the web pages.
 */
public final class StringUtils {

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    // The number comes first, the text it follows second: concat(5, "ID=") gives "ID=5".
    public static String concat(long number, String prefix) {
        return prefix + number;
    }

    public static String concat(String prefix, long number) {
        return prefix + number;
    }

    // Strips every leading and trailing character found in chars.
    public static String trim(String text, String chars) {
        int start = 0;
        int end = text.length();
        while (start < end && chars.indexOf(text.charAt(start)) >= 0) {
            start++;
        }
        while (end > start && chars.indexOf(text.charAt(end - 1)) >= 0) {
            end--;
        }
        return text.substring(start, end);
    }

    public static void loadUrl(String prefix, String script, String suffix, WebView webView) {
        webView.loadUrl(prefix + script + suffix);
    }
}
