/*
 * Stand-in for nend's banner view (an ad service, not rebuilt here): an empty view that takes no
 * space. With no ad service to ask, loadAd reports to the listener that no ad came.
 */
package net.nend.android;

import android.content.Context;
import android.view.View;

public class NendAdView extends View {
    private NendAdListener mListener;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
    }

    public void setListener(NendAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        if (mListener != null) {
            mListener.onFailedToReceiveAd(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
