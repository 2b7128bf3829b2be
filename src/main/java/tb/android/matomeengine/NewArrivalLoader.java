/*
 * Loads the newest articles into the list fragment. In offline mode it shows what the repository
 * holds; otherwise it parses all configured RSS hosts with a parser task whose result goes to
 * NewArrivalReceiver. The receiver removes earlier retry hints. It then either sorts fresh
 * articles newest first, stores them and shows them, or, on an empty result, shows an error toast
 * and a swipe-to-reload hint and falls back to the repository.
 */
package tb.android.matomeengine;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tb.android.multirowcustom.RssArticleData;

public class NewArrivalLoader extends RssLoader {

	public NewArrivalLoader(RssListViewFragment multiRowViewFragment) {
		super(multiRowViewFragment);
		// Made once here, so every parser task from this loader reports to the same receiver and
		// its alertMsg list.
		dataReceiver = new NewArrivalReceiver();
	}

	@Override
	public void load() {
		if (this.rssListFragment.isOfflineMode) {
			this.loadFromCache();
		} else {
			RssParserTask parserTask = new RssParserTask(
					this.rssListFragment.getActivity(), dataReceiver);
			// The host array is fetched at each load, so a list set through overrideHostList is
			// used from the next load on.
			parserTask.execute(this.hostManager.getRssHosts());
		}
	}

	/**
	 * The repository is fetched on first use; its stored list is kept in rssData and shown as it
	 * is.
	 */
	private void loadFromCache() {
		if (this.mRssRepository == null) {
			this.mRssRepository = RssRepository.getInstance(this.rssListFragment.getActivity());
		}
		this.rssData = this.mRssRepository.get();
		this.rssListFragment.replaceData(rssData);
	}

	private class NewArrivalReceiver implements ArticleReceiver {
		/**
		 * Retry hints this receiver has added, kept so a later result can remove them.
		 */
		private List<View> alertMsg = new ArrayList<View>();
		@Override
		public void setArticles(List<RssArticleData> articles) {
			NewArrivalLoader.this.rssData = articles;
			NewArrivalLoader.this.mRssRepository =
					RssRepository.getInstance(NewArrivalLoader.this.rssListFragment.getActivity());
			View v = rssListFragment.getView();

			LinearLayout linearLayout = null;
			if(v instanceof LinearLayout) {
				linearLayout = ((LinearLayout)v);
				// Each stored hint is looked for among the root's direct children and removed if
				// it is still there.
				for(View viewToDelete: alertMsg) {
					for(int i = 0; i < linearLayout.getChildCount(); i++) {
						if(linearLayout.getChildAt(i).equals(viewToDelete)) {
							linearLayout.removeView(viewToDelete);
						}
					}
				}
			}
			
			if (articles == null || articles.size() == 0) {
				String errorMsg = NewArrivalLoader.this.rssListFragment.getResources().getString(
						R.string.network_error);
				Toast.makeText(NewArrivalLoader.this.rssListFragment.getActivity(),
						errorMsg,
						Toast.LENGTH_SHORT).show();
				
				// The hint goes in at index 0 so it sits first in the root, and it is added only
				// when online and the root is a LinearLayout.
				if(linearLayout != null && !NewArrivalLoader.this.rssListFragment.isOfflineMode) {
					TextView refreshMsg = new TextView(NewArrivalLoader.this.rssListFragment.getActivity());
					refreshMsg.setTextSize(20);
					refreshMsg.setText(NewArrivalLoader.this.rssListFragment.getResources().getString(R.string.swipe_to_reload));
					linearLayout.addView(refreshMsg, 0);
					alertMsg.add(refreshMsg);
					Log.d("", "v is " + v);
				} else {
		            Log.d("", "v is " + v);
				}
				NewArrivalLoader.this.loadFromCache();
			} else {
				
				// Sorting happens before storing, so the repository and the view hold the same
				// newest-first order.
				Collections.sort(articles, new OrderByLatestComparator());
				NewArrivalLoader.this.mRssRepository.replaceWith(articles);
				NewArrivalLoader.this.rssListFragment.replaceData(articles);
			}
		}
	}

}
