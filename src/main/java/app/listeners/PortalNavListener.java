/*
 * Handles taps on the portal's navigation entries, with index picking the destination. Nearly
 * every index shows the loading overlay and then starts one activity, sometimes with extras that
 * preselect a search, section, plan type or Bible position. Index 16 instead hides the start
 * button and runs BackgroundTask on a new thread, and index 25 opens the Bible at the reader's
 * current place. Indexes 6, 16 and 25 cast the host to Portal, so those listeners need a Portal
 * host. Any index outside 0 to 28 opens PlansList with plan type 0.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.model.AppSettings;
import app.model.MainDrawerActivity;
import app.shared.BibleReader;
import app.util.BackgroundTask;

import net.quavivo.learnstudy.activities.BibleDictionary;
import net.quavivo.learnstudy.activities.BibleStrongs;
import net.quavivo.learnstudy.activities.BibleView;
import net.quavivo.learnstudy.activities.BookmarksList;
import net.quavivo.learnstudy.activities.Commentary;
import net.quavivo.learnstudy.activities.Help;
import net.quavivo.learnstudy.activities.LMS;
import net.quavivo.learnstudy.activities.MediaGallery;
import net.quavivo.learnstudy.activities.Meetings;
import net.quavivo.learnstudy.activities.NotesList;
import net.quavivo.learnstudy.activities.PlanView;
import net.quavivo.learnstudy.activities.PlansList;
import net.quavivo.learnstudy.activities.Portal;
import net.quavivo.learnstudy.activities.Progress;
import net.quavivo.learnstudy.activities.ResourcesList;
import net.quavivo.learnstudy.activities.SeriesList;
import net.quavivo.learnstudy.activities.Sermons;
import net.quavivo.learnstudy.activities.Sync;
import net.quavivo.learnstudy.activities.Tests;

public final class PortalNavListener implements View.OnClickListener {
    /**
     * Destination selector, fixed for each listener when it is constructed.
     */
    public final int index;
    /**
     * Host activity used as the launching context and overlay owner; it is typed as
     * MainDrawerActivity but cast to Portal by some branches.
     */
    public final MainDrawerActivity portal;

    public PortalNavListener(MainDrawerActivity portal, int i) {
        this.index = i;
        this.portal = portal;
    }

    /**
     * Where an overlay is shown it comes before the launch and is not hidden again in this method.
     */
    @Override
    public final void onClick(View view) {
        MainDrawerActivity portal = this.portal;
        switch (this.index) {
            case 0: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                Intent intent = new Intent(portal, ResourcesList.class);
                // ResourcesList starts with '#devotions' as its search query; index 12 uses
                // '#youth' the same way, and index 17 passes no query.
                intent.putExtra("searchQuery", "#devotions");
                portal.startActivity(intent);
                return;
            }
            case 1: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                portal.startActivity(new Intent(portal, Progress.class));
                return;
            }
            case 2: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                portal.startActivity(new Intent(portal, NotesList.class));
                return;
            }
            case 3: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                portal.startActivity(new Intent(portal, Sermons.class));
                return;
            }
            case 4: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                portal.startActivity(new Intent(portal, Meetings.class));
                return;
            }
            case 5: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                portal.startActivity(new Intent(portal, Sync.class));
                return;
            }
            case 6: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                Intent intent = new Intent(portal, PlanView.class);
                // The planID extra is taken from the Portal's lastSyncTime field as it stands.
                intent.putExtra("planID", ((Portal) portal).lastSyncTime);
                portal.startActivity(intent);
                return;
            }
            case 7: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                portal.startActivity(new Intent(portal, SeriesList.class));
                return;
            }
            case 8: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                portal.startActivity(new Intent(portal, Help.class));
                return;
            }
            case 9: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                portal.startActivity(new Intent(portal, LMS.class));
                return;
            }
            case 10: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                Intent intent = new Intent(portal, Help.class);
                // Index 10 opens Help with type 'support', index 15 with section 'AppUpdates', and
                // index 8 with no extras.
                intent.putExtra("type", "support");
                portal.startActivity(intent);
                return;
            }
            case 11: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                portal.startActivity(new Intent(portal, Tests.class));
                return;
            }
            case 12: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                Intent intent = new Intent(portal, ResourcesList.class);
                intent.putExtra("searchQuery", "#youth");
                portal.startActivity(intent);
                return;
            }
            case 13: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                Intent intent = new Intent(portal, PlansList.class);
                // PlansList receives planType -2 here, -3 for index 14, 1 for index 28 and 0 for
                // every unlisted index.
                intent.putExtra("planType", -2);
                portal.startActivity(intent);
                return;
            }
            case 14: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                Intent intent = new Intent(portal, PlansList.class);
                intent.putExtra("planType", -3);
                portal.startActivity(intent);
                return;
            }
            case 15: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                Intent intent = new Intent(portal, Help.class);
                intent.putExtra("section", "AppUpdates");
                portal.startActivity(intent);
                return;
            }
            case 16:
                ((Portal) portal).startButton.setVisibility(View.GONE);
                // No overlay and no activity launch: BackgroundTask with arguments 100 and 1 runs
                // on its own thread, off the UI thread.
                new Thread(new BackgroundTask(portal, 100, 1)).start();
                return;
            case 17: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                portal.startActivity(new Intent(portal, ResourcesList.class));
                return;
            }
            case 18: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                portal.startActivity(new Intent(portal, BibleView.class));
                return;
            }
            case 19: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                Intent intent = new Intent(portal, BibleView.class);
                // Index 19 opens BibleView with a search extra, index 20 with showAudio true, and
                // index 18 with no extras.
                intent.putExtra("search", "");
                portal.startActivity(intent);
                return;
            }
            case 20: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                Intent intent = new Intent(portal, BibleView.class);
                intent.putExtra("showAudio", true);
                portal.startActivity(intent);
                return;
            }
            case 21: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                portal.startActivity(new Intent(portal, BibleDictionary.class));
                return;
            }
            case 22: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                portal.startActivity(new Intent(portal, Commentary.class));
                return;
            }
            case 23: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                portal.startActivity(new Intent(portal, BibleStrongs.class));
                return;
            }
            case 24: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                Intent intent = new Intent(portal, MediaGallery.class);
                // MediaGallery opens filtered to the 'maps' category.
                intent.putExtra("searchMediaCategory", "maps");
                portal.startActivity(intent);
                return;
            }
            case 25: {
                BibleReader bibleReader = ((Portal) portal).menuRouter;
                String reference;
                String version;
                // With a reader present, the reference comes from its formatReference and the
                // version from the name of its currentVersion, read as AppSettings.
                if (bibleReader != null) {
                    reference = bibleReader.formatReference();
                    version = ((AppSettings) ((Portal) portal).menuRouter.currentVersion).name;
                } else {
                    // No reader yet: open at the first verse of the default version
                    reference = "01001001";
                    version = "kjv";
                }
                portal.showLoadingOverlay();
                Intent intent = new Intent(portal, BibleView.class);
                // BibleView receives the chosen reference and version as the ref and version
                // extras.
                intent.putExtra("ref", reference);
                intent.putExtra("version", version);
                portal.startActivity(intent);
                return;
            }
            case 26: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                portal.startActivity(new Intent(portal, BookmarksList.class));
                return;
            }
            case 27: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                Intent intent = new Intent(portal, ResourcesList.class);
                // ResourcesList is asked to open at its 'Favourites' anchor.
                intent.putExtra("anchor", "Favourites");
                portal.startActivity(intent);
                return;
            }
            case 28: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                Intent intent = new Intent(portal, PlansList.class);
                intent.putExtra("planType", 1);
                portal.startActivity(intent);
                return;
            }
            default: {
                int tab = Portal.defaultTab;
                portal.showLoadingOverlay();
                // Any index not matched above lands here, so an out-of-range index still opens a
                // plan list.
                Intent intent = new Intent(portal, PlansList.class);
                intent.putExtra("planType", 0);
                portal.startActivity(intent);
                return;
            }
        }
    }
}
