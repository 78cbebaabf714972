/*
 * One filter option: its display name, a drawable resource id for the preview image, and the
 * MagicFilterType it stands for.
 */
package com.velnovex.geshi.model;

import com.example.cj.videoeditor.gpufilter.helper.MagicFilterType;

public class VideoFilterBean {
    private final String name;
    private final int drawable;
    private final MagicFilterType value;

    public VideoFilterBean(String name, int drawable, MagicFilterType value) {
        this.name = name;
        this.drawable = drawable;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getDrawable() {
        return drawable;
    }

    public MagicFilterType getValue() {
        return value;
    }
}
