/*
 * Groups the app's shared constant values into nested holder classes by topic. The topics are
 * billing product ids, font paths, numeric state codes, preference and extra keys, analytics
 * strings, and pieces of a request query string. The classes hold only static final fields and no
 * code, so any change here reaches every place that compares or stores these values.
 */
package com.ralvania.android.utils;

public class Constants {

    public static final String CRASH = "crash";

    /**
     * The string value, not the field name, identifies each product, so renaming a field is
     * harmless but editing a string points at a different product.
     */
    public static class Purchase {
        public static final String SKU_MANAGED_TEST = "one_month";
        public static final String SKU_RECURRING_MONTH = "yed_monthly_renewal_subscription";
        public static final String SKU__MONTH_PRODUCT = "yed_month201802_renewal_subscription";
        public static final String SKU_RECURRING_HALF_YEAR = "yed_halfyear_renewal_subscription";
        public static final String SKU_RECURRING_FULL_YEAR = "yed_year_renewal_2017_subscription";
        public static final String SKU_YEAR_PRODUCT = "yed_yearly201802_renewal_subscription";
        public static final String SKU_RECURRING_MONTH_NEW_PRODUCT = "yed_month2017_renewal_subscription";
        /**
         * Request code that lets the purchase flow's result be told apart from other activity
         * results.
         */
        public static final int PURCHASE_REQUEST_CODE = 10001;
    }

    public static class FontPath {
        /**
         * Relative paths to the font files; the files must exist at exactly these paths for
         * loading to succeed.
         */
        public static final String ALMONI_TZAR_BOLD = "fonts/almoni-tzar-aaa-bold.otf";
        public static final String ALMONI_TZAR_REGULAR = "fonts/almoni-tzar-aaa-regular.otf";
    }

    public static class TouchImageState {
        /**
         * Distinct byte values from 0 to 4, with NONE as 0, which is also the default of an unset
         * byte field.
         */
        public static final byte DRAG = 1;
        public static final byte FLING = 3;
        public static final byte ZOOM = 2;
        public static final byte ANIMATE_ZOOM = 4;
        public static final byte NONE = 0;
    }

    /**
     * MAX_RETRIES is a byte cap of 4, and BYTES works out to 8 * 1024 = 8192.
     */
    public static class Downloads {
        public static final byte MAX_RETRIES = 4;
        public static final int BYTES = 8 * 1024;
    }

    /**
     * Screen paths, categories and actions for analytics; every field except LAST_PAGE is
     * package-private, so only classes in the utils package can read them.
     */
    public static class AnalyticsConstants {
        //SCREEN PATHS
        static final String AVAILABLE_PDFS_SCREEN = "/Available-PDF's/";
        static final String SAVED_PDFS_SCREEN = "/Saved-PDF's/";
        /**
         * Both of these paths begin with the full CAMPAIGN_CODE value "/Campaign-Code/".
         */
        static final String CAMPAIGN_CODE_SUCCESS = "/Campaign-Code/Activation-Success";
        static final String CAMPAIGN_CODE_FAILURE = "/Campaign-Code/Activation-Failed";
        static final String CAMPAIGN_CODE = "/Campaign-Code/";
        //CATEGORIES
        static final String AVAILABLE_PDFS_CATEGORY = "Available PDF's";
        static final String SAVED_PDFS_CATEGORY = "Saved PDF's";
        static final String FAST_NAVIGATION_CATEGORY = "Fast Navigation";
        static final String ONLINE_ALERT_CATEGORY = "Online Alert";
        static final String OFFLINE_ALERT_CATEGORY = "Offline Alert";
        //ACTIONS
        static final String DOWNLOAD_COMPLETE_ACTION = "Download Complete";
        static final String OPENED_ACTION = "Opened";
        static final String DELETE_PDF_ACTION = "Delete PDF";
        static final String DELETE_ALL_PDFS_ACTION = "Delete All PDF's";
        /**
         * Public, unlike its neighbours, and shaped like a screen path although it sits among the
         * actions.
         */
        public static final String LAST_PAGE = "/Feed/LastPage/";
        static final String READ_PDF_ACTION = "Read PDF";
        static final String OFFLINE_ALERT_SHOWED_ACTION = "Offline Alert Showed";
        static final String OFFLINE_ALERT_CLOSED_ACTION = "Offline Alert Closed";
        static final String ONLINE_ALERT_SHOWED_ACTION = "Online Alert Showed";
        static final String ONLINE_ALERT_CLOSED_ACTION = "Online Alert Closed";
        static final String OFFLINE_MODE_CLICKED_ACTION = "Offline Mode Clicked";
        static final String ONLINE_MODE_CLICKED_ACTION = "Online Mode Clicked";
    }

    /**
     * Keys for values kept in shared preferences; changing a string makes data saved under the old
     * key unreachable, and two fields with the same string would overwrite each other.
     */
    public static class SharedPrefsWrapper {
        public static final String ADVERTISING_ID = "ad key";
        public static final String PDF_PAGES_ARCHIVE = "pdf pages";
        public static final String OPENED_WIFI_FOR_SESSION = "wifi";
        public static final String FIX_TIME = "time";
        public static final String LAST_7_DAYS_MAP = "last 7";
        public static final String SHOULD_UPDATE_LAST_7_NEWSPAPERS = "should update";
        public static final String SAVED_SCREEN_INSIDE_PAPER = "saved inside";
        public static final String LAT = "lat";
        public static final String LNG = "lng";
        public static final String DEEPLINK_NEWSPAPER_UNSUBSCRIBED = "deep nosub";
        public static final String WATCH_TODAY_PAPER_FROM_PREVIOUS_SCREEN = "watch old";
        public static final String WATCH_PAPER_FROM_DOWNLOAD_SCREEN = "watch down";
        public static final String WATCH_PAPER_FROM_SAVED_SCREEN = "watch saved";
        public static final String TODAY_PDF_PAGES_JSON = "today pdf";
    }

    /**
     * Two fragment tag strings and four distinct int codes from 1 to 4.
     */
    public static class Newspaper {
        public static final String SAVED_PAPERS_FRAGMENT_TAG = "savedPapers";
        public static final String READY_FOR_DOWNLOAD_FRAGMENT_TAG = "readyForDownload";
        public static final int MUSAFIM = 1;

        public static final int OLD_PAPERS = 2;
        public static final int QUICK_NAVIGATION = 3;

        public static final int NO_LAYOUT = 4;
    }

    public static class FragmentType {
        /**
         * READY_FOR_DOWNLOAD is 0 and SAVED_PAPERS is 1, the reverse of their order here.
         */
        public static final byte SAVED_PAPERS = 1;
        public static final byte READY_FOR_DOWNLOAD = 0;
    }

    /**
     * Keys for intent and bundle extras; the sender and the receiver must use the same constant,
     * or the receiver reads the default value.
     */
    public static class BundleExtraKeys {
        public static final String NEWSPAPER_DATE = "date";
        public static final String GO_TO_LAST_VIEWED_PAGE = "go to";
        public static final String SHOULD_DISPLAY_LAST_VIEWED_PAGE_POPUP = "should";
        public static final String DID_GO_TO_BACKGROUND_FROM_NEWSPAPER = "did go";
        public static final String REQUESTED_NEWSPAPER_START_PAGE_LINK = "request";
        public static final String REQUESTED_NEWSPAPER_START_PAGE_NUMBER = "requested_start_page_number";
        public static final String ARTICLE = "article";
        public static final String CALLER = "caller";
        public static final String FROM_PUSH = "from_push";
        public static final String IS_FROM_PDF = "from_pdf";
        public static final String ARTICLE_ANDROID_LINK = "android link";

        public static final String CALLER_SPLASH = "splash";
        public static final String CALLER_SPLASH_FROM_BACKGROUND = "splash_back";
        public static final String CALLER_OLD_PAPERS = "old_papers";
        public static final String CALLER_FREE_ARTICLES = "free_articles";
        public static final String CALLER_ARTICLE_VIEWER = "article viewer";
        public static final String CALLER_NEWS_SPLASH = "news_splash";
        public static final String CALLER_SAVED_ARTICLES = "SavedArticlesActivity";
        public static final String CALLER_OUTBRAIN_ARTICLE = "outbrain_article";
        public static final String CALLER_PDF_NEWSPAPER = "NewspaperActivityOnline";
        public static final String OFFLINE_MODE = "offline";
        public static final String SIDE_MENU = "side";
        public static final String SIDE_MENU_NAVIGATION = "nav";
    }

    public static class AdCallerType {
        /**
         * Distinct byte codes from 0 to 3.
         */
        public static final byte SPLASH_SCREEN = 0;
        public static final byte FEED_SCREEN = 1;
        public static final byte ARTICLE_SCREEN = 2;
        public static final byte NEWSPAPER_SCREEN = 3;
    }

    public static class Animations {
        public static final int HEIGHT_ANIMATION_MILLIS = 300;
    }

    public static class Video {
        /**
         * Distinct byte codes from 0 to 2.
         */
        public static final byte STOPPED = 0;
        public static final byte PAUSED = 1;
        public static final byte PLAYING = 2;
    }

    public static class VideoAction {
        public static final byte ARTICLE = 0;
    }

    public static class TutorialScreenType {
        /**
         * Distinct int codes from 0 to 3.
         */
        public static final int FEED = 0;
        public static final int NEWSPAPER = 1;
        public static final int ARTICLE = 2;
        public static final int NEW_FEATURES = 3;
    }

    /**
     * Pieces of one query string. IDX_BASE_URL already ends with '&', so LAT, which has no leading
     * '&', must be appended first, and every later piece brings its own '&'. For example, base +
     * LAT + "32.1" + LNG + "34.8" ends in "&lat=32.1&long=34.8".
     */
    public static class Idx {
        public static final String IDX_BASE_URL = "http://loadus.exelator.com/load/?p=883&g=37&APP=1&";

        public static final String DC_PATH = "&dcpath=";
        public static final String ADV_ID = "&xl8id=";
        /**
         * Carries both its key and its value, so it is appended as-is, with nothing added after
         * it.
         */
        public static final String ADV_ID_TYPE = "&adv_id_type=aaid";
        public static final String LAT = "lat=";
        public static final String LNG = "&long=";
        public static final String DEVICE_OS = "&device_os=android/";
        public static final String DEVICE_MODEL = "&device_model=";
        public static final String DEVICE_BRAND = "&device_brand=";
        public static final String AGE_RANGE = "&age_range=";
        public static final String GENDER = "&gender=";
        public static final String BIRTH_YEAR = "&birth_year=";
        public static final String DEVICE_TYPE = "&device_type=";
        public static final String GEO_TIMESTAMP = "&geo_timestamp=";
        public static final String SMART_PHONE = "smartphone";
        public static final String TABLET = "tablet";
    }

    public static class Deeplink{
        /**
         * A relative path, holding no scheme or host.
         */
        public static final String FRONT_PAGE_DEEP_LINK = "home/0,7340,L-13430,00.html";
    }

    public static class Promotion {

        public static final String OK_ANSWER = "ok";
        public static final String ERROR = "error";
        public static final String DEVICE_PARTICIPATED = "deviceParticipated";
        public static final String INVALID_CAMPAIGN = "invalidCampaign";
        public static final String DAYS = "days";

        public static final int FRAGMENT_MODE = 101;
    }

}
