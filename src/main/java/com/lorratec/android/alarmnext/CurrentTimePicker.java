package com.lorratec.android.alarmnext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Writes the current time as "HH:MM" into its view on each broadcast it receives (time tick,
 * time or time-zone change).
 */
public class CurrentTimePicker extends BroadcastReceiver {
    private final TextView mTimeView;

    public CurrentTimePicker(TextView timeView) {
        mTimeView = timeView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar cal = Calendar.getInstance();
        mTimeView.setText(String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
    }
}
