package com.example.deliveryboyapplication;

@SuppressWarnings({"java:S101", "java:S114", "java:S115", "java:S116", "java:S1213"})
public final class R {

    private R() {
    }

    public static final class color {

        private color() {
        }

        public static int black = 2131034145;
        public static int cancelled_color = 2131034156;
        public static int completed_color = 2131034172;
        public static int gray = 2131034219;
        public static int ic_launcher_background = 2131034222;
        public static int light_gray = 2131034223;
        public static int pending_color = 2131034849;
        public static int processing_color = 2131034858;
        public static int purple_200 = 2131034859;
        public static int purple_500 = 2131034860;
        public static int purple_700 = 2131034861;
        public static int status_delivered = 2131034868;
        public static int status_enroute = 2131034869;
        public static int status_pickup = 2131034870;
        public static int teal_200 = 2131034877;
        public static int teal_700 = 2131034878;
        public static int time_danger = 2131034879;
        public static int time_good = 2131034880;
        public static int time_warning = 2131034881;
        public static int white = 2131034886;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int bg_capture_button = 2131165305;
        public static int ic_launcher_foreground = 2131165350;
        public static int ic_location_off = 2131165351;
        public static int otp_box_background = 2131165432;
        public static int status_badge_delivered = 2131165433;
        public static int status_badge_enroute = 2131165434;
        public static int status_badge_pickup = 2131165435;
    }

    public static final class id {

        private id() {
        }

        public static int action_logout = 2131230779;
        public static int action_refresh = 2131230785;
        public static int billNoteText = 2131230810;
        public static int btnBack = 2131230814;
        public static int btnCall = 2131230815;
        public static int btnCancel = 2131230816;
        public static int btnCancelOrder = 2131230817;
        public static int btnCapture = 2131230818;
        public static int btnEnableLocation = 2131230819;
        public static int btnMarkDelivered = 2131230820;
        public static int btnMarkPickedUp = 2131230821;
        public static int btnSendOtp = 2131230822;
        public static int btnVerify = 2131230823;
        public static int btnVerifyOtp = 2131230824;
        public static int cardCustomer = 2131230827;
        public static int cardItems = 2131230828;
        public static int cardNotes = 2131230829;
        public static int cardPayment = 2131230830;
        public static int cardView = 2131230831;
        public static int connectionBanner = 2131230852;
        public static int customerAddressText = 2131230864;
        public static int customerNameText = 2131230865;
        public static int customerPhoneText = 2131230866;
        public static int customerSection = 2131230867;
        public static int dividerView = 2131230888;
        public static int elapsedTimeText = 2131230902;
        public static int emptyView = 2131230905;
        public static int etOtp1 = 2131230910;
        public static int etOtp2 = 2131230911;
        public static int etOtp3 = 2131230912;
        public static int etOtp4 = 2131230913;
        public static int etOtp5 = 2131230914;
        public static int etOtp6 = 2131230915;
        public static int etOtpInput = 2131230916;
        public static int etPhoneNumber = 2131230917;
        public static int itemCountRow = 2131230968;
        public static int itemCountText = 2131230969;
        public static int itemsLabelText = 2131230971;
        public static int locationOverlay = 2131230985;
        public static int orderCountBadge = 2131231061;
        public static int orderItemsText = 2131231062;
        public static int orderStatusText = 2131231063;
        public static int outletLocationText = 2131231064;
        public static int outletNameText = 2131231065;
        public static int outletSection = 2131231066;
        public static int payModeText = 2131231078;
        public static int paymentPendingBar = 2131231079;
        public static int previewView = 2131231088;
        public static int progressBar = 2131231089;
        public static int qrOverlay = 2131231092;
        public static int recyclerView = 2131231096;
        public static int statsSection = 2131231170;
        public static int statusBar = 2131231171;
        public static int tabLayout = 2131231176;
        public static int timestampText = 2131231208;
        public static int toolbar = 2131231213;
        public static int totalAmountText = 2131231216;
        public static int tvConnectionStatus = 2131231226;
        public static int tvCustomerAddress = 2131231227;
        public static int tvCustomerName = 2131231228;
        public static int tvCustomerPhone = 2131231229;
        public static int tvEmptyMessage = 2131231230;
        public static int tvError = 2131231231;
        public static int tvItems = 2131231232;
        public static int tvNotes = 2131231233;
        public static int tvOrderId = 2131231234;
        public static int tvOrderTime = 2131231235;
        public static int tvOutletAddress = 2131231236;
        public static int tvOutletName = 2131231237;
        public static int tvPaymentMode = 2131231238;
        public static int tvPhoneNumber = 2131231239;
        public static int tvResendInfo = 2131231240;
        public static int tvResendOtp = 2131231241;
        public static int tvStatus = 2131231242;
        public static int tvSubtitle = 2131231243;
        public static int tvTimer = 2131231244;
        public static int tvTitle = 2131231245;
        public static int tvTodayCount = 2131231246;
        public static int tvTotalAmount = 2131231247;
        public static int tvTotalCount = 2131231248;
        public static int viewPager = 2131231254;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_login = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_order_detail = 2131427358;
        public static int activity_otp_verification = 2131427359;
        public static int activity_qr_scanner = 2131427360;
        public static int activity_waiting_orders = 2131427361;
        public static int dialog_otp_verification = 2131427378;
        public static int fragment_order_list = 2131427379;
        public static int item_order_group = 2131427382;
    }

    public static final class menu {

        private menu() {
        }

        public static int menu_main = 2131558400;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 2131623936;

        public static int ic_launcher_round = 2131623937;
    }

    public static final class string {

        private string() {
        }

        public static int action_call = 2131755035;
        public static int action_logout = 2131755036;
        public static int action_navigate = 2131755037;
        public static int action_refresh = 2131755038;
        public static int app_name = 2131755040;
        public static int btn_login = 2131755048;
        public static int hint_passkey = 2131755089;
        public static int hint_username = 2131755090;
        public static int login_subtitle = 2131755095;
        public static int login_title = 2131755096;
        public static int msg_connecting = 2131755190;
        public static int msg_logout_confirm = 2131755191;
        public static int msg_no_orders = 2131755192;
        public static int msg_waiting = 2131755193;
        public static int status_delivered = 2131755275;
        public static int status_enroute = 2131755276;
        public static int status_pickup = 2131755277;
        public static int tab_delivered = 2131755280;
        public static int tab_enroute = 2131755281;
        public static int tab_pickup = 2131755282;
    }

    public static final class style {

        private style() {
        }

        public static int Theme_DeliveryBoyApplication = 2131821083;
    }

    public static final class xml {

        private xml() {
        }

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int update_provider_paths = 2131951618;
    }
}
