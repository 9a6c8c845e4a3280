/*
 * Stores a time of day as one int of minutes since midnight. When the dialog opens, the stored
 * value is split into hour and minute to seed the picker and the fields. A listener then keeps the
 * fields in step with the picker, and on OK they are recombined and persisted. For example, 7:30
 * is stored as 450.
 */
package com.lorratec.android.alarmnext;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * 時刻選択用DialogPreferenceのカスタム実装クラス
 * TimePickerを使用して時刻を選択し、SharedPreferencesに保存する
 */
public class TimePickerPreference extends DialogPreference {

    // 選択された時間（0-23の24時間表記）
    private int hourOfDay;

    // 選択された分（0-59）
    private int minute;

    /**
     * TimePickerPreferenceのコンストラクタ
     *
     * @param context 呼び出し元のコンテキスト
     * @param attrs XMLで指定された属性セット
     */
    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ダイアログのビューを作成
     * TimePickerを返す
     *
     * @return 時刻選択用のビュー
     */
    @Override
    protected View onCreateDialogView() {
        TimePicker timePicker = new TimePicker(getContext());
        // When nothing has been stored yet, the default 0 makes the picker start at 00:00.
        int[] time = parseTime(getPersistedInt(0));
        timePicker.setCurrentHour(time[0]);
        timePicker.setCurrentMinute(time[1]);
        // 変更せずにOKを押した場合も表示中の時刻を保存する
        hourOfDay = time[0];
        minute = time[1];

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minuteOfDay) {
                hourOfDay = hour;
                minute = minuteOfDay;
            }
        });

        // This only changes how the picker displays the time; the listener still reports hours as
        // 0 to 23.
        timePicker.setIs24HourView(true);

        return timePicker;
    }

    /**
     * ダイアログが閉じられたときの処理
     * OKボタンが押された場合は選択された時刻を保存する
     *
     * @param positiveResult OKボタンが押された場合はtrue
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // For example, 23:59 gives 23*60+59 = 1439, the largest value the picker can produce.
            int time = hourOfDay * 60 + minute;
            // The time is saved only when the listeners accept it.
            if (callChangeListener(time)) {
                persistInt(time);
            }
        }
        super.onDialogClosed(positiveResult);
    }

    /**
     * 分単位の時間を時間と分に分解する
     *
     * @param minutes 分単位の時間（0-1439）
     * @return [時間, 分]の配列
     */
    static public int[] parseTime(int minutes) {
        // Integer division gives the hour and the remainder gives the minute, so 450 becomes {7,
        // 30} and 0 becomes {0, 0}.
        return new int[] {minutes / 60, minutes % 60};
    }
}
