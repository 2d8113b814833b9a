/*
 * Runs one Strong's lookup off the UI thread. It opens a BibleReaderFragment reader, stores the
 * rows on the SearchFragment, closes the reader, and only then posts DictionaryPageTask, so the
 * UI-side task reads a finished list from the fragment field.
 */
package app.ui;

import android.app.Activity;

import app.bible.db.BibleReaderFragment;

/**
 * Background Strong's lookup for the search page. Mode 0 fills strongsResults via searchStrongs
 * and posts DictionaryPageTask mode 3 (STRONGS). Any other mode fills relatedStrongs via
 * findRelatedStrongs and posts mode 2 (RELATED).
 */
public final class DefinitionLoader implements Runnable {

    public final int mode;

    public final SearchFragment fragment;

    public final String query;

    public DefinitionLoader(SearchFragment fragment, String query, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                SearchFragment searchFragment = this.fragment;
                // The reader is built from the fragment's stored activity field, but the post
                // below uses getActivity(). If the fragment has detached by then, the results stay
                // on the fragment and nothing is sent to the page.
                BibleReaderFragment testRepository = new BibleReaderFragment(searchFragment.activity, 0);
                testRepository.open();
                searchFragment.strongsResults = testRepository.searchStrongs(this.query, false);
                testRepository.close();
                Activity activity = this.fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new DictionaryPageTask(this.fragment, 3));
                    return;
                }
                return;
            default:
                SearchFragment searchFragment2 = this.fragment;
                BibleReaderFragment testRepository2 = new BibleReaderFragment(searchFragment2.activity, 0);
                testRepository2.open();
                // This branch follows the same open, query, close order as mode 0, so no reader
                // handle is open while the UI task runs.
                searchFragment2.relatedStrongs = testRepository2.findRelatedStrongs(this.query);
                testRepository2.close();
                Activity activity2 = this.fragment.getActivity();
                if (activity2 != null) {
                    activity2.runOnUiThread(new DictionaryPageTask(this.fragment, 2));
                    return;
                }
                return;
        }
    }
}
