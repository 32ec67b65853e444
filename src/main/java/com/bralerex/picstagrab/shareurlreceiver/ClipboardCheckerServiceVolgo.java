/*
 * Keeps a started service listening to the primary clipboard and raises a high-priority
 * notification each time ClipboardHelper reports a share URL in the clip. The notification is
 * cancelled once the clip holds something else. startClipboardChecker and stopClipboardChecker are
 * the entry points. On O and later, onStartCommand first puts the service in the foreground with a
 * minimum-importance listener notification, then startWork registers one listener that onDestroy
 * unregisters. A static self-reference kept from onCreate until onDestroy lets isServiceRunning
 * prevent repeated starts within one process. Either notification opens MainActivity when tapped.
 */
package com.bralerex.picstagrab.shareurlreceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bralerex.picstagrab.MainActivity;
import com.bralerex.picstagrab.R;

public class ClipboardCheckerServiceVolgo extends Service {
    /**
     * High-importance channel used for the share-URL alert.
     */
    private static final String CHANNEL_ID = "PicstagrabNotificationChannelShareUrl";
    private static final String LISTENER_CHANNEL_ID = "PicstagrabShareUrlListener";
    /**
     * Distinct fixed IDs: repeated alerts replace each other, while the listener notification
     * stays separate.
     */
    private static final int LISTEN_FOR_SHAREURL_NOTIFICATION_ID = 12345446;
    private static final int SHARE_URL_NOTIFICATION_ID = 12345;
    /**
     * Extra key that the share-URL pending intent sets to true.
     */
    public static final String LAUNCH_FOR_SHARE_URL_INTENT = "LAUNCH_FOR_SHARE_URL";

    /**
     * A non-null value means a listener is registered; startWork and onDestroy both depend on
     * this.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;


    public static void startClipboardChecker(Context context) {
        // This is a process-local check, so starting while an instance exists does nothing.
        if (!isServiceRunning()) {
            Intent mServiceIntent = new Intent(context, ClipboardCheckerServiceVolgo.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels are created up front because the foreground notification posted in
                // onStartCommand targets the listener channel.
                initializeNotificationChannel(context);
                context.startForegroundService(mServiceIntent);
            } else {
                context.startService(mServiceIntent);
            }
        }
    }

    public static void stopClipboardChecker(Context context) {
        Intent mServiceIntent = new Intent(context, ClipboardCheckerServiceVolgo.class);
        // One stop request ends the service, whatever number of starts preceded it.
        context.stopService(mServiceIntent);
    }

    public static boolean isServiceRunning() {
        boolean a;
        try {
            // Since amIRunning always returns true, the result is simply whether an instance is
            // currently alive; a thrown exception counts as not running.
            a = serviceInstance != null && serviceInstance.amIRunning();
        } catch (Exception e) {
            a = false;
        }
        return a;
    }

    @Override
    public void onDestroy() {

        if (clipChangedListener != null) {
            // Without removal the clipboard manager would keep invoking a listener of a destroyed
            // service.
            ClipboardManager clipboardManager = (ClipboardManager) getBaseContext().getSystemService(CLIPBOARD_SERVICE);
            clipboardManager.removePrimaryClipChangedListener(clipChangedListener);
            clipChangedListener = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The true argument removes the listener notification as well.
            stopForeground(true);
        }

        // Resetting lets a later startClipboardChecker issue a fresh start.
        serviceInstance = null;

        super.onDestroy();
    }

    private void startWork() {
        if (clipChangedListener == null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Re-creating a channel with the same ID updates it instead of duplicating it.
                initializeNotificationChannel(getBaseContext());
            }

            clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {

                @Override
                public void onPrimaryClipChanged() {

                    // Fires for every primary clip change, whichever app made it.
                    if (ClipboardHelper.doesClipboardContainShareUrl(getBaseContext())) {
                        // Used only for logging; MainActivity receives just the boolean extra, not
                        // the URL.
                        String shareUrl = ClipboardHelper.getShareUrlFromClipboard(getBaseContext());
                        Log.i("ClipboardCheckerService", "" + shareUrl);
                        Notification nb = buildNotification(getBaseContext());
                        // This assignment overwrites the builder's flags, dropping the ongoing
                        // flag, so only auto-cancel remains and tapping clears the alert.
                        nb.flags = Notification.FLAG_AUTO_CANCEL;
                        NotificationManagerCompat.from(getBaseContext()).notify(SHARE_URL_NOTIFICATION_ID, nb);

                    } else {
                        // Clears an earlier alert once the clip no longer holds a share URL; it
                        // does nothing if no alert is showing.
                        NotificationManagerCompat.from(getBaseContext()).cancel(SHARE_URL_NOTIFICATION_ID);
                    }
                }


            };
            ClipboardManager clipboardManager = (ClipboardManager) getBaseContext().getSystemService(CLIPBOARD_SERVICE);
            clipboardManager.addPrimaryClipChangedListener(clipChangedListener);
        }
    }
    /**
     * Written in onCreate, nulled in onDestroy, and read by isServiceRunning.
     */
    private static ClipboardCheckerServiceVolgo serviceInstance;

    @Override
    public void onCreate() {

        super.onCreate();
        serviceInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service launched with startForegroundService must reach startForeground quickly,
            // so this precedes startWork.
            startForeground(LISTEN_FOR_SHAREURL_NOTIFICATION_ID, buildListeningForShareUrlNotification(getApplicationContext()));
        }

        // Repeated start commands arrive here, but startWork registers a listener only when none
        // exists.
        startWork();
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * PRIORITY_MIN matters before O; from O on, the minimum-importance listener channel governs
     * display.
     */
    private Notification buildListeningForShareUrlNotification(Context context) {

        // Decoded again on every build to use as the large icon.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, LISTENER_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(bm)
                        .setContentTitle("Listening for share-url")
                        .setContentText("You may disable this in Picstagrab settings")
                        .setOngoing(false)
                        .setVibrate(new long[]{})
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setContentIntent(createPendingIntentForStartingPicstagrab(context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(NotificationCompat.CATEGORY_SOCIAL);
        }

        return builder.build();
    }


    /**
     * Created for each matching clip change, with resource strings for title and text and a tap
     * action that opens MainActivity with the share-URL extra.
     */
    private Notification buildNotification(Context context) {

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(bm)
                        .setContentTitle(getString(R.string.share_notification_title))
                        .setContentText(getString(R.string.share_notification_description))
                        .setOngoing(true)
                        .setVibrate(new long[]{})
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(createPendingIntentForStartingPicstagrabWithShareUrl(context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(NotificationCompat.CATEGORY_SOCIAL);
        }

        return builder.build();
    }


    /**
     * Requires API 26, so it is only called behind an SDK check.
     */
    private static void initializeNotificationChannel(Context context) {

        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        String name = context.getString(R.string.channel_name);
        String description = context.getString(R.string.channel_description);
        final NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);

        mChannel.setDescription(description);
        nm.createNotificationChannel(mChannel);


        // Low-importance channel for the foreground listener notification
        name = "Listen for clipboard";
        description = "Clipboardlistener";
        final NotificationChannel mLisChannel = new NotificationChannel(LISTENER_CHANNEL_ID, name, NotificationManager.IMPORTANCE_MIN);

        mLisChannel.setDescription(description);
        // Hides the launcher badge for the persistent listener notification.
        mLisChannel.setShowBadge(false);
        nm.createNotificationChannel(mLisChannel);

    }

    /**
     * Same target as the other builder but request code 1, so each notification keeps its own
     * pending intent and extras.
     */
    private PendingIntent createPendingIntentForStartingPicstagrabWithShareUrl(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is required when launching from a non-activity context; CLEAR_TASK replaces any
        // existing task with a fresh MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(LAUNCH_FOR_SHARE_URL_INTENT, true);
        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createPendingIntentForStartingPicstagrab(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Code 0 without extras; FLAG_UPDATE_CURRENT keeps reusing the same pending intent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean amIRunning() {
        // Only called on a non-null instance, so it just confirms that one exists.
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder makes this a start-only service that clients cannot bind to.
        return null;
    }
}
