/*
 * Shows or removes an ongoing notification that opens the main activity. setVisible(true) first
 * makes sure the "launcher" channel exists, then posts under id 10001, which setVisible(false)
 * cancels. context and notificationManager must be filled in before any call, as NotifierImpl
 * does.
 */
package com.lorrazo.android.calculator.engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lorrazo.android.calculator.R;
import com.lorrazo.android.calculator.ui.activity.MainActivity_;

public class CalculatorNotifier {

    private static final String PACKAGE_PREFIX = "com.lorrazo.android.calculator.i.e";
    /**
     * The launched activity receives true under this key.
     */
    public static final String EXTRA_LAUNCH_FROM_NOTIFICATION = PACKAGE_PREFIX + "_extra_launch_from_notification";
    Context context;
    NotificationManager notificationManager;

    private void createChannel() {

        // Notification channels exist only from Android O; on older versions the builder's channel
        // id is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        String id = "launcher";
        String name = context.getString(R.string.launch_from_notification);

        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        // The channel has no sound and no badge. Creating a channel whose id already exists keeps
        // the user's settings, so this can run on every show.
        channel.setSound(null, null);
        channel.setShowBadge(false);

        notificationManager.createNotificationChannel(channel);
    }

    public void setVisible(boolean visible) {

        if (visible) {

            createChannel();

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, "launcher")
                            .setSmallIcon(R.drawable.ic_notification)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.ic_launcher))
                            .setContentTitle(context.getString(R.string.launch_calculator))
                            .setShowWhen(false)
                            .setPriority(NotificationCompat.PRIORITY_MAX);

            Intent resultIntent = new Intent(context, MainActivity_.class);
            resultIntent.putExtra(EXTRA_LAUNCH_FROM_NOTIFICATION, true);

            // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent that was
            // already issued, instead of creating another one.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                    10001, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);

            Notification notification = mBuilder.build();
            // Marks the notification ongoing, so the user can't swipe it away and it stays until
            // it is cancelled.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(10001, notification);

        } else {
            // Uses the same id as notify, which is what ties this cancel to that notification.
            notificationManager.cancel(10001);
        }

    }

}
