/*
 * Drives the secondary settings screen, whose choices are app-wide values kept by AlarmPreference
 * rather than alarm rows: vibration, snooze length, volume ramp, a privacy policy link and the up
 * button. Each test opens the screen and acts on a row. It then checks the stored preference, the
 * text the row shows, or both.
 */
package com.lorratec.android.alarmnext;

import static com.lorratec.android.alarmnext.TestSupport.app;
import static com.lorratec.android.alarmnext.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmSubSettingTest {
    private AlarmSubSetting open() {
        return Robolectric.buildActivity(AlarmSubSetting.class).setup().get();
    }

    /**
     * Clicks a list item in the latest dialog, runs the queued main-looper work, and checks that
     * the choice alone closed the dialog. The position is an AlarmSettingDb index, not a value.
     */
    private static void choose(int position) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(position);
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void vibrationRowTogglesTheStoredSetting() {
        AlarmSubSetting activity = open();
        assertTrue(AlarmPreference.getVibration(app()));

        // The row and its toggle button flip the same stored flag, starting from the default true.
        activity.findViewById(R.id.setting_vibration_row).performClick();
        assertFalse(AlarmPreference.getVibration(app()));
        activity.findViewById(R.id.setting_vibration_toggleButton).performClick();
        assertTrue(AlarmPreference.getVibration(app()));
    }

    @Test
    public void snoozeAndIncreaseVolumeDialogsStoreAndShowTheChoice() {
        AlarmSubSetting activity = open();
        assertEquals("5 min", ((TextView) activity.findViewById(R.id.setting_snooze_duration_val)).getText().toString());
        assertEquals("10 sec", ((TextView) activity.findViewById(R.id.setting_increase_volume_val)).getText().toString());

        activity.findViewById(R.id.setting_snooze_duration_row).performClick();
        // The 15-minute index stores 15, the minutes themselves rather than the index.
        choose(AlarmSettingDb.DB_SNOOZE_DURATION_INDEX_15MIN);
        assertEquals(15, AlarmPreference.getSnoozeDuration(app()));
        assertEquals("15 min", ((TextView) activity.findViewById(R.id.setting_snooze_duration_val)).getText().toString());

        activity.findViewById(R.id.setting_increase_volume_row).performClick();
        choose(AlarmSettingDb.DB_INCREASE_VOLUME_INDEX_5MIN);
        // The ramp list is in seconds, so its 5-minute index stores 300 while the row reads "5
        // min".
        assertEquals(300, AlarmPreference.getIncreaseVolume(app()));
        assertEquals("5 min", ((TextView) activity.findViewById(R.id.setting_increase_volume_val)).getText().toString());

        activity.findViewById(R.id.setting_increase_volume_row).performClick();
        choose(AlarmSettingDb.DB_INCREASE_VOLUME_INDEX_OFF);
        assertEquals("Off", ((TextView) activity.findViewById(R.id.setting_increase_volume_val)).getText().toString());
    }

    @Test
    public void privacyPolicyOpensTheBrowserAndUpCloses() {
        AlarmSubSetting activity = open();

        activity.findViewById(R.id.setting_privacy_policy_row).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://"));

        // The home item stands for the up arrow, which finishes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
