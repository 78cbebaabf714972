/*
 * Response model for the link-parsing service. The fields have only getters, so they are filled
 * when the response is deserialized.
 */
package com.velnovex.geshi.model;

/**
 * 视频链接解析接口的返回：status 101 成功（data.video 为无水印视频地址），103 链接错误
 */
public class VideoWaterMark {
    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String video;

        public String getVideo() {
            return video;
        }
    }
}
