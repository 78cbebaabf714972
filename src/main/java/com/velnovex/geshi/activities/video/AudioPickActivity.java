/*
 * Builds a list of audio file paths, shows their file names and returns the tapped entry's full
 * path to the caller through setResult. initData fills paths first from the database's audio works
 * and then from the two public folders. initView derives names from paths in the same order, so
 * one list position indexes both.
 */
package com.velnovex.geshi.activities.video;

import android.content.Intent;
import android.os.Environment;
import android.widget.ArrayAdapter;

import com.blankj.utilcode.util.FileUtils;
import com.velnovex.geshi.R;
import com.velnovex.geshi.base.BaseActivity;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.databinding.ActivityAudioPickBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved audio works and the audio files in the public Music and Download folders; a
 * tap returns the file's path as param_audio.
 */
public class AudioPickActivity extends BaseActivity<ActivityAudioPickBinding> {
    public final List<String> paths = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_pick;
    }

    @Override
    public void initData() {
        // Saved works come first, so they head the list ahead of files found in the folders.
        for (Work work : AppDatabase.getInstance(mActivity).workDao().getWorkAudioList()) {
            // A file that is both a saved work and in a scanned folder appears twice; nothing
            // removes duplicates.
            paths.add(work.getLocalSavePath());
        }
        for (String dir : new String[]{Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_DOWNLOADS}) {
            for (File file : FileUtils.listFilesInDirWithFilter(Environment.getExternalStoragePublicDirectory(dir),
                    f -> f.getName().toLowerCase().matches(".+\\.(mp3|m4a|aac|wav|ogg|flac)"))) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    public void initView() {
        initStatusBar(R.color.color_page_bg, true);
        binding.navigation.tvTitle.setText("选择音频");
        binding.navigation.btnBack.setOnClickListener(v -> finish());
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(FileUtils.getFileName(path));
        }
        binding.lvAudio.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, names));
        binding.lvAudio.setOnItemClickListener((parent, view, position, id) -> {
            // The full path is returned, not the displayed name, so the caller can hand it
            // straight to ffmpeg.
            setResult(RESULT_OK, new Intent().putExtra("param_audio", paths.get(position)));
            finish();
        });
    }
}
