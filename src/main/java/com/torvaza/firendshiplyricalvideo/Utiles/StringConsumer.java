/*
 * One abstract method, so callers can pass a lambda or method reference.
 */
package com.torvaza.firendshiplyricalvideo.Utiles;

/**
 * Receives a request's answer as a string, or an empty string on any error.
 */
public interface StringConsumer {
    void accept(String response);
}
