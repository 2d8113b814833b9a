package app.async;

import app.ui.SermonDetailFragment;

/**
 * Runs on the UI thread after WebBridgeTask.buildVerseJson (kind 1, the only one): sends the verse
 * array found for the sermons page's BIBLE_PASSAGE request back to that page.
 */
public final class UiTask implements Runnable {
    public final Object target;
    public final Object verses;

    public UiTask(Object target, Object passage, Object verses, Object data, int kind) {
        this.target = target;
        this.verses = verses;
    }

    @Override
    public void run() {
        ((SermonDetailFragment) target).runScript("androidToJs(JSON.stringify({action:\"BIBLE_PASSAGE\",data:" + verses + "}));");
    }
}
