/*
 * Shows one audio resource and drives its playback through a media browser. The framework calls
 * onCreateView before onActivityCreated; onCreateView binds the views and creates the favourite
 * helper. onActivityCreated loads the resource named in the arguments, then either shows an error
 * with a retry button or starts a background loader, and registers a mode-0 PlaybackCallbacks on a
 * new DataImporter. loadTrack fills the screen, connects the browser, publishes the track's
 * metadata in the static Registry maps and schedules the progress updater. onResume and onPause
 * bracket a listening session that is written to history, and onDetach saves a bookmark and
 * releases the media connections.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.bible.db.DataImporter;
import app.bible.db.ResourceRepository;
import androidx.core.content.ContextCompat;
import app.dispatch.ActionRunnable;
import androidx.core.graphics.drawable.DrawableCompat;
import app.model.BookmarkStore;
import app.model.BrowserConnectCallback;
import app.model.Favourite;
import app.model.Registry;
import app.model.Resource;
import app.time.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.fragments.MediaSeekBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerFragment extends Fragment {

    public ImageView albumArtView;
    public ImageView thumbnailView;

    public TextView titleView;

    public TextView artistView;
    public TextView durationView;
    public MediaSeekBar seekBar;
    public LinearLayout contentLayout;
    public ProgressBar loadingBar;
    public TextView errorView;
    public RelativeLayout placeholderLayout;

    public Resource track;

    public Button retryButton;
    public FloatingActionButton forwardButton;
    public FloatingActionButton rewindButton;
    public FloatingActionButton playButton;

    public Activity activity;
    public Handler handler;
    public ActionRunnable progressUpdater;
    public Favourite themeProvider;

    public DataImporter mediaBrowser;
    /**
     * Written by the mode-0 PlaybackCallbacks: true only while the controller reports
     * STATE_PLAYING, and false after a null or any other state.
     */
    public boolean mediaReady;

    /**
     * Epoch seconds, set on each resume and used as the start time of the history entry written on
     * pause.
     */
    public long activityStartTime;
    /**
     * Written into the bookmark JSON that onDetach saves.
     */
    public long startPosition = 0;
    public long durationMs = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing resourceID key yields 0 and a missing part yields null. The part is stored
            // in track.notes, and loadTrack calls isEmpty on it, so callers must supply a part
            // string, empty when no part is wanted.
            long resourceID = args.getLong("resourceID");
            String position = args.getString("part");
            ResourceRepository resourceDatabase = new ResourceRepository(getActivity(), 2);
            resourceDatabase.openDatabase();
            // Only the first match is used. An empty list means the resource is gone: the method
            // stops with the error view and leaves both track and mediaBrowser null.
            ArrayList<Resource> tracks = resourceDatabase.getResources(resourceID, "", "", 1);
            resourceDatabase.close();

            if (tracks.isEmpty()) {
                loadingBar.setVisibility(View.GONE);
                errorView.setPadding(20, 20, 20, 20);
                errorView.setText(activity.getString(R.string.resourceNotAvailableInLibraryAnymoreFillYellow));
                retryButton.setVisibility(View.VISIBLE);
                return;
            } else {
                track = tracks.get(0);
                track.appContext = activity;
                track.notes = position;
            }

            // Ties the favourite helper to this resource before updatePlayButtonTint consults it.
            themeProvider.resourceId = track.resourceId;

            if (!track.isReady()) {
                loadingBar.setVisibility(View.GONE);
                errorView.setPadding(20, 20, 20, 20);
                errorView.setText(track.fillTemplate(activity.getString(R.string.dataIncompleteFillYellow)));
                retryButton.setVisibility(View.VISIBLE);
            } else {
                // Loading runs off the main thread. The retry button is hidden only in this
                // branch; the incomplete-data branch leaves it visible.
                new Thread(new BiblePageLoader(this, track, 0)).start();
                retryButton.setVisibility(View.GONE);
            }

            // Created whenever a track was found, even an incomplete one, so onDetach can rely on
            // mediaBrowser whenever track is non-null.
            mediaBrowser = new DataImporter(this, activity);
            DataImporter mediaBrowserFragment = mediaBrowser;
            PlaybackCallbacks playbackCallback = new PlaybackCallbacks(0, this);
            ((ArrayList) mediaBrowserFragment.controllerCallbacks).add(playbackCallback);
            MediaControllerCompat database = (MediaControllerCompat) mediaBrowserFragment.mediaController;
            // When the importer already has a controller, its current state goes straight into the
            // new callback, so mediaReady and the rewind button match a session that is already
            // playing. A null state is not forwarded, and mediaReady then stays false.
            if (database != null) {
                MediaMetadataCompat sessionMetadata = database.getMetadata();
                PlaybackStateCompat state = ((MediaControllerCompat) mediaBrowserFragment.mediaController).getPlaybackState();
                if (state != null) {
                    playbackCallback.onPlaybackStateChanged(state);
                }
            }


            retryButton.setOnClickListener(new ActionClickListener(this, 0));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_player_activity, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        activity = getActivity();

        RelativeLayout view2 = view.findViewById(R.id.probablyRoot);
        contentLayout = view.findViewById(R.id.audioPlayerContent);
        loadingBar = view.findViewById(R.id.audioLoading);
        errorView = view.findViewById(R.id.insufficientMediaOld);
        retryButton = view.findViewById(R.id.retryReadAudio);
        placeholderLayout = view.findViewById(R.id.relativeLayoutBottomAudio);
        seekBar = view.findViewById(R.id.media_seekbar);
        thumbnailView = view.findViewById(R.id.albumArtThumb);
        albumArtView = view.findViewById(R.id.albumArt);
        titleView = view.findViewById(R.id.title);
        rewindButton = view.findViewById(R.id.rewind);
        playButton = view.findViewById(R.id.play);
        forwardButton = view.findViewById(R.id.forward);
        artistView = view.findViewById(R.id.artist);
        durationView = view.findViewById(R.id.duration);

        // Created here because onActivityCreated assigns its resourceId and needs the helper to
        // exist already.
        themeProvider = new Favourite(activity);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because track stays null when the arguments were missing or the resource lookup
        // came back empty.
        if (track != null) {
            track.deleteFiles();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A null track means onActivityCreated stopped early, so there is no bookmark to save and
        // no DataImporter to release.
        if (track == null) {
            return;
        }
        BookmarkStore bookmarks = new BookmarkStore(activity);
        bookmarks.resourceId = track.resourceId;
        bookmarks.note = BookmarkStore.buildBookmarkJson(startPosition, track.title, "audio");
        bookmarks.save();

        handler = null;
        progressUpdater = null;

        // Detaches the seek bar from its media controller
        MediaSeekBar seekBar = this.seekBar;
        // The seek bar drops its controller callback first; the fragment's own callback is then
        // unregistered, and the browser is disconnected whether connected or still connecting.
        MediaControllerCompat seekBarController = seekBar.mediaController;
        if (seekBarController != null) {
            seekBarController.unregisterCallback(seekBar.controllerCallback);
            seekBar.controllerCallback = null;
            seekBar.mediaController = null;
        }

        // Releases the media controller and disconnects the media browser
        DataImporter mediaBrowserFragment = mediaBrowser;
        MediaControllerCompat controller = (MediaControllerCompat) mediaBrowserFragment.mediaController;
        if (controller != null) {
            controller.unregisterCallback((PlaybackCallbacks) mediaBrowserFragment.controllerCallback);
            mediaBrowserFragment.mediaController = null;
        }
        MediaBrowserCompat browser = (MediaBrowserCompat) mediaBrowserFragment.mediaBrowser;
        if (browser != null) {
            ((MediaBrowserCompat) mediaBrowserFragment.mediaBrowser).disconnect();
            mediaBrowserFragment.mediaBrowser = null;
        }
        // Sends a null playback state to every registered callback. This includes the mode-0
        // PlaybackCallbacks added in onActivityCreated, so mediaReady ends false and the rewind
        // button is released.
        for (MediaControllerCompat.Callback callback : (ArrayList<MediaControllerCompat.Callback>) mediaBrowserFragment.controllerCallbacks) {
            if (callback != null) {
                callback.onPlaybackStateChanged(null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (track == null) {
            return;
        }
        // Records one history entry for each resume/pause pair, with start and end in epoch
        // seconds. For example, a resume at 1000 and a pause at 1090 describe a 90-second session.
        JSONArray tracksHistory = new JSONArray();
        try {
            JSONObject historyLine = new JSONObject();
            historyLine.put("resourceRef", track.ref);
            historyLine.put("resourceSubRef", "");
            historyLine.put("dateActivityStart", DateUtils.formatDate(activityStartTime));
            historyLine.put("dateActivityEnd", DateUtils.formatDate(System.currentTimeMillis() / 1000L));
            tracksHistory.put(historyLine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Resource.saveToDatabase(track.resourceId, "place", tracksHistory, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        activityStartTime = System.currentTimeMillis() / 1000L;
    }

    public void loadTrack() throws Exception {
        // Resolved first so that track.uri is set before the duration lookup and the Registry
        // entries below use it.
        track.resolveUri();
        BookmarkStore bookmarks = new BookmarkStore(activity).loadBookmark(track.resourceId);

        // The start time comes from the part argument when it is non-empty, else from the saved
        // bookmark, else zero. For example, bookmark 00:12:30 with part 00:05:00 gives 00:05:00,
        // and the same bookmark with an empty part gives 00:12:30.
        String duration = bookmarks.position.time.isEmpty() ? "00:00:00" : bookmarks.position.time;
        duration = track.notes.isEmpty() ? duration : track.notes;
        durationMs = DateUtils.parseDuration(duration);

        Drawable artistImage = null;
        byte[] authorImage = track.authorImage;
        // Arrays of zero or one byte count as no image; the null drawable then clears any earlier
        // album art.
        if (authorImage.length > 1) {
            artistImage = new BitmapDrawable(track.appContext.getResources(), BitmapFactory.decodeByteArray(authorImage, 0, authorImage.length));
        }
        albumArtView.setImageDrawable(artistImage);

        thumbnailView.setImageDrawable(track.getCoverDrawable());
        titleView.setText(track.title);

        rewindButton.setOnClickListener(new ActionClickListener(this, 1));

        String trackUri = track.uri.toString();

        long trackDurationMs;
        // reads the track duration
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            Uri trackPath = track.uri;
            // URIs starting with http, which also matches https, go through the URL overload with
            // no extra headers. Anything else is opened as a content or file URI through the
            // activity.
            if (trackPath != null && trackPath.toString().startsWith("http")) {
                mediaMetadataRetriever.setDataSource(trackUri, new HashMap<>());
            } else {
                mediaMetadataRetriever.setDataSource(activity, Uri.parse(trackUri));
            }
            // The duration is in milliseconds. A missing or non-numeric value makes parseLong
            // throw NumberFormatException, which is an IllegalArgumentException, so it is rethrown
            // below with the unreadable-resource message.
            trackDurationMs = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
            throw new Exception(activity.getResources().getString(R.string.thisResourceIsNotReadableIfYouDeletedFileItWillUncheck), e);
        } finally {
            // Runs on success and on failure, so the retriever is released before any exception
            // leaves loadTrack.
            mediaMetadataRetriever.release();
        }
        durationView.setText(DateUtils.formatDuration((int) trackDurationMs));

        // Connects the media browser to its service
        DataImporter mediaBrowserFragment = mediaBrowser;
        MediaBrowserCompat mediaBrowser = (MediaBrowserCompat) mediaBrowserFragment.mediaBrowser;
        // Connects only once: an existing browser is kept, so a second loadTrack call does not
        // open another connection.
        if (mediaBrowser == null) {
            mediaBrowserFragment.mediaBrowser = new MediaBrowserCompat(mediaBrowserFragment.context, new ComponentName(mediaBrowserFragment.context, (Class<?>) mediaBrowserFragment.serviceClass), (BrowserConnectCallback) mediaBrowserFragment.connectionCallback, null);
            ((MediaBrowserCompat) mediaBrowserFragment.mediaBrowser).connect();
        }

        // All four maps are cleared together so that they describe only this track, each keyed by
        // the resource ID as a string.
        Registry.sortedIndex.clear();
        Registry.byId.clear();
        Registry.byName.clear();
        Registry.cache.clear();
        String trackId = String.valueOf(track.resourceId);
        String trackName = track.title;
        String artistName = track.authorName;
        long trackDuration = durationMs;
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        Drawable albumArt = track.getCoverDrawable();
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, trackId);
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "");
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistName);
        // Converting milliseconds to milliseconds returns the value unchanged, so 90000 stays
        // 90000 and the session metadata carries the retriever's duration. Registry.cache instead
        // receives durationMs, the start time parsed from the part or the bookmark.
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, timeUnit.convert(trackDurationMs, timeUnit));
        builder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, "");
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, "android.resource://net.quavivo.learnstudy/drawable/");
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, "android.resource://net.quavivo.learnstudy/drawable/");
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackName);
        Registry.sortedIndex.put(trackId, builder.build());
        Registry.byId.put(trackId, albumArt);
        Registry.byName.put(trackId, trackUri);
        Registry.cache.put(trackId, trackDuration);

        // A hidden track shows the placeholder layout in place of the player content.
        if (!track.visible) {
            contentLayout.setVisibility(View.GONE);
            placeholderLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            placeholderLayout.setVisibility(View.GONE);
        }
        loadingBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        updatePlayButtonTint();
        playButton.setOnClickListener(new ActionClickListener(this, 2));
        forwardButton.setOnClickListener(new ActionClickListener(this, 3));

        // new Handler() binds to the calling thread's Looper and throws if that thread has none.
        // The updater first runs one second after loading.
        handler = new Handler();
        progressUpdater = new ActionRunnable(10, this);
        handler.postDelayed(progressUpdater, 1000);
    }

    public void updatePlayButtonTint() {
        Drawable icon;
        // Tints the button's drawable in place: the selector colour when the resource is a
        // favourite, the foreground colour otherwise.
        if (themeProvider.isFavourite()) {
            icon = playButton.getDrawable();
            DrawableCompat.setTint(icon, ContextCompat.getColor(activity, R.color.colorActivitySelector));
        } else {
            icon = playButton.getDrawable();
            DrawableCompat.setTint(icon, ContextCompat.getColor(activity, R.color.colorForesground));
        }
    }
}
