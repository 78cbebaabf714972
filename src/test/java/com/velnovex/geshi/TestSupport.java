/*
 * Helpers shared by the tool tests for what a device, a user and the host provide. They write real
 * media with ffmpeg and register its duration and size with Robolectric's media shadows. They also
 * grant storage permissions, tap views, tick picker rows, follow started activities and read
 * toasts. Main-thread messages run only when the main looper is idled, so each action ends with
 * idle(). waitUntil keeps idling while background threads finish. run, video and probe shell out
 * to ffmpeg and ffprobe, so those programs must be runnable on the host.
 */
package com.velnovex.geshi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.FileUtils;
import com.velnovex.geshi.constant.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a device and a user give the app in the tests: media files, grants, taps, and ffprobe's facts. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs a command to its end and returns what it printed. */
    public static String run(String... command) throws Exception {
        // Stderr is merged into stdout, so one reader drains everything and a failure message
        // includes the tool's own errors.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
        }
        // waitFor is called only after the output is fully read. A non-zero exit fails the test
        // and shows the command and everything it printed.
        assertTrue("failed: " + String.join(" ", command) + "\n" + out, p.waitFor() == 0);
        return out.toString();
    }

    /** A test video with sound in a public folder, known to the host's media player and retriever. */
    public static File video(String folder, String name, int seconds, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
        file.getParentFile().mkdirs();
        // Two lavfi sources, a test pattern at 10 fps and a 440 Hz sine, are cut to the given
        // seconds. -shortest ends the file with the shorter stream, and yuv420p keeps the video in
        // the common pixel format.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p",
                "-shortest", file.getAbsolutePath());
        // Robolectric does not read the file itself, so its facts are registered: for example 3
        // seconds becomes 3000 ms.
        media(file, seconds * 1000, width, height);
        return file;
    }

    /** Tells Robolectric's MediaPlayer and MediaMetadataRetriever the file's duration and size. */
    public static void media(File file, int durationMs, int width, int height) {
        for (String source : new String[]{file.getAbsolutePath(), Uri.fromFile(file).toString()}) {
            // The second MediaInfo argument is the preparation delay; 0 makes prepare complete at
            // once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
            DataSource ds = DataSource.toDataSource(source);
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
            // Rotation 0 means the width and height are used exactly as given.
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        }
    }

    /** Starts the app and returns it, on 首页. */
    public static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a view of the visible tab's fragment. */
    public static void tapHome(MainActivity app, int id) {
        for (Fragment f : app.getSupportFragmentManager().getFragments()) {
            // Only an added, visible fragment with a view counts, so a hidden tab holding the same
            // id is never clicked; the first match wins.
            if (f.isAdded() && !f.isHidden() && f.getView() != null && f.getView().findViewById(id) != null) {
                f.getView().findViewById(id).performClick();
                idle();
                return;
            }
        }
        // A missing view fails the test here instead of a click silently doing nothing.
        throw new AssertionError("no such view on the shown tab");
    }

    /** Checks the picker's entries at these positions and presses 确定. */
    public static void pick(int... positions) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Each listed row is clicked in order, with its position also passed as the row id.
        for (int position : positions) list.performItemClick(null, position, position);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens, as the system would, the screen the activity asked for last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so calling next() twice for one start fails
        // with "no screen opened".
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen opened", intent != null);
        assertTrue("opened " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        // Robolectric does not launch started activities itself, so the screen is built from the
        // intent and taken through create, start and resume.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /** The text of the last toast (utilcodex's ToastUtils puts it in a view of its own). */
    public static String toast() {
        idle();
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Returns null when no toast has been shown.
        return t == null ? null : ((android.widget.TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets background work (ffmpeg, http) run, delivering main-thread messages, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 60 seconds; each round sleeps 50 ms and then idles, so callbacks posted
        // from background threads are delivered.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle();
        }
    }

    /** Waits for the screen the activity opens next, e.g. when a tool has finished. */
    public static <T extends Activity> T awaitNext(Activity from, Class<T> type) throws InterruptedException {
        List<Intent> seen = new ArrayList<>();
        waitUntil(() -> {
            // peek leaves the intent in place for next(). Because ArrayList.add always returns
            // true, the condition holds as soon as any started intent appears.
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && seen.add(i);
        });
        return next(from, type);
    }

    /** ffprobe's value of one entry, e.g. probe(f, "format=duration") or probe(f, "stream=codec_type"). */
    public static String probe(File file, String entries) throws Exception {
        // csv=p=0 prints the bare values, comma-separated, without a section name; for example
        // width,height gives "320,180".
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getAbsolutePath()).trim();
    }

    public static double duration(File file) throws Exception {
        // ffprobe reports the container duration in seconds, for example "2.000000", which parses
        // to 2.0.
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /**
     * The works folder, emptied. Constant.DEST_FILE_DIR is fixed once per JVM while each test gets new external
     * storage; keeping storage at the folder's parent lets the FileProvider (share) find the works.
     */
    public static File worksDir() {
        File dir = new File(Constant.DEST_FILE_DIR);
        // External storage is pointed at the works folder's parent, so paths under it stay inside
        // storage and the FileProvider can resolve them.
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
        // Works left from earlier tests in the same JVM share this path, so they are deleted
        // first.
        FileUtils.deleteAllInDir(dir);
        dir.mkdirs();
        return dir;
    }

    /** The host's player has prepared the view's video: its prepared listener gets a player of this size. */
    public static MediaPlayer prepared(VideoView view, File file, int width, int height) throws Exception {
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(file.getPath());
        // Preparing through the shadow player uses the duration registered by media() for this
        // path.
        mp.prepare();
        // Robolectric's player has no setter for the picture size.
        ReflectionHelpers.setField(shadowOf(mp), "videoWidth", width);
        ReflectionHelpers.setField(shadowOf(mp), "videoHeight", height);
        // Calls the listener the activity gave the VideoView, just as the view would on a finished
        // prepare.
        shadowOf(view).getOnPreparedListener().onPrepared(mp);
        idle();
        return mp;
    }
}
