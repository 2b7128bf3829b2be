/*
 * Saves one object by Java serialization into a named file in the app's private storage and
 * reports success as a boolean. AndroidFileReader reads it back given the same name.
 */
package tb.android.z.gpfw;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class AndroidFileWriter<T> {

	private Context caller;
	/**
	 * Used when the one-argument constructor is chosen; setSaveDataName can change the target
	 * between writes.
	 */
	private String saveDataName="defaultSave.sav";

	@Deprecated
	public AndroidFileWriter( Context context ){
		this.caller = context;
	}

	public AndroidFileWriter( Context context, String saveDataName ){
		this.caller = context;
		this.saveDataName = saveDataName;
	}

	public void setSaveDataName( String name ){
		this.saveDataName = name;
	}

	public boolean write( T data ){
		boolean status = false;
		Log.d("AndroidFileWriter", "write file: "+saveDataName  );
		// MODE_PRIVATE replaces any existing file rather than appending to it, and any exception,
		// such as a non-serializable object, leaves the result false.
		try (FileOutputStream fos = caller.openFileOutput(saveDataName,
					Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {

			oos.writeObject(data);

			oos.close();
			// True only after the write and the close both finish without an exception.
			status = true;
		} catch (Exception err) {
			Log.d("AndroidFileWriter", "Write Error: " + saveDataName);
			err.printStackTrace();
		}
		return status;
	}
}
