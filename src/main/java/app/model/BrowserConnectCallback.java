package app.model;

import android.app.Activity;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import app.bible.db.DataImporter;
import app.ui.PlaybackCallbacks;
import app.ui.PlayerFragment;

/**
 * Every dependency is read from fields of host and cast to the type needed here, so those fields
 * must hold matching objects before onConnected() runs.
 */
public final class BrowserConnectCallback extends MediaBrowserCompat.ConnectionCallback
{
	public final DataImporter host;
	
	public BrowserConnectCallback(DataImporter host)
	{
		this.host = host;
	}
	
	/**
	 * Builds the controller and stores it in host.mediaController, then registers the callbacks.
	 * It pushes the current metadata and playback state at once so the UI starts in sync. Finally
	 * it attaches the seek bar and subscribes to the browser root.
	 */
	@Override
	public final void onConnected()
	{
		Context context = host.context;
		MediaSessionCompat.Token token = ((MediaBrowserCompat) host.mediaBrowser).getSessionToken();

		MediaControllerCompat mediaController = new MediaControllerCompat((Activity) context, token);
		host.mediaController = mediaController;
		PlaybackCallbacks callbacks = (PlaybackCallbacks) host.controllerCallback;
		mediaController.registerCallback(callbacks);

		MediaMetadataCompat metadata = ((MediaControllerCompat) host.mediaController).getMetadata();

		// metadata stays null when the session currently has none.
		callbacks.onMetadataChanged(metadata);
		callbacks.onPlaybackStateChanged(((MediaControllerCompat) host.mediaController).getPlaybackState());

		PlayerFragment fragment = (PlayerFragment) host.playerFragment;
		fragment.seekBar.setMediaController(((MediaControllerCompat) host.mediaController));
		
		MediaBrowserCompat browser = (MediaBrowserCompat) host.mediaBrowser;
		String parentId = browser.getRoot();
		// Throws if the root id is empty or host.subscriptionCallback holds no BrowserHelper.
		if (TextUtils.isEmpty(parentId)) {
			throw new IllegalArgumentException("parentId is empty");
		} else {
			BrowserHelper callback = (BrowserHelper) host.subscriptionCallback;
			if (callback == null) {
				throw new IllegalArgumentException("callback is null");
			} else {
				browser.subscribe(parentId, callback);
			}
		}
	}
}
