package com.google.firebase.firebase_common;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int font = 2130903273;
    public static final int fontProviderAuthority = 2130903275;
    public static final int fontProviderCerts = 2130903276;
    public static final int fontProviderFetchStrategy = 2130903277;
    public static final int fontProviderFetchTimeout = 2130903278;
    public static final int fontProviderPackage = 2130903279;
    public static final int fontProviderQuery = 2130903280;
    public static final int fontStyle = 2130903281;
    public static final int fontWeight = 2130903283;
  }

  public static final class bool {
    private bool() {}

    public static final int abc_action_bar_embed_tabs = 2130968576;
  }

  public static final class color {
    private color() {}

    public static final int notification_action_color_filter = 2131034282;
    public static final int notification_icon_bg_color = 2131034283;
    public static final int notification_material_background_media_default_color = 2131034284;
    public static final int primary_text_default_material_dark = 2131034289;
    public static final int ripple_material_light = 2131034296;
    public static final int secondary_text_default_material_dark = 2131034297;
    public static final int secondary_text_default_material_light = 2131034298;
  }

  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material = 2131099742;
    public static final int compat_button_inset_vertical_material = 2131099743;
    public static final int compat_button_padding_horizontal_material = 2131099744;
    public static final int compat_button_padding_vertical_material = 2131099745;
    public static final int compat_control_corner_material = 2131099746;
    public static final int notification_action_icon_size = 2131099863;
    public static final int notification_action_text_size = 2131099864;
    public static final int notification_big_circle_margin = 2131099865;
    public static final int notification_content_margin_start = 2131099866;
    public static final int notification_large_icon_height = 2131099867;
    public static final int notification_large_icon_width = 2131099868;
    public static final int notification_main_column_padding_top = 2131099869;
    public static final int notification_media_narrow_margin = 2131099870;
    public static final int notification_right_icon_size = 2131099871;
    public static final int notification_right_side_padding_top = 2131099872;
    public static final int notification_small_icon_background_padding = 2131099873;
    public static final int notification_small_icon_size_as_large = 2131099874;
    public static final int notification_subtext_size = 2131099875;
    public static final int notification_top_pad = 2131099876;
    public static final int notification_top_pad_large_text = 2131099877;
  }

  public static final class drawable {
    private drawable() {}

    public static final int notification_action_background = 2131165390;
    public static final int notification_bg = 2131165391;
    public static final int notification_bg_low = 2131165392;
    public static final int notification_bg_low_normal = 2131165393;
    public static final int notification_bg_low_pressed = 2131165394;
    public static final int notification_bg_normal = 2131165395;
    public static final int notification_bg_normal_pressed = 2131165396;
    public static final int notification_icon_background = 2131165397;
    public static final int notification_template_icon_bg = 2131165398;
    public static final int notification_template_icon_low_bg = 2131165399;
    public static final int notification_tile_bg = 2131165400;
    public static final int notify_panel_notification_icon_bg = 2131165401;
  }

  public static final class id {
    private id() {}

    public static final int action0 = 2131296267;
    public static final int action_container = 2131296275;
    public static final int action_divider = 2131296277;
    public static final int action_image = 2131296278;
    public static final int action_text = 2131296284;
    public static final int actions = 2131296285;
    public static final int async = 2131296294;
    public static final int blocking = 2131296300;
    public static final int cancel_action = 2131296333;
    public static final int chronometer = 2131296343;
    public static final int end_padder = 2131296383;
    public static final int forever = 2131296394;
    public static final int icon = 2131296424;
    public static final int icon_group = 2131296425;
    public static final int info = 2131296436;
    public static final int italic = 2131296439;
    public static final int line1 = 2131296451;
    public static final int line3 = 2131296452;
    public static final int media_actions = 2131296462;
    public static final int normal = 2131296482;
    public static final int notification_background = 2131296483;
    public static final int notification_main_column = 2131296484;
    public static final int notification_main_column_container = 2131296485;
    public static final int right_icon = 2131296514;
    public static final int right_side = 2131296515;
    public static final int status_bar_latest_event_content = 2131296566;
    public static final int text = 2131296580;
    public static final int text2 = 2131296581;
    public static final int time = 2131296617;
    public static final int title = 2131296618;
  }

  public static final class integer {
    private integer() {}

    public static final int cancel_button_image_alpha = 2131361796;
    public static final int google_play_services_version = 2131361800;
    public static final int status_bar_notification_info_maxnum = 2131361807;
  }

  public static final class layout {
    private layout() {}

    public static final int notification_action = 2131492934;
    public static final int notification_action_tombstone = 2131492935;
    public static final int notification_media_action = 2131492936;
    public static final int notification_media_cancel_action = 2131492937;
    public static final int notification_template_big_media = 2131492938;
    public static final int notification_template_big_media_custom = 2131492939;
    public static final int notification_template_big_media_narrow = 2131492940;
    public static final int notification_template_big_media_narrow_custom = 2131492941;
    public static final int notification_template_custom_big = 2131492942;
    public static final int notification_template_icon_group = 2131492943;
    public static final int notification_template_lines_media = 2131492944;
    public static final int notification_template_media = 2131492945;
    public static final int notification_template_media_custom = 2131492946;
    public static final int notification_template_part_chronometer = 2131492947;
    public static final int notification_template_part_time = 2131492948;
  }

  public static final class string {
    private string() {}

    public static final int common_google_play_services_unknown_issue = 2131624021;
    public static final int status_bar_notification_info_overflow = 2131624147;
  }

  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification = 2131689763;
    public static final int TextAppearance_Compat_Notification_Info = 2131689764;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131689765;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131689766;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689767;
    public static final int TextAppearance_Compat_Notification_Media = 2131689768;
    public static final int TextAppearance_Compat_Notification_Time = 2131689769;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131689770;
    public static final int TextAppearance_Compat_Notification_Title = 2131689771;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131689772;
    public static final int Widget_Compat_NotificationActionContainer = 2131689941;
    public static final int Widget_Compat_NotificationActionText = 2131689942;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] FontFamily = {
      2130903275, 2130903276, 2130903277, 2130903278, 2130903279, 2130903280
    };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] FontFamilyFont = {
      16844082, 16844083, 16844095, 16844143, 16844144, 2130903273, 2130903281, 2130903282,
      2130903283, 2130903593
    };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
  }
}
