/*
 * Shows RSS articles in a swipe-to-refresh multi-row list backed by an ArticleAdapter, and leaves
 * the loading to an RssLoader supplied from outside. The loader runs once when the activity is
 * created and again on each swipe refresh. Whenever the fragment pauses, the loader's collected
 * articles are written to its repository. setRssLoader therefore has to be called before
 * onActivityCreated for the first load to happen.
 */
package tb.android.matomeengine;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tb.android.multirow.MultiRowViewFragment;
import tb.android.multirowcustom.RssArticleData;

public class RssListViewFragment extends MultiRowViewFragment<RssArticleData> {
    public final static String TAG =
            RssListViewFragment.class.getCanonicalName();
    /**
     * Null until setRssLoader is called; each use below checks it, so without a loader nothing is
     * loaded or saved here.
     */
    private RssLoader mRssLoader;
    public boolean isOfflineMode;

    public void setRssLoader(RssLoader rssLoader) {
        this.mRssLoader = rssLoader;
    }

    public RssListViewFragment() {
        super();
        this.refreshListener = new RssItemRefreshListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A new empty list and a new adapter are built each time the view is created, so rows from
        // an earlier view are not reused.
        rowList = new ArrayList<RssArticleData>();
        adapter = new ArticleAdapter(this.getActivity(),
                R.layout.multirow, rowList);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        this.resultListClickListener = new MultiRowItemClickListener(
                this.getFragmentManager(),
            TAG, this);
        super.onResume();
        Log.d(TAG, "onResume called");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read from the default shared preferences under offline_mode, false when the key is
        // unset.
        isOfflineMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("offline_mode", false);
        if (mRssLoader != null) {
            mRssLoader.load();
        }
    }

    @Override
    public void onPause() {
        // Saves only when a loader, its repository and its article list all exist; replaceWith
        // itself also skips an empty list.
        if (mRssLoader != null && mRssLoader.mRssRepository != null &&
                mRssLoader.rssData != null) {
            mRssLoader.mRssRepository.replaceWith(mRssLoader.rssData);
        }
        Log.d(TAG, "onPause called");
        super.onPause();
    }

    private class RssItemRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            if (mRssLoader != null) {
                mRssLoader.load();
            }
            // The spinner is switched off right after load returns, whatever load did.
            refreshView.setRefreshing(false);
        }

    }
}
