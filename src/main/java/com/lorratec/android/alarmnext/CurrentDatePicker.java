package com.lorratec.android.alarmnext;

/**
 * The type of AlarmListActivity's currentDatePicker field, which nothing sets.
 */
public class CurrentDatePicker {
}
