/*
 * Lets the user store a row, received through the intent extra under KEY, into a list of saved
 * rows kept in a file. onCreate puts a fixed create-new row at index 0, appends the rows read from
 * the file, then requires the extra and shows the list. Tapping index 0 asks for a name and
 * appends a copy of the passed row. Tapping any other row asks for confirmation and then replaces
 * it with such a copy. onStop writes every row but index 0 back to the same file.
 */
package tb.android.z.gpfw.save;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tb.android.util.gpfw.R;
import tb.android.z.gpfw.AndroidFileReader;
import tb.android.z.gpfw.AndroidFileWriter;

public class SaveManager<T extends Serializable> extends FragmentActivity implements AdapterView.OnItemClickListener{

    public static final String KEY = "SAVE_DATA";
    /**
     * Used by both the reader and the writer, so saves are read back on the next start.
     */
    private static final String SAVE_FILE_NAME = "savemnged.mng";
    private SaveListAdapter<T> adapter;
    private ListView listView;
    /**
     * Index 0 is always the create-new row; saved rows follow from index 1.
     */
    private List<Row<T>> saveList;
    private AndroidFileReader<List<Row<T>>> reader;
    private AndroidFileWriter<List<Row<T>>> writer;
    private Row<T> passedData;

    public SaveManager() {
        this.saveList = new ArrayList<Row<T>>();
        this.passedData = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SaveManager", "onCreate");
        Intent intent = getIntent();
        this.reader = new AndroidFileReader<List<Row<T>>>(this);
        this.writer = new AndroidFileWriter<List<Row<T>>>(this, SAVE_FILE_NAME);
        this.listView = new ListView(this);
        // 新規作成用のRow
        this.saveList.add(this.createNewData());
        // セーブデータをロードする
        this.loadSaveData();
        // The extra is checked only after the list is built. instanceof is false for null too, so
        // a missing extra also throws.
        Serializable serializableExtra = intent.getSerializableExtra(KEY);
        if(!(serializableExtra instanceof Row<?>)) {
            throw new IllegalArgumentException("serializableExtra is " + serializableExtra);
        }
        // The cast is unchecked: only the Row class is tested, not the type of its payload.
        this.passedData = (Row<T>) serializableExtra;
        this.adapter = new SaveListAdapter<T>(this, R.layout.multirow, this.saveList);
        this.listView.setAdapter(this.adapter);
        this.listView.setClickable(false);
        this.listView.setFocusable(false);
        // Blocking descendant focus keeps the inflated row views from taking focus, so taps arrive
        // at onItemClick.
        this.listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.listView.setOnItemClickListener(this);
        setContentView(this.listView);
    }

    public void onStop() {
        // データをセーブ
        this.saveSaveData();
        super.onStop();
    }

    private void loadSaveData() {
        // A null result adds nothing, leaving only the create-new row.
        List<Row<T>> loadedData = this.reader.read(SAVE_FILE_NAME);
        if(loadedData != null) {
            this.saveList.addAll(loadedData);
        }
    }

    private void saveSaveData() {
        // Size 1 means only the create-new row exists, so nothing is written. With size 3,
        // subList(1, 3) writes the two saved rows.
        if(this.saveList.size() != 1) {
            // 0番目は新規作成行なので保存しない
            // A subList view isn't serializable: a copy is written
            this.writer.write(new ArrayList<Row<T>>(this.saveList.subList(1, this.saveList.size())));
        }
    }

    private Row<T> createNewData() {
        // 新規作成用のRowを返す
        Row<T> data = new Row<T>().setTitle(this.getResources().getString(R.string.create_new_data));
        return data;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Log.d("SaveManager Onclick", "position: " + position);
        // Position matches the index in saveList, since the adapter shows that list in order with
        // no header rows.
        if(position == 0){
            // 新規追加
            this.editData(passedData, position);
        } else {
            // 上書き
            final Row<T> dataToReplace = this.saveList.get(position);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(dataToReplace.getTitle());
            alertDialogBuilder.setMessage(this.getResources().getString(R.string.confirm_replace));
            alertDialogBuilder.setPositiveButton(this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    editData(passedData, position);
                }
            });
            alertDialogBuilder.setNegativeButton(this.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { }
            });
            alertDialogBuilder.setCancelable(true);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Asks for a name for a copy of the passed row. Only OK puts the copy in the list, with the name
     * and date set: added at the end for position 0, else in place of the row at position.
     */
    private void editData(final Row<T> data, final int position) {
        // Copying keeps the passed row unchanged across several saves; the payload reference is
        // shared, not copied.
        final Row<T> editedData = new Row<T>();
        editedData.setTitle(data.getTitle());
        editedData.setSubtitle(data.subtitle);
        editedData.setDate(data.date);
        editedData.setData(data.backData);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.enter_save_name));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(false);
        String dataTitle = data.getTitle();
        // The field starts with the current title when there is one.
        if(dataTitle != null) {input.setText(dataTitle);}
        builder.setView(input);
        builder.setPositiveButton(this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editedData.setTitle(input.getText().toString());
                Date nowDate = new Date();
                // The date is the current time in Date.toString form, set only when OK is pressed.
                editedData.setDate(nowDate.toString());
                if(position == 0) {
                    saveList.add(editedData);
                } else {
                    saveList.set(position, editedData);
                }
                // The adapter shares saveList, so notifying is all it takes to redraw; the change
                // reaches the file in onStop.
                adapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(this.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.show();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishing leads to onStop, which saves the list.
            this.finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
