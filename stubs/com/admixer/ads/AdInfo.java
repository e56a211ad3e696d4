// Stand-in for the AdMixer SDK's ad unit settings, which no reachable registry serves.
package com.admixer.ads;

public class AdInfo {

    final String adUnitId;
    int maxRetryCountInSlot;

    public AdInfo(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setMaxRetryCountInSlot(int count) {
        maxRetryCountInSlot = count;
    }
}
