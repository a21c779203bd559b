package com.pelvinix.encarga.util;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pelvinix.encarga.R;
import com.pelvinix.encarga.app.Config;
import com.pelvinix.encarga.volley.ControllerSingleton;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Posts push notifications on ControllerSingleton.CHANNEL_ID and plays their sounds.
 */
public class NotificationUtils {
    private final Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * With an imageUrl that loads, the notification shows the image in big-picture style under
     * Config.NOTIFICATION_ID_BIG_IMAGE. Otherwise it is plain text under Config.NOTIFICATION_ID.
     * The image is downloaded on the calling thread, so call this off the main thread.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, ControllerSingleton.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_icono_solo_blanco)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);
        int notificationId = Config.NOTIFICATION_ID;
        Bitmap bitmap = TextUtils.isEmpty(imageUrl) ? null : getBitmapFromURL(imageUrl);
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(message));
            notificationId = Config.NOTIFICATION_ID_BIG_IMAGE;
        }
        NotificationManagerCompat.from(mContext).notify(notificationId, builder.build());
    }

    /**
     * Returns null when the image cannot be fetched or decoded.
     */
    private Bitmap getBitmapFromURL(String imageUrl) {
        try (InputStream input = new URL(imageUrl).openStream()) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Plays the default notification sound; the soundName that callers pass names no resource
     * (resource names are lower case).
     */
    public void playNotificationSound(Context context, String soundName) {
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * True unless a process of this app has foreground importance.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procesos = am.getRunningAppProcesses();
        if (procesos != null) {
            for (ActivityManager.RunningAppProcessInfo proceso : procesos) {
                if (proceso.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && Arrays.asList(proceso.pkgList).contains(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }
}
