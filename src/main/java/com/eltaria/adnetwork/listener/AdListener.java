/*
 * Callbacks that report an ad's loading, display, clicks, errors and closing.
 */
package com.eltaria.adnetwork.listener;

public interface AdListener {
    void onAdClicked(String adType);

    void onAdError(String errorLog);

    void onAdClosed();

    void onAdLeftApplication();

    void onAdShown();

    void onAdsLoaded();
}
