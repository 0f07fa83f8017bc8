/*
 * Checks that NotifyCreator creates its channel, then posts, updates and clears one notification
 * through the system NotificationManager, read back through Robolectric's shadow. The flags set
 * when the creator is built end up on every notification it posts.
 */
package com.brineria.gwjniutils.gwcoreutils.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyCreatorTest {

    @Test
    public void postsUpdatesAndClearsOnTheDefaultChannel() {
        // setFlags takes several flags, and the test expects both of them ORed onto the posted
        // notification.
        NotifyCreator creator = new NotifyCreator(RuntimeEnvironment.getApplication())
                .setFlags(Notification.FLAG_NO_CLEAR, Notification.FLAG_ONLY_ALERT_ONCE);
        NotificationManager manager = creator.getManager();
        // Building the creator is enough to create the notification channel.
        assertNotNull(manager.getNotificationChannel(NotifyCreator.CHANNEL_ID));

        creator.sendNotification(7, "Title", "Loading", android.R.drawable.stat_sys_download);
        Notification posted = shadowOf(manager).getNotification(7);
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Loading", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(android.R.drawable.stat_sys_download, posted.getSmallIcon().getResId());
        assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE,
                posted.flags & (Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE));
        // FLAG_AUTO_CANCEL is set as well, though it was not passed to setFlags.
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Progress is clamped to 0..1 and scaled to 100, rounding down.
        creator.updateProgress(7, "Half", 0.456f);
        Notification updated = shadowOf(manager).getNotification(7);
        assertEquals("Half", updated.extras.getString(Notification.EXTRA_TEXT));
        // 0.456 × 100 = 45.6, rounded down to 45; below, 1.3 is clamped to 1 and gives 100.
        assertEquals(45, updated.extras.getInt(Notification.EXTRA_PROGRESS));
        creator.updateProgress(7, "Done", 1.3f);
        assertEquals(100, shadowOf(manager).getNotification(7).extras.getInt(Notification.EXTRA_PROGRESS));
        // Updates reuse id 7, so they replace the notification rather than adding one.
        assertEquals(1, shadowOf(manager).size());

        // getNotification builds a notification without posting it, so the count stays 1.
        Notification built = creator.getNotification("Other", "Not posted", android.R.drawable.stat_sys_download);
        assertEquals("Other", built.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, shadowOf(manager).size());

        creator.clearNotification();
        // After clearNotification, no notification is left posted.
        assertEquals(0, shadowOf(manager).size());
    }
}
