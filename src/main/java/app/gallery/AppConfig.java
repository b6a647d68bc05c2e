package app.gallery;

/**
 * Runtime switches and constants read across the app (one place for what versions of the code
 * called album./common./gallery.AppConfig). Fields that are not final change while the app runs.
 */
public class AppConfig {

    private AppConfig() {
    }

    // ---------------------------------------------------------------- media filters
    // The filter codes passed to AlbumHelper and DataManager: 0 photos and videos, 1 photos only,
    // 3 videos only (the MediaStore media types).

    public static final int FILTER_ALL = 0;
    public static final int FILTER_IMAGE = 1;
    public static final int FILTER_VIDEO = 3;

    public static int filterAll = FILTER_ALL;
    /** The picker's albums and their pictures (AlbumHelper.getMainAlbums, PickImageActivity). */
    public static int filterMain = FILTER_IMAGE;
    public static int albumMode = FILTER_ALL;
    public static int albumFilter = FILTER_ALL;
    public static int queryOptions = FILTER_ALL;
    public static int mediaMode = FILTER_ALL;
    /** Memories are made of photos. */
    public static int storyMediaType = FILTER_IMAGE;
    public static int videoMediaType = FILTER_VIDEO;

    /** Data type extra of the album screens: 0 photos and videos. */
    public static final int DEFAULT_DATA_TYPE = FILTER_ALL;
    public static int defaultDataType = DEFAULT_DATA_TYPE;
    public static int openType = DEFAULT_DATA_TYPE;
    public static int groupLaunchMode = DEFAULT_DATA_TYPE;
    public static int groupListMode = DEFAULT_DATA_TYPE;

    // ---------------------------------------------------------------- timeline

    /** Date view types: 0 by day, 1 by month. */
    public static final int DATE_VIEW_TYPE_DAY = 0;
    public static final int DATE_VIEW_TYPE_MONTH = 1;
    public static final int DEFAULT_DATE_VIEW_TYPE = DATE_VIEW_TYPE_DAY;

    public static int dateViewDefault = DATE_VIEW_TYPE_DAY;
    public static int dateViewAlternate = DATE_VIEW_TYPE_MONTH;
    /**
     * Date grouping the timeline shows now (key_date_view_type), read at start; the Photos tab's
     * switch and the thumbnail style dialog set it.
     */
    public static int currentDateView = DATE_VIEW_TYPE_DAY;

    /** The thumbnail style dialog's options: the timeline by day or by month. */
    public static int dateViewTypeFirst = DATE_VIEW_TYPE_DAY;
    public static int dateViewTypeSecond = DATE_VIEW_TYPE_MONTH;

    /** Lists show the newest item at the bottom (and open scrolled to it). */
    public static boolean reverseOrder = false;
    public static boolean scrollToEnd = false;
    public static boolean scrollToLast = false;
    public static boolean scrollToBottom = false;

    // ---------------------------------------------------------------- load payloads
    // Payloads passed to BasePage.loadAsync: TRUE = the result is final, hide the loading view.

    public static Boolean refreshMode = Boolean.TRUE;
    public static Boolean loadKey = Boolean.TRUE;
    public static Boolean loadFlag = Boolean.TRUE;
    public static Boolean RELOAD = Boolean.TRUE;

    /** The first MediaStore load has finished. */
    public static volatile boolean dataLoaded = false;

    // ---------------------------------------------------------------- private space

    public static final int VIEW_AS_GRID = 0;
    public static final int VIEW_AS_LIST = 1;
    public static final int DEFAULT_PRIVACY_VIEW_AS = VIEW_AS_GRID;
    public static int privacyViewDefault = VIEW_AS_GRID;
    public static int privacyViewToggled = VIEW_AS_LIST;

    /** The private space is unlocked and its album page is shown. */
    public static boolean inPrivacyAlbum = false;
    public static boolean privacyViewClosed = false;
    public static boolean showSecurityTip = true;
    public static boolean privateSpaceHidden = false;

    // ---------------------------------------------------------------- recycle bin

    /** Days an item stays in the recycle bin; 0 deletes at once, below 0 keeps it for ever. */
    public static int recycleDays = 30;
    public static int keepDays = 30;
    /** Days the trash screen's tip names (the trash-time setting); -1 hides the tip. */
    public static int trashCount = 30;

    // ---------------------------------------------------------------- album list badges

    public static boolean showCloudIcon = true;
    public static boolean videoIconEnabled = true;
    public static boolean secureIconEnabled = true;
    public static boolean showPrivateIcon = true;
    public static boolean showLockIcon = true;
    public static boolean showPrivateBadge = true;
    public static boolean hideFirstAlbum = false;
    public static boolean showThumbnails = true;

    // ---------------------------------------------------------------- screens

    public static boolean isTablet = false;
    public static boolean fullScreen = false;
    public static boolean animationEnabled = true;
    public static boolean actionMenuEnabled = false;
    public static boolean hideOptionalMenuItem = true;
    public static boolean showExtraItem = false;
    public static boolean showExtraSection = true;
    public static boolean showToolbarView = true;
    public static boolean useAlternateLabels = false;
    public static boolean enableStory = true;
    public static boolean needsReset = false;

    /** Slideshow times in seconds. */
    public static int slideTime = 3;
    public static int autoSlideTime = 3;
    public static int sleepTimerMinutes = 0;

    public static final int SCAN_SOURCE_DEFAULT = 0;
    public static final int SCAN_SOURCE_TYPE_ONE = 1;

    // ---------------------------------------------------------------- purchase

    /** Ads are shown (no remove-ads purchase). */
    public static boolean adEnabled = true;
}
