package com.mirevex.gallery;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int available = 2131034141;

        public static int background = 2131034142;

        public static int error = 2131034218;

        public static int favorite = 2131034221;

        public static int gold = 2131034224;

        public static int gold_dark = 2131034225;

        public static int gold_light = 2131034226;

        public static int ic_launcher_background = 2131034229;

        public static int sold = 2131034904;

        public static int success = 2131034979;

        public static int surface = 2131034980;

        public static int surface_variant = 2131034981;

        public static int text_hint = 2131034988;

        public static int text_on_gold = 2131034989;

        public static int text_primary = 2131034990;

        public static int text_secondary = 2131034991;

        public static int white = 2131035009;
    }

    public static final class drawable {
        private drawable() {}

        public static int artist_photo = 2131165320;

        public static int ic_back_button = 2131165621;

        public static int ic_facebook = 2131165370;

        public static int ic_instagram = 2131165371;

        public static int ic_launcher = 2131165373;

        public static int ic_launcher_round = 2131165374;

        public static int ic_notification = 2131165382;

        public static int ic_splash_logo = 2131165384;

        public static int ic_studio_logo = 2131165385;

        public static int studio_logo = 2131165619;

        public static int studio_logo_small = 2131165620;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;

        public static int ic_launcher_foreground = 2131623937;

        public static int ic_launcher_round = 2131623938;
    }

    public static final class raw {
        private raw() {}

        public static int background_music = 2131755008;
    }

    public static final class string {
        private string() {}

        public static int about_artist_name = 2131820571;

        public static int about_title = 2131820572;

        public static int address_city = 2131820573;

        public static int address_district = 2131820574;

        public static int address_floor_apt = 2131820575;

        public static int address_floor_apt_optional = 2131820576;

        public static int address_full = 2131820577;

        public static int address_postal_code = 2131820578;

        public static int address_state = 2131820579;

        public static int address_state_optional = 2131820580;

        public static int admin_add_artwork = 2131820581;

        public static int admin_add_image = 2131820582;

        public static int admin_additional_images_count = 2131820583;

        public static int admin_additional_images_label = 2131820584;

        public static int admin_all_artworks = 2131820585;

        public static int admin_artist_name = 2131820586;

        public static int admin_artist_name_zh = 2131820587;

        public static int admin_available_artworks = 2131820588;

        public static int admin_bio = 2131820589;

        public static int admin_bio_zh = 2131820590;

        public static int admin_change_password = 2131820591;

        public static int admin_confirm_password = 2131820592;

        public static int admin_coupons = 2131820593;

        public static int admin_current_password = 2131820594;

        public static int admin_customers = 2131820595;

        public static int admin_dashboard = 2131820596;

        public static int admin_delete_artwork = 2131820597;

        public static int admin_edit_artwork = 2131820598;

        public static int admin_error_price_required = 2131820599;

        public static int admin_error_read_image = 2131820600;

        public static int admin_error_read_video = 2131820601;

        public static int admin_error_select_image = 2131820602;

        public static int admin_error_title_required = 2131820603;

        public static int admin_error_video_oom = 2131820604;

        public static int admin_error_video_read = 2131820605;

        public static int admin_error_video_too_large = 2131820606;

        public static int admin_error_video_upload = 2131820607;

        public static int admin_facebook = 2131820608;

        public static int admin_instagram = 2131820609;

        public static int admin_login = 2131820610;

        public static int admin_login_button = 2131820611;

        public static int admin_logout = 2131820612;

        public static int admin_manage_artworks = 2131820613;

        public static int admin_manage_profile = 2131820614;

        public static int admin_manage_sales = 2131820615;

        public static int admin_move_down = 2131820616;

        public static int admin_move_up = 2131820617;

        public static int admin_new_password = 2131820618;

        public static int admin_no_artworks_hint = 2131820619;

        public static int admin_password = 2131820620;

        public static int admin_profile = 2131820621;

        public static int admin_remove = 2131820622;

        public static int admin_reorder_hint = 2131820623;

        public static int admin_revenue = 2131820624;

        public static int admin_sales = 2131820625;

        public static int admin_sales_filter_completed = 2131820626;

        public static int admin_sales_filter_not_shipped = 2131820627;

        public static int admin_sales_filter_pending = 2131820628;

        public static int admin_sales_filter_with_count = 2131820629;

        public static int admin_sales_mark_delivered = 2131820630;

        public static int admin_sales_mark_paid = 2131820631;

        public static int admin_sales_mark_shipped = 2131820632;

        public static int admin_sales_no_sales = 2131820633;

        public static int admin_sales_refund_requested = 2131820634;

        public static int admin_sales_revenue = 2131820635;

        public static int admin_sales_status_delivered = 2131820636;

        public static int admin_sales_status_failed = 2131820637;

        public static int admin_sales_status_not_shipped = 2131820638;

        public static int admin_sales_status_refunded = 2131820639;

        public static int admin_sales_status_shipped = 2131820640;

        public static int admin_sales_total_orders = 2131820641;

        public static int admin_save_profile = 2131820642;

        public static int admin_sold_artworks = 2131820643;

        public static int admin_total_artworks = 2131820644;

        public static int admin_total_sales = 2131820645;

        public static int admin_username = 2131820646;

        public static int admin_video = 2131820647;

        public static int admin_video_existing = 2131820648;

        public static int admin_video_new = 2131820649;

        public static int admin_video_optional = 2131820650;

        public static int admin_video_select = 2131820651;

        public static int admin_video_selected = 2131820652;

        public static int admin_whatsapp = 2131820653;

        public static int app_name = 2131820655;

        public static int artwork_add_favorite = 2131820657;

        public static int artwork_buy = 2131820658;

        public static int artwork_contact = 2131820659;

        public static int artwork_created = 2131820660;

        public static int artwork_description = 2131820661;

        public static int artwork_dimensions = 2131820662;

        public static int artwork_likes_count_cd = 2131820663;

        public static int artwork_price = 2131820664;

        public static int artwork_remove_favorite = 2131820665;

        public static int artwork_share = 2131820666;

        public static int artwork_status = 2131820667;

        public static int artwork_technique = 2131820668;

        public static int artwork_technique_default = 2131820669;

        public static int artwork_title = 2131820670;

        public static int auth_current_password_wrong = 2131820671;

        public static int auth_invalid_credentials = 2131820672;

        public static int back = 2131820673;

        public static int broadcast_button = 2131820680;

        public static int broadcast_count_error = 2131820681;

        public static int broadcast_count_many = 2131820682;

        public static int broadcast_count_one = 2131820683;

        public static int broadcast_count_throttled = 2131820684;

        public static int broadcast_count_zero = 2131820685;

        public static int broadcast_counting = 2131820686;

        public static int broadcast_error = 2131820687;

        public static int broadcast_result_partial = 2131820688;

        public static int broadcast_result_success = 2131820689;

        public static int broadcast_retry = 2131820690;

        public static int broadcast_section_title = 2131820691;

        public static int broadcast_sending = 2131820692;

        public static int cancel = 2131820700;

        public static int carrier_hint_chunghwa = 2131820701;

        public static int carrier_hint_dhl = 2131820702;

        public static int carrier_hint_fedex = 2131820703;

        public static int cart_checkout = 2131820704;

        public static int cart_empty = 2131820705;

        public static int cart_no_longer_available = 2131820706;

        public static int cart_remove = 2131820707;

        public static int cart_sold_label = 2131820708;

        public static int cart_some_unavailable = 2131820709;

        public static int cart_title = 2131820710;

        public static int category_all = 2131820711;

        public static int checkout_add_more = 2131820715;

        public static int checkout_artwork_just_sold = 2131820716;

        public static int checkout_artwork_unavailable = 2131820717;

        public static int checkout_auto_filled = 2131820718;

        public static int checkout_autofill_unavailable = 2131820719;

        public static int checkout_confirm_pay = 2131820720;

        public static int checkout_country = 2131820721;

        public static int checkout_country_placeholder = 2131820722;

        public static int checkout_coupon = 2131820723;

        public static int checkout_coupon_apply = 2131820724;

        public static int checkout_coupon_enter_code = 2131820725;

        public static int checkout_discount = 2131820726;

        public static int checkout_discount_applied = 2131820727;

        public static int checkout_discount_with_code = 2131820728;

        public static int checkout_edit = 2131820729;

        public static int checkout_email = 2131820730;

        public static int checkout_email_placeholder = 2131820731;

        public static int checkout_error = 2131820732;

        public static int checkout_floor_placeholder = 2131820733;

        public static int checkout_full = 2131820734;

        public static int checkout_name = 2131820735;

        public static int checkout_name_placeholder = 2131820736;

        public static int checkout_pay = 2131820737;

        public static int checkout_pending_message = 2131820738;

        public static int checkout_pending_title = 2131820739;

        public static int checkout_phone = 2131820740;

        public static int checkout_phone_placeholder = 2131820741;

        public static int checkout_phone_whatsapp = 2131820742;

        public static int checkout_remove_dialog_title = 2131820743;

        public static int checkout_review_order = 2131820744;

        public static int checkout_shipping = 2131820745;

        public static int checkout_shipping_address_label = 2131820746;

        public static int checkout_shipping_cost = 2131820747;

        public static int checkout_shipping_free = 2131820748;

        public static int checkout_shipping_included = 2131820749;

        public static int checkout_state_placeholder_tw = 2131820750;

        public static int checkout_subtotal = 2131820751;

        public static int checkout_success = 2131820752;

        public static int checkout_success_message = 2131820753;

        public static int checkout_title = 2131820754;

        public static int checkout_total = 2131820755;

        public static int checkout_track_order = 2131820756;

        public static int checkout_vat_note = 2131820757;

        public static int checkout_welcome_back = 2131820758;

        public static int checkout_your_details = 2131820759;

        public static int checkout_zone_with_cost = 2131820760;

        public static int close = 2131820762;

        public static int confirm = 2131820783;

        public static int contact_email = 2131820784;

        public static int contact_facebook = 2131820785;

        public static int contact_instagram = 2131820786;

        public static int contact_no_info = 2131820787;

        public static int contact_title = 2131820788;

        public static int contact_website = 2131820789;

        public static int contact_whatsapp = 2131820790;

        public static int continue_text = 2131820791;

        public static int delete = 2131820795;

        public static int detail_add_to_cart = 2131820796;

        public static int detail_close_video = 2131820797;

        public static int detail_double_tap_video = 2131820798;

        public static int detail_remove_from_cart = 2131820799;

        public static int detail_share_fallback = 2131820800;

        public static int detail_you_may_like = 2131820801;

        public static int edit = 2131820803;

        public static int error = 2131820804;

        public static int error_load_failed = 2131820807;

        public static int error_network = 2131820808;

        public static int favorites_empty = 2131820815;

        public static int favorites_title = 2131820816;

        public static int filter_apply = 2131820817;

        public static int filter_category = 2131820818;

        public static int filter_clear = 2131820819;

        public static int filter_price = 2131820820;

        public static int filter_status = 2131820821;

        public static int filter_technique = 2131820822;

        public static int gallery_all = 2131820823;

        public static int gallery_available = 2131820824;

        public static int gallery_empty = 2131820825;

        public static int gallery_filter = 2131820826;

        public static int gallery_sold = 2131820827;

        public static int gallery_title = 2131820828;

        public static int language = 2131820835;

        public static int language_chinese = 2131820836;

        public static int language_english = 2131820837;

        public static int language_system = 2131820838;

        public static int loading = 2131820839;

        public static int music_mute_cd = 2131820997;

        public static int music_unmute_cd = 2131820998;

        public static int nav_about = 2131820999;

        public static int nav_contact = 2131821000;

        public static int nav_favorites = 2131821001;

        public static int nav_gallery = 2131821002;

        public static int newsletter_email_hint = 2131821004;

        public static int newsletter_pitch = 2131821005;

        public static int newsletter_status_already_confirmed = 2131821006;

        public static int newsletter_status_error = 2131821007;

        public static int newsletter_status_invalid_email = 2131821008;

        public static int newsletter_status_pending = 2131821009;

        public static int newsletter_status_rate_limited = 2131821010;

        public static int newsletter_subscribe = 2131821011;

        public static int newsletter_subscribing = 2131821012;

        public static int ok = 2131821014;

        public static int orders_change_email = 2131821015;

        public static int orders_code_sent_to = 2131821016;

        public static int orders_email_hint = 2131821017;

        public static int orders_email_placeholder = 2131821018;

        public static int orders_empty = 2131821019;

        public static int orders_enter_code = 2131821020;

        public static int orders_expired_code = 2131821021;

        public static int orders_invalid_code = 2131821022;

        public static int orders_refund_dialog_title = 2131821023;

        public static int orders_refund_reason_label = 2131821024;

        public static int orders_refund_reason_prompt = 2131821025;

        public static int orders_refund_requested = 2131821026;

        public static int orders_refund_submitted = 2131821027;

        public static int orders_request_refund = 2131821028;

        public static int orders_resend_code = 2131821029;

        public static int orders_send_code = 2131821030;

        public static int orders_shipping_to = 2131821031;

        public static int orders_sign_out = 2131821032;

        public static int orders_status_delivered = 2131821033;

        public static int orders_status_preparing = 2131821034;

        public static int orders_status_shipped = 2131821035;

        public static int orders_title = 2131821036;

        public static int orders_verify = 2131821037;

        public static int orders_view_your_orders = 2131821038;

        public static int pay_dialog_body = 2131821044;

        public static int pay_dialog_confirm = 2131821045;

        public static int pay_dialog_title = 2131821046;

        public static int retry = 2131821049;

        public static int save = 2131821050;

        public static int search = 2131821051;

        public static int share_caption_copied_short = 2131821057;

        public static int share_caption_copied_toast = 2131821058;

        public static int share_copy_caption = 2131821059;

        public static int share_section_title = 2131821060;

        public static int share_to_facebook = 2131821061;

        public static int share_to_instagram = 2131821062;

        public static int ship_dialog_body_multi = 2131821063;

        public static int ship_dialog_body_single = 2131821064;

        public static int ship_dialog_carrier_international = 2131821065;

        public static int ship_dialog_carrier_label = 2131821066;

        public static int ship_dialog_carrier_taiwan_only = 2131821067;

        public static int ship_dialog_error_generic = 2131821068;

        public static int ship_dialog_error_no_rows = 2131821069;

        public static int ship_dialog_mark_button = 2131821070;

        public static int ship_dialog_title = 2131821071;

        public static int ship_dialog_tracking_error_invalid = 2131821072;

        public static int ship_dialog_tracking_error_too_long = 2131821073;

        public static int ship_dialog_tracking_hint = 2131821074;

        public static int ship_dialog_tracking_label = 2131821075;

        public static int ship_dialog_tracking_required = 2131821076;

        public static int shipping_artwork_fallback_title = 2131821077;

        public static int shipping_asia = 2131821078;

        public static int shipping_taiwan = 2131821079;

        public static int shipping_world = 2131821080;

        public static int status_available = 2131821086;

        public static int status_sold = 2131821088;

        public static int submit = 2131821437;

        public static int traveler_phrase_1 = 2131821443;

        public static int traveler_phrase_2 = 2131821444;

        public static int traveler_phrase_3 = 2131821445;

        public static int traveler_phrase_4 = 2131821446;

        public static int traveler_phrase_5 = 2131821447;

        public static int traveler_phrase_6 = 2131821448;

        public static int traveler_phrase_7 = 2131821449;

        public static int traveler_phrase_8 = 2131821450;
    }

    public static final class style {
        private style() {}

        public static int Theme_MireVexGallery = 2131886775;

        public static int Theme_MireVexGallery_Splash = 2131886776;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2132017152;
    }
}
