/*
 * Robolectric tests of how ElrPlayerActivity deals with the portal. A single HTTP server runs for
 * the whole class; its address and bound port go into the portal.url system property, which is
 * cleared when the class ends. The tests open paid.elr, free.elr or a missing file, either by
 * ACTION_VIEW or by an explicit intent with filename, username and userpassword extras. They fill
 * in the login dialog where one appears and wait through Host.runUntil for an alert titled Portal
 * whose message is the portal's answer.
 */
package com.pellalor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import com.pellalor.player.CopyrightPanel;
import com.pellalor.player.draw_direct_view.DrawBoardSurfaceView;
import com.pellalor.stubs.PortalStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static HttpServer portal;

    @BeforeClass
    public static void startPortal() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back from the server's
        // address.
        portal = PortalStandIn.start(0);
        System.setProperty("portal.url", "http://127.0.0.1:" + portal.getAddress().getPort() + "/watchvideo.php");
    }

    @AfterClass
    public static void stopPortal() {
        System.clearProperty("portal.url");
        portal.stop(0);
    }

    private static CharSequence latestTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null while no alert has been shown yet, so the waits below keep polling.
        return dialog == null ? null : shadowOf(dialog).getTitle();
    }

    private static String portalAnswer() throws InterruptedException {
        // Polls for up to 10 seconds until the latest alert is titled Portal, then returns its
        // message.
        Host.runUntil("the portal answers", () -> "Portal".equals(latestTitle()));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static Intent explicit(String fixture) throws Exception {
        return new Intent(RuntimeEnvironment.getApplication(), ElrPlayerActivity.class)
                .putExtra("filename", Host.fixture(fixture).getPath())
                .putExtra("username", "ann@example.org")
                .putExtra("userpassword", "secret");
    }

    @Test
    public void aPaidFileAsksForTheLoginAndTheTaskShowsThePortalsRefusal() throws Exception {
        // Runs once with a filled-in login and once with empty fields; both must give the refusal,
        // with the typed email inside the message.
        for (String email : new String[] {"ann@example.org", ""}) {
            ActivityController<ElrPlayerActivity> paid = Robolectric.buildActivity(ElrPlayerActivity.class, Host.view("paid.elr")).setup().windowFocusChanged(true);
            AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Email and Password:", latestTitle());
            ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
            ((EditText) login.findViewById(R.id.editTextPassword)).setText(email.isEmpty() ? "" : "secret");
            login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            assertEquals("The account " + email + " has no access to video 202 of course 9", portalAnswer());
            // A progress dialog with this message must have been shown at some point; the list
            // also holds dialogs shown earlier.
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog
                    && "Checking Video Password".equals(shadowOf((ProgressDialog) dialog).getMessage().toString())));

            // once the refusal is read, the login asks again rather than the same request going out
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            // Giving the window focus again after the dismissal must bring the login back.
            paid.windowFocusChanged(true);
            assertEquals("Email and Password:", latestTitle());
        }
    }

    @Test
    public void aMissingFileIsNotCreatedAndEndsInAGeneralError() throws Exception {
        File missing = new File(folder.getRoot(), "missing.elr");
        Robolectric.buildActivity(ElrPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(missing))).setup().windowFocusChanged(true);
        // Presses the positive button of the latest alert, leaving its fields as they are.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("General Error", portalAnswer());
        // The attempt to open the file must not create it.
        assertFalse(missing.exists());
    }

    @Test
    public void anExplicitLaunchShowsThePanelThenPlaysAFreeFileOrAsksThePortal() throws Exception {
        ActivityController<ElrPlayerActivity> free = Robolectric.buildActivity(ElrPlayerActivity.class, explicit("free.elr")).setup();
        // Before focus the panel is shown; the free file plays only after windowFocusChanged.
        assertTrue(Host.shown(free.get()) instanceof CopyrightPanel);
        free.windowFocusChanged(true);
        Host.runUntil("the free video plays", () -> Host.shown(free.get()) instanceof DrawBoardSurfaceView);
        // A free file must not lead to a portal answer.
        assertNotEquals("Portal", latestTitle());

        // With the login given in the extras, the paid file reaches the portal without the test
        // filling in any dialog.
        Robolectric.buildActivity(ElrPlayerActivity.class, explicit("paid.elr")).setup().windowFocusChanged(true);
        assertEquals("The account ann@example.org has no access to video 202 of course 9", portalAnswer());
    }

    @Test
    public void anExplicitLaunchWithoutANetworkSaysSo() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the explicit launch must report the missing connection in a
        // toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Robolectric.buildActivity(ElrPlayerActivity.class, explicit("paid.elr")).setup().windowFocusChanged(true);
        assertEquals("You are not connected to the internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExplicitLaunchLackingAnExtraOpensTheLogin() throws Exception {
        Intent intent = explicit("free.elr");
        // Without userpassword, the login dialog already opens during setup, with no focus change.
        intent.removeExtra("userpassword");

        Robolectric.buildActivity(ElrPlayerActivity.class, intent).setup();
        assertEquals("Email and Password:", latestTitle());
    }
}
