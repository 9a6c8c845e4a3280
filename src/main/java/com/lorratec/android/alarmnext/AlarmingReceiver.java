package com.lorratec.android.alarmnext;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

/**
 * Runs when an alarm fires and hands its id to BellService.
 */
public class AlarmingReceiver extends BroadcastReceiver {
    // Time after which the wake lock releases itself, in milliseconds.
    private static final long WAKE_LOCK_TIMEOUT = 10000;
    private Context mContext;
    private PowerManager.WakeLock mWakeLock;

    // Alarm sound ringer
    @Override
    public void onReceive(Context context, final Intent intent) {
        Log.d("alarmnext", "AlarmingReceiver is called.");

        mContext  = context;

        disableWakeLockAndKeyguard();

        // Start BellService; the alarm id is encoded in the intent type after its first character.
        Intent bellServiceIntent = new Intent(context, BellService.class);
        // For a type of "X42" the id is 42. A remainder that is not numeric throws
        // NumberFormatException, and a missing type throws NullPointerException.
        bellServiceIntent.putExtra("id",
                Integer.parseInt(intent.getType().substring(1)));

        /** START FOREGROUNDSERVICE WHEN ANDROID OREO 8.0 OR ABOVE. */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later a background app must use this call, and the started service
            // then has to call startForeground shortly afterwards.
            context.startForegroundService(bellServiceIntent);
        }
        /** START SERVICE WHEN ANDROID BELOW OREO 8.0. */
        else {
            context.startService(bellServiceIntent);
        }

        reenableWakeLockAndKeyguard();
    }

    /**
     * mWakeLock is assigned only inside this callback, so it can still be null when
     * reenableWakeLockAndKeyguard runs; that method checks for it. The result usually arrives
     * after onReceive() has returned, so the lock is taken with a timeout.
     */
    private void disableWakeLockAndKeyguard() {
        final KeyguardManager keyguardManager
                = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);

        keyguardManager.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult() {
            public void onKeyguardExitResult(boolean success) {
                // Turn the screen on when acquiring the WakeLock.
                int my_flags = PowerManager.FULL_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.ON_AFTER_RELEASE;

                // ON_AFTER_RELEASE keeps the screen on for a short while after the lock is
                // released.
                PowerManager pm
                        = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(my_flags,  "FindMyPhone");

                mWakeLock.acquire(WAKE_LOCK_TIMEOUT);
            }
        });
    }

    private void reenableWakeLockAndKeyguard() {
        // Releasing a lock that is not held throws, hence both checks.
        if ( mWakeLock != null && mWakeLock.isHeld() ) {
            mWakeLock.release();
        }
    }
}
