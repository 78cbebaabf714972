/*
 * Video page of the file list. It shows output files ending in mp4, mov, 3gp or mkv and opens them
 * in the video player.
 */
package com.velnovex.geshi.fragment.fileList;

import com.velnovex.geshi.R;
import com.velnovex.geshi.databinding.FragmentVideoFileBinding;

public class VideoFileFragment extends FileListFragment<FragmentVideoFileBinding> {

    public VideoFileFragment() {
        super(false, "mp4", "mov", "3gp", "mkv");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_file;
    }
}
