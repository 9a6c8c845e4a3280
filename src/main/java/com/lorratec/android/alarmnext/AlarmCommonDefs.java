/*
 * Schedules each alarm and its snooze as exact AlarmManager wake-ups, all sent to AlarmingReceiver
 * and told apart only by the intent type: "A" or "S" followed by the alarm id. Cancelling rebuilds
 * the same type. setAlarm reads the alarm's days from AlarmSettingDb and walks forward a day at a
 * time to the next matching moment. resetAllAlarm repeats that for every enabled row, and
 * BellService calls setAlarm again after each ring. The remaining helpers post and remove the
 * snooze notification, stop BellService, check permissions, open settings screens, mark days and
 * keep a live clock, which needs setupCurrentTime and unsetupCurrentTime called as a pair on the
 * same picker.
 */
package com.lorratec.android.alarmnext;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Scheduling, notifications, permissions and small view helpers shared by the screens, receivers
 * and services.
 */
public class AlarmCommonDefs {
    /**
     * Channel and tag of the snooze notification; the tag plus the alarm id names one alarm's
     * notification, so cancelSnoozeNotification removes only that one.
     */
    private static final String SNOOZE_CHANNEL_ID = "snooze";
    private static final String SNOOZE_NOTIFICATION_TAG = "snooze";

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect; the
     * activity only supplies the context for resolving the theme colour.
     */
    public static void setStatusBarColor(Activity activity, Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.theme_color));
    }

    /**
     * Schedules alarm id at the next moment after now with time's hour and minute (time is
     * hour*100+minute) on one of its days, or on any day when none is set.
     */
    public static void setAlarm(Context context, int time, int id) {
        // The day flags come from the stored day value; with none set, anyDay stays false and
        // every day qualifies.
        Cursor c = new AlarmSettingDb(context).query(id);
        boolean[] days = AlarmSettingDb.getDayValue(c.getInt(AlarmSettingDb.DB_INDEX_DAY));
        c.close();
        boolean anyDay = false;
        for (boolean day : days) {
            anyDay |= day;
        }

        // Starts from today at the alarm's hour and minute, with seconds and milliseconds zeroed
        // so the trigger lands exactly on the minute.
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, AlarmSettingDb.getHour(time));
        next.set(Calendar.MINUTE, AlarmSettingDb.getMin(time));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK runs from Sunday (1) to Saturday (7); the day flags start with Monday.
        while (!next.after(now) || (anyDay && !days[(next.get(Calendar.DAY_OF_WEEK) + 5) % 7])) {
            // Moves one day at a time until the moment is strictly in the future and, when days
            // are set, falls on one of them. With now Monday 08:00 and time 730 (07:30), today's
            // 07:30 is past, so Tuesday 07:30 is tried; Tuesday has DAY_OF_WEEK 3, giving index
            // (3+5)%7=1, the second flag. With at least one day set, the loop ends within a week.
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The "A" prefix keeps this wake-up apart from the snooze of the same id, which uses "S".
        setExact(context, next.getTimeInMillis(), "A" + id);
    }

    public static void cancelAlarm(Context context, int id) {
        // Cancelling needs a PendingIntent that matches the scheduled one; alarmIntent rebuilds it
        // from the same type.
        getAlarmManager(context).cancel(alarmIntent(context, "A" + id));
    }

    public static void setSnooze(Context context, int id, int minutes) {
        // Multiplies as long so large durations cannot overflow int; 10 minutes gives 600000 ms
        // after now.
        setExact(context, System.currentTimeMillis() + minutes * 60000L, "S" + id);
    }

    public static void cancelSnooze(Context context, int id) {
        getAlarmManager(context).cancel(alarmIntent(context, "S" + id));
    }

    private static void setExact(Context context, long triggerAtMillis, String type) {
        // RTC_WAKEUP with setExactAndAllowWhileIdle fires at wall-clock time and wakes the device
        // even in Doze; scheduling the same PendingIntent again replaces the earlier wake-up.
        getAlarmManager(context).setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                alarmIntent(context, type));
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** AlarmingReceiver reads the alarm id from the type after its first character. */
    private static PendingIntent alarmIntent(Context context, String type) {
        // Every alarm uses request code 0, so the intent type keeps the PendingIntents apart: the
        // type counts in intent matching and extras would not. FLAG_UPDATE_CURRENT reuses the
        // existing PendingIntent for a type.
        Intent intent = new Intent(context, AlarmingReceiver.class).setType(type);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Tapping the notification cancels the snooze of alarm id. */
    public static void setSnoozeNotification(Context context, int id, String alarmTime, int minutes) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Creating the channel on every call makes sure it exists before the first notify;
        // creating it again when it exists does no harm.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(SNOOZE_CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.notification_set_snooze)).build());
        String message = context.getString(R.string.notification_snooze_msg_line1) + "\n"
                + context.getString(R.string.notification_snooze_msg_line2);
        // The placeholders in the two message lines are replaced by the alarm's time and the
        // snooze minutes, e.g. "07:00" and "10".
        message = message.replace(context.getString(R.string.replacedStr_alarm_org_time), alarmTime)
                .replace(context.getString(R.string.replacedStr_snooze_duration), String.valueOf(minutes));
        Intent cancelIntent = new Intent(context, AlarmSnoozeCancelService.class).putExtra("snooze_id", id);
        // The alarm id is the request code, so each alarm keeps its own tap intent; with one
        // shared code, the snooze_id extra of the latest call would overwrite the earlier ones.
        PendingIntent contentIntent = PendingIntent.getService(context, id, cancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification on a tap; the tag and id let BellService remove it
        // when that snooze rings.
        manager.notify(SNOOZE_NOTIFICATION_TAG, id, new NotificationCompat.Builder(context, SNOOZE_CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.notification_set_snooze))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }

    public static void cancelSnoozeNotification(Context context, AlarmSettingDb db, int id) {
        NotificationManagerCompat.from(context).cancel(SNOOZE_NOTIFICATION_TAG, id);
    }

    /** Stopping BellService ends the sound, the vibration and its notification. */
    public static void stopAlarm(Context context) {
        context.stopService(new Intent(context, BellService.class));
    }

    public static void resetAllAlarm(Context context) {
        resetAllAlarm(context, false);
    }

    /**
     * Sets every enabled alarm again. afterRestart is true after a boot or an update of this app,
     * when nothing rings any more, so the stored ringing id is cleared too.
     */
    public static void resetAllAlarm(Context context, boolean afterRestart) {
        // Only after a restart is the ringing id cleared; in a normal call an alarm may still be
        // ringing, and startAlarmActivityIfAlarming needs its id.
        if (afterRestart) {
            AlarmPreference.setAlarmingId(context, AlarmPreference.ALARMING_ID_INVALID);
        }
        // Reads all enabled rows, then closes the cursor and database before scheduling, so
        // setAlarm's own per-id queries run afterwards rather than inside this loop.
        List<int[]> enabled = new ArrayList<>();
        SQLiteDatabase db = new AlarmSettingDb(context).getReadableDatabase();
        Cursor c = db.query(AlarmSettingDb.DB_TABLE_NAME, new String[]{"id", "enable", "time"},
                null, null, null, null, null);
        while (c.moveToNext()) {
            // Column indexes follow the projection: 0 is id, 1 is enable, 2 is time.
            if (c.getInt(1) == AlarmSettingDb.DB_BOOLEAN_TRUE) {
                enabled.add(new int[]{c.getInt(0), c.getInt(2)});
            }
        }
        c.close();
        db.close();
        for (int[] alarm : enabled) {
            // Cancel then set keeps exactly one pending wake-up per enabled alarm; disabled alarms
            // are left as they are.
            cancelAlarm(context, alarm[0]);
            setAlarm(context, alarm[1], alarm[0]);
        }
    }

    /** While an alarm rings, brings its screen up and returns true. */
    public static boolean startAlarmActivityIfAlarming(Activity activity) {
        int id = AlarmPreference.getAlarmingId(activity);
        // Both must hold. The static flag lives only in this process, so once the process is gone
        // a stored id alone no longer opens the alarm screen.
        if (!BellService.IS_SERVICE_RUNNING || id == AlarmPreference.ALARMING_ID_INVALID) {
            return false;
        }
        activity.startActivity(new Intent(activity, AlarmActivity.class).putExtra("id", id));
        return true;
    }

    public static boolean isOverlayEnabled(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isPostNotificationsPermissionGranted(Context context) {
        // Below API 33 there is no runtime notification permission, so it counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the overlay permission; the dialog's button opens its settings screen. */
    public static AlertDialog requestNotificationPermission(final Activity activity) {
        // Shows the dialog at once and returns it, so the caller can keep or dismiss it.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.overlays_dialog_title)
                .setMessage(R.string.overlays_dialog_message)
                .setPositiveButton(R.string.overlays_dialog_ok, (dialog, which) -> openOverlaySettings(activity))
                .show();
    }

    public static void openNotificationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
    }

    public static void openOverlaySettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public static void openBatteryOptimizationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    public static String getReadMediaPermissionId() {
        // From API 33, reading audio files needs READ_MEDIA_AUDIO instead of the general storage
        // permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static boolean isReadMediaPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, getReadMediaPermissionId())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The layout's seven children, Monday first, show whether each day is set: a CompoundButton by
     * its checked state (its text colour follows it), any other TextView by its colour.
     */
    public static void setDayStatus(LinearLayout layout, boolean[] days) {
        // Expects at least seven children and seven flags; a child that is neither a
        // CompoundButton nor a TextView fails the cast.
        for (int i = 0; i < 7; i++) {
            View child = layout.getChildAt(i);
            if (child instanceof CompoundButton) {
                ((CompoundButton) child).setChecked(days[i]);
            } else {
                ((TextView) child).setTextColor(ContextCompat.getColor(layout.getContext(),
                        days[i] ? R.color.day_color_enabled : R.color.day_color_disabled));
            }
        }
    }

    /** Shows the time now, scaled by zoom, and keeps it current until unsetupCurrentTime. */
    public static void setupCurrentTime(Context context, TextView textView, float zoom, CurrentTimePicker picker) {
        // The text size is read in pixels and multiplied by zoom, so each call scales the current
        // size again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * zoom);
        // Fills the view at once, because the first TIME_TICK only arrives at the next minute;
        // onReceive ignores the null intent.
        picker.onReceive(context, null);
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Ticks, manual clock changes and time-zone changes all rewrite the text until
        // unsetupCurrentTime unregisters the receiver.
        context.registerReceiver(picker, filter);
    }

    public static void unsetupCurrentTime(Context context, CurrentTimePicker picker) {
        // Must follow setupCurrentTime with the same picker; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        context.unregisterReceiver(picker);
    }
}
