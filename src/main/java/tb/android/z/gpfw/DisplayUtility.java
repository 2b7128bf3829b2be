package tb.android.z.gpfw;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtility {

	/**
	 * 画面の横幅、縦幅をPointクラスの変数xとyに格納する。
	 *
	 * @param context
	 * @return
	 */
	public Point getDispSize( Context context ){

		//横幅サイズ、縦幅サイズを取得
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();

		Point dispXY = new Point();

		// Display.getSize exists from API 13 (Android 3.2). Older versions use getWidth and
		// getHeight instead.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ){
			getDispSize( disp, dispXY );
		} else{
			dispXY.x = disp.getWidth();
			dispXY.y = disp.getHeight();

		}

		return dispXY;
	}

	/**
	 * Android 3.2以降のバージョンで使える方法で画面サイズを測る。
	 * TargetApi only silences lint, so this must be called only behind the SDK_INT check.
	 * @param disp
	 * @param dispXY
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void getDispSize( Display disp, Point dispXY ){
		disp.getSize(dispXY);
	}

}
