/*
 * Opens a tapped RSS article in a new link-tracing web view fragment. Clicks on items that are not
 * RSS articles are ignored. For an article, the title is published in TweetAds.articleTitle, the
 * URL is handed over directly or as the INIT_URL argument, and the fragment is added over the
 * container and pushed on the back stack under the caller's tag.
 */
package tb.android.matomeengine;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import tb.android.linktracer.engine.LinkTracedFragment;
import tb.android.linktracer.engine.TweetAds;
import tb.android.multirowcustom.RssArticleData;

public class MultiRowItemClickListener implements AdapterView.OnItemClickListener {
	private static final String TAG = MultiRowItemClickListener.class
			.getCanonicalName();

	/**
	 * Serves as the log tag, the back-stack name and the fragment tag.
	 */
	private String mTag;

	private FragmentManager mFragmentManager;

	private Fragment caller;

	public MultiRowItemClickListener(FragmentManager fragmentManager,
			String tag, Fragment callerFragment) {
		this.mFragmentManager = fragmentManager;
		this.mTag = tag;
		this.caller = callerFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(this.mTag, "onItemClick position: " + position);
		Object clickedItem = parent.getAdapter().getItem(position);
		if (clickedItem instanceof RssArticleData) {
			final RssArticleData rssData = (RssArticleData) clickedItem;
			String url = rssData.getUrl();

			final LinkTracedFragment customWebViewFragment = new LinkTracedFragment();

			TweetAds.articleTitle = rssData.getTitle();
			// Runs queued transactions first so the lookup below sees the manager's current state.
			this.mFragmentManager.executePendingTransactions();
			if (this.mFragmentManager.findFragmentById(customWebViewFragment.getId()) != null) {

				customWebViewFragment.loadUrl(url);

			} else {
				Bundle bundle = new Bundle();
				bundle.putString(LinkTracedFragment.INIT_URL, url);
				// Arguments have to be set before the fragment is added, which the commit below
				// does.
				customWebViewFragment.setArguments(bundle);
			}

			// add rather than replace keeps the list fragment underneath, and back pops the web
			// view off.
			this.mFragmentManager
					.beginTransaction()
					.addToBackStack(this.mTag)
					.add(R.id.container, customWebViewFragment,
							this.mTag)
					.commit();
		}
	}
}
