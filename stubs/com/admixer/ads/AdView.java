// Stand-in for the AdMixer SDK's banner view, which no reachable registry serves. With no ad
// server it never receives an ad, so its listener is never called and the host's own timer
// decides that the query failed.
package com.admixer.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class AdView extends View {

    public enum AdAnimation { LeftSlide }

    public AdView(Context context) {
        super(context);
    }

    public void setAdInfo(AdInfo adInfo, Activity activity) {
    }

    public void setAdViewListener(AdViewListener listener) {
    }

    public void setAdAnimation(AdAnimation animation) {
    }

    /** Takes no height while it has no ad, which is always. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
