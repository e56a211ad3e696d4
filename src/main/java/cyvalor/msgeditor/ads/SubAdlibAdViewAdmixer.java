/*
 * Banner view that plugs into the Adlib mediation core and shows ads through the AdMixer SDK.
 * Construction initializes AdMixer with the media key and both ad unit ids, then builds a banner
 * AdView and adds it as a child view. query() resets bGotAd, rebuilds the banner if clearAdView
 * dropped it, calls queryAd(), resumes the banner and arms a three-second check. The listener
 * callbacks and that check report to the core through gotAd() or failed(). The lifecycle overrides
 * forward resume and pause to the banner whenever it exists.
 */
package cyvalor.msgeditor.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.admixer.ads.AdInfo;
import com.admixer.ads.AdMixer;
import com.admixer.ads.AdView;
import com.admixer.ads.AdViewListener;
import com.admixer.common.Logger;
import com.mocoplex.adlib.SubAdlibAdViewCore;

import java.util.ArrayList;
import java.util.Arrays;

public class SubAdlibAdViewAdmixer extends SubAdlibAdViewCore {

    protected AdView bannerView;

    /**
     * Set by either listener callback and cleared by query(). The delayed check in query() reads
     * it to decide whether to report a timeout.
     */
    protected boolean bGotAd = false;
    protected static String admixerInterstitialID = "YOUR_ADMIXER_MEDIA_KEY";

    protected String mediaKey = "YOUR_ADMIXER_MEDIA_KEY";

    static final String adunitID_320x50				= "YOUR_ADMIXER_BANNER_ADUNIT_ID";
    static final String adunitID_320x480_fullscreen = "YOUR_ADMIXER_FULLSCREEN_ADUNIT_ID";

    /**
     * Passed to AdMixer.init with the media key. The banner unit is the one addBannerView builds
     * its AdInfo from.
     */
    static final ArrayList<String> adunits = new ArrayList<String>(
            Arrays.asList(
                    adunitID_320x50
                    , adunitID_320x480_fullscreen
            )
    );

    public SubAdlibAdViewAdmixer(Context context) {
        this(context, null);
    }

    /**
     * super runs first so that getContext() is usable inside initAdmixerView.
     */
    public SubAdlibAdViewAdmixer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAdmixerView();
    }

    /**
     * Runs from the constructor, and again from query() once clearAdView has nulled the banner, so
     * registerAdapter and AdMixer.init repeat on each rebuild.
     */
    public void initAdmixerView() {
        //// <init admixer>
        Logger.setLogLevel(Logger.LogLevel.Verbose);
        AdMixer.registerAdapter("adfit","cyvalor.ads.AdMixerAdfitAdapter");
        AdMixer.init(getContext(), mediaKey, adunits);
        //// </init admixer>

        addBannerView();
    }

    void addBannerView() {
        //// <BANNER : create a programmatically>
        AdInfo ad = new AdInfo(adunitID_320x50);
        ad.setMaxRetryCountInSlot(-1);

        bannerView = new com.admixer.ads.AdView(this.getContext());
        // The view's context must be an Activity; any other Context fails here with a
        // ClassCastException.
        bannerView.setAdInfo(ad, (Activity)this.getContext());
        bannerView.setAdViewListener(new AdViewListener() {
            //BANNER
            @Override
            public void onReceivedAd(String adInfoId, AdView adview) {
                Log.d("ADMIXER","[B_ADMIXER] onReceiveAd ");
                bGotAd = true;
                gotAd();
            }

            @Override
            public void onFailedToReceiveAd(int errorCode, String description, AdView adview) {
                // A failure also sets bGotAd, so the three-second check in query() returns early
                // instead of calling failed() a second time.
                bGotAd = true;
                failed();
            }

            @Override
            public void onClickedAd(String adInfoId, AdView adview) {
            }
        });

        // Set 1. background color
        bannerView.setBackgroundColor(Color.BLACK);
        // Set 2. dynamic effect
        bannerView.setAdAnimation(com.admixer.ads.AdView.AdAnimation.LeftSlide);

        // Full parent width, with height wrapping the banner's content.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        bannerView.setLayoutParams(rp);
        this.addView(bannerView);

        //// </BANNER : create a programmatically>
    }

    @Override
    public void query()
    {
        // Cleared before the request so that a result from an earlier query can't suppress this
        // query's timeout.
        bGotAd = false;

        // clearAdView leaves bannerView null; rebuild it, re-running AdMixer setup, before
        // querying.
        if(bannerView == null) {
            initAdmixerView();
        }

        queryAd();
        bannerView.onResume();

        // report failure if no ad arrived within 3 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // new Handler() binds to the calling thread's Looper, so query() must run on a
                // Looper thread. If neither callback fired within 3000 ms, the banner is paused
                // and failure is reported.
                if(bGotAd) {
                    //got ad already
                    return;
                }

                // The banner may have been nulled by clearAdView or onDestroy before the timer
                // fires.
                if(bannerView != null) {
                    bannerView.onPause();
                }

                failed();
            }
        }, 3 * 1000);
    }

    /**
     * Detaches and drops the banner so that the next query() builds a fresh one.
     */
    @Override
    public void clearAdView() {
        if(bannerView != null){
            removeView(bannerView);
            bannerView = null;
        }
        super.clearAdView();
    }

    @Override
    public void onResume() {
        if(bannerView != null){
            bannerView.onResume();
        }
        super.onResume();
    }


    @Override
    public void onPause() {
        if(bannerView != null){
            bannerView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unlike clearAdView, this only drops the reference and doesn't remove the view from the
        // layout.
        if(bannerView != null){
            bannerView = null;
        }
        super.onDestroy();
    }
}
