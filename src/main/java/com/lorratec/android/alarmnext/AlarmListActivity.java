/*
 * Shows every stored alarm as a row in a table built from the SQLite table "my_map_info", and lets
 * the user add an alarm, switch each one on or off, and open the per-alarm and sub-setting
 * screens. onCreate loads a banner ad, adds two default alarms on the first boot, reschedules all
 * alarms after a system update, asks for the notification permission and builds the list. onResume
 * clears and rebuilds the list, so it is built twice on a fresh start and picks up edits made in
 * AlarmSetting. Toggling a row's checkbox writes the enabled flag to the database and then
 * schedules or cancels through AlarmCommonDefs. A chain of rating dialogs shares mSuggestDialog
 * and mCommentDialog.
 */
package com.lorratec.android.alarmnext;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmListActivity extends Activity {
    /**
     * Request code passed with the POST_NOTIFICATIONS request in requestPermissions.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Alpha applied by updateEnabledView to the time, day and label views of an enabled row;
     * DISABLED_ALPHA dims a switched-off row to half.
     */
    private static final float ENABLED_ALPHA = 1.0f;
    private static final float DISABLED_ALPHA = 0.5f;

    /**
     * The time text is scaled by this ratio and then by 1.5f in addAlarmEntry, so a 20px layout
     * size becomes 25px and then 37.5px.
     */
    private static final float TIME_ZOOM_RATIO = 1.25f;

    private boolean mUiRefreshFlag = false;
    private AlarmSettingDb mDb;
    private CurrentTimePicker currentTimePicker = null;
    private CurrentDatePicker currentDatePicker = null;

    private AlertDialog drawOverlaysDialog = null;
    /**
     * Kept so onPause can dismiss the dialog that onResume may have opened.
     */
    private AlertDialog mNotificationPermissionDialog = null;
    private AlertDialog mSuggestDialog = null;
    private AlertDialog mCommentDialog = null;

    // 初回起動時の初期化でtrueにセットする。
    private boolean mIsFirstBoot = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alarmlist);

        AlarmCommonDefs.setStatusBarColor(this, getWindow());

        // A separate ad unit is used when the activity was started with after_alarming_flag set to
        // 1.
        String adUnitId = getString(R.string.adUnitId_list);
        boolean isAfterAlarm = isLaunchedFromAlarmActivity();
        if (isAfterAlarm) {
            adUnitId = getString(R.string.adUnitId_list_after_alarm);
        }
        final AdManager admanager = new AdManager(this, this);
        FrameLayout adView = findViewById(R.id.ad_view_container);

        admanager.loadAdBanner(adView, adUnitId);

        setupButtons();

        // Shared by the list load, the add path and the enable toggle; each of these opens its own
        // cursor on it.
        mDb = new AlarmSettingDb(getApplicationContext());

        // The rating prompt needs both the time window checked by isSuggestEvaluationProperTime
        // and the preference saying the prompt has fired.
        if (isSuggestEvaluationProperTime() && AlarmPreference.isSuggestEvaluationFired(this)) {
            showSuggestEvaluationDialog();
        }

        if (AlarmPreference.isInitialBoot(this)) {
            // We're initing system. This function is executed only once.
            if (RingtoneManager.getValidRingtoneUri(getApplicationContext()) == null) {
                // Without a ringtone the default alarms can't be created; the boot flag stays
                // unset, so the seeding is tried again on the next launch, and the list still
                // loads below while the finishing dialog is open.
                noRingtoneFinish();
            } else {
                initializeSettingDefaultInPreference();

                // Days are packed into one int by getDayValue: the first five flags are set, the
                // last two clear. The time 700 uses the hour*100+minute encoding, so it means
                // 07:00; both default alarms are inserted disabled.
                int days1 = AlarmSettingDb.getDayValue(new boolean[]{true, true, true, true, true, false, false});
                mDb.insert(false, 700, days1, "", RingtoneManager.getValidRingtoneUri(getApplicationContext()).toString(), AlarmSettingDb.DB_SOUND_VOLUME_DEFAULT);

                int days2 = AlarmSettingDb.getDayValue(new boolean[]{false, false, false, false, false, true, true});
                mDb.insert(false, 800, days2, "", RingtoneManager.getValidRingtoneUri(getApplicationContext()).toString(), AlarmSettingDb.DB_SOUND_VOLUME_DEFAULT);

                // Set only after both inserts so that a run stopped earlier repeats the seeding.
                AlarmPreference.setBootFlag(this);
                // Read by isRecommendedSettingEnabled to keep the recommended-setting banner
                // hidden for the rest of this first run.
                mIsFirstBoot = true;

                // Selects time-ordered insertion in addAlarmEntry.
                AlarmPreference.setSortSetting(this, AlarmPreference.SORT_SETTING_VAL_TIME_SORT);
            }
        }

        // After a system update every alarm is rescheduled and a long toast tells the user.
        if (AlarmPreference.isSystemUpdated(this)) {
            AlarmCommonDefs.resetAllAlarm(this);
            Toast.makeText(this, getResources().getString(R.string.system_update_alert_message), Toast.LENGTH_LONG).show();
        }

        requestPermissions();

        loadAlarms();
    }

    /**
     * First-boot defaults: vibration on and the default snooze duration.
     */
    private void initializeSettingDefaultInPreference() {
        AlarmPreference.setVibration(this, true);
        AlarmPreference.setSnoozeDuration(this, AlarmSettingDb.DB_SNOOZE_DURATION_DEFAULT);
    }

    private void setupButtons() {
        ImageButton addAlarmButton = findViewById(R.id.ala_add_alarm_button);
        addAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new alarm is already inserted enabled and scheduled before its settings
                // screen opens with its id.
                int id = addAlarmButtonPressed();
                startAlarmSettingActivity(id);
            }
        });
        LinearLayout sub_setting_button_container = findViewById(R.id.ala_sub_setting_button_container);
        sub_setting_button_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAlarmSubSettingActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If an alarm is ringing, AlarmCommonDefs brings up the alarm screen; otherwise, while
        // overlay is not enabled, the permission dialog is opened and stored for onPause.
        boolean isAlarming = AlarmCommonDefs.startAlarmActivityIfAlarming(this);
        if (!isAlarming) {
            if (!AlarmCommonDefs.isOverlayEnabled(this)) {
                mNotificationPermissionDialog = AlarmCommonDefs.requestNotificationPermission(this);
            }
        }

        Log.d("alarmapp", "IS_SERVICE_RUNNING = " + BellService.IS_SERVICE_RUNNING);

        // Runs on every resume so that the banner follows permission changes made in the system
        // settings.
        setupUI();

        loadAlarms();

        // Runs after the list is rebuilt, so the one-shot notice appears over the current list.
        showAlarmingAutoCloseDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nulled after dismissing so that the next onResume builds a fresh dialog.
        if (mNotificationPermissionDialog != null) {
            mNotificationPermissionDialog.dismiss();
            mNotificationPermissionDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showAlarmingAutoCloseDialog() {
        // The flag is set back to false before the dialog is shown, so each auto-close event gives
        // exactly one notice.
        if (AlarmPreference.getAlarmingAutoCloseFlag(this) == AlarmPreference.ALARMING_AUTO_CLOSE_TRUE) {
            AlarmPreference.setAlarmingAutoCloseFlag(this, AlarmPreference.ALARMING_AUTO_CLOSE_FALSE);

            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.alarming_auto_close_title))
                    .setMessage(getResources().getString(R.string.alarming_auto_close_message))
                    .setPositiveButton(getResources().getString(R.string.ok), null)
                    .show();
        }
    }

    private void requestPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();

        if (!AlarmCommonDefs.isPostNotificationsPermissionGranted(this)) {
            permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        // The system prompt is asked for only when at least one permission is missing; with an
        // empty list nothing happens.
        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this,
                    permissionsToRequest.toArray(new String[0]),
                    AlarmListActivity.NOTIFICATION_PERMISSION_REQUEST_CODE
            );
        }
    }

    private void setupUI() {
        LinearLayout recommendedSettingContainer = findViewById(R.id.recommended_setting_container);
        // The banner opens RecommendedSettingActivity on tap, and it is removed from the layout
        // (GONE) otherwise.
        if (isRecommendedSettingEnabled()) {
            recommendedSettingContainer.setVisibility(View.VISIBLE);
            recommendedSettingContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRecommendedSettingActivity();
                }
            });
        } else {
            recommendedSettingContainer.setVisibility(View.GONE);
        }
    }

    private boolean isRecommendedSettingEnabled() {
        // True when notifications or overlay is off and this is not the first-boot run; for
        // example, notifications on and overlay off on a later launch gives true.
        return !(AlarmCommonDefs.isNotificationEnabled(this) && AlarmCommonDefs.isOverlayEnabled(this)) && !mIsFirstBoot;
    }

    private boolean isLaunchedFromAlarmActivity() {
        Intent intent = getIntent();
        // A missing extra reads as -1, and only the value 1 counts as coming from the alarm
        // screen.
        int isAfterAlarm = intent.getIntExtra("after_alarming_flag", -1);
        return isAfterAlarm == 1;
    }

    // 0:00 ~ 3:59 and 11:00 ~ 23:59 are enabled, 4:00 ~ 10:59 is disabled.
    private boolean isSuggestEvaluationProperTime() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY runs 0 to 23, so hour 10 gives false and hour 11 gives true.
        return hour < 4 || hour > 10;
    }

    private int addAlarmButtonPressed() {
        return addAlarm();
    }

    private void clearAlarmEntries() {
        TableLayout alarmListTable = AlarmListActivity.this.findViewById(R.id.alarmListTable);
        // Every row is removed and the spacer row is then added first, so a full reload starts
        // from the spacer alone.
        alarmListTable.removeAllViews();
        addSpacerToScrollView(alarmListTable);
    }

    private void addSpacerToScrollView(TableLayout alarmListTable) {
        TableRow spacer = (TableRow) getLayoutInflater().inflate(
                R.layout.alarmlist_element_spacer, alarmListTable, false);
        alarmListTable.addView(spacer);
    }

    private void loadAlarms() {
        clearAlarmEntries();

        SQLiteDatabase sqLiteDatabase = mDb.getReadableDatabase();
        // Columns are listed in the order of the DB_INDEX constants and no ordering is asked for;
        // where each row lands is decided by addAlarmEntry.
        Cursor cursor = sqLiteDatabase.query("my_map_info", new String[]{"id", "enable", "time", "day", "label", "sound", "soundVolume"}, null, null, null, null, null);
        cursor.moveToFirst();

        // moveToFirst on an empty table leaves nothing to read, so the count check keeps the
        // do-while from reading a missing row.
        if (0 != cursor.getCount()) {
            do {
                int dispId = cursor.getInt(AlarmSettingDb.DB_INDEX_ID);
                // Debug line of the form [id,enable,time,day,label,sound,volume].
                StringBuilder strBuf = new StringBuilder("[");
                strBuf.append(dispId).append(",");
                strBuf.append(cursor.getInt(AlarmSettingDb.DB_INDEX_ENABLE)).append(",");
                strBuf.append(cursor.getInt(AlarmSettingDb.DB_INDEX_TIME)).append(",");
                strBuf.append(cursor.getInt(AlarmSettingDb.DB_INDEX_DAY)).append(",");
                strBuf.append(cursor.getString(AlarmSettingDb.DB_INDEX_LABEL)).append(",");
                strBuf.append(cursor.getString(AlarmSettingDb.DB_INDEX_SOUND)).append(",");
                strBuf.append(cursor.getInt(AlarmSettingDb.DB_INDEX_SOUND_VOLUME));
                strBuf.append("]");
                Log.d("alarmapp", strBuf.toString());

                int id = cursor.getInt(AlarmSettingDb.DB_INDEX_ID);
                boolean enable = cursor.getInt(AlarmSettingDb.DB_INDEX_ENABLE) == AlarmSettingDb.DB_BOOLEAN_TRUE;
                int time = cursor.getInt(AlarmSettingDb.DB_INDEX_TIME);
                boolean[] days = AlarmSettingDb.getDayValue(cursor.getInt(AlarmSettingDb.DB_INDEX_DAY));
                String label = cursor.getString(AlarmSettingDb.DB_INDEX_LABEL);
                String sound = cursor.getString(AlarmSettingDb.DB_INDEX_SOUND);
                int soundVolume = cursor.getInt(AlarmSettingDb.DB_INDEX_SOUND_VOLUME);
                addAlarmEntry(id, enable, time, days, label, sound, soundVolume);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // The readable database is closed after each load; later writes go through mDb again.
        sqLiteDatabase.close();
    }

    private int addAlarm() {
        // 3秒前の時刻を取得して設定
        Time time = new Time();
        time.setToNow();
        long offsetMilliSecond = 3000;
        long baseMillis = time.toMillis(false);
        // The alarm is set three seconds in the past, so it takes the current minute or the one
        // before. For example, 08:15:02 becomes 08:14:59, which stores 814.
        time.set(baseMillis - offsetMilliSecond);

        // A new alarm repeats on all seven days.
        boolean[] days = {true, true, true, true, true, true, true};
        int repeat = AlarmSettingDb.getDayValue(days);
        String label = "";

        String uri = RingtoneManager.getValidRingtoneUri(getApplicationContext()).toString();
        int soundVolume = AlarmSettingDb.DB_SOUND_VOLUME_DEFAULT;
        // Inserted enabled, with the time encoded as hour*100+minute; insert returns the new row
        // id that names this alarm in the list and in the scheduler.
        int id = mDb.insert(true, (time.hour * 100 + time.minute), repeat, label, uri, soundVolume);
        addAlarmEntry(id);
        // Scheduling reads the stored time back from the database instead of reusing the local
        // value.
        setAlarm(id);

        return id;
    }

    private void addAlarmEntry(int id) {
        // The cursor's values are read straight away, so query(id) must return it positioned on
        // the row.
        Cursor cursor = mDb.query(id);
        addAlarmEntry(id, cursor.getInt(AlarmSettingDb.DB_INDEX_ENABLE) == AlarmSettingDb.DB_BOOLEAN_TRUE,
                cursor.getInt(AlarmSettingDb.DB_INDEX_TIME), AlarmSettingDb.getDayValue(cursor.getInt(AlarmSettingDb.DB_INDEX_DAY)),
                cursor.getString(AlarmSettingDb.DB_INDEX_LABEL), cursor.getString(AlarmSettingDb.DB_INDEX_SOUND),
                cursor.getInt(AlarmSettingDb.DB_INDEX_SOUND_VOLUME));
        cursor.close();
    }

    private void addAlarmEntry(int id, boolean enabled, int time, boolean[] days, String label, String sound, int soundVolume) {
        TableLayout alarmListTable = AlarmListActivity.this.findViewById(R.id.alarmListTable);
        TableRow alarmTableRow = (TableRow) getLayoutInflater().inflate(R.layout.alarmlist_element,
                alarmListTable, false);
        // The row's view id is the database id, which the click listener reads back through
        // v.getId().
        alarmTableRow.setId(id);

        // Child positions follow the alarmlist_element layout: 0 is the time text, 1 the day
        // indicators and 2 the label.
        LinearLayout alarmTextLinearLayout = (LinearLayout) alarmTableRow.getChildAt(0);

        TextView timeText = (TextView) alarmTextLinearLayout.getChildAt(0);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeText.getTextSize() * TIME_ZOOM_RATIO);
        LinearLayout daysText = (LinearLayout) alarmTextLinearLayout.getChildAt(1);
        TextView labelText = (TextView) alarmTextLinearLayout.getChildAt(2);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeText.getTextSize() * 1.5f);

        // The zero-padded "HH:MM" text is what getTimeSortIndex parses back. For example, 700
        // shows as "07:00".
        timeText.setText(String.format("%02d:%02d", AlarmSettingDb.getHour(time), AlarmSettingDb.getMin(time)));
        updateEnabledView(enabled, timeText, daysText, labelText);

        AlarmCommonDefs.setDayStatus(daysText, days);

        // An empty label hides the label view rather than leaving an empty line.
        if (label.length() != 0) {
            labelText.setText(label);
        } else {
            labelText.setVisibility(View.GONE);
        }

        alarmTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAlarmSettingActivity(v.getId());
            }
        });

        View spacer = new View(this);
        // Width 0 with weight 1 lets the spacer take the free width, pushing the checkbox to the
        // end of the row.
        spacer.setLayoutParams(new TableRow.LayoutParams(0, 1, 1.0f));

        CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(
                R.layout.alarmlist_element_checkbox, alarmTableRow, false);

        // The state is set before the listener is attached, so loading a row does not write to the
        // database or reschedule it.
        checkBox.setChecked(enabled);

        checkBox.setOnCheckedChangeListener(new CheckBoxOnCheckedChangeListener(id,
                timeText, daysText, labelText));

        // Time sort places the row before the first row with a later time. Any other value puts
        // it at the top, so the last row loaded appears first.
        if (AlarmPreference.getSortSetting(this) == AlarmPreference.SORT_SETTING_VAL_TIME_SORT) {
            alarmListTable.addView(alarmTableRow, getTimeSortIndex(alarmListTable, time));
        } else {
            alarmListTable.addView(alarmTableRow, 0);
        }

        // The spacer and checkbox are appended after the row is placed in the table, after the
        // text column.
        alarmTableRow.addView(spacer);
        alarmTableRow.addView(checkBox);

    }

    /**
     * Rebuilds each row's time from its "HH:MM" text, for example "08:00" becomes 800, and returns
     * the index of the first row with a later time, or the child count if there is none. Adding
     * 730 to rows 700 and 800 returns the index of the 800 row; an equal time goes after the
     * existing rows.
     */
    private int getTimeSortIndex(TableLayout table, int time) {
        int index = table.getChildCount();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow tableRow = (TableRow) table.getChildAt(i);
            LinearLayout timeLayout = (LinearLayout) tableRow.getChildAt(0);
            TextView timeTextView = (TextView) timeLayout.getChildAt(0);
            String timeString = timeTextView.getText().toString();
            // Characters 0-1 are the hour and 3-4 the minute, which depends on the %02d:%02d
            // format used when the row is built.
            String timeHour = timeString.substring(0, 2);
            String timeMin = timeString.substring(3, 5);
            String timeWoColon = timeHour + timeMin;
            int timeFromTable = Integer.parseInt(timeWoColon);
            if (time < timeFromTable) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void startAlarmSettingActivity(int id) {
        Intent intent = new Intent(this, AlarmSetting.class);
        intent.putExtra("id", id);
        startActivity(intent);
        // Set whenever the setting screen is opened, for a new alarm or a tapped row.
        mUiRefreshFlag = true;
    }

    private void startAlarmSubSettingActivity() {
        Intent intent = new Intent(this, AlarmSubSetting.class);
        startActivity(intent);
    }

    private void startRecommendedSettingActivity() {
        Intent intent = new Intent(this, RecommendedSettingActivity.class);
        startActivity(intent);
    }

    private void updateEnabledView(boolean enabled, TextView timeText, LinearLayout daysText, TextView labelText) {
        // Enabled rows are fully opaque with a bold time; disabled rows are dimmed with a normal
        // typeface.
        if (enabled) {
            timeText.setAlpha(ENABLED_ALPHA);
            daysText.setAlpha(ENABLED_ALPHA);
            labelText.setAlpha(ENABLED_ALPHA);
            timeText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            timeText.setAlpha(DISABLED_ALPHA);
            daysText.setAlpha(DISABLED_ALPHA);
            labelText.setAlpha(DISABLED_ALPHA);
            timeText.setTypeface(Typeface.DEFAULT);
        }
    }

    private void showSetAlarmToast() {
        String toastText = getResources().getString(R.string.toast_set_alarm);
        Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void setAlarm(int id) {
        Cursor cursor = mDb.query(id);
        // Scheduling takes the stored time in hour*100+minute form together with the alarm id.
        AlarmCommonDefs.setAlarm(this, cursor.getInt(AlarmSettingDb.DB_INDEX_TIME), id);
        cursor.close();
    }

    private void stopAlarm() {
        AlarmCommonDefs.stopAlarm(this);
    }

    private void cancelAlarm(int id) {
        AlarmCommonDefs.cancelAlarm(this, id);
    }

    private void cancelSnooze(int id) {
        AlarmCommonDefs.cancelSnooze(this, id);
    }

    private void cancelSnoozeNotification(int id) {
        AlarmCommonDefs.cancelSnoozeNotification(this, mDb, id);
    }

    private void updateAlarmEnable(int id, boolean enabled) {
        // Every other column is read and written back unchanged, so replace only changes the
        // enabled flag.
        Cursor cursor = mDb.query(id);
        int time = cursor.getInt(AlarmSettingDb.DB_INDEX_TIME);
        int days = cursor.getInt(AlarmSettingDb.DB_INDEX_DAY);
        String label = cursor.getString(AlarmSettingDb.DB_INDEX_LABEL);
        String sound = cursor.getString(AlarmSettingDb.DB_INDEX_SOUND);
        int soundVolume = cursor.getInt(AlarmSettingDb.DB_INDEX_SOUND_VOLUME);
        mDb.replace(enabled, id, time, days, label, sound, soundVolume);
        cursor.close();
    }

    private void show1stSuggestEvaluationDialog() {
        // The button built with the "positive" string leads to the second dialog; the other one
        // turns the prompt counter off and shows the thank-you dialog.
        new android.app.AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.eval_1st_request_dialog_title))
                .setMessage(getResources().getString(R.string.eval_1st_request_dialog_message))
                .setNegativeButton(getResources().getString(R.string.eval_1st_request_dialog_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        show2ndSuggestEvaluationDialog();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.eval_1st_request_dialog_negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        disableSuggestEvaluationCounter();
                        showSuggestThankYouDialog();
                    }
                })
                .show();
    }

    private void show2ndSuggestEvaluationDialog() {
        new android.app.AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.eval_2nd_request_dialog_title))
                .setMessage(getResources().getString(R.string.eval_2nd_request_dialog_message))
                .setNegativeButton(getResources().getString(R.string.eval_2nd_request_dialog_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens the store page from the google_play_url string and stops further
                        // prompts.
                        intent.setData(Uri.parse(getResources().getString(R.string.google_play_url)));
                        startActivity(intent);
                        disableSuggestEvaluationCounter();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.eval_2nd_request_dialog_negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        disableSuggestEvaluationCounter();
                        showSuggestThankYouDialog();
                    }
                })
                .show();
    }

    private void showSuggestEvaluationDialog() {
        // The dialog first shows only a rating bar; a rating change swaps the dialog's container
        // contents for a follow-up view.
        LinearLayout suggestEvaluationView = (LinearLayout) getLayoutInflater().inflate(R.layout.eval_suggest_dialog, null, false);
        RatingBar ratingBar = suggestEvaluationView.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(
                ((bar, rating, fromUser) -> {
                    // Only ratings strictly above 4.5 take the high branch, so 5.0 is high and 4.5
                    // is low; each new rating replaces the previous follow-up view.
                    if (Float.compare(rating, 4.5f) > 0) {
                        addHighRatingView();
                    } else {
                        addLowRatingView();
                    }
                }));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(suggestEvaluationView);

        mSuggestDialog = builder.create();
        mSuggestDialog.show();
    }

    private void addHighRatingView() {
        // Works only after showSuggestEvaluationDialog has created the dialog, since the container
        // is looked up inside it.
        if (mSuggestDialog != null) {
            LinearLayout root = mSuggestDialog.findViewById(R.id.container);
            root.removeAllViews();
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.eval_suggest_high_rating, root);
            Button buttonCheer = layout.findViewById(R.id.button_cheer);
            Button buttonNotCheer = layout.findViewById(R.id.button_not_cheer);
            // Both sizes come from the not-cheer button's original size, so 20px gives 21px for
            // cheer and 18px for not-cheer.
            buttonCheer.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonNotCheer.getTextSize() * 1.05f);
            buttonNotCheer.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonNotCheer.getTextSize() * 0.9f);
            buttonCheer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getResources().getString(R.string.google_play_url)));
                    startActivity(intent);
                    disableSuggestEvaluationCounter();
                    mSuggestDialog.dismiss();
                }
            });
            buttonNotCheer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableSuggestEvaluationCounter();
                    showSuggestThankYouDialog();
                    mSuggestDialog.dismiss();
                }
            });
        }
    }

    private void addLowRatingView() {
        if (mSuggestDialog != null) {
            LinearLayout root = mSuggestDialog.findViewById(R.id.container);
            root.removeAllViews();
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.eval_suggest_low_rating, root);
            Button buttonComment = layout.findViewById(R.id.button_comment);
            Button buttonLater = layout.findViewById(R.id.button_later);
            // The comment dialog is opened before this dialog is dismissed, and the prompt counter
            // is turned off whichever button is chosen.
            buttonComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentDialog();
                    disableSuggestEvaluationCounter();
                    mSuggestDialog.dismiss();
                }
            });
            buttonLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableSuggestEvaluationCounter();
                    showSuggestThankYouDialog();
                    mSuggestDialog.dismiss();
                }
            });
        }
    }

    private void showCommentDialog() {
        // Both the send and not-send buttons show the thank-you dialog and close this one;
        // mCommentDialog is assigned before either can be clicked.
        LinearLayout suggestEvaluationView = (LinearLayout) getLayoutInflater().inflate(R.layout.eval_suggest_comment, null, false);

        Button buttonSend = suggestEvaluationView.findViewById(R.id.button_send);
        Button buttonNotSend = suggestEvaluationView.findViewById(R.id.button_not_send);

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSuggestThankYouDialog();
                mCommentDialog.dismiss();
            }
        });

        buttonNotSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSuggestThankYouDialog();
                mCommentDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(suggestEvaluationView);

        mCommentDialog = builder.create();
        mCommentDialog.show();
    }

    private void showSuggestThankYouDialog() {
        new android.app.AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.eval_thankyou_dialog_message))
                .setPositiveButton(getResources().getString(R.string.eval_thankyou_dialog_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void resetSuggestEvaluationCounter() {
        AlarmPreference.resetSuggestEvaluationCounter(this);
    }

    private void disableSuggestEvaluationCounter() {
        AlarmPreference.disableSuggestEvaluationCounter(this);
    }

    /**
     * Holds one row's id and text views so a toggle can update that row's database entry, its
     * schedule and its look.
     */
    private class CheckBoxOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private LinearLayout dayLinearLayout;
        private TextView labelTextView;
        private TextView timeTextView;
        private int id;

        CheckBoxOnCheckedChangeListener(int id, TextView timeText, LinearLayout daysText, TextView labelText) {
            this.id = id;
            timeTextView = timeText;
            dayLinearLayout = daysText;
            labelTextView = labelText;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // The database is updated first so that setAlarm reads the new state back from the
            // stored row.
            AlarmListActivity.this.updateAlarmEnable(id, checked);
            if (checked) {
                AlarmListActivity.this.setAlarm(id);
                showSetAlarmToast();
            } else {
                // Switching off stops any ringing alarm and cancels the alarm, its snooze and the
                // snooze notification for this id.
                stopAlarm();
                cancelAlarm(id);
                cancelSnooze(id);
                cancelSnoozeNotification(id);
            }
            AlarmListActivity.this.updateEnabledView(checked, timeTextView, dayLinearLayout, labelTextView);
        }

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
        // Not cancellable, so only the OK button closes it, and that finishes the activity.
        builder.setCancelable(false);
        AlertDialog noRingtoneFinishDialog = builder.create();
        noRingtoneFinishDialog.show();

    }

    private void finishAlarmSetting() {
        finish();
    }

}
