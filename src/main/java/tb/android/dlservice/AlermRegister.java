package tb.android.dlservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules jobs for a service with AlarmManager. Every job goes through one PendingIntent, with
 * the job's name under JOB, so a job scheduled replaces the one before.
 */
public class AlermRegister {
    public static final String JOB = "job";
    private static AlermRegister mInstance;
    private Context mContext;

    public static synchronized AlermRegister getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AlermRegister(context.getApplicationContext());
        }
        return mInstance;
    }

    private AlermRegister(Context context) {
        this.mContext = context;
    }

    /**
     * Starts the service with the job first after delay hours, then every interval hours.
     */
    public void scheduleJob(String job, int delay, int interval, Class<?> service) {
        Intent intent = new Intent(mContext, service).putExtra(JOB, job);
        PendingIntent operation = PendingIntent.getService(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + delay * AlarmManager.INTERVAL_HOUR,
                interval * AlarmManager.INTERVAL_HOUR, operation);
    }
}
