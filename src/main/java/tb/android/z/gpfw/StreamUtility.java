package tb.android.z.gpfw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class StreamUtility {

	/**
	 * Opens the URL's content. A URL that can't be opened throws a RuntimeException.
	 */
	public static InputStream getUrlStream( String url ){
		try {
			return new URL( url ).openStream();
		} catch (IOException e) {
			throw new RuntimeException( e );
		}
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] convertToByteArray( InputStream instrm ) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while( (len = instrm.read( buffer )) != -1 ){
				bytes.write( buffer, 0, len );
			}
			return bytes.toByteArray();
		} finally {
			instrm.close();
		}
	}
}
