/*
 * Adapts a list of RSS articles to multi-row list rows and fills each row's image slot with a
 * thumbnail sized for the screen. The constructor picks the thumbnail size once from the display
 * size. getView lets the base adapter build the row, reads the offline and image preferences, and
 * then sets a ready bitmap, asks the article to load one later, or clears the image.
 */
package tb.android.matomeengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import tb.android.multirow.MultiRowAdapter;
import tb.android.multirowcustom.RssArticleData;
import tb.android.z.gpfw.DisplayUtility;

public class ArticleAdapter extends MultiRowAdapter<RssArticleData> {
	/**
	 * Thumbnail sizes in pixels, with width at index 0 and height at index 1; the tablet pair is
	 * used on larger displays.
	 */
	private static final int[] WIDTH_HEIGHT_FOR_TABLET = {160, 90};
	private static final int[] WIDTH_HEIGHT_FOR_MOBILE = {120, 70};
    /**
     * Points at one of the two constant arrays rather than a copy, so writing to it would change
     * the shared constant.
     */
    private int[] imgSize;
    private SharedPreferences sharedPref;
    
	public ArticleAdapter(Context parentContext, int resourceId,
			List<RssArticleData> dataList) {
		super(parentContext, resourceId, dataList);
		DisplayUtility dispUtil = new DisplayUtility();
		Point dispSize = dispUtil.getDispSize(parentContext);

		// Both sides must be at most 800 to get the mobile size; for example 720x1280 fails on y
		// and gets 160x90.
		if (dispSize.x <= 800 && dispSize.y <= 800) {
			imgSize = WIDTH_HEIGHT_FOR_MOBILE;
		} else {
			imgSize = WIDTH_HEIGHT_FOR_TABLET;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		final RssArticleData article = getItem(position);
		// The row's image view remembers its article, so a late bitmap for another one is dropped.
		v.findViewById(R.id.rowImage).setTag(article);
		
		// Preferences are fetched on the first row and reused, but both flags are read again on
		// every call, so a changed setting shows on the next bind.
		if(sharedPref == null) {
			sharedPref = PreferenceManager.getDefaultSharedPreferences(parentContext);
		}
		boolean isOffline = sharedPref.getBoolean("offline_mode", false);
		boolean isImgDisabled = sharedPref.getBoolean("disable_img", false);

		// Images are shown only when both flags are false; otherwise the slot is emptied below.
		if(!isOffline && !isImgDisabled) {
			
			// A null result means no bitmap is ready at this size and falls through to the
			// asynchronous branch.
			Bitmap img = article.getImg(imgSize[0],imgSize[1]);
			if (img != null) {
				ImageView imgHolder = (ImageView) v.findViewById(R.id.rowImage);
				imgHolder.setImageBitmap(img);
				((LinearLayout)imgHolder.getParent()).setOrientation(LinearLayout.HORIZONTAL);
			} else {
				final ImageView imgHolder = (ImageView) v.findViewById(R.id.rowImage);
				// No bitmap is available yet, so showImg is given a Handler made on this thread,
				// and load() sets the bitmap later. Until then a recycled view shows none.
				imgHolder.setImageBitmap(null);
				article.showImg(new RssArticleData.ImageViewer() {
							@Override
							public void load(Bitmap img) {
								// The tag is compared by reference, so only the exact article
								// object bound in this getView call matches.
								if (imgHolder.getTag() != article) return;
								imgHolder.setImageBitmap(img);
								((LinearLayout)imgHolder.getParent()).setOrientation(LinearLayout.HORIZONTAL);
							}
						}, new Handler(), imgSize[0], imgSize[1]);
			}
		
		} else {
			// As in the other branches, the parent layout is set horizontal, here with no bitmap.
			final ImageView imgHolder = (ImageView) v.findViewById(R.id.rowImage);
			imgHolder.setImageBitmap(null);
			((LinearLayout)imgHolder.getParent()).setOrientation(LinearLayout.HORIZONTAL);
		}		
		return v;
	}

}
