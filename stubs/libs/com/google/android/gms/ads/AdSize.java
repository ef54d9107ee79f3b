/*
 * Stand-in for Google AdMob's AdSize (com.google.android.gms.ads), part of the ad service
 * stand-in: only the standard banner size, which the stand-in AdView never draws.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
