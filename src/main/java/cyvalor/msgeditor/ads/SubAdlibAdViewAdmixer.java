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

/**
 * Adlib sub-view that hosts a single AdMixer banner and ends each query by calling gotAd() or
 * failed().
 */
public class SubAdlibAdViewAdmixer extends SubAdlibAdViewCore {

    protected AdView adView1;

    /**
     * Set on both success and failure, so the 3000 ms timer in query() stays silent once either
     * callback has run.
     */
    protected boolean bGotAd = false;
    protected static String admixerInterstitialID = "YOUR_ADMIXER_MEDIA_KEY";

    protected String mediaKey = "YOUR_ADMIXER_MEDIA_KEY";

    static final String adunitID_320x50				= "YOUR_ADMIXER_BANNER_ADUNIT_ID";
    static final String adunitID_320x480_fullscreen = "YOUR_ADMIXER_FULLSCREEN_ADUNIT_ID";

    static final ArrayList<String> adunits = new ArrayList<String>(
            Arrays.asList(
                    adunitID_320x50
                    , adunitID_320x480_fullscreen
            )
    );

    public SubAdlibAdViewAdmixer(Context context) {
        this(context, null);
    }

    public SubAdlibAdViewAdmixer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAdmixerView();
    }

    public void initAdmixerView() {
        //// <init admixer>
        Logger.setLogLevel(Logger.LogLevel.Verbose);
        // Runs on every init, including the re-init that query() does after clearAdView().
        AdMixer.registerAdapter("adfit","cyvalor.ads.AdMixerAdfitAdapter");
        AdMixer.init(getContext(), mediaKey, adunits);
        //// </init admixer>

        addBannerView();
    }

    void addBannerView() {
        //// <BANNER : create a programmatically>
        AdInfo ad = new AdInfo(adunitID_320x50);
        ad.setMaxRetryCountInSlot(-1);

        adView1 = new com.admixer.ads.AdView(this.getContext());
        // The cast requires this view's context to be an Activity; any other context throws
        // ClassCastException here.
        adView1.setAdInfo(ad, (Activity)this.getContext());
        adView1.setAdViewListener(new AdViewListener() {
            //BANNER
            @Override
            public void onReceivedAd(String adInfoId, AdView adview) {
                Log.d("ADMIXER","[B_ADMIXER] onReceiveAd ");
                bGotAd = true;
                gotAd();
            }

            @Override
            public void onFailedToReceiveAd(int errorCode, String description, AdView adview) {
                bGotAd = true;
                // Failure is reported here directly; the timer then sees bGotAd and does not call
                // failed() a second time.
                failed();
            }

            @Override
            public void onClickedAd(String arg0,  AdView adView) {
            }
        });

        // Set 1. background color
        adView1.setBackgroundColor(Color.BLACK);
        // Set 2. dynamic effect
        adView1.setAdAnimation(com.admixer.ads.AdView.AdAnimation.LeftSlide);

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        adView1.setLayoutParams(rp);
        this.addView(adView1);

        //// </BANNER : create a programmatically>
    }

    @Override
    public void query()
    {
        // Reset so the timeout judges only the request started by this call.
        bGotAd = false;

        // clearAdView() nulls the banner, so the next query builds a new one.
        if(adView1 == null) {
            initAdmixerView();
        }

        queryAd();
        adView1.onResume();

        // report failure if no ad arrived within 3 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Either callback arriving within 3000 ms suppresses this timeout report.
                if(bGotAd) {
                    //got ad already
                    return;
                }

                if(adView1 != null) {
                    adView1.onPause();
                }

                failed();
            }
        }, 3 * 1000);
    }

    @Override
    public void clearAdView() {
        if(adView1 != null){
            removeView(adView1);
            // Once null, onResume and onPause skip the banner and query() re-creates it.
            adView1 = null;
        }
        super.clearAdView();
    }

    @Override
    public void onResume() {
        if(adView1 != null){
            adView1.onResume();
        }
        super.onResume();
    }


    @Override
    public void onPause() {
        if(adView1 != null){
            adView1.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops the reference only; the view is not removed from this layout here.
        if(adView1 != null){
            adView1 = null;
        }
        super.onDestroy();
    }
}
