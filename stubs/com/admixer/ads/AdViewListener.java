// Stand-in for the AdMixer SDK's banner listener, which no reachable registry serves.
package com.admixer.ads;

public interface AdViewListener {

    void onReceivedAd(String adInfoId, AdView adView);

    void onFailedToReceiveAd(int errorCode, String description, AdView adView);

    void onClickedAd(String adInfoId, AdView adView);
}
