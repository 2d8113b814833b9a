/*
 * Receives JSON strings from the LMS page's script and posts each one to the LMS activity's
 * handler as action 2.
 */
package app.listeners;

import android.webkit.JavascriptInterface;

import app.dispatch.ActionRunnable;

import net.quavivo.learnstudy.activities.LMS;

public final class LmsJsInterface {
    public final LMS lms;
    public LmsJsInterface(LMS l) { this.lms = l; }
    @JavascriptInterface
    public void passObject(String jsonString) {
        this.lms.handler.post(new ActionRunnable(2, jsonString));
    }
}
