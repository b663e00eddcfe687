// Stand-in for Audience Network's AdError (com.facebook.ads): never loads or delivers an ad.
package com.facebook.ads;

/**
 * Carries no error code or message, unlike the library's AdError.
 */
public class AdError {
}
