package app.shared;

import android.accounts.Account;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import auth.SyncScope;
import util.StringUtils;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class BibleReader {

    /**
     * books is a read-only view that follows later changes to set, while currentVersion is a
     * separate copy taken now.
     */
    public BibleReader(Account account, Set set, String str, String str2) {
        SyncScope syncScope = SyncScope.DEFAULT;
        this.context = account;
        Set scopes;
        if (set == null) {
            scopes = Collections.emptySet();
        } else {
            scopes = Collections.unmodifiableSet(set);
        }
        this.books = scopes;
        Map map = Collections.emptyMap();
        this.currentBook = str;
        this.currentChapter = str2;
        this.currentVerse = syncScope;
        HashSet allScopes = new HashSet<>(scopes);
        Iterator iterator = map.values().iterator();
        if (iterator.hasNext()) {
            StringUtils.check(iterator.next());
            throw null;
        }
        this.currentVersion = Collections.unmodifiableSet(allScopes);
    }

    public BibleReader(Context fragment, int i) {
        switch (i) {
            default:
                WindowManager.LayoutParams l = new WindowManager.LayoutParams();
                this.currentBook = l;
                this.currentChapter = new Rect();
                this.currentVerse = new int[2];
                this.verses = new int[2];
                this.context = fragment;
                /* inflate the popup content view */
                LayoutInflater inflater = LayoutInflater.from(fragment);
                final View contentView = inflater.inflate(R.layout.touch_button, null);
                this.books = contentView;
                this.currentVersion = (TextView) contentView.findViewById(R.id.developerView);

                l.setTitle(BibleReader.class.getSimpleName());
                l.packageName = fragment.getPackageName();
                l.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
                l.width = WindowManager.LayoutParams.WRAP_CONTENT;
                l.height = WindowManager.LayoutParams.WRAP_CONTENT;
                l.format = PixelFormat.TRANSLUCENT;
                l.windowAnimations = R.style.TouchButtonEnter;
                l.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                break;
        }
    }
}
