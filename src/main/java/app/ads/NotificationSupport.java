package app.ads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.strek.wp.theme.R;

/**
 * Builds the app's notifications.
 */
public final class NotificationSupport {
    /** The one channel the app's notices are posted on (Android 8 and later). */
    private static final String CHANNEL_ID = "app_notice";

    /**
     * Collects a notification's icon, flags, texts and tap intent, and builds it.
     */
    public static final class NotificationBuilder {
        private final Context context;
        /**
         * Stays 0 unless applyDefaultIcon is called; build does not check it.
         */
        private int icon;
        private int flags;
        private CharSequence contentTitle;
        private CharSequence contentText;
        /** Sent when the notification is tapped. */
        public PendingIntent contentIntent;

        public NotificationBuilder(Context context) {
            this.context = context;
        }

        /**
         * Uses the app's own icon as the small icon.
         */
        public NotificationBuilder applyDefaultIcon() {
            icon = context.getApplicationInfo().icon;
            return this;
        }

        /**
         * A tap removes the notification.
         */
        public NotificationBuilder applyDefaultFlags() {
            // OR-ed in, so flags set earlier are kept.
            flags |= Notification.FLAG_AUTO_CANCEL;
            return this;
        }

        public NotificationBuilder setContentTitle(CharSequence title) {
            contentTitle = title;
            return this;
        }

        public NotificationBuilder setContentText(CharSequence text) {
            contentText = text;
            return this;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            Notification.Builder builder;
            // From Android 8 on, a notification must name a channel. The channel is created before
            // the builder that names it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that exists already only updates its name.
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                // Before Android 8, only this deprecated constructor exists, hence the suppressed
                // warning.
                builder = new Notification.Builder(context);
            }
            Notification notification = builder.setSmallIcon(icon)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .build();
            // Applied after build, so these flags are added to the ones the builder set, not in
            // place of them.
            notification.flags |= flags;
            return notification;
        }
    }
}
