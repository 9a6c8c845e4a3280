package com.lorratec.android.alarmnext;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/** Shared steps of the tests: stored alarms, scheduled alarms and the main looper. */
final class TestSupport {
    private TestSupport() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores an alarm as the app does and returns its id. */
    static int insertAlarm(boolean enabled, int time, boolean[] days, String label, String sound) {
        return new AlarmSettingDb(app()).insert(enabled, time, AlarmSettingDb.getDayValue(days), label, sound, 60);
    }

    static boolean[] everyDay() {
        return new boolean[]{true, true, true, true, true, true, true};
    }

    /** The alarm that AlarmManager holds for intent type "A<id>" or "S<id>", or null. */
    static ScheduledAlarm scheduled(String type) {
        AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            if (type.equals(shadowOf(alarm.operation).getSavedIntent().getType())) {
                return alarm;
            }
        }
        return null;
    }

    /** The current minute, with seconds cleared, moved by the given days and minutes. */
    static Calendar minuteFromNow(int days, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, days);
        cal.add(Calendar.MINUTE, minutes);
        return cal;
    }

    static int timeCode(Calendar cal) {
        return cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
