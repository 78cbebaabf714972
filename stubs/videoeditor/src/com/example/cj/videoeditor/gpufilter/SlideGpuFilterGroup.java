// Stand-in for the video editor library's SlideGpuFilterGroup: only its OnFilterChangeListener.
package com.example.cj.videoeditor.gpufilter;

import com.example.cj.videoeditor.gpufilter.helper.MagicFilterType;

public class SlideGpuFilterGroup {
    public interface OnFilterChangeListener {
        void onFilterChange(MagicFilterType type);
    }
}
