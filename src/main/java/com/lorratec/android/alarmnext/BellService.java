/*
 * Started with an alarm id, the service goes foreground and stops any sound, vibration and volume
 * steps left from an earlier ring. It then loads the alarm's row, plays its sound and vibrates,
 * records the id, opens AlarmActivity and schedules the alarm's next occurrence. RINGING_ID,
 * IS_SERVICE_RUNNING and the stored alarming id are shared with AlarmCommonDefs and the screens,
 * and onDestroy releases the player and resets all three. If no row matches the id, the service
 * stops itself right after going foreground.
 */
package com.lorratec.android.alarmnext;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.IOException;

/**
 * Rings the alarm given by the "id" extra in the foreground: its sound at its volume, vibration
 * when set, and the alarming notification. A second alarm replaces the one ringing.
 */
public class BellService extends Service {
    /**
     * Static fields last only as long as the process; the stored alarming id keeps the same value
     * in preferences.
     */
    public static boolean IS_SERVICE_RUNNING = false;
    public static int RINGING_ID = AlarmPreference.ALARMING_ID_INVALID;

    private static final String CHANNEL_ID = "alarming";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Waits 0 ms, vibrates 1000 ms, pauses 1000 ms; repeat index 0 loops the pattern until
     * stopRinging cancels it.
     */
    private static final long[] VIBRATION_PATTERN = {0, 1000, 1000};
    private static final long VOLUME_STEP_MILLIS = 1000;

    /**
     * Runs the volume ramp on the main thread; stopRinging clears all of its posts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    MediaPlayer mPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IS_SERVICE_RUNNING = true;
        int id = intent.getIntExtra("id", AlarmPreference.ALARMING_ID_INVALID);
        // Goes foreground before any early return, so even an unknown id has its notification up
        // before stopSelf.
        startForeground(NOTIFICATION_ID, buildNotification());
        // A new start while an alarm rings replaces that alarm: its player, vibration and pending
        // volume steps are cleared first.
        stopRinging();

        AlarmSettingDb db = new AlarmSettingDb(this);
        Cursor c = db.query(id);
        if (c.getCount() == 0) {
            c.close();
            stopSelf();
            return START_NOT_STICKY;
        }
        boolean enabled = c.getInt(AlarmSettingDb.DB_INDEX_ENABLE) == AlarmSettingDb.DB_BOOLEAN_TRUE;
        int time = c.getInt(AlarmSettingDb.DB_INDEX_TIME);
        String sound = c.getString(AlarmSettingDb.DB_INDEX_SOUND);
        int volume = c.getInt(AlarmSettingDb.DB_INDEX_SOUND_VOLUME);
        c.close();
        // When a snooze rings, this removes that alarm's snooze notification.
        AlarmCommonDefs.cancelSnoozeNotification(this, db, id);

        // The stored volume is a percentage, so 60 becomes 0.6f.
        ring(Uri.parse(sound), volume / 100f, AlarmPreference.getIncreaseVolume(this));
        if (AlarmPreference.getVibration(this)) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATION_PATTERN, 0);
        }

        // Set only after ringing starts, so screens opened from here see the new id.
        RINGING_ID = id;
        AlarmPreference.setAlarmingId(this, id);
        startActivity(new Intent(this, AlarmActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("id", id)
                .putExtra("alarm_popup", 2));

        // The firing moment is now past, so setAlarm picks the next matching day, e.g. tomorrow at
        // the same time for an everyday alarm.
        if (enabled) {
            AlarmCommonDefs.setAlarm(this, time, id);
        }
        return START_NOT_STICKY;
    }

    /** Plays the sound in a loop, rising from silence to volume over increaseSeconds when above 0. */
    private void ring(Uri sound, final float volume, final int increaseSeconds) {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
        mPlayer.setLooping(true);
        try {
            mPlayer.setDataSource(this, sound);
            mPlayer.prepare();
        } catch (IOException e) {
            // A sound that cannot be played leaves the player unstarted; the vibration and the
            // alarm screen still follow.
            Log.w("alarmnext", "alarm sound not playable: " + sound, e);
            return;
        }
        // With a ramp the sound starts silent; without one it starts at full volume.
        mPlayer.setVolume(increaseSeconds > 0 ? 0f : volume, increaseSeconds > 0 ? 0f : volume);
        mPlayer.start();
        if (increaseSeconds > 0) {
            final long start = SystemClock.uptimeMillis();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The ratio is elapsed time over ramp time, capped at 1. With 10 s and volume
                    // 0.6, the volume is 0.3 after 5 s and 0.6 from 10 s on, when the reposting
                    // stops.
                    float ratio = Math.min(1f, (SystemClock.uptimeMillis() - start) / (increaseSeconds * 1000f));
                    mPlayer.setVolume(volume * ratio, volume * ratio);
                    if (ratio < 1f) {
                        mHandler.postDelayed(this, VOLUME_STEP_MILLIS);
                    }
                }
            }, VOLUME_STEP_MILLIS);
        }
    }

    private void stopRinging() {
        // Removing the ramp first keeps it from touching a released or null player.
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }

    private android.app.Notification buildNotification() {
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
                        .setName(getString(R.string.notification_alarming)).build());
        // Tapping the notification brings up AlarmActivity.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, AlarmActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The notification is ongoing, so it cannot be swiped away while the alarm rings, and it
        // is filed in the alarm category.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.notification_alarming))
                .setContentText(getString(R.string.notification_alarming_msg_line1) + "\n"
                        + getString(R.string.notification_alarming_msg_line2))
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setContentIntent(open)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        stopRinging();
        // Removes the foreground notification.
        stopForeground(true);
        // Clearing both ids makes startAlarmActivityIfAlarming stop sending screens to the alarm
        // screen.
        RINGING_ID = AlarmPreference.ALARMING_ID_INVALID;
        AlarmPreference.setAlarmingId(this, AlarmPreference.ALARMING_ID_INVALID);
        IS_SERVICE_RUNNING = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
