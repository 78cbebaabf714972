// Stand-in for the video editor library's VideoClipper (a GPU renderer): writes the filtered copy through
// ffmpeg (the FFmpegKit stand-in), a plain colour filter per MagicFilterType; the listener is told on
// ffmpeg's thread when the copy is written. An input it cannot read throws IOException, as the library's
// extractor does.
package com.example.cj.videoeditor.mediacodec;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.example.cj.videoeditor.gpufilter.helper.MagicFilterType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoClipper {
    private String inputPath;
    private String outputPath;
    private MagicFilterType filterType = MagicFilterType.NONE;
    private OnVideoCutFinishListener listener;

    public interface OnVideoCutFinishListener {
        void onFinish();
    }

    public void setInputVideoPath(String path) {
        inputPath = path;
    }

    public void setOutputVideoPath(String path) {
        outputPath = path;
    }

    public void setFilterType(MagicFilterType type) {
        filterType = type;
    }

    public void setOnVideoCutFinishListener(OnVideoCutFinishListener listener) {
        this.listener = listener;
    }

    /** startPosition and clipDur are in microseconds; a clipDur of 0 or less means to the end. */
    public void clipVideo(long startPosition, long clipDur) throws IOException {
        if (!new File(inputPath).canRead()) throw new IOException("cannot read " + inputPath);
        List<String> args = new ArrayList<>(Arrays.asList("-ss", String.valueOf(startPosition / 1e6)));
        if (clipDur > 0) args.addAll(Arrays.asList("-t", String.valueOf(clipDur / 1e6)));
        args.addAll(Arrays.asList("-i", inputPath, "-vf", filter(filterType), "-c:a", "copy", "-y", outputPath));
        FFmpegKit.executeWithArgumentsAsync(args.toArray(new String[0]), session -> {
            if (session.getReturnCode().isValueSuccess() && listener != null) listener.onFinish();
        });
    }

    private static String filter(MagicFilterType type) {
        switch (type) {
            case ANTIQUE: return "colorbalance=rm=0.15:gm=0.05:bm=-0.15";
            case COOL: return "eq=brightness=0.08:saturation=1.1";
            case BRANNAN: return "curves=preset=vintage";
            case FREUD: return "eq=brightness=-0.08:saturation=0.6";
            case HEFE: return "eq=contrast=1.2:saturation=1.4";
            case HUDSON: return "colorbalance=bs=0.15:bm=0.1";
            case INKWELL: return "hue=s=0";
            case N1977: return "curves=preset=increase_contrast,colorbalance=rs=0.1";
            case NASHVILLE: return "colorbalance=rs=0.1:bs=0.15,eq=saturation=0.8";
            default: return "null";
        }
    }
}
