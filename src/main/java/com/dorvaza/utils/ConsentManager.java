package com.dorvaza.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dorvaza.interfaces.ConsentListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.infelte.radioac.R;

/**
 * Asks whether AdMob may show personalised ads, and keeps the answer in the consent SDK.
 */
public class ConsentManager {

    private Context context;
    private ConsentListener listener;

    public ConsentManager(Context context, ConsentListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only AdMob's ads ask for consent, so it matters when the app details turned them on.
     */
    public boolean isConsentNeeded() {
        return AppConfig.adNetwork.equals("admob") && (AppConfig.isNativeAd || AppConfig.isBannerAd);
    }

    public void showConsentForm() {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(R.string.personalised_ads)
                .setMessage(R.string.consent_message)
                .setPositiveButton(R.string.consent_personalised, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setStatus(ConsentStatus.PERSONALIZED);
                    }
                })
                .setNegativeButton(R.string.consent_non_personalised, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setStatus(ConsentStatus.NON_PERSONALIZED);
                    }
                })
                .show();
    }

    private void setStatus(ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
        listener.onConsentChanged();
    }
}
