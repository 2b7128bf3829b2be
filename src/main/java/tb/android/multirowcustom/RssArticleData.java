/*
 * A Row for an RSS article that also carries the article URL, a thumbnail URL and the thumbnail's
 * downloaded bytes. showImg draws from the cached bytes when they decode. Otherwise loadImg
 * downloads them on a new thread, and the result is posted back through the given Handler to an
 * ImageViewer. The custom serialization hooks keep imgbyte, so a restored article can show its
 * thumbnail without downloading it again.
 */
package tb.android.multirowcustom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import tb.android.multirow.Row;
import tb.android.z.gpfw.BitmapUtility;

public class RssArticleData extends Row  implements Serializable{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	private byte[] imgbyte;
	private String url; /* ブラウザで記事を開くための記事URL */
	private String imgUrl; /* 記事のサムネイルURL */

	public void setUrl( String url ){
		this.url = url;
	}

	public String getUrl(){
		// A null URL is returned as an empty string, so callers never receive null.
		return (url != null ? url : "");
	}

	public void setImgUrl( String imgUrl ){
		this.imgUrl = imgUrl;
	}

	public void loadImg(){
		// The download happens at most once: it is skipped when bytes are already held or when no
		// thumbnail URL is set.
		if( imgbyte == null && imgUrl != null ){
			// ネットワーク接続処理を行い、画像を取得する。
			try {
				Log.e("", "load image from web. " + imgbyte + ", "+  imgUrl);
				imgbyte = BitmapUtility.getImgBytes( imgUrl );
			} catch ( RuntimeException e) {
				Log.e("", "loadImg " + imgbyte + ", imgUrl: "+ imgUrl );
			}
		}
	}

	public interface ImageViewer{
		public void load( Bitmap bmp );
	}
	/**
	 * Decodes the cached bytes on every call and scales them to exactly imgWidth by imgHeight
	 * without filtering, ignoring the aspect ratio. It returns null when there are no bytes or
	 * when they fail to decode.
	 */
	public Bitmap getImg( int imgWidth, int imgHeight){
		Bitmap bmp = null;
		if( imgbyte != null ){
			bmp = BitmapFactory.decodeByteArray( imgbyte, 0, imgbyte.length );
			if( bmp != null ){
				// 画像生成成功の場合は、指定サイズに変更する
				bmp = Bitmap.createScaledBitmap(bmp, imgWidth, imgHeight, false);
			}
		}
		return bmp;
	}

	private void writeObject( ObjectOutputStream s )
			throws IOException{
		s.defaultWriteObject();
		// Written after the default fields; readObject reads in the same order.
		s.writeObject( imgbyte );

		Log.e("", "imgbyte: "+imgbyte);
	}

	private void readObject( ObjectInputStream s )
			throws IOException, ClassNotFoundException{
		s.defaultReadObject();
		imgbyte = (byte[]) s.readObject();
		Log.e("", "imgbyte: "+imgbyte);
	}

	/**
	 *
	 * @param viewer
	 * @param handler
	 * @param bmp_w リサイズ後の画像横幅
	 * @param bmp_h リサイズ後の画像縦幅
	 */
	public void showImg( final ImageViewer viewer, final Handler handler, final int bmp_w, final int bmp_h ){
		/*
			 * 画像位置まだ読み込んでいなければ、ここで読み込む。
			 * 読み込みには時間がかかるので、非同期処理すべき。
			 * 停止すると、ListViewのスクロールが重くなってしまう。
			 *
			 */
		Bitmap bmp = getImg( bmp_w, bmp_h );
		// Runs when the bytes are missing or fail to decode and a URL exists. If the bytes exist
		// but don't decode, loadImg does nothing, and the viewer is not called.
		if( bmp == null && imgUrl != null ){
			Thread t = new Thread(){
				public void run(){
					loadImg();
					// Posting to the handler runs the decode and the viewer callback on the
					// handler's thread, so the viewer can touch views owned by that thread.
					handler.post( new Runnable() {
						public void run() {
							Log.e("", "run is called " + imgUrl + ", imgbyte "+ imgbyte );
							Bitmap bmp = getImg( bmp_w, bmp_h );
							if( bmp != null ){
								viewer.load( bmp );
							}
						}
					});
				}
			};
			t.start();
		} else{
			// Here the viewer may receive null, when there is no image and no URL.
			viewer.load( bmp );
		}
	}
}
