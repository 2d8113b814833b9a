/*
 * Receives progress callbacks for queued speech and forwards each start, finish or error to the
 * screen that set it up, as a task run on that screen's UI thread. Kinds run 0 Help, 1 Bible, 2
 * ebook, 3 book, 4 PDF, 5 sermon, and any other value tests, one below the matching
 * TtsInitListener kind except for Help. Before anything is posted, onStart marks most engines as
 * playing and onDone advances speakIndex. A task is posted only when the callback runs on a thread
 * whose id is not 1 and, for fragments, only while the fragment still has an activity.
 */
package app.listeners;

import android.app.Activity;
import android.speech.tts.UtteranceProgressListener;
import android.webkit.WebViewClient;

import app.ui.BibleFragment;
import app.ui.BookFragment;
import app.ui.EbookFragment;
import app.ui.PdfViewerFragment;
import app.ui.SermonDetailFragment;
import app.ui.TestsFragment;
import app.ui.TtsCallbackTask;
import app.ui.EbookTtsCallbackTask;
import app.ui.TtsUtteranceTask;
import app.ui.UtteranceCallback;
import app.ui.TestsUtteranceCallback;
import app.ui.UtteranceTask;

/**
 * The client must be a HelpWebViewClient for kind 0, and otherwise a PageLoadWebViewClient whose
 * owner matches the kind; a mismatch throws ClassCastException inside the callback.
 */
public final class UtteranceListener extends UtteranceProgressListener {
    public final int kind;
    public final WebViewClient client;
    public UtteranceListener(WebViewClient client, int i) {
        this.kind = i; this.client = client;
    }
    @Override
    public final void onStart(String str) {
        // Each task class uses its own codes for start, end and error. UtteranceTask takes 2, 1
        // and 0, while EbookTtsCallbackTask takes 1, 2 and 0, so copy the codes from branches that
        // use the same class.
        switch (this.kind) {
            case 0: {
                HelpWebViewClient c = (HelpWebViewClient) this.client;
                // The status changes on the calling thread before the UI task is posted, and it
                // changes even when nothing is posted.
                c.help.speechEngine.setStatus("STATUS_PLAYING");
                // Help posts only when the thread id is not 1, and it needs no null check because
                // Help is itself the activity.
                if (Thread.currentThread().getId() != 1) {
                    c.help.runOnUiThread(new UtteranceRunnable(this, str, 2));
                }
                break;
            }
            case 1: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                // The Bible and tests branches do not set STATUS_PLAYING; they only post the task.
                Activity activity = ((BibleFragment) c.owner).getActivity();
                // onUIthread is true when the current thread's id is not 1, and the task is posted
                // only in that case.
                boolean onUIthread = Thread.currentThread().getId() != 1;
                // getActivity returns null once the fragment is detached, so callbacks that arrive
                // after that point post nothing.
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new UtteranceTask(this, str, 2));
                break;
            }
            case 2: {
                // The ebook, book, PDF and sermon branches set STATUS_PLAYING before looking up
                // the activity, so the status changes even when no task follows.
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                ((EbookFragment) c.owner).tts.setStatus("STATUS_PLAYING");
                boolean onUIthread = Thread.currentThread().getId() != 1;
                Activity activity = ((EbookFragment) c.owner).getActivity();
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new EbookTtsCallbackTask(this, str, 1));
                break;
            }
            case 3: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                ((BookFragment) c.owner).tts.setStatus("STATUS_PLAYING");
                boolean onUIthread = Thread.currentThread().getId() != 1;
                Activity activity = ((BookFragment) c.owner).getActivity();
                // TtsCallbackTask uses 1 for start, 2 for done and 0 for error, the same codes as
                // EbookTtsCallbackTask.
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new TtsCallbackTask(this, str, 1));
                break;
            }
            case 4: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                ((PdfViewerFragment) c.owner).tts.setStatus("STATUS_PLAYING");
                boolean onUIthread = Thread.currentThread().getId() != 1;
                Activity activity = ((PdfViewerFragment) c.owner).getActivity();
                // TtsUtteranceTask uses 0 for start, 2 for done and 1 for error.
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new TtsUtteranceTask(this, str, 0));
                break;
            }
            case 5: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                ((SermonDetailFragment) c.owner).speech.setStatus("STATUS_PLAYING");
                boolean onUIthread = Thread.currentThread().getId() != 1;
                Activity activity = ((SermonDetailFragment) c.owner).getActivity();
                // UtteranceCallback uses 2 for start, 1 for done and 0 for error, the same codes
                // as UtteranceTask.
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new UtteranceCallback(this, str, 2));
                break;
            }
            default: {
                // Kinds above 5 and negative kinds all reach this tests branch.
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                Activity activity = ((TestsFragment) c.owner).getActivity();
                boolean onUIthread = Thread.currentThread().getId() != 1;
                // TestsUtteranceCallback uses 1 for start, 0 for done and 2 for error.
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new TestsUtteranceCallback(this, str, 1));
                break;
            }
        }
    }
    @Override
    public final void onDone(String str) {
        switch (this.kind) {
            case 0: {
                HelpWebViewClient c = (HelpWebViewClient) this.client;
                // speakIndex rises on the callback thread before the post and whether or not
                // anything is posted, so a detached fragment still advances its count.
                c.help.speechEngine.speakIndex++;
                // Code 1 makes UtteranceRunnable send UTTERANCE_END.
                if (Thread.currentThread().getId() != 1)
                    c.help.runOnUiThread(new UtteranceRunnable(this, str, 1));
                break;
            }
            case 1: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                ((BibleFragment) c.owner).tts.speakIndex++;
                boolean onUIthread = Thread.currentThread().getId() != 1;
                Activity activity = ((BibleFragment) c.owner).getActivity();
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new UtteranceTask(this, str, 1));
                break;
            }
            case 2: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                ((EbookFragment) c.owner).tts.speakIndex++;
                boolean onUIthread = Thread.currentThread().getId() != 1;
                Activity activity = ((EbookFragment) c.owner).getActivity();
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new EbookTtsCallbackTask(this, str, 2));
                break;
            }
            case 3: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                ((BookFragment) c.owner).tts.speakIndex++;
                boolean onUIthread = Thread.currentThread().getId() != 1;
                Activity activity = ((BookFragment) c.owner).getActivity();
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new TtsCallbackTask(this, str, 2));
                break;
            }
            case 4: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                ((PdfViewerFragment) c.owner).tts.speakIndex++;
                boolean onUIthread = Thread.currentThread().getId() != 1;
                Activity activity = ((PdfViewerFragment) c.owner).getActivity();
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new TtsUtteranceTask(this, str, 2));
                break;
            }
            case 5: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                ((SermonDetailFragment) c.owner).speech.speakIndex++;
                boolean onUIthread = Thread.currentThread().getId() != 1;
                Activity activity = ((SermonDetailFragment) c.owner).getActivity();
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new UtteranceCallback(this, str, 1));
                break;
            }
            default: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                ((TestsFragment) c.owner).tts.speakIndex++;
                boolean onUIthread = Thread.currentThread().getId() != 1;
                Activity activity = ((TestsFragment) c.owner).getActivity();
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new TestsUtteranceCallback(this, str, 0));
                break;
            }
        }
    }
    @Override
    public final void onError(String s) {
        // Errors change no engine state here; each branch only posts its task with that task's
        // error code, and the task decides how to react.
        switch (this.kind) {
            case 0: {
                HelpWebViewClient c = (HelpWebViewClient) this.client;
                // parbo holds the same thread-id test that the other branches store in onUIthread.
                boolean parbo = Thread.currentThread().getId() != 1;
                if (parbo)
                    c.help.runOnUiThread(new UtteranceRunnable(this, s, 0));
                break;
            }
            case 1: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                Activity activity = ((BibleFragment) c.owner).getActivity();
                boolean onUIthread = Thread.currentThread().getId() != 1;
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new UtteranceTask(this, s, 0));
                break;
            }
            case 2: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                Activity activity = ((EbookFragment) c.owner).getActivity();
                boolean onUIthread = Thread.currentThread().getId() != 1;
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new EbookTtsCallbackTask(this, s, 0));
                break;
            }
            case 3: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                Activity activity = ((BookFragment) c.owner).getActivity();
                boolean onUIthread = Thread.currentThread().getId() != 1;
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new TtsCallbackTask(this, s, 0));
                break;
            }
            case 4: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                Activity activity = ((PdfViewerFragment) c.owner).getActivity();
                boolean onUIthread = Thread.currentThread().getId() != 1;
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new TtsUtteranceTask(this, s, 1));
                break;
            }
            case 5: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                Activity activity = ((SermonDetailFragment) c.owner).getActivity();
                boolean onUIthread = Thread.currentThread().getId() != 1;
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new UtteranceCallback(this, s, 0));
                break;
            }
            default: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) this.client;
                Activity activity = ((TestsFragment) c.owner).getActivity();
                boolean onUIthread = Thread.currentThread().getId() != 1;
                if (activity != null && onUIthread)
                    activity.runOnUiThread(new TestsUtteranceCallback(this, s, 2));
                break;
            }
        }
    }
}
