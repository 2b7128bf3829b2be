package tb.android.z.gpfw;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * DialogFragment needs API 11.
 */
@TargetApi(11)
public class SimpleDialog extends DialogFragment{

	Dialog mDialogToShow;

	public SimpleDialog (Dialog dialogToShow){
		mDialogToShow = dialogToShow;
	}

	/**
	 * Returns the same Dialog instance each time it is called.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstatnceState){
		return mDialogToShow;
	}
}
