package app.model;

import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat$MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.p_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import app.bible.db.DataImporter;
import app.ui.PlayerFragment;

public final class BrowserHelper
{
	public final DataImporter host;
	public final Binder binder;
	public WeakReference callbackRef;
	public final android.support.v4.media.h_2 impl;
	
	public BrowserHelper(DataImporter host)
	{
		this.host = host;

		this.binder = new Binder();
		// On API 26 and above the android.support.v4.media.i implementation is used; otherwise
		// h_2.
		this.impl = Build.VERSION.SDK_INT >= 26 ? new android.support.v4.media.i(this) : new android.support.v4.media.h_2(this);
	}

	/**
	 * Sends each item's description as an ADD_QUEUE_ITEM session command, then calls prepare and
	 * clicks the rewind button. An empty list still prepares and clicks.
	 */
	public final void addQueueItems(ArrayList list)
	{
		p_2 controller = (p_2) host.database;
		// host.database must already hold the controller set when the browser connected.
		if (controller == null)
		{
			throw new IllegalStateException("MediaController is null!");
		}
		else
		{
			Iterator iterator = list.iterator();

			while (iterator.hasNext())
			{
				MediaBrowserCompat$MediaItem mediaItem = (MediaBrowserCompat$MediaItem) iterator.next();
				MediaDescriptionCompat desc = mediaItem.j;
				android.support.v4.media.session.i iface = controller.a;
				// Bit 4 of the session flags is checked before every send. Without it the call
				// throws before that item is sent.
				if ((iface.a.getFlags() & 4L) == 0L)
				{
					throw new UnsupportedOperationException("This session doesn't support queue management operations");
				}
				else
				{
					Bundle params = new Bundle();
					params.putParcelable("android.support.v4.media.session.command.ARGUMENT_MEDIA_DESCRIPTION", desc);
					iface.a.sendCommand("android.support.v4.media.session.command.ADD_QUEUE_ITEM", params, null);
				}
			}

			controller.b().a.prepare();

			PlayerFragment fragment = (PlayerFragment) host.dateFormat;
			fragment.rewindButton.performClick();
		}
	}
}
