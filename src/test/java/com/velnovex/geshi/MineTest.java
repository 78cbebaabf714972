/*
 * Robolectric tests that drive MainActivity through the link watermark flow and the 我的 tab. A stub
 * server, started once per class as a separate JVM process, serves an ffmpeg-generated clip and
 * answers the parse and account requests. setUp empties both SPUtils stores and points the
 * watermark and account URLs at that stub before starting the app. Tests that must see the exact
 * query an endpoint receives start an in-process HttpServer that records raw queries, and point
 * the stored URL at it. Assertions read toasts, shown dialogs, started activities, the database
 * and the SP stores.
 */
package com.velnovex.geshi;

import static com.velnovex.geshi.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.velnovex.geshi.activities.AboutActivity;
import com.velnovex.geshi.activities.VideoWaterMarkActivity;
import com.velnovex.geshi.activities.VipActivity;
import com.velnovex.geshi.activities.common.VideoPlayActivity;
import com.velnovex.geshi.activities.mine.LoginActivity;
import com.velnovex.geshi.activities.mine.PrivacyActivity;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.event.UserInfoUpdate;
import com.velnovex.geshi.utils.NewVipUtil;
import com.velnovex.geshi.widget.LoadingDialog;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 去水印 (link watermark) and 我的: the header, login, VIP, texts, about, praise and contact, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * The stub server process, shared by every test in the class.
     */
    private static Process server;
    private static String base;
    /**
     * Source clip, kept to compare sizes and MD5 against the saved output.
     */
    private static File served;
    private MainActivity app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Temporary directory that the stub serves files from.
        File media = Files.createTempDirectory("served").toFile();
        served = new File(media, "clip.mp4");
        // Requires ffmpeg on the path. It renders 2 s of 320×240 test pattern at 10 fps.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "2",
                "-pix_fmt", "yuv420p", served.getPath());
        int port;
        // Binds port 0 on loopback to get a free port, then closes the socket so the stub can take
        // that port.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        // Runs the stub as a single source file with the current JDK's java. The path is relative
        // to the working directory, and the stub's output is discarded.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubServer.java",
                String.valueOf(port), media.getPath()).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        base = "http://127.0.0.1:" + port;
        // Polls for up to 60 s. It fails early if the process has exited.
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            // A successful connect means the stub is listening.
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException e) {
                assertTrue("server did not start", server.isAlive() && System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** A server on this machine that notes each query to path and answers body. */
    private static HttpServer server(String path, String body, List<String> asked) throws java.io.IOException {
        // Port 0 picks a free ephemeral port; tests read it back from getAddress().
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(path, ex -> {
            // The query is stored raw, so it is still percent-encoded, and it is recorded before
            // the reply is sent.
            asked.add(ex.getRequestURI().getRawQuery());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, not the character count, because the
            // body may hold Chinese text.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        http.start();
        return http;
    }

    @Before
    public void setUp() {
        // utilcodex keeps its SPUtils (and their in-memory values) across tests: start from empty stores.
        SPUtils.getInstance("sp_name_login").clear();
        SPUtils.getInstance().clear();
        // %s is where the shared link is put into the parse request.
        SPUtils.getInstance().put("key_watermark_url", base + "/parse?url=%s");
        SPUtils.getInstance().put("key_account_url", base);
        // Started only after the stores are prepared, so the app reads the test URLs.
        app = startApp();
    }

    /** Shows 我的. */
    private void me() {
        app.findViewById(R.id.tv_me).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private VideoWaterMarkActivity waterMark() {
        tapHome(app, R.id.tv_video_water_mark);
        return next(app, VideoWaterMarkActivity.class);
    }

    @Test
    public void linkWatermarkDownloadsTweaksSavesAndPlays() throws Exception {
        grantStorage();
        // The link sits between Chinese words, so the app has to extract it from the surrounding
        // text.
        ClipboardUtils.copyText("看看这个视频 http://v.example.com/share/clip 复制打开");
        VideoWaterMarkActivity screen = waterMark();
        // Lets 600 ms of delayed main-thread work run, after which the newest dialog is expected
        // to offer the copied link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(text(screen, R.id.et_link).contains("http://v.example.com/share/clip"));
        ((CheckBox) screen.findViewById(R.id.cb_md5)).setChecked(true);
        screen.findViewById(R.id.btn_pick_watermark).performClick();
        Work work = awaitNext(screen, VideoPlayActivity.class).getIntent().getParcelableExtra("param_work");
        Dialog loading = null;
        // Keeps the last LoadingDialog among the shown dialogs, the one that showed download
        // progress.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LoadingDialog) loading = d;
        assertEquals("下载中，请稍等(100%)..", text(loading.getWindow().getDecorView(), R.id.tv_content));
        // The stub's parse answer maps the share link to its /files/clip.mp4 download.
        assertEquals(base + "/files/clip.mp4", work.getFromUrl());
        File out = new File(work.getLocalSavePath());
        assertEquals(Constant.DEST_FILE_DIR, out.getParent());
        assertTrue(AppDatabase.getInstance(app).workDao().getWorkVideoList().stream().anyMatch(w -> w.getUid() == work.getUid()));
        assertTrue(out.length() > served.length());
        assertNotEquals(FileUtils.getFileMD5ToString(served), FileUtils.getFileMD5ToString(out));
        // The free trial is used up only after a successful save.
        assertTrue(NewVipUtil.isUseWaterMark());
    }

    @Test
    public void linkWatermarkToasts() throws Exception {
        grantStorage();
        VideoWaterMarkActivity screen = waterMark();
        EditText link = screen.findViewById(R.id.et_link);
        View go = screen.findViewById(R.id.btn_pick_watermark);
        go.performClick();
        assertEquals("请输入视频链接", toast());
        link.setText("一段没有链接的文字");
        go.performClick();
        // The expected text uses 沒 rather than 没 and must match exactly.
        assertEquals("沒有检测到视频链接，请重新输入", toast());
        link.setText("https://v.example.com/share/unknown");
        go.performClick();
        waitUntil(() -> "请输入正确的链接".equals(toast()));
        // A failed parse must not use up the trial.
        assertFalse(NewVipUtil.isUseWaterMark());
        // A parse API that answers an error page gets the whole shared link, query and fragment included.
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer api = server("/parse", "<html>服务维护中</html>", asked);
        SPUtils.getInstance().put("key_watermark_url", "http://127.0.0.1:" + api.getAddress().getPort() + "/parse?url=%s");
        // Query parameters and a fragment check that the whole link reaches the parse API intact.
        link.setText("复制打开 https://v.example.com/share/clip?from=app&t=1#top");
        go.performClick();
        waitUntil(() -> "视频解析异常，请重试".equals(toast()));
        api.stop(0);
        // After decoding, the link including "&t=1" and "#top" appears whole, which shows it was
        // encoded rather than split at & or #.
        assertEquals("url=https://v.example.com/share/clip?from=app&t=1#top", URLDecoder.decode(asked.get(0), "UTF-8"));
    }

    @Test
    public void loginFromMe() throws Exception {
        me();
        tapHome(app, R.id.tv_name);
        LoginActivity login = next(app, LoginActivity.class);
        login.findViewById(R.id.btn_login).performClick();
        // Tapping login with an empty phone is rejected before any request.
        assertEquals("请输入手机号", toast());
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800001234");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        SPUtils sp = SPUtils.getInstance("sp_name_login");
        assertFalse(sp.getString("key_user_uuid").isEmpty());
        assertEquals("用户1234", sp.getString("key_user_nick_name"));
        // A default of 5 tells a stored 0 apart from a missing key.
        assertEquals(0, sp.getInt("key_user_vip_level", 5));
        assertTrue(sp.contains("key_user_head_img") && sp.contains("key_user_vip_time_left"));
        // fragments[2] is expected to be the 我的 page, whose header shows the nickname and is
        // disabled once logged in.
        View header = app.fragments[2].requireView();
        assertEquals("用户1234", text(header, R.id.tv_name));
        assertFalse(header.findViewById(R.id.tv_name).isEnabled());
    }

    /** Logged out, 立即开通 sends nothing and opens 登录; stubs/server answers unpaid; a paid answer makes a VIP. */
    @Test
    public void vipPlansAndPayment() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer billing = server("/pay", "{\"paid\":true,\"vip_level\":1,\"vip_time_left\":\"30天\"}", asked);
        // Pointing the account URL at the recorder first shows that a logged-out pay sends no
        // request.
        SPUtils.getInstance().put("key_account_url", "http://127.0.0.1:" + billing.getAddress().getPort());
        me();
        tapHome(app, R.id.btn_join_vip);
        VipActivity vip = next(app, VipActivity.class);
        RecyclerView plans = vip.findViewById(R.id.rv_vip);
        assertEquals(3, plans.getChildCount());
        assertEquals("年度会员", text(plans.getChildAt(2), R.id.tv_name));
        // The third plan, index 2, is expected to go out as plan=2.
        plans.getChildAt(2).performClick();
        vip.findViewById(R.id.btn_pay).performClick();
        assertEquals("请先登录", toast());
        next(vip, LoginActivity.class);
        SPUtils sp = SPUtils.getInstance("sp_name_login");
        sp.put("key_user_uuid", "u1");
        sp.put("key_user_vip_level", 0);
        // The stub answers unpaid, so the level stays at 0 and the VIP screen stays open.
        SPUtils.getInstance().put("key_account_url", base);
        vip.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> "支付未完成".equals(toast()));
        assertEquals(0, sp.getInt("key_user_vip_level", 5));
        assertFalse(vip.isFinishing());
        SPUtils.getInstance().put("key_account_url", "http://127.0.0.1:" + billing.getAddress().getPort());
        vip.findViewById(R.id.btn_pay).performClick();
        waitUntil(vip::isFinishing);
        billing.stop(0);
        // Exactly one recorded request shows that neither the logged-out tap nor the unpaid
        // attempt reached the recorder.
        assertEquals(Collections.singletonList("uuid=u1&plan=2"), asked);
        assertEquals("开通成功", toast());
        assertEquals("30天", sp.getString("key_user_vip_time_left"));
        assertEquals("您已是会员", text(app.fragments[2].requireView(), R.id.tv_1));
    }

    @Test
    public void agreementPrivacyAndAbout() {
        me();
        tapHome(app, R.id.btn_agreement);
        PrivacyActivity page = next(app, PrivacyActivity.class);
        assertEquals("用户协议", text(page, R.id.tv_title));
        assertTrue(text(page, R.id.tv_content).contains("本协议"));
        tapHome(app, R.id.btn_privacy);
        page = next(app, PrivacyActivity.class);
        assertEquals("隐私政策", text(page, R.id.tv_title));
        assertTrue(text(page, R.id.tv_content).contains("隐私"));
        tapHome(app, R.id.btn_about);
        AboutActivity about = next(app, AboutActivity.class);
        assertEquals(app.getString(R.string.app_name), text(about, R.id.tv_name));
        // Depends on the app's versionName.
        assertEquals("版本 1.0", text(about, R.id.tv_version));
    }

    @Test
    public void praiseOpensTheMarketOrToasts() {
        me();
        tapHome(app, R.id.btn_praise);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.velnovex.geshi", market.getDataString());
        // Makes Robolectric throw ActivityNotFoundException for intents no activity resolves,
        // which drives MarketUtils' toast branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapHome(app, R.id.btn_praise);
        assertEquals("未安装应用市场", toast());
    }

    @Test
    public void contactPopupShowsTheLineAndCloses() {
        me();
        tapHome(app, R.id.btn_contact);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("客服QQ：123456789", text(popup.getContentView(), R.id.tv_QQ));
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        assertFalse(popup.isShowing());
        // A stored key_qq_info replaces the default contact line the next time the popup opens.
        SPUtils.getInstance().put("key_qq_info", "客服QQ：10001");
        tapHome(app, R.id.btn_contact);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("客服QQ：10001", text(popup.getContentView(), R.id.tv_QQ));
    }

    /** Logged out, level 0 and trial refresh on UserInfoUpdate; VIP on returning to the screen. */
    @Test
    public void headerStates() {
        // Builds its own controller, replacing the app from setUp, so the test can pause and
        // resume it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        app = controller.get();
        me();
        header("登录", "您还未开通会员", false);
        SPUtils sp = SPUtils.getInstance("sp_name_login");
        sp.put("key_user_uuid", "u1");
        sp.put("key_user_nick_name", "小明");
        sp.put("key_user_vip_level", 0);
        // Login state and trial changes are expected to refresh the header through this event.
        EventBus.getDefault().post(new UserInfoUpdate());
        header("小明", "您还未开通会员", false);
        sp.put("key_user_vip_level", -1);
        sp.put("key_user_vip_time_left", "3天");
        EventBus.getDefault().post(new UserInfoUpdate());
        header("小明", "试用3天后过期", false);
        sp.put("key_user_vip_level", 2);
        sp.put("key_user_vip_time_left", "30天");
        // A VIP level change is expected to show only after the screen resumes, with no event
        // posted.
        controller.pause().resume();
        header("小明", "您已是会员，30天后过期", true);
    }

    private void header(String name, String vipText, boolean vip) {
        View v = app.fragments[2].requireView();
        assertEquals(name, text(v, R.id.tv_name));
        // The name is tappable only while logged out, when it reads 登录.
        assertEquals(name.equals("登录"), v.findViewById(R.id.tv_name).isEnabled());
        assertEquals(vipText, text(v, R.id.tv_vip));
        // The badge uses INVISIBLE rather than GONE when not VIP, so the header layout keeps its
        // space.
        assertEquals(vip ? View.VISIBLE : View.INVISIBLE, v.findViewById(R.id.iv_vip).getVisibility());
        assertEquals(vip ? "您已是会员" : "您还未开通会员", text(v, R.id.tv_1));
    }
}
