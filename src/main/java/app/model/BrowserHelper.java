package app.model;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;

import java.util.Iterator;
import java.util.List;

import app.bible.db.DataImporter;
import app.ui.PlayerFragment;

public final class BrowserHelper extends MediaBrowserCompat.SubscriptionCallback
{
	public final DataImporter host;
	
	public BrowserHelper(DataImporter host)
	{
		this.host = host;
	}

	/**
	 * Adds each item's description to the session queue, then calls prepare and clicks the rewind
	 * button. An empty list still prepares and clicks.
	 */
	@Override
	public final void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> list)
	{
		MediaControllerCompat controller = (MediaControllerCompat) host.mediaController;
		// host.mediaController must already hold the controller set when the browser connected.
		if (controller == null)
		{
			throw new IllegalStateException("MediaController is null!");
		}
		else
		{
			Iterator iterator = list.iterator();

			while (iterator.hasNext())
			{
				MediaBrowserCompat.MediaItem mediaItem = (MediaBrowserCompat.MediaItem) iterator.next();
				MediaDescriptionCompat desc = mediaItem.getDescription();
				// Throws when the session lacks the queue-commands flag.
				controller.addQueueItem(desc);
			}

			controller.getTransportControls().prepare();

			PlayerFragment fragment = (PlayerFragment) host.playerFragment;
			fragment.rewindButton.performClick();
		}
	}
}
