package com.galvera.Galvera;

public final class R {
    private R() {}

    public static final class attr {
        public static final int backgroundTrackDrawable = 2130771971;
        public static final int borderRadius = 2130771972;
        public static final int currentTimeTrackDrawable = 2130772000;
        public static final int endPointButtonDrawable = 2130772001;
        public static final int endPointButtonDrawablePressed = 2130772002;
        public static final int endPointButtonWidth = 2130772003;
        public static final int startPointButtonDrawable = 2130772023;
        public static final int startPointButtonDrawablePressed = 2130772024;
        public static final int startPointButtonWidth = 2130772025;
        public static final int streamProgressTrackDrawable = 2130772027;
        public static final int trackerButtonDrawable = 2130772028;
        public static final int trackerButtonDrawablePressed = 2130772029;
        public static final int trackerButtonWidth = 2130772030;

        private attr() {}
    }
    
    public static final class color {
        public static final int galvera_blue = 2130903079;
        public static final int galvera_editor_button_background = 2130903080;
        public static final int galvera_editor_button_text = 2130903081;
        public static final int galvera_native_overlay_background = 2130903082;
        public static final int galvera_theme_button_background = 2130903083;
        public static final int galvera_theme_button_background_active = 2130903084;
        public static final int galvera_theme_button_text_color = 2130903085;
        public static final int galvera_theme_distinct_button_background = 2130903086;
        public static final int galvera_theme_distinct_button_background_active = 2130903087;
        public static final int galvera_theme_distinct_button_text_color = 2130903088;
        public static final int galvera_theme_sidemenu_background = 2130903089;
        public static final int galvera_theme_sidemenu_item_background = 2130903090;
        public static final int galvera_theme_sidemenu_item_background_active = 2130903091;
        public static final int galvera_theme_sidemenu_item_badge_background = 2130903092;
        public static final int galvera_theme_sidemenu_item_badge_text_color = 2130903093;
        public static final int galvera_theme_sidemenu_item_description_text_color = 2130903094;
        public static final int galvera_theme_sidemenu_item_header_text_color = 2130903095;
        public static final int galvera_theme_sidemenu_item_secondary_badge_background = 2130903096;
        public static final int galvera_theme_sidemenu_item_secondary_badge_text_color = 2130903097;
        public static final int galvera_theme_splashscreen_background = 2130903098;
        public static final int galvera_theme_splashscreen_retrybutton_text_color = 2130903099;
        public static final int galvera_theme_splashscreen_statustext_color = 2130903100;
        public static final int galvera_theme_topbar_actionbutton_text_color = 2130903101;
        public static final int galvera_theme_topbar_background = 2130903102;
        public static final int galvera_theme_topbar_icon_active_color = 2130903103;
        public static final int galvera_theme_topbar_icon_color = 2130903104;
        public static final int galvera_theme_topbar_title_text_color = 2130903105;

        private color() {}
    }
    
    public static final class drawable {
        public static final int galvera_action_list_cancel = 2131034158;
        public static final int galvera_action_list_destructive = 2131034159;
        public static final int galvera_action_list_option = 2131034160;
        public static final int galvera_audio_levels = 2131034161;
        public static final int galvera_audio_levels_blank = 2131034162;
        public static final int galvera_browser_bottombar_bg = 2131034163;
        public static final int galvera_browser_bottombar_icon_back = 2131034164;
        public static final int galvera_browser_bottombar_icon_forward = 2131034165;
        public static final int galvera_browser_bottombar_icon_refresh = 2131034166;
        public static final int galvera_browser_bottombar_icon_share = 2131034167;
        public static final int galvera_browser_button_back = 2131034168;
        public static final int galvera_browser_button_forward = 2131034169;
        public static final int galvera_browser_button_refresh = 2131034170;
        public static final int galvera_browser_button_share = 2131034171;
        public static final int galvera_button_blue = 2131034172;
        public static final int galvera_button_green = 2131034173;
        public static final int galvera_button_shape = 2131034174;
        public static final int galvera_editor_button_background = 2131034175;
        public static final int galvera_editor_galvera = 2131034176;
        public static final int galvera_editor_icon_stop = 2131034177;
        public static final int galvera_editor_icon_trim = 2131034178;
        public static final int galvera_editor_icon_undo_trim = 2131034179;
        public static final int galvera_editor_processing_bg = 2131034180;
        public static final int galvera_editor_share = 2131034181;
        public static final int galvera_editor_trimmer_background_track = 2131034182;
        public static final int galvera_editor_trimmer_current_time_track = 2131034183;
        public static final int galvera_editor_trimmer_handle = 2131034184;
        public static final int galvera_editor_trimmer_handle_pressed = 2131034185;
        public static final int galvera_editor_trimmer_tracker_button = 2131034186;
        public static final int galvera_editor_trimmer_tracker_button_pressed = 2131034187;
        public static final int galvera_levels = 2131034188;
        public static final int galvera_logo = 2131034189;
        public static final int galvera_progressbar_horizontal = 2131034190;
        public static final int galvera_sidemenu_button = 2131034191;
        public static final int galvera_splashscreen_logo = 2131034192;
        public static final int galvera_text_input_background = 2131034193;
        public static final int galvera_theme_button_background = 2131034194;
        public static final int galvera_theme_distinct_button_background = 2131034195;
        public static final int galvera_theme_sidemenu_background = 2131034196;
        public static final int galvera_theme_sidemenu_button = 2131034197;
        public static final int galvera_topbar_background = 2131034198;
        public static final int galvera_topbar_closebutton = 2131034199;
        public static final int galvera_topbar_icon_close = 2131034200;
        public static final int galvera_topbar_icon_close_press = 2131034201;
        public static final int galvera_topbar_icon_menu = 2131034202;
        public static final int galvera_topbar_icon_menu_press = 2131034203;
        public static final int galvera_topbar_menubutton = 2131034204;
        public static final int galvera_topbar_notification = 2131034205;
        public static final int galvera_trashcan_background = 2131034206;
        public static final int galvera_trashcan_background_active = 2131034207;
        public static final int galvera_video_audio_icon = 2131034208;
        public static final int galvera_video_bg_bottombar = 2131034209;
        public static final int galvera_video_bg_seekbar = 2131034210;
        public static final int galvera_video_buttonbar_button = 2131034211;
        public static final int galvera_video_control_button = 2131034212;
        public static final int galvera_video_endscreen_install_button = 2131034213;
        public static final int galvera_video_endscreen_thumb_play = 2131034214;
        public static final int galvera_video_facecam_bg = 2131034215;
        public static final int galvera_video_header_bg = 2131034216;
        public static final int galvera_video_header_install_button = 2131034217;
        public static final int galvera_video_icon_audio_commentary = 2131034218;
        public static final int galvera_video_icon_comment = 2131034219;
        public static final int galvera_video_icon_galvera = 2131034220;
        public static final int galvera_video_icon_facecam = 2131034221;
        public static final int galvera_video_icon_hd_off = 2131034222;
        public static final int galvera_video_icon_hd_on = 2131034223;
        public static final int galvera_video_icon_like = 2131034224;
        public static final int galvera_video_icon_like_active = 2131034225;
        public static final int galvera_video_icon_pause = 2131034226;
        public static final int galvera_video_icon_pause_press = 2131034227;
        public static final int galvera_video_icon_play = 2131034228;
        public static final int galvera_video_icon_play_press = 2131034229;
        public static final int galvera_video_icon_replay = 2131034230;
        public static final int galvera_video_icon_replay_press = 2131034231;
        public static final int galvera_video_icon_settings = 2131034232;
        public static final int galvera_video_icon_share_small = 2131034233;
        public static final int galvera_video_microphone_bg = 2131034234;
        public static final int galvera_video_oval_button = 2131034235;
        public static final int galvera_video_round_button = 2131034236;
        public static final int galvera_video_timeline_current_time_track = 2131034237;
        public static final int galvera_video_timeline_stream_progress_track = 2131034238;
        public static final int galvera_video_timeline_tracker_button = 2131034239;
        public static final int galvera_video_timeline_tracker_button_pressed = 2131034240;
        public static final int galvera_video_trashcan = 2131034241;

        private drawable() {}
    }
    
    public static final class id {
        public static final int Button01 = 2131099648;
        public static final int Button02 = 2131099649;
        public static final int LinearLayout1 = 2131099650;
        public static final int actionListTitle = 2131099652;
        public static final int actionlistButtonContainer = 2131099657;
        public static final int authLayoutProgressBar = 2131099665;
        public static final int commentButtonBarButton = 2131099696;
        public static final int countDown = 2131099698;
        public static final int countdownContainer = 2131099699;
        public static final int editorProcessingProgressBar = 2131099704;
        public static final int editorProcessingText = 2131099705;
        public static final int editorRangeSlider = 2131099706;
        public static final int editorShareButton = 2131099707;
        public static final int editorTimeElapsedTextView = 2131099708;
        public static final int editorTimeLeftTextView = 2131099709;
        public static final int editorTrimButton = 2131099710;
        public static final int editorTrimmerContainer = 2131099711;
        public static final int editorUndoTrimButton = 2131099712;
        public static final int endScreenScrollViewContent = 2131099714;
        public static final int endscreenInstallButton = 2131099716;
        public static final int endscreenInstallButtonImage = 2131099717;
        public static final int endscreenInstallButtonText = 2131099718;
        public static final int endscreenScrollView = 2131099719;
        public static final int endscreenThumb = 2131099720;
        public static final int endscreenVideoContainer = 2131099721;
        public static final int galveraAuthProgressBar = 2131099722;
        public static final int galveraAuthTopBar = 2131099723;
        public static final int galveraAuthWebView = 2131099724;
        public static final int galveraBrowserBottomBar = 2131099725;
        public static final int galveraBrowserButtonBack = 2131099726;
        public static final int galveraBrowserButtonForward = 2131099727;
        public static final int galveraBrowserButtonRefresh = 2131099728;
        public static final int galveraBrowserButtonShare = 2131099729;
        public static final int galveraBrowserProgressBar = 2131099730;
        public static final int galveraBrowserTopBar = 2131099731;
        public static final int galveraBrowserWebView = 2131099732;
        public static final int galveraButtonBarButton = 2131099733;
        public static final int galveraControlPauseButton = 2131099734;
        public static final int galveraControlPlayButton = 2131099735;
        public static final int galveraControlReplayButton = 2131099736;
        public static final int galveraFaceCamAudioPlayerError = 2131099737;
        public static final int galveraFaceCamVideoEditor = 2131099738;
        public static final int galveraFaceCamVideoPlayer = 2131099739;
        public static final int galveraFaceCamVideoPlayerContainer = 2131099740;
        public static final int galveraFaceCamVideoPlayerError = 2131099741;
        public static final int galveraGroupLabelText = 2131099742;
        public static final int galveraMicrophoneAvatar = 2131099743;
        public static final int galveraMicrophoneContainer = 2131099744;
        public static final int galveraMicrophoneEditorLayout = 2131099745;
        public static final int galveraMicrophoneLayout = 2131099746;
        public static final int galveraNativeOverlaySideMenu = 2131099747;
        public static final int galveraNativeOverlayTopBar = 2131099748;
        public static final int galveraShowFaceCamButton = 2131099749;
        public static final int galveraShowMicrophoneAvatar = 2131099750;
        public static final int galveraSocialLayoutSideMenu = 2131099751;
        public static final int galveraSocialLayoutSplashScreen = 2131099752;
        public static final int galveraSocialLayoutTopBar = 2131099753;
        public static final int galveraSocialLayoutWebView = 2131099754;
        public static final int galveraSocialLayoutWebViewCover = 2131099755;
        public static final int galveraTextInputDone = 2131099756;
        public static final int galveraTextInputInput = 2131099757;
        public static final int galveraTrashcan = 2131099758;
        public static final int galvera_topbar_notification = 2131099759;
        public static final int iconAndTextButtonIcon = 2131099765;
        public static final int imageView3 = 2131099768;
        public static final int installButton = 2131099771;
        public static final int likeButtonBarButton = 2131099776;
        public static final int microphoneicon = 2131099781;
        public static final int shareButtonBarButton = 2131099804;
        public static final int sideMenuButtonBadge = 2131099805;
        public static final int sideMenuButtonDescription = 2131099806;
        public static final int sideMenuButtonHeader = 2131099807;
        public static final int sideMenuButtonIcon = 2131099808;
        public static final int sideMenuButtonSecondaryBadge = 2131099809;
        public static final int sideMenuButtonTextContainer = 2131099810;
        public static final int sideMenuItemsContainer = 2131099811;
        public static final int sideMenuScrollView = 2131099812;
        public static final int socialTopBarActionButton = 2131099814;
        public static final int socialTopBarCenterLabel = 2131099815;
        public static final int socialTopBarCloseButton = 2131099816;
        public static final int socialTopBarGalveraLogo = 2131099817;
        public static final int socialTopBarMenuButton = 2131099818;
        public static final int socialTopBarModalIcon = 2131099819;
        public static final int socialTopBarNotificationMarker = 2131099820;
        public static final int socialTopBarUploadLayout = 2131099821;
        public static final int socialTopBarUploadProgressBar = 2131099822;
        public static final int socialTopBarUploadText = 2131099823;
        public static final int splashScreenCloseButton = 2131099825;
        public static final int splashScreenLinearLayout = 2131099826;
        public static final int splashScreenLogo = 2131099827;
        public static final int splashScreenProgressBar = 2131099828;
        public static final int splashScreenRetryButton = 2131099829;
        public static final int splashScreenStatusText = 2131099830;
        public static final int stopButton = 2131099835;
        public static final int textView1 = 2131099841;
        public static final int userAvatarButton = 2131099847;
        public static final int videoDescription = 2131099848;
        public static final int videoPlayerHeader = 2131099849;
        public static final int videoQualityButtonBarButton = 2131099850;
        public static final int videoRangeSlider = 2131099851;
        public static final int videoTimeElapsedTextView = 2131099852;
        public static final int videoTimeLeftTextView = 2131099853;
        public static final int videoTimelineContainer = 2131099854;
        public static final int videoUploaderUsername = 2131099855;
        public static final int vuMeter = 2131099856;

        private id() {}
    }
    
    public static final class layout {
        public static final int galvera_action_list = 2131230726;
        public static final int galvera_action_list_button = 2131230727;
        public static final int galvera_auth_layout = 2131230728;
        public static final int galvera_browser_bottombar = 2131230729;
        public static final int galvera_browser_layout = 2131230730;
        public static final int galvera_editor_buttons = 2131230731;
        public static final int galvera_editor_microphone = 2131230732;
        public static final int galvera_editor_playback_control = 2131230733;
        public static final int galvera_editor_processing = 2131230734;
        public static final int galvera_editor_trimmer = 2131230735;
        public static final int galvera_editor_vumeters = 2131230736;
        public static final int galvera_facecam_countdown = 2131230737;
        public static final int galvera_facecam_timeline = 2131230738;
        public static final int galvera_sidemenu = 2131230739;
        public static final int galvera_sidemenu_button = 2131230740;
        public static final int galvera_sidemenu_grouplabel = 2131230741;
        public static final int galvera_slimprogressbar = 2131230742;
        public static final int galvera_social_layout = 2131230743;
        public static final int galvera_social_topbar = 2131230744;
        public static final int galvera_splashscreen = 2131230745;
        public static final int galvera_text_input = 2131230746;
        public static final int galvera_trashcan = 2131230747;
        public static final int galvera_video_button_bar = 2131230748;
        public static final int galvera_video_control_buttons = 2131230749;
        public static final int galvera_video_endscreen = 2131230750;
        public static final int galvera_video_endscreen_video = 2131230751;
        public static final int galvera_video_error = 2131230752;
        public static final int galvera_video_facecam = 2131230753;
        public static final int galvera_video_facecam_editor = 2131230754;
        public static final int galvera_video_facecam_player = 2131230755;
        public static final int galvera_video_header = 2131230756;
        public static final int galvera_video_microphone = 2131230757;
        public static final int galvera_video_microphone_editor = 2131230758;
        public static final int galvera_video_timeline = 2131230759;

        private layout() {}
    }
    
    public static final class string {
        public static final int galvera_app_name = 2131296296;
        public static final int galvera_browse_text = 2131296297;
        public static final int galvera_by_text = 2131296298;
        public static final int galvera_by_username_text = 2131296299;
        public static final int galvera_cancel_text = 2131296300;
        public static final int galvera_close = 2131296301;
        public static final int galvera_close_confirmation_text = 2131296302;
        public static final int galvera_connection_failed = 2131296303;
        public static final int galvera_connection_success = 2131296304;
        public static final int galvera_connection_timeout = 2131296305;
        public static final int galvera_default_button_label = 2131296306;
        public static final int galvera_default_title = 2131296307;
        public static final int galvera_done_text = 2131296308;
        public static final int galvera_editor_loading_facecam_failed = 2131296309;
        public static final int galvera_editor_processing_text = 2131296310;
        public static final int galvera_empty_string = 2131296311;
        public static final int galvera_install_game_text = 2131296312;
        public static final int galvera_launch_game_text = 2131296313;
        public static final int galvera_loading_text = 2131296314;
        public static final int galvera_retry_text = 2131296315;
        public static final int galvera_share_text = 2131296316;
        public static final int galvera_text = 2131296317;
        public static final int galvera_unable_to_play_video_text = 2131296318;
        public static final int galvera_upload_failed_text = 2131296319;
        public static final int galvera_upload_text = 2131296320;
        public static final int galvera_video_description_text = 2131296321;
        public static final int galvera_zero_text = 2131296322;
        public static final int galvera_zero_time_text = 2131296323;

        private string() {}
    }
    
    public static final class style {
        public static final int ActionListButtonText = 2131361792;
        public static final int GalveraSharingModal = 2131361799;

        private style() {}
    }

	public static final class styleable {
	    public static final int[] GalveraImageView = { 2130771972 };
	    public static final int[] GalveraRangeSlider = { 2130771971, 2130772000, 2130772001, 2130772002, 2130772003, 2130772023, 2130772024, 2130772025, 2130772027, 2130772028, 2130772029, 2130772030 };

		public static final int GalveraImageView_borderRadius = 0;
		public static final int GalveraRangeSlider_backgroundTrackDrawable = 0;
	    public static final int GalveraRangeSlider_currentTimeTrackDrawable = 1;
	    public static final int GalveraRangeSlider_endPointButtonDrawable = 2;
	    public static final int GalveraRangeSlider_endPointButtonDrawablePressed = 3;
	    public static final int GalveraRangeSlider_endPointButtonWidth = 4;
	    public static final int GalveraRangeSlider_startPointButtonDrawable = 5;
	    public static final int GalveraRangeSlider_startPointButtonDrawablePressed = 6;
	    public static final int GalveraRangeSlider_startPointButtonWidth = 7;
	    public static final int GalveraRangeSlider_streamProgressTrackDrawable = 8;
	    public static final int GalveraRangeSlider_trackerButtonDrawable = 9;
	    public static final int GalveraRangeSlider_trackerButtonDrawablePressed = 10;
	    public static final int GalveraRangeSlider_trackerButtonWidth = 11;

	    private styleable() {}
	}
}
