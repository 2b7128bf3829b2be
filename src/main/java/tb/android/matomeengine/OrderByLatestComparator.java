package tb.android.matomeengine;

import java.util.Comparator;

import tb.android.multirowcustom.RssArticleData;

public class OrderByLatestComparator implements Comparator<RssArticleData> {
	@Override
	public int compare(RssArticleData lhs, RssArticleData rhs) {
		// A null item or date sorts first, and two of them are equal.
		if (lhs == null || lhs.getDate() == null) return (rhs == null || rhs.getDate() == null) ? 0 : -1;
		if (rhs == null || rhs.getDate() == null) return 1;
		//最新順に並べたいのでdateはrhsを優先して比較する
		return rhs.getDate().compareTo(lhs.getDate());
	}
}
