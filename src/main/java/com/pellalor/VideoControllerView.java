/*
 * Shows a playback bar with a play/pause button, a seek bar and two time labels, all bound to a
 * MediaPlayerControl that setMediaPlayer must supply before any click, show or hide. setAnchorView
 * picks the parent. show adds the bar at the bottom of that parent, lifted by the navigation-bar
 * margin, and starts a runnable that calls update every 500 ms. hide and setAnchorView remove the
 * bar and stop that runnable. update copies position, duration, buffer percentage and playing
 * state from the player into the widgets, and a user's drag on the seek bar is mapped back to
 * milliseconds.
 */
package com.pellalor;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The bar at the bottom of the player: play/pause, a seek bar, the played time and the duration.
 * It shows and hides only when told to, and keeps itself up to date while it shows.
 */
public class VideoControllerView extends FrameLayout {
    /**
     * The seek bar runs over 0..1000, so each step is a thousandth of the duration; the seek
     * conversion and update both depend on this scale.
     */
    private static final int PROGRESS_STEPS = 1000;
    private static final int UPDATE_PERIOD = 500;

    private MediaPlayerControl player;
    private ViewGroup anchor;
    private final int navBarHeight;
    /**
     * True while the bar is added to the anchor; it stops show from adding the view or posting the
     * updater a second time.
     */
    private boolean showing;

    private final Button pauseButton;
    private final SeekBar progress;
    private final TextView currentTime;
    private final TextView endTime;

    /**
     * Refreshes the widgets and posts itself again, so it keeps running until removeCallbacks in
     * hide or setAnchorView stops it.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            update();
            postDelayed(this, UPDATE_PERIOD);
        }
    };

    /**
     * useFastForward would add fast forward and rewind buttons; this player has none.
     */
    public VideoControllerView(Context context, boolean useFastForward, int navBarHeight) {
        super(context);
        this.navBarHeight = navBarHeight;
        // Inflates the layout into this FrameLayout itself, which is why the findViewById calls
        // below find its children.
        LayoutInflater.from(context).inflate(R.layout.media_controller, this);
        pauseButton = findViewById(R.id.pause);
        progress = findViewById(R.id.mediacontroller_progress);
        currentTime = findViewById(R.id.time_current);
        endTime = findViewById(R.id.time);

        progress.setMax(PROGRESS_STEPS);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles according to the player's own state, then calls update so the label
                // flips without waiting for the next tick.
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                update();
            }
        });
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // update's setProgress also fires this listener, with fromUser false; only real
                // drags may seek, or every refresh would seek.
                if (fromUser) {
                    // The long cast keeps duration times value from overflowing int: for a
                    // 3,000,000 ms video at value 1000 the product is 3,000,000,000, too large for
                    // int; at value 500 the result is 1,500,000 ms.
                    player.seekTo((int) ((long) player.getDuration() * value / PROGRESS_STEPS));
                    update();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    /**
     * The bar goes at the bottom of the anchor, above the navigation bar. A null anchor takes
     * it away.
     */
    public void setAnchorView(ViewGroup view) {
        // Stops the refresh and detaches from the old anchor before switching, so the bar is never
        // left in the old parent; it stays hidden until the next show.
        removeCallbacks(updater);
        if (anchor != null) {
            anchor.removeView(this);
        }
        showing = false;
        anchor = view;
    }

    public void show() {
        // With no anchor there is nowhere to add the bar, so show returns without even notifying
        // the player.
        if (anchor == null) {
            return;
        }
        if (!showing) {
            // Fills the width, wraps its height and sits at the bottom, lifted by navBarHeight
            // pixels.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.bottomMargin = navBarHeight;
            anchor.addView(this, params);
            showing = true;
            // Starts the refresh loop only on the change to showing, so repeated show calls never
            // start a second loop.
            post(updater);
        }
        update();
        // Runs on every show, even when the bar was already showing.
        player.visibility(true);
    }

    public void hide() {
        // Works with no anchor as well, but still calls the player, so the player must already be
        // set.
        removeCallbacks(updater);
        if (anchor != null) {
            anchor.removeView(this);
        }
        showing = false;
        player.visibility(false);
    }

    private void update() {
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // A zero or negative duration leaves the seek bar where it was instead of dividing by
        // zero. Example: position 30,000 of 120,000 ms gives 250.
        if (duration > 0) {
            progress.setProgress((int) ((long) PROGRESS_STEPS * position / duration));
        }
        // Converts the buffer percentage to steps: 40 percent gives 400.
        progress.setSecondaryProgress(player.getBufferPercentage() * PROGRESS_STEPS / 100);
        currentTime.setText(stringForTime(position));
        endTime.setText(stringForTime(duration));
        pauseButton.setText(player.isPlaying() ? "Pause" : "Play");
        pauseButton.setEnabled(player.canPause());
    }

    /**
     * Truncates to whole seconds and formats as hours:minutes:seconds: 3,725,400 ms is 3725 s,
     * shown as 01:02:05. Hours are not limited to two digits.
     */
    private static String stringForTime(int millis) {
        int seconds = millis / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The calls the bar makes on the player. canSeekBackward, canSeekForward, isFullScreen and
     * toggleFullScreen are never called from this class.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();

        /**
         * Receives true from show and false from hide.
         */
        void visibility(boolean vis);
    }
}
