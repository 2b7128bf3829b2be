/*
 * Reads one object back from a file in the app's private storage by Java deserialization and casts
 * it to T. Any failure, including a missing file or an unreadable stream, is logged and returns
 * null.
 */
package tb.android.z.gpfw;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class AndroidFileReader<T> {

	private Context caller;

	public AndroidFileReader( Context context ) {
		this.caller = context;
	}

	@SuppressWarnings("unchecked")
	public T read(String dataName) {
		T gotData = null;
		Log.d("AndroidFileReader", "read file: " + dataName  );
		try (FileInputStream fis = caller.openFileInput(dataName);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			// The cast to T is unchecked because of erasure, so a stored object of another type
			// fails only later, where the caller uses it as T.
			gotData = (T) ois.readObject();
		} catch (Exception err) {
			Log.d("ERROR", "Reading Error");
			err.printStackTrace();
			gotData = null;
		}
		return gotData;
	}
}
