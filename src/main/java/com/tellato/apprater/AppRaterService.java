package com.tellato.apprater;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

public class AppRaterService extends Service implements Settings {

    private static PrefsHelper prefs;
    private int counter;

    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Starts service. Gets all necessary data, and checks wheter to start notification or not (depends of popularity(gathered by AppRater))
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs         = new PrefsHelper("AppRater", getBaseContext());
        int arraySize = prefs.getValue("NotificationsArraySize", 0);
        // The counter defaults to the array size, so the first run starts with the first message.
        this.counter  = prefs.getValue("NotificationsCounter", arraySize);
        boolean run   = this.counter > 0;
        // Both conditions must hold: the stored array must be non-empty and messages must remain.
        boolean size  = prefs.getValue("NotificationsArraySize", 0) > 0;
        String applicationPackage = prefs.getValue("ApplicationPackage", null);
        if (run && size) {
            if (!isApplicationRunning(applicationPackage)) {
                Log.d("AppRater", "Application is not running. Checking current hour..");
                // Application is not running, lets check current hour and decide if to send notification or not...
                if (isBestRatedHour()) {
                    // Current hour is a top rated hour, we can send push notification
                    Log.d("AppRater", "Current hour is top rated hour");
                    this.showNotification();
                    Log.d("AppRater", "Notification sent. There is " + this.counter + " notifications left.");
                } else {
                    Log.d("AppRater", "Current hour is not a top rated hour. Notification skipped.");
                }
            } else {
                Log.d("AppRater", "Application is running. Skipping hour check for notification service..");
            }
        } else {
            Log.d("AppRater", "List of notification messages has expired!");
        }
        // The check is done once per start, so the service stops itself and is not restarted
        // after being killed; the next start rereads the counter and hour from prefs.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Checks if current hour is best rated hour for sending notifications
     *
     * @return Boolean result
     */
    private boolean isBestRatedHour() {
        Calendar cal = Calendar.getInstance();

        int current = cal.get(Calendar.HOUR_OF_DAY);
        int best = current;

        long maxValue = 0L;

        // The comparison is strict, so on a tie the earliest hour wins. When all 24 counts are
        // zero, best stays at the current hour and this returns true.
        for (int i = 0; i < 24; i++) {
            long value = prefs.getLongValue(String.valueOf(i), 0L);
            best = value > maxValue ? i : best;
            maxValue = value > maxValue ? value : maxValue;
        }

        Log.d("AppRater", "AppRater has checked current hour's rating: current hour is: " + current + "; best rated hour is: " + best + " with " + maxValue + " rating points.");
        return current == best;
    }

    /**
     * Creates and shows notification.
     */
    private void showNotification() {
        final int id            = getNotificationIconId();
        String message          = getNotificationMessage();
        String title            = prefs.getValue("ApplicationTitle", "ApplicationTitle");
        String packageName      = prefs.getValue("ApplicationPackage", null);
        String launchingActivity= prefs.getValue("ApplicationLaunchingActivity", null);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(id)
                        .setContentTitle(title)
                        .setContentText(message);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent();
        // The activity name is stored relative to the package and joined with a dot, so it must
        // not start with a dot.
        resultIntent.setComponent(new ComponentName(packageName, packageName + "." + launchingActivity));
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0,resultIntent, 0);

        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);
        // A fixed id means each new notification replaces the previous one.
        int mNotificationId = 0;
        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Returns true or false, depending on whether application is runing or not
     *
     * @return Boolean result
     */
    public boolean isApplicationRunning(String packageName) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only the top task is compared with the package, so the app counts as running only while
        // it is in the foreground.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo.size() > 0) {
            if (taskInfo.get(0).topActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns icon id
     *
     * @return int id
     */
    private int getNotificationIconId() {
        int resId = prefs.getValue("IconId", 0);
        resId = resId == 0 ? R.drawable.apprater : resId;
        return resId;
    }

    /**
     * Reads and returns message to display in notification
     * Decrements counter
     *
     * @return String message
     */
    private String getNotificationMessage() {
        int size = prefs.getValue("NotificationsArraySize", 0);
        String[] notifications = new String[size];

        for (int i = 0; i < notifications.length; i++) {
            notifications[i] = prefs.getValue("array_" + i, null);
        }

        // The counter counts down from size to 1, so messages are taken in order. For example,
        // with size 3, counters 3, 2 and 1 give indices 0, 1 and 2. At 0 the start check stops
        // further notifications.
        String notification = notifications[size - this.counter];
        // Decrement counter
        this.counter--;
        // Write counter to prefs
        prefs.setValue("NotificationsCounter", this.counter);

        return notification;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
