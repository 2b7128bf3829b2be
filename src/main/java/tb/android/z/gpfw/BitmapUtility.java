/*
 * Downloads the content at an image URL into a byte array through StreamUtility; an IOException
 * while reading is printed and yields null.
 */
package tb.android.z.gpfw;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtility {

	/**
	 * 画像URLの内容をダウンロードしてバイト列で返す。
	 * @param imgsrc
	 * @return
	 */
	public static byte[] getImgBytes( String imgsrc ){
		InputStream instrm = StreamUtility.getUrlStream( imgsrc );
		byte[] imgbytes = null;

		try {
			imgbytes = StreamUtility.convertToByteArray( instrm );
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imgbytes;
	}
}
