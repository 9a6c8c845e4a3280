/*
 * Robolectric tests of the alarm list screen. They cover the defaults written on a first start,
 * the exit when there is no ringtone, row order and row controls, and the navigation buttons. They
 * also cover the recommended-settings banner, the permission and overlay prompts, the auto-close
 * notice, rescheduling after a system update, the redirect to a ringing alarm, the ad banner and
 * the rating dialogs. Most tests set the boot flag first, so the list starts from the rows the
 * test inserted. Tests that move the default time zone or set BellService's running flag rely on
 * tearDown to restore them.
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

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmListActivityTest {
    /**
     * Saved when the test object is built, so tearDown can undo setLocalHour.
     */
    private final TimeZone mTimeZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(mTimeZone);
        BellService.IS_SERVICE_RUNNING = false;
    }

    private AlarmListActivity start() {
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(AlarmListActivity.class).setup().get();
    }

    /** Boot flag set, so the list starts with what the test stored. */
    private AlarmListActivity startBooted() {
        AlarmPreference.setBootFlag(app());
        return start();
    }

    private TableLayout table(AlarmListActivity activity) {
        return activity.findViewById(R.id.alarmListTable);
    }

    private static String rowTime(TableRow row) {
        // A row's first child is a LinearLayout whose first TextView holds the HH:MM time.
        return ((TextView) ((LinearLayout) row.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void firstStartCreatesTheDefaultAlarmsAndShowsTheirRows() {
        // With a ringtone present and no boot flag, the first start writes the default alarms.
        AlarmSounds.install("Chime");
        AlarmListActivity activity = start();

        Cursor c = new AlarmSettingDb(app()).getReadableDatabase().query(AlarmSettingDb.DB_TABLE_NAME,
                null, null, null, null, null, "id");
        // Two default alarms, read in id order.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(0, c.getInt(1));
        assertEquals(700, c.getInt(2));
        assertEquals(1111100, c.getInt(3));
        assertEquals(75, c.getInt(6));
        c.moveToNext();
        assertEquals(800, c.getInt(2));
        assertEquals(11, c.getInt(3));
        c.close();
        assertTrue(AlarmPreference.getVibration(app()));
        assertEquals(5, AlarmPreference.getSnoozeDuration(app()));
        assertEquals(AlarmPreference.SORT_SETTING_VAL_TIME_SORT, AlarmPreference.getSortSetting(app()));

        TableLayout table = table(activity);
        // The spacer row plus one row per alarm.
        assertEquals(3, table.getChildCount());
        assertEquals("07:00", rowTime((TableRow) table.getChildAt(1)));
        assertEquals("08:00", rowTime((TableRow) table.getChildAt(2)));
        // The first day marker of the second row, Monday, shows the disabled colour.
        TextView monday = (TextView) ((LinearLayout) ((LinearLayout) ((TableRow) table.getChildAt(2))
                .getChildAt(0)).getChildAt(1)).getChildAt(0);
        assertEquals(activity.getColor(R.color.day_color_disabled), monday.getCurrentTextColor());
        // The recommended-settings banner is hidden in the first session.
        assertEquals(View.GONE, activity.findViewById(R.id.recommended_setting_container).getVisibility());
    }

    @Test
    public void withoutRingtoneTheListShowsTheDialogAndFinishes() {
        // With overlays allowed, the overlay dialog from the permission test is not shown, so the
        // latest dialog is the ringtone one.
        ShadowSettings.setCanDrawOverlays(true);
        AlarmListActivity activity = start();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.toast_no_ringtone), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Without a ringtone, no alarms are created.
        assertFalse(new AlarmSettingDb(app()).hasAlarm());
    }

    @Test
    public void rowsAreSortedByTimeAfterTheSpacerRow() {
        String sound = AlarmSounds.install("Chime")[0].toString();
        // Inserted out of order, one of them with a label.
        insertAlarm(false, 930, everyDay(), "late", sound);
        insertAlarm(false, 615, everyDay(), "", sound);
        insertAlarm(false, 730, everyDay(), "", sound);
        AlarmPreference.setSortSetting(app(), AlarmPreference.SORT_SETTING_VAL_TIME_SORT);

        TableLayout table = table(startBooted());

        // The spacer plus three rows sorted by time.
        assertEquals(4, table.getChildCount());
        assertEquals("06:15", rowTime((TableRow) table.getChildAt(1)));
        assertEquals("07:30", rowTime((TableRow) table.getChildAt(2)));
        assertEquals("09:30", rowTime((TableRow) table.getChildAt(3)));
        // The label is the third view in the row's first layout.
        TextView label = (TextView) ((LinearLayout) ((TableRow) table.getChildAt(3)).getChildAt(0)).getChildAt(2);
        assertEquals("late", label.getText().toString());
    }

    @Test
    public void addButtonInsertsAnAlarmAndOpensTheEditorOnIt() {
        AlarmSounds.install("Chime");
        AlarmListActivity activity = startBooted();

        activity.findViewById(R.id.ala_add_alarm_button).performClick();

        // The add button opens the editor on the new id.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmSetting.class.getName(), started.getComponent().getClassName());
        int id = started.getIntExtra("id", -1);
        Cursor c = new AlarmSettingDb(app()).query(id);
        // The new alarm is stored enabled and scheduled at once.
        assertEquals(1, c.getInt(1));
        assertEquals(1111111, c.getInt(3));
        c.close();
        assertNotNull(scheduled("A" + id));
        // The spacer plus the new row.
        assertEquals(2, table(activity).getChildCount());
    }

    @Test
    public void rowSwitchSchedulesAndCancelsTheAlarm() {
        String sound = AlarmSounds.install("Chime")[0].toString();
        int id = insertAlarm(false, 730, everyDay(), "", sound);
        AlarmListActivity activity = startBooted();
        // Each row's view id is its alarm id, and child 2 is its switch.
        TableRow row = activity.findViewById(id);
        CheckBox checkBox = (CheckBox) row.getChildAt(2);

        // Switching on schedules the alarm and confirms with a toast.
        checkBox.performClick();
        assertNotNull(scheduled("A" + id));
        assertEquals(activity.getString(R.string.toast_set_alarm), ShadowToast.getTextOfLatestToast());

        // A pending snooze and its notification, which switching off must also remove.
        AlarmCommonDefs.setSnooze(activity, id, 5);
        AlarmCommonDefs.setSnoozeNotification(activity, id, "07:30", 5);
        checkBox.performClick();

        // Switching off cancels the alarm and its snooze, removes the notification, stops
        // BellService and stores the alarm disabled.
        assertNull(scheduled("A" + id));
        assertNull(scheduled("S" + id));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(BellService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        Cursor c = new AlarmSettingDb(app()).query(id);
        assertEquals(0, c.getInt(1));
        c.close();
    }

    @Test
    public void rowTapAndSettingsButtonOpenTheirScreens() {
        String sound = AlarmSounds.install("Chime")[0].toString();
        int id = insertAlarm(true, 730, everyDay(), "", sound);
        AlarmListActivity activity = startBooted();

        // Tapping a row opens the editor with its id.
        activity.findViewById(id).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmSetting.class.getName(), editor.getComponent().getClassName());
        assertEquals(id, editor.getIntExtra("id", -1));

        activity.findViewById(R.id.ala_sub_setting_button_container).performClick();
        assertEquals(AlarmSubSetting.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerShowsWhileNotificationsAreOffAndOpensRecommendedSettings() {
        AlarmSounds.install("Chime");
        ShadowSettings.setCanDrawOverlays(true);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, the recommended-settings banner is visible.
        shadowOf(nm).setNotificationsEnabled(false);
        AlarmListActivity activity = startBooted();

        View banner = activity.findViewById(R.id.recommended_setting_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals(RecommendedSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionsAreAskedAndTheOverlayDialogOpensItsSettings() {
        AlarmSounds.install("Chime");
        AlarmListActivity activity = startBooted();

        // Robolectric records the permission request as a started activity carrying the requested
        // names.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.overlays_dialog_title), shadowOf(dialog).getTitle());
        // The overlay dialog's button opens the overlay settings for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void autoCloseNoticeShowsOnce() {
        AlarmSounds.install("Chime");
        ShadowSettings.setCanDrawOverlays(true);
        // A set auto-close flag makes the list show its notice.
        AlarmPreference.setAlarmingAutoCloseFlag(app(), AlarmPreference.ALARMING_AUTO_CLOSE_TRUE);
        AlarmPreference.setBootFlag(app());
        ActivityController<AlarmListActivity> controller =
                Robolectric.buildActivity(AlarmListActivity.class).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.alarming_auto_close_title), shadowOf(dialog).getTitle());
        // Pausing and resuming must not show the notice again, so the latest dialog is unchanged.
        controller.pause().resume();
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void systemUpdateReschedulesAlarmsWithAToast() {
        String sound = AlarmSounds.install("Chime")[0].toString();
        int id = insertAlarm(true, 730, everyDay(), "", sound);
        // A stored release string that differs from the device's makes the list treat the system
        // as updated.
        app().getSharedPreferences(AlarmPreference.PREFERENCE_NAME, 0).edit()
                .putString(AlarmPreference.BUILD_VERSION_RELEASE_KEY_NAME, "older").commit();

        AlarmListActivity activity = startBooted();

        assertNotNull(scheduled("A" + id));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.system_update_alert_message)));
    }

    @Test
    public void whileAnAlarmRingsResumingOpensTheAlarmScreen() {
        String sound = AlarmSounds.install("Chime")[0].toString();
        int id = insertAlarm(true, 730, everyDay(), "", sound);
        // Acts as if an alarm rings: the running flag and the stored id are both set, as
        // startAlarmActivityIfAlarming needs.
        BellService.IS_SERVICE_RUNNING = true;
        AlarmPreference.setAlarmingId(app(), id);

        AlarmListActivity activity = startBooted();

        Intent alarm = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(id, alarm.getIntExtra("id", -1));
    }

    @Test
    public void adBannerRunsTheAdFlowToItsFailureCallback() {
        AlarmSounds.install("Chime");
        AlarmListActivity activity = startBooted();
        // Runs the posted ad work.
        idle();

        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        // The AdView is added last in the container, and the spacer gets a height.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdView);
        assertTrue(activity.findViewById(R.id.ad_spacer).getLayoutParams().height > 0);
        // The ad load fails here, and its failure callback logs under the alarmnext tag.
        assertTrue(ShadowLog.getLogsForTag("alarmnext").stream()
                .anyMatch(log -> log.msg.contains("onAdFailedToLoad")));
    }

    /** Sets the default time zone so that the local hour now is the given one. */
    private static void setLocalHour(int hour) {
        // The offset is the wanted hour minus the UTC hour, wrapped into -12..11: UTC 22 and hour
        // 7 give floorMod(-3, 24) - 12 = 9, so GMT+09:00, where 22+9 wraps to 7.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        // "%+03d" writes the sign and two digits, e.g. +09 or -03.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private AlarmListActivity startWithRatingDue(int hour) {
        AlarmSounds.install("Chime");
        ShadowSettings.setCanDrawOverlays(true);
        setLocalHour(hour);
        // The counter at its fired value makes the rating request due on this start.
        app().getSharedPreferences(AlarmPreference.PREFERENCE_NAME, 0).edit()
                .putInt(AlarmPreference.SUGGEST_EVALUATION_COUNTER_KEY_NAME,
                        AlarmPreference.SUGGEST_EVALUATION_COUNTER_FIRED).commit();
        return startBooted();
    }

    @Test
    public void ratingRequestIsShownOnlyInTheAllowedHours() {
        // At 07:00 local time no rating dialog appears.
        startWithRatingDue(7);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void highRatingOpensTheStoreAndDisablesTheCounter() {
        // At 20:00 the dialog shows.
        AlarmListActivity activity = startWithRatingDue(20);
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();

        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(5f);
        // With five stars the cheer button is present; its click opens the store link, disables
        // the counter and closes the dialog.
        rating.findViewById(R.id.button_cheer).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.google_play_url), store.getDataString());
        assertEquals(AlarmPreference.SUGGEST_EVALUATION_COUNTER_DISABLED,
                AlarmPreference.getSuggestedEvaluationCounter(activity));
        assertFalse(rating.isShowing());
    }

    @Test
    public void lowRatingLeadsToTheCommentAndThankYouDialogs() {
        // At 02:00 the dialog shows as well.
        AlarmListActivity activity = startWithRatingDue(2);
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();

        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4.5f);
        // Below five stars the cheer button is gone.
        assertNull(rating.findViewById(R.id.button_cheer));
        // Comment, then send, leads to the thank-you dialog, closes the comment dialog and
        // disables the counter.
        rating.findViewById(R.id.button_comment).performClick();
        AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
        comment.findViewById(R.id.button_send).performClick();

        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.eval_thankyou_dialog_message), shadowOf(thanks).getMessage());
        assertFalse(comment.isShowing());
        assertEquals(AlarmPreference.SUGGEST_EVALUATION_COUNTER_DISABLED,
                AlarmPreference.getSuggestedEvaluationCounter(activity));
    }
}
