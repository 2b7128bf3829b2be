/*
 * Stand-in for nend's banner listener (an ad service, not rebuilt here).
 */
package net.nend.android;

public interface NendAdListener {
    void onFailedToReceiveAd(NendAdView adView);

    void onReceiveAd(NendAdView adView);

    void onClick(NendAdView adView);

    void onDismissScreen(NendAdView adView);
}
