package com.evnoza.bytebench;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int coordinatorLayoutStyle = 2130903219;
        public static int font = 2130903254;
        public static int fontProviderAuthority = 2130903256;
        public static int fontProviderCerts = 2130903257;
        public static int fontProviderFetchStrategy = 2130903258;
        public static int fontProviderFetchTimeout = 2130903259;
        public static int fontProviderPackage = 2130903260;
        public static int fontProviderQuery = 2130903261;
        public static int fontStyle = 2130903263;
        public static int fontWeight = 2130903265;
        public static int keylines = 2130903281;
        public static int layout_anchor = 2130903286;
        public static int layout_anchorGravity = 2130903287;
        public static int layout_behavior = 2130903288;
        public static int layout_dodgeInsetEdges = 2130903289;
        public static int layout_insetEdge = 2130903290;
        public static int layout_keyline = 2130903291;
        public static int statusBarBackground = 2130903368;

        private attr() {
        }
    }

    public static final class bool {
        public static int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131034246;
        public static int notification_icon_bg_color = 2131034247;
        public static int notification_material_background_media_default_color = 2131034248;
        public static int primary_text_default_material_dark = 2131034254;
        public static int ripple_material_light = 2131034259;
        public static int secondary_text_default_material_dark = 2131034260;
        public static int secondary_text_default_material_light = 2131034261;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131099743;
        public static int compat_button_inset_vertical_material = 2131099744;
        public static int compat_button_padding_horizontal_material = 2131099745;
        public static int compat_button_padding_vertical_material = 2131099746;
        public static int compat_control_corner_material = 2131099747;
        public static int notification_action_icon_size = 2131099776;
        public static int notification_action_text_size = 2131099777;
        public static int notification_big_circle_margin = 2131099778;
        public static int notification_content_margin_start = 2131099779;
        public static int notification_large_icon_height = 2131099780;
        public static int notification_large_icon_width = 2131099781;
        public static int notification_main_column_padding_top = 2131099782;
        public static int notification_media_narrow_margin = 2131099783;
        public static int notification_right_icon_size = 2131099784;
        public static int notification_right_side_padding_top = 2131099785;
        public static int notification_small_icon_background_padding = 2131099786;
        public static int notification_small_icon_size_as_large = 2131099787;
        public static int notification_subtext_size = 2131099788;
        public static int notification_top_pad = 2131099789;
        public static int notification_top_pad_large_text = 2131099790;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131165429;
        public static int notification_bg = 2131165430;
        public static int notification_bg_low = 2131165431;
        public static int notification_bg_low_normal = 2131165432;
        public static int notification_bg_low_pressed = 2131165433;
        public static int notification_bg_normal = 2131165434;
        public static int notification_bg_normal_pressed = 2131165435;
        public static int notification_icon_background = 2131165436;
        public static int notification_template_icon_bg = 2131165437;
        public static int notification_template_icon_low_bg = 2131165438;
        public static int notification_tile_bg = 2131165439;
        public static int notify_panel_notification_icon_bg = 2131165440;

        private drawable() {
        }
    }

    public static final class id {
        public static int action0 = 2131230759;
        public static int action_container = 2131230767;
        public static int action_divider = 2131230770;
        public static int action_image = 2131230772;
        public static int action_text = 2131230778;
        public static int actions = 2131230779;
        public static int async = 2131231111;
        public static int blocking = 2131231117;
        public static int bottom = 2131231119;
        public static int cancel_action = 2131231132;
        public static int chronometer = 2131231138;
        public static int end = 2131231162;
        public static int end_padder = 2131231163;
        public static int forever = 2131231176;
        public static int icon = 2131231183;
        public static int icon_group = 2131231184;
        public static int info = 2131231192;
        public static int italic = 2131231193;
        public static int left = 2131231199;
        public static int line1 = 2131231200;
        public static int line3 = 2131231201;
        public static int media_actions = 2131231215;
        public static int none = 2131231221;
        public static int normal = 2131231222;
        public static int notification_background = 2131231223;
        public static int notification_main_column = 2131231224;
        public static int notification_main_column_container = 2131231225;
        public static int right = 2131231246;
        public static int right_icon = 2131231247;
        public static int right_side = 2131231248;
        public static int start = 2131231282;
        public static int status_bar_latest_event_content = 2131231283;
        public static int tag_transition_group = 2131231299;
        public static int text = 2131231303;
        public static int text2 = 2131231304;
        public static int time = 2131231308;
        public static int title = 2131231309;
        public static int top = 2131231312;

        private id() {
        }
    }

    public static final class integer {
        public static int cancel_button_image_alpha = 2131296258;
        public static int status_bar_notification_info_maxnum = 2131296260;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 2131427518;
        public static int notification_action_tombstone = 2131427519;
        public static int notification_media_action = 2131427520;
        public static int notification_media_cancel_action = 2131427521;
        public static int notification_template_big_media = 2131427522;
        public static int notification_template_big_media_custom = 2131427523;
        public static int notification_template_big_media_narrow = 2131427524;
        public static int notification_template_big_media_narrow_custom = 2131427525;
        public static int notification_template_custom_big = 2131427526;
        public static int notification_template_icon_group = 2131427527;
        public static int notification_template_lines_media = 2131427528;
        public static int notification_template_media = 2131427529;
        public static int notification_template_media_custom = 2131427530;
        public static int notification_template_part_chronometer = 2131427531;
        public static int notification_template_part_time = 2131427532;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131689701;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131755252;
        public static int TextAppearance_Compat_Notification_Info = 2131755253;
        public static int TextAppearance_Compat_Notification_Info_Media = 2131755254;
        public static int TextAppearance_Compat_Notification_Line2 = 2131755255;
        public static int TextAppearance_Compat_Notification_Line2_Media = 2131755256;
        public static int TextAppearance_Compat_Notification_Media = 2131755257;
        public static int TextAppearance_Compat_Notification_Time = 2131755258;
        public static int TextAppearance_Compat_Notification_Time_Media = 2131755259;
        public static int TextAppearance_Compat_Notification_Title = 2131755260;
        public static int TextAppearance_Compat_Notification_Title_Media = 2131755261;
        public static int Widget_Compat_NotificationActionContainer = 2131755373;
        public static int Widget_Compat_NotificationActionText = 2131755374;
        public static int Widget_Support_CoordinatorLayout = 2131755375;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] CoordinatorLayout = new int[]{2130903281, 2130903368};
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int[] CoordinatorLayout_Layout = new int[]{16842931, 2130903286, 2130903287, 2130903288, 2130903289, 2130903290, 2130903291};
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int[] FontFamily = new int[]{2130903256, 2130903257, 2130903258, 2130903259, 2130903260, 2130903261, 2130903262};
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903254, 2130903263, 2130903264, 2130903265, 2130903420};
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFetchStrategy = 2;
        public static int FontFamily_fontProviderFetchTimeout = 3;
        public static int FontFamily_fontProviderPackage = 4;
        public static int FontFamily_fontProviderQuery = 5;
        public static int FontFamily_fontProviderSystemFontFamily = 6;

        private styleable() {
        }
    }
}
