package app.learn.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by PlaybackController while playing: pauses when the audio output becomes noisy, for
 * example when headphones are unplugged.
 */
public final class NoisyReceiver extends BroadcastReceiver {
    public final PlaybackController controller;

    public NoisyReceiver(int kind, PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction()) && controller.isPlaying()) {
            controller.pause();
        }
    }
}
