/*
 * Lets the user edit one stored alarm, identified by the integer "id" intent extra, and save or
 * delete it. onCreate loads that row from AlarmSettingDb into the m-prefixed fields, pushes them
 * into the views, then attaches listeners that write each user change back into the same fields.
 * Save writes every field back with replace and reschedules the alarm through AlarmCommonDefs when
 * the time flag is set. Delete, after confirmation, removes the row and cancels the alarm, snooze
 * and snooze notification. Choosing a sound first asks for the read-media permission, then opens
 * the system ringtone picker, whose result comes back through onActivityResult.
 */
package com.lorratec.android.alarmnext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class AlarmSetting extends Activity {
    /**
     * Request code for the ringtone picker; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int RINGTONE_PICKER = 10001;

    /**
     * Request code matched in onRequestPermissionsResult to resume the sound selection once the
     * user answers the permission prompt.
     */
    private static final int PERMISSIONS_REQUEST_READ_MEDIA = 1;

    private AlarmSettingDb mDb;

    /**
     * Row id from the intent extra, defaulting to 0; every query, replace, delete and alarm call
     * uses it.
     */
    private int mId = 0;

    private boolean mEnable = false;

    /**
     * Time packed as hour * 100 + minute, so 7:05 is 705 and 23:59 is 2359; the wheel listeners
     * and hourUpdate rebuild it in this form.
     */
    private int mTime = -1;

    private boolean mTimeUpdated = false; // Used for reset alarm when time updated.

    /**
     * Seven repeat-day flags indexed by the AlarmSettingDb.DB_DAY_INDEX_* constants, filled from
     * and saved back to the stored day value.
     */
    private boolean[] mDay = new boolean[7];

    /**
     * Scratch copy for showDayDialog, so ticks made in the dialog reach mDay only when OK is
     * pressed.
     */
    private boolean[] mTmpSettingDay = new boolean[7];

    private String mLabel = null;

    /**
     * Ringtone URI as a string, or null when none is stored; setSoundText and showSoundDialog
     * parse it back with Uri.parse.
     */
    private String mSound = null;

    /**
     * Current seek bar progress, stored unchanged as the alarm volume.
     */
    private int mSoundVolume = -1;

    /**
     * The order matters: fields must be loaded before refreshSettingData and setupSettingMenu read
     * them, and setupSettingMenu loads the wheel data and selects the positions again after
     * refreshSettingData has set them.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_setting);

        AlarmCommonDefs.setStatusBarColor(AlarmSetting.this, getWindow());

        AdManager adManager = new AdManager(AlarmSetting.this, AlarmSetting.this);
        adManager.loadAdBanner(findViewById(R.id.ad_view_container), getString(R.string.adUnitId_setting));

        setupInitialSettingData();
        refreshSettingData();

        setupSettingMenu();
        setupBottomButton();
    }

    @Override protected void onResume() {
        super.onResume();
        // Runs the shared helper on every resume, including a return from the ringtone picker or
        // the permission prompt.
        AlarmCommonDefs.startAlarmActivityIfAlarming(AlarmSetting.this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        Log.d("lorratec", "onRequestPermissionsResult:" + requestCode);

        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_MEDIA: {
                // An empty grantResults array, as when the request is interrupted, is treated like
                // a denial and shows the message dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Sound row selected.
                    showSoundDialog();
                } else {
                    // Permission denied. Message.
                    showPermissionMsgDialog();
                }
            }
        }
    }

    /**
     * Explains why the sound cannot be chosen; the OK button only closes the dialog, leaving the
     * user on this screen.
     */
    private void showPermissionMsgDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.please_permit))
               .setPositiveButton(getResources().getString(R.string.ok),
                       new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                           }
                       });
        builder.show();
    }

    private void setupInitialSettingData() {
        mDb = new AlarmSettingDb(getApplicationContext());

        // Get set data
        mId = getIntent().getIntExtra("id", 0);
        // The cursor's columns are read directly by the AlarmSettingDb index constants and the
        // cursor is closed as soon as all six values are copied out.
        Cursor c = mDb.query(mId);

        mEnable = c.getInt(AlarmSettingDb.DB_INDEX_ENABLE) == AlarmSettingDb.DB_BOOLEAN_TRUE;
        mTime = c.getInt(AlarmSettingDb.DB_INDEX_TIME);
        // The stored day value is an int; getDayValue turns it into the seven-entry boolean array,
        // and its overload turns the array back on save.
        mDay = AlarmSettingDb.getDayValue(c.getInt(AlarmSettingDb.DB_INDEX_DAY));
        mLabel = c.getString(AlarmSettingDb.DB_INDEX_LABEL);
        mSound = c.getString(AlarmSettingDb.DB_INDEX_SOUND);
        mSoundVolume = c.getInt(AlarmSettingDb.DB_INDEX_SOUND_VOLUME);

        c.close();
    }

    /**
     * Each setter below reads one field; setTimeText also rewrites mTime from the decoded hour and
     * minute and sets mTimeUpdated.
     */
    private void refreshSettingData() {
        // Display selected data to the display.
        setTimeText(AlarmSettingDb.getHour(mTime), AlarmSettingDb.getMin(mTime));
        setDayText(mDay);
        setLabelText(mLabel);
        setSoundText(mSound);
        setSoundVolume(mSoundVolume);
    }

    private void setupSettingMenu() {
        // Get views
        final WheelPicker time_picker_hour = findViewById(R.id.setting_time_picker_hour);
        final WheelPicker time_picker_min = findViewById(R.id.setting_time_picker_min);
        final LinearLayout day_container = findViewById(R.id.setting_day_container);
        final TableRow label_row = findViewById(R.id.setting_label_row);
        final TableRow sound_row = findViewById(R.id.setting_sound_row);
        final SeekBar sound_volume_seekbar = findViewById(R.id.setting_sound_volume_seekbar);

        // Hour labels are "0" to "23" and minute labels "00" to "59"; because both lists start at
        // 0, a wheel position equals the value shown.
        setupWheelPicker(time_picker_hour, 0, 23, AlarmSettingDb.getHour(mTime), false);
        setupWheelPicker(time_picker_min, 0, 59, AlarmSettingDb.getMin(mTime), true);

        // If hour and/or min value is changed.
        time_picker_hour.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override public void onWheelScrolled(int i) {
            }

            @Override public void onWheelSelected(int i) {
                // Keeps the current minute and replaces the hour, e.g. mTime 730 with hour
                // position 9 selected becomes 930.
                mTime = i * 100 + AlarmSettingDb.getMin(mTime);
                mTimeUpdated = true;
            }

            @Override public void onWheelScrollStateChanged(int i) {

            }

            @Override public void onWheelCycled(boolean b) {
            }
        });

        time_picker_min.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override public void onWheelScrolled(int i) {
            }

            @Override public void onWheelSelected(int i) {
                // Keeps the current hour and replaces the minute, e.g. mTime 930 with minute
                // position 15 selected becomes 915.
                mTime = AlarmSettingDb.getHour(mTime) * 100 + i;
                mTimeUpdated = true;
            }

            @Override public void onWheelScrollStateChanged(int i) {

            }

            @Override public void onWheelCycled(boolean b) {
                // Fires when the minute wheel wraps past its end, so the hour wheel follows the
                // minutes around the clock.
                hourUpdate(b); // b == true : clockwise
            }
        });

        // Set day listener
        for (int i = 0; i < 7; i++) {
            // Assumes the first seven children of the container are the day toggles, in the same
            // order as mDay's indices; setChecked runs before the listener is attached, so the
            // initial state is not written back.
            ToggleButton tb = (ToggleButton)day_container.getChildAt(i);
            tb.setChecked(mDay[i]);
            tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The day is chosen by the button's view id rather than by the loop index, so
                    // each toggle writes the DB_DAY_INDEX slot of its own day.
                    if (buttonView.getId() == R.id.setting_day_mon) {
                        mDay[AlarmSettingDb.DB_DAY_INDEX_MONDAY] = isChecked;
                    } else if (buttonView.getId() == R.id.setting_day_tue) {
                        mDay[AlarmSettingDb.DB_DAY_INDEX_TUESDAY] = isChecked;
                    } else if (buttonView.getId() == R.id.setting_day_wed) {
                        mDay[AlarmSettingDb.DB_DAY_INDEX_WEDNESDAY] = isChecked;
                    } else if (buttonView.getId() == R.id.setting_day_thu) {
                        mDay[AlarmSettingDb.DB_DAY_INDEX_THURSDAY] = isChecked;
                    } else if (buttonView.getId() == R.id.setting_day_fri) {
                        mDay[AlarmSettingDb.DB_DAY_INDEX_FRIDAY] = isChecked;
                    } else if (buttonView.getId() == R.id.setting_day_sat) {
                        mDay[AlarmSettingDb.DB_DAY_INDEX_SATURDAY] = isChecked;
                    } else if (buttonView.getId() == R.id.setting_day_sun) {
                        mDay[AlarmSettingDb.DB_DAY_INDEX_SUNDAY] = isChecked;
                    }
                }
            });
        }

        // Set listener to each menu row.
        label_row.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showLabelDialog();
            }
        });
        sound_row.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                soundRowSelected();
            }
        });

        // Progress is set before the listener is attached; afterwards every change, from the user
        // or from code, is copied into mSoundVolume.
        sound_volume_seekbar.setProgress(mSoundVolume);
        sound_volume_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Sound volume changed.
                mSoundVolume = seekBar.getProgress();
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing now.
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                // Do nothing now.
            }
        });
    }

    private void setupBottomButton() {
        final Button save_button = findViewById(R.id.setting_save);
        final Button back_button = findViewById(R.id.setting_back);
        final Button delete_button = findViewById(R.id.setting_delete);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Saving always marks the alarm enabled, whatever mEnable held when the row was
                // loaded.
                mEnable = true;
                mDb.replace(mEnable, mId, mTime, AlarmSettingDb.getDayValue(mDay), mLabel, mSound,
                        mSoundVolume);

                // Only a changed time reschedules here; label, sound, volume and days are only
                // written to the database.
                if (mTimeUpdated) {
                    resetAlarm();
                }

                finish();
            }
        });

        delete_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                deleteConfirmation();
            }
        });
    }

    /**
     * Moves the hour one step in the given direction and wraps at the ends, e.g. 23 clockwise
     * gives 24, then 0, and 0 counter-clockwise gives -1, then 23.
     */
    private void hourUpdate(boolean is_clockwise) {
        int hour = AlarmSettingDb.getHour(mTime);

        if (is_clockwise == true) {
            hour++;
        } else {
            hour--;
        }

        final WheelPicker time_picker_hour = findViewById(R.id.setting_time_picker_hour);
        if (hour == -1) {
            hour = 23;
        } else if (hour == 24) {
            hour = 0;
        }

        // The wheel position is set so the visible hour matches the new value, since position
        // equals hour.
        time_picker_hour.setSelectedItemPosition(hour);

        // Stores the whole hour with a minute part of 0, e.g. hour 0 gives mTime 0 and hour 8
        // gives 800.
        mTime = hour * 100;
        mTimeUpdated = true;
    }

    /**
     * Fills the wheel with one label per value from start to end inclusive, then selects position
     * current, which only equals the value because every caller passes start 0.
     */
    private void setupWheelPicker(WheelPicker wheelPicker, int start, int end, int current,
            boolean zero_pad) {
        List data = new ArrayList<>();

        for (int i = start; i <= end; i++) {
            if (zero_pad) {
                // Minutes are zero-padded to two digits, so 5 shows as "05", while hours show as
                // "5".
                data.add(String.format("%02d", i));
            } else {
                data.add(String.format("%d", i));
            }
        }
        wheelPicker.setData(data);

        // Set the currently selected item.
        wheelPicker.setSelectedItemPosition(current);

        // Set fonts
        wheelPicker.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * With permission already held the picker opens at once; otherwise the request is sent and
     * onRequestPermissionsResult opens the picker or shows the message.
     */
    private void soundRowSelected() {
        if (!AlarmCommonDefs.isReadMediaPermissionGranted(this)) {
            // Request permission to read media.
            ActivityCompat.requestPermissions(this, new String[] {
                    AlarmCommonDefs.getReadMediaPermissionId() }, PERMISSIONS_REQUEST_READ_MEDIA);

            // The sound dialog is shown when the permission is granted.
        } else {
            // Already permitted to read media.

            // Do selected work.
            showSoundDialog();
        }
    }
    /**
     * The alarm for mId is cancelled before it is set again, so it is rescheduled for the edited
     * mTime.
     */
    private void resetAlarm() {
        cancelAlarm(mId);
        setAlarm(mId);
    }

    /**
     * Nothing is deleted until OK is pressed; Cancel only closes the dialog and keeps the screen
     * open.
     */
    private void deleteConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirmation);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The row is removed first, then the scheduled alarm, any snooze and its
                // notification are cancelled, and the screen closes.
                mDb.delete(mId);
                cancelAlarm(mId);
                cancelSnooze(mId);
                cancelSnoozeNotification(mId);
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    private void cancelSnoozeNotification(int id) {
        // Passes the database along with the id to the shared helper.
        AlarmCommonDefs.cancelSnoozeNotification(this, mDb, id);
    }

    private void setAlarm(int id) {
        // Schedules using the current mTime and mId.
        AlarmCommonDefs.setAlarm(this, mTime, mId);
    }

    private void cancelAlarm(int id) {
        AlarmCommonDefs.cancelAlarm(this, mId);
    }

    private void cancelSnooze(int id) {
        AlarmCommonDefs.cancelSnooze(this, mId);
    }

    private void setTimeText(int hour, int min) {
        final WheelPicker time_picker_hour = findViewById(R.id.setting_time_picker_hour);
        final WheelPicker time_picker_min = findViewById(R.id.setting_time_picker_min);

        // The false argument is passed to the picker with each new position; both wheels are set
        // before mTime is rebuilt from the same two values.
        time_picker_hour.setSelectedItemPosition(hour, false);
        time_picker_min.setSelectedItemPosition(min, false);

        mTime = hour * 100 + min;
        // The flag is set here as well as by the wheel listeners and hourUpdate, so calling this
        // method also makes Save reschedule.
        mTimeUpdated = true;
    }

    private void showDayDialog() {
        String[] res = getResources().getStringArray(R.array.setting_day_of_the_week);

        // Seven entries, one per weekday, matching the lengths of mDay and mTmpSettingDay.
        final int MAX_DAY = 7;
        for (int i = 0; i < MAX_DAY; i++) {
            // The working copy starts from the saved days so unticked boxes keep their previous
            // state.
            mTmpSettingDay[i] = mDay[i];
        }

        new AlertDialog.Builder(AlarmSetting.this).setMultiChoiceItems(res, mDay,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which,
                            boolean isChecked) {
                        mTmpSettingDay[which] = isChecked;
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            // Copies the dialog's choices into mDay and refreshes the day display through
            // setDayText.
            @Override public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < MAX_DAY; i++) {
                    mDay[i] = mTmpSettingDay[i];
                    setDayText(mDay);
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    private void setDayText(boolean[] day) {
        // Hands the container and flags to the shared helper that displays the day state.
        AlarmCommonDefs.setDayStatus(findViewById(R.id.setting_day_container), day);
    }

    private void showLabelDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The layout is inflated with the root view found by R.id.dialog_root as its parent.
        View viewInflated = layoutInflater.inflate(R.layout.alarm_label_dialog,
                findViewById(R.id.dialog_root));

        final EditText editText = viewInflated.findViewById(R.id.setting_label_editText);
        // The field starts with the current label, so OK without typing keeps it unchanged.
        editText.setText(mLabel);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.label)
               .setView(viewInflated)
               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                   @Override public void onClick(DialogInterface dialogInterface, int i) {
                       // The typed text replaces mLabel only on OK; the view shows it only when
                       // setLabelText finds it non-empty.
                       mLabel = editText.getText().toString();

                       if (mLabel == null) {
                           mLabel = "";
                       }
                       setLabelText(mLabel);
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   @Override public void onClick(DialogInterface dialogInterface, int i) {
                   }
               });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sets the seek bar to the stored volume; once setupSettingMenu has attached its listener,
     * each such change is also copied into mSoundVolume.
     */
    private void setSoundVolume(int volume) {
        SeekBar sound_volume_seekbar = findViewById(R.id.setting_sound_volume_seekbar);

        sound_volume_seekbar.setProgress(volume);
    }

    private void showSoundDialog() {
        Intent intentRingtonePicker = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

        // set Title String.
        intentRingtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                getString(R.string.setting_sound));

        // set boolean whether 'Silent' should be included in the Picker list.
        intentRingtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

        // allows you to specify which ringtone type should we displayed in the RingtonePicker or default to TYPE_ALL.
        intentRingtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                RingtoneManager.TYPE_ALARM);

        Uri sound_uri = null;

        // A stored URI is preselected in the picker; with none, the picker opens on the URI
        // returned by RingtoneManager.getValidRingtoneUri.
        if (mSound != null) {
            sound_uri = Uri.parse(mSound);
        }

        // set the current tone uri.
        // uri string path must be an Uri type or null for 'Silent' ringtone.
        if (sound_uri != null) {
            intentRingtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, sound_uri);
        } else {
            // set to the Default Ringtone uri.
            intentRingtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                    RingtoneManager.getValidRingtoneUri(getApplicationContext()));
        }

        startActivityForResult(intentRingtonePicker, RINGTONE_PICKER);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns another result code and leaves mSound and the shown title
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RINGTONE_PICKER) {
                // get ringtone uri data.
                Uri uri = (Uri) data.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                // With no tone picked the user sees a toast and the previous sound is kept.
                if (uri != null) {
                    Ringtone tone = RingtoneManager.getRingtone(getApplicationContext(), uri);
                    TextView sound_val_textView = findViewById(R.id.setting_sound_val);
                    sound_val_textView.setText(tone.getTitle(getApplicationContext()));

                    // Stored only after the title is shown; the new sound reaches the database
                    // only when Save is pressed.
                    mSound = uri.toString();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.alarm_sound_not_found),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setLabelText(String label) {
        // A null or empty label leaves the text view as it was, so the layout's text stays
        // visible.
        if (label == null || label.length() == 0) {
            return;
        }

        TextView label_textView = findViewById(R.id.setting_label_val);
        label_textView.setText(label);
    }

    private void setSoundText(String uri_str) {
        // A null URI, meaning no stored sound, leaves the sound text as in the layout.
        if (uri_str == null) {
            return;
        }

        Uri uri = Uri.parse(uri_str);
        if (uri == null) {
            return;
        }

        Ringtone tone = RingtoneManager.getRingtone(getApplicationContext(), uri);
        // A stored URI that RingtoneManager cannot resolve blocks editing: the dialog below closes
        // the screen.
        if (tone == null) {
            // Ringtone uri is illegal -> error
            noRingtoneFinish();
            return;
        }

        // Set.
        TextView soundText = findViewById(R.id.setting_sound_val);
        soundText.setText(tone.getTitle(getApplicationContext()));
        return;
    }

    private void noRingtoneFinish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.toast_no_ringtone));
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finishAlarmSetting();
                    }
                });
        // Not cancelable, so Back cannot dismiss the message and the only way out is OK, which
        // finishes the activity.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void finishAlarmSetting() {
        finish();
    }
}
