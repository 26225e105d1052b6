/*
 * Robolectric tests of the player's on-screen control bar. The first test plays a fixture and
 * drives the bar with synthetic touches, button clicks and seek-bar callbacks. It checks the
 * drawing board's play state, played time and pixels, and the window's fullscreen flag. The second
 * test attaches a bar to an activity with no video and a proxy player that reports zero for
 * everything, then checks that a seek goes to 0. The helpers treat the bar as shown only while it
 * is a child of the video container, and native graphics mode lets rendered pixels be read.
 */
package com.pellalor;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellalor.player.draw_direct_view.DrawBoardSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoControllerViewTest {

    /**
     * Sends a single ACTION_DOWN at (160, 150) with no matching ACTION_UP, so the activity must
     * toggle the bar on the down event alone.
     */
    private static void tap(Activity activity) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 150, 0));
    }

    /**
     * Scans the container's children and returns the first VideoControllerView, or null when none
     * is attached; the tests read null as a hidden bar.
     */
    private static VideoControllerView bar(Activity activity) {
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.videoSurfaceContainer);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof VideoControllerView) {
                return (VideoControllerView) frame.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Only SYSTEM_UI_FLAG_FULLSCREEN is checked; the bars count as shown when that bit is clear,
     * whatever the other visibility flags are.
     */
    private static boolean systemBarsShown(Activity activity) {
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }

    /**
     * Calls the registered listener directly with fromUser true, as a drag would; the SeekBar's
     * own progress is left unchanged.
     */
    private static void seekByHand(SeekBar seekBar, int progress) {
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
    }

    @Test
    public void tapsShowAndHideTheBarThatPausesPlaysAndSeeks() throws Exception {
        ElrPlayerActivity activity = ElrPlayerActivityTest.playFree().get();
        DrawBoardSurfaceView board = (DrawBoardSurfaceView) Host.shown(activity);
        // Playback starts in fullscreen with no bar attached.
        assertNull(bar(activity));
        assertFalse(systemBarsShown(activity));

        tap(activity);
        VideoControllerView bar = bar(activity);
        assertTrue(bar != null && systemBarsShown(activity));

        Button button = (Button) bar.findViewById(R.id.pause);
        button.performClick();
        // The time at the moment of pausing must still be the same after 300 ms of Host.runFor.
        int stood = board.getPlayedTimeMilliseconds();
        Host.runFor(300);
        assertFalse(board.isPlaying());
        assertEquals(stood, board.getPlayedTimeMilliseconds());
        assertEquals("Play", button.getText().toString());
        button.performClick();
        assertTrue(board.isPlaying());
        // Resuming is confirmed only once the played time moves past the paused value.
        Host.runUntil("it plays again", () -> board.getPlayedTimeMilliseconds() > stood);

        // 334 of 1000 steps of 3 s is second 1, where the second page (blue) shows
        seekByHand((SeekBar) bar.findViewById(R.id.mediacontroller_progress), 334);
        int played = board.getPlayedTimeMilliseconds();
        // The upper bound of 1300 leaves room for playback advancing between the seek and this
        // read.
        assertTrue(played >= 1000 && played < 1300);
        // Reads pixel (5, 5) of a 320x200 picture of the board, which must carry the page shown at
        // second 1.
        assertEquals(0xFF2040A0, ElrPlayerActivityTest.picture(board, 320, 200).getPixel(5, 5));

        // A second tap detaches the bar and brings fullscreen back.
        tap(activity);
        assertNull(bar(activity));
        assertFalse(systemBarsShown(activity));
    }

    @Test
    public void seekingWithNothingLoadedIsHarmless() {
        // A plain ACTION_MAIN intent starts the activity with nothing loaded.
        Activity activity = Robolectric.buildActivity(ElrPlayerActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // A one-element array lets the proxy lambda record the seek target; -1 means seekTo was
        // never called.
        int[] soughtTo = {-1};
        VideoControllerView bar = new VideoControllerView(activity, false, 0);
        bar.setMediaPlayer((VideoControllerView.MediaPlayerControl) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VideoControllerView.MediaPlayerControl.class}, (proxy, method, args) -> {
                    if (method.getName().equals("seekTo")) {
                        soughtTo[0] = (int) args[0];
                    }
                    // int methods return 0, boolean methods false and all others null, so duration
                    // and position both read 0.
                    return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                }));
        bar.setAnchorView((ViewGroup) activity.findViewById(R.id.videoSurfaceContainer));
        bar.show();

        seekByHand((SeekBar) bar.findViewById(R.id.mediacontroller_progress), 500);
        // With a duration of 0, progress 500 must become a seekTo(0), and the time label must read
        // 00:00:00.
        assertEquals(0, soughtTo[0]);
        assertEquals("00:00:00", ((TextView) bar.findViewById(R.id.time)).getText().toString());
    }
}
