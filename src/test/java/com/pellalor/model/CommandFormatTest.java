/*
 * Round-trip tests of the binary frame format. Each frame is written with store into a
 * DataOutputStream over a byte array, then read back with load into a fresh frame. Fields, command
 * classes and toString output are compared. Exact byte counts fix the layout: a normal frame has a
 * 4-byte frame number, a header frame has 26 fixed bytes, each has a single unsigned count byte,
 * and every command is a one-byte code plus its values. A last test shows that
 * AbstractCommand.load returns null for a code it has no case for and consumes only that byte.
 */
package com.pellalor.model;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CommandFormatTest {

    /**
     * Serializes one frame into a fresh byte array through its own store method.
     */
    private static byte[] store(AbstractVideoFrame frame) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        frame.store(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    private static DataInputStream in(byte[] bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    @Test
    public void everyCommandKindRoundTripsWithItsValues() throws IOException {
        NormalVideoFrame frame = new NormalVideoFrame();
        frame.frameNumber = 4242;
        // One command of each kind, with distinct values, so a dropped, swapped or misread field
        // changes the toString output.
        frame.commands.addAll(Arrays.asList(
                new AbstractCommand.SelectPenCommand(), new AbstractCommand.SelectEraserCommand(),
                new AbstractCommand.ClearAllCommand(), new AbstractCommand.ChangeEraserInfo(7.5f),
                new AbstractCommand.ChangePenInfoCommand(3.5f, 0xFF112233),
                new AbstractCommand.ChangeBackgroundCommand(0xFF445566),
                new AbstractCommand.PenDownCommand(1.5f, 2), new AbstractCommand.PenMoveCommand(3, 4.25f),
                new AbstractCommand.GoToAreaCommand(5, 6), new AbstractCommand.FingerDownCommand(7, 8),
                new AbstractCommand.FingerMoveCommand(9, 10), new AbstractCommand.SelectNextPageCommand(),
                new AbstractCommand.SelectPrevPageCommand(), new AbstractCommand.SelectGoToLastPageCommand()));

        NormalVideoFrame loaded = new NormalVideoFrame();
        loaded.load(in(store(frame)));

        assertEquals(4242, loaded.frameNumber);
        assertEquals(frame.commands.size(), loaded.commands.size());
        for (int i = 0; i < frame.commands.size(); i++) {
            // Comparing position by position checks that load keeps the stored order as well as
            // each class and its values.
            assertEquals(frame.commands.get(i).getClass(), loaded.commands.get(i).getClass());
            assertEquals(frame.commands.get(i).toString(), loaded.commands.get(i).toString());
        }
    }

    @Test
    public void headerFrameKeeps26FixedBytesAndReadsVirtualSizesUnsigned() throws IOException {
        HeaderVideoFrame header = new HeaderVideoFrame();
        header.totalFrames = 90000;
        header.actualStoredFrames = 1200;
        header.numberOfPages = 3;
        header.visibleAreaWidth = 1280;
        header.visibleAreaHeight = 752;
        // 40000 and 65535 are above the largest signed short (32767), so they only come back if
        // load reads these two fields unsigned.
        header.virtualPageWidth = 40000;
        header.virtualPageHeight = 65535;
        header.videoVersion = 7;
        header.commands.add(new AbstractCommand.ChangeBackgroundCommand(0xFFFFFFFF));

        byte[] bytes = store(header);
        // 26 fixed header bytes, count included, plus 5 for the background command: its code byte
        // and a 4-byte colour.
        assertEquals(26 + 5, bytes.length);

        HeaderVideoFrame loaded = new HeaderVideoFrame();
        loaded.load(in(bytes));
        assertEquals(90000, loaded.totalFrames);
        assertEquals(1200, loaded.actualStoredFrames);
        // The loaded version is checked against VIDEO_VERSION_NUMBER, not against the 7 set on the
        // stored header.
        assertEquals(ElearningConstants.VIDEO_VERSION_NUMBER, loaded.videoVersion);
        assertEquals(3, loaded.numberOfPages);
        assertEquals(1280, loaded.visibleAreaWidth);
        assertEquals(752, loaded.visibleAreaHeight);
        assertEquals(40000, loaded.virtualPageWidth);
        assertEquals(65535, loaded.virtualPageHeight);
        // 0xFFFFFFFF is -1 as an int, so this checks that all 32 bits of the colour survive.
        assertEquals(0xFFFFFFFF, ((AbstractCommand.ChangeBackgroundCommand) loaded.commands.get(0)).colorValue);
    }

    @Test
    public void theCommandCountIsOneUnsignedByteSo255RoundTripInBothFrames() throws Exception {
        for (AbstractVideoFrame frame : new AbstractVideoFrame[] {new NormalVideoFrame(), new HeaderVideoFrame()}) {
            // 255 is the largest count one unsigned byte holds; read as a signed byte it would be
            // -1.
            for (int i = 0; i < 255; i++) {
                frame.commands.add(new AbstractCommand.ClearAllCommand());
            }
            byte[] bytes = store(frame);
            // A header frame takes 26 bytes with its count, a normal frame takes 4 for the frame
            // number plus 1 for the count, and each ClearAllCommand adds one code byte.
            assertEquals((frame instanceof HeaderVideoFrame ? 26 : 4 + 1) + 255, bytes.length);

            AbstractVideoFrame loaded = frame.getClass().getDeclaredConstructor().newInstance();
            // A SelectPenCommand is already in the list before load, so a size of 255 with
            // ClearAllCommand first shows that load replaces the list instead of appending to it.
            loaded.commands.add(new AbstractCommand.SelectPenCommand());
            loaded.load(in(bytes));
            assertEquals(255, loaded.commands.size());
            assertTrue(loaded.commands.get(0) instanceof AbstractCommand.ClearAllCommand);
        }
    }

    @Test
    public void loadGivesNullForACodeWithoutACaseAndReadsNoParameters() throws IOException {
        DataInputStream din = in(new byte[] {ElearningConstants.REQUEST_PEN_UP, ElearningConstants.REQUEST_SELECT_ERASE});
        // REQUEST_PEN_UP has no case, so load returns null; the next call still reads
        // REQUEST_SELECT_ERASE, which shows the null case consumed only its code byte.
        assertNull(AbstractCommand.load(din));
        assertTrue(AbstractCommand.load(din) instanceof AbstractCommand.SelectEraserCommand);
    }
}
