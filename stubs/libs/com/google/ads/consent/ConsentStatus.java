/*
 * Stand-in for the Google Mobile Ads consent SDK's ConsentStatus (com.google.ads.consent), which
 * no registry here serves: the plain enum of the three statuses.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
