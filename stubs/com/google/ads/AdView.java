// Stand-in for the AdMob SDK's banner view, with no network and no ad service: the banner is a
// plain solid box of the banner's height, so that hiding and showing it can be seen. A request
// fails with INVALID_REQUEST when there is no ad unit id, else the ad is received.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {
    private final AdSize adSize;
    private final String adUnitId;
    private AdListener adListener;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize;
        this.adUnitId = adUnitId;
        setBackgroundColor(0xFF1E88E5);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This answers at once, on the calling thread, whereas AdMob's loadAd fetches the ad over the
     * network and answers later. With no listener set, nothing happens.
     */
    public void loadAd(AdRequest adRequest) {
        if (adListener == null) {
            return;
        }
        if (adUnitId == null || adUnitId.isEmpty()) {
            adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INVALID_REQUEST);
        } else {
            adListener.onReceiveAd(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(adSize.height * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public String toString() {
        return "AdView(" + adUnitId + ")";
    }
}
