/*
 * Shows a recording on screen by pairing an audio player with a BoardPlayer and letting the audio
 * clock decide how far the drawing has got. A Choreographer callback converts played milliseconds
 * into 10 ms ticks, advances the board to that tick and redraws only when commands ran. Start,
 * pause, resume and seek act on audio and callback together. The audio player's stop callback ends
 * synchronisation and informs the registered PlayerListener.
 */
package com.pellalor.player.draw_direct_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;

import com.pellalor.player.WavPlayer;

/**
 * View that is responsible for playing ELR files
 * It also contains implementation of some kind of synchronizer between wav player and video player
 *
 */
public class DrawBoardSurfaceView extends View {

    private String filename;
    private String videoPassword;
    private boolean isPlaying;
    private boolean isStopped;
    private BoardPlayer boardPlayer;
    private WavPlayer wavPlayer;
    private PlayerListener playerListener;
    private Synchronizer synchronizer;

    private WavPlayer.WavPlayerListener wavPlayerListener = new WavPlayer.WavPlayerListener() {
        @Override
        public void onStopPlaying(WavPlayer player) {
            // Marks playback finished and ends the frame callback chain before notifying the
            // listener, which may be absent.
            isPlaying = false;
            isStopped = true;
            Log.i("test", "stopped");
            synchronizer.stop();
            if (playerListener != null)
                playerListener.onStopPlaying(DrawBoardSurfaceView.this);
        }
    };

    public DrawBoardSurfaceView(Context context, String filename, String videoPassword) throws Exception {
        super(context);
        this.filename = filename;
        this.videoPassword = videoPassword;
        boardPlayer = new BoardPlayer(filename, videoPassword);
        wavPlayer = new WavPlayer(filename);
        wavPlayer.setWavPlayerListener(wavPlayerListener);
        synchronizer = new Synchronizer();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        // Paints only the visible area of the current page, scaled to the view.
        boardPlayer.getBufferBitmap().drawOnCanvas(canvas);
    }

    public int getDurationInMilliseconds()
    {
        // Built from whole seconds, so the result is a multiple of 1000.
        return wavPlayer.getDurationInSeconds() * 1000;
    }

    public int getPlayedTimeMilliseconds()
    {
        return wavPlayer.getPlayedTimeMillis();
    }

    public int getDurationInSeconds()
    {
        return wavPlayer.getDurationInSeconds();
    }

    public int getPlayedTimeSeconds()
    {
        return wavPlayer.getPlayedTimeSeconds();
    }

    public void start() {
        try {
            // The board is rebuilt before audio starts, so the first frame callback finds the
            // header already applied.
            boardPlayer.startPlayAtFrame(0);
            wavPlayer.start();
            synchronizer.start();
            isPlaying = true;
            isStopped = false;
            invalidate();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void pause()
    {
        //AUDIO
        wavPlayer.pause();
        //graphical
        synchronizer.stop();
        // Stopping the synchronizer only clears its flag; a callback already posted runs once
        // more, then stops reposting.
        isPlaying = false;
    }

    public void resume() {
        // The synchronizer's start drops any pending callback, so pause followed by resume never
        // runs two chains.
        wavPlayer.resume();
        synchronizer.start();
        isPlaying = true;
    }

    public boolean isPlaying()
    {
        return isPlaying;
    }

    public boolean isStopped()
    {
        return isStopped;
    }

    //restarts audio and drawing from the given second
    public void seekTo(int seconds)
    {
        // The old player is kept so it can be restored if building the new one fails.
        WavPlayer stoppedPlayer = wavPlayer;
        try {
            wavPlayer.stop();
            wavPlayer = null;

            synchronizer.stop();
            System.gc();
            // A new player opens at the target second while the board replays from the header to
            // the same second, so audio and drawing restart together.
            wavPlayer = new WavPlayer(filename, seconds);
            wavPlayer.setWavPlayerListener(wavPlayerListener);
            boardPlayer.startPlayAtFrame(seconds);
            wavPlayer.start();
            synchronizer.start();
            isPlaying = true;
            isStopped = false;
            invalidate();
        }
        catch (Exception ex)
        {
            // If the failure comes after the new player exists, wavPlayer is not null and nothing
            // is restored.
            ex.printStackTrace();
            // without a new player the stopped one stays, and playback ends as when the audio ends
            if (wavPlayer == null) {
                wavPlayer = stoppedPlayer;
                wavPlayerListener.onStopPlaying(wavPlayer);
            }
        }
    }

    public interface PlayerListener
    {
        //Shall be called when a player stops playing
        void onStopPlaying(DrawBoardSurfaceView player);
    }

    public void setPlayerListener(PlayerListener playerListener)
    {
        this.playerListener = playerListener;
    }

    //-----------------------------------------------------------------------------------
    //--- Brief: Plays board frames in step with the played audio time -----------------
    //-----------------------------------------------------------------------------------
    private class Synchronizer implements  Choreographer.FrameCallback
    {
        public void start()
        {
            // a callback still posted from before a stop is dropped, so only one chain runs
            Choreographer.getInstance().removeFrameCallback(this);
            Choreographer.getInstance().postFrameCallbackDelayed(this, 2);
            isSynchronizing = true;
        }

        public void stop()
        {
            isSynchronizing = false;
        }

        private boolean isSynchronizing = false;

        @Override
        public void doFrame(long frameTimeNanos)
        {
            // Reads the wavPlayer field on every frame, so after seekTo it follows the new player;
            // 2345 ms played gives tick 234.
            int currentSupposedFrameTobePlayed = wavPlayer.getPlayedTimeMillis() / 10;
            if (boardPlayer.playUntilFrameNumber(currentSupposedFrameTobePlayed))
                invalidate();
            //check again in 2 milliseconds
            if (isSynchronizing)
                Choreographer.getInstance().postFrameCallbackDelayed(this, 2);
        }
    }

}
