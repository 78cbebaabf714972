/*
 * End-to-end tests of four video tools: ffmpeg makes real clips, Robolectric drives the screens,
 * and ffprobe checks the files the tools write. Each test grants storage, starts the app, taps a
 * 首页 entry, ticks picker rows and follows the opened screen. It then simulates the player's
 * prepare and a drag of the range bar, and presses the action button. Finally it waits for the
 * result screen and reads its Work back from the database. Duration checks allow a tolerance,
 * since encoded lengths land near, not exactly on, the chosen seconds.
 */
package com.velnovex.geshi;

import static com.velnovex.geshi.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.blankj.utilcode.util.SizeUtils;
import com.example.cj.videoeditor.mediacodec.MediaMuxerRunnable;
import com.velnovex.geshi.activities.common.ImagePreviewActivity;
import com.velnovex.geshi.activities.common.VideoPlayActivity;
import com.velnovex.geshi.activities.video.AudioPickActivity;
import com.velnovex.geshi.activities.video.VideoAddMusicActivity;
import com.velnovex.geshi.activities.video.VideoCutActivity;
import com.velnovex.geshi.activities.video.VideoFormatActivity;
import com.velnovex.geshi.activities.video.VideoSplicingActivity;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.widget.RangeSeekBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** 视频转GIF, 视频编辑, 视频添加音频 and 视频拼接, each from its 首页 entry. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsExtraTest {
    private MainActivity app;

    @Before
    public void setUp() {
        grantStorage();
        app = startApp();
    }

    /** A video with a key frame every second, so that a stream copy cuts on whole seconds. */
    private static File clip(String name, int seconds) throws Exception {
        // Clips go to the public Movies folder.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        file.getParentFile().mkdirs();
        // At 10 fps, -g 10 puts a key frame every 10 frames, which is once a second. -bf 0 leaves
        // out B-frames, so frames are stored in display order.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=640x360:rate=10", "-f", "lavfi", "-i",
                "sine", "-t", String.valueOf(seconds), "-g", "10", "-bf", "0", "-pix_fmt", "yuv420p", file.getPath());
        // Registers the clip's length and its 640x360 size with the media shadows.
        media(file, seconds * 1000, 640, 360);
        return file;
    }

    /** Taps the 首页 entry, checks these picker rows and returns the screen that opens. */
    private <T extends Activity> T open(int entry, Class<T> type, int... picks) {
        tapHome(app, entry);
        // The picker is the latest dialog right after the tap, so it must be answered before the
        // opened screen is followed.
        pick(picks);
        return next(app, type);
    }

    /** The player has prepared the file; with a range bar, the user drags it to [from, to] seconds. */
    private static void prepared(Activity screen, File video, int from, int to) throws Exception {
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(video.getPath());
        mp.prepare();
        // Hands the prepared player to the screen's listener, as the VideoView would, so the
        // screen can set up its range bar from the duration.
        shadowOf((VideoView) screen.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(mp);
        RangeSeekBarView bar = screen.findViewById(R.id.range_seekbar);
        // One tick per second: 4000 ms gives 4 ticks, so dragging 0→1 and then 4→3 selects [1, 3].
        int ticks = mp.getDuration() / 1000;
        // The left thumb is moved from the start first, then the right thumb from the end.
        drag(bar, 0, from, ticks);
        drag(bar, ticks, to, ticks);
    }

    private static void drag(RangeSeekBarView bar, int from, int to, int ticks) {
        // 10 dp at each end is treated as lying outside the track w, and a tick maps to x = r +
        // w*tick/ticks. For example, with a 500 px bar and 10 dp = 10 px, w = 480 and tick 1 of 4
        // sits at 130.
        float r = SizeUtils.dp2px(10), w = bar.getWidth() - 2 * r;
        // DOWN at the thumb's current tick grabs it, and UP at the target tick releases it there;
        // no MOVE events are sent.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r + w * from / ticks, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r + w * to / ticks, 5, 0));
    }

    /** The saved output the next screen shows, after checking that it is a video Work in the database. */
    private File output(Activity shown) {
        // The result screen receives its Work in the "param_work" extra.
        Work work = shown.getIntent().getParcelableExtra("param_work");
        boolean saved = false;
        // |= keeps saved true once any stored video Work has the same uid.
        for (Work w : AppDatabase.getInstance(app).workDao().getWorkVideoList()) saved |= w.getUid() == work.getUid();
        assertTrue(saved);
        return new File(work.getLocalSavePath());
    }

    @Test
    public void gifOfTheChosenRange() throws Exception {
        File video = clip("a.mp4", 4);
        VideoFormatActivity screen = open(R.id.tv_video_to_gif, VideoFormatActivity.class, 0);
        prepared(screen, video, 1, 3);
        screen.findViewById(R.id.btn_format).performClick();
        File gif = output(awaitNext(screen, ImagePreviewActivity.class));
        // The GIF comes out at half the 640x360 input.
        assertEquals("320,180", probe(gif, "stream=width,height"));
        // The chosen range [1, 3] gives 2 seconds, within 0.15.
        assertEquals(2.0, duration(gif), 0.15);
    }

    @Test
    public void cutOfTheChosenRange() throws Exception {
        File video = clip("a.mp4", 4);
        VideoCutActivity screen = open(R.id.rl_video_edit, VideoCutActivity.class, 0);
        prepared(screen, video, 1, 3);
        screen.findViewById(R.id.btn_cut).performClick();
        // Cutting [1, 3] gives a 2-second video.
        assertEquals(2.0, duration(output(awaitNext(screen, VideoPlayActivity.class))), 0.15);
        // Back on the screen the video is prepared again: the bar, its labels and the next cut agree.
        prepared(screen, video, 0, 4);
        // After the second prepare and a drag to 0, the start label reads 00:00:00.
        assertEquals("00:00:00", ((TextView) screen.findViewById(R.id.tv_time_start)).getText().toString());
        screen.findViewById(R.id.btn_cut).performClick();
        assertEquals(4.0, duration(output(awaitNext(screen, VideoPlayActivity.class))), 0.15);
    }

    @Test
    public void musicAddedStopsWithTheShorterInput() throws Exception {
        clip("a.mp4", 4);
        File music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "m.mp3");
        music.getParentFile().mkdirs();
        // The music is 2 seconds of 880 Hz tone, shorter than the 4-second clip.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=880", "-t", "2", music.getPath());
        VideoAddMusicActivity screen = open(R.id.tv_video_add_audio, VideoAddMusicActivity.class, 0);
        screen.findViewById(R.id.btn_pick_audio).performClick();
        // The request is peeked, not consumed, so receiveResult can answer it later; next() then
        // takes it to build the picker.
        Intent request = shadowOf(screen).peekNextStartedActivity();
        AudioPickActivity picker = next(screen, AudioPickActivity.class);
        ((ListView) picker.findViewById(R.id.lv_audio)).performItemClick(null, 0, 0);
        // Delivers the picker's result code and intent back to the screen, as the system would for
        // a started-for-result activity.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        screen.findViewById(R.id.btn_add_music).performClick();
        File out = output(awaitNext(screen, VideoPlayActivity.class));
        assertTrue(probe(out, "stream=codec_type").contains("audio"));
        // At most 2.15 s means the output ends with the 2-second music, not the 4-second video.
        assertTrue(duration(out) <= 2.15);
    }

    @Test
    public void spliceJoinsThePicksInOrderAndSaves() throws Exception {
        clip("a.mp4", 2);
        clip("b.mp4", 3);
        VideoSplicingActivity screen = open(R.id.tv_video_splicing, VideoSplicingActivity.class, 0, 1);
        VideoView view = screen.findViewById(R.id.video_view);
        // The join has finished once the joined file is set on the video view.
        waitUntil(() -> shadowOf(view).getVideoURIString() != null);
        // 2 s + 3 s gives 5 s, within 0.3.
        assertEquals(5.0, duration(screen.destFile), 0.3);
        // The joined file is new to the media shadows, so its 5000 ms and size are registered
        // before it is prepared.
        media(screen.destFile, 5000, 640, 360);
        // Selecting [1, 4] of the 5-second join should give 3 seconds.
        prepared(screen, screen.destFile, 1, 4);
        screen.findViewById(R.id.btn_format).performClick();
        // A stream copy of the joined file, whose key frame each second lets it start at 1 s.
        assertEquals(3.0, duration(output(awaitNext(screen, VideoPlayActivity.class))), 0.3);
        // Stopped through the loading dialog while joining, the closed screen starts no loop when the join ends.
        tapHome(app, R.id.tv_video_splicing);
        pick(0, 1);
        // The controller is kept so the second screen's lifecycle can be driven by hand while its
        // join runs.
        ActivityController<VideoSplicingActivity> again = Robolectric.buildActivity(VideoSplicingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ((View) again.get().loadingDialog.findViewById(R.id.tv_content).getParent()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The screen is destroyed while the join may still be running.
        again.pause().stop().destroy();
        // Waits until no MediaMuxerRunnable thread is alive, then idles so anything the join
        // posted is delivered.
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof MediaMuxerRunnable));
        idle();
        // The screen's timer must still be null after the join ends.
        assertNull(again.get().timer);
    }

    @Test
    public void spliceWithOnePickAsksAgain() throws Exception {
        clip("a.mp4", 2);
        // The second splice entry, here answered with only one ticked row.
        tapHome(app, R.id.tv_video_splicing2);
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        pick(0);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("请至少选择两个视频！", toast.getText().toString());
        // A different picker dialog is showing after the too-small pick.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No screen was started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
