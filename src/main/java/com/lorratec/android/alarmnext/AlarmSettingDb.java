/*
 * Stores alarms in one SQLite table through SQLiteOpenHelper and holds the static codecs that pack
 * alarm fields into integers. Each row holds an enabled flag, a time packed as hour*100+minute, a
 * day set packed as seven decimal digits, a label, a sound string and a volume. Every instance
 * method opens the database, runs one insert, query, update, delete or scan, and then closes it.
 * The static helpers convert between list positions and stored values for snooze length (minutes)
 * and volume ramp (seconds), and each falls back to a default on unknown input.
 */
package com.lorratec.android.alarmnext;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmSettingDb extends SQLiteOpenHelper {
    // DB Name
    public static final String DB_TABLE_NAME = "my_map_info";

    // DB Version
    private static final int DB_VERSION = 1;

    // DB Column index
    public static final int DB_INDEX_ID                      = 0;
    /**
     * Like DB_INDEX_ID above, these are column positions in the projection order id, enable, time,
     * day, label, sound, soundVolume that every query here and in AlarmSubSetting uses, so that
     * order and these numbers must change together.
     */
    public static final int DB_INDEX_ENABLE                  = 1;
    public static final int DB_INDEX_TIME                    = 2;
    public static final int DB_INDEX_DAY                     = 3;
    public static final int DB_INDEX_LABEL                   = 4;
    public static final int DB_INDEX_SOUND                   = 5;
    public static final int DB_INDEX_SOUND_VOLUME            = 6;

    // Alarm day index
    public static final int DB_DAY_INDEX_MONDAY    = 0;
    /**
     * Like Monday above, these are positions in the boolean[7] used by getDayValue; index 0 maps
     * to the highest digit (10^6) of the stored day value and index 6 to the ones digit.
     */
    public static final int DB_DAY_INDEX_TUESDAY   = 1;
    public static final int DB_DAY_INDEX_WEDNESDAY = 2;
    public static final int DB_DAY_INDEX_THURSDAY  = 3;
    public static final int DB_DAY_INDEX_FRIDAY    = 4;
    public static final int DB_DAY_INDEX_SATURDAY  = 5;
    public static final int DB_DAY_INDEX_SUNDAY    = 6;

    // Boolean value
    public static final int DB_BOOLEAN_FALSE = 0;
    /**
     * SQLite has no boolean type; ContentValues.put with a Boolean stores 1 or 0, which
     * hasEnabledAlarm and AlarmSubSetting compare against these.
     */
    public static final int DB_BOOLEAN_TRUE  = 1;

    // Default values
    public static final String DB_CATEGORY_DEFAULT = "0000";
    public static final String DB_LABEL_DEFAULT    = "";
    public static final int    DB_SOUND_VOLUME_DEFAULT    = 75;
    /**
     * In minutes, the unit getSnoozeDuration returns; it is also that method's result for an
     * unknown index.
     */
    public static final int    DB_SNOOZE_DURATION_DEFAULT = 5;
    /**
     * In seconds, the unit getIncreaseVolume returns; it equals the 10SEC entry, which
     * getIncreaseVolumeIndex returns for unmatched values.
     */
    public static final int    DB_INCREASE_VOLUME_DEFAULT = 10;
    public static final int    DB_SOUND_IN_MANNER_MODE_ON      = 1; // same as DB_BOOLEAN_TRUE
    public static final int    DB_SOUND_IN_MANNER_MODE_OFF     = 0; // same as DB_BOOLEAN_FALSE

    // Defines value
    public static final int DB_INCREASE_VOLUME_INDEX_OFF   = 0;
    /**
     * Like OFF above, positions 0 to 7 that getIncreaseVolume maps to seconds; AlarmSubSetting
     * passes a dialog list position straight in, so the entry order must follow these numbers.
     */
    public static final int DB_INCREASE_VOLUME_INDEX_10SEC = 1;
    public static final int DB_INCREASE_VOLUME_INDEX_30SEC = 2;
    public static final int DB_INCREASE_VOLUME_INDEX_1MIN  = 3;
    public static final int DB_INCREASE_VOLUME_INDEX_5MIN  = 4;
    public static final int DB_INCREASE_VOLUME_INDEX_10MIN = 5;
    public static final int DB_INCREASE_VOLUME_INDEX_30MIN = 6;
    public static final int DB_INCREASE_VOLUME_INDEX_60MIN = 7;

    /**
     * Positions 0 to 6 that getSnoozeDuration maps to minutes, fed with dialog list positions in
     * the same way.
     */
    public static final int DB_SNOOZE_DURATION_INDEX_1MIN  = 0;
    public static final int DB_SNOOZE_DURATION_INDEX_2MIN  = 1;
    public static final int DB_SNOOZE_DURATION_INDEX_3MIN  = 2;
    public static final int DB_SNOOZE_DURATION_INDEX_5MIN  = 3;
    public static final int DB_SNOOZE_DURATION_INDEX_10MIN = 4;
    public static final int DB_SNOOZE_DURATION_INDEX_15MIN = 5;
    public static final int DB_SNOOZE_DURATION_INDEX_30MIN = 6;

    /**
     * The helper opens nothing here; the database is created, and onCreate runs, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public AlarmSettingDb(Context context) {
        super(context, DB_TABLE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist; id is an integer primary key, which
        // SQLite treats as the row id, so inserts that omit it get one assigned.
        db.execSQL("create table " + AlarmSettingDb.DB_TABLE_NAME + " (" +
                "id integer primary key, " +
                "enable integer, " +
                "time integer, " +
                "day integer, " +
                "label text, " +
                "sound text, " +
                "soundVolume integer" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    /**
     * Writes a new row and returns its id, or -1 when db.insert reports failure. Because id is the
     * row id, looking up the returned row id yields the same number, e.g. res 5 gives id 5.
     */
    public int insert(boolean alarmEnable, int alarmTime, int alarmDay, String alarmLabel, String
            alarmSound, int soundVolume) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("enable", alarmEnable);
        values.put("time", alarmTime);
        values.put("day", alarmDay);
        values.put("label", alarmLabel);
        values.put("sound", alarmSound);
        values.put("soundVolume", soundVolume);
        long res = db.insert(DB_TABLE_NAME, "", values);
        int id = -1;
        if ( res != -1) {
            Cursor cursor = db.query(DB_TABLE_NAME,
                    new String[]{"id"}, "ROWID = " + Long.toString(res), null, null, null, null);
            // The row was inserted under this row id just before, so the cursor holds exactly one
            // row.
            cursor.moveToFirst();

            id = cursor.getInt(0);
            cursor.close();
        }

        db.close();
        return id;
    }

    /**
     * Returns a cursor on the row with this id, columns in DB_INDEX_* order. With no match
     * moveToFirst returns false and the cursor is empty, so callers should check getCount; the
     * caller owns and must close the cursor.
     */
    public Cursor query(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor ret = db.query(DB_TABLE_NAME,
                new String[]{"id", "enable", "time", "day", "label", "sound", "soundVolume"},
                "id" + " = " + Integer.toString(id), null, null, null, null);
        ret.moveToFirst();
        db.close();
        return ret;
    }

    /**
     * Removes the row with this id; an id with no row deletes nothing and raises no error.
     */
    public void delete(int id) {
        SQLiteDatabase delete_db = this.getReadableDatabase();
        delete_db.delete(DB_TABLE_NAME, "id" + "=" + Integer.toString(id),  null);
        delete_db.close();
    }

    /**
     * Decodes the packed day value: for i from 6 down to 0 it takes the digit at 10^i and sets
     * element 6 - i. E.g. 1010100 sets elements 0, 2 and 4 (Monday, Wednesday, Friday).
     */
    public static boolean[] getDayValue(int alarmDay) {
        boolean[] alarmDayVal = new boolean[7];

        for ( int i = 6; i >= 0; i-- ) {
            int quotient = (int)(alarmDay / Math.pow(10, i));
            // Subtracting quotient/10*10 keeps only the last digit, like quotient % 10: at i = 4,
            // 1010100 / 10^4 = 101, which becomes 1.
            quotient = quotient - (quotient / 10 * 10);
            // Only a digit of exactly 1 counts; other digits read as false, and digits above 10^6
            // never reach a slot.
            if (quotient == 1) {
                alarmDayVal[6 - i] = true;
            }
            else {
                alarmDayVal[6 - i] = false;
            }
        }

        return alarmDayVal;
    }
    /**
     * Inverse of the decoder: element i adds 10^(6-i), so Monday, Wednesday and Friday give
     * 1000000 + 10000 + 100 = 1010100. The array needs at least 7 elements; none set gives 0, and
     * the maximum 1111111 fits an int.
     */
    public static int getDayValue(boolean[] dayOfWeek) {
        int alarmDayVal = 0;
        for ( int i = 0; i < 7; i++ ) {
            if ( dayOfWeek[i] ) {
                // Math.pow returns a double that the compound assignment narrows back to int;
                // powers of ten up to 10^6 are exact, so nothing is rounded.
                alarmDayVal += Math.pow(10, 6-i);
            }
        }
        return alarmDayVal;
    }

    /**
     * Time is packed as hour*100+minute, so 730 gives minute 30 here and hour 7 from getHour; 2359
     * gives 59 and 23.
     */
    public static int getMin(int alarmTime) {
        return  alarmTime % 100;
    }
    public static int getHour(int alarmTime) {
        return  alarmTime / 100;
    }

    /**
     * Overwrites all six data columns of the row whose id matches; with no match, update changes
     * nothing. Unlike insert, the enable flag comes before id in the arguments.
     */
    public void replace(boolean alarmEnable, int id, int alarmTime, int alarmDay, String
                        alarmLabel, String alarmSound, int soundVolume)
    {
        ContentValues values = new ContentValues();
        values.put("enable", alarmEnable);
        values.put("time", alarmTime);
        values.put("day", alarmDay);
        values.put("label", alarmLabel);
        values.put("sound", alarmSound);
        values.put("soundVolume", soundVolume);
        SQLiteDatabase db = this.getReadableDatabase();
        db.update(DB_TABLE_NAME, values, "id" + " = " + id, null);
        db.close();
    }

    /**
     * Scans every row and stops at the first whose enable column equals 1; an empty table returns
     * false.
     */
    public boolean hasEnabledAlarm() {
        boolean hasEnabledAlarm = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor enabledAlarm = db.query(DB_TABLE_NAME,
                new String[]{"id", "enable", "time", "day", "label", "sound", "soundVolume"},
                null, null, null, null, null);

        // Init
        enabledAlarm.moveToFirst();

        // Check all alarm
        if ( enabledAlarm.getCount() != 0 ) {
            // The count guard matters because the do-while reads the current row before moveToNext
            // can end the loop, and an empty cursor has no row to read.
            do {
                int alarmEnable = enabledAlarm.getInt(AlarmSettingDb.DB_INDEX_ENABLE);
                if (alarmEnable == AlarmSettingDb.DB_BOOLEAN_TRUE) {
                    hasEnabledAlarm = true;
                    break;
                }

            } while ( enabledAlarm.moveToNext() );
        }

        enabledAlarm.close();
        db.close();

        return hasEnabledAlarm;
    }

    /**
     * True when at least one row exists, whether enabled or not.
     */
    public boolean hasAlarm() {
        boolean ret = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor listedAlarm = db.query(DB_TABLE_NAME,
                new String[]{"id", "enable", "time", "day", "label", "sound", "soundVolume"},
                null, null, null, null, null);

        // Check existence of alarm
        if ( listedAlarm.getCount() != 0 ) {
            ret = true;
        }

        listedAlarm.close();
        db.close();

        return ret;
    }

    /**
     * Maps a position to seconds, e.g. DB_INCREASE_VOLUME_INDEX_5MIN (4) gives 60 * 5 = 300; any
     * index outside 0 to 7 returns DB_INCREASE_VOLUME_DEFAULT, 10.
     */
    public static int getIncreaseVolume(int index) {
        int secVal = DB_INCREASE_VOLUME_DEFAULT;
        switch (index) {
            case DB_INCREASE_VOLUME_INDEX_OFF:
                secVal = 0;
                break;
            case DB_INCREASE_VOLUME_INDEX_10SEC:
                secVal = 10;
                break;
            case DB_INCREASE_VOLUME_INDEX_30SEC:
                secVal = 30;
                break;
            case DB_INCREASE_VOLUME_INDEX_1MIN:
                secVal = 60;
                break;
            case DB_INCREASE_VOLUME_INDEX_5MIN:
                secVal = 60 * 5;
                break;
            case DB_INCREASE_VOLUME_INDEX_10MIN:
                secVal = 60 * 10;
                break;
            case DB_INCREASE_VOLUME_INDEX_30MIN:
                secVal = 60 * 30;
                break;
            case DB_INCREASE_VOLUME_INDEX_60MIN:
                secVal = 60 * 60;
                break;
        }

        return secVal;
    }

    /**
     * Inverse of getIncreaseVolume: 300 gives 4. A value with no exact case, such as 45, gives the
     * 10SEC index 1, the same entry the 10-second default maps to.
     */
    public static int getIncreaseVolumeIndex(int val) {
        int ret = DB_INCREASE_VOLUME_INDEX_10SEC;
        switch (val) {
            case 0:
                ret = DB_INCREASE_VOLUME_INDEX_OFF;
                break;
            case 10:
                ret = DB_INCREASE_VOLUME_INDEX_10SEC;
                break;
            case 30:
                ret = DB_INCREASE_VOLUME_INDEX_30SEC;
                break;
            case 60:
                ret = DB_INCREASE_VOLUME_INDEX_1MIN;
                break;
            case 60 * 5:
                ret = DB_INCREASE_VOLUME_INDEX_5MIN;
                break;
            case 60 * 10:
                ret = DB_INCREASE_VOLUME_INDEX_10MIN;
                break;
            case 60 * 30:
                ret = DB_INCREASE_VOLUME_INDEX_30MIN;
                break;
            case 60 * 60:
                ret = DB_INCREASE_VOLUME_INDEX_60MIN;
                break;
        }

        return ret;
    }

    /**
     * Maps a position to minutes, e.g. index 4 gives 10; an index outside 0 to 6 gives
     * DB_SNOOZE_DURATION_DEFAULT, 5.
     */
    public static int getSnoozeDuration(int index) {
        int ret = DB_SNOOZE_DURATION_DEFAULT;

        switch (index) {
            case DB_SNOOZE_DURATION_INDEX_1MIN:
                ret = 1;
                break;
            case DB_SNOOZE_DURATION_INDEX_2MIN:
                ret = 2;
                break;
            case DB_SNOOZE_DURATION_INDEX_3MIN:
                ret = 3;
                break;
            case DB_SNOOZE_DURATION_INDEX_5MIN:
                ret = 5;
                break;
            case DB_SNOOZE_DURATION_INDEX_10MIN:
                ret = 10;
                break;
            case DB_SNOOZE_DURATION_INDEX_15MIN:
                ret = 15;
                break;
            case DB_SNOOZE_DURATION_INDEX_30MIN:
                ret = 30;
                break;
        }

        return ret;
    }

    /**
     * Inverse of getSnoozeDuration: 15 gives 5. An unmatched value such as 7 gives index 3, the
     * 5-minute entry, matching the default.
     */
    public static int getSnoozeDurationIndex(int val) {
        int ret = DB_SNOOZE_DURATION_INDEX_5MIN;

        switch (val) {
            case 1:
                ret = DB_SNOOZE_DURATION_INDEX_1MIN;
                break;
            case 2:
                ret = DB_SNOOZE_DURATION_INDEX_2MIN;
                break;
            case 3:
                ret = DB_SNOOZE_DURATION_INDEX_3MIN;
                break;
            case 5:
                ret = DB_SNOOZE_DURATION_INDEX_5MIN;
                break;
            case 10:
                ret = DB_SNOOZE_DURATION_INDEX_10MIN;
                break;
            case 15:
                ret = DB_SNOOZE_DURATION_INDEX_15MIN;
                break;
            case 30:
                ret = DB_SNOOZE_DURATION_INDEX_30MIN;
                break;
        }

        return ret;
    }
}
