/*
 * Stand-in for com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler of the FFmpeg Android library
 * (com.writingminds:FFmpegAndroid): the callbacks of FFmpeg.loadBinary, empty until overridden.
 */
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Implements no handler interface, unlike the library's class, which implements
 * FFmpegLoadBinaryResponseHandler.
 */
public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
