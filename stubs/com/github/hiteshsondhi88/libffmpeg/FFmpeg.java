// Stands in for FFmpegAndroid's FFmpeg (Android-only binaries): runs Debian's ffmpeg with the given arguments.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Process process;
    private AtomicBoolean killed = new AtomicBoolean();

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Succeeds when an ffmpeg executable is on the PATH. */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // The library installs its bundled binary and rejects unsupported CPUs, but this only
        // searches PATH for an executable named ffmpeg, and its absence is what raises
        // FFmpegNotSupportedException.
        String path = System.getenv("PATH");
        boolean found = false;
        for (String dir : (path == null ? "" : path).split(File.pathSeparator)) {
            found |= !dir.isEmpty() && new File(dir, "ffmpeg").canExecute();
        }
        if (!found) {
            throw new FFmpegNotSupportedException("ffmpeg is not installed");
        }
        handler.onStart();
        main.post(() -> {
            handler.onSuccess();
            handler.onFinish();
        });
    }

    /**
     * Runs ffmpeg with args: each output line (stderr included) goes to onProgress, then onSuccess or
     * onFailure gets the whole output, then onFinish. A killed command reports nothing more.
     */
    public synchronized void execute(String[] args, final FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        String[] cmd = new String[args.length + 1];
        cmd[0] = "ffmpeg";
        System.arraycopy(args, 0, cmd, 1, args.length);
        handler.onStart();
        final Process p;
        try {
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            p.getOutputStream().close();
        } catch (IOException e) {
            main.post(() -> {
                handler.onFailure(String.valueOf(e.getMessage()));
                handler.onFinish();
            });
            return;
        }
        final AtomicBoolean gone = new AtomicBoolean();
        process = p;
        killed = gone;
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int exit = -1;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    output.append(line).append('\n');
                    final String progress = line;
                    main.post(() -> {
                        if (!gone.get()) handler.onProgress(progress);
                    });
                }
                exit = p.waitFor();
            } catch (IOException | InterruptedException e) {
                output.append(e.getMessage());
            }
            final boolean ok = exit == 0;
            main.post(() -> {
                if (gone.get()) return;
                if (ok) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            });
        }, "ffmpeg").start();
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return process != null && process.isAlive();
    }

    public synchronized void killRunningProcesses() {
        if (process != null) {
            killed.set(true);
            process.destroy();
        }
    }
}
