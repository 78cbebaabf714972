/*
 * Drives each video tool end to end under Robolectric, using real clips made with the ffmpeg
 * binary. setUp clears both SPUtils stores, grants storage and starts MainActivity. Each test then
 * opens a tool through open (home entry, picker row, then the screen with its player prepared) and
 * runs it through press. press waits for VideoPlayActivity and checks the saved Work row and the
 * output folder. Outputs are judged by ffprobe values and ffmpeg measurements (PSNR against an
 * expected filter chain, volume, silence). The order of runs matters: after one successful run the
 * trial gate stops a tool for any user whose vipLevel is not above 0, so later runs call login(1)
 * first.
 */
package com.velnovex.geshi;

import static com.velnovex.geshi.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.slider.Slider;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.velnovex.geshi.activities.VipActivity;
import com.velnovex.geshi.activities.common.VideoPlayActivity;
import com.velnovex.geshi.activities.video.*;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.widget.CropView;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The ten video tools, each from its 首页 entry, and their trial gate. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {
    /**
     * Clips go into the public Movies folder, where the picker row index given to open selects
     * them.
     */
    private static final String MOVIES = Environment.DIRECTORY_MOVIES;
    /**
     * Started fresh for every test; open, cover and the DAO lookup in press all go through it.
     */
    private MainActivity app;

    @Before
    public void setUp() {
        // A fresh install: utilcodex keeps its SPUtils (and their values) across tests.
        SPUtils.getInstance("sp_name_login").clear();
        // Clearing the default store as well keeps values that one test writes there from reaching
        // the next.
        SPUtils.getInstance().clear();
        grantStorage();
        // Started only after the clears and the grant, so the app begins with no login and with
        // storage allowed.
        app = startApp();
    }

    /** A 3 s 320x240 video in Movies from these lavfi sources (no sound when audio is null). */
    private static File clip(String name, String video, String audio, String... options) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(MOVIES), name);
        file.getParentFile().mkdirs();
        // -y overwrites a clip of the same name left in Movies, and the lavfi input turns the
        // video source description into frames.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", video));
        // A second lavfi input adds a sound stream; with null the clip has none, which the trial
        // test needs for its failing run.
        if (audio != null) cmd.addAll(Arrays.asList("-f", "lavfi", "-i", audio));
        // Extra options come after the inputs, so they act on the output; the compress test passes
        // "-crf 12" there.
        cmd.addAll(Arrays.asList(options));
        // The lavfi sources run endlessly, so -t 3 is what ends the file; yuv420p gives the output
        // a common pixel format.
        cmd.addAll(Arrays.asList("-t", "3", "-pix_fmt", "yuv420p", file.getPath()));
        run(cmd.toArray(new String[0]));
        // The 3000 ms and 320x240 handed to media match the -t 3 above and the 320x240 sources the
        // tests use; another clip size would need other numbers here.
        media(file, 3000, 320, 240);
        return file;
    }

    /** Taps the 首页 entry, checks the picker row and returns the screen, its player prepared on video if given. */
    private <T extends Activity> T open(int entry, Class<T> type, File video, int row) throws Exception {
        tapHome(app, entry);
        // Tests that made two clips pass 1 here to get the second one (b.mp4 in the compress and
        // trial tests).
        pick(row);
        T screen = next(app, type);
        // With null the player is left unprepared, as in the filter test and the silent-clip run.
        if (video != null) prepared(screen.findViewById(R.id.video_view), video, 320, 240);
        return screen;
    }

    /** Presses the action button and returns the output the player opens, checking its folder and Work row. */
    private File press(Activity screen, int button, int fileType) throws Exception {
        screen.findViewById(button).performClick();
        // awaitNext waits for the tool's work to finish and open the player, whose intent carries
        // the saved Work under param_work.
        Work work = awaitNext(screen, VideoPlayActivity.class).getIntent().getParcelableExtra("param_work");
        boolean saved = false;
        // The OR over every row of fileType makes saved true only if the new uid is among them;
        // the tests use 0 for videos and 1 for the MP3.
        for (Work w : AppDatabase.getInstance(app).workDao().getWorkList(fileType)) saved |= w.getUid() == work.getUid();
        assertTrue("work row of type " + fileType, saved);
        File out = new File(work.getLocalSavePath());
        // Every output must sit directly in Constant.DEST_FILE_DIR, not in a subfolder.
        assertEquals(new File(Constant.DEST_FILE_DIR), out.getParentFile());
        return out;
    }

    private static String videoProbe(File file, String entries) throws Exception {
        // -select_streams v limits output to video streams, and csv=p=0 prints bare
        // comma-separated values, so width,height reads "160,120".
        return run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", entries, "-of", "csv=p=0", file.getPath()).trim();
    }

    /** The number the regex finds in what ffmpeg prints ("inf" is 100). */
    private static double measure(String regex, String... ffmpegArgs) throws Exception {
        // -nostdin keeps ffmpeg from reading the test process's input.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
        cmd.addAll(Arrays.asList(ffmpegArgs));
        Matcher m = Pattern.compile(regex).matcher(run(cmd.toArray(new String[0])));
        // The first match is used, so the pattern must single out one printed figure.
        assertTrue(m.find());
        // Identical frames give a PSNR of "inf"; mapping it to 100 keeps it above every threshold
        // used here.
        return m.group(1).equals("inf") ? 100 : Double.parseDouble(m.group(1));
    }

    /** PSNR (dB) of a's first frame through filter fa against b's through fb: above 30 is the same picture. */
    private static double psnr(File a, String fa, File b, String fb) throws Exception {
        // fa and fb transform each first frame before comparing ("null" passes it unchanged), so
        // an output can be checked against what a known filter does to the source; -f null writes
        // nothing.
        return measure("average:(\\S+)", "-i", a.getPath(), "-i", b.getPath(), "-lavfi",
                "[0:v]" + fa + "[x];[1:v]" + fb + "[y];[x][y]psnr", "-frames:v", "1", "-f", "null", "-");
    }

    /** Mean volume (dB) of the first half second. */
    private static double startVolume(File file) throws Exception {
        // -t 0.5 sits before -i, so only the first half second of input is read.
        return measure("mean_volume: (\\S+) dB", "-t", "0.5", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-");
    }

    /** A logged-in user; a vipLevel above 0 is a VIP, whom the trial gate lets use a tool again and again. */
    private static void login(int vipLevel) {
        // Any uuid marks a login; vipLevel 0 gives a logged-in user who is not a VIP, as in the
        // md5 and trial tests.
        SPUtils.getInstance("sp_name_login").put("key_user_uuid", "u1");
        SPUtils.getInstance("sp_name_login").put("key_user_vip_level", vipLevel);
    }

    @Test
    public void extractAudioSavesAnMp3() throws Exception {
        File video = video(MOVIES, "a.mp4", 2, 320, 240);
        // fileType 1 in press is the audio list; the output name comes from the source name with
        // an .mp3 extension.
        File mp3 = press(open(R.id.tv_audio_extraction, VideoExtractSoundActivity.class, video, 0), R.id.btn_crop, 1);
        assertEquals("a.mp3", mp3.getName());
        assertEquals("audio", probe(mp3, "stream=codec_type"));
    }

    @Test
    public void compressFollowsBothSliders() throws Exception {
        // -crf 12 gives a high bitrate, so a 30 % target is clearly lower than the source.
        File video = clip("a.mp4", "testsrc2=size=320x240:rate=25", "sine", "-crf", "12");
        String bitrate = probe(video, "format=bit_rate");
        // Robolectric's retriever knows only registered values, so the ffprobe bitrate is
        // registered as the base the app's bitrate slider scales.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_BITRATE, bitrate);
        VideoCompressActivity screen = open(R.id.tv_video_compress, VideoCompressActivity.class, video, 0);
        ((Slider) screen.findViewById(R.id.slider_resolution)).setValue(50);
        ((Slider) screen.findViewById(R.id.slider_bitrate)).setValue(30);
        File out = press(screen, R.id.btn_compress, 0);
        // A resolution slider of 50 halves 320x240 to 160x120.
        assertEquals("160,120", videoProbe(out, "stream=width,height"));
        // The output bitrate must be within 25 % of 0.3 × source: a 2,000,000 b/s source is aimed
        // at 600,000 and passes from 450,000 to 750,000.
        assertEquals(1.0, Double.parseDouble(videoProbe(out, "stream=bit_rate")) / (Double.parseDouble(bitrate) * 0.3), 0.25);
        // A file whose metadata gives no bitrate is compressed all the same.
        login(1);
        File plain = clip("b.mp4", "testsrc2=size=320x240:rate=25", "sine");
        // No bitrate is registered for b.mp4 and the sliders are untouched, so the output keeps
        // 320x240; row 1 is used because a.mp4 is also in Movies.
        assertEquals("320,240", videoProbe(press(open(R.id.tv_video_compress, VideoCompressActivity.class, plain, 1), R.id.btn_compress, 0), "stream=width,height"));
    }

    @Test
    public void changeSpeedDividesTheDuration() throws Exception {
        File video = video(MOVIES, "a.mp4", 2, 320, 240);
        VideoChangeSpeedActivity screen = open(R.id.tv_video_change_speed, VideoChangeSpeedActivity.class, video, 0);
        ((RecyclerView) screen.findViewById(R.id.rv_speed)).findViewHolderForAdapterPosition(1).itemView.performClick(); // 0.5x
        // Prepared again at 0.5x, the slider spans 4 s of output; a drag, and play after a pause, seek to half its value.
        VideoView view = screen.findViewById(R.id.video_view);
        // The new speed makes the player prepare again, so the shadow must report it prepared once
        // more before the slider can be read.
        prepared(view, video, 320, 240);
        Slider slider = screen.findViewById(R.id.slider);
        // At 0.5x the 2 s source plays as 2 / 0.5 = 4 s, so the slider's range is 4000 ms.
        assertEquals(4000, slider.getValueTo(), 1);
        float x = slider.getWidth() / 2f, y = slider.getHeight() / 2f;
        // A down, move and up sequence from the slider's middle, moving 20 px per event, makes a
        // real drag rather than a tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            x += 20;
        }
        idle();
        // The drag must have moved the value past 1000 ms, so the seek checks below test an actual
        // position.
        assertTrue(slider.getValue() > 1000);
        // Slider time is output time, so the player seeks to half of it: a value of 2400 puts the
        // source at 1200 ms.
        assertEquals((int) (slider.getValue() * 0.5f), view.getCurrentPosition());
        screen.findViewById(R.id.btn_play).performClick();
        // The second tap undoes the first; after pause and play again the player must still be at
        // half the slider's value, not reset.
        screen.findViewById(R.id.btn_play).performClick();
        assertEquals((int) (slider.getValue() * 0.5f), view.getCurrentPosition());
        // The saved file must be 2 s / 0.5 = 4 s long, within 0.15 s.
        assertEquals(duration(video) / 0.5, duration(press(screen, R.id.btn_save_video, 0)), 0.15);
    }

    @Test
    public void coverPutsAThreeSecondStillFirst() throws Exception {
        File video = video(MOVIES, "a.mp4", 2, 320, 240);
        // A path relative to the project folder, where the test runs.
        File intro = new File("src/main/res/raw/cover.jpg"); // the still the app ships
        File out = press(open(R.id.tv_video_cover, VideoCoverActivity.class, video, 0), R.id.btn_crop, 0);
        // The 3 s still plus the 2 s video gives 5 s.
        assertEquals(5.0, duration(out), 0.2);
        // The first frame and the frame at 2.5 s match the still, while 3.5 s is already the
        // video.
        assertTrue(psnr(out, "null", intro, "scale=320:240") > 30);
        assertTrue(psnr(out, "trim=start=2.5", intro, "scale=320:240") > 30);
        assertTrue(psnr(out, "trim=start=3.5", intro, "scale=320:240") < 20);
        // The video's sound starts with its picture, after the still's silence.
        assertEquals(3.0, measure("silence_end: (\\S+)", "-i", out.getPath(), "-af", "silencedetect=d=0.5", "-f", "null", "-"), 0.1);
        // That result picked again is read, not replaced; a portrait recording (turned 90°) keeps its shape.
        login(1);
        // media is given the 5000 ms and 320x240 of the new output so it can be prepared as a
        // source.
        media(out, 5000, 320, 240);
        // A second cover on the 5 s file gives 8 s, while out itself stays 5 s, so the run writes
        // a new file.
        assertEquals(8.0, duration(press(cover(out), R.id.btn_crop, 0)), 0.2);
        assertEquals(5.0, duration(out), 0.2);
        File portrait = new File(out.getParent(), "portrait.mp4");
        // -c copy keeps the frames and only tags the stream with a 90° rotation.
        run("ffmpeg", "-v", "error", "-i", video.getPath(), "-c", "copy", "-metadata:s:v", "rotate=90", portrait.getPath());
        media(portrait, 2000, 320, 240);
        // With a rotation of 90 reported, the output must come out as 240x320, not 320x240.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(portrait.getPath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        assertEquals("240,320", videoProbe(press(cover(portrait), R.id.btn_crop, 0), "stream=width,height"));
    }

    /** 视频片头 on a video the picker hands over, such as one in the works folder, which the gallery lists. */
    private VideoCoverActivity cover(File video) throws Exception {
        // Builds the screen straight from an intent with the title and a Photo of the file,
        // skipping the picker.
        Intent intent = new Intent(app, VideoCoverActivity.class).putExtra("param_title", "视频片头").putExtra("param_video", new Photo(video));
        VideoCoverActivity screen = Robolectric.buildActivity(VideoCoverActivity.class, intent).setup().get();
        prepared(screen.findViewById(R.id.video_view), video, 320, 240);
        return screen;
    }

    @Test
    public void filterRendersTheChosenLookAndRefusesTheOriginal() throws Exception {
        File video = video(MOVIES, "a.mp4", 2, 320, 240);
        // No player is prepared because the assertions here do not need it.
        VideoFilterActivity screen = open(R.id.tv_video_filter, VideoFilterActivity.class, null, 0);
        screen.findViewById(R.id.tv_confirm).performClick();
        // Confirming before any effect is chosen only shows this toast.
        assertEquals("请先选择需要的效果", toast());
        ((RecyclerView) screen.findViewById(R.id.rv_filter)).findViewHolderForAdapterPosition(2).itemView.performClick(); // 明亮
        // A source that can no longer be read stops the render with a word, and the screen stays usable.
        File moved = new File(video.getPath() + ".bak");
        // Renaming the source away makes it unreadable without deleting it; it is put back before
        // the successful run.
        assertTrue(video.renameTo(moved));
        screen.findViewById(R.id.tv_confirm).performClick();
        assertEquals("处理失败", toast());
        // After the failure the loading dialog must be closed, leaving the screen usable.
        assertFalse(screen.loadingDialog.isShowing());
        assertTrue(moved.renameTo(video));
        File out = press(screen, R.id.tv_confirm, 0);
        assertEquals(duration(video), duration(out), 0.15);
        // A PSNR under 35 against the source shows the picture was changed.
        assertTrue(psnr(out, "null", video, "null") < 35);
    }

    @Test
    public void md5ChangeOnlyForALoggedInUser() throws Exception {
        File video = video(MOVIES, "a.mp4", 2, 320, 240);
        VideoMd5Activity screen = open(R.id.tv_video_md5, VideoMd5Activity.class, video, 0);
        screen.findViewById(R.id.btn_crop).performClick();
        idle();
        // Without a login, pressing the button shows no dialog and runs nothing.
        assertFalse("nothing runs", ShadowDialog.getLatestDialog().isShowing());
        login(0);
        // A source that can no longer be read gives no work and keeps the trial.
        File moved = new File(video.getPath() + ".bak");
        assertTrue(video.renameTo(moved));
        screen.findViewById(R.id.btn_crop).performClick();
        // Processing runs off the main thread, so the failure toast has to be waited for.
        waitUntil(() -> "处理失败".equals(toast()));
        // No player was opened, so no work was saved.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(moved.renameTo(video));
        // This success after the failure shows the failed run did not spend the user's one trial.
        File out = press(screen, R.id.btn_crop, 0);
        // The bytes differ while the duration stays within 0.01 s.
        assertNotEquals(FileUtils.getFileMD5ToString(video), FileUtils.getFileMD5ToString(out));
        assertEquals(duration(video), duration(out), 0.01);
    }

    @Test
    public void mirrorMakesEachOfTheFourTypes() throws Exception {
        // A VIP, so the four runs on one screen are not stopped by the trial gate.
        login(1);
        File video = video(MOVIES, "a.mp4", 2, 320, 240);
        VideoMirrorActivity screen = open(R.id.tv_video_mirror, VideoMirrorActivity.class, video, 0);
        int[] types = {R.id.ll_zyjx, R.id.ll_sxjx, R.id.ll_zydc, R.id.ll_sxdc};
        // Expected looks in the order of types: left-right flip, up-down flip, the source beside
        // its flipped copy, and the top half above its upside-down copy.
        String[] looks = {"hflip", "vflip", "split[l][r];[r]hflip[f];[l][f]hstack",
                "crop=iw:ih/2:0:0,split[t][u];[u]vflip[f];[t][f]vstack"};
        for (int i = 0; i < types.length; i++) {
            screen.findViewById(types[i]).performClick();
            // Each output's first frame must match its look applied to the source.
            assertTrue(looks[i], psnr(press(screen, R.id.btn_video_mirror, 0), "null", video, looks[i]) > 30);
        }
    }

    @Test
    public void resizeCutsTheCropFrame() throws Exception {
        File video = video(MOVIES, "a.mp4", 2, 320, 240);
        VideoResizeActivity screen = open(R.id.tv_video_resize, VideoResizeActivity.class, video, 0);
        CropView crop = screen.findViewById(R.id.crop_view);
        // A point on the crop frame's right edge, halfway down.
        float x = crop.getXOffset() + crop.getCutWidth(), y = crop.getYOffset() + crop.getCutHeight() / 2f;
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Dragging that edge 60 px left narrows the cut.
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - 60, y, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x - 60, y, 0));
        // ratioX and ratioY turn view pixels into video pixels; the (int) truncation must give the
        // size the output has.
        String area = (int) (crop.getCutWidth() * screen.ratioX) + "," + (int) (crop.getCutHeight() * screen.ratioY);
        assertEquals(area, videoProbe(press(screen, R.id.btn_crop, 0), "stream=width,height"));
    }

    @Test
    public void reverseVideoOnlyOrWithItsSound() throws Exception {
        login(1);
        // The amplitude t/3 grows from 0 to 1 over 3 s, so the clip starts quiet and ends loud.
        File video = clip("a.mp4", "testsrc=size=320x240:rate=10", "aevalsrc=t/3*sin(880*PI*t)"); // growing louder
        VideoReverseActivity screen = open(R.id.tv_video_reverse, VideoReverseActivity.class, video, 0);
        File videoOnly = press(screen, R.id.btn_video_retreat, 0);
        File both = press(screen, R.id.btn_all_retreat, 0);
        // In both outputs the first frame equals the source's last.
        assertTrue(psnr(videoOnly, "null", video, "reverse") > 30);
        assertTrue(psnr(both, "null", video, "reverse") > 30);
        // Video-only keeps the sound in its order, so the start stays as quiet as the source's,
        // within 2 dB.
        assertEquals(startVolume(video), startVolume(videoOnly), 2);
        // Reversed sound starts at the loud end, more than 10 dB above the source's start.
        assertTrue(startVolume(both) > startVolume(video) + 10);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void watermarkOverlaysAnImageOrATextSticker() throws Exception {
        login(1);
        File video = video(MOVIES, "a.mp4", 2, 320, 240);
        File logo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "logo.png");
        logo.getParentFile().mkdirs();
        // A 64x48 red image in Pictures for the picker's row 0 after the image button.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:size=64x48", "-frames:v", "1", logo.getPath());
        VideoAddWatermarkActivity screen = open(R.id.tv_video_add_watermark, VideoAddWatermarkActivity.class, video, 0);
        screen.findViewById(R.id.ll_add_image).performClick();
        pick(0);
        overlaid(screen, video);
        screen.findViewById(R.id.ll_add_text).performClick();
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_text)).setText("GESHI");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        idle();
        overlaid(screen, video);
    }

    /** Adds the watermark: the output differs from the video where the sticker is, and only there. */
    private void overlaid(VideoAddWatermarkActivity screen, File video) throws Exception {
        // The first sticker's box in view pixels; scaled by ratioX and ratioY it becomes a crop in
        // video pixels.
        RectF b = ((StickerView) screen.findViewById(R.id.sticker)).getStickers().get(0).getMappedBound();
        String where = String.format(Locale.ROOT, "crop=%d:%d:%d:%d", (int) (b.width() * screen.ratioX),
                (int) (b.height() * screen.ratioY), (int) (b.left * screen.ratioX), (int) (b.top * screen.ratioY));
        File out = press(screen, R.id.btn_add_mark, 0);
        assertEquals(duration(video), duration(out), 0.1);
        // Inside the sticker's box the output differs from the source (PSNR under 20).
        assertTrue(psnr(out, where, video, where) < 20);
        // The top-left 32x32 stays as it was, so the sticker must not cover that corner.
        assertTrue(psnr(out, "crop=32:32:0:0", video, "crop=32:32:0:0") > 30);
    }

    /** Extract audio: a failed run keeps the trial; after a success the tool stops, with the VIP offer only when logged in. */
    @Test
    public void trialIsSpentOnlyBySuccessThenTheToolStops() throws Exception {
        // The silent a.mp4 is made first, so it is row 0 and b.mp4 row 1 below.
        clip("a.mp4", "testsrc=size=320x240:rate=10", null); // no sound to extract
        File video = video(MOVIES, "b.mp4", 2, 320, 240);
        Activity silent = open(R.id.tv_audio_extraction, VideoExtractSoundActivity.class, null, 0);
        silent.findViewById(R.id.btn_crop).performClick();
        waitUntil(() -> "处理失败".equals(toast()));
        // The failed run opened no player and left the trial unspent.
        assertNull(shadowOf(silent).getNextStartedActivity());
        VideoExtractSoundActivity screen = open(R.id.tv_audio_extraction, VideoExtractSoundActivity.class, video, 1);
        // This success spends the trial.
        press(screen, R.id.btn_crop, 1);
        screen.findViewById(R.id.btn_crop).performClick();
        idle();
        // Not logged in, a further press shows no dialog.
        assertFalse("stopped without a word", ShadowDialog.getLatestDialog().isShowing());
        login(0);
        screen.findViewById(R.id.btn_crop).performClick();
        // Logged in without VIP, the press shows this toast and the VIP dialog.
        assertEquals("已无试用次数，开通VIP无限使用", toast());
        assertEquals("试用次数已用完，是否开通VIP？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips)).getText().toString());
        // Nothing starts until the dialog is confirmed.
        assertNull(shadowOf(screen).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // Confirming leads to VipActivity.
        next(screen, VipActivity.class);
    }
}
