/*
 * One abstract method, so callers can pass a lambda or method reference.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

/**
 * Called with the text a list row stands for, such as a tapped category's name.
 */
public interface TextResultCallback {
    void onTextResult(String text);
}
