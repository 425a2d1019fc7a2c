package com.norvitix.android.cn;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class styleable {
		
		public static final int[] AdsAttrs = { 0x7f010012, 0x7f010013, 0x7f010014 };
		
		public static final int AdsAttrs_adSize = 0;
		
		public static final int AdsAttrs_adSizes = 1;
		
		public static final int AdsAttrs_adUnitId = 2;
		
		public static final int[] CustomItem = { 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
				0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031,
				0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038 };
		
		public static final int CustomItem_custom_title = 0;
		
		public static final int CustomItem_custom_placeholder = 1;
		
		public static final int CustomItem_custom_desc = 2;
		
		public static final int CustomItem_multiline = 3;
		
		public static final int CustomItem_ischecked = 4;
		
		public static final int CustomItem_banner_index = 5;
		
		public static final int CustomItem_round_corner = 6;
		
		public static final int CustomItem_custom_image = 7;
		
		public static final int CustomItem_header_title = 8;
		
		public static final int CustomItem_header_hide_drag = 9;
		
		public static final int CustomItem_text_password = 10;
		
		public static final int CustomItem_header_hide_back = 11;
		
		public static final int CustomItem_drag_up_half = 12;
		
		public static final int CustomItem_img_btn_1 = 13;
		
		public static final int CustomItem_img_btn_2 = 14;
		
		public static final int CustomItem_text_btn_title = 15;
		
		public static final int CustomItem_text_back_btn = 16;
		
		public static final int CustomItem_show_sep = 17;
		
		public static final int CustomItem_show_red_star = 18;
		
		public static final int CustomItem_text_style = 19;
		
		public static final int CustomItem_off_text = 20;
		
		public static final int CustomItem_on_text = 21;
		
		public static final int[] CustomImage = { 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f,
				0x7f010040 };
		
		public static final int CustomImage_no_img_type = 0;
		
		public static final int CustomImage_view_index = 1;
		
		public static final int CustomImage_no_image_text1 = 2;
		
		public static final int CustomImage_no_image_text2 = 3;
		
		public static final int CustomImage_no_image_text_right = 4;
		
		public static final int CustomImage_no_image_text_style = 5;
		
		public static final int CustomImage_no_image_view_enable = 6;
		
		public static final int[] SearchType = { 0x7f010041 };
		
		public static final int SearchType_search_list_type = 0;
		
		public static final int[] CutsomView = { 0x010100c4, 0x010100f4, 0x010100f5, 0x01010119 };
		
		public static final int CutsomView_android_orientation = 0;
		
		public static final int CutsomView_android_layout_width = 1;
		
		public static final int CutsomView_android_layout_height = 2;
		
		public static final int CutsomView_android_src = 3;
		
		public static final int[] HorizontalListView = { 0x010100e0, 0x01010129, 0x010103a5, 0x7f010039 };
		
		public static final int HorizontalListView_android_fadingEdgeLength = 0;
		
		public static final int HorizontalListView_android_divider = 1;
		
		public static final int HorizontalListView_android_requiresFadingEdge = 2;
		
		public static final int HorizontalListView_dividerWidth = 3;
		
		public static final int[] MapAttrs = { 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
				0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022 };
		
		public static final int MapAttrs_mapType = 0;
		
		public static final int MapAttrs_cameraBearing = 1;
		
		public static final int MapAttrs_cameraTargetLat = 2;
		
		public static final int MapAttrs_cameraTargetLng = 3;
		
		public static final int MapAttrs_cameraTilt = 4;
		
		public static final int MapAttrs_cameraZoom = 5;
		
		public static final int MapAttrs_uiCompass = 6;
		
		public static final int MapAttrs_uiRotateGestures = 7;
		
		public static final int MapAttrs_uiScrollGestures = 8;
		
		public static final int MapAttrs_uiTiltGestures = 9;
		
		public static final int MapAttrs_uiZoomControls = 10;
		
		public static final int MapAttrs_uiZoomGestures = 11;
		
		public static final int MapAttrs_useViewLifecycle = 12;
		
		public static final int MapAttrs_zOrderOnTop = 13;
		
		public static final int[] MySwitch = { 0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047,
				0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050,
				0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054 };
		
		public static final int MySwitch_thumb = 0;
		
		public static final int MySwitch_track = 1;
		
		public static final int MySwitch_textOn = 2;
		
		public static final int MySwitch_textOff = 3;
		
		public static final int MySwitch_drawableOn = 4;
		
		public static final int MySwitch_drawableOff = 5;
		
		public static final int MySwitch_pushStyle = 6;
		
		public static final int MySwitch_textOnThumb = 7;
		
		public static final int MySwitch_thumbExtraMovement = 8;
		
		public static final int MySwitch_thumbTextPadding = 9;
		
		public static final int MySwitch_trackTextPadding = 10;
		
		public static final int MySwitch_switchTextAppearanceAttrib = 11;
		
		public static final int MySwitch_switchMinWidth = 12;
		
		public static final int MySwitch_switchMinHeight = 13;
		
		public static final int MySwitch_switchPadding = 14;
		
		public static final int MySwitch_orientation = 15;
		
		public static final int MySwitch_leftBackground = 16;
		
		public static final int MySwitch_rightBackground = 17;
		
		public static final int MySwitch_backgroundMask = 18;
		
		public static final int[] com_facebook_friend_picker_fragment = { 0x7f010007 };
		
		public static final int com_facebook_friend_picker_fragment_multi_select = 0;
		
		public static final int[] com_facebook_login_view = { 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f };
		
		public static final int com_facebook_login_view_confirm_logout = 0;
		
		public static final int com_facebook_login_view_fetch_user_info = 1;
		
		public static final int com_facebook_login_view_login_text = 2;
		
		public static final int com_facebook_login_view_logout_text = 3;
		
		public static final int[] com_facebook_picker_fragment = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
				0x7f010004, 0x7f010005, 0x7f010006 };
		
		public static final int com_facebook_picker_fragment_show_pictures = 0;
		
		public static final int com_facebook_picker_fragment_extra_fields = 1;
		
		public static final int com_facebook_picker_fragment_show_title_bar = 2;
		
		public static final int com_facebook_picker_fragment_title_text = 3;
		
		public static final int com_facebook_picker_fragment_done_button_text = 4;
		
		public static final int com_facebook_picker_fragment_title_bar_background = 5;
		
		public static final int com_facebook_picker_fragment_done_button_background = 6;
		
		public static final int[] com_facebook_place_picker_fragment = { 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b };
		
		public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
		
		public static final int com_facebook_place_picker_fragment_results_limit = 1;
		
		public static final int com_facebook_place_picker_fragment_search_text = 2;
		
		public static final int com_facebook_place_picker_fragment_show_search_box = 3;
		
		public static final int[] com_facebook_profile_picture_view = { 0x7f010010, 0x7f010011 };
		
		public static final int com_facebook_profile_picture_view_preset_size = 0;
		
		public static final int com_facebook_profile_picture_view_is_cropped = 1;
		
		public static final int[] mySwitchTextAppearanceAttrib = { 0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058,
				0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c };
		
		public static final int mySwitchTextAppearanceAttrib_textColor = 0;
		
		public static final int mySwitchTextAppearanceAttrib_textSize = 1;
		
		public static final int mySwitchTextAppearanceAttrib_textStyle = 2;
		
		public static final int mySwitchTextAppearanceAttrib_typeface = 3;
		
		public static final int mySwitchTextAppearanceAttrib_textColorHighlight = 4;
		
		public static final int mySwitchTextAppearanceAttrib_textColorHint = 5;
		
		public static final int mySwitchTextAppearanceAttrib_textColorLink = 6;
		
		public static final int mySwitchTextAppearanceAttrib_textAllCaps = 7;
	}
}
