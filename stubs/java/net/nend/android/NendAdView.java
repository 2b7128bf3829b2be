/*
 * Stand-in for nend's banner view (an ad service, not rebuilt here): a plain, empty view. With no
 * ad service to ask, loadAd reports to the listener that no ad came.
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
}
