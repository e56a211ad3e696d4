// Stand-in for the AdMixer SDK's ad unit settings, which no reachable registry serves.
package com.admixer.ads;

public class AdInfo {

    public AdInfo(String adUnitId) {
    }

    public void setMaxRetryCountInSlot(int count) {
    }
}
