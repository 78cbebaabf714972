/*
 * Lists output files with chosen extensions and opens them on tap. initView wires rv_file to an
 * inner FileAdapter that reads fileList directly. onResume refills fileList from disk each time
 * the page resumes and toggles the empty-state text. A tap looks up the matching Work row in the
 * database, or makes an unsaved one, and passes it to the image preview or the video player
 * according to isImage.
 */
package com.velnovex.geshi.fragment.fileList;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.velnovex.geshi.R;
import com.velnovex.geshi.activities.common.ImagePreviewActivity;
import com.velnovex.geshi.activities.common.VideoPlayActivity;
import com.velnovex.geshi.base.BaseFragment;
import com.velnovex.geshi.constant.Constant;
import com.velnovex.geshi.database.AppDatabase;
import com.velnovex.geshi.database.Work;
import com.velnovex.geshi.database.WorkDao;
import com.velnovex.geshi.databinding.ItemWorkBinding;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One page of the 文件 tab: the files in Constant.DEST_FILE_DIR with one of the given extensions,
 * newest first. Its layout holds rv_file and tv_no_data.
 */
public abstract class FileListFragment<B extends ViewDataBinding> extends BaseFragment<B> {

    /**
     * onResume refills this list, and FileAdapter reads from it by position.
     */
    public final List<File> fileList = new ArrayList<>();
    /**
     * Holds lower-case extensions without a dot. A file matches when its lower-cased extension is
     * in this list, so a file ending in "MP4" matches "mp4".
     */
    public final List<String> extensions;
    public final boolean isImage;
    public RecyclerView rvFile;

    public FileListFragment(boolean isImage, String... extensions) {
        this.isImage = isImage;
        this.extensions = Arrays.asList(extensions);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        rvFile = rootView.findViewById(R.id.rv_file);
        rvFile.setLayoutManager(new LinearLayoutManager(mActivity));
        rvFile.setAdapter(new FileAdapter());
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        super.onResume();
        // Clearing first drops files deleted or renamed since the last visit.
        fileList.clear();
        // Keeps only regular files with a listed extension, newest first. Example: for file a
        // modified at 1000 and file b at 2000, the comparator returns compare(2000, 1000) = 1, so
        // a sorts after b.
        fileList.addAll(FileUtils.listFilesInDirWithFilter(Constant.DEST_FILE_DIR,
                f -> f.isFile() && extensions.contains(FileUtils.getFileExtension(f).toLowerCase(Locale.ROOT)),
                (a, b) -> Long.compare(b.lastModified(), a.lastModified())));
        // A full refresh is used because the whole list was replaced.
        rvFile.getAdapter().notifyDataSetChanged();
        // tv_no_data is visible only when no file matched.
        rootView.findViewById(R.id.tv_no_data).setVisibility(fileList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The saved Work of this file if there is one, else a new Work for it.
     */
    public final Work findWork(File file) {
        // Queries run on the calling thread, which AppDatabase allows even on the main thread.
        WorkDao dao = AppDatabase.getInstance(mActivity).workDao();
        // Only rows with fileType 0 or 1 are searched. A match needs localSavePath to equal the
        // file's absolute path exactly.
        List<Work> works = new ArrayList<>(dao.getWorkVideoList());
        works.addAll(dao.getWorkAudioList());
        for (Work work : works) {
            if (file.getAbsolutePath().equals(work.getLocalSavePath())) return work;
        }
        // This fallback Work is never inserted, so its uid stays 0.
        return new Work(file.getName(), file.getAbsolutePath(), file.lastModified());
    }

    public static class FileVH extends RecyclerView.ViewHolder {
        public final ItemWorkBinding itemBinding;

        public FileVH(ItemWorkBinding itemBinding) {
            super(itemBinding.getRoot());
            this.itemBinding = itemBinding;
            // Hides the checkbox area of the shared item layout, which this list never shows.
            itemBinding.flCb.setVisibility(View.GONE);
        }
    }

    public class FileAdapter extends RecyclerView.Adapter<FileVH> {

        @NonNull
        @Override
        public FileVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FileVH(ItemWorkBinding.inflate(LayoutInflater.from(mActivity), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FileVH holder, int position) {
            File file = fileList.get(position);
            holder.itemBinding.tvTitle.setText(file.getName());
            // A new formatter is built on every bind. format receives the millisecond long as a
            // Number.
            holder.itemBinding.tvTime.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(file.lastModified()));
            holder.itemView.setOnClickListener(v -> {
                // The lookup runs at click time, so it sees rows saved after the list was shown.
                Work work = findWork(file);
                if (isImage) {
                    ImagePreviewActivity.start(mActivity, file.getName(), work);
                } else {
                    VideoPlayActivity.start(mActivity, file.getName(), work);
                }
            });
        }

        @Override
        public int getItemCount() {
            return fileList.size();
        }
    }
}
