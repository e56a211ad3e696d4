// Stand-in for the Adlib SDK's sub-view base, which no reachable registry serves. A sub-view is
// shown when its platform got an ad and hidden when it failed.
package com.mocoplex.adlib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class SubAdlibAdViewCore extends RelativeLayout {

    private static final String TAG = "Adlib";

    public SubAdlibAdViewCore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void query() {
        queryAd();
    }

    public void queryAd() {
        Log.d(TAG, getClass().getSimpleName() + " queries an ad");
    }

    public void gotAd() {
        setVisibility(View.VISIBLE);
    }

    public void failed() {
        setVisibility(View.GONE);
    }

    public void clearAdView() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
