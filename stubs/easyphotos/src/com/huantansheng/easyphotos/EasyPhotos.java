// Stand-in for EasyPhotos' album picker: createAlbum(...) returns a builder whose start(...) shows a plain
// multi-choice dialog of the media files in the public DCIM, Movies, Pictures and Download folders.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.Toast;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EasyPhotos {
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "mov", "webm", "avi");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "webp", "gif");
    private static final String[] FOLDERS = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES,
            Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DOWNLOADS};

    private final Activity activity;
    private int count = 1;
    private boolean video;
    private boolean gif = true;

    private EasyPhotos(Activity activity) {
        this.activity = activity;
    }

    /**
     * The camera, width and engine arguments are ignored, so no thumbnails are loaded, unlike the
     * library's album screen.
     */
    public static EasyPhotos createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine engine) {
        return new EasyPhotos(activity);
    }

    public EasyPhotos setFileProviderAuthority(String authority) {
        return this;
    }

    public EasyPhotos setCount(int count) {
        this.count = count;
        return this;
    }

    public EasyPhotos filter(String type) {
        video = "video".equals(type);
        return this;
    }

    public EasyPhotos setVideo(boolean video) {
        this.video = video;
        return this;
    }

    public EasyPhotos setGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    /**
     * Ignored here, as is setPuzzleMenu.
     */
    public EasyPhotos setCleanMenu(boolean show) {
        return this;
    }

    public EasyPhotos setPuzzleMenu(boolean show) {
        return this;
    }

    public void start(SelectCallback callback) {
        List<File> files = new ArrayList<>();
        for (String folder : FOLDERS) {
            collect(Environment.getExternalStoragePublicDirectory(folder), files, 1);
        }
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).getParentFile().getName() + "/" + files.get(i).getName();
        }
        boolean[] checked = new boolean[names.length];
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(video ? "选择视频" : "选择图片")
                .setNegativeButton("取消", (d, w) -> callback.onCancel())
                .setOnCancelListener(d -> callback.onCancel())
                .setPositiveButton("确定", (d, w) -> {
                    ArrayList<Photo> photos = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) photos.add(new Photo(files.get(i)));
                    }
                    // isOriginal is always false here; the library reports the state of its
                    // original-image toggle.
                    callback.onResult(photos, false);
                });
        if (names.length == 0) {
            builder.setMessage("没有找到文件");
        } else {
            builder.setMultiChoiceItems(names, checked, (d, which, isChecked) -> {
                int n = 0;
                for (boolean c : checked) if (c) n++;
                // With count 2, checking a third row makes n 3, so that row is unchecked again and
                // a toast is shown.
                if (isChecked && n > count) {
                    checked[which] = false;
                    ((AlertDialog) d).getListView().setItemChecked(which, false);
                    Toast.makeText(activity, "最多只能选择" + count + "个", Toast.LENGTH_SHORT).show();
                }
            });
        }
        builder.show();
    }

    private void collect(File dir, List<File> out, int depth) {
        File[] list = dir.listFiles();
        if (list == null) return;
        Arrays.sort(list);
        for (File f : list) {
            String name = f.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (f.isDirectory()) {
                // Depth starts at 1, so only files in each public folder and in its direct
                // subfolders are listed.
                if (depth > 0) collect(f, out, depth - 1);
            } else if (video ? VIDEO.contains(ext) : IMAGE.contains(ext) && (gif || !ext.equals("gif"))) {
                out.add(f);
            }
        }
    }
}
