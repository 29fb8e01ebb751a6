package com.prirator.android.components.mt.sdk.support.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Plays one sound at a time (a local file or a URL) on the audio stream given; starting another stops the one
 * playing.
 */
public class AudioPlayer {

    private final Context context;
    private MediaPlayer player;
    /** the id of what plays (its path unless the caller named it) */
    private String playingId;
    /** volume of both channels for what plays and what starts later, 0..1 */
    private float volume = 1f;
    /** whether pause(id) paused what plays */
    private boolean paused;

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Starts playing path (a file path or an http URL) on the stream (AudioManager.STREAM_*). Preparation is
     * asynchronous; errors while playing come to the callback. Throws IOException when the source cannot be set.
     */
    public synchronized void start(final String path, boolean looping, int streamType, final AudioPlayerCallback callback)
            throws IOException {
        start(path, path, looping, streamType, callback);
    }

    /**
     * As start(path, ...), with id naming what plays for isPlaying(id) and stop(id).
     */
    public synchronized void start(String id, final String path, boolean looping, int streamType, final AudioPlayerCallback callback)
            throws IOException {
        stop();
        final MediaPlayer mp = new MediaPlayer();
        mp.setAudioStreamType(streamType);
        mp.setLooping(looping);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                p.start();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                release(p);
                callback.onAudioPlayCompleted(path);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                release(p);
                callback.onError(path, what, extra, "playback failed");
                return true;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                callback.onInfo(path, what, extra, "info");
                return false;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                callback.onAudioBufferingUpdated(path, percent);
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer p) {
                callback.onAudioSeekCompleted(path);
            }
        });
        try {
            mp.setDataSource(context, Uri.parse(path));
        } catch (IOException e) {
            mp.release();
            throw e;
        } catch (IllegalArgumentException e) {
            mp.release();
            throw new IOException("bad audio source: " + path, e);
        }
        mp.setVolume(volume, volume);
        player = mp;
        playingId = id;
        paused = false;
        mp.prepareAsync();
    }

    /**
     * Stops what plays, if anything.
     */
    public synchronized void stop() {
        if (player != null) {
            MediaPlayer p = player;
            player = null;
            playingId = null;
            try {
                p.stop();
            } catch (IllegalStateException ignore) {
                // not started yet
            }
            p.release();
        }
    }

    private synchronized void release(MediaPlayer p) {
        if (player == p) {
            player = null;
            playingId = null;
        }
        p.release();
    }

    /**
     * Whether anything plays (or is being prepared to play).
     */
    public synchronized boolean isPlaying() {
        return player != null;
    }

    public synchronized boolean isPlaying(String id) {
        return player != null && id != null && id.equals(playingId);
    }

    /**
     * Stops what plays if it is id.
     */
    public synchronized void stop(String id) {
        if (isPlaying(id)) {
            stop();
        }
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    /**
     * As start(id, path, ...), playing a local file.
     */
    public synchronized void start(String id, File file, boolean looping, int streamType, AudioPlayerCallback callback)
            throws IOException {
        start(id, file.getAbsolutePath(), looping, streamType, callback);
    }

    /**
     * Pauses what plays if it is id; resume(id) goes on from there.
     */
    public synchronized void pause(String id) {
        if (isPlaying(id) && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    /**
     * Goes on with id if pause(id) paused it.
     */
    public synchronized void resume(String id) {
        if (isPlaying(id) && paused) {
            paused = false;
            player.start();
        }
    }

    /**
     * Stops whatever plays.
     */
    public synchronized void stopAll() {
        stop();
    }
}
