// Stand-in for Audience Network's Ad (com.facebook.ads): never loads or delivers an ad.
package com.facebook.ads;

public interface Ad {
}
