/*
 * A fragment that shows a swipe-to-refresh list of Row items through a MultiRowAdapter.
 * onCreateView inflates the layout and creates the backing list and adapter only if they are still
 * null, so a list or adapter supplied earlier is kept. onResume then attaches the adapter, the
 * click listener and the refresh listener to the views. The add, clear and replace methods change
 * the adapter and notify it, so they need the adapter to exist: after onCreateView, or after
 * setAdapter.
 */
package tb.android.multirow;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tb.android.matomeengine.R;

public class MultiRowViewFragment<T extends Row> extends Fragment {

	/**
	 * Set only by subclasses or same-package code; it is applied in onResume and only when
	 * non-null.
	 */
	protected AdapterView.OnItemClickListener resultListClickListener;
	protected SwipeRefreshLayout.OnRefreshListener refreshListener;
	protected ListView resultList;
	protected SwipeRefreshLayout refreshView;
	protected View mView;
	protected MultiRowAdapter<T> adapter;
	protected List<T> rowList;

	public static final String TAG = MultiRowViewFragment.class.getCanonicalName();

	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		Log.d(TAG, "onCreate called" );

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView called" );
		mView = inflater.inflate(R.layout.fragment_multirow_list, container, false);
		// The context menu is registered on the whole inflated root view, not on the list alone.
		registerForContextMenu(mView);
		if( rowList == null ){
			rowList = new ArrayList<T>();
		}
		if( adapter == null ){
			adapter = new MultiRowAdapter<T>( getActivity(), R.layout.multirow, rowList );
		}

		resultList = (ListView) mView.findViewById(R.id.multirow_listview);

		setHasOptionsMenu( true );

		return mView;
	}

	/**
	 * An adapter set after onResume is not attached to resultList until the next onResume.
	 */
	public void setAdapter( MultiRowAdapter<T> newadapter) {
		this.adapter = newadapter;
	}

	public void onResume(){
		super.onResume();
		if( resultListClickListener != null ){
			resultList.setOnItemClickListener( resultListClickListener );
		}
		resultList.setAdapter( adapter );

		 // The refresh view is looked up on every resume, so a refreshListener assigned later
		 // takes effect only at the next resume.
		 refreshView = (SwipeRefreshLayout) mView.findViewById(R.id.multirow_swipe_refresh);
		 if( refreshListener != null ){
			 refreshView.setOnRefreshListener( refreshListener );
		 }
	}

	public void addData( T data ){
		adapter.add( data );
		adapter.notifyDataSetChanged();
	}

	public void addDataList( List<T> rList ){
		adapter.addAll( rList );
		adapter.notifyDataSetChanged();
	}

	public void clearList() {
		adapter.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * The whole list is cleared and refilled from newData, with a change notification after each
	 * step.
	 */
	public void replaceData( List<T> newData ){
		adapter.clear();
		adapter.notifyDataSetChanged();
		adapter.addAll( newData );
		adapter.notifyDataSetChanged();
		Log.d(TAG, "Add to adapter. size:"+newData.size()+", adapter is "+adapter );
	}
}
