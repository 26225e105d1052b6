/*
 * Robolectric tests of reading .elr files through ZipExtractor and BoardPlayer, using the free.elr
 * and paid.elr resources found by Host.fixture. The first test compares the extracted files with
 * the commands resource and with the tail of the .elr file itself. The second checks the frames
 * loaded from each file with its password, and that paid.elr is refused with the other file's
 * password.
 */
package com.pellalor;

import com.pellalor.model.AbstractVideoFrame;
import com.pellalor.model.HeaderVideoFrame;
import com.pellalor.player.draw_direct_view.BoardPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class ElrFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void extractElrFileWritesTheCommandsAndTheAudioBesideTheFile() throws Exception {
        File elr = new File(folder.getRoot(), "lecture.elr");
        // Copies the file into a temporary folder so the extraction writes beside the copy and not
        // among the test resources.
        Files.copy(Host.fixture("free.elr").toPath(), elr.toPath());

        // After this call the test expects lecture/commands and lecture/audio.wav in the folder
        // that holds the copy.
        ZipExtractor.extractElrFile(elr.getPath(), "free", "lecture");

        byte[] whole = Files.readAllBytes(elr.toPath());
        // Reads a big-endian long from bytes 9 to 16 and adds 17, the end of those bytes;
        // everything from that offset to the end of the file must equal audio.wav.
        int audioStart = 17 + (int) ByteBuffer.wrap(whole, 9, 8).getLong();
        assertArrayEquals(Files.readAllBytes(Host.fixture("commands").toPath()),
                Files.readAllBytes(new File(folder.getRoot(), "lecture/commands").toPath()));
        assertArrayEquals(Arrays.copyOfRange(whole, audioStart, whole.length),
                Files.readAllBytes(new File(folder.getRoot(), "lecture/audio.wav").toPath()));
    }

    @Test
    public void boardPlayerLoadsEveryFrameWithTheVideoPasswordAndNoneWithAnother() throws Exception {
        String[][] filesAndPasswords = {{"free.elr", "free"}, {"paid.elr", "paid-video-pw"}};
        for (String[] fileAndPassword : filesAndPasswords) {
            String path = Host.fixture(fileAndPassword[0]).getPath();
            // The same path and password go to both the constructor and getAllFrames.
            List<AbstractVideoFrame> frames = new BoardPlayer(path, fileAndPassword[1]).getAllFrames(path, fileAndPassword[1]);

            // The first frame is the header: with 8 stored frames the list holds 9, and the last
            // one has frame number 160.
            HeaderVideoFrame header = (HeaderVideoFrame) frames.get(0);
            assertEquals(8, header.actualStoredFrames);
            assertEquals(1 + 8, frames.size());
            assertEquals(160, frames.get(8).frameNumber);
            assertEquals(640, header.virtualPageWidth);
        }
        String paid = Host.fixture("paid.elr").getPath();
        // The constructor itself must throw when the paid file is opened with the free file's
        // password.
        assertThrows(Exception.class, () -> new BoardPlayer(paid, "free"));
    }
}
