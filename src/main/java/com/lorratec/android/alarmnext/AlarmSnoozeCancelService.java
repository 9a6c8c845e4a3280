/*
 * Started once per request: cancels the snooze named by the intent's snooze_id extra through
 * AlarmCommonDefs, shows a toast, then stops itself.
 */
package com.lorratec.android.alarmnext;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

public class AlarmSnoozeCancelService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        AlarmCommonDefs.cancelSnooze(this,
                        intent.getIntExtra("snooze_id", -1));
        Toast.makeText(this, getResources().getString(R.string.toast_cancel_snooze), Toast.LENGTH_SHORT).show();
        stopSelf();

        // Not sticky: all work finishes before returning, so the system need not recreate the
        // service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
