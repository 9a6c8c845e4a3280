/*
 * Keeps app-wide settings and counters in one private SharedPreferences file, each under its own
 * key, through static getter/setter pairs that open the file on every call and write with
 * commit(). For sort, vibration, snooze and increase-volume, the getter treats a missing key as a
 * sentinel and writes a default back, so later reads find a stored value. The
 * evaluation-suggestion counter is set to 15 on first use and drops by at most one per calendar
 * day. It reads as fired at 0, and once disabled (-1) it stops decrementing and never reads as
 * fired. isSystemUpdated reports a change in the OS release name by comparing it with the name
 * stored on an earlier call.
 */
package com.lorratec.android.alarmnext;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class AlarmPreference {
	private static final String LOG_TAG = "alarmapp";
	
	public static final int ALARMING_AUTO_CLOSE_FALSE = 0;
	public static final int ALARMING_AUTO_CLOSE_TRUE = ALARMING_AUTO_CLOSE_FALSE + 1;
	
	public static final int INITIAL_BOOT_VAL_FIRST_BOOT = -1;
	/**
	 * FIRST_BOOT is -1 and BOOTED works out to -1 + 2 = 1; only BOOTED is ever written, so an
	 * absent key is what reads as first boot.
	 */
	public static final int INITIAL_BOOT_VAL_BOOTED = INITIAL_BOOT_VAL_FIRST_BOOT + 2;
	
	public static final int ALARMING_ID_INVALID = -1;
	
	public static final int SORT_SETTING_VAL_INVALID = -1;
	public static final int SORT_SETTING_VAL_NO_SORT = 0;
	public static final int SORT_SETTING_VAL_TIME_SORT = SORT_SETTING_VAL_NO_SORT + 1;
	
	public static final int VIBRATION_VAL_INVALID = -1;
	public static final int SNOOZE_DURATION_VAL_INVALID = -1;
	
	public static final int INCREASE_VOLUME_VAL_INVALID = -1;
	public static final int SUGGEST_EVALUATION_COUNTER_FIRED = 0;
	public static final int SUGGEST_EVALUATION_COUNTER_DISABLED = -1;
	/**
	 * -100 is only ever used as the read default, so it marks a counter that has never been
	 * written.
	 */
	public static final int SUGGEST_EVALUATION_COUNTER_INVALID = -100;
	public static final int SUGGEST_EVALUATION_DATE_INVALID = -1;
	
	private static final int SUGGEST_EVALUATION_COUNTER_DEFAULT_MIN = 15;
	/**
	 * MIN is 15 and MAX works out to 30; the starting value below uses MIN.
	 */
	private static final int SUGGEST_EVALUATION_COUNTER_DEFAULT_MAX = SUGGEST_EVALUATION_COUNTER_DEFAULT_MIN * 2;
	 // counter will be decremented in 1 day (related to system date)
	private static final int SUGGEST_EVALUATION_COUNTER_DEFAULT = SUGGEST_EVALUATION_COUNTER_DEFAULT_MIN;
	
	public static final int LOW_POWER_APP_ALART_INVALID = -100;
	public static final int LOW_POWER_APP_ALART_DISABLED = -1;
	/**
	 * KILLED works out to -1 + 2 = 1.
	 */
	public static final int LOW_POWER_APP_ALART_KILLED = LOW_POWER_APP_ALART_DISABLED + 2;
	
	public static final String BUILD_VERSION_RELEASE_INVALID = "";
	
	/**
	 * Every key below lives in this single preference file.
	 */
	public static final String PREFERENCE_NAME 						= "alarm_pref";
	public static final String INITIAL_BOOT_KEY_NAME 					= "initial_boot_key";
	public static final String ALARMING_AUTO_CLOSE_KEY_NAME 			= "alarming_auto_close_key";
	public static final String ALARMING_ID_KEY_NAME 					= "alarming_id_key";
	public static final String SORT_SETTING_KEY_NAME 					= "sort_setting_key";
	public static final String VIBRATION_KEY_NAME 						= "vibration_key";
	public static final String SNOOZE_DURATION_KEY_NAME 				= "snooze_duration_key";
	public static final String INCREASE_VOLUME_KEY_NAME 				= "increase_volume_key";
	public static final String SUGGEST_EVALUATION_COUNTER_KEY_NAME 		= "suggest_evaluation_counter_key";
	public static final String SUGGEST_EVALUATION_DATE_KEY_NAME 		= "suggest_evaluation_date_key";
	public static final String LOW_POWER_APP_ALART_KEY_NAME 			= "low_power_app_alart_key";
	public static final String BUILD_VERSION_RELEASE_KEY_NAME 			= "build_version_release_key";
	
	
	/**
	 * Nothing in this class clears the flag, so isInitialBoot stays true until this has been
	 * called once.
	 */
	public static void setBootFlag(Context context) {
		// commit() writes synchronously, so later reads in the same process see the value.
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();	
		edit.putInt(INITIAL_BOOT_KEY_NAME, INITIAL_BOOT_VAL_BOOTED);
		edit.commit();
		return;
	}
	
	/**
	 * True while the key is absent, because the read default is FIRST_BOOT itself.
	 */
	public static boolean isInitialBoot(Context context) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		int val = preference.getInt(INITIAL_BOOT_KEY_NAME, INITIAL_BOOT_VAL_FIRST_BOOT);
		
		if (val == INITIAL_BOOT_VAL_FIRST_BOOT) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void setAlarmingAutoCloseFlag(Context context, int flag) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();	
		edit.putInt(ALARMING_AUTO_CLOSE_KEY_NAME, flag);
		edit.commit();
	}
	
	/**
	 * An absent key reads as FALSE (0), and unlike the getters below, this default is not written
	 * back.
	 */
	public static int getAlarmingAutoCloseFlag(Context context) {
		SharedPreferences pre = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return pre.getInt(ALARMING_AUTO_CLOSE_KEY_NAME, ALARMING_AUTO_CLOSE_FALSE);
	}
	
	/**
	 * On first read, NO_SORT (0) is persisted through setSortSetting; any other stored value is
	 * returned unchecked, even one outside 0 and 1.
	 */
	public static int getSortSetting(Context context) {
		SharedPreferences pre = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		int val = pre.getInt(SORT_SETTING_KEY_NAME, SORT_SETTING_VAL_INVALID);
		if (val == SORT_SETTING_VAL_INVALID) {
			setSortSetting(context, SORT_SETTING_VAL_NO_SORT);
			return SORT_SETTING_VAL_NO_SORT;
		} else {
			return val;
		}
	}
	
	public static void setSortSetting(Context context, int setting) {
		SharedPreferences pre = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();	
		edit.putInt(SORT_SETTING_KEY_NAME, setting);
		edit.commit();
	}
	
	/**
	 * Stored as int 1/0 rather than a boolean so that -1 can stand for "never set" in
	 * getVibration.
	 */
	public static void setVibration(Context context, boolean enabled) {
		SharedPreferences pre 				= context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit 		= pre.edit();	
		if (enabled) {
			edit.putInt(VIBRATION_KEY_NAME, 1);
		} else {
			edit.putInt(VIBRATION_KEY_NAME, 0);
		}
		edit.commit();
	}
	
	/**
	 * Any stored value other than -1 and 0 reads as enabled.
	 */
	public static boolean getVibration(Context context) {
		SharedPreferences pre = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		int val = pre.getInt(VIBRATION_KEY_NAME, VIBRATION_VAL_INVALID);
		if (val== VIBRATION_VAL_INVALID) {
			setVibration(context, true); // set default value
			return true;
		} else if (val == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * The value is stored without range checks; storing -1 makes the next getSnoozeDuration
	 * replace it with the default.
	 */
	public static void setSnoozeDuration(Context context, int min) {
		SharedPreferences pre 			= context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit 	= pre.edit();	
		edit.putInt(SNOOZE_DURATION_KEY_NAME, min);
		edit.commit();
	}
	
	public static int getSnoozeDuration(Context context) {
		SharedPreferences pre = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		int val = pre.getInt(SNOOZE_DURATION_KEY_NAME, SNOOZE_DURATION_VAL_INVALID);
		if (val== SNOOZE_DURATION_VAL_INVALID) {
			val = AlarmSettingDb.DB_SNOOZE_DURATION_DEFAULT; // set default value
			setSnoozeDuration(context, val);
		}
		return val;
	}
	
	public static void setIncreaseVolume(Context context, int min) {
		SharedPreferences pre 			= context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit 	= pre.edit();	
		edit.putInt(INCREASE_VOLUME_KEY_NAME, min);
		edit.commit();
	}
	
	/**
	 * Same pattern as getSnoozeDuration: a missing key is replaced by the AlarmSettingDb default,
	 * which is persisted before returning.
	 */
	public static int getIncreaseVolume(Context context) {
		SharedPreferences pre 	= context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		int val 				= pre.getInt(INCREASE_VOLUME_KEY_NAME, INCREASE_VOLUME_VAL_INVALID);
		if (val== INCREASE_VOLUME_VAL_INVALID) {
			val = AlarmSettingDb.DB_INCREASE_VOLUME_DEFAULT; // set default value
			setIncreaseVolume(context, val);
		}
		return val;
	}
	
	/**
	 * Decrement counter at most once a day.
	 */
	public static void decrementSuggestEvaluationCounter(Context context) {
		Log.d(LOG_TAG, "decrementSuggestEvaluationCounter");
		
		// The very first call only initializes the counter to 15 with today's date, so no
		// decrement happens on that day.
		if (!isSuggestEvaluationCounterInitialized(context)) {
			resetSuggestEvaluationCounter(context);
			return;
		}
		
		int counter = getSuggestedEvaluationCounter(context);
		// Stops at fired (0) and also at disabled (-1), so neither state changes from here on.
		if (counter <= SUGGEST_EVALUATION_COUNTER_FIRED) {
			return;
		}
		
		SharedPreferences pre 			= context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit 	= pre.edit();	
		
		int date = pre.getInt(SUGGEST_EVALUATION_DATE_KEY_NAME, SUGGEST_EVALUATION_DATE_INVALID);
		// Only days on which this method runs are counted: with 15 stored, the counter reaches 0
		// on the fifteenth later day that has a call, however many days lie between.
		if (date == getDate()) {
			// if already decremented today, return
			return;
		}
		
		counter--;
		edit.putInt(SUGGEST_EVALUATION_COUNTER_KEY_NAME, counter);
    	Log.d(LOG_TAG, "DECREMENT: counter = " + counter + " in decrementSuggestEvaluationCounter.");
		
		// Counter and date go into the same commit, so they cannot get out of step.
		edit.putInt(SUGGEST_EVALUATION_DATE_KEY_NAME, getDate());
		edit.commit();
	}
	
	public static boolean isSuggestEvaluationFired(Context context) {
    	// This getter runs before initialization, so it can log -100 on a fresh install.
    	Log.d(LOG_TAG, "[XXX] isSuggestEvaluationFired: counter=" + getSuggestedEvaluationCounter(context));
		
		// Initializing sets the counter to 15, which is not 0, so the first call always returns
		// false.
		if (!isSuggestEvaluationCounterInitialized(context)) {
			resetSuggestEvaluationCounter(context);
		}
		
		if (getSuggestedEvaluationCounter(context) == SUGGEST_EVALUATION_COUNTER_FIRED) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reset counter to the initial value and return its value.
	 */
	public static int resetSuggestEvaluationCounter(Context context) {
		SharedPreferences pre 			= context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit 	= pre.edit();		
		int initialCounter = SUGGEST_EVALUATION_COUNTER_DEFAULT;
		
		edit.putInt(SUGGEST_EVALUATION_COUNTER_KEY_NAME, initialCounter);
    	Log.d(LOG_TAG, "RESET: initialCounter=" + initialCounter);
		
		edit.putInt(SUGGEST_EVALUATION_DATE_KEY_NAME, getDate());
		edit.commit();
		
		return initialCounter;
	}
	
	/**
	 * The date is left untouched; -1 counts as initialized, so neither
	 * decrementSuggestEvaluationCounter nor isSuggestEvaluationFired resets it back to 15.
	 */
	public static void disableSuggestEvaluationCounter(Context context) {
    	Log.d(LOG_TAG, "disableSuggestEvaluationCounter");
		SharedPreferences 				pre  = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor 		edit = pre.edit();		
		edit.putInt(SUGGEST_EVALUATION_COUNTER_KEY_NAME, SUGGEST_EVALUATION_COUNTER_DISABLED);
		edit.commit();
		return;
	}
	
	/**
	 * Only the never-written value -100 counts as uninitialized; 0 and -1 are both initialized
	 * states.
	 */
	private static boolean isSuggestEvaluationCounterInitialized(Context context) {
		if (getSuggestedEvaluationCounter(context) == SUGGEST_EVALUATION_COUNTER_INVALID) {
			return false;
		} else {
			return true;
		}
	}
	
	public static int getSuggestedEvaluationCounter(Context context) {
		SharedPreferences pre = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return pre.getInt(SUGGEST_EVALUATION_COUNTER_KEY_NAME, SUGGEST_EVALUATION_COUNTER_INVALID);
	}
	
	/**
	 * Packs the local calendar date into one int as year*10000 + month*100 + day, adding 1 because
	 * Calendar.MONTH is zero-based; the fifth day of March in year Y gives Y*10000 + 305.
	 */
	private static int getDate() {
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.DAY_OF_MONTH) +
	    (cal.get(Calendar.MONTH) + 1) * 100 +
	    (cal.get(Calendar.YEAR)) * 10000;
	}
	
	/**
	 * Returns true once per change of release name and stores the new name, so the next call with
	 * the same release returns false.
	 */
	public static boolean isSystemUpdated(Context context) {
		SharedPreferences 				preference 	= context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor 		editor 		= preference.edit();	
		
		String lastReleaseName = preference.getString(BUILD_VERSION_RELEASE_KEY_NAME, BUILD_VERSION_RELEASE_INVALID);
		// No name was stored, so the current name is recorded as the baseline rather than reported
		// as an update.
		if (lastReleaseName.equals(BUILD_VERSION_RELEASE_INVALID)) {
			// first call => store release name, not an update
			editor.putString(BUILD_VERSION_RELEASE_KEY_NAME, Build.VERSION.RELEASE);
			editor.commit();
			return false;
		} else if (!lastReleaseName.equals(Build.VERSION.RELEASE)) {
			// update system name
			editor.putString(BUILD_VERSION_RELEASE_KEY_NAME, Build.VERSION.RELEASE);
			editor.commit();
			return true;
		} else {
			return false;
		}
	}
	
	public static void setAlarmingId(Context context, int id) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();	
		edit.putInt(ALARMING_ID_KEY_NAME, id);
		edit.commit();
		return;
	}
	
	/**
	 * Reads ALARMING_ID_INVALID (-1) when no id has been stored.
	 */
	public static int getAlarmingId(Context context) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preference.getInt(ALARMING_ID_KEY_NAME, ALARMING_ID_INVALID);
	}
}
