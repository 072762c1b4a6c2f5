package com.bytedance.sdk.open.aweme.adapter.image.picasso;

public final class R {

  private R() {}

  public static final class attr {
    private attr() {}


    public static int left_bottom_radius = 2130903292;


    public static int left_top_radius = 2130903293;


    public static int radius = 2130903341;


    public static int right_bottom_radius = 2130903346;


    public static int right_top_radius = 2130903347;
  }

  public static final class color {
    private color() {}

    
    public static int aweme_loading_view_background = 2131034161;

    
    public static int aweme_loading_view_text_color = 2131034162;

    
    public static int aweme_network_error_button_color = 2131034163;

    
    public static int aweme_network_error_content_color = 2131034164;

    
    public static int aweme_network_error_dialog_bg = 2131034165;

    
    public static int aweme_network_error_title_color = 2131034166;

    
    public static int aweme_open_loading_color1 = 2131034167;

    
    public static int aweme_open_loading_color2 = 2131034168;

    
    public static int open_platform_common_System_Primary = 2131034249;
  }

  public static final class dimen {
    private dimen() {}


    public static int default_loading_side = 2131099750;
  }

  public static final class drawable {
    private drawable() {}


    public static int aweme_open_common_retry_bg = 2131165360;


    public static int icon_web_authorize_titlebar_back = 2131165385;


    public static int openplatform_auth_backpress_icon = 2131165441;


    public static int openplatform_open_custom_dialog_bg = 2131165442;


    public static int selector_web_authorize_titlebar_back = 2131165463;
  }

  public static final class id {
    private id() {}


    public static int auth_title_tv = 2131231112;


    public static int auth_top_divider = 2131231113;


    public static int aweme_web_auth_content_webview = 2131231115;


    public static int cancel = 2131231131;


    public static int click_ll = 2131231139;


    public static int confirm = 2131231143;


    public static int content_fl = 2131231146;


    public static int content_tv = 2131231147;


    public static int custom_dialog_fl = 2131231150;


    public static int double_loading_view = 2131231160;


    public static int error_retry_click = 2131231164;


    public static int error_tips = 2131231165;


    public static int horizontal_divide = 2131231182;


    public static int open_header_view = 2131231229;


    public static int open_loading_group = 2131231230;


    public static int open_rl_container = 2131231231;


    public static int progressBarLayout = 2131231239;


    public static int statusbar_image_view_offset = 2131231284;


    public static int statusbar_status_bar_view = 2131231285;


    public static int tv_confirm = 2131231324;


    public static int tv_content = 2131231325;


    public static int tv_title = 2131231328;


    public static int vertical_divide = 2131231333;
  }

  public static final class layout {
    private layout() {}


    public static int aweme_open_loading_layout = 2131427489;


    public static int layout_aweme_open_common_error = 2131427497;


    public static int layout_open_loading_view = 2131427498;


    public static int layout_open_network_error_dialog = 2131427499;


    public static int layout_open_web_authorize = 2131427500;


    public static int openplatform_open_custom_dialog = 2131427534;
  }

  public static final class string {
    private string() {}


    public static int aweme_loading = 2131689634;


    public static int aweme_open_auth_title = 2131689635;


    public static int aweme_open_dialog_cancel = 2131689636;


    public static int aweme_open_dialog_confirm = 2131689637;


    public static int aweme_open_error_tips_cancel = 2131689638;


    public static int aweme_open_network_error_confirm = 2131689639;


    public static int aweme_open_network_error_tips = 2131689640;


    public static int aweme_open_network_error_title = 2131689641;


    public static int aweme_open_request_click_to_retry = 2131689642;


    public static int aweme_open_request_error = 2131689643;


    public static int aweme_open_ssl_cancel = 2131689644;


    public static int aweme_open_ssl_continue = 2131689645;


    public static int aweme_open_ssl_error = 2131689646;


    public static int aweme_open_ssl_expired = 2131689647;


    public static int aweme_open_ssl_mismatched = 2131689648;


    public static int aweme_open_ssl_notyetvalid = 2131689649;


    public static int aweme_open_ssl_ok = 2131689650;


    public static int aweme_open_ssl_untrusted = 2131689651;


    public static int aweme_open_ssl_warning = 2131689652;


    public static int aweme_open_web_auth_cancel = 2131689653;
  }

  public static final class style {
    private style() {}


    public static int custom_dialog = 2131755390;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] RoundCornerImageView = {
      2130903292, 2130903293, 2130903341, 2130903346, 2130903347
    };

    public static int RoundCornerImageView_left_bottom_radius = 0;
    public static int RoundCornerImageView_left_top_radius = 1;
    public static int RoundCornerImageView_radius = 2;
    public static int RoundCornerImageView_right_bottom_radius = 3;
    public static int RoundCornerImageView_right_top_radius = 4;
  }
}
