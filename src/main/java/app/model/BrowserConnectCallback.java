package app.model;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Parcel;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.d_2;
import android.support.v4.media.e_2;
import android.support.v4.media.j_2;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.p_2;
import android.text.TextUtils;

import app.bible.db.DataImporter;
import app.ui.PlaybackCallbacks;
import app.ui.PlayerFragment;

/**
 * Every dependency is read from fields of host and cast to the type needed here, so those fields
 * must hold matching objects before i() runs.
 */
public final class BrowserConnectCallback extends d_2
{
	public final DataImporter host;
	
	public BrowserConnectCallback(DataImporter host)
	{
		this.host = host;
	}
	
	/**
	 * Builds the controller and stores it in host.database, then registers the callbacks. It
	 * pushes the current metadata and playback state at once so the UI starts in sync. Finally it
	 * attaches the seek bar and subscribes to the browser root.
	 */
	@Override
	public final void i()
	{
		Context context = (Context) host.context;
		e_2 service = ((j_2) host.cache).a;
		
		// Create the session token on first use
		if (service.i == null)
		{
			MediaSession.Token sessionToken = service.b.getSessionToken();
			service.i = sessionToken != null ? new MediaSessionCompat$Token(sessionToken, null) : null;
		}
		MediaSessionCompat$Token token = service.i;

		p_2 mediaController = new p_2((Activity) context, token);
		host.database = mediaController;
		PlaybackCallbacks callbacks = (PlaybackCallbacks) host.dataProvider;
		mediaController.c(callbacks);

		// Copy the framework metadata into the compat type through a parcel
		MediaMetadataCompat metadata = null;
		MediaMetadata frameworkMetadata = ((p_2) host.database).a.a.getMetadata();
		if (frameworkMetadata != null)
		{
			Parcel parcel = Parcel.obtain();
			frameworkMetadata.writeToParcel(parcel, 0);
			// The parcel must be rewound to position 0 before reading back what was just written.
			parcel.setDataPosition(0);
			metadata = MediaMetadataCompat.CREATOR.createFromParcel(parcel);
			parcel.recycle();
			metadata.j = frameworkMetadata;
		}

		// metadata stays null when the session currently has none.
		callbacks.onMetadataChanged(metadata);
		callbacks.onPlaybackStateChanged(((p_2) host.database).a());

		PlayerFragment fragment = (PlayerFragment) host.dateFormat;
		fragment.seekBar.setMediaController(((p_2) host.database));
		
		j_2 browser = (j_2) host.cache;
		String parentId = browser.a.b.getRoot();
		// Throws if the root id is empty or host.appVersion holds no BrowserHelper.
		if (TextUtils.isEmpty(parentId)) {
			throw new IllegalArgumentException("parentId is empty");
		} else {
			BrowserHelper callback = (BrowserHelper) host.appVersion;
			if (callback == null) {
				throw new IllegalArgumentException("callback is null");
			} else {
				browser.a.a(parentId, callback);
			}
		}
	}
}
