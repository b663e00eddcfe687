/*
 * Stand-in for com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler of the FFmpeg Android library
 * (com.writingminds:FFmpegAndroid): the callbacks of FFmpeg.execute, empty until overridden.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
