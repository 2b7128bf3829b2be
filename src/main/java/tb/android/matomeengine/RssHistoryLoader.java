/*
 * Shows stored articles for a day the user picks. load opens a date picker set to today; when a
 * date is set it becomes a yyyyMMdd number, and the repository is asked for that day and then for
 * earlier days in turn until one has articles or the try budget runs out. The first non-empty day
 * replaces the list, with a toast when it is not the chosen day, and the fragment is then shown.
 */
package tb.android.matomeengine;

import android.app.DatePickerDialog;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import tb.android.multirowcustom.RssArticleData;

public class RssHistoryLoader extends RssLoader {
	protected static final String TAG = RssHistoryLoader.class.getCanonicalName();
	/**
	 * Number of repository lookups before giving up; skipped day ranges do not count against it.
	 */
	private static final int MAX_TRY = 100;
	public RssHistoryLoader(RssListViewFragment multiRowViewFragment) {
		super(multiRowViewFragment);
	}

	@Override
	public void load() {
		if(mRssRepository == null) {
			mRssRepository = RssRepository.getInstance(rssListFragment.getActivity());
		}
		
		DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(
            		DatePicker view,
            		int year,
                    int monthOfYear,
                    int dayOfMonth) {
                String dateStr = formatDate(year, monthOfYear, dayOfMonth);
                Log.d(TAG, "selected date is " + dateStr);
                int dateInt = Integer.parseInt(dateStr);
                List<RssArticleData> historyData = null;
                RssListViewFragment f = rssListFragment;
                int dateLimit = 0;
                // dateLimit grows by exactly as much as i jumps, so the loop makes at most MAX_TRY
                // lookups whatever ranges are skipped.
                for(int i = 0; i < dateLimit + MAX_TRY; i++) {
                	// A day field of 00 means the count ran past day 1; for example a key ending
                	// 0300 gets 69 more subtracted and becomes one ending 0231.
                	if((dateInt - i) % 100 == 0) {
                		// 1月の00日は前年の12月まで飛ばす
                		if((dateInt - i) % 10000 == 100) {
                			// For month 01 day 00 the extra 8800 plus the 69 below make 8869, so a
                			// key ending 0100 moves to 1231 of the year before.
                			i += (10000 - 1200);
                			dateLimit += (10000 - 1200);
                		}
                		//日が00になったら前月の31日まで飛ばす
                		i += (100 - 31);
                		dateLimit += (100 - 31);
                	}
	                historyData = mRssRepository.get(Integer.toString(dateInt - i));
					// An empty list means nothing is stored for that key, and the search goes one
					// day further back.
					if(historyData.size() != 0) {
						f.replaceData(historyData);
						// i of 0 means the chosen day itself matched, so no toast is shown;
						// otherwise the toast names the day actually shown.
						if(i != 0) {
							StringBuilder msg = new StringBuilder();
							msg.append(f.getString(R.string.not_found_prefix))
								.append(dateInt - i)
								.append(f.getString(R.string.not_found_suffix));
							Toast.makeText(f.getActivity(),
								msg.toString(),
								Toast.LENGTH_SHORT).show();
						}
						break;
					}
                }
                if(historyData.size() == 0) {
					Toast.makeText(f.getActivity(),
							f.getString(R.string.not_found),
							Toast.LENGTH_SHORT).show();
                }
                // The fragment is shown whether or not anything was found.
                f.getFragmentManager()
					.beginTransaction()
					.show(f)
					.commit();
            }

			// DatePicker months start at 0, hence the +1; month and day are padded to two digits,
			// so month index 2 and day 5 append 03 and 05 after the year.
			private String formatDate(int year, int monthOfYear, int dayOfMonth) {
				int month = monthOfYear + 1;
                StringBuilder yyyyMMdd = new StringBuilder();
                yyyyMMdd.append(year);
				if(month < 10) yyyyMMdd.append(0);
				yyyyMMdd.append(month);
				if(dayOfMonth < 10) yyyyMMdd.append(0);
				yyyyMMdd.append(dayOfMonth);
				return yyyyMMdd.toString();
			}
        };

        // Calendar.MONTH is also zero-based, which matches what DatePickerDialog expects.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        
        DatePickerDialog datePicker = new DatePickerDialog(
        		rssListFragment.getActivity(),
        		callBack,
        		year,
        		month, 
        		day);
        datePicker.show();
	}

}
