/*
 * Stand-in for Google AdMob's AdRequest (com.google.android.gms.ads), part of the ad
 * service stand-in. A request carries nothing; the stand-in loaders never fill it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
