/*
 * Groups the app's resource ids into nested holder classes, one per resource kind, so code such as
 * ExhibitorAdapter can use AppResources.Id.title or AppResources.Drawable.profile_demo in place of
 * R. Each field is read from R when its holder class first initialises. R is found in this same
 * package because nothing is imported. A resource added in XML does not appear here until a line
 * is written for it. Renaming or deleting a resource in XML makes its line here fail to compile.
 */
package com.app.res;

/**
 * The app's resource ids under readable names; every value is the one aapt gives in R.
 */
public final class AppResources {
    /**
     * Only the outer class is closed to instantiation. The nested holders keep their implicit
     * constructors, but they hold nothing except static constants.
     */
    private AppResources() {
    }

    /**
     * View ids, as passed to findViewById. aapt packs the resource type into every value, so an Id
     * constant never equals a Layout or Drawable constant with the same name, such as Id.map and
     * Layout.map or Id.message and Drawable.message. Passing the wrong one will not match the view
     * that carries the id.
     */
    public static final class Id {
        public static final int accept = R.id.accept;
        public static final int action = R.id.action;
        public static final int actv_designation = R.id.actv_designation;
        /**
         * Each right-hand side must name an existing R field, so it keeps the resource's exact
         * spelling, including odd ones such as actv_loaction, defualt_message and the recieve_
         * entries. The field names repeat that spelling, so renaming a resource means changing
         * both sides of its line and every caller of the field.
         */
        public static final int actv_loaction = R.id.actv_loaction;
        public static final int add_more_fragment = R.id.add_more_fragment;
        public static final int backgroundImage = R.id.backgroundImage;
        public static final int badgeCount = R.id.badgeCount;
        public static final int badgeCountText = R.id.badgeCountText;
        public static final int badgeLayout = R.id.badgeLayout;
        public static final int barcode = R.id.barcode;
        public static final int btn_submit = R.id.btn_submit;
        public static final int buttonSend = R.id.buttonSend;
        public static final int cancel = R.id.cancel;
        public static final int cancel_otp = R.id.cancel_otp;
        public static final int centralHeader = R.id.centralHeader;
        public static final int chatText = R.id.chatText;
        public static final int clearable_button_clear = R.id.clearable_button_clear;
        public static final int close = R.id.close;
        public static final int company = R.id.company;
        public static final int con_problem_view = R.id.con_problem_view;
        public static final int confirm = R.id.confirm;
        /**
         * ExhibitorAdapter casts the view with this id to ImageView. A row layout that gives this
         * id to another view type throws ClassCastException when the row is built.
         */
        public static final int connect_btn = R.id.connect_btn;
        public static final int contact_option = R.id.contact_option;
        public static final int content = R.id.content;
        public static final int coordinatorLayout = R.id.coordinatorLayout;
        public static final int custom_email = R.id.custom_email;
        public static final int custom_signUp_view = R.id.custom_signUp_view;
        public static final int date = R.id.date;
        public static final int date_venue = R.id.date_venue;
        public static final int default_connection_msg = R.id.default_connection_msg;
        public static final int defualt_message = R.id.defualt_message;
        public static final int designation = R.id.designation;
        public static final int drawerLayout = R.id.drawerLayout;
        public static final int edit = R.id.edit;
        public static final int email = R.id.email;
        public static final int email_id = R.id.email_id;
        public static final int email_login_btn = R.id.email_login_btn;
        public static final int enter = R.id.enter;
        public static final int event_code = R.id.event_code;
        public static final int event_code_base_login = R.id.event_code_base_login;
        public static final int event_code_heading = R.id.event_code_heading;
        public static final int event_code_msg = R.id.event_code_msg;
        public static final int event_short_name = R.id.event_short_name;
        public static final int exhibitorCountText = R.id.exhibitorCountText;
        public static final int fb_login_button = R.id.fb_login_button;
        public static final int forgot_password = R.id.forgot_password;
        public static final int form = R.id.form;
        public static final int headline = R.id.headline;
        public static final int hjd = R.id.hjd;
        public static final int layout_no_request = R.id.layout_no_request;
        public static final int linkedin_login_btn = R.id.linkedin_login_btn;
        public static final int listView1 = R.id.listView1;
        public static final int list_by_recycler = R.id.list_by_recycler;
        public static final int ll_login_btn = R.id.ll_login_btn;
        public static final int ll_org_detail = R.id.ll_org_detail;
        public static final int ll_progress_bar = R.id.ll_progress_bar;
        public static final int ll_webview = R.id.ll_webview;
        public static final int loading_bar = R.id.loading_bar;
        public static final int loading_bar_img = R.id.loading_bar_img;
        public static final int loading_bar_inspeaker = R.id.loading_bar_inspeaker;
        /**
         * ExhibitorAdapter writes the booth text into the view with this id, so its row layout
         * must give the booth text view this id.
         */
        public static final int location = R.id.location;
        public static final int loginLayout = R.id.loginLayout;
        public static final int login_email_edit_text = R.id.login_email_edit_text;
        public static final int login_password_edit_text = R.id.login_password_edit_text;
        public static final int logo = R.id.logo;
        public static final int lv_agenda = R.id.lv_agenda;
        public static final int main_view = R.id.main_view;
        public static final int map = R.id.map;
        public static final int mapView = R.id.mapView;
        public static final int message = R.id.message;
        public static final int message_box = R.id.message_box;
        public static final int more = R.id.more;
        public static final int msg_date = R.id.msg_date;
        public static final int mySwitch = R.id.mySwitch;
        public static final int name = R.id.name;
        public static final int no_data_footer_txt = R.id.no_data_footer_txt;
        public static final int notification_list = R.id.notification_list;
        public static final int notification_view = R.id.notification_view;
        public static final int option_text = R.id.option_text;
        public static final int or_logic = R.id.or_logic;
        public static final int organiser_contact_list = R.id.organiser_contact_list;
        public static final int pending_layout = R.id.pending_layout;
        public static final int phone = R.id.phone;
        public static final int place = R.id.place;
        public static final int productCount = R.id.productCount;
        public static final int profileEditImage = R.id.profileEditImage;
        public static final int profileImage = R.id.profileImage;
        public static final int profileName = R.id.profileName;
        public static final int profileTitle = R.id.profileTitle;
        public static final int profile_pic = R.id.profile_pic;
        public static final int profile_pic_large = R.id.profile_pic_large;
        /**
         * progressBar and progress_bar are distinct ids, as are webView and webview further down.
         * Each finds only the view that declares that exact spelling, and one cannot stand in for
         * the other.
         */
        public static final int progressBar = R.id.progressBar;
        public static final int progress_bar = R.id.progress_bar;
        public static final int qr_code = R.id.qr_code;
        public static final int recieve_date = R.id.recieve_date;
        public static final int recieve_msg = R.id.recieve_msg;
        public static final int recieve_view = R.id.recieve_view;
        public static final int recycler_view = R.id.recycler_view;
        public static final int refresh_layout = R.id.refresh_layout;
        public static final int report = R.id.report;
        public static final int restricted_msg = R.id.restricted_msg;
        public static final int restricted_title = R.id.restricted_title;
        public static final int rl_badge_layout = R.id.rl_badge_layout;
        public static final int rl_request_layout = R.id.rl_request_layout;
        public static final int search_box = R.id.search_box;
        public static final int search_visitor = R.id.search_visitor;
        public static final int send = R.id.send;
        public static final int send_date = R.id.send_date;
        public static final int send_msg = R.id.send_msg;
        public static final int sender_img = R.id.sender_img;
        public static final int sender_name = R.id.sender_name;
        public static final int sender_title = R.id.sender_title;
        public static final int sender_view = R.id.sender_view;
        public static final int sign_in_msg = R.id.sign_in_msg;
        public static final int signup_btn = R.id.signup_btn;
        public static final int speaker_and_visitor_list = R.id.speaker_and_visitor_list;
        public static final int sponser_image = R.id.sponser_image;
        public static final int tabBottom = R.id.tabBottom;
        public static final int tabs = R.id.tabs;
        public static final int tabs_floorPlan = R.id.tabs_floorPlan;
        public static final int text_loader = R.id.text_loader;
        /**
         * ExhibitorAdapter rows use title and connect_btn on every row, and location, content and
         * profile_pic only when the exhibitor has a booth, description or logo. None is
         * null-checked, so a row layout missing one of these ids throws NullPointerException when
         * that case is reached.
         */
        public static final int title = R.id.title;
        public static final int toolbar = R.id.toolbar;
        public static final int topHeader = R.id.topHeader;
        public static final int total_row = R.id.total_row;
        public static final int tv_dis = R.id.tv_dis;
        public static final int tv_org_add = R.id.tv_org_add;
        public static final int tv_org_loc = R.id.tv_org_loc;
        public static final int tv_org_name = R.id.tv_org_name;
        public static final int tv_place = R.id.tv_place;
        public static final int tv_switch_status = R.id.tv_switch_status;
        public static final int tv_vanue = R.id.tv_vanue;
        public static final int tv_vanue_address = R.id.tv_vanue_address;
        public static final int user_about_edit = R.id.user_about_edit;
        public static final int user_background = R.id.user_background;
        public static final int user_company = R.id.user_company;
        public static final int user_designation = R.id.user_designation;
        public static final int user_email = R.id.user_email;
        public static final int user_mobile_number = R.id.user_mobile_number;
        public static final int user_name = R.id.user_name;
        public static final int user_profile_photo = R.id.user_profile_photo;
        public static final int user_title = R.id.user_title;
        public static final int version_number = R.id.version_number;
        public static final int viewPageAndroid = R.id.viewPageAndroid;
        public static final int viewPagerCountDots = R.id.viewPagerCountDots;
        public static final int viewpager = R.id.viewpager;
        public static final int visitor_profile = R.id.visitor_profile;
        public static final int webView = R.id.webView;
        public static final int webview = R.id.webview;
    }

    /**
     * Layout ids, as passed to inflate or setContentView; each names a whole XML layout file.
     * Names such as map and message_box also appear under Id but refer to different resources with
     * different values.
     */
    public static final class Layout {
        public static final int activity_main = R.layout.activity_main;
        public static final int agenda_all_days = R.layout.agenda_all_days;
        public static final int agenda_row = R.layout.agenda_row;
        public static final int app_main_autocomplete = R.layout.app_main_autocomplete;
        public static final int badge = R.layout.badge;
        public static final int chat = R.layout.chat;
        public static final int chat_message_right = R.layout.chat_message_right;
        public static final int connection_tab = R.layout.connection_tab;
        public static final int edit_profile = R.layout.edit_profile;
        public static final int exhibitors = R.layout.exhibitors;
        public static final int exhibitors_fragment = R.layout.exhibitors_fragment;
        public static final int exhibitors_row = R.layout.exhibitors_row;
        public static final int feed_row = R.layout.feed_row;
        public static final int floor_plan = R.layout.floor_plan;
        public static final int login_page = R.layout.login_page;
        public static final int map = R.layout.map;
        public static final int message_box = R.layout.message_box;
        public static final int myconnection_row = R.layout.myconnection_row;
        public static final int notifcation_row = R.layout.notifcation_row;
        public static final int notification = R.layout.notification;
        public static final int organiser = R.layout.organiser;
        public static final int organiser_contact_row = R.layout.organiser_contact_row;
        public static final int product_row = R.layout.product_row;
        public static final int setting_new = R.layout.setting_new;
        public static final int sponsors = R.layout.sponsors;
        public static final int sponsors_row = R.layout.sponsors_row;
        public static final int swipe_tab = R.layout.swipe_tab;
        public static final int view_footerloading = R.layout.view_footerloading;
        public static final int view_footernodata = R.layout.view_footernodata;
        public static final int visitors = R.layout.visitors;
        public static final int visitors_row = R.layout.visitors_row;
        public static final int web_view = R.layout.web_view;
    }

    /**
     * String ids, read with Context.getString; note that the holder is Strings while the generated
     * class is R.string. ExhibitorAdapter reads api_key, api_user and app_id from here for every
     * contact request and sends their text as request parameters.
     */
    public static final class Strings {
        public static final int add_new_mail = R.string.add_new_mail;
        public static final int api_key = R.string.api_key;
        public static final int api_user = R.string.api_user;
        public static final int app_id = R.string.app_id;
        public static final int app_name = R.string.app_name;
        public static final int invite_code = R.string.invite_code;
        public static final int invite_code_msg = R.string.invite_code_msg;
        public static final int no_venue = R.string.no_venue;
        public static final int otp_code = R.string.otp_code;
        public static final int otp_msg = R.string.otp_msg;
    }

    /**
     * These are colour resource ids, not ARGB values. They must go through Resources.getColor or a
     * similar resolver before use as a colour; passed straight to a colour setter, the id's own
     * bits would be painted.
     */
    public static final class Color {
        public static final int colorPrimary = R.color.colorPrimary;
        public static final int grey_dark = R.color.grey_dark;
    }

    /**
     * ExhibitorAdapter uses profile_demo as the Picasso placeholder and switches the contact
     * button between exhibitor_chk and exhibitor_unchk.
     */
    public static final class Drawable {
        public static final int connect = R.drawable.connect;
        public static final int event_logo = R.drawable.event_logo;
        public static final int exhibitor_chk = R.drawable.exhibitor_chk;
        public static final int exhibitor_unchk = R.drawable.exhibitor_unchk;
        public static final int message = R.drawable.message;
        public static final int message_alert = R.drawable.message_alert;
        public static final int pending = R.drawable.pending;
        public static final int profile_demo = R.drawable.profile_demo;
    }

    /**
     * Animation resource ids, in the form that AnimationUtils.loadAnimation and
     * overridePendingTransition take.
     */
    public static final class Anim {
        public static final int push_up_in = R.anim.push_up_in;
        public static final int slide_left_to_right = R.anim.slide_left_to_right;
        public static final int zoom_in = R.anim.zoom_in;
    }

    /**
     * A style resource id, usable wherever a style or theme int is expected.
     */
    public static final class Style {
        public static final int AppCompatAlertDialogStyle = R.style.AppCompatAlertDialogStyle;
    }
}
