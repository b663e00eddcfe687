/*
 * Stand-in for com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException of the FFmpeg Android
 * library (com.writingminds:FFmpegAndroid), whose ffmpeg binaries run on devices only. The stand-in never throws it:
 * a machine without ffmpeg gets onFailure from loadBinary.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
