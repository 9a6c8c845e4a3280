/*
 * Checks the rules under the alarm jobs using Robolectric's app context and alarm manager. These
 * are the decimal day and time codes and the snooze and volume-ramp index maps of AlarmSettingDb,
 * the defaults and counters AlarmPreference keeps in shared preferences, and where
 * AlarmCommonDefs.setAlarm puts the next trigger. The scheduling tests insert a row, let setAlarm
 * schedule it, and read back the alarm tagged "A" plus the row id.
 */
package com.lorratec.android.alarmnext;

import static com.lorratec.android.alarmnext.TestSupport.app;
import static com.lorratec.android.alarmnext.TestSupport.insertAlarm;
import static com.lorratec.android.alarmnext.TestSupport.minuteFromNow;
import static com.lorratec.android.alarmnext.TestSupport.scheduled;
import static com.lorratec.android.alarmnext.TestSupport.timeCode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The rules that the jobs rest on: codes, maps, defaults and the next occurrence of an alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
    /**
     * Inserts an enabled alarm with Monday-first day flags and an hhmm time code, schedules it
     * through the real setAlarm path and returns its absolute trigger time in milliseconds. If
     * nothing was scheduled, scheduled returns null and the field read throws.
     */
    private static long nextTrigger(boolean[] days, int time) {
        int id = insertAlarm(true, time, days, "", "content://media/internal/audio/media/1");
        AlarmCommonDefs.setAlarm(app(), time, id);
        return scheduled("A" + id).triggerAtTime;
    }

    @Test
    public void nextOccurrenceWrapsAcrossTheWeekToTheFlaggedDay() {
        Calendar now = minuteFromNow(0, 0);
        boolean[] days = new boolean[7];
        // Yesterday's weekday, Monday first: the next one is six days ahead, across the week's end.
        days[(now.get(Calendar.DAY_OF_WEEK) + 4) % 7] = true;

        // Today is not flagged even though its minute matches, so the trigger is six days on at
        // the same minute. On a Wednesday, DAY_OF_WEEK is 4, so the index is (4 + 4) % 7 = 1,
        // which is Tuesday, six days ahead.
        assertEquals(minuteFromNow(6, 0).getTimeInMillis(), nextTrigger(days, timeCode(now)));
    }

    @Test
    public void withNoDaySetTheNextOccurrenceIsTheNextSuchMinute() {
        // A minute two ahead has not begun, so with no day flagged the alarm is due later today
        // rather than tomorrow.
        Calendar soon = minuteFromNow(0, 2);
        assertEquals(soon.getTimeInMillis(), nextTrigger(new boolean[7], timeCode(soon)));
        // The current minute has begun, so it is due tomorrow.
        Calendar current = minuteFromNow(0, 0);
        int time = timeCode(current);
        current.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(current.getTimeInMillis(), nextTrigger(new boolean[7], time));
    }

    @Test
    public void dayAndTimeCodes() {
        // Days are seven decimal digits, Monday in the millions place down to Sunday in the units,
        // so Monday and Saturday give 1000000 + 10 = 1000010.
        boolean[] mondayAndSaturday = {true, false, false, false, false, true, false};
        assertEquals(1000010, AlarmSettingDb.getDayValue(mondayAndSaturday));
        assertArrayEquals(mondayAndSaturday, AlarmSettingDb.getDayValue(1000010));
        assertArrayEquals(new boolean[]{false, false, false, false, false, false, true}, AlarmSettingDb.getDayValue(1));
        // Any digit other than 1 reads as unset, so 2222222 decodes to no day at all.
        assertArrayEquals(new boolean[7], AlarmSettingDb.getDayValue(2222222));
        // Times are hours times 100 plus minutes, so 730 splits into hour 7 and minute 30.
        assertEquals(7, AlarmSettingDb.getHour(730));
        assertEquals(30, AlarmSettingDb.getMin(730));
    }

    @Test
    public void snoozeAndIncreaseVolumeIndexMaps() {
        int[] snoozeMinutes = {1, 2, 3, 5, 10, 15, 30};
        for (int i = 0; i < snoozeMinutes.length; i++) {
            assertEquals(snoozeMinutes[i], AlarmSettingDb.getSnoozeDuration(i));
            assertEquals(i, AlarmSettingDb.getSnoozeDurationIndex(snoozeMinutes[i]));
        }
        // An index outside the list falls back to 5 minutes, and a duration not in the list, such
        // as 7, maps to the 5-minute index.
        assertEquals(5, AlarmSettingDb.getSnoozeDuration(99));
        assertEquals(AlarmSettingDb.DB_SNOOZE_DURATION_INDEX_5MIN, AlarmSettingDb.getSnoozeDurationIndex(7));
        assertEquals(7, app().getResources().getStringArray(R.array.setting_snooze_duration_items).length);

        int[] increaseSeconds = {0, 10, 30, 60, 300, 600, 1800, 3600};
        for (int i = 0; i < increaseSeconds.length; i++) {
            assertEquals(increaseSeconds[i], AlarmSettingDb.getIncreaseVolume(i));
            assertEquals(i, AlarmSettingDb.getIncreaseVolumeIndex(increaseSeconds[i]));
        }
        // The ramp map falls back the same way: index 99 gives 10 seconds, and 45 seconds maps to
        // the 10-second index rather than a neighbour.
        assertEquals(10, AlarmSettingDb.getIncreaseVolume(99));
        assertEquals(AlarmSettingDb.DB_INCREASE_VOLUME_INDEX_10SEC, AlarmSettingDb.getIncreaseVolumeIndex(45));
        assertEquals(8, app().getResources().getStringArray(R.array.setting_increase_volume_items).length);
    }

    @Test
    public void preferenceDefaultsAreStoredOnFirstRead() {
        // Reading a setting writes its default back, as the raw int 1 for vibration shows; the -1
        // fallback would expose a read that stored nothing.
        SharedPreferences prefs = app().getSharedPreferences(AlarmPreference.PREFERENCE_NAME, 0);
        assertTrue(AlarmPreference.isInitialBoot(app()));
        assertTrue(AlarmPreference.getVibration(app()));
        assertEquals(1, prefs.getInt(AlarmPreference.VIBRATION_KEY_NAME, -1));
        assertEquals(5, AlarmPreference.getSnoozeDuration(app()));
        assertEquals(10, AlarmPreference.getIncreaseVolume(app()));
        assertEquals(AlarmPreference.SORT_SETTING_VAL_NO_SORT, AlarmPreference.getSortSetting(app()));
        assertEquals(AlarmPreference.ALARMING_ID_INVALID, AlarmPreference.getAlarmingId(app()));
        AlarmPreference.setBootFlag(app());
        assertFalse(AlarmPreference.isInitialBoot(app()));
    }

    @Test
    public void systemUpdateIsReportedOnlyWhenTheReleaseChanges() {
        assertFalse(AlarmPreference.isSystemUpdated(app()));
        assertFalse(AlarmPreference.isSystemUpdated(app()));
        // Storing a different release string makes the next call report an update and overwrite
        // the stored value with the running release.
        app().getSharedPreferences(AlarmPreference.PREFERENCE_NAME, 0).edit()
                .putString(AlarmPreference.BUILD_VERSION_RELEASE_KEY_NAME, "older").commit();
        assertTrue(AlarmPreference.isSystemUpdated(app()));
        assertEquals(Build.VERSION.RELEASE, app().getSharedPreferences(AlarmPreference.PREFERENCE_NAME, 0)
                .getString(AlarmPreference.BUILD_VERSION_RELEASE_KEY_NAME, ""));
    }

    @Test
    public void evaluationCounterStartsThenCountsDownAtMostOncePerDay() {
        // The first decrement starts the counter at 15 instead of lowering it, and a second call
        // on the same day leaves it at 15.
        AlarmPreference.decrementSuggestEvaluationCounter(app());
        assertEquals(15, AlarmPreference.getSuggestedEvaluationCounter(app()));
        AlarmPreference.decrementSuggestEvaluationCounter(app());
        assertEquals(15, AlarmPreference.getSuggestedEvaluationCounter(app()));
        // Backdating the stored day stamp lets the next decrement run, and from a count of 1 it
        // marks the suggestion as fired.
        app().getSharedPreferences(AlarmPreference.PREFERENCE_NAME, 0).edit()
                .putInt(AlarmPreference.SUGGEST_EVALUATION_DATE_KEY_NAME, 20000101)
                .putInt(AlarmPreference.SUGGEST_EVALUATION_COUNTER_KEY_NAME, 1).commit();
        AlarmPreference.decrementSuggestEvaluationCounter(app());
        assertTrue(AlarmPreference.isSuggestEvaluationFired(app()));
        AlarmPreference.disableSuggestEvaluationCounter(app());
        assertFalse(AlarmPreference.isSuggestEvaluationFired(app()));
    }

    @Test
    public void timePickerPreferenceStoresTheTimeAsMinutesSinceMidnight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManager manager = new PreferenceManager(activity, 0);
        TimePickerPreference preference = new TimePickerPreference(activity, null);
        preference.setKey("wake_time");
        manager.createPreferenceScreen(activity).addPreference(preference);

        TimePicker picker = (TimePicker) preference.onCreateDialogView();
        picker.setHour(7);
        picker.setMinute(30);
        preference.onDialogClosed(true);

        // 7 hours 30 minutes is 7 × 60 + 30 = 450 minutes since midnight, unlike the hhmm code 730
        // the alarm rows use; parseTime splits it back.
        assertEquals(450, preference.getSharedPreferences().getInt("wake_time", -1));
        assertArrayEquals(new int[]{7, 30}, TimePickerPreference.parseTime(450));
    }
}
