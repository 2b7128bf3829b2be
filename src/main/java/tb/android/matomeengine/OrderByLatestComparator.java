package tb.android.matomeengine;

import java.util.Comparator;

import tb.android.multirowcustom.RssArticleData;

public class OrderByLatestComparator implements Comparator<RssArticleData> {
	@Override
	public int compare(RssArticleData lhs, RssArticleData rhs) {
		// A null item or date on the left sorts first. Failing that, a null on the right sorts the
		// left first.
		if (lhs == null || lhs.getDate() == null) return -1;
		if (rhs == null || rhs.getDate() == null) return 1;
		//最新順に並べたいのでdateはrhsを優先して比較する
		int result = rhs.getDate().compareTo(lhs.getDate());
		return result;
	}
}
