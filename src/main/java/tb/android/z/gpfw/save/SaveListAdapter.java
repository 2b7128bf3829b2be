/*
 * Binds a list of rows to list item views, writing each row's title, subtitle and date into three
 * text views of the given layout. It works on the very list object handed to its constructor,
 * which is also passed to ArrayAdapter. An owner that changes that list then only has to call
 * notifyDataSetChanged for the view to refresh.
 */
package tb.android.z.gpfw.save;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import tb.android.util.gpfw.R;

public class SaveListAdapter<T extends Serializable> extends ArrayAdapter<Row<T>> {

    /**
     * Same list object the caller owns; it is not copied.
     */
    List<Row<T>> dataList;
    Context parentContext;
    private int resourceId;

    public SaveListAdapter(Context context, int resourceId,
            List<Row<T>> objects) {
        super(context, resourceId, objects);
        this.dataList = objects;
        this.parentContext = context;
        this.resourceId = resourceId;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Row<T> getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // inflate
            LayoutInflater inflater = (LayoutInflater)this.parentContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, null);
        }

        //データセット
        Row<T> data = dataList.get(position);
        // A null entry leaves a recycled view showing its previous row's text.
        if(data != null){
            TextView title = (TextView)convertView.findViewById(R.id.row_title);
            TextView subtitle = (TextView)convertView.findViewById(R.id.row_subtitle);
            TextView date = (TextView)convertView.findViewById(R.id.row_date);

            title.setText(data.title);
            subtitle.setText(data.subtitle);
            date.setText(data.date);

            // Non-clickable, non-focusable text views leave touch and focus to the list item, so
            // item clicks reach the list's listener.
            title.setClickable(false);
            title.setFocusable(false);
            subtitle.setClickable(false);
            subtitle.setFocusable(false);
            date.setClickable(false);
            date.setFocusable(false);
        }
        return convertView;
    }

    @Override
    public void add(Row<T> data) {
        dataList.add(data);
        super.notifyDataSetChanged();
    }
}
