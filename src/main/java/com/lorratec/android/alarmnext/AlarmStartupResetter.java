/*
 * Calls AlarmCommonDefs.resetAllAlarm for each broadcast it receives, except a PACKAGE_REPLACED
 * broadcast about a different package, which it ignores.
 */
package com.lorratec.android.alarmnext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmStartupResetter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("alarmnext",
                "[XXX] AlarmStartupResetter::onReceive():" + intent.getAction());
        if ( isOwnPkgReplaced(context, intent) ||
                !("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())) ) {
            // Reset all alarm unless another package was replaced.
            AlarmCommonDefs.resetAllAlarm(context, true);
        }

        // Reset all alarm when own pkg is replaced.
        if ( "android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction()) ) {
            // MY_PACKAGE_REPLACED already passes the first test, so for that action resetAllAlarm
            // runs in both blocks.
            AlarmCommonDefs.resetAllAlarm(context, true);
        }
    }

    /**
     * True only for PACKAGE_REPLACED whose data string is "package:" plus this app's package name;
     * the data string is read only after the action matches.
     */
    private boolean isOwnPkgReplaced(Context context, Intent intent) {
        String intentAction    = intent.getAction();
        String intentDataString = intent.getDataString();
        if ( ("android.intent.action.PACKAGE_REPLACED".equals(intentAction))
                && intentDataString.equals("package:" + context.getPackageName()) )
        {
            return true;
        }
        return false;
    }
}
