/*
 * Runs one stage of BookFragment's loading, chosen by step. Step 0 reads the Bible versions on a
 * background thread and then posts step 1 to the UI thread. Step 1 starts WebBridgeTask code 0
 * with the resource on a new thread. Any other step calls loadBook, and if it throws, the error is
 * printed and the progress bar hidden.
 */
package app.ui;

import android.view.View;

import app.bible.db.BibleDatabase;

public final class ReaderStepTask implements Runnable {

    public final int step;
    public final BookFragment fragment;

    public ReaderStepTask(BookFragment fragment, int step) {
        this.step = step;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (step) {
            case 0:
                BookFragment frag = fragment;
                BibleDatabase db = new BibleDatabase(frag.activity, 0);
                db.open();
                frag.versions = db.getVersions();
                db.close();
                // A fragment that has detached has no activity, so the chain stops here with
                // versions already set.
                if (frag.getActivity() != null) {
                    frag.getActivity().runOnUiThread(new ReaderStepTask(frag, 1));
                    return;
                }
                return;
            case 1:
                BookFragment frag2 = fragment;
                new Thread(new WebBridgeTask(frag2, 0, frag2.resource)).start();
                return;
            default:
                BookFragment frag3 = fragment;
                frag3.resource.getClass();
                try {
                    frag3.loadBook();
                } catch (Exception e) {
                    e.printStackTrace();
                    frag3.progressBar.setVisibility(View.GONE);
                }
                return;
        }
    }
}
