package pl.lanlalio.telewizjaonline;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int fade_in = 2130771996;
        public static final int slide_in_from_bottom = 2130772001;
        public static final int slide_in_from_top = 2130772002;
        public static final int slide_out_to_bottom = 2130772003;
        public static final int slide_out_to_top = 2130772004;

        private anim() {
        }
    }

    public static final class color {
        public static final int black = 2131099681;
        public static final int blue = 2131099682;
        public static final int darkBlue = 2131099707;
        public static final int darkGrey = 2131099708;
        public static final int grey = 2131099763;
        public static final int lightBlue = 2131099766;
        public static final int magenta = 2131100085;
        public static final int purple_200 = 2131100252;
        public static final int purple_500 = 2131100253;
        public static final int purple_700 = 2131100254;
        public static final int secondary_tvo = 2131100262;
        public static final int teal_200 = 2131100269;
        public static final int teal_700 = 2131100270;
        public static final int white = 2131100276;

        private color() {
        }
    }

    public static final class drawable {
        public static final int btn_selector = 2131230815;
        public static final int custom_background_info = 2131230835;
        public static final int custom_background_osd = 2131230836;
        public static final int custom_background_osd_logo = 2131230837;
        public static final int custom_channel_logo_bg = 2131230838;
        public static final int custom_email_icon = 2131230839;
        public static final int custom_input = 2131230840;
        public static final int custom_list_item = 2131230841;
        public static final int custom_list_item_progress = 2131230842;
        public static final int custom_lock_icon = 2131230843;
        public static final int custom_login_bg = 2131230844;
        public static final int gradient_background = 2131230931;
        public static final int gradient_background2 = 2131230932;
        public static final int gradient_from_top = 2131230933;
        public static final int gradient_player = 2131230934;
        public static final int ic_action_settings = 2131230935;
        public static final int ic_arrow_down = 2131230936;
        public static final int ic_arrow_up = 2131230937;
        public static final int ic_back = 2131230938;
        public static final int ic_email = 2131230940;
        public static final int ic_email_focused = 2131230941;
        public static final int ic_info = 2131230942;
        public static final int ic_launcher_background = 2131230944;
        public static final int ic_lock = 2131230945;
        public static final int ic_lock_focused = 2131230946;
        public static final int ic_mute = 2131230954;
        public static final int ic_person = 2131230955;
        public static final int listitem_selector = 2131230956;
        public static final int logo_lanlalio = 2131230957;
        public static final int logo_white = 2131230958;
        public static final int progressbar = 2131231000;
        public static final int switch_thumb_selector = 2131231001;
        public static final int switch_track_selector = 2131231002;

        private drawable() {
        }
    }

    public static final class id {
        public static final int actor = 2131361863;
        public static final int actorRow = 2131361864;
        public static final int actorTitle = 2131361865;
        public static final int btn1 = 2131361896;
        public static final int btn2 = 2131361897;
        public static final int btn3 = 2131361898;
        public static final int btnLogin = 2131361899;
        public static final int category = 2131361906;
        public static final int categoryRow = 2131361907;
        public static final int categoryTitle = 2131361908;
        public static final int channelLogo = 2131361917;
        public static final int clock = 2131361930;
        public static final int clockDate = 2131361931;
        public static final int company_text = 2131361935;
        public static final int date = 2131361952;
        public static final int dateRow = 2131361953;
        public static final int dateTitle = 2131361954;
        public static final int desc = 2131361962;
        public static final int description = 2131361963;
        public static final int director = 2131361972;
        public static final int directorRow = 2131361973;
        public static final int directorTitle = 2131361974;
        public static final int duration = 2131361991;
        public static final int durationRow = 2131361992;
        public static final int durationTitle = 2131361993;
        public static final int editTextLogin = 2131361998;
        public static final int editTextPass = 2131361999;
        public static final int imageView = 2131362103;
        public static final int imageView2 = 2131362104;
        public static final int info = 2131362107;
        public static final int infoButton = 2131362108;
        public static final int infoTitle = 2131362109;
        public static final int infoView = 2131362110;
        public static final int info_text = 2131362111;
        public static final int information_content = 2131362112;
        public static final int listView = 2131362133;
        public static final int loading = 2131362135;
        public static final int login = 2131362136;
        public static final int logo = 2131362137;
        public static final int moreInfo = 2131362172;
        public static final int moreInfoBtn = 2131362173;
        public static final int mute = 2131362199;
        public static final int nowPlaying = 2131362218;
        public static final int nowPlayingDescription = 2131362219;
        public static final int nowPlayingDescription2 = 2131362220;
        public static final int nowPlayingProgressBar = 2131362221;
        public static final int nowPlayingProgressBarDuration = 2131362222;
        public static final int osd = 2131362227;
        public static final int playerShadow = 2131362243;
        public static final int progress = 2131362246;
        public static final int rating = 2131362250;
        public static final int ratingRow = 2131362251;
        public static final int ratingTitle = 2131362252;
        public static final int scrollView1 = 2131362271;
        public static final int settings = 2131362286;
        public static final int signOut = 2131362293;
        public static final int switchSaveTransfer = 2131362329;
        public static final int tableDetails = 2131362331;
        public static final int textSwitcherNowPlaying = 2131362355;
        public static final int textView = 2131362357;
        public static final int textView2 = 2131362358;
        public static final int title = 2131362370;
        public static final int version = 2131362390;
        public static final int videoView = 2131362392;
        public static final int video_view = 2131362394;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_about = 2131558428;
        public static final int activity_login = 2131558429;
        public static final int activity_main = 2131558430;
        public static final int activity_player = 2131558431;
        public static final int activity_privacy = 2131558432;
        public static final int activity_settings = 2131558433;
        public static final int custom_list = 2131558435;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_foreground = 2131689473;
        public static final int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int intro = 2131820544;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886108;
        public static final int company_name = 2131886135;
        public static final int default_web_client_id = 2131886136;
        public static final int gcm_defaultSenderId = 2131886195;
        public static final int google_api_key = 2131886196;
        public static final int google_app_id = 2131886197;
        public static final int google_crash_reporting_api_key = 2131886198;
        public static final int google_storage_bucket = 2131886199;
        public static final int project_id = 2131886280;
        public static final int regulamin = 2131886281;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_TelewizjaOnline = 2131952258;

        private style() {
        }
    }
}
