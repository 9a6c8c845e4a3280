/*
 * Shows the permissions that are currently off, each with a button that opens the matching system
 * settings page through AlarmCommonDefs, and hides the ones already granted. The layout is
 * inflated once in onCreate, but the notification and overlay sections are re-evaluated in
 * onResume. So when the user comes back from a system settings page, each permission is checked
 * again and a section disappears once its permission is granted. The back button and the setting
 * buttons get their listeners on every resume, and each new listener replaces the previous one.
 */
package com.lorratec.android.alarmnext;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * アラーム発火しない大元の原因になりうる設定項目状態の通知と推奨設定ページ表示をするActivity
 **/
public class RecommendedSettingActivity extends Activity {

    /**
     * アクティビティの初期化
     * @param savedInstanceState 保存された状態
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recommended_setting);
        AlarmCommonDefs.setStatusBarColor(this, getWindow());
    }

    /**
     * アクティビティ再開時の処理
     * UIの設定を行う
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Doing this in onResume rather than onCreate lets the screen pick up permission changes
        // made in system settings while this activity was in the background.
        setupUI();
    }

    /**
     * アクティビティ破棄時の処理
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * UIコンポーネントの設定
     * 戻るボタンのセットアップと権限状態に応じたUI表示制御を行う
     */
    private void setupUI() {
        // 戻るボタン
        ImageButton backButton = findViewById(R.id.recommen_setting_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen and returns to the activity that started it.
                finish();
            }
        });

        // 各権限状態に応じたUI設定
        setupNotificationPermissionUI();
        setupOverlayPermissionUI();
    }

    /**
     * 通知権限状態に応じたUI設定
     * 通知権限が無効な場合は通知設定セクションを表示する
     */
    private void setupNotificationPermissionUI() {
        LinearLayout notificationSection = findViewById(R.id.recommen_setting_notification);

        // GONE rather than INVISIBLE takes the granted section out of the layout, so it leaves no
        // blank gap above the remaining sections.
        if (AlarmCommonDefs.isNotificationEnabled(this)) {
            // 通知権限が有効な場合は非表示
            notificationSection.setVisibility(View.GONE);
        } else {
            // 通知権限が無効な場合は表示
            notificationSection.setVisibility(View.VISIBLE);

            // 通知設定ボタン
            Button notifySettingButton = findViewById(R.id.recommen_setting_notify_setting_button);
            // The listener is attached only while the section is visible, because a hidden button
            // cannot be tapped anyway.
            notifySettingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNotificationSettings();
                }
            });
        }
    }

    /**
     * オーバーレイ権限状態に応じたUI設定
     * 他アプリ上に表示権限が無効な場合はオーバーレイ設定セクションを表示する
     */
    private void setupOverlayPermissionUI() {
        LinearLayout overlaySection = findViewById(R.id.recommen_setting_overlay);

        // Uses the same show-or-hide pattern as the notification section, so each section's
        // visibility depends only on its own permission.
        if (AlarmCommonDefs.isOverlayEnabled(this)) {
            // オーバーレイ権限が有効な場合は非表示
            overlaySection.setVisibility(View.GONE);
        } else {
            // オーバーレイ権限が無効な場合は表示
            overlaySection.setVisibility(View.VISIBLE);

            // オーバーレイ設定ボタン
            Button overlaySettingButton = findViewById(R.id.recommen_setting_overlay_setting_button);
            overlaySettingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOverlaySettings();
                }
            });
        }
    }

    /**
     * 通知設定画面を開く
     */
    private void openNotificationSettings() {
        AlarmCommonDefs.openNotificationSettings(this);
    }

    /**
     * オーバーレイ設定画面を開く
     */
    private void openOverlaySettings() {
        AlarmCommonDefs.openOverlaySettings(this);
    }

    /**
     * バッテリー最適化設定画面を開く
     */
    private void openBatteryOptimizationSettings() {
        AlarmCommonDefs.openBatteryOptimizationSettings(this);
    }

}
