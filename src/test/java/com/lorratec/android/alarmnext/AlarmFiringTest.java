/*
 * Robolectric tests that follow an alarm from its AlarmManager wake-up through BellService and
 * AlarmActivity. They cover the sound, volume ramp, vibration, notification and rescheduling,
 * replacement by a second alarm, stopping, snoozing and cancelling the snooze with a notification
 * tap. They also cover the alarm screen closing itself and rescheduling on boot. Alarms are
 * inserted through TestSupport with sounds from AlarmSounds; fire takes the service intent the
 * broadcast produced, and ring starts it. BellService's static fields outlive a single test, so
 * tearDown resets them.
 */
package com.lorratec.android.alarmnext;

import static com.lorratec.android.alarmnext.TestSupport.app;
import static com.lorratec.android.alarmnext.TestSupport.everyDay;
import static com.lorratec.android.alarmnext.TestSupport.idle;
import static com.lorratec.android.alarmnext.TestSupport.insertAlarm;
import static com.lorratec.android.alarmnext.TestSupport.scheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmFiringTest {
    private Uri[] mSounds;

    @After
    public void tearDown() {
        // -1 is the value the stop test expects in RINGING_ID after onDestroy.
        BellService.IS_SERVICE_RUNNING = false;
        BellService.RINGING_ID = -1;
    }

    /**
     * Two enabled everyday alarms at 07:00 and 07:30, each with its own sound, so the assertions
     * can tell which one rings.
     */
    private int[] twoAlarms() {
        mSounds = AlarmSounds.install("Chime", "Birds");
        int first = insertAlarm(true, 700, everyDay(), "Work", mSounds[0].toString());
        int second = insertAlarm(true, 730, everyDay(), "Gym", mSounds[1].toString());
        return new int[]{first, second};
    }

    /** Fires the alarm that AlarmManager holds for the type and returns the service intent it leads to. */
    private static Intent fire(String type) {
        AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = scheduled(type);
        // fireAlarm sends the PendingIntent's broadcast, and idle lets the receiver run before the
        // started service is read.
        shadowOf(manager).fireAlarm(alarm);
        idle();
        return shadowOf(app()).getNextStartedService();
    }

    private static ServiceController<BellService> ring(Intent intent) {
        // Flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(BellService.class, intent).create().startCommand(0, 1);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void firedAlarmRingsItsSoundShowsItsScreenAndSchedulesTheNextOne() {
        int[] ids = twoAlarms();
        // No ramp, so the player is at the stored volume right away.
        AlarmPreference.setIncreaseVolume(app(), 0);
        // Both alarms are scheduled, so firing either one finds its PendingIntent.
        AlarmCommonDefs.setAlarm(app(), 730, ids[1]);
        AlarmCommonDefs.setAlarm(app(), 700, ids[0]);

        Intent service = fire("A" + ids[1]);
        assertEquals(BellService.class.getName(), service.getComponent().getClassName());
        assertEquals(ids[1], service.getIntExtra("id", -1));
        ServiceController<BellService> controller = ring(service);
        BellService bell = controller.get();

        assertEquals(DataSource.toDataSource(app(), mSounds[1]), shadowOf(bell.mPlayer).getDataSource());
        assertTrue(bell.mPlayer.isPlaying());
        // The stored volume as a fraction, reached at once because there is no ramp.
        assertEquals(0.6f, shadowOf(bell.mPlayer).getLeftVolume(), 0.001f);
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        Notification notification = shadowOf(bell).getLastForegroundNotification();
        assertEquals(app().getString(R.string.notification_alarming),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ids[1], BellService.RINGING_ID);
        assertEquals(ids[1], AlarmPreference.getAlarmingId(app()));
        // onStartCommand rescheduled the same id, so its wake-up lands on 07:30 again, on a later
        // day.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(scheduled("A" + ids[1]).triggerAtTime);
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));

        Intent screen = shadowOf(app()).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        // BellService marks its launches with alarm_popup 2; 1 is only the default when the extra
        // is absent.
        assertEquals(2, screen.getIntExtra("alarm_popup", 1));
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, screen).setup()
                .pause().resume().get();
        idle();
        // The screen turning off and on again leaves one banner beside the spacer.
        FrameLayout banner = activity.findViewById(R.id.ad_view_container);
        assertEquals(2, banner.getChildCount());
        assertTrue(banner.getChildAt(1) instanceof AdView);
        assertEquals("Gym", ((TextView) activity.findViewById(R.id.alarm_label)).getText().toString());
        TextView time = activity.findViewById(R.id.alarm_current_time);
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
        time.setText("");
        // The clock receiver rewrites the emptied text on a tick.
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));

        // A second alarm replaces the ringing one, and its screen replaces the first one's.
        controller.withIntent(fire("A" + ids[0])).startCommand(0, 2);
        // The same service instance handles the second start, so bell.mPlayer is now the new
        // player with the first alarm's sound.
        assertEquals(ids[0], BellService.RINGING_ID);
        assertEquals(DataSource.toDataSource(app(), mSounds[0]), shadowOf(bell.mPlayer).getDataSource());
        screen = shadowOf(app()).getNextStartedActivity();
        assertEquals(ids[0], screen.getIntExtra("id", -1));
        // CLEAR_TOP lets the new screen replace the old one in the task.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void volumeRisesOverTheIncreaseTimeAndVibrationFollowsTheSetting() {
        int[] ids = twoAlarms();
        // A ten-second ramp with vibration off.
        AlarmPreference.setIncreaseVolume(app(), 10);
        AlarmPreference.setVibration(app(), false);

        BellService bell = ring(new Intent(app(), BellService.class).putExtra("id", ids[0])).get();

        // The ramp starts at silence.
        assertEquals(0f, shadowOf(bell.mPlayer).getLeftVolume(), 0.001f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Half the ramp gives half of 0.6; the tolerance covers the one-second steps.
        assertEquals(0.3f, shadowOf(bell.mPlayer).getLeftVolume(), 0.07f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After 11 s in all, the ratio is capped at 1 and the volume stays at 0.6.
        assertEquals(0.6f, shadowOf(bell.mPlayer).getLeftVolume(), 0.001f);
        assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void stopEndsRingingAndReturnsToTheList() {
        int[] ids = twoAlarms();
        ServiceController<BellService> service = ring(new Intent(app(), BellService.class).putExtra("id", ids[0]));
        Intent screen = shadowOf(app()).getNextStartedActivity();
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, screen).setup().get();

        // Back does not leave the ringing screen.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.alarm_stop_button).performClick();

        assertEquals(BellService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The stop click only asks for the service to stop; destroying it here runs onDestroy,
        // whose resets are checked next.
        service.destroy();
        assertNull(service.get().mPlayer);
        assertFalse(BellService.IS_SERVICE_RUNNING);
        assertEquals(-1, BellService.RINGING_ID);
        assertEquals(AlarmPreference.ALARMING_ID_INVALID, AlarmPreference.getAlarmingId(app()));
        assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(app().getString(R.string.toast_stop_alarm), ShadowToast.getTextOfLatestToast());
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("after_alarming_flag", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void snoozeSchedulesTheSnoozeWithItsNotificationWhoseTapCancelsIt() {
        int[] ids = twoAlarms();
        // 10 minutes makes the snooze due 600000 ms after the click.
        AlarmPreference.setSnoozeDuration(app(), 10);
        Intent screen = new Intent(app(), AlarmActivity.class).putExtra("id", ids[0]);
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class, screen).setup();
        long before = System.currentTimeMillis();

        controller.get().findViewById(R.id.alarm_snooze_button).performClick();

        assertNotNull(shadowOf(app()).getNextStoppedService());
        long snoozeAt = scheduled("S" + ids[0]).triggerAtTime;
        // Brackets the trigger between the time before the click and now, each plus 600000 ms.
        assertTrue(snoozeAt >= before + 600000 && snoozeAt <= System.currentTimeMillis() + 600000);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("10"));
        assertTrue(controller.get().isFinishing());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The placeholders carry the alarm time 07:00 and the 10 minutes.
        assertTrue(text.contains("07:00") && text.contains("10"));

        // When another alarm's snooze rings, only that snooze's notification goes.
        AlarmCommonDefs.setSnooze(app(), ids[1], 10);
        AlarmCommonDefs.setSnoozeNotification(app(), ids[1], "07:30", 10);
        // Firing the second alarm's snooze runs BellService, which removes only that alarm's
        // notification.
        ring(fire("S" + ids[1]));
        assertNull(shadowOf(notifications()).getNotification("snooze", ids[1]));
        assertNotNull(shadowOf(notifications()).getNotification("snooze", ids[0]));

        // No auto-close is left behind the snoozed screen.
        controller.destroy();
        // Ten minutes pass after the screen is destroyed, and the auto-close flag must stay FALSE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(AlarmPreference.ALARMING_AUTO_CLOSE_FALSE, AlarmPreference.getAlarmingAutoCloseFlag(app()));

        // The saved intent is what a tap would start: AlarmSnoozeCancelService with snooze_id.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildService(AlarmSnoozeCancelService.class, tap).create().startCommand(0, 1);
        assertNull(scheduled("S" + ids[0]));
        assertEquals(app().getString(R.string.toast_cancel_snooze), ShadowToast.getTextOfLatestToast());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void untouchedAlarmScreenClosesItselfAndSetsTheNotice() {
        int[] ids = twoAlarms();
        Intent screen = new Intent(app(), AlarmActivity.class).putExtra("id", ids[0]);
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, screen).setup().get();

        // The screen is still open after 589 seconds and closed by 591.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(589));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(activity.isFinishing());
        // TRUE makes the list show the auto-close notice on its next start.
        assertEquals(AlarmPreference.ALARMING_AUTO_CLOSE_TRUE, AlarmPreference.getAlarmingAutoCloseFlag(app()));
        assertNotNull(shadowOf(app()).getNextStoppedService());
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("after_alarming_flag", -1));
    }

    @Test
    public void bootReschedulesOnlyEnabledAlarmsAndOtherPackagesAreIgnored() {
        int[] ids = twoAlarms();
        int disabled = insertAlarm(false, 800, everyDay(), "", mSounds[0].toString());
        // A stale ringing id that the boot reschedule must clear.
        AlarmPreference.setAlarmingId(app(), ids[0]);

        // A replacement of another package is ignored, so nothing gets scheduled.
        new AlarmStartupResetter().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REPLACED,
                Uri.parse("package:com.example.other")));
        assertNull(scheduled("A" + ids[0]));

        // Boot reschedules the two enabled alarms, skips the disabled one and clears the ringing
        // id.
        new AlarmStartupResetter().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(scheduled("A" + ids[0]));
        assertNotNull(scheduled("A" + ids[1]));
        assertNull(scheduled("A" + disabled));
        assertEquals(AlarmPreference.ALARMING_ID_INVALID, AlarmPreference.getAlarmingId(app()));
    }
}
