/*
 * Settings screen for vibration, snooze duration and the volume ramp time, all kept in
 * AlarmPreference. On creation it shows the stored values, then attaches listeners so that tapping
 * a row flips the toggle or opens a single-choice dialog. Dialog positions go through the
 * AlarmSettingDb codecs to become minutes or seconds before being stored. Each change saves the
 * preference, refreshes its label and then runs updateAllAlarms, which writes every alarm row back
 * through AlarmSettingDb.replace.
 */
package com.lorratec.android.alarmnext;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class AlarmSubSetting extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alarm_sub_setting);

        AlarmCommonDefs.setStatusBarColor(this, getWindow());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);

        // Enable back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Enable tappable home button.
        getSupportActionBar().setHomeButtonEnabled(true);

        setupSettingMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home; it closes this screen and returns
        // to the caller.
        if (i == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fills the widgets from preferences before attaching listeners, so the initial setChecked on
     * the toggle cannot fire setVibration and rewrite every alarm.
     */
    private void setupSettingMenu() {
        TableRow vibrationRow = findViewById(R.id.setting_vibration_row);
        TableRow snoozeDurationRow = findViewById(R.id.setting_snooze_duration_row);
        TableRow increaseVolumeRow = findViewById(R.id.setting_increase_volume_row);
        final ToggleButton vibrationToggleButton
                = findViewById(R.id.setting_vibration_toggleButton);

        TableRow privacyPolicyRow = findViewById(R.id.setting_privacy_policy_row);

        // Set ui value;
        setSettingVal(AlarmPreference.getVibration(this),
                AlarmPreference.getSnoozeDuration(this), AlarmPreference.getIncreaseVolume(this));

        // Set click listener
        vibrationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reverseVibrationCheckbox();
            }
        });
        snoozeDurationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSnoozeDurationDialog();
            }
        });
        increaseVolumeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIncreaseVolumeDialog();
            }
        });

        // Fires both on a direct tap and when reverseVibrationCheckbox calls setChecked with a
        // changed state, so both paths reach setVibration.
        vibrationToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setVibration(isChecked);
            }
        });

        privacyPolicyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicyPage();
            }
        });
    }

    /**
     * Stores the flag, then rewrites the alarm rows with the current snooze and ramp preferences.
     */
    private void setVibration(boolean val) {
        AlarmPreference.setVibration(this, val);
        updateAllAlarms(val, AlarmPreference.getSnoozeDuration(this),
                AlarmPreference.getIncreaseVolume(this));
    }

    /**
     * Preselects the entry for the stored minutes, e.g. 10 selects position 4; an unmatched value
     * such as 7 selects position 3 (5 min). Choosing position 6 stores 30.
     */
    private void showSnoozeDurationDialog() {
        String[] entryArray = getResources().getStringArray(R.array.setting_snooze_duration_items);
        int val = AlarmPreference.getSnoozeDuration(this);

        /* Show dialog. */
        new AlertDialog.Builder(this).setSingleChoiceItems(entryArray,
                AlarmSettingDb.getSnoozeDurationIndex(val),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        setSnoozeDuration(AlarmSettingDb.getSnoozeDuration(which));
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Same flow in seconds: a stored 300 preselects position 4, and choosing position 0 stores 0,
     * shown as the first list entry.
     */
    private void showIncreaseVolumeDialog() {
        String[] entryArray = getResources().getStringArray(R.array.setting_increase_volume_items);
        int val = AlarmPreference.getIncreaseVolume(this);

        /* Show dialog. */
        new AlertDialog.Builder(this).setSingleChoiceItems(entryArray,
                AlarmSettingDb.getIncreaseVolumeIndex(val),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        setIncreaseVolume(AlarmSettingDb.getIncreaseVolume(which));
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Writes the new state, then setChecked fires the toggle listener, which stores it again
     * through setVibration and rewrites the alarms.
     */
    private void reverseVibrationCheckbox() {
        final ToggleButton vibrationToggleButton
                = findViewById(R.id.setting_vibration_toggleButton);

        boolean checked = !vibrationToggleButton.isChecked();
        AlarmPreference.setVibration(this, checked);
        vibrationToggleButton.setChecked(checked);
    }

    /**
     * Shows the value as the number and the minute unit string, e.g. "15 " plus the unit.
     */
    private void setSnoozeDuration(int val) {
        AlarmPreference.setSnoozeDuration(this, val);

        TextView snoozeDurationTextView = findViewById(R.id.setting_snooze_duration_val);
        String unitString = getString(R.string.setting_minute);
        snoozeDurationTextView.setText(Integer.toString(val) + " " + unitString);

        updateAllAlarms(AlarmPreference.getVibration(this), val, AlarmPreference.getIncreaseVolume(this));
    }

    private void setIncreaseVolume(int val) {
        AlarmPreference.setIncreaseVolume(this, val);

        TextView increaseVolumeTextView = findViewById(R.id.setting_increase_volume_val);
        increaseVolumeTextView.setText(getIncreaseVolumeVal(val));

        updateAllAlarms(AlarmPreference.getVibration(this), AlarmPreference.getSnoozeDuration(this), val);
    }

    /**
     * Fills the three widgets without writing preferences or alarms; called before any listener is
     * attached.
     */
    private void setSettingVal(boolean vibration, int snoozeDuration, int increaseVolume) {
        final ToggleButton vibrationToggleButton
                = findViewById(R.id.setting_vibration_toggleButton);
        TextView snoozeDurationTextView = findViewById(R.id.setting_snooze_duration_val);
        TextView increaseVolumeTextView = findViewById(R.id.setting_increase_volume_val);

        vibrationToggleButton.setChecked(vibration);

        String unitString = getString(R.string.setting_minute);
        snoozeDurationTextView.setText(Integer.toString(snoozeDuration) + " " + unitString);

        increaseVolumeTextView.setText(getIncreaseVolumeVal(increaseVolume));
    }

    /**
     * 0 shows the first dialog entry, the OFF position; values under 60 show seconds, e.g. 30
     * gives "30" plus the second unit; larger values show whole minutes by integer division, e.g.
     * 300 gives "5" and 90 would give "1".
     */
    private String getIncreaseVolumeVal(int val) {
        String ret;
        if ( val == 0 ) {
            String[] entryArray
                    = getResources().getStringArray(R.array.setting_increase_volume_items);
            ret = entryArray[0];
        }
        else if( val < 60 ) { // one minute
            String unitString = getString(R.string.setting_second);
            ret = Integer.toString(val) + " " + unitString;
        }
        else {
            String unitString = getString(R.string.setting_minute);
            ret = Integer.toString(val / 60) + " " + unitString;
        }

        return ret;
    }

    /**
     * Opens a helper on the application context, reads every alarm row and passes the values just
     * read to replace, one update per row.
     */
    private void updateAllAlarms(boolean vibration, int snoozeDuration, int increaseVolume) {
        AlarmSettingDb alarmSettings = new AlarmSettingDb(getApplicationContext());

        SQLiteDatabase db = alarmSettings.getReadableDatabase();
        Cursor updatedAlarm = db.query(AlarmSettingDb.DB_TABLE_NAME,
                new String[]{"id", "enable", "time", "day", "label", "sound", "soundVolume"}, null, null,
                null, null, null);

        // moveToFirst plus the count guard keep the do-while from reading a row when the table is
        // empty.
        updatedAlarm.moveToFirst();

        /* Check all alarm. */
        if ( updatedAlarm.getCount() != 0 ) {
            do {
                int id       = updatedAlarm.getInt(AlarmSettingDb.DB_INDEX_ID);
                int enable   = updatedAlarm.getInt(AlarmSettingDb.DB_INDEX_ENABLE);
                int alarmTime   = updatedAlarm.getInt(AlarmSettingDb.DB_INDEX_TIME);
                int day      = updatedAlarm.getInt(AlarmSettingDb.DB_INDEX_DAY);
                String label = updatedAlarm.getString(AlarmSettingDb.DB_INDEX_LABEL);
                String sound = updatedAlarm.getString(AlarmSettingDb.DB_INDEX_SOUND);
                int soundVolume = updatedAlarm.getInt(AlarmSettingDb.DB_INDEX_SOUND_VOLUME);

                // The stored integer is turned back into a boolean.
                alarmSettings.replace(enable == AlarmSettingDb.DB_BOOLEAN_TRUE,
                        id, alarmTime, day, label, sound, soundVolume);

            }
            while ( updatedAlarm.moveToNext() );
        }

        updatedAlarm.close();
        db.close();
    }

    /**
     * Hands the page to whichever installed app handles ACTION_VIEW for this URI.
     */
    private void openPrivacyPolicyPage() {
        Uri uri = Uri.parse("https://privacy.example/alarm-policy");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
