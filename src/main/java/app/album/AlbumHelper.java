/*
 * Builds the album, group, story, memory and search-key lists a gallery shows, from DataManager,
 * BucketRepository and AppSettings. Album lists start in getAlbumsWithDefaults, which puts the
 * non-empty built-in albums ahead of DataManager's albums and overlays stored settings through
 * mergeAlbumInfo. Callers then drop entries by parent id or album id, order them with sortGroups
 * and finish with movePinnedToTop. Stories come from getStories, which cuts story images into runs
 * by story id, and from mergeStories, which overlays saved edits and fills titles and time texts.
 * The static albums list is shared state: loadAlbums replaces it, searchAlbums fills it when
 * empty, and containsBucketName and generateUniqueBucketName read it.
 */
package app.album;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import util.FileUtils;
import util.IoUtils;
import app.gallery.AppConfig;
import app.gallery.AppSettings;
import app.gallery.DateFormatHelper;
import app.gallery.DateUtils;
import app.gallery.EntityTextHelper;
import app.gallery.db.DataManager;
import app.gallery.edit.EditedImageCache;
import storage.PathUtils;
import repository.BucketRepository;
import app.language.LanguageUtils;
import app.resources.StringIds;
import app.story.StoryTypes;

import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.module.story.entity.Story;
import com.lb.library.ApplicationHelper;
import com.lb.library.CollectionUtils;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class AlbumHelper {
    /**
     * Absolute folder paths fixed once in the static block. isSpecialAlbum compares album paths to
     * five of them ignoring case, buildDefaultAlbums uses some as built-in album paths, and
     * sortGroups checks picturesPath.
     */
    public static String cameraPath;
    public static String screenshotsPath;
    public static String screenshotsPicturesPath;
    public static String collagesPath;
    public static String picturesPath;
    public static String downloadsPath;
    /**
     * Only read back by getCurrentIndex; no method of this class assigns it, so it holds 0 until
     * other code stores a value.
     */
    public static int currentIndex;

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AlbumHelper instance;
    /**
     * Raw list of GroupEntity shared by the static methods. loadAlbums replaces it with
     * DataManager.getAllGroups(), and searchAlbums loads it only when it is null or empty.
     * containsBucketName copies it before looping, so it must be set before that call.
     */
    public static List albums;
    public static List pendingGroups;


    static {
        // Every path except downloadsPath hangs off the external storage root; downloadsPath uses
        // getPath of the public Downloads directory instead.
        cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
        screenshotsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots";
        screenshotsPicturesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots";
        collagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Collages";
        picturesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Pictures";
        downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    /**
     * Private so instances come only from getInstance.
     */
    private AlbumHelper() {

    }

    /**
     * Ids 1, 3, 2, 7 and 5 are the ones buildDefaultAlbums gives to the albums built on
     * cameraPath, "Videos", "Favorites", screenshotsPath and downloadsPath. Ids 4 and 6, used
     * there for the collagesPath and "Locations" albums, are left out and get their own branch in
     * sortGroups.
     */
    public static boolean isDefaultAlbum(GroupEntity groupEntity) {
        return groupEntity.getAlbumId() == 1 || groupEntity.getAlbumId() == 3 ||
                groupEntity.getAlbumId() == 2 || groupEntity.getAlbumId() == 7 || groupEntity.getAlbumId() == 5;
    }

    /**
     * Returns true on the first entry whose isGroup holds; a null or empty list gives false.
     */
    public static boolean hasGroup(List<GroupEntity> files) {
        if (files != null) {
            for (GroupEntity groupEntity : files) {
                if (groupEntity.isGroup())
                    return true;
            }
        }
        return false;
    }

    /**
     * Matches on group id alone, so two different entities with the same group id count as the
     * same; a null list or null entity gives false.
     */
    public static boolean containsGroupId(List<GroupEntity> files, GroupEntity file) {
        if (files == null || file == null) {
            return false;
        }
        for (GroupEntity groupEntity : files) {
            if (groupEntity.getGroupId() == file.getGroupId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for album id 6, the id buildDefaultAlbums gives the "Locations" album. The list must
     * not be null, since it is iterated without a check.
     */
    public static boolean hasLocationAlbum(List<GroupEntity> albums) {
        for (GroupEntity albumEntity : albums) {
            if (albumEntity.getAlbumId() == 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null list and an empty one both count as having no album; the first entry whose isAlbum
     * holds makes the result false.
     */
    public static boolean hasNoAlbum(List<GroupEntity> files) {
        if (files == null)
            return true;
        for (GroupEntity entity : files) {
            if (entity.isAlbum()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for the first item that is not a video, or that is a video EntityTextHelper reports as
     * animated or of a special format; an empty list gives false.
     */
    public static boolean hasNormalImage(List<ImageEntity> items) {
        for (ImageEntity entity : items) {
            if (!entity.isVideo() || EntityTextHelper.isAnimated(entity) || EntityTextHelper.isSpecialFormat(entity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive comparison of bucket names. generateUniqueAlbumName relies on it to
     * skip names already taken, so "Album 1" and "album 1" count as different names.
     */
    public static boolean containsBucketNameIn(String name, List<GroupEntity> albums) {
        for (GroupEntity album : albums) {
            if (album.getBucketName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Album paths are compared ignoring case, so "/DCIM/Camera" and "/dcim/camera" match; each
     * entry's album path must be non-null.
     */
    public static boolean containsPathIgnoreCase(List<GroupEntity> list, String path) {
        for (GroupEntity albumEntity : list) {
            if (albumEntity.getAlbumPath().equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the album list DataManager returns for the false argument, not the static albums
     * field.
     */
    public static boolean containsAlbumPath(String path) {
        List<GroupEntity> list = DataManager.getInstance().getAlbumList(false);
        return containsPathIgnoreCase(list, path);
    }

    public static boolean containsBucketName(String bucketName) {
        // Iterates a copy, so changes made to the shared albums list during the loop do not reach
        // the iteration; albums must be non-null here.
        List<GroupEntity> snapshot = new ArrayList<>(albums);
        for (GroupEntity albumEntity : snapshot) {
            if (albumEntity.getBucketName().equals(bucketName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * True for one of the listed album ids or, whatever the id, for an album whose path equals one
     * of five static folder paths ignoring case. The album path must be non-null once no id
     * matches.
     */
    public static boolean isSpecialAlbum(GroupEntity entity) {
        return entity.getAlbumId() == 17 || entity.getAlbumId() == 3 || entity.getAlbumId() == 7
                || entity.getAlbumId() == 6 || entity.getAlbumId() == 2 || entity.getAlbumId() == 4
                || entity.getAlbumId() == 1 || entity.getAlbumId() == 5 || entity.getAlbumId() == 8
                || entity.getAlbumId() == 15 || entity.getAlbumId() == 12
                || entity.getAlbumPath().equalsIgnoreCase(cameraPath)
                || entity.getAlbumPath().equalsIgnoreCase(collagesPath)
                || entity.getAlbumPath().equalsIgnoreCase(downloadsPath)
                || entity.getAlbumPath().equalsIgnoreCase(screenshotsPath)
                || entity.getAlbumPath().equalsIgnoreCase(screenshotsPicturesPath);
    }

    /**
     * Unlike isSpecialAlbum, this compares bucket ids against those DataManager holds, so an album
     * counts by its bucket even when its path string differs; album id 17 counts in both.
     */
    public static boolean isSpecialBucket(GroupEntity entity) {
        int bucketId = entity.getBucketId();
        return entity.getAlbumId() == 17
                || bucketId == DataManager.cameraBucketId
                || bucketId == DataManager.collagesBucketId
                || bucketId == DataManager.downloadsBucketId
                || bucketId == DataManager.screenshotsBucketId
                || bucketId == DataManager.picturesScreenshotsBucketId;
    }

    /**
     * Takes the largest stored story id, lifts it to CUSTOM_MIN_ID if lower, then adds one, so
     * every id returned here lies above CUSTOM_MIN_ID. A largest id below the minimum gives
     * CUSTOM_MIN_ID + 1; a largest id of CUSTOM_MIN_ID + 20 gives CUSTOM_MIN_ID + 21. The new id
     * is written through updateStoryId before it is returned, so each call uses up an id.
     */
    public static int allocateStoryId(Story story) {
        int storyId = DataManager.getInstance().getMaxStoryId();
        int minId = StoryTypes.CUSTOM_MIN_ID;
        if (storyId < minId) {
            storyId = minId;
        }
        storyId++;
        DataManager.getInstance().updateStoryId(story, storyId);
        return storyId;
    }

    /**
     * A stored cover whose file is gone is replaced by the latest image for the filter.
     * Orientation and cover time are copied onto the entity only when the chosen file exists and
     * DataManager has an image at that path. The returned path may still be empty or point to a
     * missing file.
     */
    public static String getAlbumCoverPath(GroupEntity entity, int filter) {
        String path = DataManager.getInstance().getCoverPath(entity);
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            path = DataManager.getInstance().getLatestImagePath(entity, filter);
        }
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            ImageEntity image = DataManager.getInstance().getImageByPath(path);
            if (image != null) {
                entity.setOrientation(image.getOrientation());
                entity.setCoverLastModify(image.getLastModify());
            }
        }
        return path;
    }

    /**
     * Whichever order the story stores its times in, start receives the later one and end the
     * earlier. Day and year texts come from resource patterns and the month text from
     * DateUtils.formatDate. Only day texts and month texts are compared, never years, and both
     * years go into every format. Equal day and month texts pick storyRangeSingle, equal day texts
     * with different months pick storyRangeShort, and differing day texts pick storyRangeLong.
     */
    public static String formatStoryDateRange(Story story) {
        long start = 0;
        long end = 0;
        if (story.getStartTime() > story.getEndTime()) {
            start = story.getStartTime();
            end = story.getEndTime();
        } else {
            start = story.getEndTime();
            end = story.getStartTime();
        }
        SimpleDateFormat sdfMonthDay = new SimpleDateFormat(ApplicationHelper.getInstance().getContext().getString(StringIds.patternDay), Locale.getDefault());
        SimpleDateFormat sdfYear = new SimpleDateFormat(ApplicationHelper.getInstance().getContext().getString(StringIds.patternYear), Locale.getDefault());
        String startDay = sdfMonthDay.format(start);
        String endDay = sdfMonthDay.format(end);
        String startMonth = DateUtils.formatDate(start);
        String endMonth = DateUtils.formatDate(end);
        String startYear = sdfYear.format(start);
        String endYear = sdfYear.format(end);
        // If patternDay formats just the day of month, 3 March and 3 April compare equal here and
        // take the short form with both months.
        if (startDay.equals(endDay)) {
            if (startMonth.equals(endMonth)) {
                return ApplicationHelper.getInstance().getContext().getString(StringIds.storyRangeSingle, endYear, startYear, startMonth, startDay);
            } else {
                return ApplicationHelper.getInstance().getContext().getString(StringIds.storyRangeShort, endYear, endMonth, startYear, startMonth, startDay);
            }
        } else {
            return ApplicationHelper.getInstance().getContext().getString(StringIds.storyRangeLong, endYear, endMonth, endDay, startYear, startMonth, startDay);
        }
    }

    /**
     * Makes the same choice as formatStoryDateRange, but keeps the stored order, so start is the
     * entity's start time, and it has no year part. Differing day texts give dateRangeLong with
     * both month and day pairs. Equal day texts with different months give dateRangeShort, where
     * the two months share one day text.
     */
    public static String formatDateRange(GroupEntity entity) {
        long start = entity.getStartTime();
        long end = entity.getEndTime();
        SimpleDateFormat sdfMonthDay = new SimpleDateFormat(ApplicationHelper.getInstance().getContext().getString(StringIds.patternDay), Locale.getDefault());
        String startDay = sdfMonthDay.format(start);
        String endDay = sdfMonthDay.format(end);
        String startMonth = DateUtils.formatDate(start);
        String endMonth = DateUtils.formatDate(end);
        if (startDay.equals(endDay)) {
            if (startMonth.equals(endMonth)) {
                return ApplicationHelper.getInstance().getContext().getString(StringIds.dateRangeSingle, startMonth, startDay);
            } else {
                return ApplicationHelper.getInstance().getContext().getString(StringIds.dateRangeShort, startMonth, endMonth, startDay);
            }
        } else {
            return ApplicationHelper.getInstance().getContext().getString(StringIds.dateRangeLong, startMonth, startDay, endMonth, endDay);
        }
    }

    /**
     * True as soon as one image has an empty or null note; an empty list gives false.
     */
    public static boolean hasUnnamedImage(List<ImageEntity> images) {
        for (ImageEntity imageEntity : images) {
            if (TextUtils.isEmpty(imageEntity.getNote())) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty list counts as all pinned and gives true.
     */
    public static boolean allPinned(List<GroupEntity> items) {
        for (GroupEntity groupEntity : items) {
            if (!groupEntity.isPin())
                return false;

        }
        return true;
    }

    /**
     * Unlike allPinned, a null or empty list gives false here; otherwise the result is true only
     * when no image reports isVideo.
     */
    public static boolean hasNoVideos(List<ImageEntity> images) {
        if (images == null || images.isEmpty()) {
            return false;
        }
        for (ImageEntity image : images) {
            if (image.isVideo()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The unsynchronized read skips the lock once the instance exists. The second check inside the
     * lock stops two threads that both saw null from building two instances.
     */
    public static AlbumHelper getInstance() {
        if (instance == null) {
            synchronized (AlbumHelper.class) {
                if (instance == null) {
                    instance = new AlbumHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the comma-joined search history setting and splits it. Empty pieces are dropped, so
     * the stored text "a,,b," gives [a, b] and an empty setting gives an empty list.
     */
    public List getStoredPaths() {
        List<String> searchPaths = new ArrayList<>();
        String entry = AppSettings.getInstance().getSearchHistory();
        if (!TextUtils.isEmpty(entry)) {
            String[] paths = entry.split(",");
            for (String historyPath : paths) {
                if (!TextUtils.isEmpty(historyPath)) {
                    searchPaths.add(historyPath);
                }
            }
        }
        return searchPaths;
    }

    /**
     * Writes every entry followed by a comma, so [a, b] becomes "a,b,", into the same setting
     * getStoredPaths reads; an empty list stores an empty string.
     */
    public void saveExcludedPaths(List<String> paths) {
        StringBuilder sb = new StringBuilder();
        for (String path : paths) {
            sb.append(path).append(",");
        }
        String entry = sb.toString();
        AppSettings.getInstance().setSearchHistory(entry);
    }

    /**
     * The order of the three calls matters. addSearchKeysByDate stops on the total size of
     * searchKeys, so running it first on the empty list lets it add up to three keys.
     * addAddressKeys sorts the caller's entities list in place by address.
     */
    public List buildSearchKeys(List<ImageEntity> entities) {
        List<SearchKeyEntity> searchKeys = new ArrayList<>();
        addSearchKeysByDate(entities, searchKeys);
        addAddressKeys(entities, searchKeys);
        addSearchKeysByType(entities, searchKeys);
        return searchKeys;
    }

    /**
     * Runs of consecutive entities whose dates format to the same text become one group. The list
     * is not sorted first, so one date text split by another yields two groups and may give two
     * keys with the same title. Groups are ordered largest first, and each type-1 key carries the
     * group title as both text and value.
     */
    private static void addSearchKeysByDate(List<ImageEntity> entities, List<SearchKeyEntity> searchKeys) {
        List<ImageGroupEntity> groups = new ArrayList<>();
        DateFormatHelper formatter = new DateFormatHelper(ApplicationHelper.getInstance().getContext());
        ImageGroupEntity activeGroup = null;
        String previousDateGroup = null;
        for (ImageEntity item : entities) {
            String dateGroup = formatter.formatSearchDate(item.getDateTaken());
            if (activeGroup == null || !dateGroup.equals(previousDateGroup)) {
                activeGroup = new ImageGroupEntity();
                groups.add(activeGroup);
                previousDateGroup = dateGroup;
            }
            activeGroup.setTitle(dateGroup);
            activeGroup.getImages().add(item);
        }
        Collections.sort(groups, (o1, o2) -> Integer.compare(o2.getImages().size(), o1.getImages().size()));
        for (ImageGroupEntity group : groups) {
            // Stops at three keys in searchKeys overall, not at three keys added by this method.
            if (searchKeys.size() >= 3)
                break;
            SearchKeyEntity sKey = new SearchKeyEntity(1, group.getTitle());
            sKey.setValue(group.getTitle());
            searchKeys.add(sKey);
        }
    }

    private static void addAddressKeys(List<ImageEntity> entities, List<SearchKeyEntity> keys) {
        // Sorts the caller's list in place by address, so every entity needs a non-null address;
        // fillImageEntity sets "unknow_address" by default. After the sort each distinct address
        // forms exactly one group.
        Collections.sort(entities, (first, second) -> first.getAddress().compareTo(second.getAddress()));
        List<ImageGroupEntity> groups = new ArrayList<>();
        ImageGroupEntity activeGroup = null;
        String previousAddress = null;
        for (ImageEntity item : entities) {
            String address = item.getAddress();
            if (activeGroup == null || !address.equals(previousAddress)) {
                activeGroup = new ImageGroupEntity();
                groups.add(activeGroup);
                previousAddress = address;
            }
            activeGroup.setTitle(address);
            activeGroup.getImages().add(item);
        }
        Collections.sort(groups, (first, second) -> Integer.compare(second.getImages().size(), first.getImages().size()));
        int count = 0;
        for (ImageGroupEntity group : groups) {
            // Empty addresses and the "unknow_address" default are skipped before the count check,
            // so they never use up one of the three type-2 keys.
            if (group.getTitle().isEmpty() || group.getTitle().equals("unknow_address"))
                continue;
            if (count >= 3)
                break;
            SearchKeyEntity sKey = new SearchKeyEntity(2, group.getTitle());
            sKey.setValue(group.getTitle());
            keys.add(sKey);
            count++;
        }
    }

    private static void addSearchKeysByType(List<ImageEntity> entities, List<SearchKeyEntity> keys) {
        // Each item sets at most one flag, through the first branch that applies: a video sets
        // hasVideo and a non-video sets hasPhoto. Only later items reach the screenshot test, so
        // the first photo counts as a photo even if it lies on a screenshot path. The loop stops
        // once all three kinds are seen.
        boolean hasPhoto = false;
        boolean hasVideo = false;
        boolean hasScreenshot = false;
        int count = 0;
        for (ImageEntity item : entities) {
            if (!hasVideo && item.isVideo()) {
                hasVideo = true;
                count++;
            } else if (!hasPhoto && !item.isVideo()) {
                hasPhoto = true;
                count++;
            } else if (!hasScreenshot && EntityTextHelper.isScreenshotPath(item.getPath())) {
                hasScreenshot = true;
                count++;
            }
            if (count >= 3)
                break;
        }
        // Keys appear only when at least two kinds were seen, so a list of photos alone gives no
        // type key. Photos plus one screenshot give count 2 and add the type-3 and type-5 keys, in
        // the order video, photo, screenshot.
        if (count > 1 && hasVideo) {
            keys.add(new SearchKeyEntity(4, ApplicationHelper.getInstance().getContext().getResources().getString(StringIds.searchVideos)));
        }
        if (count > 1 && hasPhoto) {
            keys.add(new SearchKeyEntity(3, ApplicationHelper.getInstance().getContext().getResources().getString(StringIds.searchPhotos)));
        }
        if (count > 1 && hasScreenshot) {
            keys.add(new SearchKeyEntity(5, ApplicationHelper.getInstance().getContext().getResources().getString(StringIds.searchScreenshots)));
        }
    }

    /**
     * For each album entity, collects its sub-albums and sub-groups from DataManager and orders
     * them the way the top-level lists are ordered. It then sets the entity's count to the number
     * of images across them for sortType and appends cover entries until the cover list holds
     * four. Entries are appended, not replaced, so a second call adds nothing once the list is
     * full. Membership in excluded uses GroupEntity's equals and hashCode.
     */
    public void fillCoverAlbums(List albums, Set excluded, int sortType) {
        int sort = AppSettings.getInstance().getAlbumSortType();
        boolean reverse = AppSettings.getInstance().isMainAlbumSortReverse();
        for (GroupEntity albumEntity : (List<GroupEntity>) albums) {
            List groups = new ArrayList();
            List children = DataManager.getInstance().getSubGroups(albumEntity);
            List mediaList = DataManager.getInstance().getSubAlbums(albumEntity);
            // Removes sub-albums not found in excluded; entries that are not albums stay.
            CollectionUtils.removeIf(mediaList, item -> ((GroupEntity) item).isAlbum() && !excluded.contains(item));
            // For every sort type but 4 the two lists are ordered separately, so sub-albums stay
            // ahead of sub-groups. With 4 they are merged first and ordered together by their sort
            // field, which sortGroups never reverses.
            if (sort != 4) {
                sortGroups(mediaList, sort, reverse);
                sortGroups(children, sort, reverse);
                groups.addAll(mediaList);
                groups.addAll(children);
            } else {
                groups.addAll(mediaList);
                groups.addAll(children);
                sortGroups(groups, sort, reverse);
            }
            movePinnedToTop(groups);
            int size = DataManager.getInstance().getImagesInGroups(groups, sortType).size();
            albumEntity.setCount(size);
            List<GroupEntity> coverAlbums = albumEntity.getCoverAlbumList();
            for (GroupEntity groupEntity : (List<GroupEntity>) groups) {
                // Continues rather than breaking, so the rest of the loop runs but adds nothing
                // once four covers exist.
                if (coverAlbums.size() >= 4) {
                    continue;
                }

                GroupEntity matchedAlbum = findMatchingAlbum(groupEntity, excluded);
                if (matchedAlbum == null) {
                    // An empty GroupEntity fills the slot when no match exists, so the cover list
                    // gets one entry per entry checked, up to four.
                    matchedAlbum = new GroupEntity();
                }
                coverAlbums.add(matchedAlbum);
            }
        }
    }

    /**
     * Depth-first search. A group returns the first match found among its children in
     * DataManager's order. An album returns the first entry of excluded whose album path equals
     * its own, compared case-sensitively. Anything else, or no match, gives null.
     */
    public GroupEntity findMatchingAlbum(GroupEntity groupEntity, Set excluded) {
        if (groupEntity.isGroup()) {
            List groups = DataManager.getInstance().getChildren(groupEntity);
            for (GroupEntity childGroup : (List<GroupEntity>) groups) {
                GroupEntity childAlbum = findMatchingAlbum(childGroup, excluded);
                if (childAlbum != null)
                    return childAlbum;

            }
        } else if (groupEntity.isAlbum()) {
            for (GroupEntity album : (Set<GroupEntity>) excluded) {
                if (groupEntity.getAlbumPath().equals(album.getAlbumPath()))
                    return album;

            }
        }
        return null;
    }

    /**
     * A null excluded set returns the sub-groups without counts or cover lists filled.
     */
    public List getGroupsWithCovers(GroupEntity parentGroup, Set excluded, int sortType) {
        List groups = DataManager.getInstance().getSubGroups(parentGroup);
        if (excluded != null) {
            fillCoverAlbums(groups, excluded, sortType);
        }
        return groups;
    }

    /**
     * Pre-order walk: each entity is followed by all its descendants before the next top-level
     * entity. Children of a top-level entity are fetched whether or not it is a group, while
     * addChildGroups only recurses into children that are groups.
     */
    public List flattenGroupTree(List entities) {
        List flat = new ArrayList<>();
        for (GroupEntity entity : (List<GroupEntity>) entities) {
            flat.add(entity);
            addChildGroups(flat, entity);
        }
        return flat;
    }

    private void addChildGroups(List target, GroupEntity parent) {
        List children = DataManager.getInstance().getChildren(parent);
        for (GroupEntity child : (List<GroupEntity>) children) {
            target.add(child);
            if (child.isGroup()) {
                addChildGroups(target, child);
            }
        }
    }

    /**
     * Makes sure the shared albums list exists and has covers, then returns the albums whose
     * bucket name contains every key text, compared in lower case. Covers are filled only when the
     * first album's cover list is empty, so a filled first entry is taken to mean the whole list
     * is filled. With no keys every album matches.
     */
    public static List searchAlbums(Context context, List keys) {
        List results = new ArrayList();
        List phs = getAlbumsWithDefaults(context, AppConfig.filterAll);
        if (albums == null || albums.isEmpty()) {
            albums = DataManager.getInstance().getAllGroups();
        }
        if (!albums.isEmpty()) {
            GroupEntity first = (GroupEntity) albums.get(0);
            if (first.getCoverAlbumList().isEmpty()) {
                AlbumHelper.getInstance().fillCoverAlbums(AlbumHelper.albums, new HashSet(phs), AppConfig.filterAll);
            }
        }
        List keywords = new ArrayList();
        Iterator keyIterator = keys.iterator();
        while (keyIterator.hasNext()) {
            SearchKeyEntity keyEntity = (SearchKeyEntity) keyIterator.next();
            keywords.add(keyEntity.getText().toLowerCase());
        }
        // An album matches when its name contains every keyword.
        Iterator albumIterator = albums.iterator();
        // The outer loop body runs once. Inside it, continue nextAlbum moves on after a full
        // match, and the first keyword missing from the name ends the do-while, dropping the
        // album.
        while (true) {
            nextAlbum:
            while (albumIterator.hasNext()) {
                GroupEntity album = (GroupEntity) albumIterator.next();
                Iterator wordIterator = keywords.iterator();
                String word;
                do {
                    if (!wordIterator.hasNext()) {
                        results.add(album);
                        continue nextAlbum;
                    }
                    word = (String) wordIterator.next();
                } while (album.getBucketName().toLowerCase().contains(word));
            }
            return results;
        }
    }

    public static List getMainAlbums(Context context) {
        return getFilteredAlbums(context);
    }

    /**
     * Takes DataManager's album list for the true argument, overlays stored settings, orders it by
     * the main album sort and puts pinned albums first; no built-in albums are added.
     */
    public static List getAlbumsWithPhotos(Context context) {
        List albums = DataManager.getInstance().getAlbumList(true);
        mergeAlbumInfo(albums);
        sortGroups(albums, AppSettings.getInstance().getAlbumSortType(), AppSettings.getInstance().isMainAlbumSortReverse());
        movePinnedToTop(albums);
        return albums;
    }

    /**
     * Returns the direct children of the given group: sub-groups with covers filled, then albums,
     * unless sort type 4 merges and orders them together. Entries whose parent id is not this
     * group's id are dropped, as are albums with ids 6, 3, 2 and 15. The excluded set is built
     * from every album, so cover lookup may find albums this filter later drops.
     */
    public static List getAlbumDetailImages(Context context, GroupEntity album, int filter) {
        int sort = AppSettings.getInstance().getAlbumSortType();
        boolean reverse = AppSettings.getInstance().isMainAlbumSortReverse();
        List albums = new ArrayList();
        List phs = getAlbumsWithDefaults(context, filter);
        Set excluded = new HashSet(phs);
        List children = AlbumHelper.getInstance().getGroupsWithCovers(album, excluded, filter);
        if (sort != 4) {
            sortGroups(phs, sort, reverse);
            sortGroups(children, sort, reverse);
            albums.addAll(children);
            albums.addAll(phs);
        } else {
            albums.addAll(children);
            albums.addAll(phs);
            sortGroups(albums, sort, reverse);
        }
        CollectionUtils.removeIf(albums, item -> {
            GroupEntity group = (GroupEntity) item;
            int id = group.getAlbumId();
            return group.getParentId() != album.getGroupId() || id == 6
                    || id == 3
                    || id == 2
                    || id == 15;
        });
        movePinnedToTop(albums);
        return albums;
    }

    /**
     * Does what getAlbumDetailImages does, but puts the albums ahead of the sub-groups and reuses
     * the list from getAlbumsWithDefaults as the result.
     */
    public static List getGroupContents(Context context, GroupEntity group, int filter) {
        int sort = AppSettings.getInstance().getAlbumSortType();
        boolean reverse = AppSettings.getInstance().isMainAlbumSortReverse();
        List phs = getAlbumsWithDefaults(context, filter);
        Set excluded = new HashSet(phs);
        List children = AlbumHelper.getInstance().getGroupsWithCovers(group, excluded, filter);
        if (sort != 4) {
            sortGroups(phs, sort, reverse);
            sortGroups(children, sort, reverse);
            phs.addAll(children);
        } else {
            phs.addAll(children);
            sortGroups(phs, sort, reverse);
        }
        CollectionUtils.removeIf(phs, item -> {
            GroupEntity filtered = (GroupEntity) item;
            int id = filtered.getAlbumId();
            return filtered.getParentId() != group.getGroupId() || id == 6
                    || id == 3
                    || id == 2
                    || id == 15;
        });
        movePinnedToTop(phs);
        return phs;
    }

    /**
     * Collects the images of each group header in list order. Plain images in the list are
     * skipped, and a null list gives an empty one.
     */
    public static List flattenGroupTreeImages(List source) {
        List flat = new ArrayList();
        if (source != null) {
            for (int i = 0; i < source.size(); i++) {
                if (((BaseImageEntity) source.get(i)).isGroup()) {
                    flat.addAll(((ImageGroupEntity) source.get(i)).getImages());
                }
            }
        }
        return flat;
    }

    /**
     * Stable partition: pinned entries move to the front ordered by pin time, latest first, while
     * unpinned ones keep their order. [A, P1 (pin 5), B, P2 (pin 9)] becomes [P2, P1, A, B].
     * removeAll matches by GroupEntity equality.
     */
    private static void movePinnedToTop(List<GroupEntity> source) {
        List<GroupEntity> pinned = new ArrayList<>();
        for (GroupEntity groupEntity : source) {
            if (groupEntity.isPin()) {
                pinned.add(groupEntity);
            }
        }
        if (!pinned.isEmpty()) {
            source.removeAll(pinned);
            Collections.sort(pinned, (left, right) -> Long.compare(right.getPinTime(), left.getPinTime()));
        }

        if (!pinned.isEmpty()) {
            source.addAll(0, pinned);
        }
    }

    /**
     * Each two-pass sort relies on Collections.sort being stable. Ordering by bucket id first
     * makes it the tie-breaker, so two albums with equal count stay in bucket id order. Sort 4
     * overlays stored settings and orders by the sort field without reversal. Any other value
     * keeps DataManager's order, which the reverse setting can still flip.
     */
    public static List getOrderedAlbums() {
        List<GroupEntity> albums = DataManager.getInstance().getExtraAlbums();
        int sort = AppSettings.getInstance().getOtherAlbumSortType();
        if (sort == 2) {
            Collections.sort(albums, (left, right) -> Integer.valueOf(left.getBucketId()).compareTo(Integer.valueOf(right.getBucketId())));
            Collections.sort(albums, (left, right) -> left.getCount() - right.getCount());
        } else if (sort == 7) {
            Collections.sort(albums, (left, right) -> Integer.valueOf(left.getBucketId()).compareTo(Integer.valueOf(right.getBucketId())));
            Collections.sort(albums, (left, right) -> Long.compare(left.getLastModify(), right.getLastModify()));
        } else if (sort == 3) {
            Collections.sort(albums, (left, right) -> Integer.valueOf(left.getBucketId()).compareTo(Integer.valueOf(right.getBucketId())));
            Collections.sort(albums, (left, right) -> Long.compare(left.getDateTaken(), right.getDateTaken()));
        } else if (sort == 4) {
            mergeAlbumInfo(albums);
            Collections.sort(albums, (left, right) -> Long.compare(left.getSort(), right.getSort()));
        }
        if (AppSettings.getInstance().isOtherAlbumSortReverse() && sort != 4) {
            Collections.reverse(albums);
        }
        return albums;
    }

    /**
     * Excludes the story with the same story id, shuffles the rest and returns at most three, so
     * the pick changes from call to call; fewer than three others gives all of them.
     */
    public static List getRelatedStories(Story story) {
        List stories = mergeStories();
        CollectionUtils.removeIf(stories, candidate -> ((Story) candidate).getStoryId() == story.getStoryId());
        Collections.shuffle(stories);
        List selected = new ArrayList();
        for (Story candidate : (List<Story>) stories) {
            selected.add(candidate);
            if (selected.size() >= 3) {
                break;
            }
        }
        return selected;
    }

    /**
     * Builds stories from images, overlays saved edits for matching ids, fills missing titles and
     * time texts, and orders the result newest first by last-modified time. Saved text fields
     * replace only when non-empty, the source id only when positive, and the cover only when its
     * file exists. The hide flag and pin time are always copied from the saved entry.
     */
    public static List mergeStories() {
        List<Story> stories = getStories();
        List<Story> stored = DataManager.getInstance().getSavedStories();
        for (Story item1 : stories) {
            for (Story item2 : stored) {
                if (item1.getStoryId() == item2.getStoryId()) {
                    if (!TextUtils.isEmpty(item2.getBucketName())) {
                        item1.setBucketName(item2.getBucketName());
                    }
                    if (item2.getSourceStoryId() > 0) {
                        item1.setSourceStoryId(item2.getSourceStoryId());
                    }
                    if (!TextUtils.isEmpty(item2.getStoryAddress())) {
                        item1.setStoryAddress(item2.getStoryAddress());
                    }
                    // Both times are replaced when either saved time is non-negative, so a saved
                    // pair of -1 and 500 sets the start to -1.
                    if (item2.getStartTime() >= 0L || item2.getEndTime() >= 0L) {
                        item1.setStartTime(item2.getStartTime());
                        item1.setEndTime(item2.getEndTime());
                    }
                    if (!TextUtils.isEmpty(item2.getMusicPath())) {
                        item1.setMusicPath(item2.getMusicPath());
                    }
                    if (!TextUtils.isEmpty(item2.getDescription())) {
                        item1.setDescription(item2.getDescription());
                    }
                    if (!TextUtils.isEmpty(item2.getCoverPath()) && new File(item2.getCoverPath()).exists()) {
                        item1.setPath(item2.getCoverPath());
                        item1.setCoverPath(item2.getCoverPath());
                    }
                    item1.setHide(item2.isHide());
                    item1.setPinTime(item2.getPinTime());
                }
            }
        }

        DateFormatHelper formatter = new DateFormatHelper(ApplicationHelper.getInstance().getContext());
        // Fills in the title and time text of each story according to its id range.
        for (Story item : stories) {
            // getStories sets lastModify to the date taken of the first image in the story's run.
            long lastModify = item.getLastModify();
            if (lastModify <= 0L) {
                lastModify = item.getLastModify();
            }
            // Each branch below sets a title only when the story still has no name, so saved names
            // survive, then sets a time text and continues. Branches test both the story id and
            // the source story id, and the first one that matches wins. Only the city branch looks
            // at the story id alone.
            String cloneName = item.getBucketName();
            int stage = item.getStoryId();
            int stageB = item.getSourceStoryId();
            if (stage == StoryTypes.ON_THIS_DAY || stageB == StoryTypes.ON_THIS_DAY) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyDateTitle, DateUtils.formatFullDate(lastModify)));
                }
                item.setStoryTime(formatter.formatDate(lastModify));
                continue;
            }
            if (stage == StoryTypes.THIS_MONTH || stageB == StoryTypes.THIS_MONTH) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyThisMonth, DateUtils.formatDate(lastModify)));
                }
                item.setStoryTime(DateUtils.format(lastModify, ApplicationHelper.getInstance().getContext().getString(StringIds.patternStoryDate)));
                continue;
            }
            // Within the season range the named seasons are checked before SEASON_MAX. An id in
            // range that matches none of them gets a date title instead.
            if (StoryTypes.SEASON_MIN <= stage && stage <= StoryTypes.SEASON_MAX
                    || StoryTypes.SEASON_MIN <= stageB && stageB <= StoryTypes.SEASON_MAX) {
                if (TextUtils.isEmpty(cloneName)) {
                    if (stage == StoryTypes.SPRING || stageB == StoryTypes.SPRING) {
                        item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storySpring));
                    } else if (stage == StoryTypes.SUMMER || stageB == StoryTypes.SUMMER) {
                        item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storySummer));
                    } else if (stage == StoryTypes.AUTUMN || stageB == StoryTypes.AUTUMN) {
                        item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyAutumn));
                    } else if (stage == StoryTypes.WINTER || stageB == StoryTypes.WINTER) {
                        item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyWinter));
                    } else if (stage == StoryTypes.SEASON_MAX || stageB == StoryTypes.SEASON_MAX) {
                        item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyLastSeason));
                    } else {
                        item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyDateTitle, DateUtils.formatDate(lastModify)));
                    }
                }
                item.setStoryTime(DateUtils.format(lastModify, ApplicationHelper.getInstance().getContext().getString(StringIds.patternStoryDate)));
                continue;
            }
            if (StoryTypes.LOCATION_MIN <= stage && stage <= StoryTypes.LOCATION_MAX
                    || StoryTypes.LOCATION_MIN <= stageB && stageB <= StoryTypes.LOCATION_MAX) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(item.getStoryAddress());
                }
                item.setStoryTime(DateUtils.format(lastModify, ApplicationHelper.getInstance().getContext().getString(StringIds.patternStoryMonth)));
                continue;
            }
            if (StoryTypes.DAY_MIN <= stage && stage <= StoryTypes.DAY_MAX
                    || StoryTypes.DAY_MIN <= stageB && stageB <= StoryTypes.DAY_MAX) {
                if (TextUtils.isEmpty(cloneName)) {
                    String finalDateStr = DateUtils.format(lastModify, ApplicationHelper.getInstance().getContext().getString(StringIds.patternStoryMonth));
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyDayTitle, finalDateStr));
                }
                item.setStoryTime("");
                continue;
            }
            if (StoryTypes.MONTH_MIN <= stage && stage <= StoryTypes.MONTH_MAX
                    || StoryTypes.MONTH_MIN <= stageB && stageB <= StoryTypes.MONTH_MAX) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyMonthTitle, DateUtils.formatDate(lastModify)));
                }
                item.setStoryTime(DateUtils.formatShortDate(lastModify));
                continue;
            }
            // A festival id that matches none of the listed cases keeps an empty name.
            if (StoryTypes.FESTIVAL_MIN <= stage && stage <= StoryTypes.FESTIVAL_MAX
                    || StoryTypes.FESTIVAL_MIN <= stageB && stageB <= StoryTypes.FESTIVAL_MAX) {
                if (TextUtils.isEmpty(cloneName)) {
                    if (StoryTypes.FESTIVAL_MIN == stage || StoryTypes.FESTIVAL_MIN == stageB) {
                        item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyFirstFestival));
                    } else if (stage == StoryTypes.NEW_YEAR || stageB == StoryTypes.NEW_YEAR) {
                        item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyNewYear));
                    } else if (stage == StoryTypes.SPRING_FESTIVAL || stageB == StoryTypes.SPRING_FESTIVAL) {
                        item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storySpringFestival));
                    } else if (stage == StoryTypes.VALENTINE || stageB == StoryTypes.VALENTINE) {
                        item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyValentine));
                    } else if (stage == StoryTypes.FESTIVAL_MAX || stageB == StoryTypes.FESTIVAL_MAX) {
                        item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyLastFestival));
                    }
                }
                item.setStoryTime("");
                continue;
            }
            if (stage == StoryTypes.RECENT || stageB == StoryTypes.RECENT) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyRecent));
                }
                item.setStoryTime(DateUtils.formatShortDate(lastModify));
                continue;
            }
            if (stage == StoryTypes.WEEKEND || stageB == StoryTypes.WEEKEND) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyWeekend));
                }
                long start = item.getStartTime();
                long end = item.getEndTime();
                // For a span, equal day texts show one date and differing ones show "start-end"
                // through formatEndDate. Equal start and end times fall back to the short date of
                // lastModify.
                if (start != end) {
                    if (formatter.formatDate(start).equals(formatter.formatDate(end))) {
                        item.setStoryTime(formatter.formatDate(start));
                        continue;
                    }
                    item.setStoryTime(formatter.formatDate(start) + "-" + formatter.formatEndDate(end));
                    continue;
                }
                item.setStoryTime(DateUtils.formatShortDate(lastModify));
                continue;
            }
            if (stage == StoryTypes.TRIP || stageB == StoryTypes.TRIP) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyTrip));
                }
                long start = item.getStartTime();
                long end = item.getEndTime();
                if (start != end) {
                    if (formatter.formatDate(start).equals(formatter.formatDate(end))) {
                        item.setStoryTime(formatter.formatDate(start));
                        continue;
                    }
                    item.setStoryTime(formatter.formatDate(start) + "-" + formatter.formatEndDate(end));
                    continue;
                }
                item.setStoryTime(DateUtils.formatShortDate(lastModify));
                continue;
            }
            if (stage == StoryTypes.PORTRAIT || stageB == StoryTypes.PORTRAIT) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyPortrait));
                }
                item.setStoryTime("");
                continue;
            }
            if (stage == StoryTypes.FOOD || stageB == StoryTypes.FOOD) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyFood));
                }
                item.setStoryTime("");
                continue;
            }
            if (stage == StoryTypes.PET || stageB == StoryTypes.PET) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyPet));
                }
                item.setStoryTime("");
                continue;
            }
            if (stage == StoryTypes.NATURE || stageB == StoryTypes.NATURE) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyNature));
                }
                item.setStoryTime("");
                continue;
            }
            if (stage == StoryTypes.SELFIE || stageB == StoryTypes.SELFIE) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storySelfie));
                }
                item.setStoryTime("");
                continue;
            }
            if (stage == StoryTypes.NIGHT || stageB == StoryTypes.NIGHT) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyNight));
                }
                item.setStoryTime(formatter.formatDayLabel(lastModify));
                continue;
            }
            if (stage == StoryTypes.VIDEO || stageB == StoryTypes.VIDEO) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyVideo));
                }
                item.setStoryTime(formatter.formatDayLabel(lastModify));
                continue;
            }
            if (StoryTypes.PEOPLE_MIN <= stage && stage <= StoryTypes.PEOPLE_MAX
                    || StoryTypes.PEOPLE_MIN <= stageB && stageB <= StoryTypes.PEOPLE_MAX) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyPeople));
                }
                item.setStoryTime(formatter.formatDate(lastModify));
                continue;
            }
            if (StoryTypes.EVENT_MIN <= stage && stage <= StoryTypes.EVENT_MAX
                    || StoryTypes.EVENT_MIN <= stageB && stageB <= StoryTypes.EVENT_MAX) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyEvent));
                }
                item.setStoryTime(formatter.formatDate(lastModify));
                continue;
            }
            if (StoryTypes.CITY_MIN <= stage && stage <= StoryTypes.CITY_MAX) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyCity, item.getStoryAddress()));
                }
                item.setStoryTime(DateUtils.formatShortDate(lastModify));
                continue;
            }
            // Travel and visit stories use formatStoryDateRange, whose text includes years, while
            // place stories use formatDateRange without years.
            if (stage >= StoryTypes.TRAVEL_MIN && stage <= StoryTypes.TRAVEL_MAX
                    || stageB >= StoryTypes.TRAVEL_MIN && stageB <= StoryTypes.TRAVEL_MAX) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(item.getStoryAddress());
                }
                item.setStoryTime(formatStoryDateRange(item));
                continue;
            }
            if (StoryTypes.PLACE_MIN <= stage && stage <= StoryTypes.PLACE_MAX
                    || StoryTypes.PLACE_MIN <= stageB && stageB <= StoryTypes.PLACE_MAX) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(item.getStoryAddress());
                }
                item.setStoryTime(formatDateRange(item));
                continue;
            }
            if (stage >= StoryTypes.VISIT_MIN && stage <= StoryTypes.VISIT_MAX
                    || stageB >= StoryTypes.VISIT_MIN && stageB <= StoryTypes.VISIT_MAX) {
                if (TextUtils.isEmpty(cloneName)) {
                    item.setBucketName(ApplicationHelper.getInstance().getContext().getString(StringIds.storyVisit, item.getStoryAddress()));
                }
                item.setStoryTime(formatStoryDateRange(item));
                continue;
            }
            // Ids that match no branch get the formatted date as their title.
            if (TextUtils.isEmpty(cloneName)) {
                item.setBucketName(DateUtils.formatDate(lastModify));
            }
            item.setStoryTime(DateUtils.format(lastModify, ApplicationHelper.getInstance().getContext().getString(StringIds.patternStoryDate)));
        }

        Collections.sort(stories, (o1, o2) -> Long.compare(o2.getLastModify(), o1.getLastModify()));
        return stories;
    }

    /**
     * Cuts story images, in DataManager's order, into runs of equal story id; each run becomes one
     * Story with album id 16. Orientation, lastModify, end time and tag come from the run's first
     * image, while path, cover and start time come from its last. The address is the first
     * non-empty one found. Because id stays 0 while the image story id is 0, every image with
     * story id 0 starts a story of its own.
     */
    public static List getStories() {
        List source = DataManager.getInstance().getStoryImages();
        List stories = new ArrayList();
        int id = 0;
        int count = 0;
        Story story = null;
        for (ImageEntity entity : (List<ImageEntity>) source) {
            String address = entity.getAddress();
            // The first image always enters this branch because id starts at 0, so story is never
            // null below.
            if (id == 0 || id != entity.getStoryId()) {
                story = new Story();
                story.setOrientation(entity.getOrientation());
                story.setLastModify(entity.getDateTaken());
                story.setEndTime(entity.getDateTaken());
                story.setStoryId(entity.getStoryId());
                story.setStoryAddress(address);
                story.setAlbumId(16);
                story.setStoryTag(entity.getStoryTag());
                stories.add(story);
                id = entity.getStoryId();
                count = 0;
            }

            count++;
            story.setCount(count);
            story.setPath(entity.getPath());
            story.setCoverPath(entity.getPath());
            story.setStartTime(entity.getDateTaken());
            story.addImage(entity);
            if (TextUtils.isEmpty(story.getStoryAddress()) && !TextUtils.isEmpty(address)) {
                story.setStoryAddress(address);
            }
        }

        return stories;
    }

    /**
     * Besides building the top-level list, this syncs the album list to DataManager and replaces
     * the shared albums field, so later searchAlbums and containsBucketName calls see the fresh
     * list. Sub-groups of a blank parent entity are fetched with covers before the removal below,
     * so covers can come from nested albums the list then drops. Albums with a non-zero parent id
     * or with ids 3, 2 or 15 are removed.
     */
    public static List loadAlbums(Context context, int filter) {
        int sort = AppSettings.getInstance().getAlbumSortType();
        boolean reverse = AppSettings.getInstance().isMainAlbumSortReverse();
        List phs = getAlbumsWithDefaults(context, filter);
        DataManager.getInstance().syncAlbums(phs);
        albums = DataManager.getInstance().getAllGroups();
        Set excluded = new HashSet(phs);
        List children = AlbumHelper.getInstance().getGroupsWithCovers(new GroupEntity(), excluded, filter);
        CollectionUtils.removeIf(phs, item -> {
            GroupEntity _entity = (GroupEntity) item;
            return _entity.getParentId() != 0 || _entity.getAlbumId() == 3
                    || _entity.getAlbumId() == 2
                    || _entity.getAlbumId() == 15;
        });
        if (sort != 4) {
            sortGroups(phs, sort, reverse);
            sortGroups(children, sort, reverse);
            phs.addAll(children);
        } else {
            phs.addAll(children);
            sortGroups(phs, sort, reverse);
        }
        movePinnedToTop(phs);
        return phs;
    }

    /**
     * Points the target album at a new path. The bucket id is the hash of the lower-cased path, so
     * "/a/B" and "/A/b" give the same id. The images are read before renameAlbum, while the target
     * entity still holds its old bucket id and path, and are then passed to updateImagesAlbum,
     * whose result is returned.
     */
    public static List getFolderImages(GroupEntity target, String path, String bucketName) {
        int bucketId = path.toLowerCase().hashCode();
        GroupEntity group = new GroupEntity(0, bucketName, path);
        group.setBucketId(bucketId);
        List images = DataManager.getInstance().getAlbumImages(target, AppConfig.filterAll);
        DataManager.getInstance().renameAlbum(target, group);
        target.setBucketId(bucketId);
        target.setAlbumPath(path);
        return DataManager.getInstance().updateImagesAlbum(images, group);
    }

    /**
     * Returns a flat list where each ImageGroupEntity header is followed by its images, such as
     * [header A, a1, a2, header B, b1]; each image records its group title, its group and its
     * index there. Sort 2 orders by hidden time, latest first, and groups by formatted date. Any
     * other type orders by origin bucket name, with bucket id kept as tie-breaker, and groups by
     * bucket id. The caller's list is sorted in place; null or empty input gives an empty list.
     */
    public static ArrayList groupImages(List images) {
        int sort = AppSettings.getInstance().getPrivateSortType();
        ArrayList result = new ArrayList();
        if (images != null && !images.isEmpty()) {
            ImageGroupEntity current = null;
            if (sort == 2) {
                Collections.sort((List<ImageEntity>) images, (o1, o2) -> Long.compare(o2.getHiddenTime(), o1.getHiddenTime()));
                DateFormatHelper formatter = new DateFormatHelper(ApplicationHelper.getInstance().getContext());
                String previousDate = null;
                for (ImageEntity image : (List<ImageEntity>) images) {
                    String date = formatter.formatGroupDate(image.getHiddenTime());
                    if (current == null || !date.equals(previousDate)) {
                        current = new ImageGroupEntity();
                        current.setTitle(date);
                        result.add(current);
                        previousDate = date;
                    }

                    image.setGroupTitle(date);
                    image.setGroup(current);
                    image.setIndexInGroup(current.getImages().size());
                    current.getImages().add(image);
                    result.add(image);
                }
            } else {
                Collections.sort((List<ImageEntity>) images, (o1, o2) -> Integer.valueOf(o1.getOriginBucketId()).compareTo(Integer.valueOf(o2.getOriginBucketId())));
                Collator collator = Collator.getInstance(Locale.getDefault());
                Collections.sort((List<ImageEntity>) images, (o1, o2) -> {
                    if (TextUtils.isEmpty(o1.getOriginBucketName()) || TextUtils.isEmpty(o2.getOriginBucketName())) {
                        return -1;
                    }
                    return collator.compare(o1.getOriginBucketName(), o2.getOriginBucketName());
                });

                int previousId = 0;
                for (ImageEntity image : (List<ImageEntity>) images) {
                    int id = image.getOriginBucketId();
                    // While previousId is 0 each image opens a new header, so images with origin
                    // bucket id 0 each get their own group.
                    if (current == null || previousId == 0 || id != previousId) {
                        current = new ImageGroupEntity();
                        current.setTitle(image.getOriginBucketName());
                        result.add(current);
                        previousId = id;
                    }

                    image.setGroupTitle(image.getOriginBucketName());
                    image.setGroup(current);
                    image.setIndexInGroup(current.getImages().size());
                    current.getImages().add(image);
                    result.add(image);
                }
            }

            return result;
        }
        return result;
    }

    public static List getGroupImages(GroupEntity group, int filter) {
        return getGroupImagesSorted(group, filter, false);
    }

    /**
     * The group's own sort settings win when its sort type is positive; otherwise the album image
     * sort settings apply. Type 6 shuffles and is never reversed. Type 5 orders by full path and
     * type 1 by file name, both ignoring case, type 2 by size and type 7 by last-modified time,
     * all ascending before the reverse flag.
     */
    public static List getGroupImagesSorted(GroupEntity group, int filter, boolean caretakerPassed) {
        List<ImageEntity> images = DataManager.getInstance().getGroupImages(group, filter, true);
        int sort;
        boolean reverse;
        if (group.getImageSortType() > 0) {
            sort = group.getImageSortType();
            reverse = group.isImageSortDesc();
        } else {
            sort = AppSettings.getInstance().getAlbumImageSortType();
            reverse = AppSettings.getInstance().isAlbumImageSortReverse();
        }

        // Sizes of edited images are taken from the cache before sorting by size.
        if (caretakerPassed && sort == 2) {
            List archives = EditedImageCache.getImages();
            if (!archives.isEmpty()) {
                for (ImageEntity archiveImage : (List<ImageEntity>) archives) {
                    // indexOf relies on ImageEntity equality, so only cached entries equal to an
                    // entry in the list pass their size on.
                    int index = images.indexOf(archiveImage);
                    if (index >= 0) {
                        images.get(index).setSize(archiveImage.getSize());
                    }
                }
            }
        }
        if (sort == 6) {
            Collections.shuffle(images);
        } else {
            int base = sort;
            Collections.sort(images, (o1, o2) -> {
                if (base == 5) {
                    return o1.getPath().compareToIgnoreCase(o2.getPath());
                } else if (base == 1) {
                    return PathUtils.getFileName(o1.getPath()).compareToIgnoreCase(PathUtils.getFileName(o2.getPath()));
                } else if (base == 2) {
                    return Long.compare(o1.getSize(), o2.getSize());
                } else {
                    return base == 7 ? Long.compare(o1.getLastModify(), o2.getLastModify()) : -1;
                }
            });
        }

        if (reverse && sort != 6) {
            Collections.reverse(images);
        }

        return images;
    }

    /**
     * Uses its own numbering: 1 orders by origin bucket name with "Camera" first, 3 by size, 4 by
     * last-modified time and 5 by date taken, while 6 shuffles. Reversal flips every order,
     * including the Camera placement. A null or empty list is left as it is.
     */
    public static void sortImages(List<ImageEntity> images, int sort, boolean reverse) {
        if (images != null && !images.isEmpty()) {
            if (sort == 6) {
                Collections.shuffle(images);
            } else if (sort == 1) {
                Collator collator = Collator.getInstance(Locale.getDefault());
                Collections.sort(images, (o1, o2) -> {
                    if ("Camera".equals(o2.getOriginBucketName())) {
                        return 1;
                    } else {
                        return "Camera".equals(o1.getOriginBucketName()) ? -1 : TextUtils.isEmpty(o1.getOriginBucketName()) || TextUtils.isEmpty(o2.getOriginBucketName()) ? -1 : collator.compare(o1.getOriginBucketName(), o2.getOriginBucketName());
                    }
                });

            } else {
                Collections.sort(images, (o1, o2) -> {
                    if (sort == 3) {
                        return Long.compare(o1.getSize(), o2.getSize());
                    } else if (sort == 4) {
                        return Long.compare(o1.getLastModify(), o2.getLastModify());
                    } else {
                        return sort == 5 ? Long.compare(o1.getDateTaken(), o2.getDateTaken()) : -1;
                    }
                });
            }

            if (reverse && sort != 6) {
                Collections.reverse(images);
            }
        }
    }

    /**
     * Copies one MediaStore row into the entity; the cursor must sit on a row that has every
     * column read here. An empty size falls back to the file length, a non-positive modified date
     * to the file's timestamp, and an empty bucket name to the parent folder name. Date taken
     * falls back to the modified date when it is not positive.
     */
    public static void fillImageEntity(Cursor cursor, ImageEntity item) {
        item.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
        item.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        item.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
        if (item.getSize() == 0L) {
            File file = new File(item.getPath());
            item.setSize(file.length());
        }

        // DATE_MODIFIED holds seconds, so it is scaled to milliseconds here.
        long dateMod = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000L;
        if (dateMod <= 0L) {
            File file = new File(item.getPath());
            dateMod = file.lastModified();
        }
        // Values that are already in milliseconds end up a thousand times too large.
        if (dateMod > 0L && dateMod / 1000000000000L > 1000L) {
            // A correct millisecond time such as 1.7e12 divides to 1 and is kept, while 1.7e15
            // divides to 1700, passes the test and becomes 1.7e12.
            dateMod /= 1000L;
        }

        item.setLastModify(dateMod);
        long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_TAKEN));
        if (dateTaken > 0L && dateTaken / 1000000000000L > 1000L) {
            dateTaken /= 1000L;
        }

        item.setDateTaken(dateTaken > 0L ? dateTaken : dateMod);
        // The default address text that addAddressKeys skips.
        item.setAddress("unknow_address");
        item.setMediaType(cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)));
        item.setBucketId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)));
        String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        if (!TextUtils.isEmpty(bucketName)) {
            item.setBucketName(bucketName);
        } else {
            item.setBucketName(PathUtils.getParentName(item.getPath()));
        }

        item.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)));
        item.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)));
        item.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION)));
    }

    /**
     * Built-in albums come first and DataManager's albums follow. The stored settings overlay can
     * replace the sort positions buildDefaultAlbums assigns.
     */
    public static List getAlbumsWithDefaults(Context context, int filter) {
        List defaultAlbums = buildDefaultAlbums(context, filter);
        List ai = DataManager.getInstance().getAlbums(filter);
        defaultAlbums.addAll(ai);
        mergeAlbumInfo(defaultAlbums);
        return defaultAlbums;
    }

    /**
     * Builds seven built-in albums with fixed ids, loads their counts for the filter, and keeps
     * only those with images, in a fixed order. The Locations album also needs the show-location
     * setting. Each kept album gets album type 2 and a sort position.
     */
    private static List buildDefaultAlbums(Context context, int filter) {
        List defaultAlbums = new ArrayList();
        GroupEntity album1 = new GroupEntity(1, context.getString(StringIds.albumCamera), cameraPath);
        GroupEntity album3 = new GroupEntity(3, context.getString(StringIds.albumVideos), "Videos");
        GroupEntity album7 = new GroupEntity(7, context.getString(StringIds.albumScreenshots), screenshotsPath);
        GroupEntity album5 = new GroupEntity(5, context.getString(StringIds.albumDownloads), downloadsPath);
        GroupEntity album4 = new GroupEntity(4, context.getString(StringIds.albumCollage), collagesPath);
        GroupEntity albumLocations = new GroupEntity(6, context.getString(StringIds.albumLocations), "Locations");
        GroupEntity albumFavorites = new GroupEntity(2, context.getString(StringIds.albumFavorites), "Favorites");

        DataManager.getInstance().loadAlbumInfo(album1, filter);
        DataManager.getInstance().loadAlbumInfo(album3, filter);
        DataManager.getInstance().loadAlbumInfo(album7, filter);
        DataManager.getInstance().loadAlbumInfo(album5, filter);
        DataManager.getInstance().loadAlbumInfo(album4, filter);
        DataManager.getInstance().loadAlbumInfo(albumLocations, filter);
        DataManager.getInstance().loadAlbumInfo(albumFavorites, filter);


        // Tracing the positions: camera gets 0, videos 1, and each later album one more than the
        // last. With only camera and screenshots present, screenshots get 1; with camera absent
        // and videos present, videos still get 1. Favourites take one more than the last position
        // without advancing it.
        int _sort = 0;
        if (album1.getCount() > 0) {
            album1.setAlbumType(2);
            album1.setSort(0);
            defaultAlbums.add(album1);
        }
        if (album3.getCount() > 0) {
            album3.setAlbumType(2);
            album3.setSort(1);
            defaultAlbums.add(album3);
            _sort = 1;
        }
        if (album7.getCount() > 0) {
            ++_sort;
            album7.setAlbumType(2);
            album7.setSort(_sort);
            defaultAlbums.add(album7);
        }
        if (album5.getCount() > 0) {
            ++_sort;
            album5.setAlbumType(2);
            album5.setSort(_sort);
            defaultAlbums.add(album5);
        }
        if (album4.getCount() > 0) {
            ++_sort;
            album4.setAlbumType(2);
            album4.setSort(_sort);
            defaultAlbums.add(album4);
        }
        if (AppSettings.getInstance().isShowLocation() && albumLocations.getCount() > 0) {
            ++_sort;
            albumLocations.setAlbumType(2);
            albumLocations.setSort(_sort);
            defaultAlbums.add(albumLocations);
        }
        if (albumFavorites.getCount() > 0) {
            albumFavorites.setAlbumType(2);
            albumFavorites.setSort(_sort + 1);
            defaultAlbums.add(albumFavorites);
        }

        return defaultAlbums;
    }

    /**
     * Matches entries to stored settings by exact album path. Each match copies its cover, sort
     * fields, pin time, album type, image sort settings, group id and parent id, and a later
     * stored entry with the same path overwrites an earlier one. The parent id copied here is what
     * the parent-id filters of the list builders check. Cover time and orientation come from
     * DataManager's image at the album's path, once a path is set.
     */
    public static void mergeAlbumInfo(List target) {
        List stored = DataManager.getInstance().getAlbumSettings();
        for (GroupEntity albumEntity : (List<GroupEntity>) target) {
            for (GroupEntity storedEntity : (List<GroupEntity>) stored) {
                if (storedEntity.getAlbumPath().equals(albumEntity.getAlbumPath())) {
                    ImageEntity coverImage;
                    if (!TextUtils.isEmpty(storedEntity.getCoverPath()) && FileUtils.fileExists(storedEntity.getCoverPath())) {
                        albumEntity.setPath(storedEntity.getCoverPath());
                        albumEntity.setCoverPath(storedEntity.getCoverPath());
                    }
                    if (!TextUtils.isEmpty(albumEntity.getPath())) {
                        coverImage = DataManager.getInstance().getImageByPath(albumEntity.getPath());
                        if (coverImage != null) {
                            albumEntity.setCoverLastModify(coverImage.getLastModify());
                            albumEntity.setOrientation(coverImage.getOrientation());
                        }
                    }
                    albumEntity.setSort(storedEntity.getSort());
                    albumEntity.setPhotoAlbumSort(storedEntity.getPhotoAlbumSort());
                    albumEntity.setVideoAlbumSort(storedEntity.getVideoAlbumSort());
                    albumEntity.setDefaultSort(storedEntity.getDefaultSort());
                    albumEntity.setPinTime(storedEntity.getPinTime());
                    albumEntity.setAlbumType(storedEntity.getAlbumType());
                    albumEntity.setImageSortType(storedEntity.getImageSortType());
                    albumEntity.setImageSortDesc(storedEntity.isImageSortDesc());
                    albumEntity.setGroupId(storedEntity.getGroupId());
                    albumEntity.setParentId(storedEntity.getParentId());
                }
            }
        }
    }

    /**
     * Empty paths are never recorded, so containsPath never reports such an image as used.
     */
    private static void addPath(Set paths, ImageEntity entity) {
        if (!TextUtils.isEmpty(entity.getPath())) {
            paths.add(entity.getPath());
        }
    }

    private static boolean containsPath(ImageEntity entity, Set paths) {
        return !TextUtils.isEmpty(entity.getPath()) && paths.contains(entity.getPath());
    }

    // Scores an image from 0 to 3; 3 is the best match.
    private static int matchesStory(ImageEntity entity, boolean isBirthday) {
        // The featured flag counts only when isBirthday is true, so with it false the score is 1
        // for a preferred image and 0 otherwise. Featured and preferred together give 3, featured
        // alone gives 2.
        int featured;
        if (isBirthday && entity.isFeatured()) {
            featured = 1;
        } else {
            featured = 0;
        }
        boolean preferred = entity.isPreferred();
        if (featured != 0 && preferred) {
            return 3;
        }
        if (featured != 0) {
            return 2;
        }
        if (preferred) {
            return 1;
        }
        return 0;
    }

    /**
     * Skips null images and those whose path is in usedPaths, and keeps the first image with the
     * highest score not below minScore; a score of 3 returns at once. Scores [1, 2, 2] with
     * minScore 0 pick the first image scoring 2, while minScore 3 accepts only a score-3 image.
     */
    private static ImageEntity pickBestImage(List images, Set usedPaths, boolean featuredOnly, int minScore) {
        ImageEntity best = null;
        if (images != null && !images.isEmpty()) {
            int bestScore = minScore - 1;
            for (ImageEntity image : (List<ImageEntity>) images) {
                if (image != null && !containsPath(image, usedPaths)) {
                    int score = matchesStory(image, featuredOnly);
                    if (score < minScore || score <= bestScore) {
                        continue;
                    }
                    if (score == 3) {
                        return image;
                    }
                    best = image;
                    bestScore = score;
                }
            }
        }
        return best;
    }

    /**
     * A group counts when the date taken of its first image lies strictly between start and end.
     * All images of such groups are pooled, and with minScore 0 any unused image can be chosen.
     */
    private static ImageEntity findImageInRange(List items, long start, long end, boolean featuredOnly, Set usedPaths) {
        List candidates = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            BaseImageEntity item = (BaseImageEntity) items.get(i);
            if (item.isGroup()) {
                List groupImages = ((ImageGroupEntity) item).getImages();
                if (groupImages != null && !groupImages.isEmpty()) {
                    long groupTime = ((ImageEntity) groupImages.get(0)).getDateTaken();
                    if (start < groupTime && groupTime < end) {
                        candidates.addAll(groupImages);
                    }
                }
            }
        }
        return pickBestImage(candidates, usedPaths, featuredOnly, 0);
    }

    /**
     * Walks the groups in list order and considers only those at least minAge older than time. The
     * fallback is the best image of the first such group that has an unused image, and without
     * featuredOnly the search stops there. With featuredOnly, groups not older than limit are
     * searched for a score-3 image, returned at once, and the first score-2 image is remembered.
     * The search stops at the first group older than limit once a fallback exists. A remembered
     * score-2 image wins over the fallback.
     */
    private static ImageEntity findPastImage(List items, long time, long minAge, long range, boolean featuredOnly, Set usedPaths) {
        long limit = time - minAge - range;
        ImageEntity fallback = null;
        ImageEntity featured = null;
        for (int i = 0; i < items.size(); i++) {
            BaseImageEntity item = (BaseImageEntity) items.get(i);
            if (item.isGroup()) {
                List groupImages = ((ImageGroupEntity) item).getImages();
                if (groupImages != null && !groupImages.isEmpty()) {
                    long groupTime = ((ImageEntity) groupImages.get(0)).getDateTaken();
                    if (time - groupTime >= minAge) {
                        if (fallback == null) {
                            fallback = pickBestImage(groupImages, usedPaths, featuredOnly, 0);
                        }
                        if (!featuredOnly) {
                            if (fallback != null) {
                                break;
                            }
                        } else if (groupTime < limit) {
                            if (fallback != null) {
                                break;
                            }
                        } else {
                            ImageEntity best = pickBestImage(groupImages, usedPaths, true, 3);
                            if (best != null) {
                                return best;
                            }
                            if (featured == null) {
                                featured = pickBestImage(groupImages, usedPaths, true, 2);
                            }
                        }
                    }
                }
            }
        }
        if (featured != null) {
            return featured;
        }
        return fallback;
    }

    // Picks one image from last weekend, then older images going back in steps; falls back to random older ones.
    public static List getMemoryImages(int count) {
        // Midnight today is the base of the weekend window.
        boolean featuredOnly = AppSettings.getInstance().isFeaturedFilterEnabled();
        List<ImageEntity> memories = new ArrayList<>();
        List items = DataManager.getInstance().getTimelineItems(featuredOnly);
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long weekendStart = calendar.getTimeInMillis();
        long weekendEnd;
        // On Sunday the window runs from Saturday midnight to Monday midnight, and on Saturday
        // from today's midnight for two days. On other days the calendar moves back a week and
        // onto that week's Saturday, so on a Wednesday the window covers the previous Saturday and
        // Sunday.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            weekendEnd = weekendStart + 86400000L;
            weekendStart -= 86400000L;
        } else {
            if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                calendar.add(Calendar.DAY_OF_MONTH, -7);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                weekendStart = calendar.getTimeInMillis();
            }
            weekendEnd = weekendStart + 172800000L;
        }
        // Paths already chosen, so no image is picked twice.
        HashSet usedPaths = new HashSet<>();
        ImageEntity weekendImage = findImageInRange(items, weekendStart, weekendEnd, featuredOnly, usedPaths);
        if (weekendImage != null) {
            memories.add(weekendImage);
            addPath(usedPaths, weekendImage);
        }
        // Each pick becomes the new reference time, so every next image is at least minAge older
        // than the one before. The loop ends at count images or when no image is found.
        while (memories.size() < count) {
            ImageEntity pastImage = findPastImage(items, currentTime, 1728000000L, 604800000L, featuredOnly, usedPaths);
            if (pastImage == null) {
                break;
            }
            memories.add(pastImage);
            addPath(usedPaths, pastImage);
            currentTime = pastImage.getDateTaken();
        }
        // Runs only when nothing was found: images of groups dated before midnight seven days ago
        // are shuffled and up to six of them are taken, whatever count is.
        if (memories.isEmpty()) {
            List candidates = new ArrayList<>();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long weekAgo = calendar.getTimeInMillis();
            for (int i = 0; i < items.size(); i++) {
                BaseImageEntity item = (BaseImageEntity) items.get(i);
                if (item.isGroup()) {
                    List groupImages = ((ImageGroupEntity) item).getImages();
                    if (groupImages != null && !groupImages.isEmpty() && ((ImageEntity) groupImages.get(0)).getDateTaken() < weekAgo) {
                        candidates.addAll(groupImages);
                    }
                }
            }
            Collections.shuffle(candidates);
            Iterator iterator = candidates.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                memories.add((ImageEntity) iterator.next());
            } while (memories.size() < 6);
        }
        // The result is ordered newest first by date taken.
        Collections.sort(memories, (first, second) -> Long.compare(second.getDateTaken(), first.getDateTaken()));
        return memories;
    }

    /**
     * Sort 2 orders by count, largest first, and sort 7 by last-modified time, latest first; in
     * both, ties go by bucket name in reverse order, ignoring case. Any other value orders by
     * bucket name ascending, ignoring case. No reverse setting applies.
     */
    public static void sortAlbums(List<GroupEntity> groups, int sort) {
        Collections.sort(groups, (o1, o2) -> {
            if (sort == 2) {
                return o2.getCount() == o1.getCount() ? o2.getBucketName().compareToIgnoreCase(o1.getBucketName()) : o2.getCount() - o1.getCount();
            } else {
                return sort == 7 ?
                        o2.getLastModify() == o1.getLastModify() ? o2.getBucketName().compareToIgnoreCase(o1.getBucketName()) :
                                Long.compare(o2.getLastModify(), o1.getLastModify()) : o1.getBucketName().compareToIgnoreCase(o2.getBucketName());
            }
        });

    }

    /**
     * Orders files in place. Sorts 1, 2, 7 and 3 order by bucket name, count, last-modified time
     * and date taken, each after a bucket-id pass that the stable sort keeps as tie-breaker. Sort
     * 5 orders by album path, 6 shuffles and 4 orders by the sort field. Any other value runs the
     * default branch, which moves built-in albums to the front in their current order, along with
     * id 4, id 6 and the pictures folder when the setting marks it default. Reversal is skipped
     * for 4 and 0 only.
     */
    public static void sortGroups(List<GroupEntity> files, int sort, boolean reverse) {
        if (sort == 1) {
            Collections.sort(files, (o1, o2) -> Integer.valueOf(o1.getBucketId()).compareTo(Integer.valueOf(o2.getBucketId())));
            Collections.sort(files, (o1, o2) -> TextUtils.isEmpty(o1.getBucketName()) || TextUtils.isEmpty(o2.getBucketName()) ?
                    -1 : o1.getBucketName().compareToIgnoreCase(o2.getBucketName()));
        } else if (sort == 2) {
            Collections.sort(files, (o1, o2) -> Integer.valueOf(o1.getBucketId()).compareTo(Integer.valueOf(o2.getBucketId())));
            Collections.sort(files, (o1, o2) -> o1.getCount() - o2.getCount());
        } else if (sort == 7) {
            Collections.sort(files, (o1, o2) -> Integer.valueOf(o1.getBucketId()).compareTo(Integer.valueOf(o2.getBucketId())));
            Collections.sort(files, (o1, o2) -> Long.compare(o1.getLastModify(), o2.getLastModify()));
        } else if (sort == 3) {
            Collections.sort(files, (o1, o2) -> Integer.valueOf(o1.getBucketId()).compareTo(Integer.valueOf(o2.getBucketId())));
            Collections.sort(files, (o1, o2) -> Long.compare(o1.getDateTaken(), o2.getDateTaken()));
        } else if (sort == 5) {
            Collections.sort(files, (o1, o2) -> o1.getAlbumPath().compareToIgnoreCase(o2.getAlbumPath()));
        } else if (sort == 6) {
            Collections.shuffle(files);
        } else if (sort == 4) {
            Collections.sort(files, (o1, o2) -> Integer.compare(o1.getSort(), o2.getSort()));
        } else {
            List defaultFiles = new ArrayList();
            for (GroupEntity file : files) {
                if (isDefaultAlbum(file)) {
                    // Album type 2 marks the isDefaultAlbum ids; every other entry, moved or not,
                    // gets type 1.
                    file.setAlbumType(2);
                    defaultFiles.add(file);
                } else {
                    if (file.getAlbumId() == 4 || file.getAlbumId() == 6
                            || (file.getAlbumPath().equals(picturesPath) && AppSettings.getInstance().isPicturesFolderDefault())) {
                        file.setAlbumType(1);
                        defaultFiles.add(file);
                    } else {
                        file.setAlbumType(1);
                    }
                }
            }

            files.removeAll(defaultFiles);
            files.addAll(0, defaultFiles);
        }

        if (reverse && sort != 4 && sort != 0) {
            Collections.reverse(files);
        }
    }

    /**
     * With exactly one top-level address group, the flat list of all address groups is returned.
     * Otherwise each top-level group is followed by the sub-groups whose album path equals its
     * bucket name. Each such sub-group's album path is overwritten with its own bucket name,
     * changing the entities DataManager returned. Sub-groups that match no top-level group are
     * left out.
     */
    public static List getMergedAlbumList() {
        List fullList = new ArrayList();
        int sort = AppSettings.getInstance().getAddressSortType();

        List localAlbums = DataManager.getInstance().getTopAddressGroups();
        if (localAlbums.size() == 1) {
            List allAlbums = DataManager.getInstance().getAddressGroups();
            sortAlbums(allAlbums, sort);
            return allAlbums;
        } else {
            List allAlbumsCopy = DataManager.getInstance().getSubAddressGroups();
            sortAlbums(localAlbums, sort);
            sortAlbums(allAlbumsCopy, sort);
            for (GroupEntity localAlbum : (List<GroupEntity>) localAlbums) {
                fullList.add(localAlbum);
                for (GroupEntity mainAlbum : (List<GroupEntity>) allAlbumsCopy) {
                    if (Objects.equals(mainAlbum.getAlbumPath(), localAlbum.getBucketName())) {
                        mainAlbum.setAlbumPath(mainAlbum.getBucketName());
                        fullList.add(mainAlbum);
                    }
                }
            }
            return fullList;
        }
    }

    /**
     * Private albums from BucketRepository, with their stored settings applied and put in the
     * private folder order.
     */
    public static List getStoredAlbums() {
        List _albums = BucketRepository.getInstance().getPrivateAlbums();
        applyAlbumSettings(_albums);
        return _albums;
    }

    /**
     * Drops albums with ids 3, 6 and 15, and the id-2 album when its count is zero, then applies
     * the main sort and moves pinned albums first.
     */
    public static List getFilteredAlbums(Context context) {
        List result = getAlbumsWithDefaults(context, AppConfig.filterMain);
        CollectionUtils.removeIf(result, item -> {
            GroupEntity album = (GroupEntity) item;
            int albumId = album.getAlbumId();
            return albumId == 3
                    || albumId == 6
                    || albumId == 15
                    || albumId == 2 && album.getCount() == 0;
        });
        sortGroups(result, AppSettings.getInstance().getAlbumSortType(), AppSettings.getInstance().isMainAlbumSortReverse());
        movePinnedToTop(result);
        return result;
    }

    /**
     * Groups private images by private bucket name. Images without one are skipped, and the rest
     * are sorted ignoring case and cut into runs of exactly equal names, so names that differ only
     * in case become separate entries. Each entry takes its path, album path, orientation and file
     * time from its run's first image and counts the run. Sort -1 is set before applyAlbumSettings
     * can replace it.
     */
    public static List getBucketGroups() {
        BucketRepository repository = BucketRepository.getInstance();
        List localStoryImages = repository.getPrivateImages(false);
        List<ImageEntity> items = new ArrayList<>();

        Iterator iterator = localStoryImages.iterator();
        while (iterator.hasNext()) {
            ImageEntity image = (ImageEntity) iterator.next();
            if (!TextUtils.isEmpty(image.getPrivateBucketName())) {
                items.add(image);
            }
        }

        Collections.sort(items, (o1, o2) -> o1.getPrivateBucketName().compareToIgnoreCase(o2.getPrivateBucketName()));
        List group = new ArrayList();

        int count = 0;
        GroupEntity bucket = null;

        for (ImageEntity item : items) {
            if (bucket != null && item.getPrivateBucketName().equals(bucket.getBucketName())) {
                ++count;
            } else {
                bucket = new GroupEntity();
                bucket.setSort(-1);
                bucket.setBucketName(item.getPrivateBucketName());
                bucket.setPath(item.getPath());
                // new File throws on a null path; the exception is swallowed and the time stays
                // unset.
                try {
                    File file = new File(item.getPath());
                    bucket.setLastModify(file.lastModified());
                    bucket.setCoverLastModify(bucket.getLastModify());
                } catch (Exception ignored) {
                }

                bucket.setOrientation(item.getOrientation());
                bucket.setAlbumPath(bucket.getPath());
                group.add(bucket);
                count = 1;
            }
            bucket.setCount(count);
        }

        applyAlbumSettings(group);
        return group;
    }

    /**
     * Works like loadAlbums, but without syncing to DataManager or touching the shared albums
     * field. Nested albums and ids 2 and 6 are dropped, albums and sub-groups are sorted
     * separately by the main sort, and sub-groups always follow the albums before pinning.
     */
    public static List getVisibleAlbums(Context context, int filter) {
        List albums = getAlbumsWithDefaults(context, filter);
        Set excluded = new HashSet(albums);
        List children = getInstance().getGroupsWithCovers(new GroupEntity(), excluded, filter);
        CollectionUtils.removeIf(albums, item -> {
            GroupEntity album = (GroupEntity) item;
            int paramAlbumId = album.getAlbumId();
            return album.getParentId() != 0
                    || paramAlbumId == 2
                    || paramAlbumId == 6;
        });
        sortGroups(albums, AppSettings.getInstance().getAlbumSortType(), AppSettings.getInstance().isMainAlbumSortReverse());
        sortGroups(children, AppSettings.getInstance().getAlbumSortType(), AppSettings.getInstance().isMainAlbumSortReverse());
        albums.addAll(children);
        movePinnedToTop(albums);
        return albums;
    }

    /**
     * Matches stored private settings by bucket name, then orders the list in place by the private
     * folder sort. Sort 3 orders by date taken, 1 by bucket name through a collator for English or
     * the app's locale, 2 by count and 4 by the sort field. Reversal is skipped for 4; any other
     * value keeps the list order but can still be reversed.
     */
    private static void applyAlbumSettings(List<GroupEntity> albums) {
        List groups = BucketRepository.getInstance().getPrivateAlbumSettings();
        for (GroupEntity album : albums) {
            for (GroupEntity group : (List<GroupEntity>) groups) {
                if (group.getBucketName().equals(album.getBucketName())) {
                    album.setDateTaken(group.getDateTaken());
                    album.setSort(group.getSort());
                    album.setCoverPath(group.getCoverPath());
                    album.setImageSortType(group.getImageSortType());
                    album.setImageSortDesc(group.isImageSortDesc());
                }
            }
        }

        int sort = AppSettings.getInstance().getPrivateFolderSortType();
        if (sort == 3) {
            Collections.sort(albums, (o1, o2) -> Long.compare(o1.getDateTaken(), o2.getDateTaken()));
        } else if (sort == 1) {
            Collator collator = Collator.getInstance(AppSettings.getInstance().isUseEnglish() ?
                    Locale.ENGLISH : LanguageUtils.getLocale());
            Collections.sort(albums, (o1, o2) -> TextUtils.isEmpty(o1.getBucketName()) || TextUtils.isEmpty(o2.getBucketName()) ?
                    -1 : collator.compare(o1.getBucketName(), o2.getBucketName()));

        } else if (sort == 2) {
            Collections.sort(albums, (o1, o2) -> o1.getCount() - o2.getCount());
        } else if (sort == 4) {
            Collections.sort(albums, (o1, o2) -> Integer.compare(o1.getSort(), o2.getSort()));
        }

        if (AppSettings.getInstance().isPrivacyFolderSortReverse() && sort != 4)
            Collections.reverse(albums);
    }

    /**
     * Tries the default name followed by 1 up to 999 and returns the first one not in albums,
     * compared case-sensitively; when all are taken it returns "".
     */
    public static String generateUniqueAlbumName(Context context, List albums) {
        for (int i = 1; i < 1000; ++i) {
            String name = context.getString(StringIds.defaultAlbumName) + " " + i;
            if (!containsBucketNameIn(name, albums)) {
                return name;
            }
        }
        return "";
    }

    /**
     * Checks the shared albums field instead of a passed list, so albums must be set first.
     */
    public static String generateUniqueBucketName(Context context) {
        for (int i = 1; i < 1000; ++i) {
            String name = context.getString(StringIds.defaultGroupName) + " " + i;
            if (!containsBucketName(name)) {
                return name;
            }
        }
        return "";
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Resolves a file path for the uri, then looks for a MediaStore files row with exactly that
     * path and media type 1 or 3, MediaStore's image and video types. Returns null when no path is
     * found, when no row matches, or when the query throws; the cursor is closed in every case.
     */
    public static ImageEntity getImageFromUri(Context context, Uri uri) {
        String path = getPathFromUri(context, uri);
        if (path == null) {
            return null;
        } else {
            ImageEntity imageEntity = null;
            try {
                Uri fileUri = MediaStore.Files.getContentUri("external");
                String selection = "_data=? AND media_type in (1, 3)";
                String[] selectionArgs = new String[]{path};
                Cursor cursor = context.getContentResolver().query(fileUri, (String[]) null, selection, selectionArgs, (String) null);
                if (cursor != null) {
                    try {
                        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                            imageEntity = new ImageEntity();
                            fillImageEntity(cursor, imageEntity);
                        }
                    } finally {
                        cursor.close();
                    }
                }
                return imageEntity;
            } catch (Exception e) {
                e.printStackTrace();
                return imageEntity;
            }
        }
    }

    /**
     * A file uri gives its path directly. Other uris are queried, and the _data column of the
     * first row is used.
     */
    private static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            if ("file".equals(uri.getScheme())) {
                String path = uri.getPath();
                return path;
            } else {
                cursor = context.getContentResolver().query(uri, (String[]) null, (String) null, (String[]) null, (String) null);
                if (cursor != null && cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex("_data");
                    if (dataIndex != -1) {
                        String result = cursor.getString(dataIndex);
                        return result;
                    }

                    // Without a data column the file is looked up by its name and size.
                    int nameIndex = cursor.getColumnIndex("_display_name");
                    int sizeIndex = cursor.getColumnIndex("_size");
                    if (nameIndex != -1 && sizeIndex != -1) {
                        String displayName = cursor.getString(nameIndex);
                        long size = cursor.getLong(sizeIndex);
                        String resultFromMediaStore = getPathFromMediaStore(context, displayName, size);
                        return resultFromMediaStore;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        // Null when the query finds no row, finds neither column set, or throws.
        return null;
    }

    /**
     * Returns the _data of the first files row whose display name and size both match exactly, or
     * null; two files with the same name and size cannot be told apart.
     */
    private static String getPathFromMediaStore(Context context, String displayName, long size) {
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            String selection = "_display_name=? and _size = ?";
            String[] selectionArgs = new String[]{displayName, String.valueOf(size)};
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, (String) null);
            if (cursor != null && cursor.moveToFirst()) {
                String result = cursor.getString(0);
                return result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    // Names other screens use, and small checks on selections.

    public List getSearchHistory() {
        // The same list that getStoredPaths gives.
        return getStoredPaths();
    }

    public void setSearchHistory(List<String> history) {
        saveExcludedPaths(history);
    }

    public List getSearchKeys(List<ImageEntity> entities) {
        return buildSearchKeys(entities);
    }

    public static void sortAlbums(List<GroupEntity> groups) {
        sortAlbums(groups, AppSettings.getInstance().getAlbumSortType());
    }

    public static ImageEntity queryImage(Context context, Uri uri) {
        return getImageFromUri(context, uri);
    }

    public static String resolveCoverPath(GroupEntity entity, int filter) {
        return getAlbumCoverPath(entity, filter);
    }

    public static List loadRelatedStories(Story story) {
        return getRelatedStories(story);
    }

    public static boolean containsName(String name, List albums) {
        return containsBucketNameIn(name, albums);
    }

    /** A built-in album (camera, videos, favourites ...), which cannot be renamed or added to. */
    public static boolean isSystemAlbum(GroupEntity entity) {
        // Any non-zero album id counts; an album with id 0 counts only when its non-null path
        // equals one of the special folder paths.
        return entity.getAlbumId() != 0 || (entity.getAlbumPath() != null && isSpecialAlbum(entity));
    }

    public static boolean isSystemGroup(GroupEntity entity) {
        return isSystemAlbum(entity);
    }

    /** Some of the selected albums sit in a group. */
    public static boolean canUngroup(List<GroupEntity> items) {
        // True on the first entry with a non-zero parent id; an empty list gives false.
        for (GroupEntity entity : items) {
            if (entity.getParentId() != 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsVideo(List<ImageEntity> items) {
        for (ImageEntity entity : items) {
            if (entity.isVideo()) {
                return true;
            }
        }
        return false;
    }

    /** Items that cannot be shared: kept by the app, or whose file is gone. */
    public static boolean containsUnsharable(List<ImageEntity> items) {
        for (ImageEntity entity : items) {
            // A null path counts as unsharable before the file check is reached.
            if (entity.isStoredInApp() || entity.getPath() == null || !new File(entity.getPath()).exists()) {
                return true;
            }
        }
        return false;
    }

    /** The privacy mark can be set: not every item carries it yet. */
    public static boolean canApplyOption(List<ImageEntity> items) {
        for (ImageEntity entity : items) {
            // An empty list gives false.
            if (!entity.isHidden()) {
                return true;
            }
        }
        return false;
    }

    /** No item carries the privacy mark. */
    public static boolean isAllUnlocked(List<ImageEntity> items) {
        for (ImageEntity entity : items) {
            // An empty list gives true.
            if (entity.isHidden()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isUneditable(List<ImageEntity> items) {
        // True on the first item that EntityTextHelper.isEditable rejects; an empty list gives
        // false.
        for (ImageEntity entity : items) {
            if (!EntityTextHelper.isEditable(entity)) {
                return true;
            }
        }
        return false;
    }

    /** The items of a sectioned list, headers left out. */
    public static List flattenImages(List items) {
        // Keeps only ImageEntity instances, in their order.
        List images = new ArrayList();
        for (Object item : items) {
            if (item instanceof ImageEntity) {
                images.add(item);
            }
        }
        return images;
    }

    public static boolean isPathExists(String path) {
        // True if the file exists on disk or any DataManager album uses this path, ignoring case.
        return new File(path).exists() || containsAlbumPath(path);
    }

    public static int getStoryImageCount(Story story) {
        // Queries by story.getId(), not by getStoryId.
        return DataManager.getInstance().queryStoryImages(story.getId()).size();
    }

    /** A generated memory the user changed becomes the user's own: its new id. */
    public static int getStoryPosition(Story story) {
        // Each call allocates and stores a fresh id, so calling it twice for one story uses up two
        // ids.
        return allocateStoryId(story);
    }

    /** Places whose name holds every key. */
    public static List searchTags(Context context, List<SearchKeyEntity> keys) {
        // Unlike searchAlbums, an empty key list matches nothing, since all starts false; a place
        // with a null name never matches.
        List result = new ArrayList();
        for (GroupEntity place : DataManager.getInstance().getAddressGroups()) {
            boolean all = !keys.isEmpty();
            for (SearchKeyEntity key : keys) {
                if (place.getBucketName() == null
                        || !place.getBucketName().toLowerCase().contains(key.getText().toLowerCase())) {
                    all = false;
                    break;
                }
            }
            if (all) {
                result.add(place);
            }
        }
        return result;
    }
}
