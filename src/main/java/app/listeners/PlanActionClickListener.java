/*
 * Routes a click on the PlanAction screen by kind. Kinds 0 to 3 save the reading position and open
 * the bible or notes tab, and kind 4 toggles the navigation frame. Kind 5 moves on to the next
 * session, kind 6 goes back to the previous one, and any other kind shows an info dialog. Kind 5
 * uses the screen's loading flag across two clicks: the first click on a session with count 1
 * shows a chapter title and sets the flag, and the next click clears it and loads that session.
 */
package app.listeners;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;

import java.util.Iterator;

import app.model.TemplateItem;
import app.util.LanguageUtils;
import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Congratulations;
import net.quavivo.learnstudy.activities.PlanAction;

/**
 * Click listener for the PlanAction screen; kind selects the action.
 */

public final class PlanActionClickListener implements View.OnClickListener {

    public final int kind;
    public final PlanAction action;

    public PlanActionClickListener(PlanAction action, int kind){
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        PlanAction action = this.action;
        switch (kind){
            case 0:
                action.saveReadingPosition();
                action.switchTab("bible");
                break;
            case 1:
                action.saveReadingPosition();
                action.switchTab("bible");
                break;
            case 2:
                action.saveReadingPosition();
                action.switchTab("notes");
                break;
            case 3:
                action.saveReadingPosition();
                action.switchTab("notes");
                break;
            case 4:
                action.saveReadingPosition();
                // A hidden frame is brought back by reopening the current tab. A visible frame is
                // hidden, and the soft keyboard is dismissed with it.
                if (action.navigationFrame.getVisibility() == View.GONE)
                    action.switchTab(action.currentTab);
                else {
                    action.navigationFrame.setVisibility(View.GONE);
                    LanguageUtils.hideKeyboard(action);
                }
                break;
            case 5:
                // The frames are set to a loading state before the next session is looked up, so
                // the reader view is hidden during either outcome below.
                action.contentFrame.setVisibility(View.VISIBLE);  // show progressbar
                action.progressBar.setVisibility(View.VISIBLE);  // show other progressbar
                action.readerFrame.setVisibility(View.GONE);  // hide fragment view
                // The current session is kept because its order, not the next session's, fills the
                // chapter title below.
                TemplateItem session = action.currentSession;

                TemplateItem nextSession = action.findNextSession();

                // if next session exists, load it
                if (nextSession != null) {

                    // if it's a new chapter, show the title again
                    if (nextSession.count == 1) {

                        // empty view first if not already loading
                        if (!action.loading) {
                            // Swapping an empty Fragment into readerFrame clears the old session's
                            // content while the title is shown.
                            FragmentTransaction transaction = action.f.beginTransaction();
                            transaction.replace(R.id.readerFrame, new Fragment());
                            transaction.commit();

                            // show chapter title
                            String title = action.getResources().getString(R.string.plan_loading_chapter);
                            // replaceAll treats the placeholder as a regular expression, so each
                            // dot matches any character. For a current order of 3, the placeholder
                            // becomes "3".
                            title = title.replaceAll("session.sessionNumber", session.order + "");

                            action.titleView.setText(title);

                            // make note that loading should start now
                            action.loading = true;
                            action.progressBar.setVisibility(View.GONE);  // hide other progressbar
                            action.readerFrame.setVisibility(View.GONE);  // hide fragment view
                            action.contentFrame.setVisibility(View.VISIBLE); // show top layer
                            action.emptyLayout.setVisibility(View.VISIBLE); // show empty frame
                            action.progressRing.setVisibility(View.VISIBLE); // show progress ring
                            // This break leaves the whole switch, so loadSession is not reached on
                            // this click and loading stays true until the next kind-5 click.
                            break;
                        }

                        // On that second click the flag is reset, so the next session that starts
                        // a chapter shows its title again.
                        action.loading = false;
                    }

                    // finally, load next session
                    action.loadSession(nextSession.itemId);

                } else {
                    // if no session exists, go to completed screen
                    FragmentTransaction transaction = action.f.beginTransaction();
                    transaction.replace(R.id.readerFrame, new Fragment());
                    transaction.commit();

                    Intent intent = new Intent(v.getContext(), Congratulations.class);
                    // The Congratulations screen gets the plan id from the current session's
                    // parentId and the plan title from its kind field.
                    intent.putExtra("planID", action.currentSession.parentId);
                    intent.putExtra("planTitle", action.currentSession.kind);
                    action.startActivity(intent);
                }
                break;
            case 6:
                // The walk tracks the last session seen before the one whose itemId matches the
                // current session. For ids 10, 11 and 12 with current 12, it loads 11. With
                // current 10 the loop stops at once, so previousSession keeps sessions.get(0) and
                // session 10 is loaded again.
                TemplateItem previousSession = (TemplateItem) action.sessions.get(0);

                Iterator iterator = action.sessions.iterator();
                while (true) { // last session looked at, before current
                    if (!iterator.hasNext()) {
                        // current session not found
                        previousSession = null;
                        break;
                    }
                    TemplateItem s = (TemplateItem) iterator.next();
                    if (s.itemId == action.currentSession.itemId) break;
                    previousSession = s;
                }

                // if previous session exists
                if (previousSession != null)
                    action.loadSession(previousSession.itemId);

                break;
            default:
                // The dialog uses the current session's textOne and prompt fields.
                TemplateItem session3 = action.currentSession;
                action.showInfoDialog(session3.textOne, session3.prompt);
                break;
        }
    }

}
