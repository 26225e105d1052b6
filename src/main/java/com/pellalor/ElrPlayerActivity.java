/*
 * Plays a protected video file in a full-screen activity, first unlocking it with a password
 * fetched from a web portal. onCreate picks the file and credentials from a restored state, the
 * intent extras or a viewed URI. onWindowFocusChanged then decides what to do: show the end panel,
 * resume, play directly, test for a free video, ask for a login, or start GetVideoPasswordTask.
 * That task reads the file header off the UI thread, asks the portal for the key, and calls
 * playVideoFile, which builds the DrawBoardSurfaceView and attaches the VideoControllerView. The
 * fields filename, videoPassword, username, userpassword and isStopped are shared state that
 * steers each of these steps.
 */
package com.pellalor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pellalor.player.CopyrightPanel;
import com.pellalor.player.WavPlayer;
import com.pellalor.player.draw_direct_view.DrawBoardSurfaceView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

public class ElrPlayerActivity extends AppCompatActivity {
    private FrameLayout mainFrame;
    private DrawBoardSurfaceView drawBoardSurfaceView;
    private WavPlayer player2;
    private DataInputStream din;

    /**
     * Set from extras, a URI, a restored state or playVideoFile; for an imported content URI it
     * becomes the path of the cached copy.
     */
    private String filename;
    /**
     * Key handed to DrawBoardSurfaceView, "free" for unlocked videos; when it and filename are
     * both non-null, a focus gain plays at once without the portal.
     */
    private String videoPassword;

    /**
     * Filled from extras or the login dialog, and set back to null in onPostExecute and on
     * ACTION_VIEW, so non-null values mean a portal request is pending.
     */
    private String username;
    private String userpassword;

    /**
     * Only carried through save and restore; onSaveInstanceState prefers the live played time when
     * a view exists.
     */
    private int seconds;
    /**
     * Once true, each focus gain shows the end panel instead of resuming, and it survives rotation
     * through the saved state.
     */
    private boolean isStopped = false;

    private SurfaceView videoSurface;
    private VideoControllerView controllerView;
    private View controlBar;

    /**
     * Alternates between 0 and 1 on each ACTION_DOWN, choosing whether the next touch shows or
     * hides the controls.
     */
    int touch = 0;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together, with request code REQUEST_EXTERNAL_STORAGE (1).
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Called when playback ends; it swaps the player for the end panel and detaches the
     * controller.
     */
    private DrawBoardSurfaceView.PlayerListener playerListener = new DrawBoardSurfaceView.PlayerListener() {
        @Override
        public void onStopPlaying(DrawBoardSurfaceView surfaceView) {

            // The view changes are posted with runOnUiThread, so the callback may be raised from
            // any thread.
            ElrPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainFrame.removeAllViews();
                    mainFrame.addView(new CopyrightPanel(ElrPlayerActivity.this, null), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    mainFrame.invalidate();
                    showSystemUI();
                    unregisterVideoController();
                    // Set last, so onWindowFocusChanged shows the panel instead of resuming or
                    // replaying.
                    isStopped = true;
                }
            });
        }

    };

    /**
     * Decides which video and credentials to use, but never starts playback here; that happens in
     * onWindowFocusChanged once the window has focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested after the
        // content is set.
        makeActionbarTransparent();
        setContentView(R.layout.activity_elr_player); //fill the container with the normal content


        mainFrame = findViewById(R.id.videoSurfaceContainer);

        hideSystemUI();

        verifyStoragePermissions(this);

        // A recreated activity keeps its file and key and skips the intent, so a rotation does not
        // ask for a login again.
        if (savedInstanceState != null) {
            filename = savedInstanceState.getString("filename");
            videoPassword = savedInstanceState.getString("videoPassword");
            seconds = savedInstanceState.getInt("seconds");
            isStopped = savedInstanceState.getBoolean("isStopped");
        } else if (getIntent().getAction() == null) {
            String msg = null;

            if (getIntent().hasExtra("filename")) {
                filename = getIntent().getStringExtra("filename");
            } else {
                msg = "Error : filename is not set";
            }

            if (getIntent().hasExtra("username")) {
                username = getIntent().getStringExtra("username");
            } else {
                msg = "Error : username is not set";
            }

            if (getIntent().hasExtra("userpassword")) {
                userpassword = getIntent().getStringExtra("userpassword");
            } else {
                msg = "Error : password is not set";
            }


            // msg is only tested for null, so if any extra is missing the login dialog asks for
            // both fields.
            if (msg != null) {
                getUsernameAndPassword();
            } else {
                // With all three extras present, the panel is shown, and the next focus gain sends
                // them to the portal.
                displayCopyrightSurfaceView();
            }
        } else if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            displayCopyrightSurfaceView();
        } else if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                Log.i("test", "importing : " + uri.toString());
                Log.i("test", "importing : " + uri.getPath());
                // A file URI's path is used directly as a file path; another app's content URI has
                // none, so that video is copied into the cache and played from there. Clearing the
                // credentials makes onWindowFocusChanged test for a free video first.
                filename = uri.getPath();
                if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                    // The cache copy has a fixed name, so each import overwrites the previous one.
                    File copy = new File(getCacheDir(), "video.elr");
                    try (InputStream in = getContentResolver().openInputStream(uri);
                         OutputStream out = new FileOutputStream(copy)) {
                        byte[] buffer = new byte[8192];
                        for (int size; (size = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, size);
                        }
                        filename = copy.getPath();
                    } catch (IOException ex) {
                        Log.i("test", String.valueOf(ex));
                    }
                }
                userpassword = null;
                username = null;
            }
        }

    }

    /**
     * The action bar is laid over the content and drawn transparent; any exception stops the
     * remaining steps and is only logged.
     */
    private void makeActionbarTransparent() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                );
            }
            supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            Log.i("test", ex.getMessage());
        }
    }


    private void displayCopyrightSurfaceView() {
        mainFrame.removeAllViews();
        mainFrame.addView(new CopyrightPanel(this, null), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mainFrame.invalidate();
    }

    /**
     * Builds a new controller for each successful playVideoFile, adapting its MediaPlayerControl
     * calls to the current drawBoardSurfaceView.
     */
    private void registerVideoController() {

        videoSurface = findViewById(R.id.videoSurface);

        // The navigation bar height is passed in, presumably so the controls can stay clear of the
        // bar under the translucent navigation set earlier.
        controllerView = new VideoControllerView(this, false, getNavBarHeight());

        controllerView.setMediaPlayer(new VideoControllerView.MediaPlayerControl() {

            boolean playing = false;

            @Override
            public void start() {
                if (drawBoardSurfaceView != null) {
                    drawBoardSurfaceView.resume();
                }
            }

            @Override
            public void pause() {
                if (drawBoardSurfaceView != null) {
                    drawBoardSurfaceView.pause();
                }
            }

            @Override
            //in ms
            public int getDuration() {
                return drawBoardSurfaceView != null ? drawBoardSurfaceView.getDurationInMilliseconds() : 0;
            }

            @Override
            //in ms
            public int getCurrentPosition() {
                return drawBoardSurfaceView != null ? drawBoardSurfaceView.getPlayedTimeMilliseconds() : 0;
            }

            @Override
            //in ms
            public void seekTo(int pos) {
                Log.i("test", "seek to " + pos);
                // The controller works in milliseconds and the view seeks in whole seconds, so
                // 65400 ms becomes seekTo(65) and the fraction is dropped.
                drawBoardSurfaceView.seekTo(pos / 1000);
            }

            @Override
            public boolean isPlaying() {
                return drawBoardSurfaceView.isPlaying();
            }

            @Override
            public int getBufferPercentage() {
                return 0;
            }

            @Override
            public boolean canPause() {
                return true;
            }

            @Override
            public boolean canSeekBackward() {
                return true;
            }

            @Override
            public boolean canSeekForward() {
                return true;
            }

            @Override
            public boolean isFullScreen() {
                return true;
            }

            @Override
            public void toggleFullScreen() {

            }

            @Override
            public void visibility(boolean vis) {
                // The bars appear with the controls and hide with them.
                if (vis) {
                    showSystemUI();
                } else {
                    hideSystemUI();
                }
            }



        });

        // Anchoring to mainFrame is what makes the controller visible over the video.
        controllerView.setAnchorView(mainFrame);
        verifyStoragePermissions(this);
    }

    /**
     * Only detaches the controller from the frame; the object stays until a later
     * registerVideoController replaces it.
     */
    private void unregisterVideoController() {
        if (controllerView != null) {
            controllerView.setAnchorView(null);
        }
    }


    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, but when it is missing, both storage permissions are
     * requested; the request does not wait for the answer.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is paused so the view stops when the activity is destroyed.
        if (drawBoardSurfaceView != null) {
            drawBoardSurfaceView.pause();
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("videoPassword", videoPassword);
        outState.putString("filename", filename);
        // The live played time is saved when a view exists; otherwise the restored value is passed
        // on unchanged.
        outState.putInt("seconds", drawBoardSurfaceView != null ? drawBoardSurfaceView.getPlayedTimeSeconds() : seconds);
        outState.putBoolean("isStopped", isStopped);
    }


    /**
     * Each gain of focus re-runs this decision chain, so returning from a dialog or another app
     * picks the next step from the current fields.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The order matters: an ended video stays ended, an existing view is only resumed, and
            // only then are a new view or a new portal request considered.
            if (isStopped) {
                displayCopyrightSurfaceView();
            } else if (drawBoardSurfaceView != null) {
                drawBoardSurfaceView.resume();
            } else if (filename != null && videoPassword != null) {
                playVideoFile(filename, videoPassword);
            } else if (filename != null) {
                // Both are null after ACTION_VIEW, after a portal reply, or after a restore, since
                // they are not saved.
                if (username == null && userpassword == null) {
                    if (isFreeVideo(filename)) {
                        videoPassword = "free"; //free videos passwords
                        playVideoFile(filename, videoPassword);
                    } else {
                        getUsernameAndPassword();
                    }
                } else {
                    // The connection test runs only before the portal request; when it fails a
                    // toast is shown, and the next focus gain tries again.
                    if (isConnectedToTheInternet()) {
                        startPlayFile(filename, username, userpassword);
                    } else {
                        Toast.makeText(this, "You are not connected to the internet", Toast.LENGTH_LONG).show();
                    }
                }
            }

        }
    }

    /**
     * The first byte is the format version, and 0 marks a free video. The file is only read, so a
     * read-only file is judged too and an absent one is not created. Any IOException yields false,
     * which leads to the login dialog.
     */
    private boolean isFreeVideo(String filename) {
        boolean returnValue = false;
        try {
            RandomAccessFile raf = new RandomAccessFile(filename, "r");
            byte version;
            try {
                version = raf.readByte();
            } finally {
                raf.close();
            }
            if (version == 0) {
                returnValue = true;
            }
        } catch (IOException e) {
        }
        return returnValue;
    }

    /**
     * The Ok button copies both fields into username and userpassword and starts the portal
     * request for the current filename.
     */
    private void getUsernameAndPassword() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_layout, null);

        final EditText editTextEmail = textEntryView.findViewById(R.id.editTextEmail);
        final EditText editTextPassword = textEntryView.findViewById(R.id.editTextPassword);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Email and Password:").setView(textEntryView).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        username = editTextEmail.getText().toString();
                        userpassword = editTextPassword.getText().toString();
                        startPlayFile(filename, username, userpassword);
                    }
                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                        // Cancel ends the whole process, not just the dialog, so there is no way
                        // to stay without logging in.
                        System.exit(0);
                    }
                });

        alert.show();
    }

    /**
     * params are filename, email and password, in that order. A response of "free" plays the video
     * unlocked. A leading "1" means the password is everything from index 2, so "1 abc" gives
     * "abc". Any other response is a message from index 2. A null response shows a general error.
     * The credentials are cleared, so when the focus comes back after a refusal the login dialog
     * asks again instead of sending the same request.
     */
    private class GetVideoPasswordTask extends AsyncTask<String, Void, String> {
        /**
         * The progress dialog is created in the constructor, so the task must be built with an
         * activity context on the UI thread.
         */
        private ProgressDialog dialog;
        private Context context;

        public GetVideoPasswordTask(Context context) {
            this.dialog = new ProgressDialog(context);
            this.context = context;
        }


        protected void onPreExecute() {
            dialog.setMessage("Checking Video Password");
            dialog.show();
        }

        /**
         * Kept from params so onPostExecute knows which file to play.
         */
        private String filename;

        /**
         * The values go form-encoded in the body of an HTTPS POST, so the credentials stay out of
         * the URL and the logs that keep it. Only the first line of the reply is read, and vidver
         * is fixed at 2.
         */
        private String getNetworkResponse(String username, String password, int videoID, int courseID) throws MalformedURLException, IOException {
            // A "portal.url" system property overrides the default address.
            String url = System.getProperty("portal.url", "https://www.video-portal.example/watchvideo.php");
            String charset = "UTF-8";

            String query = String.format("videoID=%s&courseID=%s&username=%s&password=%s&vidver=%s",
                    URLEncoder.encode("" + videoID, charset),
                    URLEncoder.encode("" + courseID, charset),
                    URLEncoder.encode(username, charset),
                    URLEncoder.encode(password, charset),
                    URLEncoder.encode("2", charset));

            // With doOutput set, getOutputStream sends the request as a POST, and the body must be
            // written before getInputStream reads the reply.
            URLConnection connection = new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            OutputStream out = connection.getOutputStream();
            out.write(query.getBytes(charset));
            out.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String response;
            try {
                // An empty reply gives null from readLine, which onPostExecute shows as the
                // general error.
                response = in.readLine();
            } finally {
                in.close();
            }
            return response;


        }

        @Override
        protected String doInBackground(String... params) {

            String response;
            // params must hold three strings; fewer throw ArrayIndexOutOfBoundsException in the
            // background thread.
            filename = params[0];
            String username = params[1];
            String password = params[2];

            try {

                RandomAccessFile raf = new RandomAccessFile(filename, "r");
                try {
                    //read version

                    byte version = raf.readByte();
                    // The same first-byte test as isFreeVideo, so a free file never reaches the
                    // network.
                    if (version == 0) {
                        response = "free"; //free video - no need to ask server
                    } else {
                        // After the version byte come two big-endian ints, the video ID then the
                        // course ID, read with RandomAccessFile.readInt.
                        int videoID = raf.readInt();
                        int courseID = raf.readInt();

                        response = getNetworkResponse(username, password, videoID, courseID);
                    }
                } finally {
                    raf.close();
                }
            } catch (IOException ex) {
                // No reply: a general error is shown. The message may be null, which Log refuses.
                response = null;
                Log.i("test", String.valueOf(ex));
            }


            return response;
        }

        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(String response) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // The credentials are cleared before the reply is handled, so even a successful reply
            // does not leave them set.
            username = null;
            userpassword = null;

            if (response == null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("Portal");
                alert.setMessage("General Error");
                alert.setPositiveButton("OK", null);
                alert.show();
            } else if (response.equals("free")) {
                playVideoFile(filename, "free");
            } else if (response.startsWith("1")) {
                // Math.min keeps a reply of just "1" from failing: substring(1) gives an empty key
                // instead of throwing.
                String videoPassword = response.substring(Math.min(2, response.length()));

                playVideoFile(filename, videoPassword);
            } else {
                // For example "0 Wrong password" shows "Wrong password"; a one-character reply
                // shows an empty message.
                String msg = response.substring(Math.min(2, response.length()));
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("Portal");
                alert.setMessage(msg);
                alert.setPositiveButton("OK", null);
                alert.show();

            }

            // result is the value returned from doInBackground
        }
    }

    /**
     * A new task is made for each request, since an AsyncTask can be executed only once.
     */
    private void startPlayFile(String filename, String email, String password) {
        GetVideoPasswordTask videoPasswordTask = new GetVideoPasswordTask(this);
        videoPasswordTask.execute(filename, email, password);
    }

    /**
     * Replaces whatever the frame shows with a new player for the file and key, and starts it.
     */
    public void playVideoFile(String filename, String videoPassword) {

        // The fields are set before the view is built, so they are saved and reused even if
        // construction throws.
        this.filename = filename;
        this.videoPassword = videoPassword;


        try {
            drawBoardSurfaceView = new DrawBoardSurfaceView(this, filename, videoPassword);

            // Drops the end panel or an earlier player before the new view is added.
            mainFrame.removeAllViews(); //to remove old instance (after error)
            mainFrame.addView(drawBoardSurfaceView, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            mainFrame.invalidate();

            // The listener is set before start so the end of playback is always reported.
            drawBoardSurfaceView.setPlayerListener(playerListener);
            drawBoardSurfaceView.start();

            // The controller is attached only after the view is running, so its callbacks find a
            // non-null drawBoardSurfaceView.
            registerVideoController();
        } catch (Exception ex) {
            // Any failure is only printed; the frame keeps its old content and no message is
            // shown.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each down first shows the controller, then the touch toggle decides whether this touch
        // shows or hides the controls and bars.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (controllerView != null) {
                controllerView.show();
            }
            if (touch == 0) {

                if (controllerView != null) {
                    controllerView.show();
                }
                showSystemUI();
                touch = 1;
            } else {
                if (controllerView != null) {
                    controllerView.hide();
                }

                hideSystemUI();
                touch = 0;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Hides both bars; SYSTEM_UI_FLAG_IMMERSIVE keeps them hidden until the user swipes from an
     * edge.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_FULLSCREEN
                | SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Keeps the three layout flags of hideSystemUI, so the content does not move or resize when
     * the bars appear.
     */
    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private int getNavBarHeight() {
        Resources resources = getResources();
        // Looks up the platform's navigation_bar_height dimension; when the device has no such
        // resource the id is 0 and the height is 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }



    public boolean isConnectedToTheInternet() {
        boolean returnValue = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Any active network counts as connected; no request is made to check that the portal
            // can be reached.
            returnValue = activeNetwork != null;
        } catch (Exception e) {
            Log.i("test", e.getMessage());
        }
        return returnValue;
    }



}
