/*
 * Helpers shared by the Robolectric tests. Resources are found as files on the class path, and
 * ACTION_VIEW intents point at them. The paused main looper is advanced in 10 ms steps alongside
 * real sleeps, so time on the main thread keeps pace with the wall clock.
 */
package com.pellalor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests need of the host: the fixtures, and the main looper run in real time. */
public final class Host {
    public static File fixture(String name) throws Exception {
        // A missing resource makes getResource return null and toURI throw a NullPointerException;
        // new File also needs a file: URI, so resources must lie on disk.
        return new File(Host.class.getResource("/" + name).toURI());
    }

    public static Intent view(String fixture) throws Exception {
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(fixture(fixture)));
    }

    public static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Each turn sleeps 10 ms and then idles the looper by 10 ms, so looper time trails the
        // real clock only by the time its tasks take.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    public static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // The condition is checked before each 10 ms step, so a condition that is already true
            // returns at once; after 10 seconds the assertion fails with the description.
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            runFor(10);
        }
    }

    /** The view that fills the player frame. */
    public static View shown(Activity activity) {
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.videoSurfaceContainer);
        // Null when the frame has no child.
        return frame.getChildAt(0);
    }
}
