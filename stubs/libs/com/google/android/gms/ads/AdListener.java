/*
 * Stand-in for Google AdMob's AdListener (com.google.android.gms.ads), part of the ad
 * service stand-in. The stand-in loaders only ever call onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
