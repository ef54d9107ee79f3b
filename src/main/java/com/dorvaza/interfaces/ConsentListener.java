package com.dorvaza.interfaces;

/**
 * Told by ConsentManager when the ad consent changed.
 */
public interface ConsentListener {

    void onConsentChanged();
}
