package com.lorratec.android.alarmnext;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int vibration = 0x7f01001c;
    }

    public static final class array {
        private array() {}

        public static int setting_calc_level_items = 0x7f030002;
        public static int setting_day_of_the_week = 0x7f030003;
        public static int setting_day_of_the_week_abbrev = 0x7f030004;
        public static int setting_increase_volume_items = 0x7f030005;
        public static int setting_month_current = 0x7f030006;
        public static int setting_snooze_duration_items = 0x7f030007;
        public static int setting_sound_fadein_items = 0x7f030008;
        public static int setting_stop_type_items = 0x7f030009;
    }

    public static final class color {
        private color() {}

        public static int alarm_setting_border_color = 0x7f06001b;
        public static int alarmlist_element_bg_color = 0x7f06001c;
        public static int bg_color = 0x7f060023;
        public static int button_color_end = 0x7f06002e;
        public static int button_color_start = 0x7f06002f;
        public static int day_color_disabled = 0x7f060041;
        public static int day_color_enabled = 0x7f060042;
        public static int day_text_color = 0x7f060043;
        public static int font_color_button = 0x7f060057;
        public static int font_color_currentTime = 0x7f060058;
        public static int font_color_main = 0x7f060059;
        public static int font_color_separation = 0x7f06005a;
        public static int font_color_sub = 0x7f06005b;
        public static int font_color_time_picker_sub = 0x7f06005c;
        public static int rating_activated = 0x7f060091;
        public static int rating_inactivated = 0x7f060092;
        public static int recommen_setting_icon_bg = 0x7f060093;
        public static int switch_false_color = 0x7f06009a;
        public static int switch_true_color = 0x7f0600a1;
        public static int theme_color = 0x7f0600a2;
        public static int white = 0x7f0600a5;
    }

    public static final class dimen {
        private dimen() {}

        public static int alarm_border = 0x7f070052;
        public static int alarm_label_margin_bottom = 0x7f070053;
        public static int alarm_label_margin_lr = 0x7f070054;
        public static int alarm_setting_buttons_margin = 0x7f070055;
        public static int alarm_setting_buttons_padding = 0x7f070056;
        public static int alarm_setting_days_padding = 0x7f070057;
        public static int alarm_setting_icon_marginLeft = 0x7f070058;
        public static int alarm_setting_icon_marginRight = 0x7f070059;
        public static int alarm_setting_icon_wh = 0x7f07005a;
        public static int alarm_setting_label_paddingTop = 0x7f07005b;
        public static int alarm_setting_paddingBottom = 0x7f07005c;
        public static int alarm_setting_paddinglr = 0x7f07005d;
        public static int alarm_setting_scrollview_padding_top = 0x7f07005e;
        public static int alarm_setting_scrollview_paddinglr = 0x7f07005f;
        public static int alarm_setting_vibration_checkbox_h = 0x7f070060;
        public static int alarm_setting_volume_seekbar_margin_right = 0x7f070061;
        public static int alarmlist_app_terminate_ad_margin = 0x7f070062;
        public static int alarmlist_label_width = 0x7f070063;
        public static int alarmlist_paddingTop = 0x7f070064;
        public static int alarmlist_scroll_marginTop = 0x7f070065;
        public static int alarmlist_scroll_spacer_height = 0x7f070066;
        public static int alarmlist_setting_icon_padding_right = 0x7f070067;
        public static int alarmlist_setting_icon_padding_top = 0x7f070068;
        public static int alarmlist_setting_icon_wh = 0x7f070069;
        public static int alarmlist_star_h = 0x7f07006a;
        public static int alarmlist_star_margin = 0x7f07006b;
        public static int alarmlist_star_w = 0x7f07006c;
        public static int day_toggle_margin = 0x7f070079;
        public static int day_toggle_size = 0x7f07007a;
        public static int day_toggle_textSize = 0x7f07007b;
        public static int fab_margin = 0x7f0700aa;
        public static int padding_lr = 0x7f0700f7;
        public static int pickup_close_marginLeft = 0x7f0700f8;
        public static int pickup_close_marginTop = 0x7f0700f9;
        public static int pickup_close_padding = 0x7f0700fa;
        public static int pickup_close_wh = 0x7f0700fb;
        public static int recommen_setting_element_button_marginTop = 0x7f0700fc;
        public static int recommen_setting_element_button_minWidth = 0x7f0700fd;
        public static int recommen_setting_element_icon_wh = 0x7f0700fe;
        public static int recommen_setting_element_marginLr = 0x7f0700ff;
        public static int recommen_setting_element_marginTop = 0x7f070100;
        public static int recommen_setting_element_msg_button_marginLeft = 0x7f070101;
        public static int recommen_setting_scrollView_paddingBottom = 0x7f070102;
        public static int recommen_setting_title_marginBottom = 0x7f070103;
        public static int recommen_setting_title_marginLeft = 0x7f070104;
        public static int recommen_setting_title_marginTop = 0x7f070105;
        public static int recommended_setting_icon_marginRight = 0x7f070106;
        public static int recommended_setting_icon_wh = 0x7f070107;
        public static int recommended_setting_marginBottom = 0x7f070108;
        public static int recommended_setting_marginLr = 0x7f070109;
        public static int recommended_setting_marginTop = 0x7f07010a;
        public static int setting_day_toggle_margin = 0x7f07010b;
        public static int setting_day_toggle_size = 0x7f07010c;
        public static int setting_day_toggle_textSize = 0x7f07010d;
        public static int setting_time_picker_colon_font_size = 0x7f07010e;
        public static int setting_time_picker_colon_marginLr = 0x7f07010f;
        public static int setting_time_picker_font_size = 0x7f070110;
        public static int setting_time_picker_indicator_width = 0x7f070111;
        public static int setting_time_picker_item_space = 0x7f070112;
        public static int setting_time_picker_paddingBottom = 0x7f070113;
        public static int setting_time_picker_paddingTop = 0x7f070114;
        public static int setting_vibration_checkbox_wh = 0x7f070115;
        public static int setting_vibration_toggle_off_stroke_width = 0x7f070116;
        public static int setting_vibration_toggle_radius = 0x7f070117;
        public static int setting_vibration_toggle_size = 0x7f070118;
        public static int setting_vibration_toggle_textSize = 0x7f070119;
        public static int sub_setting_privacy_policy_padding_top = 0x7f07011a;
        public static int suggest_dialog_button_marginTop = 0x7f07011b;
        public static int suggest_dialog_button_padding_lr = 0x7f07011c;
        public static int suggest_dialog_button_padding_tb = 0x7f07011d;
        public static int suggest_dialog_margin = 0x7f07011e;
    }

    public static final class drawable {
        private drawable() {}

        public static int add_alarm_button = 0x7f08005c;
        public static int alarmlist_element_bg = 0x7f080060;
        public static int back = 0x7f080063;
        public static int border = 0x7f080064;
        public static int checkbox_checked = 0x7f08006d;
        public static int checkbox_unchecked = 0x7f08006e;
        public static int custom_button = 0x7f080082;
        public static int custom_button_dialog = 0x7f080083;
        public static int custom_button_setting = 0x7f080084;
        public static int custom_checkbox = 0x7f080085;
        public static int custom_checkbox_setting = 0x7f080086;
        public static int custom_truck = 0x7f080087;
        public static int customswitchselector = 0x7f080088;
        public static int icon = 0x7f080094;
        public static int increase_volume = 0x7f080095;
        public static int label = 0x7f080096;
        public static int privacy_policy = 0x7f0800a8;
        public static int recommen_icon_bg = 0x7f0800a9;
        public static int setting = 0x7f0800aa;
        public static int setting_checkbox_checked = 0x7f0800ab;
        public static int setting_checkbox_unchecked = 0x7f0800ac;
        public static int snooze_duration = 0x7f0800ad;
        public static int sound = 0x7f0800ae;
        public static int sound_volume = 0x7f0800af;
        public static int star = 0x7f0800b0;
        public static int toggle_button = 0x7f0800b1;
        public static int toggle_button_vibration = 0x7f0800b2;
        public static int toggle_status_off = 0x7f0800b3;
        public static int toggle_status_on = 0x7f0800b4;
        public static int toggle_vibration_status_off = 0x7f0800b5;
        public static int toggle_vibration_status_on = 0x7f0800b6;
        public static int vibration = 0x7f0800b9;
    }

    public static final class id {
        private id() {}

        public static int LinearLayout1 = 0x7f090003;
        public static int ad_spacer = 0x7f090043;
        public static int ad_view_container = 0x7f090044;
        public static int ala_add_alarm_button = 0x7f090048;
        public static int ala_sub_setting_button = 0x7f090049;
        public static int ala_sub_setting_button_container = 0x7f09004a;
        public static int alarmListTable = 0x7f09004b;
        public static int alarm_current_time = 0x7f09004c;
        public static int alarm_label = 0x7f09004d;
        public static int alarm_snooze_button = 0x7f09004e;
        public static int alarm_stop_button = 0x7f09004f;
        public static int button_cheer = 0x7f090070;
        public static int button_comment = 0x7f090071;
        public static int button_later = 0x7f090072;
        public static int button_not_cheer = 0x7f090073;
        public static int button_not_send = 0x7f090074;
        public static int button_send = 0x7f090075;
        public static int container = 0x7f090088;
        public static int dialog_root = 0x7f09009e;
        public static int edit_text = 0x7f0900b2;
        public static int mySwitch = 0x7f0900f0;
        public static int ratingBar = 0x7f090113;
        public static int recommen_setting_back = 0x7f090115;
        public static int recommen_setting_notification = 0x7f090116;
        public static int recommen_setting_notify_setting_button = 0x7f090117;
        public static int recommen_setting_overlay = 0x7f090118;
        public static int recommen_setting_overlay_setting_button = 0x7f090119;
        public static int recommended_setting_container = 0x7f09011a;
        public static int setting_back = 0x7f090136;
        public static int setting_day_container = 0x7f090137;
        public static int setting_day_fri = 0x7f090138;
        public static int setting_day_mon = 0x7f090139;
        public static int setting_day_sat = 0x7f09013a;
        public static int setting_day_sun = 0x7f09013b;
        public static int setting_day_thu = 0x7f09013c;
        public static int setting_day_tue = 0x7f09013d;
        public static int setting_day_wed = 0x7f09013e;
        public static int setting_delete = 0x7f09013f;
        public static int setting_increase_volume_row = 0x7f090140;
        public static int setting_increase_volume_val = 0x7f090141;
        public static int setting_label_editText = 0x7f090142;
        public static int setting_label_row = 0x7f090143;
        public static int setting_label_title = 0x7f090144;
        public static int setting_label_val = 0x7f090145;
        public static int setting_privacy_policy_row = 0x7f090146;
        public static int setting_privacy_policy_title = 0x7f090147;
        public static int setting_save = 0x7f090148;
        public static int setting_snooze_duration_row = 0x7f090149;
        public static int setting_snooze_duration_title = 0x7f09014a;
        public static int setting_snooze_duration_val = 0x7f09014b;
        public static int setting_sound_row = 0x7f09014c;
        public static int setting_sound_title = 0x7f09014d;
        public static int setting_sound_val = 0x7f09014e;
        public static int setting_sound_volume_dialog_val = 0x7f09014f;
        public static int setting_sound_volume_seekbar = 0x7f090150;
        public static int setting_time_picker_hour = 0x7f090151;
        public static int setting_time_picker_min = 0x7f090152;
        public static int setting_vibration_row = 0x7f090153;
        public static int setting_vibration_title = 0x7f090154;
        public static int setting_vibration_toggleButton = 0x7f090155;
        public static int tableRow1 = 0x7f09017a;
        public static int toolbar = 0x7f090196;
        public static int tvStateDefault = 0x7f0901a2;
    }

    public static final class layout {
        private layout() {}

        public static int alarm = 0x7f0d001d;
        public static int alarm_label_dialog = 0x7f0d001e;
        public static int alarm_setting = 0x7f0d001f;
        public static int alarm_sound_volume_dialog = 0x7f0d0020;
        public static int alarm_sub_setting = 0x7f0d0021;
        public static int alarmlist = 0x7f0d0022;
        public static int alarmlist_element = 0x7f0d0023;
        public static int alarmlist_element_checkbox = 0x7f0d0024;
        public static int alarmlist_element_spacer = 0x7f0d0025;
        public static int alarmlist_five_stars = 0x7f0d0026;
        public static int alarmlist_switcher = 0x7f0d0027;
        public static int content_alarm_sub_setting = 0x7f0d002a;
        public static int divider_horizontal = 0x7f0d003a;
        public static int eval_suggest_comment = 0x7f0d003b;
        public static int eval_suggest_dialog = 0x7f0d003c;
        public static int eval_suggest_high_rating = 0x7f0d003d;
        public static int eval_suggest_low_rating = 0x7f0d003e;
        public static int recommended_setting = 0x7f0d0048;
    }

    public static final class string {
        private string() {}

        public static int adUnitId_alarming = 0x7f0e001e;
        public static int adUnitId_list = 0x7f0e001f;
        public static int adUnitId_list_after_alarm = 0x7f0e0020;
        public static int adUnitId_list_app_termiante = 0x7f0e0021;
        public static int adUnitId_setting = 0x7f0e0022;
        public static int alarm_sound_not_found = 0x7f0e0023;
        public static int alarming_auto_close_message = 0x7f0e0024;
        public static int alarming_auto_close_title = 0x7f0e0025;
        public static int app_name = 0x7f0e0027;
        public static int app_terminate_confirmation_msg = 0x7f0e0028;
        public static int app_terminate_no = 0x7f0e0029;
        public static int app_terminate_yes = 0x7f0e002a;
        public static int calc_clear = 0x7f0e002d;
        public static int calc_correct = 0x7f0e002e;
        public static int calc_dialog_title = 0x7f0e002f;
        public static int calc_level_easy = 0x7f0e0030;
        public static int calc_level_hard = 0x7f0e0031;
        public static int calc_time_unit = 0x7f0e0032;
        public static int calc_wrong = 0x7f0e0033;
        public static int cancel = 0x7f0e0034;
        public static int confirmation = 0x7f0e0049;
        public static int day_abbrev = 0x7f0e004b;
        public static int day_of_the_week_abbrev_fri = 0x7f0e004c;
        public static int day_of_the_week_abbrev_mon = 0x7f0e004d;
        public static int day_of_the_week_abbrev_sat = 0x7f0e004e;
        public static int day_of_the_week_abbrev_sun = 0x7f0e004f;
        public static int day_of_the_week_abbrev_thu = 0x7f0e0050;
        public static int day_of_the_week_abbrev_tue = 0x7f0e0051;
        public static int day_of_the_week_abbrev_wed = 0x7f0e0052;
        public static int default_web_client_id = 0x7f0e0053;
        public static int eval_1st_request_dialog_message = 0x7f0e0054;
        public static int eval_1st_request_dialog_negative = 0x7f0e0055;
        public static int eval_1st_request_dialog_positive = 0x7f0e0056;
        public static int eval_1st_request_dialog_title = 0x7f0e0057;
        public static int eval_2nd_request_dialog_message = 0x7f0e0058;
        public static int eval_2nd_request_dialog_negative = 0x7f0e0059;
        public static int eval_2nd_request_dialog_positive = 0x7f0e005a;
        public static int eval_2nd_request_dialog_title = 0x7f0e005b;
        public static int eval_button_cheer = 0x7f0e005c;
        public static int eval_button_comment = 0x7f0e005d;
        public static int eval_button_later = 0x7f0e005e;
        public static int eval_button_not_cheer = 0x7f0e005f;
        public static int eval_button_not_send = 0x7f0e0060;
        public static int eval_button_send = 0x7f0e0061;
        public static int eval_comment_hint = 0x7f0e0062;
        public static int eval_comment_msg = 0x7f0e0063;
        public static int eval_dislike = 0x7f0e0064;
        public static int eval_high_rate_msg = 0x7f0e0065;
        public static int eval_love = 0x7f0e0066;
        public static int eval_low_rate_msg = 0x7f0e0067;
        public static int eval_msg = 0x7f0e0068;
        public static int eval_thankyou_dialog_message = 0x7f0e0069;
        public static int eval_thankyou_dialog_positive = 0x7f0e006a;
        public static int firebase_database_url = 0x7f0e0070;
        public static int gcm_defaultSenderId = 0x7f0e0071;
        public static int google_api_key = 0x7f0e0072;
        public static int google_app_id = 0x7f0e0073;
        public static int google_crash_reporting_api_key = 0x7f0e0074;
        public static int google_play_url = 0x7f0e0075;
        public static int google_storage_bucket = 0x7f0e0076;
        public static int hour_abbrev = 0x7f0e0078;
        public static int label = 0x7f0e0079;
        public static int label_help = 0x7f0e007a;
        public static int list_add_alarm = 0x7f0e007b;
        public static int minute_abbrev = 0x7f0e007c;
        public static int next_alarm_time = 0x7f0e0081;
        public static int next_alarm_time_toast = 0x7f0e0082;
        public static int no_upcoming_alarm = 0x7f0e0083;
        public static int notification_alarming = 0x7f0e0084;
        public static int notification_alarming_msg_line1 = 0x7f0e0085;
        public static int notification_alarming_msg_line2 = 0x7f0e0086;
        public static int notification_set_snooze = 0x7f0e0087;
        public static int notification_snooze_msg_line1 = 0x7f0e0088;
        public static int notification_snooze_msg_line2 = 0x7f0e0089;
        public static int ok = 0x7f0e0095;
        public static int oobe_notification_permit_msg1 = 0x7f0e0096;
        public static int oobe_notification_permit_msg2 = 0x7f0e0097;
        public static int oobe_notification_permit_title = 0x7f0e0098;
        public static int overlays_dialog_message = 0x7f0e0099;
        public static int overlays_dialog_ok = 0x7f0e009a;
        public static int overlays_dialog_title = 0x7f0e009b;
        public static int overlays_dialog_title_2 = 0x7f0e009c;
        public static int please_permit = 0x7f0e00a2;
        public static int project_id = 0x7f0e00a3;
        public static int recommen_battery_msg = 0x7f0e00a4;
        public static int recommen_battery_title = 0x7f0e00a5;
        public static int recommen_goto_setting = 0x7f0e00a6;
        public static int recommen_msg = 0x7f0e00a7;
        public static int recommen_notify_msg = 0x7f0e00a8;
        public static int recommen_notify_title = 0x7f0e00a9;
        public static int recommen_overlay_msg = 0x7f0e00aa;
        public static int recommen_overlay_title = 0x7f0e00ab;
        public static int recommen_please_permit = 0x7f0e00ac;
        public static int recommen_silentmode_msg = 0x7f0e00ad;
        public static int recommen_silentmode_title = 0x7f0e00ae;
        public static int recommen_talking_block_msg = 0x7f0e00af;
        public static int recommen_talking_block_title = 0x7f0e00b0;
        public static int recommen_title = 0x7f0e00b1;
        public static int replacedStr_alarm_org_time = 0x7f0e00b2;
        public static int replacedStr_snooze_duration = 0x7f0e00b3;
        public static int setting_back = 0x7f0e00bc;
        public static int setting_calc_level = 0x7f0e00bd;
        public static int setting_calc_num = 0x7f0e00be;
        public static int setting_category_basic = 0x7f0e00bf;
        public static int setting_category_other = 0x7f0e00c0;
        public static int setting_category_snooze = 0x7f0e00c1;
        public static int setting_category_sound = 0x7f0e00c2;
        public static int setting_category_stop = 0x7f0e00c3;
        public static int setting_category_vibration = 0x7f0e00c4;
        public static int setting_day = 0x7f0e00c5;
        public static int setting_delete = 0x7f0e00c6;
        public static int setting_everyday = 0x7f0e00c7;
        public static int setting_increase_volume = 0x7f0e00c8;
        public static int setting_minute = 0x7f0e00c9;
        public static int setting_save = 0x7f0e00ca;
        public static int setting_second = 0x7f0e00cb;
        public static int setting_shake_num = 0x7f0e00cc;
        public static int setting_snooze = 0x7f0e00cd;
        public static int setting_snooze_duration = 0x7f0e00ce;
        public static int setting_sound = 0x7f0e00cf;
        public static int setting_sound_fadein = 0x7f0e00d0;
        public static int setting_sound_volume = 0x7f0e00d1;
        public static int setting_stop_type = 0x7f0e00d2;
        public static int setting_time = 0x7f0e00d3;
        public static int setting_vibration = 0x7f0e00d4;
        public static int shake_dialog_title = 0x7f0e00d5;
        public static int shake_message = 0x7f0e00d6;
        public static int shake_time_unit = 0x7f0e00d7;
        public static int snooze = 0x7f0e00d8;
        public static int stop = 0x7f0e00da;
        public static int system_update_alert_message = 0x7f0e00db;
        public static int toast_cancel_snooze = 0x7f0e00dc;
        public static int toast_no_ringtone = 0x7f0e00dd;
        public static int toast_set_alarm = 0x7f0e00de;
        public static int toast_set_snooze = 0x7f0e00df;
        public static int toast_stop_alarm = 0x7f0e00e0;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f0f0006;
        public static int AppTheme_AppBarOverlay = 0x7f0f0007;
        public static int AppTheme_NoActionBar = 0x7f0f0008;
        public static int AppTheme_PopupOverlay = 0x7f0f0009;
        public static int CustomCheckBox = 0x7f0f00ca;
        public static int CustomCheckBoxSetting = 0x7f0f00cb;
        public static int SwitchTextAppearance = 0x7f0f00eb;
    }
}
