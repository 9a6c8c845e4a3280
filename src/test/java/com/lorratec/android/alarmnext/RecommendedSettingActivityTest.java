/*
 * Checks that the recommended-settings screen shows its notification and overlay sections while
 * those permissions are missing and hides them once granted. It also checks that each section's
 * button starts the matching system settings screen and that the back control finishes the
 * activity. Each test sets permission state through Robolectric shadows before building the
 * activity with setup(), so the screen starts in that state.
 */
package com.lorratec.android.alarmnext;

import static com.lorratec.android.alarmnext.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class RecommendedSettingActivityTest {
    @Test
    public void sectionsShowWhileNotAllowedAndOpenTheirSettings() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are turned off before the activity exists; the overlay permission is left
        // at the shadow's starting state.
        shadowOf(nm).setNotificationsEnabled(false);
        RecommendedSettingActivity activity = Robolectric.buildActivity(RecommendedSettingActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.recommen_setting_notification).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recommen_setting_overlay).getVisibility());
        activity.findViewById(R.id.recommen_setting_notify_setting_button).performClick();
        // getNextStartedActivity removes the intent it returns, so reading it right after each
        // click pairs that click with its own intent.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.recommen_setting_overlay_setting_button).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.recommen_setting_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sectionsHideOnceAllowed() {
        // Only the overlay permission is set here; notifications keep the shadow's default state,
        // yet both sections are expected to be gone.
        ShadowSettings.setCanDrawOverlays(true);
        RecommendedSettingActivity activity = Robolectric.buildActivity(RecommendedSettingActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.recommen_setting_notification).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recommen_setting_overlay).getVisibility());
    }
}
