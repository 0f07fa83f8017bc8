/*
 * Builds and posts Android notifications from settings held in fields, which a fluent setter chain
 * fills before getNotification or sendNotification reads them. On API 26 and above, the
 * constructor registers the "default" channel and the platform Notification.Builder posts on it;
 * below 26, NotificationCompat.Builder is used. sendNotification caches the builder it made so
 * that updateProgress can change text and progress on it and re-post under the same id. Extra bits
 * from setFlags are OR-ed into every notification that getNotification or sendNotification builds.
 */
package com.brineria.gwjniutils.gwcoreutils.apk;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * Extending ContextWrapper makes getSystemService and getApplicationContext resolve against the
 * context passed to the constructor.
 */
public class NotifyCreator extends ContextWrapper {
    public static final String CHANNEL_ID = "default";
    private static final String CHANNEL_NAME = "Default_Channel";
    /**
     * Bit values OR-ed into Notification.flags after building; null or empty adds nothing.
     */
    private int[] flags;
    private NotificationManager mManager;
    /**
     * Builders kept from the last sendNotification, one per API path; updateProgress does nothing
     * while the one for the running platform is null.
     */
    private Notification.Builder cachedBuilder;
    private NotificationCompat.Builder cachedCompatBuilder;

    public NotifyCreator(Context base) {
        super(base);
        // The channel must exist before a Notification.Builder tied to CHANNEL_ID can post on API
        // 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

        channel.canBypassDnd();//是否绕过请勿打扰模式
        channel.enableLights(true);//闪光
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏
        channel.setLightColor(Color.RED);//闪光呼吸灯的灯光颜色
        channel.canShowBadge();//桌面launcher消息角标
        channel.enableVibration(false);  // 震动
        channel.getAudioAttributes();   //获取系统通知响铃声音配置
        channel.getGroup();//获取通知渠道组
        channel.setBypassDnd(true);//设置可以绕过，请勿打扰模式
        channel.setVibrationPattern(new long[]{100L, 100L, 200L});
        channel.shouldShowLights();//是否会闪光
        channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        // Registering an id that already exists does not replace the channel; the system keeps
        // most of its earlier settings.
        getManager().createNotificationChannel(channel);

    }

    /**
     * Looked up once and cached for all later calls.
     */
    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public void clearNotification() {
        // cancelAll removes every notification this app has posted, not only those posted through
        // this instance.
        getManager().cancelAll();
    }

    /**
     * Builds from the current field values without posting; the cached builders are left
     * untouched, so updateProgress still targets the last sent notification.
     */
    public Notification getNotification(String title, String content, int smallIcon) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = getChannelNotification26(title, content, smallIcon).build();
        } else {
            notification = getNotificationCompatLegacy(title, content, smallIcon).build();
        }
        // These bits are OR-ed on top of those the builder already set, such as the auto-cancel
        // and ongoing bits.
        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; i++) {
                notification.flags |= flags[i];
            }
        }
        return notification;
    }

    /**
     * Unlike getNotification, this caches the builder and posts under notifyId; posting again with
     * the same id replaces the shown notification.
     */
    public Notification sendNotification(int notifyId, String title, String content, int smallIcon) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cachedBuilder = getChannelNotification26(title, content, smallIcon);
            notification = cachedBuilder.build();
        } else {
            cachedCompatBuilder = getNotificationCompatLegacy(title, content, smallIcon);
            notification = cachedCompatBuilder.build();
        }
        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; i++) {
                notification.flags |= flags[i];
            }
        }
        getManager().notify(notifyId, notification);
        return notification;
    }

    /**
     * setProgress clamps the value and sets withProgress, so the indeterminate argument below is
     * always false. For example, 0.456 becomes floor(45.6) = 45 out of 100.
     */
    public void updateProgress(int notifyId, String content, float progress) {
        setProgress(progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (cachedBuilder != null) {
                cachedBuilder.setContentText(content);
                cachedBuilder.setProgress(100, (int) Math.floor(this.progress * 100), withProgress == false);
                getManager().notify(notifyId, cachedBuilder.build());
            }
        } else {
            if (cachedCompatBuilder != null) {
                cachedCompatBuilder.setContentText(content);
                cachedCompatBuilder.setProgress(100, (int) Math.floor(this.progress * 100), withProgress == false);
                getManager().notify(notifyId, cachedCompatBuilder.build());
            }
        }
    }

    /**
     * Pre-26 path: with no channel, the priority set here governs how the notification alerts.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private NotificationCompat.Builder getNotificationCompatLegacy(String title, String content,
                                                                   int smallIcon) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(),
                    CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext()).setPriority(Notification.PRIORITY_DEFAULT);
        }

        builder.setContentTitle(title).setContentText(content)
                .setSmallIcon(smallIcon)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setOngoing(ongoing);

        if (this.remoteViews != null) {
            builder.setContent(remoteViews);
        }
        if (this.intent != null) {
            builder.setContentIntent(intent);
        }
        if (this.ticker != null && ticker.length() > 0) {
            builder.setTicker(ticker);
        }
        // Progress is shown only after setProgress has been called; its clamping keeps progress at
        // 0 or above, so the inner test always passes then.
        if (this.withProgress) {
            if (progress >= 0) {
                builder.setProgress(100, (int) Math.floor(progress * 100), withProgress == false);
            }
        }
        // A value of 0 means unset, which leaves the builder's own timestamp.
        if (this.when != 0) {
            builder.setWhen(when);
        }
        if (this.sound != null) {
            builder.setSound(sound);
        }
        // A value of 0 means no defaults were requested; a value such as
        // Notification.DEFAULT_SOUND is passed through unchanged.
        if (this.defaults != 0) {
            builder.setDefaults(defaults);
        }

        // Tapping the notification dismisses it.
        builder.setAutoCancel(true);

        return builder;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification.Builder getChannelNotification26(String title, String content, int smallIcon) {
        Notification.Builder builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(smallIcon)
                .setOngoing(this.ongoing)
                .setOnlyAlertOnce(onlyAlertOnce);

        builder.setAutoCancel(true);
        if (this.remoteViews != null) {
            // Replaces the standard layout on API 26 and above; this is the counterpart of
            // setContent on the compat path.
            builder.setCustomContentView(this.remoteViews);
        }
        if (this.intent != null) {
            builder.setContentIntent(intent);
        }
        if (this.ticker != null && ticker.length() > 0) {
            builder.setTicker(ticker);
        }

        if (this.withProgress) {
            if (progress >= 0) {
                builder.setProgress(100, (int) Math.floor(progress * 100), withProgress == false);
            }
        }
        if (this.when != 0) {
            builder.setWhen(when);
        }

        // On API 26 and above, sound and vibration belong to the channel, so the shared "default"
        // channel is read back, modified and registered again; this affects every notification on
        // it.
        if (this.sound != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes att = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                NotificationChannel channel = getManager().getNotificationChannel(CHANNEL_ID);
                channel.setSound(sound, att);
                getManager().createNotificationChannel(channel);
            }
        }
        if (this.pattern != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = getManager().getNotificationChannel(CHANNEL_ID);
                channel.setVibrationPattern(this.pattern);
                getManager().createNotificationChannel(channel);
            }
        }
        return builder;
    }

    /**
     * These fields persist across calls, so each notification inherits earlier settings until a
     * setter changes them.
     */
    private boolean ongoing = false;
    private RemoteViews remoteViews = null;
    private PendingIntent intent = null;
    /**
     * Empty and null both mean no ticker.
     */
    private String ticker = "";
    private float progress = 0;
    /**
     * False until the first setProgress; nothing sets it back to false, so every later
     * notification from this instance carries a progress bar.
     */
    private boolean withProgress;
    private boolean onlyAlertOnce = false;
    private long when = 0;
    private Uri sound = null;
    private int defaults = 0;

    private long[] pattern = null;

    public NotifyCreator setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        return this;
    }

    public NotifyCreator setContent(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
        return this;
    }

    public NotifyCreator setContentIntent(PendingIntent intent) {
        this.intent = intent;
        return this;
    }

    public NotifyCreator setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    /**
     * Clamps to the range 0 to 1: 1.3 becomes 1.0 and -0.2 becomes 0. NaN passes both tests
     * unchanged and later becomes 0 through the int cast.
     */
    public NotifyCreator setProgress(float progress) {
        float p = progress;
        if (p > 1.0f) p = 1.0f;
        if (p < 0) p = 0;
        this.progress = p;
        withProgress = true;
        return this;
    }

    public NotifyCreator setOnlyAlertOnce(boolean onlyAlertOnce) {
        this.onlyAlertOnce = onlyAlertOnce;
        return this;
    }

    public NotifyCreator setWhen(long when) {
        this.when = when;
        return this;
    }

    public NotifyCreator setSound(Uri sound) {
        this.sound = sound;
        return this;
    }

    public NotifyCreator setDefaults(int defaults) {
        this.defaults = defaults;
        return this;
    }

    /**
     * Used only on the API 26 path, where it is written to the channel; the compat path ignores
     * it.
     */
    public NotifyCreator setVibrate(long[] pattern) {
        this.pattern = pattern;
        return this;
    }

    /**
     * Replaces any earlier flags; calling with no arguments yields an empty array, which adds
     * nothing.
     */
    public NotifyCreator setFlags(int... values) {
        this.flags = values;
        return this;
    }
}
