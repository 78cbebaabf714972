/*
 * Speed option pairing a display label with a playback rate factor. getVideoSpeedList builds the
 * fixed choices from slowest to fastest.
 */
package com.velnovex.geshi.model;

import java.util.ArrayList;
import java.util.List;

public class VideoSpeedBean {
    private final String name;
    private final float speed;

    public VideoSpeedBean(String name, float speed) {
        this.name = name;
        this.speed = speed;
    }

    public String getName() {
        return name;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Returns a new list on each call, so callers may change it. Index 2 is the 1x entry, which
     * VideoSpeedAdapter selects by default.
     */
    public static List<VideoSpeedBean> getVideoSpeedList() {
        List<VideoSpeedBean> list = new ArrayList<>();
        list.add(new VideoSpeedBean("0.25x", 0.25f));
        list.add(new VideoSpeedBean("0.5x", 0.5f));
        list.add(new VideoSpeedBean("1x", 1f));
        list.add(new VideoSpeedBean("1.5x", 1.5f));
        list.add(new VideoSpeedBean("2x", 2f));
        return list;
    }
}
