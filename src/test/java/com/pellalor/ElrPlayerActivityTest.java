package com.pellalor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.pellalor.player.CopyrightPanel;
import com.pellalor.player.draw_direct_view.DrawBoardSurfaceView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElrPlayerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A launcher-style start with no data, so there is no file to play.
     */
    private static ActivityController<ElrPlayerActivity> launch() {
        return Robolectric.buildActivity(ElrPlayerActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    static ActivityController<ElrPlayerActivity> playFree() throws Exception {
        // Opens the free file by file URI and gives the window focus, as the other playback tests
        // below also do.
        return Robolectric.buildActivity(ElrPlayerActivity.class, Host.view("free.elr")).setup().windowFocusChanged(true);
    }

    /**
     * Draws the view into a new ARGB bitmap so getPixel can read it; the size comes from the
     * caller, not from the view.
     */
    static Bitmap picture(View view, int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    @Test
    public void aLaunchShowsTheCopyrightPanelInOrangeOnBlack() {
        View panel = Host.shown(launch().get());

        assertTrue(panel instanceof CopyrightPanel);
        Bitmap picture = picture(panel, panel.getWidth(), panel.getHeight());
        // The bottom-left pixel must be black, and more than 100 pixels must match RGB 246, 83, 39
        // exactly.
        assertEquals(Color.BLACK, picture.getPixel(0, picture.getHeight() - 1));
        int orange = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                orange += picture.getPixel(x, y) == Color.rgb(246, 83, 39) ? 1 : 0;
            }
        }
        assertTrue(orange > 100);
    }

    @Test
    public void aLaunchRequestsBothStoragePermissions() {
        // Only the last permission request is checked: it must ask for read and write storage
        // together, in that order.
        String[] requested = shadowOf(launch().get()).getLastRequestedPermission().requestedPermissions;

        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requested);
    }

    @Test
    public void aFreeFileOpenedWithViewPlaysWithoutAnyDialog() throws Exception {
        // The folder name course.1 appears in both the file path and the content URI's path.
        File copy = new File(folder.newFolder("course.1"), "free.elr");
        Files.copy(Host.fixture("free.elr").toPath(), copy.toPath());
        // as a file manager's file URI, and as another app's content URI, which has no file path
        Uri content = Uri.parse("content://com.example.files/course.1/free.elr");
        // Registers the copy's bytes for the content URI, so the activity can reach them only
        // through the resolver.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(content, new FileInputStream(copy));
        for (Uri uri : new Uri[] {Uri.fromFile(copy), content}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The manifest must send ACTION_VIEW for both kinds of URI to ElrPlayerActivity.
            ActivityInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
            assertEquals(ElrPlayerActivity.class.getName(), handler.name);

            View shown = Host.shown(Robolectric.buildActivity(ElrPlayerActivity.class, intent).setup().windowFocusChanged(true).get());

            assertTrue(shown instanceof DrawBoardSurfaceView);
            assertTrue(((DrawBoardSurfaceView) shown).isPlaying());
            // The shown-dialogs list is not cleared between the two URIs, so neither start may
            // show a dialog.
            assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        }
    }

    @Test
    public void aSeekThatCannotReopenTheFileEndsThePlaybackWithThePanel() throws Exception {
        // newFile creates an empty file, so the copy has to replace it.
        File copy = folder.newFile("lecture.elr");
        Files.copy(Host.fixture("free.elr").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ActivityController<ElrPlayerActivity> controller = Robolectric.buildActivity(ElrPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(copy))).setup().windowFocusChanged(true);
        DrawBoardSurfaceView board = (DrawBoardSurfaceView) Host.shown(controller.get());

        // Once the file is deleted after playback has started, the seek cannot read it again; the
        // panel must come back instead of an exception.
        assertTrue(copy.delete());
        board.seekTo(1);

        assertTrue(Host.shown(controller.get()) instanceof CopyrightPanel);
        // Saving state with the panel shown must also succeed.
        controller.saveInstanceState(new Bundle());
    }

    @Test
    public void theBoardDrawsInStepWithTheAudioThenThePanelComesBack() throws Exception {
        // Taken before the activity exists, this time caps the played time from above and the
        // total run time from below.
        long started = System.currentTimeMillis();
        ElrPlayerActivity activity = playFree().get();
        DrawBoardSurfaceView board = (DrawBoardSurfaceView) Host.shown(activity);

        Host.runUntil("0.65 s are played", () -> board.getPlayedTimeMilliseconds() >= 650);
        // Played time may run ahead of real time by at most 50 ms: 650 ms played needs at least
        // 600 ms of real time.
        assertTrue(board.getPlayedTimeMilliseconds() <= System.currentTimeMillis() - started + 50);
        // a red stroke along y=50 then down x=280, with the eraser through it at x=160
        Bitmap picture = picture(board, 320, 200);
        // On a 320 by 200 drawing, points on the stroke must be red, while the eraser crossing at
        // x 160 and a point off the stroke must be white.
        assertEquals(Color.RED, picture.getPixel(100, 50));
        assertEquals(Color.RED, picture.getPixel(280, 120));
        assertEquals(Color.WHITE, picture.getPixel(160, 50));
        assertEquals(Color.WHITE, picture.getPixel(100, 120));

        Host.runUntil("the audio has ended", () -> Host.shown(activity) instanceof CopyrightPanel);
        // Reaching the panel in under 1.9 s would mean playback ran ahead of real time.
        assertTrue(System.currentTimeMillis() - started >= 1900);
        // Once the panel is back, the decor view must have the fullscreen flag cleared.
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void aRecreatedPlayerPlaysTheSameVideoAgainOrAfterTheEndThePanel() throws Exception {
        ActivityController<ElrPlayerActivity> controller = playFree();

        // Recreating during playback must start the same video again and leave it playing.
        controller.recreate().windowFocusChanged(true);
        View shown = Host.shown(controller.get());
        assertTrue(shown instanceof DrawBoardSurfaceView && ((DrawBoardSurfaceView) shown).isPlaying());

        Host.runUntil("the audio has ended", () -> Host.shown(controller.get()) instanceof CopyrightPanel);
        // After the end, a recreated activity must show the panel rather than replay the file from
        // its intent.
        controller.recreate().windowFocusChanged(true);
        assertTrue(Host.shown(controller.get()) instanceof CopyrightPanel);
    }
}
