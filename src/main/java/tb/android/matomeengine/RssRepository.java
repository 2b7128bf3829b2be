/*
 * Keeps article lists in one file per day, named by the app name followed by the day as yyyyMMdd,
 * using AndroidFileWriter and AndroidFileReader. replaceWith overwrites today's file and add
 * appends to it. get reads either today's file or a given day's file and always returns a list.
 */
package tb.android.matomeengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tb.android.multirowcustom.RssArticleData;
import tb.android.z.gpfw.AndroidFileReader;
import tb.android.z.gpfw.AndroidFileWriter;

public class RssRepository {
	private final static String TAG = RssRepository.class.getCanonicalName();
	private static RssRepository mInstance;
	private AndroidFileWriter<List<RssArticleData>> mWriter;
	private AndroidFileReader<List<RssArticleData>> mReader;
	private Context mContext;
	protected String repositoryNameBase;
	
	/**
	 * Lazily creates one shared instance with the first context passed, and later contexts are
	 * ignored; the public constructor still allows separate instances.
	 */
	public static synchronized RssRepository getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new RssRepository(context);
		}
		return mInstance;
	}
	
	public RssRepository(Context context) {
		this.mContext = context;
		this.repositoryNameBase = context.getString(R.string.app_name);
	}
	
	@SuppressLint("SimpleDateFormat")
	public void replaceWith(List<RssArticleData> rssList) {
		// An empty list leaves the existing file untouched.
		if (rssList.size() != 0) {
			// The day comes from the device's default time zone, so the file name changes at local
			// midnight.
			DateFormat df = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date();
			String today = df.format(date);
			// The writer is created once and renamed on later calls, so writes after midnight go
			// to the new day's file.
			if (mWriter == null) {
				mWriter = new AndroidFileWriter<List<RssArticleData>>(mContext,
						repositoryNameBase + today);
			} else {
				mWriter.setSaveDataName(repositoryNameBase + today);
			}
			mWriter.write(rssList);
		}
	}
	
	public void add(List<RssArticleData> rssList) {
		// Reads today's file, appends the new articles and writes everything back; duplicates are
		// not filtered.
		List<RssArticleData> originalData = this.get();
		originalData.addAll(rssList);
		this.replaceWith(originalData);
	}
	
	
	@SuppressLint("SimpleDateFormat")
	public List<RssArticleData> get() {
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		String today = df.format(date);
		return getFromFile(repositoryNameBase + today);
	}
	
	public List<RssArticleData> get(String yyyyMMdd) {
		return getFromFile(repositoryNameBase + yyyyMMdd);
	}
	
	private List<RssArticleData> getFromFile(String fileName) {
		List<RssArticleData> data;
		if (mReader == null) {
			mReader = new AndroidFileReader<List<RssArticleData>>(mContext);
		}
		data = mReader.read(fileName);
		// When the reader returns null, an empty list is returned instead, so callers never
		// receive null.
		if (data == null) {
			Log.d(TAG, "data is null");
			data = new ArrayList<RssArticleData>();
		} else {
			Log.d(TAG, "data size : " + data.size());
		}
		return data;
	}


}
