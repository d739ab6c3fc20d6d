package com.brarebex.losolivoscliente;

public final class R {
   private R() {
   }

   public static final class color {
      public static int bg = 2131034145;
      public static int busy = 2131034152;
      public static int busy_soft = 2131034153;
      public static int faint = 2131034217;
      public static int gold = 2131034220;
      public static int gold_deep = 2131034221;
      public static int ic_launcher_background = 2131034224;
      public static int ink = 2131034225;
      public static int line = 2131034226;
      public static int muted = 2131034881;
      public static int nav_item = 2131034882;
      public static int ok = 2131034885;
      public static int ok_soft = 2131034886;
      public static int on_gold = 2131034887;
      public static int surface = 2131034902;
      public static int surface2 = 2131034903;
      public static int white = 2131034912;

      private color() {
      }
   }

   public static final class drawable {
      public static int bg_card = 2131165305;
      public static int bg_carnet = 2131165306;
      public static int bg_chip_live = 2131165307;
      public static int bg_chip_sel = 2131165308;
      public static int bg_ghost = 2131165309;
      public static int bg_gold = 2131165310;
      public static int bg_hero = 2131165311;
      public static int bg_input = 2131165312;
      public static int ic_launcher_foreground = 2131165357;
      public static int ic_nav_book = 2131165365;
      public static int ic_nav_card = 2131165366;
      public static int ic_nav_home = 2131165367;
      public static int ic_nav_person = 2131165368;
      public static int ic_notification = 2131165369;

      private drawable() {
      }
   }

   public static final class id {
      public static int avatar = 2131230809;
      public static int barcode = 2131230810;
      public static int btnGoogle = 2131230822;
      public static int btnMyAppts = 2131230823;
      public static int btnPrimary = 2131230824;
      public static int btnRenew = 2131230825;
      public static int btnSave = 2131230826;
      public static int btnSend = 2131230827;
      public static int btnToggle = 2131230828;
      public static int btnVerify = 2131230829;
      public static int cAfil = 2131230831;
      public static int cPlan = 2131230832;
      public static int cPlate = 2131230833;
      public static int cVence = 2131230834;
      public static int cWashes = 2131230835;
      public static int carnetBox = 2131230839;
      public static int chipLive = 2131230851;
      public static int codeBox = 2131230859;
      public static int container = 2131230864;
      public static int devHint = 2131230890;
      public static int empty = 2131230917;
      public static int emptyWin = 2131230918;
      public static int greeting = 2131230949;
      public static int hero = 2131230954;
      public static int heroSub = 2131230955;
      public static int heroTitle = 2131230956;
      public static int inCode = 2131230971;
      public static int inColor = 2131230972;
      public static int inEmail = 2131230973;
      public static int inName = 2131230974;
      public static int inPass = 2131230975;
      public static int inPhone = 2131230976;
      public static int inPlate = 2131230977;
      public static int list = 2131230997;
      public static int loading = 2131231000;
      public static int logout = 2131231001;
      public static int nav = 2131231062;
      public static int nextSub = 2131231073;
      public static int nextTitle = 2131231074;
      public static int noSub = 2131231077;
      public static int pAddVeh = 2131231104;
      public static int pAvatar = 2131231105;
      public static int pEmail = 2131231106;
      public static int pHistory = 2131231107;
      public static int pLogout = 2131231108;
      public static int pName = 2131231109;
      public static int payBank = 2131231119;
      public static int payBox = 2131231120;
      public static int payId = 2131231121;
      public static int payPhone = 2131231122;
      public static int pending = 2131231124;
      public static int planList = 2131231127;
      public static int quotaCard = 2131231134;
      public static int quotaText = 2131231135;
      public static int refresh = 2131231139;
      public static int serviceChips = 2131231171;
      public static int spBrand = 2131231187;
      public static int spModel = 2131231188;
      public static int spType = 2131231189;
      public static int spUsage = 2131231190;
      public static int tab_book = 2131231215;
      public static int tab_carnet = 2131231216;
      public static int tab_home = 2131231217;
      public static int tab_profile = 2131231218;
      public static int vehLine = 2131231272;
      public static int vehList = 2131231273;
      public static int windows = 2131231285;

      private id() {
      }
   }

   public static final class layout {
      public static int activity_add_vehicle = 2131427356;
      public static int activity_appointments = 2131427357;
      public static int activity_history = 2131427358;
      public static int activity_login = 2131427359;
      public static int activity_main = 2131427360;
      public static int activity_verify_phone = 2131427361;
      public static int fragment_book = 2131427378;
      public static int fragment_carnet = 2131427379;
      public static int fragment_home = 2131427380;
      public static int fragment_profile = 2131427381;

      private layout() {
      }
   }

   public static final class menu {
      public static int menu_bottom = 2131558400;

      private menu() {
      }
   }

   public static final class mipmap {
      public static int ic_launcher = 2131623936;
      public static int ic_launcher_round = 2131623937;

      private mipmap() {
      }
   }

   public static final class string {
      public static int app_name = 2131820572;
      public static int continue_google = 2131820609;
      public static int create_account = 2131820610;
      public static int default_web_client_id = 2131820611;
      public static int email = 2131820612;
      public static int enter = 2131820613;
      public static int gcm_defaultSenderId = 2131820620;
      public static int google_api_key = 2131820621;
      public static int google_app_id = 2131820622;
      public static int google_crash_reporting_api_key = 2131820623;
      public static int google_storage_bucket = 2131820624;
      public static int login_email = 2131820628;
      public static int password = 2131820729;
      public static int project_id = 2131820735;
      public static int tagline = 2131820743;
      public static int wash_now = 2131820744;

      private string() {
      }
   }

   public static final class style {
      public static int Theme_LosOlivosCliente = 2131886631;

      private style() {
      }
   }
}
