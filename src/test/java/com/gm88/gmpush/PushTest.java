/*
 * Drives local notifications by posting messages to the service's static handler. The main looper
 * is idled after each message so it has been handled before any check. @Before creates the service
 * before any message is sent and gives the package manager an app icon. The tests then read the
 * stored set in the milisdkpush preferences and the alarms on the shadow alarm manager. armed
 * asserts there is exactly one alarm, due within a second of the expected time, and returns the
 * intent it would deliver. Every time is an offset from one now taken when the test instance is
 * built.
 */
package com.gm88.gmpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.gm.xmj.mi.R;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Local notifications, driven as callers drive them: messages to the service's handler. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A single timestamp for the whole test, so expected times and stored JSON match exactly.
     */
    private final long now = System.currentTimeMillis();
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void createService() {
        Robolectric.buildService(SDKNativeNotificationDroadcast.class).create();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The host's package manager hands out only icons set on it; a device loads the manifest's.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.ic_launcher));
    }

    private static SDKNotificationInfo info(int id, long time, long interval) throws Exception {
        SDKNotificationInfo info = new SDKNotificationInfo();
        // JsonTothis fills the fields from this JSON, and the icon is given as a drawable resource
        // name.
        info.JsonTothis(new JSONObject().put("id", id).put("time", time).put("intervalTimer", interval)
                .put("icon", "ic_launcher").put("title", "T" + id).put("content", "C" + id).put("subContent", "S" + id));
        return info;
    }

    private static void send(int what, Object obj) {
        // sendToTarget only queues the message; idle runs it, so the store and the alarms are
        // updated when send returns.
        SDKNativeNotificationDroadcast.mHandler.obtainMessage(what, obj).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Set<String> stored() {
        // The null default means null comes back when nothing is stored, which tests check after
        // cancel and after the last one-shot.
        return app.getSharedPreferences("milisdkpush", 0).getStringSet("PushData", null);
    }

    /** The one armed alarm's intent, after checking it is the only one and when it goes off. */
    private Intent armed(long at) {
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // One second of slack covers the time between now and the service's own clock reads, and
        // the message shows both times on failure.
        assertTrue(alarm.triggerAtTime + " vs " + at, Math.abs(alarm.triggerAtTime - at) < 1000);
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void addStoresAndArmsTheEarliest() throws Exception {
        // The three are added out of order: 60 s, then 30 s, then 90 s.
        send(SDKNativeNotificationDroadcast.ADD_NOTIFICATION, info(1, now + 60000, 0));
        send(SDKNativeNotificationDroadcast.ADD_NOTIFICATION, info(2, now + 30000, 0));
        send(SDKNativeNotificationDroadcast.ADD_NOTIFICATION, info(3, now + 90000, 0));
        assertEquals(Set.of(info(1, now + 60000, 0).toJson().toString(), info(2, now + 30000, 0).toJson().toString(),
                info(3, now + 90000, 0).toJson().toString()), stored());
        // One alarm exists, at the earliest time of 30 s, with the notification id as its action
        // and its JSON as an extra.
        Intent intent = armed(now + 30000);
        assertEquals(SDKReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getAction());
        assertEquals(info(2, now + 30000, 0).toJson().toString(), intent.getStringExtra("json"));

        // A time 5 s in the past replaces the armed alarm and is set for about now rather than in
        // the past.
        send(SDKNativeNotificationDroadcast.ADD_NOTIFICATION, info(4, now - 5000, 0));
        assertEquals("4", armed(now).getAction());
    }

    @Test
    public void firedAlarmNotifiesRepeatsAndArmsTheNext() throws Exception {
        // Id 7 was due a second ago and repeats every 60 s; id 8 is a one-shot five minutes away.
        send(SDKNativeNotificationDroadcast.ADD_NOTIFICATION, info(7, now - 1000, 60000));
        send(SDKNativeNotificationDroadcast.ADD_NOTIFICATION, info(8, now + 300000, 0));
        for (int round = 1; round <= 2; round++) {
            // Each round fires the earliest alarm, which is 7 in both rounds because it stays
            // ahead of 8.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
            // The notification is posted with the tag "notification" and the info id as its id.
            Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("notification", 7);
            assertEquals(java.util.List.of("T7", "C7", "S7"), java.util.List.of(shown.extras.getString(Notification.EXTRA_TITLE),
                    shown.extras.getString(Notification.EXTRA_TEXT), shown.extras.getString(Notification.EXTRA_SUB_TEXT)));
            assertEquals(R.drawable.ic_launcher, shown.getSmallIcon().getResId());
            assertNotNull(shown.getLargeIcon());
            // Tapping the notification opens the consent activity.
            assertEquals("com.gm.xmj.mi.PrivacyActivity", shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
            // Each firing moves the stored time forward by one interval: round 1 gives now+59000
            // and round 2 gives now+119000.
            long next = now - 1000 + round * 60000L;
            assertEquals(Set.of(info(7, next, 60000).toJson().toString(), info(8, now + 300000, 0).toJson().toString()), stored());
            assertEquals(info(7, next, 60000).toJson().toString(), armed(next).getStringExtra("json"));
        }
    }

    @Test
    public void lastOneShotFiredLeavesNoAlarm() throws Exception {
        send(SDKNativeNotificationDroadcast.ADD_NOTIFICATION, info(9, now + 1000, 0));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification("notification", 9));
        // A one-shot is removed once it fires, and with none left the whole stored set is removed.
        assertNull(stored());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void stopCancelAndStart() throws Exception {
        send(SDKNativeNotificationDroadcast.ADD_NOTIFICATION, info(5, now + 60000, 0));
        // Stop cancels the alarm but keeps the stored entries, so start can arm it again from
        // them.
        send(SDKNativeNotificationDroadcast.NOTIFICATION_STOP, null);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        send(SDKNativeNotificationDroadcast.NOTIFICATION_START, null);
        assertEquals("5", armed(now + 60000).getAction());
        // Cancel drops both the alarm and the stored data, so start then has nothing to arm.
        send(SDKNativeNotificationDroadcast.NOTIFICATION_CANCEL, null);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(stored());
        send(SDKNativeNotificationDroadcast.NOTIFICATION_START, null);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void infoRoundTripsThroughJson() throws Exception {
        SDKNotificationInfo copy = new SDKNotificationInfo();
        // Converting to JSON and back must keep every field, including the long time and interval.
        copy.JsonTothis(info(3, 1234, 99).toJson());
        assertEquals(java.util.List.of(3, 1234L, 99L, "ic_launcher", "T3", "C3", "S3"), java.util.List.of(copy.getId(),
                copy.getTime(), copy.getIntervalTimer(), copy.getIcon(), copy.getTitle(), copy.getContent(), copy.getSubContent()));
        assertEquals(info(3, 1234, 99).toJson().toString(), copy.toJson().toString());
    }
}
