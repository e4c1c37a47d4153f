/*
 * Stand-in for the ads SDK's AdManager (com.bestgo.adsplugin), which is not served anywhere.
 * Only the members the app calls. No ad is ever ready or loaded, and nothing is shown:
 * the views it hands out are null and every load, show, pause and resume does nothing.
 */
package com.bestgo.adsplugin.ads;

import android.content.Context;
import android.view.View;

public class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadAds() {
    }

    public void loadBannerAd() {
    }

    public void loadNativeAd() {
    }

    public boolean isAdReady(int slot) {
        return false;
    }

    public boolean isFullScreenAdReady() {
        return false;
    }

    public boolean isNativeAdLoaded() {
        return false;
    }

    public void showAd(int slot) {
    }

    public void showFullScreenAd() {
    }

    public View getBannerView() {
        return null;
    }

    public View getNativeAdView() {
        return null;
    }

    public void onScreenOpened() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void resumeAds() {
    }

    public void pauseAds() {
    }

    public void resumeBanner() {
    }

    public void pauseBanner() {
    }
}
