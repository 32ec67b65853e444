/*
 * Watches the primary clipboard from a started service and posts a high-priority notification
 * whenever ClipboardHelper finds a share URL in the clip. When the clip changes to anything else,
 * that notification is cancelled. Callers go through startClipboardChecker and
 * stopClipboardChecker. On Android O and later, onStartCommand must move the service into the
 * foreground with the low-importance listener notification before it registers its single
 * clipboard listener, which onDestroy removes. A static instance reference, set in onCreate and
 * cleared in onDestroy, lets isServiceRunning skip a second start in the same process.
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

public class ClipboardCheckerService extends Service {
    /**
     * Channel for the share-URL alert, created with high importance in
     * initializeNotificationChannel.
     */
    private static final String CHANNEL_ID = "PicstagrabNotificationChannelShareUrl";
    private static final String LISTENER_CHANNEL_ID = "PicstagrabShareUrlListener";
    /**
     * Fixed IDs, so a new share-URL alert replaces the previous one and the two notifications do
     * not overwrite each other.
     */
    private static final int LISTEN_FOR_SHAREURL_NOTIFICATION_ID = 12345446;
    private static final int SHARE_URL_NOTIFICATION_ID = 12345;
    /**
     * Key of the boolean extra, set to true on the intent behind the share-URL notification.
     */
    public static final String LAUNCH_FOR_SHARE_URL_INTENT = "LAUNCH_FOR_SHARE_URL";

    /**
     * Null while no listener is registered; startWork relies on this to register at most one, and
     * onDestroy resets it after unregistering.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;


    public static void startClipboardChecker(Context context) {
        // Only the static instance in this process is checked, so a call while the service is
        // alive sends no new start command.
        if (!isServiceRunning()) {
            Intent mServiceIntent = new Intent(context, ClipboardCheckerService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channels must exist before startForegroundService, because onStartCommand
                // posts the foreground notification on the listener channel.
                initializeNotificationChannel(context);
                context.startForegroundService(mServiceIntent);
            } else {
                context.startService(mServiceIntent);
            }
        }
    }

    public static void stopClipboardChecker(Context context) {
        Intent mServiceIntent = new Intent(context, ClipboardCheckerService.class);
        // stopService ends the service however many start commands it received, which leads to
        // onDestroy.
        context.stopService(mServiceIntent);
    }

    public static boolean isServiceRunning() {
        boolean a;
        try {
            // amIRunning returns true, so this is true exactly while an instance has been created
            // and not yet destroyed; any exception yields false.
            a = serviceInstance != null && serviceInstance.amIRunning();
        } catch (Exception e) {
            a = false;
        }
        return a;
    }

    @Override
    public void onDestroy() {

        if (clipChangedListener != null) {
            // Unregistering here keeps the clipboard manager from calling into the destroyed
            // service.
            ClipboardManager clipboardManager = (ClipboardManager) getBaseContext().getSystemService(CLIPBOARD_SERVICE);
            clipboardManager.removePrimaryClipChangedListener(clipChangedListener);
            clipChangedListener = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the listener notification from the shade.
            stopForeground(true);
        }

        // Cleared so isServiceRunning reports false and a later startClipboardChecker starts the
        // service again.
        serviceInstance = null;

        super.onDestroy();
    }

    private void startWork() {
        if (clipChangedListener == null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose ID already exists updates it rather than adding a
                // duplicate.
                initializeNotificationChannel(getBaseContext());
            }

            clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {

                @Override
                public void onPrimaryClipChanged() {

                    // Runs on every primary clip change, including changes made by other apps.
                    if (ClipboardHelper.doesClipboardContainShareUrl(getBaseContext())) {
                        // The URL is only written to the log; the notification's intent carries
                        // the boolean extra, not the URL.
                        String shareUrl = ClipboardHelper.getShareUrlFromClipboard(getBaseContext());
                        Log.i("ClipboardCheckerService", "" + shareUrl);
                        Notification nb = buildNotification(getBaseContext());
                        // Assignment replaces every flag the builder set, including the ongoing
                        // flag from setOngoing(true), leaving only auto-cancel so a tap dismisses
                        // it.
                        nb.flags = Notification.FLAG_AUTO_CANCEL;
                        NotificationManagerCompat.from(getBaseContext()).notify(SHARE_URL_NOTIFICATION_ID, nb);
                    } else {
                        // A clip without a share URL removes any earlier alert; cancelling when
                        // none is shown has no effect.
                        NotificationManagerCompat.from(getBaseContext()).cancel(SHARE_URL_NOTIFICATION_ID);
                    }
                }


            };
            ClipboardManager clipboardManager = (ClipboardManager) getBaseContext().getSystemService(CLIPBOARD_SERVICE);
            clipboardManager.addPrimaryClipChangedListener(clipChangedListener);
        }
    }
    /**
     * Set in onCreate and cleared in onDestroy; it is the only state the static helpers read.
     */
    private static ClipboardCheckerService serviceInstance;

    @Override
    public void onCreate() {

        super.onCreate();
        serviceInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // After startForegroundService the service has to call startForeground promptly, so
            // this comes before any other work.
            startForeground(LISTEN_FOR_SHAREURL_NOTIFICATION_ID, buildListeningForShareUrlNotification(getApplicationContext()));
        }

        // Each repeated start command reaches here again; the null check inside startWork keeps a
        // single listener.
        startWork();
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * On O and later the listener channel's minimum importance decides how this shows;
     * PRIORITY_MIN plays that role on older releases.
     */
    private Notification buildListeningForShareUrlNotification(Context context) {

        // The launcher icon is decoded each time a notification is built, to serve as the large
        // icon.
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
     * Built anew on every matching clipboard change; title and text come from string resources,
     * and a tap opens MainActivity with the share-URL extra.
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
     * NotificationChannel needs API 26, which is why each caller checks the SDK version first.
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
        // No launcher badge for the always-present listener notification.
        mLisChannel.setShowBadge(false);
        nm.createNotificationChannel(mLisChannel);

    }

    private PendingIntent createPendingIntentForStartingPicstagrabWithShareUrl(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // An activity started from outside an activity needs NEW_TASK; CLEAR_TASK drops the
        // existing task so MainActivity starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(LAUNCH_FOR_SHARE_URL_INTENT, true);
        // Request code 1 keeps this pending intent apart from the listener's (code 0), so
        // FLAG_UPDATE_CURRENT rewrites only this one's extras.
        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createPendingIntentForStartingPicstagrab(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with no extras; FLAG_UPDATE_CURRENT reuses the existing pending intent
        // for this code.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean amIRunning() {
        // Only reached through a non-null instance, so it merely confirms one exists.
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only through start commands.
        return null;
    }
}
