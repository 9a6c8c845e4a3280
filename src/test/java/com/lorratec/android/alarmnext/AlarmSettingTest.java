/*
 * Drives the alarm editor activity on one stored alarm and checks what it writes to the database
 * and schedules. Each test installs two device sounds, inserts a row and opens the editor on it.
 * It then acts on the wheels, day buttons, dialogs and sound picker the way a user would, and
 * reads the row back by column position.
 */
package com.lorratec.android.alarmnext;

import static com.lorratec.android.alarmnext.TestSupport.app;
import static com.lorratec.android.alarmnext.TestSupport.idle;
import static com.lorratec.android.alarmnext.TestSupport.insertAlarm;
import static com.lorratec.android.alarmnext.TestSupport.scheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingTest {
    /**
     * Set by open for each test: the installed sound URIs and the id of the row the activity
     * edits.
     */
    private Uri[] mSounds;
    private int mId;

    /**
     * Inserts a disabled alarm with no day and an empty label, with the first installed sound
     * unless another is given, and starts the editor on that row through the "id" extra.
     */
    private AlarmSetting open(int time, String sound) {
        mSounds = AlarmSounds.install("Chime", "Birds");
        mId = insertAlarm(false, time, new boolean[7], "", sound == null ? mSounds[0].toString() : sound);
        Intent intent = new Intent(app(), AlarmSetting.class).putExtra("id", mId);
        return Robolectric.buildActivity(AlarmSetting.class, intent).setup().get();
    }

    /**
     * The assertions read the row by position: 1 enabled, 2 time code, 3 days, 4 label, 5 sound
     * URI, 6 volume.
     */
    private Cursor stored() {
        return new AlarmSettingDb(app()).query(mId);
    }

    /** A tap below the middle of the wheel steps it forward, above it back. */
    private static void tap(WheelPicker wheel, boolean forward) {
        float y = forward ? wheel.getHeight() + 1 : 0;
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and point, so the wheel sees a tap rather than a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void minuteWheelWrapStepsTheHourAndSaveStoresAndSchedulesTheAlarm() {
        AlarmSetting activity = open(659, null);

        // Minute 59 stepped forward wraps to 00 and carries the hour from 6 to 7, so 659 becomes
        // 700.
        tap(activity.findViewById(R.id.setting_time_picker_min), true);
        activity.findViewById(R.id.setting_day_wed).performClick();
        assertEquals(activity.getColor(R.color.day_color_enabled),
                ((TextView) activity.findViewById(R.id.setting_day_wed)).getCurrentTextColor());
        activity.findViewById(R.id.setting_save).performClick();

        Cursor c = stored();
        assertEquals(1, c.getInt(1));
        assertEquals(700, c.getInt(2));
        // Wednesday is the third Monday-first digit, 10000, and the row inserted as disabled reads
        // 1 in column 1 once saved.
        assertEquals(10000, c.getInt(3));
        c.close();
        ScheduledAlarm alarm = scheduled("A" + mId);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.triggerAtTime);
        // Only Wednesday is flagged, so whatever today is, the trigger falls on a Wednesday at
        // 7:00.
        assertEquals(Calendar.WEDNESDAY, trigger.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, trigger.get(Calendar.MINUTE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void minuteWheelWrapBackwardsStepsTheHourBack() {
        AlarmSetting activity = open(800, null);

        // Stepping back from minute 00 wraps to 59 and borrows an hour, so 800 becomes 759.
        tap(activity.findViewById(R.id.setting_time_picker_min), false);
        activity.findViewById(R.id.setting_save).performClick();

        Cursor c = stored();
        assertEquals(759, c.getInt(2));
        c.close();
    }

    @Test
    public void labelAndVolumeAreSavedButBackLeavesTheAlarmUnchanged() {
        AlarmSetting activity = open(730, null);
        activity.findViewById(R.id.setting_label_row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.setting_label_editText)).setText("Gym");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((SeekBar) activity.findViewById(R.id.setting_sound_volume_seekbar)).setProgress(30);
        assertEquals("Gym", ((TextView) activity.findViewById(R.id.setting_label_val)).getText().toString());

        // Back finishes without writing the label, but the activity object stays usable, so a
        // later save on it still stores the edited label and volume 30.
        activity.findViewById(R.id.setting_back).performClick();
        Cursor c = stored();
        assertEquals("", c.getString(4));
        c.close();
        assertTrue(activity.isFinishing());

        activity.findViewById(R.id.setting_save).performClick();
        c = stored();
        assertEquals("Gym", c.getString(4));
        assertEquals(30, c.getInt(6));
        c.close();
    }

    @Test
    public void deleteAsksThenRemovesTheAlarmAndItsSchedule() {
        AlarmSetting activity = open(730, null);
        // Both an alarm tagged "A" and a snooze tagged "S" are scheduled first, so the test shows
        // that one delete cancels each.
        AlarmCommonDefs.setAlarm(activity, 730, mId);
        AlarmCommonDefs.setSnooze(activity, mId, 5);

        activity.findViewById(R.id.setting_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.confirmation), shadowOf(dialog).getMessage());
        assertTrue(new AlarmSettingDb(app()).hasAlarm());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(new AlarmSettingDb(app()).hasAlarm());
        assertNull(scheduled("A" + mId));
        assertNull(scheduled("S" + mId));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void soundPickerAsksForPermissionFirstAndStoresThePickedSound() {
        AlarmSetting activity = open(730, null);
        assertEquals("Chime", ((TextView) activity.findViewById(R.id.setting_sound_val)).getText().toString());

        activity.findViewById(R.id.setting_sound_row).performClick();
        String permission = AlarmCommonDefs.getReadMediaPermissionId();
        // Robolectric records the permission request as a started activity that carries the
        // requested names in an extra.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(permission,
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        activity.onRequestPermissionsResult(1, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.please_permit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Once the permission is granted, the same row opens the ringtone picker instead of asking
        // again.
        shadowOf(app()).grantPermissions(permission);
        activity.findViewById(R.id.setting_sound_row).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The picked URI is the second installed sound, so the provider's title Birds replaces
        // Chime in the row.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, mSounds[1]));
        assertEquals("Birds", ((TextView) activity.findViewById(R.id.setting_sound_val)).getText().toString());

        activity.findViewById(R.id.setting_save).performClick();
        Cursor c = stored();
        assertEquals(mSounds[1].toString(), c.getString(5));
        c.close();
    }

    @Test
    public void missingSoundShowsTheDialogAndFinishes() {
        Uri missing = Uri.parse("content://media/internal/audio/media/99");
        // Registering an IOException for this data source makes the media player throw when given
        // it, and the editor answers with the no-ringtone dialog as it opens.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app(), missing), new IOException("no such file"));
        AlarmSetting activity = open(730, missing.toString());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.toast_no_ringtone), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
