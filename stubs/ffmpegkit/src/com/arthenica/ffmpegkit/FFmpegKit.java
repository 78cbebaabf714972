// Stand-in for FFmpegKit's FFmpegKit: runs Debian's ffmpeg binary with the same arguments (plus -nostdin so a
// run never waits for input), device paths under /storage/emulated/0 mapped to the external storage directory;
// the output is collected, "time=" progress goes to the statistics callback, and the async form calls back on
// its own background thread when done.
package com.arthenica.ffmpegkit;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegKit {
    private static final String DEVICE_ROOT = "/storage/emulated/0";
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    public static FFmpegSession executeWithArgumentsAsync(String[] args, FFmpegSessionCompleteCallback callback) {
        FFmpegSession session = new FFmpegSession();
        new Thread(() -> {
            run(session, args);
            callback.apply(session);
        }).start();
        return session;
    }

    public static FFmpegSession executeWithArguments(String[] args) {
        FFmpegSession session = new FFmpegSession();
        run(session, args);
        return session;
    }

    private static void run(FFmpegSession session, String[] args) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-nostdin");
        cmd.add("-hide_banner");
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (String arg : args) {
            cmd.add(arg.startsWith(DEVICE_ROOT) ? root + arg.substring(DEVICE_ROOT.length()) : arg);
        }
        int code;
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
            // A drawtext fontfile given by bare name is found in the first registered font folder.
            if (FFmpegKitConfig.fontDirs != null && new File(FFmpegKitConfig.fontDirs.get(0)).isDirectory()) {
                pb.directory(new File(FFmpegKitConfig.fontDirs.get(0)));
            }
            Process process = pb.start();
            Reader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                session.output.append((char) c);
                // Both '\r' and '\n' end a line, because ffmpeg rewrites its progress line with
                // '\r'; an empty line only resets the buffer.
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                Matcher m = TIME.matcher(line);
                StatisticsCallback statistics = FFmpegKitConfig.statisticsCallback;
                if (m.find() && statistics != null) {
                    // For example, time=00:01:02.50 gives 62.5 s, which is passed on as 62500 ms;
                    // a line without time= reports nothing.
                    double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                            + Double.parseDouble(m.group(3));
                    statistics.apply(new Statistics(seconds * 1000));
                }
                line.setLength(0);
            }
            code = process.waitFor();
        } catch (Exception e) {
            session.output.append(e);
            // If ffmpeg cannot be started or read, the exception text is added to the output and
            // the return code becomes 1.
            code = 1;
        }
        session.returnCode = new ReturnCode(code);
    }
}
