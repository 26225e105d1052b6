/*
 * Loads a password-protected recording's frames into memory up front and replays their drawing
 * commands onto a DrawBoardBitmap. Frames come from the first entry of a decrypted zip: a header
 * that sizes the bitmap and gives the stored frame count, then that many normal frames. Playback
 * walks a timeline of 10 ms ticks in which currentFrameNumber counts ticks and actualFrameNumber
 * indexes the next stored frame. A stored frame plays only when its frameNumber equals the tick,
 * and processCommand turns each command into a change on the shared bitmap.
 */
package com.pellalor.player.draw_direct_view;

import com.pellalor.model.AbstractCommand;
import com.pellalor.model.AbstractVideoFrame;
import com.pellalor.model.HeaderVideoFrame;
import com.pellalor.model.NormalVideoFrame;
import com.pellalor.ziputils.ZipDecryptInputStream;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * Reads a .elr video file frame and control executing of the actions on them
 *
 */
//All frames are loaded into memory at once
public class BoardPlayer {

    /**
     * Frame 0 must be the header: an empty frame list makes get(0) throw, and any other frame type
     * fails the cast. The bitmap built here is replaced on each startPlayAtFrame.
     */
    public BoardPlayer(String videoPath, String videoPassword) throws Exception
    {
        this.frames = getAllFrames(videoPath, videoPassword);
        HeaderVideoFrame headerFrame = (HeaderVideoFrame)frames.get(0);
        bufferBitmap = new DrawBoardBitmap(headerFrame.numberOfPages, headerFrame.virtualPageWidth, headerFrame.virtualPageHeight,
                headerFrame.visibleAreaWidth, headerFrame.visibleAreaHeight);
    }

    public DrawBoardBitmap getBufferBitmap()
    {
        return bufferBitmap;
    }

    private DrawBoardBitmap bufferBitmap;

    private List<AbstractVideoFrame> frames;

    /**
     * Tick counter on the 10 ms timeline, at 1 once the header has played; actualFrameNumber is a
     * list index instead, so the two differ whenever ticks have no stored frame.
     */
    private int currentFrameNumber = 0;
    private int actualFrameNumber = 0;

    /**
     * Despite its name this takes seconds. It resets both counters, rebuilds a blank bitmap from
     * the header so no earlier strokes survive, replays the header and then fast-forwards. For
     * seconds = 5 that is 500 ticks, leaving currentFrameNumber at 501.
     */
    public void startPlayAtFrame(int seconds) throws Exception
    {
        currentFrameNumber = 0;
        actualFrameNumber = 0;
        HeaderVideoFrame headerFrame = (HeaderVideoFrame)frames.get(0);
        bufferBitmap = new DrawBoardBitmap(headerFrame.numberOfPages, headerFrame.virtualPageWidth, headerFrame.virtualPageHeight,
                headerFrame.visibleAreaWidth, headerFrame.visibleAreaHeight);
        playHeaderFrame();
        playAllUntilFrame(seconds);
    }

    //each frame is 10 milliseconds
    private void playAllUntilFrame(int seconds)
    {
        //changing seconds to frame count and then run
        int lastFrameNumberToBePlayed = seconds * 100;
        // Each iteration advances exactly one tick, whether or not a stored frame falls on it;
        // seconds = 0 runs none.
        for (int i = 0; i < lastFrameNumberToBePlayed; i++)
        {
            playNextFrame();
        }
    }

    /**
     * Ticks forward until currentFrameNumber reaches frameNumber and reports whether any tick ran
     * commands, so callers repaint only when something was drawn. A frameNumber at or below the
     * current tick does nothing and returns false, since playback never steps backward.
     */
    public boolean playUntilFrameNumber(int frameNumber)
    {
        boolean invalidateScreen = false;
        while (currentFrameNumber < frameNumber) {
            if (playNextFrame())
                invalidateScreen = true;
        }
        return invalidateScreen;
    }

    //should be called first
    public void playHeaderFrame()
    {
        // Header commands set up state before any timed frame, and both counters then move past
        // index 0 so the first stored frame is looked up next.
        AbstractVideoFrame headerFrame = frames.get(0);
        playCommands(headerFrame.commands);
        currentFrameNumber ++;
        actualFrameNumber ++;
    }

    public boolean playNextFrame()
    {
        boolean screenShouldBeInvalidated = false;
        // After the last stored frame the tick keeps counting but nothing more is drawn.
        if (actualFrameNumber < frames.size())
        {
            // With stored frames numbered 3 and 7 after the header, ticks 1 and 2 only advance the
            // tick; tick 3 plays index 1 and moves actualFrameNumber to 2; index 2 then waits for
            // tick 7.
            AbstractVideoFrame nextFrame = frames.get(actualFrameNumber);
            //when currentFrameNumber is equal to the actual frame
            if (nextFrame.frameNumber == currentFrameNumber) {
                playCommands(nextFrame.commands);
                actualFrameNumber++;
                //commands were executed so the screen should be invalidated
                screenShouldBeInvalidated = true;
            }
        }
        currentFrameNumber ++;
        return screenShouldBeInvalidated;
    }

    /**
     * Runs commands in stored order, which matters because moves depend on the preceding down
     * command and on the current tool.
     */
    public void playCommands(ArrayList<AbstractCommand> commands)
    {
        for (AbstractCommand cmd : commands)
        {
            processCommand(cmd);
        }
    }

    //load all frames and just keep them
    public List<AbstractVideoFrame> getAllFrames(String videoPath, String videoPassword) throws Exception
    {
        List<AbstractVideoFrame> frames = new ArrayList<AbstractVideoFrame>();
        FileInputStream inStream = new FileInputStream(videoPath);
        try {
            // The first 17 bytes of the file are passed over before decryption starts.
            inStream.skip(17);
            ZipDecryptInputStream zdis = new ZipDecryptInputStream(inStream, videoPassword);
            ZipInputStream zis = new ZipInputStream(zdis );
            //only the first zip entry is read
            if (zis.getNextEntry() != null) {
                DataInputStream input = new DataInputStream(zis);
                frames = getAllFrames(input);
                input.close();
            }
        } finally {
            inStream.close();
        }
        return frames;
    }

    //input stream shall be at the beginning of a frame
    //it leaves input at the end of the last frame
    public List<AbstractVideoFrame> getAllFrames(DataInputStream din) throws IOException
    {
        // Reads the header, then exactly actualStoredFrames normal frames in order.
        ArrayList<AbstractVideoFrame> frames = new ArrayList<AbstractVideoFrame>();

        try{
            //first frame should be header frame
            HeaderVideoFrame headerFrame = new HeaderVideoFrame();
            headerFrame.load(din);
            frames.add(headerFrame);

            for (int i = 1; i <= headerFrame.actualStoredFrames; i++)
            {
                NormalVideoFrame nextFrame = new NormalVideoFrame();
                nextFrame.load(din);
                frames.add(nextFrame);
            }

        }catch (IOException ex)
        {
            // A read error is printed and swallowed, so the caller gets whatever frames were read
            // before it, possibly none.
            ex.printStackTrace();
        }
        return frames;
    }


    /**
     * Dispatches on the command's runtime class to one state change on the bitmap; a command
     * matching none of these checks is ignored.
     */
    public void processCommand(AbstractCommand cmd)
    {
        if (cmd instanceof AbstractCommand.ChangeBackgroundCommand)
        {
            AbstractCommand.ChangeBackgroundCommand c = (AbstractCommand.ChangeBackgroundCommand)cmd;
            changeBackground(c.colorValue);
        }
        else if (cmd instanceof AbstractCommand.SelectPenCommand)
        {
            // Tool selection only flips the flag lineTo reads; pen colour and size set earlier are
            // kept.
            bufferBitmap.isErasing = false;
        }
        else if (cmd instanceof AbstractCommand.ChangePenInfoCommand)
        {
            AbstractCommand.ChangePenInfoCommand c = (AbstractCommand.ChangePenInfoCommand)cmd;
            changePenInformation(c.color, c.size);
        }
        else if (cmd instanceof AbstractCommand.SelectEraserCommand)
        {
            bufferBitmap.isErasing = true;
        }
        else if (cmd instanceof AbstractCommand.ClearAllCommand)
        {
            clearAll();
        }
        else if (cmd instanceof AbstractCommand.ChangeEraserInfo)
        {
            AbstractCommand.ChangeEraserInfo c = (AbstractCommand.ChangeEraserInfo)cmd;
            changeEraserSize(c.size);
        }
        else if (cmd instanceof AbstractCommand.PenDownCommand)
        {
            AbstractCommand.PenDownCommand c = (AbstractCommand.PenDownCommand) cmd;
            // Down commands only set a starting point; drawing happens on the move commands that
            // follow.
            processPenDown(c.x, c.y);
        }
        else if (cmd instanceof AbstractCommand.PenMoveCommand)
        {
            AbstractCommand.PenMoveCommand c = (AbstractCommand.PenMoveCommand)cmd;
            processPenMove(c.x, c.y);
        }
        else if (cmd instanceof AbstractCommand.FingerDownCommand)
        {
            AbstractCommand.FingerDownCommand c = (AbstractCommand.FingerDownCommand)cmd;
            processFingerDown(c.x, c.y);
        }
        else if (cmd instanceof AbstractCommand.FingerMoveCommand)
        {
            AbstractCommand.FingerMoveCommand c = (AbstractCommand.FingerMoveCommand)cmd;
            processFingerMove(c.x, c.y);
        }
        else if (cmd instanceof AbstractCommand.GoToAreaCommand)
        {
            AbstractCommand.GoToAreaCommand c = (AbstractCommand.GoToAreaCommand)cmd;
            // Moves the visible area by the offset from the last finger position, not to an
            // absolute spot, because the bitmap reuses its drag logic.
            processGotoArea(c.x, c.y);
        }
        else if (cmd instanceof AbstractCommand.SelectNextPageCommand)
        {
            processSelectNextPage();
        }
        else if (cmd instanceof AbstractCommand.SelectPrevPageCommand)
        {
            processSelectPreviousPage();
        }
        else if (cmd instanceof AbstractCommand.SelectGoToLastPageCommand)
        {
            processSelectLastPage();
        }
    }

    public void changeEraserSize(float size)
    {
        bufferBitmap.eraserInfo.size = size;
    }

    public void clearAll()
    {
        bufferBitmap.clearAll();
    }

    public void changePenInformation(int color, float size) {
        bufferBitmap.penInfo.color = color;
        bufferBitmap.penInfo.size = size;
    }

    public void processPenDown(float x, float y) {
        bufferBitmap.moveTo(x, y);
    }

    public void processPenMove(float x, float y) {
        bufferBitmap.lineTo(x, y);
    }

    public void processFingerDown(float x, float y)
    {
        bufferBitmap.moveFingerTo(x, y);
    }

    public void processFingerMove(float x, float y)
    {
        bufferBitmap.dragFingerTo(x, y);
    }
    public void changeBackground(int color) {
        // Only records the colour; existing pixels keep theirs until clearAll or an eraser stroke
        // paints with it.
        bufferBitmap.changingBackground = true;
        bufferBitmap.setBackgroundColor(color);
    }

    public void processGotoArea(float x, float y)
    {
        bufferBitmap.processGotoArea(x, y);
    }

    public void processSelectNextPage()
    {
        bufferBitmap.processSelectNextPage();
    }

    public void processSelectPreviousPage()
    {
        bufferBitmap.processSelectPreviousPage();
    }

    public void processSelectLastPage()
    {
        bufferBitmap.processSelectLastPage();
    }


}
