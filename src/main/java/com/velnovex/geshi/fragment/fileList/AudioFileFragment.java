/*
 * Audio page of the file list. It shows output files ending in mp3, aac, m4a or wav and opens them
 * in the video player, not as images.
 */
package com.velnovex.geshi.fragment.fileList;

import com.velnovex.geshi.R;
import com.velnovex.geshi.databinding.FragmentAudioFileBinding;

public class AudioFileFragment extends FileListFragment<FragmentAudioFileBinding> {

    public AudioFileFragment() {
        super(false, "mp3", "aac", "m4a", "wav");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio_file;
    }
}
