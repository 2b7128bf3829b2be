/*
 * Binds each Row in a list to a row view inflated from the given layout, filling its title,
 * subtitle and date text views. mDataList holds the same list reference handed to ArrayAdapter, so
 * adds and clears made through the adapter are seen in it too.
 */
package tb.android.multirow;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import tb.android.matomeengine.R;

/**
 * アダプタとは、どのViewにどの値を与えるか、のクラス。
 * 例えば、どのデータを与えるか、また値によって描画方法を変えるか。
 * またリスト等に使う場合は、テンプレートを変更することによって描画方法を変更する。
 * このクラスは行単位のデータ(Row)を扱う。
 */
public class MultiRowAdapter<T extends Row> extends ArrayAdapter<T> {

	protected Context parentContext;
	private int resourceId;
	protected List<T> mDataList;

	private static final String TAG = MultiRowAdapter.class.getCanonicalName();

	/**
	 * このアダプタが使うリソースと、持つリストを設定する。
	 *
	 * @param context
	 * @param resource
	 * @param objects
	 */
	public MultiRowAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		this.parentContext = context;
		this.resourceId = resource;
		mDataList = objects;
	}

	/**
	 * 指定位置の行の情報を行のViewに設定して返す
	 */
	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled convertView is reused as is; a new view is inflated from resourceId, with no
		// parent, only when none is given.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate( resourceId, null);
		}
		//リストの行から、現在位置の行情報を取得
		Row item = super.getItem( position);

		// A null item leaves the view showing whatever text it last held, which for a recycled
		// view is another row's data.
		if( item != null ){
			//行に必要な情報を取得
			TextView tv_title = (TextView)view.findViewById( R.id.row_title);
			TextView tv_subtitle = (TextView)view.findViewById( R.id.row_subtitle);
			TextView tv_date= (TextView)view.findViewById( R.id.row_date);

			//行に必要な情報を設定
			tv_title.setText( item.title );
			tv_subtitle.setText( item.subtitle );
			tv_date.setText( item.date);
			Log.d(TAG, "title: "+item.title + ", date: " + item.date );

			// The text views are made non-clickable and non-focusable so that taps reach the
			// list's item click listener instead of being taken by the child views.
			tv_title.setClickable( false );
			tv_title.setFocusable( false );
			tv_subtitle.setClickable( false );
			tv_subtitle.setFocusable( false );
			tv_date.setClickable( false );
			tv_date.setFocusable( false );
		}

		return view;
	}

}
