/*
 * Checks the works screens on small real files. work() writes a 1 s clip, GIF or MP3 into the
 * works folder with ffmpeg and inserts a Work row for it through the DAO, each with a time 1 s
 * later than the last, so lists show them newest first. list() opens WorkListActivity from the 我的
 * tab and waits for the expected row count, because rows load asynchronously. Tests open rows in
 * VideoPlayActivity, ImagePreviewActivity or the 文件 tab, then check files, DAO rows and views;
 * shares and deletes hold the checks both viewers share.
 */
package com.velnovex.geshi;

import static com.velnovex.geshi.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velnovex.geshi.activities.common.ImagePreviewActivity;
import com.velnovex.geshi.activities.common.VideoPlayActivity;
import com.velnovex.geshi.activities.common.WorkListActivity;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.database.WorkDao;
import com.velnovex.geshi.fragment.FileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

/** 视频作品 / 音频作品 lists, the player, the GIF preview and the 文件 tab; the list's edit rules. */
@RunWith(RobolectricTestRunner.class)
public class WorksTest {
    private MainActivity app;
    private File dir;
    /**
     * Start time for work rows; each work() adds 1000 ms.
     */
    private long time = 1_700_000_000_000L;

    @Before
    public void setUp() {
        grantStorage();
        // The folder work() writes into and the rename test looks in.
        dir = worksDir();
        app = startApp();
    }

    private WorkDao dao() {
        return AppDatabase.getInstance(app).workDao();
    }

    /** A small real file in the works folder, saved as a Work of that type; each one newer than the last. */
    private Work work(String name, int type) throws Exception {
        File file = new File(dir, name);
        // Names ending in mp3 get a sine tone and all others an 80x60 test picture at 5 fps; the
        // extension sets the container, so b.gif becomes a GIF.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", name.endsWith("mp3") ? "sine" : "testsrc=size=80x60:rate=5",
                "-t", "1", file.getPath());
        // Tells media the 1000 ms and 80x60 that the command above produces.
        media(file, 1000, 80, 60);
        // The rising time puts each new work above the earlier ones in the lists.
        Work work = new Work(name, file.getPath(), time += 1000);
        work.setFileType(type);
        // The inserted uid is kept so tests can compare it with rows, results and selections.
        work.setUid(dao().insertWork(work));
        return work;
    }

    /** 我的 → 视频作品 / 音频作品, once its rows are shown. */
    private WorkListActivity list(int button, int rows) throws Exception {
        // The home buttons used next are on the 我的 tab, so it is shown first.
        tap(app.findViewById(R.id.tv_me));
        tapHome(app, button);
        WorkListActivity list = next(app, WorkListActivity.class);
        // Rows load asynchronously, so a list is returned only once it shows the expected count.
        waitUntil(() -> rows(list).getChildCount() == rows);
        return list;
    }

    private static RecyclerView rows(WorkListActivity list) {
        return list.findViewById(R.id.rv_work);
    }

    private static View row(RecyclerView rv, int i) {
        return rv.getChildAt(i);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String tips() {
        return ((TextView) dialog().findViewById(R.id.tv_tips)).getText().toString();
    }

    private static void tap(View view) {
        view.performClick();
        // Running the posted work after each click lets the next check see its result.
        idle();
    }

    /** 分享 sends the work's own file through the app's FileProvider. */
    private static void shares(Activity screen, Work work, String type) throws Exception {
        tap(screen.findViewById(R.id.btn_share));
        // The share intent goes through a chooser, so the ACTION_SEND intent sits in its
        // EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.velnovex.geshi.fileprovider", uri.getAuthority());
        try (InputStream in = screen.getContentResolver().openInputStream(uri)) {
            // Reading the shared uri must give exactly as many bytes as the work's file holds.
            assertEquals(new File(work.getLocalSavePath()).length(), in.readAllBytes().length);
        }
    }

    /** 删除, confirmed: the file and the row are gone and the work goes back as the result. */
    private void deletes(Activity screen, Work work) {
        tap(screen.findViewById(R.id.btn_delete));
        assertEquals("请确认是否删除此文件", tips());
        tap(dialog().findViewById(R.id.tv_sure));
        assertFalse(new File(work.getLocalSavePath()).exists());
        // Each test using deletes has a single work, so both lists must now be empty.
        assertTrue(dao().getWorkVideoList().isEmpty() && dao().getWorkAudioList().isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries the deleted work, so the list can drop that row by uid.
        assertEquals(work.getUid(), ((Work) shadowOf(screen).getResultIntent().getParcelableExtra("param_work")).getUid());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void listsShowTheirTypeAndOpenPlayerOrPreview() throws Exception {
        work("a.mp4", 0);
        work("b.gif", 0);
        WorkListActivity audio = list(R.id.btn_audio, 0);
        // The audio list has no rows, so its no-data text shows.
        assertEquals(View.VISIBLE, audio.findViewById(R.id.tv_no_data).getVisibility());
        WorkListActivity video = list(R.id.btn_video, 2);
        // With rows present, the no-data text is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, video.findViewById(R.id.tv_no_data).getVisibility());
        RecyclerView rows = rows(video);
        // b.gif was inserted later, so it is first.
        assertEquals("b.gif", text(row(rows, 0), R.id.tv_title));
        // A GIF row opens the image preview and a video row opens the player.
        tap(row(rows, 0));
        next(video, ImagePreviewActivity.class);
        tap(row(rows, 1));
        assertEquals("a.mp4", next(video, VideoPlayActivity.class).work.getFileName());
    }

    @Test
    public void playerShowsMusicIconSharesAndDeletes() throws Exception {
        Work mp3 = work("c.mp3", 1);
        WorkListActivity list = list(R.id.btn_audio, 1);
        tap(row(rows(list), 0));
        VideoPlayActivity play = next(list, VideoPlayActivity.class);
        // An audio work shows the music icon in the player.
        assertEquals(View.VISIBLE, play.findViewById(R.id.iv_music).getVisibility());
        shares(play, mp3, "*/*");
        deletes(play, mp3);
        // Back on the list, the reload off the main thread leaves the shown rows alone until it is applied.
        list.onRestart();
        // For half a second after onRestart, the shown list must still hold the deleted work; the
        // reload is applied only later.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) assertEquals(1, list.workList.size());
        waitUntil(() -> list.workList.isEmpty() && rows(list).getChildCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void renameChangesFileRowAndTitle() throws Exception {
        work("a.mp4", 0);
        WorkListActivity list = list(R.id.btn_video, 1);
        tap(row(rows(list), 0));
        VideoPlayActivity play = next(list, VideoPlayActivity.class);
        // For a video the music icon is INVISIBLE.
        assertEquals(View.INVISIBLE, play.findViewById(R.id.iv_music).getVisibility());
        tap(play.findViewById(R.id.btn_rename));
        EditText name = dialog().findViewById(R.id.et_name);
        // The rename field starts with the name without its extension.
        assertEquals("a", name.getText().toString());
        name.setText("b");
        tap(dialog().findViewById(R.id.tv_sure));
        // The extension is kept, so "b" becomes b.mp4; the title changes asynchronously, hence the
        // wait.
        waitUntil(() -> text(play.getWindow().getDecorView(), R.id.tv_title).equals("b.mp4"));
        assertFalse(new File(dir, "a.mp4").exists());
        Work row = dao().getWorkVideoList().get(0);
        assertEquals("b.mp4", row.getFileName());
        assertEquals(new File(dir, "b.mp4").getPath(), row.getLocalSavePath());
        // File and row are moved together: the old file is gone and the row's path points at the
        // new one.
        assertTrue(new File(row.getLocalSavePath()).exists());
    }

    @Test
    public void gifPreviewShowsSharesAndDeletes() throws Exception {
        Work gif = work("b.gif", 0);
        WorkListActivity list = list(R.id.btn_video, 1);
        tap(row(rows(list), 0));
        ImagePreviewActivity preview = next(list, ImagePreviewActivity.class);
        ImageView image = preview.findViewById(R.id.iv_preview);
        // The GIF loads asynchronously, so sharing waits until it is shown.
        waitUntil(() -> image.getDrawable() != null);
        shares(preview, gif, "image/*");
        deletes(preview, gif);
    }

    @Test
    public void fileTabPagesListTheirFilesAndOpenThem() throws Exception {
        Work mp4 = work("a.mp4", 0);
        work("b.gif", 0);
        tap(app.findViewById(R.id.tv_file));
        // The 文件 tab is the second entry in MainActivity's fragments.
        FileFragment tab = (FileFragment) app.fragments[1];
        ViewPager pager = tab.getView().findViewById(R.id.vp_search);
        // The page at index 1 is expected to be empty, so its null is never used.
        Class<?>[] opens = {VideoPlayActivity.class, null, ImagePreviewActivity.class};
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            idle();
            // Pages are looked up under the tag FragmentPagerAdapter gives them:
            // "android:switcher:" plus the pager id and the position.
            View page = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_search + ":" + i).getView();
            RecyclerView rows = page.findViewById(R.id.rv_file);
            boolean empty = page.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE;
            // Each page is recorded as "<count> <first title>", or "" when its no-data text shows.
            shown[i] = empty ? "" : rows.getChildCount() + " " + text(row(rows, 0), R.id.tv_title);
            if (empty) continue;
            tap(row(rows, 0));
            Activity opened = next(app, opens[i].asSubclass(Activity.class));
            if (i == 0) assertEquals(mp4.getUid(), ((VideoPlayActivity) opened).work.getUid());
        }
        // One video on page 0, nothing on page 1, the GIF on page 2.
        assertEquals(Arrays.asList("1 a.mp4", "", "1 b.gif"), Arrays.asList(shown));
    }

    @Test
    public void editModeLongPressSelectAllAndBackLeavesItFirst() throws Exception {
        Work a = work("a.mp4", 0);
        Work b = work("b.mp4", 0);
        WorkListActivity list = list(R.id.btn_video, 2);
        RecyclerView rows = rows(list);
        TextView edit = list.findViewById(R.id.btn_right);
        CheckBox all = list.findViewById(R.id.cb_all);
        // A long press on row 1 (a.mp4, the older) enters edit mode and selects that work only.
        row(rows, 1).performLongClick();
        idle();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_bot).getVisibility());
        assertEquals(a.getUid(), list.selWorkList.get(0).getUid());
        assertTrue(((CheckBox) row(rows, 1).findViewById(R.id.cb)).isChecked());
        assertFalse(((CheckBox) row(rows, 0).findViewById(R.id.cb)).isChecked());
        // 全选 selects both works, and a second tap clears the selection.
        tap(all);
        assertEquals("全不选", all.getText().toString());
        assertEquals(2, list.selWorkList.size());
        tap(all);
        assertEquals("全选", all.getText().toString());
        assertTrue(list.selWorkList.isEmpty());
        // Leaving edit mode hides the row checkboxes with GONE.
        tap(edit);
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.fl_cb).getVisibility());
        tap(edit);
        // Back in edit mode, tapping row 0's checkbox area selects b.mp4, the newest.
        tap(row(rows, 0).findViewById(R.id.fl_cb));
        assertEquals(b.getUid(), list.selWorkList.get(0).getUid());
        // The first back only leaves edit mode, and the list stays open.
        tap(list.findViewById(R.id.btn_back));
        assertEquals("编辑", edit.getText().toString());
        assertFalse(list.isFinishing());
        // With edit mode off, back finishes the list.
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void deleteAsksWithTheCountThenRemovesSelectedFilesAndRows() throws Exception {
        Work a = work("a.mp4", 0);
        Work b = work("b.mp4", 0);
        Work c = work("c.mp4", 0);
        WorkListActivity list = list(R.id.btn_video, 3);
        RecyclerView rows = rows(list);
        tap(list.findViewById(R.id.btn_right));
        // Delete with nothing selected only shows a toast.
        tap(list.findViewById(R.id.btn_del));
        assertEquals("请至少选择一个作品文件", toast());
        // Rows 0 and 2 are c and a, as newest come first.
        tap(row(rows, 0).findViewById(R.id.fl_cb));
        tap(row(rows, 2).findViewById(R.id.fl_cb));
        tap(list.findViewById(R.id.btn_del));
        // The confirm text carries the number of selected works.
        assertEquals("请确认是否删除选择的2个文件", tips());
        tap(dialog().findViewById(R.id.tv_sure));
        // Deletion finishes asynchronously, so the test waits for one row left.
        waitUntil(() -> rows.getChildCount() == 1);
        assertFalse(new File(a.getLocalSavePath()).exists() || new File(c.getLocalSavePath()).exists());
        assertTrue(new File(b.getLocalSavePath()).exists());
        assertEquals(b.getUid(), dao().getWorkVideoList().get(0).getUid());
        assertEquals(1, dao().getWorkVideoList().size());
        // Only b remains, on disk, in the DAO and as the shown row.
        assertEquals("b.mp4", text(row(rows, 0), R.id.tv_title));
    }
}
