package com.pellalor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pellalor.player.draw_direct_view.DrawBoardSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start. Android would start ElrPlayerActivity; here Robolectric is its host and this driver
 * does the host's part: it sends the intent that a user's tap sends (-Delr=FILE: ACTION_VIEW with
 * the file's URI, as from a file manager; none: ACTION_MAIN, as from the launcher), gives the
 * window focus and runs the main looper in real time until the video has stopped, or for a few
 * seconds where nothing plays. In the login dialog it types -Demail and -Dpassword, where given,
 * and presses OK. It prints what a user would see and saves PNGs of the window in target/start.
 * It is no test: surefire runs it only when asked for, with -Dtest=ElrPlayerStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElrPlayerStart {
    private static final long IDLE_MILLIS = 5000;

    private final File pictures = new File("target/start");
    private int dialogsSeen;
    private int toastsSeen;

    @Test
    public void start() throws Exception {
        String elr = System.getProperty("elr", "");
        Intent intent = elr.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.pellalor")
                : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(elr).getAbsoluteFile()));
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (handler == null) {
            System.out.println("No activity handles " + intent);
            return;
        }
        intent.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        System.out.println("Starting " + handler.activityInfo.name + " with " + intent);
        Activity activity = Robolectric.buildActivity(Class.forName(handler.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().windowFocusChanged(true).get();

        pictures.mkdirs();
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.videoSurfaceContainer);
        View shown = null;
        DrawBoardSurfaceView board = null;
        long lastChange = System.currentTimeMillis();
        long nextPicture = 0;
        int second = 0;
        while (board != null ? !board.isStopped() : System.currentTimeMillis() - lastChange < IDLE_MILLIS) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            reportDialogsAndToasts();

            View filling = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
            if (filling != shown) {
                shown = filling;
                lastChange = System.currentTimeMillis();
                System.out.println("The player frame shows " + (shown == null ? "nothing" : shown.getClass().getSimpleName()));
                if (shown instanceof DrawBoardSurfaceView) {
                    board = (DrawBoardSurfaceView) shown;
                    System.out.println("Duration: " + board.getDurationInSeconds() + " s");
                    nextPicture = System.currentTimeMillis();
                }
            }
            if (board != null && !board.isStopped() && System.currentTimeMillis() >= nextPicture) {
                nextPicture += 1000;
                System.out.println("Played " + board.getPlayedTimeMilliseconds() + " ms");
                savePicture(activity, String.format("playing-%02d.png", second++));
            }
        }
        // the panel comes back on the main thread once the audio has ended
        for (long end = System.currentTimeMillis() + 2000; board != null && frame.getChildAt(0) == board && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        reportDialogsAndToasts();
        View last = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
        System.out.println("At the end the player frame shows " + (last == null ? "nothing" : last.getClass().getSimpleName()));
        savePicture(activity, "end.png");
    }

    private void reportDialogsAndToasts() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
                System.out.println("Dialog: " + shadow.getTitle() + " | " + shadow.getMessage());
                EditText email = (EditText) dialog.findViewById(R.id.editTextEmail);
                EditText password = (EditText) dialog.findViewById(R.id.editTextPassword);
                if (email != null && password != null) {
                    email.setText(System.getProperty("email", ""));
                    password.setText(System.getProperty("password", ""));
                    System.out.println("Typed the email \"" + email.getText() + "\" and a password of "
                            + password.length() + " characters, pressed OK");
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void savePicture(Activity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/start", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
