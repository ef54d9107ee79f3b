/*
 * Stand-in for the Google Mobile Ads consent SDK's ConsentInformation (com.google.ads.consent),
 * which no registry here serves. It asks no server: it only keeps, for the running app, the status
 * it is given (UNKNOWN until one is set).
 */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

    private static ConsentInformation instance;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }
}
