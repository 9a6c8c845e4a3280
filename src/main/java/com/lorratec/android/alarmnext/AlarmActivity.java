/*
 * Shows the screen for a ringing alarm over the lock screen. onCreate wakes the display, settles
 * which alarm id to show, reads its label from the database, wires the stop and snooze buttons and
 * schedules an auto close. onResume may load an ad banner, and onDestroy undoes the window flags,
 * wake lock, clock display and pending auto close. Stop and auto close share
 * stopAlarmAllProcedure, which stops ringing, shows a toast, opens AlarmListActivity and finishes.
 * Snooze instead stops ringing, schedules the snooze and its notification, and finishes without
 * opening the list.
 */
package com.lorratec.android.alarmnext;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class AlarmActivity extends Activity {

    // Constante
    //  Durée d'auto fermeture en milliseconde.
    private static final int AUTO_CLOSE_DURATION = 590000;
    // Paramètre
    private static final float ALARM_CURRENT_TIME_FONT_ZOOM_RATIO = 3.5f;
    /**
     * Multiplies the button's current pixel size, so a 20 px label becomes 36 px.
     */
    private static final float ALARM_SNOOZE_FONT_ZOOM_RATIO = 1.8f;
    /**
     * Stays 0 when the intent has no "id" extra, unless a ringing id replaces it below.
     */
    private int mId = 0;
    /**
     * Each screen holds its own lock, so a screen that replaces another does not lose it. It stays
     * null until the keyguard exit callback has run.
     */
    private PowerManager.WakeLock mWakeLock;
    private CurrentTimePicker currentTimePicker = null;
    private AlarmSettingDb mDb;
    private Runnable mAutoCloseRunnable;
    // Auto fermeture appelée pour enlever l'alarm activité à la fin de la sonnerie.
    private Handler mAutoCloseHandler = new Handler();
    private static final int ENGAGEMENT_TERM = 10;
    private AdManager mAdManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the window flags are set here; the wake lock is created later, inside the keyguard
        // exit callback.
        disableWakeLockAndKeyguard();
        mDb = new AlarmSettingDb(getApplicationContext());

        setContentView(R.layout.alarm);
        AlarmCommonDefs.setStatusBarColor(this, getWindow());

        // 自動評価制御
        Log.d("alarmnext", "getSuggestedEvaluationCounter = " + AlarmPreference.getSuggestedEvaluationCounter(this));

        // ID検覧
        mId = this.getIntent().getIntExtra("id", 0);
        // Unless no alarm is ringing, the id held by BellService wins over the intent extra, so
        // the label and snooze refer to the alarm actually ringing.
        if (mId != BellService.RINGING_ID && BellService.RINGING_ID != AlarmPreference.ALARMING_ID_INVALID) {
            Log.d("alarmnext", "old id is passed. mId = " + mId + "  RINGING_ID=" + BellService.RINGING_ID);
            // For example, an intent carrying id 3 while alarm 5 rings ends with mId = 5.
            mId = BellService.RINGING_ID;
        }

        // 現在時刻表示
        currentTimePicker = new CurrentTimePicker(this.findViewById(R.id.alarm_current_time));
        // The picker is kept in a field so onDestroy can hand the same instance to
        // unsetupCurrentTime.
        AlarmCommonDefs.setupCurrentTime(this, this.findViewById(R.id.alarm_current_time), ALARM_CURRENT_TIME_FONT_ZOOM_RATIO, currentTimePicker);

        // ラベル表示
        this.setVolumeControlStream(AudioManager.STREAM_ALARM);
        // Reads the row for mId, so it must run after mId has been settled above.
        this.setupLabel();

        // SNOOZEボタン・OFFボタンセットアップ
        this.setupButtons();

        // アラーム動作カウンター更新。(提案回数 起動回数 とは一致しない)
        AlarmPreference.decrementSuggestEvaluationCounter(this);
        // Scheduled last; if onDestroy has not removed it first, it fires 590000 ms (9 min 50 s)
        // later.
        setupAutoClose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = this.getIntent();
        // A missing extra defaults to 1, so the banner loads only when the caller passes 2, and
        // only on the first resume.
        if (mAdManager == null && intent.getIntExtra("alarm_popup", 1) == 2) {
            mAdManager = new AdManager(this, this);
            mAdManager.loadAdBanner(findViewById(R.id.ad_view_container), getString(R.string.adUnitId_alarming));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the wake lock, if one was taken, and clears the flags added in onCreate.
        reenableWakeLockAndKeyguard();
        AlarmCommonDefs.unsetupCurrentTime(this, currentTimePicker);
        // Without this the runnable could still fire after the activity is destroyed and run the
        // stop procedure a second time.
        unsetupAutoClose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Super is skipped for the back key, so the activity's default back handling never
            // starts and the screen closes only through its buttons or the auto close.
            return false; // 戻るボタンは無視
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void setupAutoClose() {
        mAutoCloseRunnable = new Runnable() {
            @Override
            public void run() {
                mAutoCloseHandler.removeCallbacks(mAutoCloseRunnable);
                // The flag is stored before stopping, which records that the screen closed itself
                // rather than by a button press.
                setAlarmingAutoCloseFlag();
                stopAlarmAllProcedure();
            }
        };
        mAutoCloseHandler.postDelayed(mAutoCloseRunnable, AUTO_CLOSE_DURATION);
    }

    private void unsetupAutoClose() {
        mAutoCloseHandler.removeCallbacks(mAutoCloseRunnable);
    }

    private void setAlarmingAutoCloseFlag() {
        AlarmPreference.setAlarmingAutoCloseFlag(this, AlarmPreference.ALARMING_AUTO_CLOSE_TRUE);
    }

    private void disableWakeLockAndKeyguard() {
        final KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);

        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );

        // disable lockscreen
        keyguardManager.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult() {
            @Override
            public void onKeyguardExitResult(boolean success) {
                // Turn on the screen
                mWakeLock = ((PowerManager) AlarmActivity.this.getSystemService(Context.POWER_SERVICE)).
                        newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "FindMyPhone");
                // Acquired with no timeout, so the lock is held until reenableWakeLockAndKeyguard
                // releases it; ON_AFTER_RELEASE keeps the screen lit briefly after that.
                mWakeLock.acquire();
            }
        });
    }

    private void reenableWakeLockAndKeyguard() {
        // release wakelock
        if (mWakeLock != null && mWakeLock.isHeld() == true) {
            // The null and isHeld checks cover an activity destroyed before the keyguard callback
            // ever created the lock.
            mWakeLock.release();
        }
        // reenable lockscreen
        this.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
    }

    private void setupLabel() {
        TextView label = this.findViewById(R.id.alarm_label);
        // The label is read at a fixed column index straight from the returned cursor, without
        // moving it first.
        Cursor c = mDb.query(mId);
        label.setText(c.getString(AlarmSettingDb.DB_INDEX_LABEL));
        c.close();
    }

    private void setupButtons() {
        Button stopBtn = this.findViewById(R.id.alarm_stop_button);
        Button snoozeBtn = this.findViewById(R.id.alarm_snooze_button);

        // getTextSize returns pixels, so the size is set back in COMPLEX_UNIT_PX; the default sp
        // unit would scale it a second time.
        snoozeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, snoozeBtn.getTextSize() * ALARM_SNOOZE_FONT_ZOOM_RATIO);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopAlarmAllProcedure();
            }
        });
        snoozeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // アラームをスヌーズする
                stopAlarm();
                setSnooze();
                setSnoozeNotification();
                showSetSnoozeToast();
                // Unlike stop, snooze finishes without starting AlarmListActivity.
                finish();
            }
        });
    }

    private void stopAlarmAllProcedure() {
        stopAlarm();                    // 鳴動停止
        showStopAlarmToast();            // 消灯ボタン押下トースト
        startAlarmListActivity();
        finish();
    }

    private void startAlarmListActivity() {
        Intent i = new Intent(this, AlarmListActivity.class);
        // CLEAR_TOP reuses an existing list activity in the task and drops the activities above
        // it; the after_alarming_flag extra marks that the list was opened after an alarm.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        i.putExtra("after_alarming_flag", 1);
        startActivity(i);
    }

    private void showStopAlarmToast() {
        Toast.makeText(this, this.getResources().getString(R.string.toast_stop_alarm), Toast.LENGTH_SHORT).show();
    }

    private void showSetSnoozeToast() {
        int snoozeDuration = AlarmPreference.getSnoozeDuration(this);
        // replaceAll treats the placeholder resource as a regular expression and swaps each match
        // for the duration, so a 5 minute snooze puts "5" into the toast text.
        Toast.makeText(this,
                this.getResources().getString(R.string.toast_set_snooze).
                        replaceAll(this.getResources().getString(R.string.replacedStr_snooze_duration), String.valueOf(snoozeDuration)),
                Toast.LENGTH_SHORT).show();
    }

    private void setSnoozeNotification() {
        Cursor c = mDb.query(mId);
        // The stored time is one encoded int; getHour and getMin split it, and "%02d:%02d" pads
        // them, so hour 7 and minute 5 show as "07:05".
        int encodedTime = c.getInt(AlarmSettingDb.DB_INDEX_TIME);
        final int snoozeDuration = AlarmPreference.getSnoozeDuration(this);
        c.close();

        AlarmCommonDefs.setSnoozeNotification(this,
                mId,
                String.format("%02d:%02d", AlarmSettingDb.getHour(encodedTime), AlarmSettingDb.getMin(encodedTime)),
                snoozeDuration);
    }

    private void stopAlarm() {
        AlarmCommonDefs.stopAlarm(this);
    }

    private void setSnooze() {
        // Read separately here and in setSnoozeNotification, so both calls use the preference as
        // it stands when each one runs.
        final int snoozeDuration = AlarmPreference.getSnoozeDuration(this);
        AlarmCommonDefs.setSnooze(this, mId, snoozeDuration);
    }
}
