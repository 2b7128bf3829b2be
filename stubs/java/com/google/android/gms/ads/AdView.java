/*
 * Stand-in for AdMob's banner view (an ad service, not rebuilt here): an empty view that keeps the
 * banner's space. With no ad service to ask, loadAd shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize mAdSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void resume() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(mAdSize == null ? 0 : Math.round(mAdSize.width * density),
                mAdSize == null ? 0 : Math.round(mAdSize.height * density));
    }
}
