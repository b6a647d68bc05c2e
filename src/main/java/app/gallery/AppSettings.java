/*
 * Keeps the gallery's user settings in one preference store named "app_sp" through a lazily
 * created singleton. Each setting is read by a getter that supplies a default and written by a
 * setter under the same key. The first getInstance call builds the object and runs a migration
 * that records an install version and converts an older column setting. Apart from that migration,
 * getters never write, so a setting keeps its code default until its setter runs. A few methods
 * combine settings: the theme falls back to the day/night flag, one sort setter resets a reverse
 * flag, and the toggles read and then write one key.
 */
package app.gallery;

import xf.BasePreferences;

public class AppSettings extends BasePreferences {
    /**
     * Volatile so that a thread which skips the lock in getInstance still reads the reference
     * written inside it.
     */
    private static volatile AppSettings instance;

    private AppSettings() {
        // Passes the store name to the base class; every key in this class lives in that one
        // store.
        super("app_sp");
    }

    public static AppSettings getInstance() {
        // The first check avoids locking once the instance exists. The second check, made under
        // the lock, stops two threads that both saw null from each creating an object.
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                    // The migration runs on each process start, right after creation. Its writes
                    // are guarded by key checks, so later starts change nothing already migrated.
                    instance.initPreferences();
                }
            }
        }
        return instance;
    }

    private void initPreferences() {
        // The install version is written only when absent, so the value from the first run is
        // kept. On a fresh store key_is_first_open was never written, reads as true, and 286 is
        // recorded; if first open was already stored as false, 285 is recorded.
        if (!contains("key_install_version")) {
            putInt("key_install_version", isFirstOpen() ? 286 : 285);
        }
        // A store that still holds key_image_auto_column is converted. If the date view is the
        // month type, the general view size becomes the month column count: a view size of 4 makes
        // getMonthImageColumn return 4 instead of its default 5. Removing the old key afterwards
        // makes the conversion run only once.
        if (contains("key_image_auto_column")) {
            if (getDateViewType() == AppConfig.DATE_VIEW_TYPE_MONTH) {
                setMonthImageColumn(getViewSize());
            }
            remove("key_image_auto_column");
        }
    }

    public int getDateViewType() {
        return getInt("key_date_view_type", AppConfig.DEFAULT_DATE_VIEW_TYPE);
    }

    public boolean isShowLocation() {
        return getBoolean("key_show_location", true);
    }

    /**
     * getThemeMode reads this flag only when no explicit theme mode has been stored.
     */
    public void setDayNight(boolean enabled) {
        putBoolean("key_day_night", enabled);
    }

    public int getViewSize() {
        // Defaults to 4; initPreferences may copy this value into the month column count.
        return getInt("key_view_size", 4);
    }

    public boolean isShowPicAddr() {
        return getBoolean("is_show_pic_addr", false);
    }

    public void setOtherAlbumSortType(int value) {
        putInt("key_other_album_sort_type", value);
    }

    public boolean isShowPicTime() {
        return getBoolean("is_show_pic_time", false);
    }

    public void setPersonDetectionComplete(boolean enabled) {
        putBoolean("key_person_detection_complete", enabled);
    }

    public boolean isHidePic() {
        return getBoolean("is_hide_pic", false);
    }

    public boolean isShowSdLogo() {
        return getBoolean("key_is_show_sd_logo", true);
    }

    public void setPrivacyLockTime(long time) {
        putLong("key_privacy_lock_time", time);
    }

    public boolean isHideVideo() {
        return getBoolean("is_hide_video", false);
    }

    public boolean isSlideExcludeGif() {
        return getBoolean("key_slide_exclude_gif", false);
    }

    public void setPrivacyViewAs(int value) {
        putInt("key_privacy_view_as", value);
    }

    public int getLastIndex() {
        return getInt("key_last_index", 0);
    }

    public boolean isSlideExcludeVideo() {
        return getBoolean("key_slide_exclude_video", false);
    }

    public void setRecentImageTimeline(boolean enabled) {
        putBoolean("key_is_recent_image_timeline", enabled);
    }

    /**
     * Returns null until a password is stored; the pattern, question and answer getters also
     * default to null.
     */
    public String getPassword() {
        return getString("password", null);
    }

    public boolean isUseEnglish() {
        return getBoolean("key_is_use_english", false);
    }

    public void setRequestAddressFinish(boolean enabled) {
        putBoolean("key_request_address_finish", enabled);
    }

    public String getPattern() {
        return getString("pattern", null);
    }

    public boolean isVideoAlbumShowType() {
        return getBoolean("key_video_album_show_type", true);
    }

    /**
     * The suffix is appended to the key, so each suffix keeps its own timestamp: suffix "A" is
     * stored under key_scan_story_timeA.
     */
    public void setScanStoryTime(String suffix, long time) {
        putLong("key_scan_story_time" + suffix, time);
    }

    public int getLockStyle() {
        // Reads the same key string that setLockStyle writes; the default style is 1.
        return getInt("key_lock_sytle", 1);
    }

    public void setAutoPlayGif(boolean enabled) {
        putBoolean("key_auto_play_gif", enabled);
    }

    public void setAnswer(String value) {
        putString("answer", value);
    }

    public boolean isMiuiShortcutPermission() {
        return getBoolean("key_miui_shortcut_permission", false);
    }

    public void setAutoSlideTime(int value) {
        putInt("auto_slide_time", value);
    }

    public void setQuestion(String value) {
        putString("question", value);
    }

    public int getAlbumSortType() {
        // Defaults to 0, while getOtherAlbumSortType defaults to 1; the two sort settings are
        // stored under separate keys.
        return getInt("key_album_sort_type", 0);
    }

    public void setAutoSlide(boolean enabled) {
        putBoolean("is_auto_slide", enabled);
    }

    public void setSlideExcludeGif(boolean enabled) {
        putBoolean("key_slide_exclude_gif", enabled);
    }

    public int getMonthImageColumn() {
        // Defaults to 5 unless the migration in initPreferences has copied the view size here.
        return getInt("key_month_image_column", 5);
    }

    public void setHidePic(boolean enabled) {
        putBoolean("is_hide_pic", enabled);
    }

    public void setSlideExcludeVideo(boolean enabled) {
        putBoolean("key_slide_exclude_video", enabled);
    }

    public int getMoveCopyDefaultSelect() {
        return getInt("key_move_copy_default_select", 1);
    }

    public void setHideTrash(boolean enabled) {
        putBoolean("is_hide_trash", enabled);
    }

    public void setThemeMode(int value) {
        putInt("theme_mode", value);
    }

    public int getOtherAlbumSortType() {
        // Defaults to 1, unlike the main album sort type, which defaults to 0.
        return getInt("key_other_album_sort_type", 1);
    }

    public void setHideVideo(boolean enabled) {
        putBoolean("is_hide_video", enabled);
    }

    public void setAppSkin(int value) {
        putInt("key_app_skin", value);
    }

    public int getPrivateFolderSortType() {
        // The three private sort types default to 3 for folders and 2 for the grid and the general
        // sort.
        return getInt("private_folder_sort_type", 3);
    }

    public void setShowLocation(boolean enabled) {
        putBoolean("key_show_location", enabled);
    }

    public void setUseEnglish(boolean enabled) {
        putBoolean("key_is_use_english", enabled);
    }

    public int getPrivateGridSortType() {
        return getInt("private_grid_sort_type", 2);
    }

    public void setShowPicAddr(boolean enabled) {
        putBoolean("is_show_pic_addr", enabled);
    }

    public void setVideoAlbumShowType(boolean enabled) {
        putBoolean("key_video_album_show_type", enabled);
    }

    public int getPrivateSortType() {
        return getInt("private_sort_type", 2);
    }

    public void setShowPicTime(boolean enabled) {
        putBoolean("is_show_pic_time", enabled);
    }

    public long getPrivacyLockTime() {
        return getLong("key_privacy_lock_time", 0L);
    }

    public void setShowSdLogo(boolean enabled) {
        putBoolean("key_is_show_sd_logo", enabled);
    }

    public int getPrivacyViewAs() {
        return getInt("key_privacy_view_as", AppConfig.DEFAULT_PRIVACY_VIEW_AS);
    }

    public void setPassword(String value) {
        putString("password", value);
    }

    public String getSearchHistory() {
        // Defaults to an empty string rather than null when no history has been stored.
        return getString("key_search_history", "");
    }

    public void setPattern(String value) {
        putString("pattern", value);
    }

    public String getAnswer() {
        return getString("answer", null);
    }

    public void setLockStyle(int value) {
        putInt("key_lock_sytle", value);
    }

    public String getQuestion() {
        return getString("question", null);
    }

    public void setPreviewMaxBrightness(boolean enabled) {
        putBoolean("key_preview_max_brightness", enabled);
    }

    public int getSlideAnimType() {
        return getInt("key_slide_anim_type", 0);
    }

    public void setPrivateFolderSortType(int value) {
        // The value is stored before the flag reset, so both writes happen for type 4.
        putInt("private_folder_sort_type", value);
        // Sort type 4 also clears the folder reverse flag, so that type starts in forward order;
        // other values leave the flag unchanged.
        if (value == 4) {
            resetPrivacyFolderSortReverse();
        }
    }

    public int getSlideMode() {
        return getInt("key_slide_mode", 2);
    }

    public void setPrivateGridSortType(int value) {
        putInt("private_grid_sort_type", value);
    }

    public int getSlideTime() {
        return getInt("slide_time", 3);
    }

    public void setPrivateSortType(int value) {
        putInt("private_sort_type", value);
    }

    public int getThemeMode() {
        // -1 marks a theme that was never set. A stored -1 is treated the same way.
        int themeMode = getInt("theme_mode", -1);
        if (themeMode != -1) {
            return themeMode;
        }
        // With no explicit mode, the day/night flag decides: false gives 1 and true gives 2.
        return !isDayNight() ? 1 : 2;
    }

    public void setSearchHistory(String value) {
        putString("key_search_history", value);
    }

    public int getTrashTime() {
        // Defaults to 30 when no trash time is stored.
        return getInt("trash_time", 30);
    }

    public void setSlideTime(int value) {
        putInt("slide_time", value);
    }

    public void setTrashTime(int value) {
        putInt("trash_time", value);
    }

    public boolean isAlbumImageSortReverse() {
        // Defaults to true, so album images start reversed until the flag is written.
        return getBoolean("key_album_image_sort_reverse", true);
    }

    public void resetPrivacyFolderSortReverse() {
        // Writes false rather than deleting the key; setPrivateFolderSortType calls this for type
        // 4.
        putBoolean("key_privacy_folder_sort_reverse", false);
    }

    public boolean isAlbumImageTimeline() {
        return getBoolean("key_is_album_image_timeline", true);
    }

    public void setAddressSortType(int value) {
        putInt("key_address_sort_type", value);
    }

    public boolean isAllowParseAddressStory() {
        return getBoolean("key_allow_parse_address_story", false);
    }

    public void setAlbumImageSortType(int value) {
        putInt("key_album_image_sort_type", value);
    }

    public boolean isApplyToAllCheck() {
        return getBoolean("key_apply_to_all_check", true);
    }

    public void setSlideAnimType(int value) {
        putInt("key_slide_anim_type", value);
    }

    public boolean isAutoPlayGifOld() {
        // The default depends on the recorded install version. If key_auto_play_gif was never
        // written, autoplay is on only when that version is below 279. The migration always
        // records 285 or 286, and a missing version also reads as 286, so the default here works
        // out to false.
        return getBoolean("key_auto_play_gif", getInt("key_install_version", 286) < 279);
    }

    public void setSlideMode(int value) {
        putInt("key_slide_mode", value);
    }

    public boolean isAutoSlide() {
        return getBoolean("is_auto_slide", false);
    }

    public void setAlbumViewSize(int value) {
        putInt("key_album_view_size", value);
    }

    public boolean isAutoPlayVideo() {
        return getBoolean("key_auto_play_video", false);
    }

    public void setAlbumImageTimeline(boolean enabled) {
        putBoolean("key_is_album_image_timeline", enabled);
    }

    public boolean isDisplayFileName() {
        return getBoolean("key_display_file_name", false);
    }

    public void setAllowParseAddressStory(boolean enabled) {
        putBoolean("key_allow_parse_address_story", enabled);
    }

    public boolean isFirstOpen() {
        // Defaults to true until setFirstOpen(false) is stored; initPreferences reads it to choose
        // the install version.
        return getBoolean("key_is_first_open", true);
    }

    public void setApplyToAllCheck(boolean enabled) {
        putBoolean("key_apply_to_all_check", enabled);
    }

    public boolean isFirstSetSecurity() {
        return getBoolean("key_first_set_security", true);
    }

    public void setCloseTip(int value) {
        putInt("key_close_tip", value);
    }

    public boolean isHidePrivacyTab() {
        return getBoolean("is_hide_privacy_tab", false);
    }

    public void setDateViewType(int value) {
        putInt("key_date_view_type", value);
    }

    public boolean isHideTrash() {
        return getBoolean("is_hide_trash", false);
    }

    public void setDisplayFileName(boolean enabled) {
        putBoolean("key_display_file_name", enabled);
    }

    public boolean isLockImmediately() {
        return getBoolean("key_lock_immediately", false);
    }

    public void setFirstOpen(boolean enabled) {
        putBoolean("key_is_first_open", enabled);
    }

    public boolean isLockWhenLeaveFolder() {
        return getBoolean("key_lock_when_leave_folder", true);
    }

    public void setFirstSetSecurity(boolean enabled) {
        putBoolean("key_first_set_security", enabled);
    }

    public void setAutoPlayVideo(boolean enabled) {
        putBoolean("key_auto_play_video", enabled);
    }

    public boolean isMainAlbumSortReverse() {
        return getBoolean("key_main_album_sort_reverse", false);
    }

    public void setViewSize(int value) {
        putInt("key_view_size", value);
    }

    public void setEnableFingerprint(boolean enabled) {
        putBoolean("key_enable_fingerprint", enabled);
    }

    public boolean isDayNight() {
        return getBoolean("key_day_night", false);
    }

    public void setAlbumImageSortReverse(boolean enabled) {
        putBoolean("key_album_image_sort_reverse", enabled);
    }

    public void togglePrivacyFolderSortReverse() {
        // Stores the inverse of the current flag, so two calls restore the starting value. The
        // read and the write are separate calls on the store.
        putBoolean("key_privacy_folder_sort_reverse", !isPrivacyFolderSortReverse());
    }

    public boolean isOtherAlbumSortReverse() {
        return getBoolean("key_other_album_sort_reverse", false);
    }

    public void setHidePrivacyTab(boolean enabled) {
        putBoolean("is_hide_privacy_tab", enabled);
    }

    public void togglePrivacyGridSortReverse() {
        // The grid flag defaults to true, so the first toggle on a fresh store writes false.
        putBoolean("key_privacy_grid_sort_reverse", !isPrivacyGridSortReverse());
    }

    public boolean isPersonDetectionComplete() {
        return getBoolean("key_person_detection_complete", false);
    }

    public void setMainAlbumSortReverse(boolean enabled) {
        putBoolean("key_main_album_sort_reverse", enabled);
    }

    public boolean isEnableFingerprint() {
        return getBoolean("key_enable_fingerprint", false);
    }

    public boolean isPreviewMaxBrightness() {
        return getBoolean("key_preview_max_brightness", false);
    }

    public void setOtherAlbumSortReverse(boolean enabled) {
        putBoolean("key_other_album_sort_reverse", enabled);
    }

    public int getAddressSortType() {
        return getInt("key_address_sort_type", 1);
    }

    public boolean isPrivacyFolderSortReverse() {
        return getBoolean("key_privacy_folder_sort_reverse", false);
    }

    public void setLastIndex(int value) {
        putInt("key_last_index", value);
    }

    public int getAlbumViewSize() {
        return getInt("key_album_view_size", 3);
    }

    public boolean isPrivacyGridSortReverse() {
        return getBoolean("key_privacy_grid_sort_reverse", true);
    }

    public void setMiuiShortcutPermission(boolean enabled) {
        putBoolean("key_miui_shortcut_permission", enabled);
    }

    public int getAlbumImageSortType() {
        return getInt("key_album_image_sort_type", 3);
    }

    public boolean isRecentImageTimeline() {
        return getBoolean("key_is_recent_image_timeline", false);
    }

    public void setAlbumSortType(int value) {
        putInt("key_album_sort_type", value);
    }

    public int getAutoSlideTime() {
        // Defaults to 8, separate from the slide time returned by getSlideTime, which defaults to
        // 3.
        return getInt("auto_slide_time", 8);
    }

    public boolean isReplaceCollagePathVersion() {
        return getBoolean("key_replace_collage_path_version", false);
    }

    public void setMonthImageColumn(int value) {
        putInt("key_month_image_column", value);
    }

    public int getCloseTip() {
        return getInt("key_close_tip", 0);
    }

    public boolean isRequestAddressFinish() {
        return getBoolean("key_request_address_finish", false);
    }

    public void setMoveCopyDefaultSelect(int value) {
        putInt("key_move_copy_default_select", value);
    }

    // Names used by other screens for the settings above.

    public boolean isMaxBrightness() {
        return isPreviewMaxBrightness();
    }

    public boolean isShowName() {
        return isDisplayFileName();
    }

    public boolean isShowDate() {
        return isShowPicTime();
    }

    public boolean isShowAddress() {
        return isShowPicAddr();
    }

    public void setAlbumSortMode(int value) {
        setAlbumSortType(value);
    }

    public boolean isLocationEnabled() {
        return isShowLocation();
    }

    public boolean isPersonEnabled() {
        // Reports whether person detection has completed, not a separate on/off setting.
        return isPersonDetectionComplete();
    }

    /** Slideshow order; the same setting as the slide mode (3 = from the last item). */
    public int getSlideshowOrder() {
        return getSlideMode();
    }

    /** Whether the Pictures folder counts as a default album in the album sort. */
    public boolean isPicturesFolderDefault() {
        // Stored under its own key, with a default of true.
        return getBoolean("key_pictures_folder_default", true);
    }

    /** Whether memories pick only featured photos (photos with people). */
    public boolean isFeaturedFilterEnabled() {
        // Defaults to false, so memories use all photos until the flag is stored.
        return getBoolean("key_featured_filter", false);
    }
}
