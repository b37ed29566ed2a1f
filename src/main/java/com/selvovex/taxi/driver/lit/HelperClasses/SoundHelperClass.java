package com.selvovex.taxi.driver.lit.HelperClasses;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Plays one sound at a time on the notification stream. Starting a sound stops the one before.
 */
public class SoundHelperClass {

    private final Context mContext;
    private MediaPlayer player;

    public SoundHelperClass(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Plays the sound at uri once, e.g. a ringtone Uri from RingtoneManager. The player is
     * released when the sound ends or fails to load.
     */
    public void playSound(Uri uri) {
        stop();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mp.setDataSource(mContext, uri);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer done) {
                    release(done);
                }
            });
            mp.prepare();
            mp.start();
        } catch (IOException | RuntimeException e) {
            DebugLogger.error("Could not play sound " + uri, e);
            release(mp);
        }
    }

    private void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            release(player);
        }
    }

    private void release(MediaPlayer mp) {
        mp.release();
        if (player == mp) {
            player = null;
        }
    }
}
