/*
 * Shows the saved favourite articles as a list and lets the user delete them. onResume reads the
 * favourites file into favList and copies each row into the adapter as an article; onPause writes
 * favList back to the same file. A long press turns one row's image into a red remove button, and
 * tapping it takes the item out of both the adapter and favList, so the deletion is saved on the
 * next pause.
 */
package tb.android.matomeengine;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import tb.android.linktracer.engine.LinkTracedFragment;
import tb.android.multirow.MultiRowViewFragment;
import tb.android.multirowcustom.RssArticleData;
import tb.android.z.gpfw.AndroidFileReader;
import tb.android.z.gpfw.AndroidFileWriter;
import tb.android.z.gpfw.save.Row;

public class FavListFragment extends MultiRowViewFragment<RssArticleData> {
	public static final String TAG = FavListFragment.class.getCanonicalName();
	/**
	 * Must stay in the same order as the adapter, because deletion uses one position for both.
	 */
	private List<Row<String>> favList;
	private AndroidFileReader<List<Row<String>>> favReader;
	private AndroidFileWriter<List<Row<String>>> writer;

	@Override
	public void onResume() {
		if(this.favReader == null) {
			this.favReader = new AndroidFileReader<List<Row<String>>>(this.getActivity());
		}
		// A null result leaves the adapter as it was, as does an empty list.
		this.favList = favReader.read(LinkTracedFragment.SHARED_PREF_FAV);

		Log.d(TAG, "favList " + favList + ", size : " + (favList != null ? favList.size() : 0));
		if(favList != null && favList.size() != 0) {
			moveFavListToViewList();
		}
		
		// Listeners are set before super.onResume; a tap opens the article through
		// MultiRowItemClickListener with this fragment's tag as the back-stack name.
		this.resultListClickListener = new MultiRowItemClickListener(this.getFragmentManager(), TAG, this);
		this.resultList.setOnItemLongClickListener(new ItemDeleteAction());
		super.onResume();
	}

	/**
	 * Clears the adapter first so a repeated resume does not list the favourites twice; title,
	 * subtitle and date are copied across and the Row data becomes the URL.
	 */
	private void moveFavListToViewList() {
		adapter.clear();
		for(Row<String> favData: favList) {
			Log.d(TAG, favData.toString());
			RssArticleData row = new RssArticleData();
			row.setTitle(favData.getTitle());
			row.setSubtitle(favData.getSubtitle());
			row.setDate(favData.getDate());
			row.setUrl(favData.getData());
			adapter.add(row);
		}
	}

	@Override
	public void onPause() {
		if(this.writer == null) {
			this.writer = new AndroidFileWriter<List<Row<String>>>(this.getActivity(),
					LinkTracedFragment.SHARED_PREF_FAV);
		}
		// The list is saved on every pause, and the file is read back only to log both sizes.
		this.writer.write(favList);
		List<Row<String>> savedList = favReader.read(LinkTracedFragment.SHARED_PREF_FAV);
		Log.d(TAG, "favList#size: " + (favList != null ? favList.size() : 0)
				+ "favReader#read#size: " + (savedList != null ? savedList.size() : 0));
		super.onPause();
	}
	
	/**
	 * Turns a long-pressed row into a delete control by reusing its rowImage view.
	 */
	public class ItemDeleteAction implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(
				final AdapterView<?> parent, 
				View view, 
				final int position,
				long id) {
			
			//other childviews hide delete button
			int cnt = resultList.getChildCount();
			// Every child row currently laid out has its image slot reset first, so at most one
			// remove button shows among them.
			for (int i = 0; i < cnt; i++) {
				View childView = resultList.getChildAt(i);
				ImageView itemToDelete = (ImageView) childView.findViewById(R.id.rowImage);
				if(itemToDelete != null) {
					itemToDelete.setBackgroundResource(0);
					itemToDelete.setImageResource(0);
					itemToDelete.setVisibility(View.INVISIBLE);
				}
			}
			ImageView image = (ImageView) view.findViewById(R.id.rowImage);
			image.setImageResource(R.drawable.ic_action_remove);
			image.setBackgroundResource(R.color.alert_red);
			image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item is looked up at click time through the captured position, and the
					// same index is removed from favList; a tap on row 2 drops adapter item 2 and
					// favList entry 2.
					RssArticleData dataToDelete = 
							(RssArticleData) parent.getItemAtPosition(position);
					adapter.remove(dataToDelete);
					adapter.notifyDataSetChanged();
					favList.remove(position);
				}
			});
			image.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.WRAP_CONTENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			image.setLayoutParams(params);
			((LinearLayout)image.getParent()).setOrientation(LinearLayout.HORIZONTAL);
			// Returning true consumes the long press, so no ordinary item click follows it.
			return true;
		}
	}
}
