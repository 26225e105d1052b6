/*
 * Robolectric tests of WavPlayer, using the free.elr fixture and a file built by hand. They check
 * the start offset and the duration, the periodic position callbacks during playback, and the
 * refusal of a too-small sample size. The callback test uses real sleeps, so its counts depend on
 * the AudioTrack shadow pacing playback to wall-clock time.
 */
package com.pellalor.player;

import com.pellalor.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WavPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startsAtTheGivenSecondAndTellsItsDuration() throws Exception {
        // The second argument starts playback at second 1, so the played time reads 1000 ms before
        // start is called.
        WavPlayer player = new WavPlayer(Host.fixture("free.elr").getPath(), 1);

        assertEquals(1000, player.getPlayedTimeMillis());
        assertEquals(3, player.getDurationInSeconds());
        assertEquals("00:00:03", player.header.getFormatedDuration());
    }

    @Test
    public void callsThePositionListenerEachPeriodWhilePlaying() throws Exception {
        WavPlayer player = new WavPlayer(Host.fixture("free.elr").getPath());
        AtomicInteger calls = new AtomicInteger();
        player.setPositionNotificationPeriod(250);
        player.setPlaybackPositionListener(p -> calls.incrementAndGet());

        player.start();
        // Polls every 10 ms, for up to 300 rounds or about 3 s, until four callbacks have arrived.
        for (int i = 0; i < 300 && calls.get() < 4; i++) {
            Thread.sleep(10);
        }
        player.pause();
        int whenPaused = calls.get();
        // The expected callback count is the played time divided by the 250 ms period, for example
        // 1000 / 250 = 4; the assertion allows one either way.
        int periods = player.getPlayedTimeMillis() / 250;
        // After 1.2 s paused the count must not have changed, so no callbacks fire while paused.
        Thread.sleep(1200);

        assertTrue(whenPaused + " calls in " + periods + " periods", Math.abs(whenPaused - periods) <= 1);
        assertEquals(whenPaused, calls.get());
    }

    @Test
    public void refusesAWavHeaderOfFewerThan8BitsASample() throws Exception {
        // The WAV header is written after 17 leading bytes that are left at zero.
        ByteBuffer elr = ByteBuffer.allocate(17 + 44).order(ByteOrder.LITTLE_ENDIAN);
        elr.position(17);
        // A standard 44-byte little-endian RIFF/WAVE header: PCM format 1, 1 channel, 8000 Hz,
        // byte rate 4000, block align 1, 4 bits a sample, and an empty data chunk.
        elr.put("RIFF".getBytes()).putInt(36).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(4000)
                .putShort((short) 1).putShort((short) 4).put("data".getBytes()).putInt(0);
        File file = folder.newFile();
        Files.write(file.toPath(), elr.array());

        assertThrows(IOException.class, () -> new WavPlayer(file.getPath()));
    }
}
