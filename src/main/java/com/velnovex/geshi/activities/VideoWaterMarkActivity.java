/*
 * Takes a video share link, typed by the user or offered from the clipboard, sends it to an HTTP
 * parsing endpoint, and downloads the video URL from the reply into Constant.DEST_FILE_DIR.
 * Control runs from onBtnPickWatermark to handleLink (storage permission, then the parse request)
 * and on to downloadVideo (download, optional byte append, database record, media scan, playback
 * screen). A non-VIP user gets one trial: handleLink records it after the first successful parse,
 * and onBtnPickWatermark refuses every later attempt. detectVideoLink runs from initView and again
 * on each onRestart, and pasteLink keeps it from offering the same clipboard link twice.
 */
package com.velnovex.geshi.activities;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.velnovex.geshi.R;
import com.velnovex.geshi.activities.common.VideoPlayActivity;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.databinding.ActivityVideoWaterMarkBinding;
import com.velnovex.geshi.http.OkHttpUtils;
import com.velnovex.geshi.http.callback.FileCallBack;
import com.velnovex.geshi.http.callback.StringCallback;
import com.velnovex.geshi.model.VideoWaterMark;
import com.velnovex.geshi.utils.CommonUtil;
import com.velnovex.geshi.utils.NewVipUtil;
import com.velnovex.geshi.widget.CenterDialog;
import com.velnovex.geshi.widget.LoadingDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

public class VideoWaterMarkActivity extends BaseActivity<ActivityVideoWaterMarkBinding> {

    /**
     * Toolbar text, read from the "param_title" intent extra in initData before initView puts it
     * on screen.
     */
    public String title;
    /**
     * Starts empty so any link found in the clipboard gets offered at least once.
     */
    public String pasteLink = "";//记录已经处理过的粘贴板链接
    /**
     * Created lazily and reused, so each onRestart shows the same dialog again instead of building
     * a new one.
     */
    public CenterDialog linkDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_water_mark;
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("param_title");
    }

    @Override
    public void initView() {
        initStatusBar(R.color.main, true);
        binding.navigation.btnBack.setOnClickListener(v -> finish());
        binding.navigation.tvTitle.setText(title);
        detectVideoLink();
        binding.btnPickWatermark.setOnClickListener(v -> onBtnPickWatermark());
    }

    /**
     * 提取水印
     */
    public final void onBtnPickWatermark() {
        String inputStr = binding.etLink.getText().toString().trim();
        if (TextUtils.isEmpty(inputStr)) {
            ToastUtils.showShort("请输入视频链接");
            return;
        }
        // Pulls a URL out of free text, so pasted share messages with words around the link still
        // work; an empty result means no URL was found.
        String link = CommonUtil.findUrlByStr(inputStr);
        if (TextUtils.isEmpty(link)) {
            ToastUtils.showShort("沒有检测到视频链接，请重新输入");
            return;
        }
        // The trial gate: a non-VIP who has already used the watermark trial is stopped here, and
        // only logged-in users also get the VIP dialog and toast.
        if (NewVipUtil.isNotVip(mActivity) && NewVipUtil.isUseWaterMark()) {
            if (!NewVipUtil.isNotLogin(mActivity)) {
                NewVipUtil.showVipDialog(mActivity);
                ToastUtils.showShort("已无试用次数，开通VIP无限使用");
            }
            return;
        }
        handleLink(link);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        detectVideoLink();
    }

    /**
     * 检查粘贴板中是否有视频链接
     */
    public final void detectVideoLink() {
        // The clipboard read waits 500 ms, giving the window time to gain focus, which newer
        // Android versions require before clipboard text can be read.
        binding.etLink.postDelayed(() -> {
            String clipboard = ClipboardUtils.getText().toString();
            if (TextUtils.isEmpty(clipboard)) return;
            String clipLink = CommonUtil.findUrlByStr(clipboard);
            if (TextUtils.isEmpty(clipLink)) return;
            // Skips a link the user already answered, whether they accepted or cancelled, since
            // the listener below records it either way.
            if (pasteLink.equals(clipLink)) return;
            int[] ids = {R.id.btn_cancel, R.id.btn_ok};
            if (linkDialog == null) {
                linkDialog = new CenterDialog(this, R.layout.dialog_center_2, ids, false);
            }
            // The listener is set again on every run so it captures the current clipboard and
            // clipLink rather than those from the first time the dialog was built.
            linkDialog.setOnCenterClickListener((baseDialog, v) -> {
                if (v.getId() == ids[1]) {//点击确定
                    // The whole clipboard text goes into the field, not just the extracted URL;
                    // onBtnPickWatermark extracts it again later.
                    binding.etLink.setText(clipboard);
                    binding.etLink.requestFocus();
                    binding.etLink.setSelection(clipboard.length());
                }
                pasteLink = clipLink;
            });
            linkDialog.show();
            linkDialog.setCancelable(false);
            linkDialog.setText(R.id.tv_content, "是否粘贴检测到的链接");
        }, 500);
    }

    /**
     * 解析链接
     */
    public final void handleLink(String link) {
        if (!XXPermissions.isGranted(mActivity, Permission.Group.STORAGE)) {
            // This flag is set only after an earlier denial, so from the second attempt on the
            // user goes straight to the system settings page instead of the explanation dialog.
            if (SPUtils.getInstance().getBoolean("isRequestPermission")) {
                ToastUtils.showShort("请给予存储权限以正常使用应用");
                XXPermissions.startPermissionActivity(mActivity, Permission.Group.STORAGE);
                return;
            }
            int[] btnIds = {R.id.btn_cancel, R.id.btn_ok};
            CenterDialog centerDialog = new CenterDialog(this, R.layout.dialog_center_2, btnIds, false);
            centerDialog.setOnCenterClickListener((baseDialog, v) -> {
                if (v.getId() == R.id.btn_ok) {
                    XXPermissions.with(mActivity).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // Starts again from the button handler, so the input is read again and
                            // the VIP trial check runs before the link is handled.
                            onBtnPickWatermark();
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            SPUtils.getInstance().put("isRequestPermission", true);
                            // When the user picks "don't ask again", the system dialog can no
                            // longer appear, so the settings page is the only way left to grant
                            // access.
                            if (never) XXPermissions.startPermissionActivity(mActivity, permissions);
                        }
                    });
                }
            });
            centerDialog.show();
            centerDialog.setCancelable(false);
            centerDialog.setText(R.id.tv_content, "保存文件需要获取存储权限，请点击确定前往获取");
            return;
        }

        LoadingDialog dialog = new LoadingDialog(this, "请稍等..");
        //开始解析
        dialog.show();
        // The link is URL-encoded into the query string, so its own ? and & characters don't break
        // the request.
        String url = String.format("http://eeapi.cn/api/video/YOUR_API_KEY/63/?url=%s", Uri.encode(link));
        //优先使用保存的解析接口
        String apiUrl = SPUtils.getInstance().getString("key_watermark_url");
        if (!TextUtils.isEmpty(apiUrl)) {
            url = String.format(apiUrl, Uri.encode(link));
        }
        if (url != null) {
            //解析视频
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.dismiss();
                    ToastUtils.showShort("解析过程中出现异常：" + e.getMessage() + ",编号:" + id);
                }

                @Override
                public void onResponse(String response, int id) {
                    dialog.dismiss();
                    LogUtils.i("VideoWaterMarkActivity", "onResponse: " + response);
                    VideoWaterMark videoWaterMark = null;
                    try {
                        // Malformed JSON is caught and leaves videoWaterMark null, so the null
                        // check below covers both a bad body and an empty one.
                        videoWaterMark = GsonUtils.fromJson(response, VideoWaterMark.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (videoWaterMark == null) {
                        ToastUtils.showShort("视频解析异常，请重试");
                        return;
                    }
                    // 101 means success, 103 a bad link, and any other status is shown to the user
                    // as an error code.
                    switch (videoWaterMark.getStatus()) {
                        case 101:
                            //解析成功
                            if (NewVipUtil.isNotVip(mActivity) && !NewVipUtil.isUseWaterMark()) {
                                NewVipUtil.setSpIsUseWaterMark();//记录已试用，存在SharePre
                            }
                            downloadVideo(videoWaterMark.getData().getVideo());
                            break;
                        case 103:
                            ToastUtils.showShort("请输入正确的链接");
                            break;
                        default:
                            ToastUtils.showShort("解析失败,错误码：" + videoWaterMark.getStatus());
                            break;
                    }
                }
            });
        } else {
            ToastUtils.showShort("视频解析异常，请重试");
        }
    }

    /**
     * 下载视频
     */
    public final void downloadVideo(String url) {
        // The dialog is shown before the null check, so the else branch must dismiss it as well.
        LoadingDialog dialog = new LoadingDialog(mActivity, "下载中，请稍等..");
        dialog.show();
        // The millisecond timestamp prefix gives every download its own name, so a retry or a
        // repeat of the same link never overwrites an earlier file.
        final File outFile = new File(Constant.DEST_FILE_DIR, System.currentTimeMillis() + "_提取水印.mp4");
        if (url != null) {
            OkHttpUtils.get().url(url).build().execute(new FileCallBack(Constant.DEST_FILE_DIR, outFile.getName()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.dismiss();
                    int[] ids = {R.id.btn_cancel, R.id.btn_ok};
                    CenterDialog centerDialog = new CenterDialog(mActivity, R.layout.dialog_center_2, ids, false);
                    centerDialog.setOnCenterClickListener((baseDialog, v) -> {
                        if (v.getId() == ids[1]) {
                            // A retry calls this method again with the same URL, which builds a
                            // new loading dialog and a new timestamped file name.
                            downloadVideo(url);
                            centerDialog.dismiss();
                        }
                    });
                    centerDialog.show();
                    centerDialog.setCancelable(false);
                    centerDialog.setText(R.id.tv_content, "下载失败，是否重试");
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    // progress is a fraction from 0 to 1; for example 0.456 × 100 = 45.6, cast to
                    // 45, shows "下载中，请稍等(45%).."; %% prints the percent sign.
                    dialog.setContent(String.format(Locale.getDefault(), "下载中，请稍等(%d%%)..", (int) (progress * 100)));
                }

                @Override
                public void onResponse(File file, int id) {
                    dialog.dismiss();
                    // The append happens before the Work record and the media scan, so both see
                    // the final bytes of the file.
                    if (binding.cbMd5.isChecked()) {
                        //追加文本以改变文件MD5
                        addTxtToFileBuffered(file, "weitiao");
                    }
                    Work work = new Work(FileUtils.getFileName(file), file.getAbsolutePath(), System.currentTimeMillis());
                    work.setFromUrl(url);
                    work.setFileType(0);
                    // insertWork's return value is stored as the uid, so the Work handed to
                    // VideoPlayActivity carries the id of its database row.
                    work.setUid(AppDatabase.getInstance(mActivity).workDao().insertWork(work));
                    // The media scan makes the new file show up in gallery apps, which is what the
                    // "saved to album" toast below relies on.
                    MediaScannerConnection.scanFile(mActivity, new String[]{file.getAbsolutePath()}, null, null);
                    ToastUtils.showShort("下载成功并保存到相册");
                    VideoPlayActivity.start(mActivity, file.getName(), work);
                }
            });
        } else {
            ToastUtils.showShort("链接无视频/视频解析失败，请重试");
            dialog.dismiss();
        }
    }

    /**
     * 使用缓冲区向文件中追加内容
     *
     * @param file    文件
     * @param content 要添加的内容
     */
    public static void addTxtToFileBuffered(File file, String content) {
        BufferedWriter out = null;
        try {
            // Opening with append set to true keeps the video bytes and adds a line break plus the
            // content at the end, so the file's MD5 hash changes.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            out.newLine();           // 换行
            out.write(content);
        } catch (Exception e) {
            // Errors are only logged, so the caller goes on to record and play the file whether or
            // not the append worked.
            e.printStackTrace();
        } finally {
            // out stays null if opening the stream failed, and in that case there is nothing to
            // close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
