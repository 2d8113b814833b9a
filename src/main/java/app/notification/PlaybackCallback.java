/*
 * Handles media session commands for a play queue held in queue and queueIndex, with
 * currentMetadata holding the item being played. The skip methods move the index, clear
 * currentMetadata and call onPlay, which then runs onPrepare to build and publish that item's
 * metadata from Registry before handing it to the playback controller. A failed load removes the
 * item and calls onStop, which releases audio focus, the noisy receiver and the player, and
 * deactivates the session.
 */
package app.notification;

import app.learn.adapters.AudioFocusListener;
import app.learn.adapters.NoisyReceiver;
import app.learn.adapters.PlaybackController;
import app.model.Registry;


import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import net.quavivo.learnstudy.services.MusicService;

public final class PlaybackCallback extends MediaSessionCompat.Callback {

    public final MusicService service;

    public final ArrayList queue = new ArrayList();
    /**
     * -1 means no current item; the first added item moves it to 0.
     */
    public int queueIndex = -1;
    public MediaMetadataCompat currentMetadata;

    public PlaybackCallback(MusicService context) {
        service = context;
    }

    @Override
    public final void onAddQueueItem(final MediaDescriptionCompat description) {
        final ArrayList queue = this.queue;
        // The queue item id is taken from the description's hashCode.
        queue.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
        int index = queueIndex;
        queueIndex = index == -1 ? 0 : index;
        service.mediaSessionCompat.setQueue(queue);
    }

    @Override
    public final void onPause() {
        service.playbackController.pause();
    }

    @Override
    public final void onPlay() {
        if (this.queue.isEmpty()) {
            return;
        }

        // onSkipToNext and onSkipToPrevious clear currentMetadata, so the next track's metadata is built and published
        // before loading.
        if (currentMetadata == null) {
            onPrepare();
        }

        try {
            service.playbackController.loadTrack(currentMetadata);
        } catch (Exception e) {
            e.printStackTrace();
            // The failing item is removed by media id; with no metadata built, the item at
            // queueIndex is used instead.
            onRemoveQueueItem(currentMetadata != null ? currentMetadata.getDescription()
                    : ((MediaSessionCompat.QueueItem) queue.get(queueIndex)).getDescription());
            onStop();
        }
    }

    // Drops the head of the queue when more than one item is queued, then publishes
    // the current item's metadata (with its album art) to the session.
    @Override
    public final void onPrepare() {
        if (queueIndex < 0 && queue.isEmpty()) {
            return;
        }

        // With more than one item, the head is dropped and the new head is played. For example,
        // [A,B,C] with index 2 becomes [B,C] with index 0, so B is prepared.
        if (queue.size() > 1) {
            queueIndex = 0;
            queue.remove(0);
        }

        String mediaId = ((MediaSessionCompat.QueueItem) queue.get(queueIndex)).getDescription().getMediaId();
        // A media id missing from the registry leaves currentMetadata null, and no metadata is
        // published.
        MediaMetadataCompat metadata = (MediaMetadataCompat) Registry.sortedIndex.get(mediaId);
        if (metadata != null) {
            Bitmap bitmap = null;

            HashMap byId = Registry.byId;
            // Album art is added only when the id has a drawable, which must be a BitmapDrawable
            // for the cast to succeed.
            if (byId.containsKey(mediaId)) {
                Drawable drawable = (Drawable) byId.get(mediaId);
                Objects.requireNonNull(drawable);
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }

            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            // Only these five text keys, plus duration and art, are copied into the new metadata.
            // A missing text value is stored as null.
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
                CharSequence charSequence = metadata.getText(key);
                metadataBuilder.putString(key, charSequence != null ? charSequence.toString() : null);
            }

            metadataBuilder.putLong("android.media.metadata.DURATION", metadata.getLong("android.media.metadata.DURATION"));
            metadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", bitmap);
            metadata = metadataBuilder.build();
        }
        currentMetadata = metadata;

        MusicService service = this.service;
        if (metadata != null) {
            service.mediaSessionCompat.setMetadata(metadata);
        }

        if (!service.mediaSessionCompat.isActive()) {
            service.mediaSessionCompat.setActive(true);
        }
    }

    @Override
    public final void onRemoveQueueItem(final MediaDescriptionCompat description) {
        final ArrayList queue = this.queue;
        for (int i = 0; i < queue.size(); i++) {
            // Only the first item with a matching media id is removed.
            if (Objects.equals(((MediaSessionCompat.QueueItem) queue.get(i)).getDescription().getMediaId(), description.getMediaId())) {
                queue.remove(i);
                // Removing an item before the current one shifts the index down. Removing the
                // current last item does too: in [A,B,C] with index 2, removing C leaves size 2,
                // so the index becomes 1.
                if (i < queueIndex || queueIndex == queue.size()) {
                    queueIndex--;
                }
                break;
            }
        }
        // Removing the last item resets the index to -1; otherwise the index stays within the queue.
        queueIndex = queue.isEmpty() ? -1 : queueIndex;
        service.mediaSessionCompat.setQueue(queue);
    }

    @Override
    public final void onSeekTo(final long pos) {
        final PlaybackController controller = service.playbackController;
        // Seeks are ignored when no player exists, for example after onStop.
        if (controller.mediaPlayer == null) return;
        // A seek while paused is also kept in pendingSeekPosition.
        if (!controller.mediaPlayer.isPlaying()) controller.pendingSeekPosition = (int) pos;
        controller.mediaPlayer.seekTo((int) pos);
        // The unchanged state is published again so the session reports the new position.
        controller.updateState(controller.state);
    }

    @Override
    public final void onSkipToNext() {
        if (queue.isEmpty()) {
            return;
        }
        // The index wraps: size 3 and index 2 give 3 % 3 = 0.
        queueIndex = ++queueIndex % queue.size();
        currentMetadata = null;
        onPlay();
    }

    @Override
    public final void onSkipToPrevious() {
        // Index 0 wraps to the last item. An empty queue gives -1, but onPlay then returns at
        // once.
        queueIndex = (queueIndex > 0 ? queueIndex : queue.size()) - 1;
        currentMetadata = null;
        onPlay();
    }

    @Override
    public final void onStop() {
        final MusicService service = this.service;
        final PlaybackController controller = service.playbackController;
        final AudioFocusListener listener = controller.focusListener;
        listener.player.audioManager.abandonAudioFocus(listener);
        // The flag prevents a second unregister, which would throw IllegalArgumentException.
        if (controller.receiverRegistered) {
            final NoisyReceiver receiver = controller.noisyReceiver;
            controller.appContext.unregisterReceiver(receiver);
            controller.receiverRegistered = false;
        }

        // STOPPED is reported before the player is released. Nulling the player makes later seeks
        // no-ops.
        controller.updateState(PlaybackStateCompat.STATE_STOPPED);
        if (controller.mediaPlayer != null) {
            controller.mediaPlayer.release();
            controller.mediaPlayer = null;
        }

        service.mediaSessionCompat.setActive(false);
    }
}
