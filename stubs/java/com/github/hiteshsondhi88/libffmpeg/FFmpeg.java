/*
 * Stand-in for com.github.hiteshsondhi88.libffmpeg.FFmpeg of the FFmpeg Android library
 * (com.writingminds:FFmpegAndroid), whose ffmpeg binaries run on devices only: it hands each command on to the
 * machine's ffmpeg (from the PATH). As in the library: onStart at once, the other callbacks on the main thread, each
 * output line (ffmpeg ends its progress lines in '\r') to onProgress, then onSuccess or onFailure with the whole
 * output, then onFinish; one command at a time; a killed command reports nothing more.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FFmpeg {
    private static FFmpeg instance;
    private Process process;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Succeeds when "ffmpeg -version" runs and exits with 0.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Never throws FFmpegNotSupportedException, unlike the library, which throws it on an
        // unsupported CPU.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        handler.onStart();
        new Thread(() -> {
            boolean runs;
            try {
                Process p = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start();
                p.getOutputStream().close();
                p.getInputStream().transferTo(OutputStream.nullOutputStream());
                runs = p.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                runs = false;
            }
            final boolean ok = runs;
            mainHandler.post(() -> {
                if (ok) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
                handler.onFinish();
            });
        }).start();
    }

    public synchronized void execute(String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (process != null) {
            throw new FFmpegCommandAlreadyRunningException("A command is already running");
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // An empty cmd is not refused here, unlike the library, which throws
        // IllegalArgumentException; ffmpeg then runs with no arguments.
        String[] command = new String[cmd.length + 1];
        command[0] = "ffmpeg";
        System.arraycopy(cmd, 0, command, 1, cmd.length);
        handler.onStart();
        final Process p;
        try {
            p = new ProcessBuilder(command).redirectErrorStream(true).start();
            p.getOutputStream().close();
        } catch (IOException e) {
            mainHandler.post(() -> {
                handler.onFailure(String.valueOf(e.getMessage()));
                handler.onFinish();
            });
            return;
        }
        process = p;
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int exitCode;
            try {
                // readLine ends a line at '\r', '\n' or "\r\n"
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String progressLine = line;
                    mainHandler.post(() -> handler.onProgress(progressLine));
                }
                exitCode = p.waitFor();
            } catch (IOException | InterruptedException e) {
                exitCode = -1;
            }
            synchronized (FFmpeg.this) {
                if (process != p) {
                    return;
                }
                process = null;
            }
            final boolean success = exitCode == 0;
            final String result = output.toString();
            mainHandler.post(() -> {
                if (success) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }).start();
    }

    /**
     * Ends the running command, if any; it then reports nothing more.
     */
    public synchronized boolean killRunningProcesses() {
        if (process == null) {
            return false;
        }
        process.destroy();
        process = null;
        return true;
    }
}
