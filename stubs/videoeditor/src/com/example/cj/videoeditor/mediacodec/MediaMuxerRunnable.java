// Stand-in for the video editor library's MediaMuxerRunnable: a thread that joins the videos in order into
// one mp4 through ffmpeg's concat filter (each scaled and padded to the first video's size, sources
// without sound given silence) at 30 fps with a key frame every second, so a stream-copy trim from a whole
// second starts there, then tells the listener.
package com.example.cj.videoeditor.mediacodec;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.example.cj.videoeditor.media.VideoInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaMuxerRunnable extends Thread {
    private List<VideoInfo> infos;
    private String outPath;
    private MuxerListener listener;

    public interface MuxerListener {
        void onStart();

        void onFinish();
    }

    public void setVideoInfo(List<VideoInfo> infos, String outPath) {
        this.infos = infos;
        this.outPath = outPath;
    }

    public void addMuxerListener(MuxerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onStart();
        VideoInfo first = infos.get(0);
        boolean turned = first.rotation % 180 != 0;
        int w = (turned ? first.height : first.width) / 2 * 2;
        int h = (turned ? first.width : first.height) / 2 * 2;
        List<String> args = new ArrayList<>();
        List<String> silence = new ArrayList<>();
        StringBuilder graph = new StringBuilder();
        StringBuilder joined = new StringBuilder();
        int n = infos.size();
        for (int i = 0; i < n; i++) {
            String path = infos.get(i).path;
            args.addAll(Arrays.asList("-i", path));
            String audio = i + ":a";
            String[] probe = probe(path);
            if (probe[0] == null) {
                audio = (n + silence.size()) + ":a";
                silence.addAll(Arrays.asList("-f", "lavfi", "-t", probe[1], "-i", "anullsrc=r=44100:cl=stereo"));
            }
            graph.append(String.format(Locale.ROOT, "[%d:v]scale=%d:%d:force_original_aspect_ratio=decrease,"
                    + "pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=30[v%d];[%s]aformat=sample_rates=44100:channel_layouts=stereo[a%d];",
                    i, w, h, w, h, i, audio, i));
            joined.append(String.format(Locale.ROOT, "[v%d][a%d]", i, i));
        }
        args.addAll(silence);
        graph.append(joined).append("concat=n=").append(n).append(":v=1:a=1[v][a]");
        args.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[v]", "-map", "[a]",
                "-c:v", "libx264", "-preset", "veryfast", "-force_key_frames", "expr:gte(t,n_forced)",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-y", outPath));
        FFmpegKit.executeWithArguments(args.toArray(new String[0]));
        listener.onFinish();
    }

    /** Returns {"audio" or null, duration in seconds} of a file, read with ffprobe. */
    private static String[] probe(String path) {
        String[] out = {null, "0"};
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "stream=codec_type:format=duration", "-of", "default=nw=1", path).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.equals("codec_type=audio")) out[0] = "audio";
                if (line.startsWith("duration=")) out[1] = line.substring(9);
            }
            p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }
}
