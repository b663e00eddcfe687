/*
 * One abstract method, so callers can pass a lambda or method reference.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

/**
 * Called with a message from a background job, such as the path of a finished video.
 */
public interface MessageCallback {
    void onMessage(String message);
}
