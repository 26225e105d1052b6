/*
 * Stand-in for the audio device, not part of the app: a Robolectric shadow of
 * android.media.AudioTrack that keeps time as a device does. Robolectric's own shadow counts every
 * frame written as played at once; here the head position follows real time since play(), stands
 * still while paused or stopped and never passes the frames written, and a blocking write returns
 * only once the track's buffer has room for its data, or early on a pause or stop with what fits.
 * No sound is made.
 * Registered for the tests and the start in src/test/resources/robolectric.properties.
 */
package com.pellalor.stubs;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;

    private long framesWritten;
    private long framesPlayed;
    // when the head last started moving; 0 while it stands still
    private long startNanos;

    @Implementation
    protected synchronized void native_start() {
        framesPlayed = head();
        startNanos = System.nanoTime();
    }

    @Implementation
    protected synchronized void native_pause() {
        framesPlayed = head();
        startNanos = 0;
    }

    @Implementation
    protected void native_stop() {
        native_pause();
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        return (int) head();
    }

    @Override
    @Implementation
    protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format, boolean isBlocking) {
        int written = super.native_write_byte(audioData, offsetInBytes, sizeInBytes, format, isBlocking);
        int frameSize = frameSize();
        synchronized (this) {
            // a device that ran dry starts the new data from now
            framesPlayed = head();
            if (startNanos != 0) {
                startNanos = System.nanoTime();
            }
            framesWritten += written / frameSize;
        }
        while (isBlocking && isMoving() && queuedFrames() > track.getBufferSizeInFrames()) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // as on a device, a pause or stop ends the wait, and what does not fit is not written
        synchronized (this) {
            long excess = Math.max(0, queuedFrames() - track.getBufferSizeInFrames());
            framesWritten -= excess;
            return written - (int) excess * frameSize;
        }
    }

    private synchronized boolean isMoving() {
        return startNanos != 0;
    }

    private synchronized long queuedFrames() {
        return framesWritten - head();
    }

    private synchronized long head() {
        long played = framesPlayed;
        if (startNanos != 0) {
            played += (System.nanoTime() - startNanos) * track.getSampleRate() / 1_000_000_000L;
        }
        return Math.min(played, framesWritten);
    }

    private int frameSize() {
        return track.getChannelCount() * (track.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
    }
}
