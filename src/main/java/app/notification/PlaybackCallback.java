package app.notification;

import app.learn.adapters.AudioFocusListener;
import app.learn.adapters.NoisyReceiver;
import app.learn.adapters.PlaybackController;
import app.model.Registry;

import app.util.StringUtils;

import app.media.MetadataBuilder;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.os.Parcel;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.A_2;
import android.support.v4.media.session.MediaSessionCompat$QueueItem;
import android.support.v4.media.session.t_2;
import android.support.v4.media.session.v_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import net.quavivo.learnstudy.services.MusicService;

/**
 * Keeps a queue of session items and an index into it; queueIndex is -1 while the queue is empty
 * and otherwise points at the current item.
 */
public final class PlaybackCallback extends t_2 {

    public final MusicService service;

    public final ArrayList queue = new ArrayList();
    public int queueIndex = -1;
    public MediaMetadataCompat currentMetadata;

    public PlaybackCallback(MusicService context) {
        service = context;
    }

    @Override
    public final void b(final MediaDescriptionCompat description) {
        final ArrayList queue = this.queue;
        queue.add(new MediaSessionCompat$QueueItem(null, description, description.hashCode()));
        int index = queueIndex;
        // Only the first add moves the index from -1 to 0; later adds keep the current position.
        queueIndex = index == -1 ? 0 : index;
        service.mediaSessionCompat.g(queue);
    }

    @Override
    public final void d() {
        service.playbackController.pause();
    }

    @Override
    public final void e() {
        if (this.queue.isEmpty()) {
            return;
        }

        // i and j clear currentMetadata, so the next track's metadata is built and published
        // before loading.
        if (currentMetadata == null) {
            f();
        }

        try {
            service.playbackController.loadTrack(currentMetadata);
        } catch (Exception e) {
            e.printStackTrace();
            g(currentMetadata.g());
            k();
        }
    }

    // Drops the head of the queue when more than one item is queued, then publishes
    // the current item's metadata (with its album art) to the session.
    @Override
    public final void f() {
        // Returns only when nothing is queued and there is no current position.
        if (queueIndex < 0 && queue.isEmpty()) {
            return;
        }

        if (queue.size() > 1) {
            queueIndex = 0;
            queue.remove(0);
        }

        String mediaId = ((MediaSessionCompat$QueueItem) queue.get(queueIndex)).i.i;
        // If the registry has no entry for this id, currentMetadata becomes null and the session
        // metadata is left unchanged.
        MediaMetadataCompat metadata = (MediaMetadataCompat) Registry.sortedIndex.get(mediaId);
        if (metadata != null) {
            Bitmap bitmap = null;

            HashMap byId = Registry.byId;
            // Album art is attached only when the registry holds a drawable for the id; the cast
            // assumes it is a BitmapDrawable.
            if (byId.containsKey(mediaId)) {
                Drawable drawable = (Drawable) byId.get(mediaId);
                Objects.requireNonNull(drawable);
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }

            MetadataBuilder metadataBuilder = new MetadataBuilder();
            // Only these text keys, the duration and the album art are copied; other keys in the
            // registry entry are dropped.
            String[] keys = {
                    "android.media.metadata.MEDIA_ID",
                    "android.media.metadata.ALBUM",
                    "android.media.metadata.ARTIST",
                    "android.media.metadata.GENRE",
                    "android.media.metadata.TITLE",
            };

            int length = keys.length;
            for (int i = 0; i < length; i++) {
                String key = keys[i];
                CharSequence charSequence = metadata.i.getCharSequence(key);
                metadataBuilder.putString(key, charSequence != null ? charSequence.toString() : null);
            }

            // A missing duration is published as 0.
            metadataBuilder.putDuration(metadata.i.getLong("android.media.metadata.DURATION", 0L));
            metadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", bitmap);
            metadata = new MediaMetadataCompat(metadataBuilder.bundle);
        }
        currentMetadata = metadata;

        MusicService service = this.service;
        if (metadata != null) {
            v_2 sessionImpl = (v_2) service.mediaSessionCompat.j;
            sessionImpl.i = metadata;
            // The platform metadata is built once through a parcel round trip and cached in
            // metadata.j for later calls.
            if (metadata.j == null) {
                Parcel obtain = Parcel.obtain();
                metadata.writeToParcel(obtain, 0);
                // Rewinds so createFromParcel reads from the start of what was just written.
                obtain.setDataPosition(0);
                metadata.j = MediaMetadata.CREATOR.createFromParcel(obtain);
                obtain.recycle();
            }
            MediaMetadata platformMetadata = metadata.j;
            sessionImpl.a.setMetadata(platformMetadata);
        }

        // Activates the session only if it is not already active.
        if (!((v_2) service.mediaSessionCompat.j).a.isActive()) {
            A_2 session = service.mediaSessionCompat;
            ((v_2) session.j).a.setActive(true);
            for (Object listener : (ArrayList) session.k) {
                StringUtils.castListener(listener);
                throw null;
            }
        }
    }

    @Override
    public final void g(final MediaDescriptionCompat description) {
        final ArrayList queue = this.queue;
        queue.remove(new MediaSessionCompat$QueueItem(null, description, description.hashCode()));
        // Removing the last item resets the index to -1; otherwise the index is left as it is.
        queueIndex = queue.isEmpty() ? -1 : queueIndex;
        service.mediaSessionCompat.g(queue);
    }

    @Override
    public final void h(final long pos) {
        final PlaybackController controller = service.playbackController;
        // Seeks are ignored when no player exists, for example after k.
        if (controller.mediaPlayer == null) return;
        if (!controller.mediaPlayer.isPlaying()) controller.pendingSeekPosition = (int) pos;
        controller.mediaPlayer.seekTo((int) pos);
        controller.updateState(controller.state);
    }

    @Override
    public final void i() {
        // Wraps forward, for example with 3 items index 2 becomes 0.
        queueIndex = ++queueIndex % queue.size();
        currentMetadata = null;
        e();
    }

    @Override
    public final void j() {
        // Wraps backward, for example with 3 items index 0 becomes 2.
        queueIndex = (queueIndex > 0 ? queueIndex : queue.size()) - 1;
        currentMetadata = null;
        e();
    }

    @Override
    public final void k() {
        final MusicService service = this.service;
        final PlaybackController controller = service.playbackController;
        final AudioFocusListener listener = controller.focusListener;
        listener.player.audioManager.abandonAudioFocus(listener);
        // Unregisters only once; the flag prevents unregistering a receiver that is not
        // registered, which Android rejects.
        if (controller.receiverRegistered) {
            final NoisyReceiver receiver = controller.noisyReceiver;
            controller.appContext.unregisterReceiver(receiver);
            controller.receiverRegistered = false;
        }

        controller.updateState(1);
        if (controller.mediaPlayer != null) {
            controller.mediaPlayer.release();
            // Cleared after release so later calls see that no player exists.
            controller.mediaPlayer = null;
        }

        A_2 session = service.mediaSessionCompat;
        ((v_2) session.j).a.setActive(false);
        for (Object sessionListener : (ArrayList) session.k) {
            StringUtils.castListener(sessionListener);
            throw null;
        }
    }
}
