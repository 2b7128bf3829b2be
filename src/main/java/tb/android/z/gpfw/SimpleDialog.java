package tb.android.z.gpfw;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;

/**
 * DialogFragment needs API 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SimpleDialog extends DialogFragment{

	Dialog mDialogToShow;

	public SimpleDialog (){
	}

	public SimpleDialog (Dialog dialogToShow){
		mDialogToShow = dialogToShow;
	}

	/**
	 * The dialog can't be kept when the system recreates this fragment, so the new one closes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(mDialogToShow == null){
			setShowsDialog(false);
			dismiss();
		}
	}

	/**
	 * Returns the same Dialog instance each time it is called.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		return mDialogToShow;
	}
}
