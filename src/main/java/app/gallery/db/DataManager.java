/*
 * Keeps the gallery's SQLite tables (image, album, story, story_image and app) behind one instance
 * per application context. getInstance builds that instance and starts MediaDataSource. Each query
 * here goes through db(), which first waits for that source's load. Reads map image rows to
 * ImageEntity and album rows to GroupEntity, then shape the lists: albums by folder bucket id,
 * places by address columns, and timelines cut into date sections by sectionByDate. Album and
 * group settings sit in album rows linked by group_parent, and memories sit in story rows whose
 * items are story_image rows keyed by story_type and media_id. The static bucket ids are shared by
 * album selection, search and the folder listing.
 */
package app.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.lb.library.ApplicationHelper;
import com.prisario.gallery.entity.EntityExtras;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.GroupParent;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.entity.ShareApp;
import com.prisario.gallery.entity.AppInfo;
import com.prisario.gallery.module.persiondetection.entity.PersonImageEntity;
import com.prisario.gallery.module.story.entity.Story;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.gallery.AppConfig;
import app.gallery.StoragePaths;
import app.gallery.TextFormatter;
import repository.BucketRepository;

/**
 * The app's database facade: photos, videos, albums, groups, memories and share targets, kept in
 * gallery.db (the schema of GalleryDbHelper, opened only here). The image table is filled from
 * MediaStore by {@link MediaDataSource}; every read waits for its first load.
 */
public class DataManager {

    // ---------------------------------------------------------------- well-known folders

    /**
     * Bucket ids (hash of the lower-cased folder path, as MediaStore makes them) of the folders
     * the app treats specially; set from the external storage when the database is opened.
     */
    public static int cameraBucketId;
    public static int screenshotsBucketId;
    public static int picturesScreenshotsBucketId;
    public static int collagesBucketId;
    public static int downloadsBucketId;
    /** The camera folder, and the same folder as reached through the /sdcard link. */
    public static int primaryBucketId;
    public static int aliasBucketId;
    /** The app's hidden folder of the private space. */
    public static int hiddenBucketId;
    /**
     * Set equal to hiddenBucketId in readFolders, so the two compare equal after every call of it.
     */
    public static int lockedBucketId;
    /** Group id that marks items of the private space. */
    public static final int privateGroupId = -1;

    static {
        // Runs once when the class loads, so the ids are usable before getInstance. getInstance
        // calls readFolders again whenever it builds a new instance, so that instance works with
        // ids computed at its own creation.
        readFolders();
    }

    /**
     * Each id is the String hash of the path text in lower case. Two ids match only when the
     * lower-cased texts are equal: "/x/DCIM/Camera" and "/x/dcim/camera" give one id, but a
     * trailing slash or a different spelling of the root gives another.
     */
    private static void readFolders() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        cameraBucketId = bucketId(root + "/DCIM/Camera");
        screenshotsBucketId = bucketId(root + "/DCIM/Screenshots");
        picturesScreenshotsBucketId = bucketId(root + "/Pictures/Screenshots");
        collagesBucketId = bucketId(root + "/DCIM/Collages");
        // Downloads comes from the public directory API rather than from root plus a fixed folder,
        // so its id follows whatever path that API returns.
        downloadsBucketId = bucketId(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
        primaryBucketId = cameraBucketId;
        // The camera folder spelled through /sdcard. Because only the text is hashed, it gets a
        // different id from cameraBucketId whenever the storage root is not literally /sdcard. The
        // camera album and isSpecialBucket accept both ids.
        aliasBucketId = bucketId("/sdcard/DCIM/Camera");
        // The hidden folder path is trimmed of one trailing slash before hashing, to match folder
        // ids derived elsewhere through trimSlash.
        hiddenBucketId = bucketId(trimSlash(StoragePaths.getHideFileDir()));
        lockedBucketId = hiddenBucketId;
    }

    /** Album kinds (GroupEntity.getAlbumId()). */
    public static final int ALBUM_CAMERA = 1;
    public static final int ALBUM_FAVORITES = 2;
    public static final int ALBUM_VIDEOS = 3;
    public static final int ALBUM_COLLAGES = 4;
    public static final int ALBUM_DOWNLOADS = 5;
    public static final int ALBUM_LOCATIONS = 6;
    public static final int ALBUM_SCREENSHOTS = 7;
    public static final int ALBUM_ALL = 12;
    public static final int ALBUM_PRIVATE = 13;
    public static final int ALBUM_RECENT = 15;
    public static final int ALBUM_STORY = 16;

    /** Items taken in this many days are "recent". */
    private static final long RECENT_TIME = 30L * 24 * 60 * 60 * 1000;

    /** Memories of one kind share a hundred: story ids kind * 100 ... kind * 100 + 99. */
    public static final int STORY_GROUP_SIZE = 100;

    /**
     * Default order of image queries: _time first, with the row id breaking ties, so items with
     * equal times keep a fixed order between calls.
     */
    private static final String ORDER_NEWEST = "_time DESC, _id DESC";

    /**
     * Read without the lock on the fast path of getInstance. Being volatile, a fully built
     * instance becomes visible to other threads once it is assigned.
     */
    private static volatile DataManager instance;

    /**
     * The application context. getInstance compares it by identity to decide whether the instance
     * still belongs to the running application.
     */
    private final Context context;
    private final GalleryDbHelper helper;
    /**
     * Holds up to 500 entries, since LruCache counts each entry as 1 unless sizeOf is overridden.
     * delete and updateImagePath evict the keys of items they remove or move.
     */
    private final LruCache<Object, EntityExtras> extraInfoCache = new LruCache<>(500);

    private DataManager(Context context) {
        this.context = context;
        helper = new GalleryDbHelper(context);
    }

    /**
     * The database of the running application; a new application (process) gets a new one, and
     * its first use starts the loading of MediaStore.
     */
    public static DataManager getInstance() {
        // The application context is preferred, so an activity context handed out by
        // ApplicationHelper does not become the key. The given context is used only when it has no
        // application context.
        Context context = ApplicationHelper.getInstance().getContext();
        Context app = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DataManager current = instance;
        // Double-checked locking: the check outside the lock avoids locking on the common path,
        // and the second check inside it stops two threads from both building an instance.
        if (current == null || current.context != app) {
            boolean created = false;
            synchronized (DataManager.class) {
                if (instance == null || instance.context != app) {
                    // The folder ids are recomputed before the new instance exists, and the data
                    // source is reset, so the new instance does not see ids or load state left by
                    // the previous one.
                    readFolders();
                    instance = new DataManager(app);
                    MediaDataSource.getInstance().reset();
                    created = true;
                }
                current = instance;
            }
            // start is called only by the thread that built the instance and only after the lock
            // is released, so each new instance starts its load once.
            if (created) {
                MediaDataSource.getInstance().start(app);
            }
        }
        return current;
    }

    private static int bucketId(String folder) {
        // Locale.ROOT keeps lower-casing the same whatever the device language, so the same path
        // gives the same id in every locale.
        return folder.toLowerCase(Locale.ROOT).hashCode();
    }

    private static String trimSlash(String path) {
        // Drops one trailing slash only: "/a/b/" becomes "/a/b", but "/a/b//" keeps one slash and
        // hashes differently.
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /** gallery.db, opened for writing. */
    SQLiteDatabase getDatabase() {
        // Returns the writable database without waiting for the MediaDataSource load, unlike db().
        return helper.getWritableDatabase();
    }

    private SQLiteDatabase db() {
        // Every query method below goes through here, so reads and writes wait for the first
        // MediaStore load rather than working on a partly filled image table.
        MediaDataSource.getInstance().ensureLoaded();
        return helper.getWritableDatabase();
    }

    /** Details read later than the lists (see EntityExtras), by item key. */
    public LruCache<Object, EntityExtras> getExtraInfoCache() {
        return extraInfoCache;
    }

    // ================================================================= image queries

    private static String filterClause(int filter) {
        // Maps a filter to a media_type condition (1 photos, 3 videos), or to null for no
        // condition. and() drops the null, so FILTER_ALL adds nothing to the WHERE clause.
        if (filter == AppConfig.FILTER_IMAGE) {
            return "media_type=1";
        }
        if (filter == 2 || filter == AppConfig.FILTER_VIDEO) {
            return "media_type=3";
        }
        return null;
    }

    /**
     * Each side is wrapped in parentheses so that an OR inside one, as in the place selection,
     * cannot bind across the AND. For example, and("a OR b", "media_type=3") gives "(a OR b) AND
     * (media_type=3)". A null or empty side returns the other side unchanged.
     */
    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return b;
        }
        if (TextUtils.isEmpty(b)) {
            return a;
        }
        return "(" + a + ") AND (" + b + ")";
    }

    /**
     * Shared by all plain image reads. A null order means ORDER_NEWEST, and limit is the SQL LIMIT
     * text (null for none). Each row is mapped by EntityMapper.toImage, and try-with-resources
     * closes the cursor even if the mapping throws.
     */
    private List<ImageEntity> queryImageList(String where, String[] args, String order, String limit) {
        List<ImageEntity> list = new ArrayList<>();
        try (Cursor cursor = db().query("image", null, where, args, null, null,
                order == null ? ORDER_NEWEST : order, limit)) {
            while (cursor.moveToNext()) {
                list.add(EntityMapper.toImage(cursor));
            }
        }
        return list;
    }

    private List<ImageEntity> queryImageList(String where, String[] args) {
        return queryImageList(where, args, null, null);
    }

    /** Every photo and video, newest first. */
    public List<ImageEntity> getAllImages() {
        return queryImageList(null, null);
    }

    public ImageEntity getImageByPath(String path) {
        // A null or empty path returns null without a query. Otherwise the match on _data is exact
        // and case-sensitive, and LIMIT 1 keeps only the first row in newest order when several
        // rows share the path.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        List<ImageEntity> list = queryImageList("_data=?", new String[]{path}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The stored item of a path, or null. */
    public ImageEntity findImageByPath(String path) {
        return getImageByPath(path);
    }

    /**
     * Turns ids into the String arguments SQLite binds to the ? placeholders, in the same order.
     */
    private static String[] bucketArgs(int... ids) {
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        return args;
    }

    /** Selection of the items of one album (not a group). */
    private Object[] albumSelection(GroupEntity group) {
        // Returns a pair: index 0 is the WHERE text or null, and index 1 is the String[] bound to
        // its placeholders or null. getGroupImages unpacks both slots with casts, so each case
        // must keep these types.
        switch (group.getAlbumId()) {
            case ALBUM_CAMERA:
                // Camera and screenshots each span two folder ids, so each of these albums shows
                // both folders at once.
                return new Object[]{"bucket_id IN (?,?)", bucketArgs(cameraBucketId, aliasBucketId)};
            case ALBUM_SCREENSHOTS:
                return new Object[]{"bucket_id IN (?,?)", bucketArgs(screenshotsBucketId, picturesScreenshotsBucketId)};
            case ALBUM_DOWNLOADS:
                return new Object[]{"bucket_id=?", bucketArgs(downloadsBucketId)};
            case ALBUM_COLLAGES:
                return new Object[]{"bucket_id=?", bucketArgs(collagesBucketId)};
            case ALBUM_VIDEOS:
                return new Object[]{"media_type=3", null};
            case ALBUM_FAVORITES:
                return new Object[]{"collect_time>0", null};
            case ALBUM_RECENT:
                // The cut-off is recomputed on every call: items whose _time falls within
                // RECENT_TIME before now.
                return new Object[]{"_time>=?", new String[]{String.valueOf(System.currentTimeMillis() - RECENT_TIME)}};
            case ALBUM_ALL:
                return new Object[]{null, null};
            case ALBUM_LOCATIONS: {
                String name = group.getBucketName();
                String path = group.getAlbumPath();
                // An album with no path, the bare "Locations" path or no name stands for every
                // item that has an address, except items carrying the unknown-address marker.
                if (TextUtils.isEmpty(path) || "Locations".equals(path) || TextUtils.isEmpty(name)) {
                    return new Object[]{"address IS NOT NULL AND address<>'' AND address<>?",
                            new String[]{ImageEntity.UNKNOWN_ADDRESS}};
                }
                // A named place is matched against four address columns, so a name shared by a
                // town and a region matches items of both.
                return new Object[]{"address_locality=? OR address_country=? OR address_admin_area=? OR address=?",
                        new String[]{name, name, name, name}};
            }
            default: {
                // A folder album selects by its stored bucket id when it has one. Without one, the
                // id is derived from the trimmed path in the same way as readFolders. With
                // neither, the literal condition "0" matches no row.
                if (group.getBucketId() != 0) {
                    return new Object[]{"bucket_id=?", bucketArgs(group.getBucketId())};
                }
                String folder = group.getAlbumPath();
                if (TextUtils.isEmpty(folder)) {
                    return new Object[]{"0", null};
                }
                return new Object[]{"bucket_id=?", bucketArgs(bucketId(trimSlash(folder)))};
            }
        }
    }

    /** The items of one album, or of every album under a group. */
    public List<ImageEntity> getGroupImages(GroupEntity group, int filter, boolean sorted) {
        if (group == null) {
            return new ArrayList<>();
        }
        // The checks run in this order: memories, then the private space, then groups (through
        // their children), and only then a plain SQL album with the filter added to its selection.
        if (group instanceof Story || group.getAlbumId() == ALBUM_STORY) {
            // A plain GroupEntity of the story album kind carries the story id in its group id.
            int storyId = group instanceof Story ? ((Story) group).getStoryId() : group.getGroupId();
            return filterList(queryStoryImages(storyId), filter);
        }
        if (group.getAlbumId() == ALBUM_PRIVATE) {
            // Private items come from BucketRepository rather than from the image table, so the
            // filter is applied in memory.
            return filterList(BucketRepository.getInstance().getPrivateImages(false), filter);
        }
        if (group.isGroup()) {
            // A group has no items of its own. Its list is the union of its children's lists built
            // by getImagesInGroups, which calls back here and so descends through nested groups.
            return getImagesInGroups(getChildren(group), filter);
        }
        Object[] selection = albumSelection(group);
        return queryImageList(and((String) selection[0], filterClause(filter)), (String[]) selection[1]);
    }

    public List<ImageEntity> getGroupImages(GroupEntity group, int filter) {
        return getGroupImages(group, filter, true);
    }

    public List<ImageEntity> getGroupImages(GroupEntity group) {
        return getGroupImages(group, AppConfig.FILTER_ALL, true);
    }

    public List<ImageEntity> getAlbumImages(GroupEntity group, int filter) {
        return getGroupImages(group, filter, true);
    }

    /**
     * The in-memory counterpart of filterClause, for lists that did not come from SQL. Every
     * filter other than FILTER_ALL and FILTER_IMAGE keeps videos only.
     */
    private static List<ImageEntity> filterList(List<ImageEntity> list, int filter) {
        if (filter == AppConfig.FILTER_ALL) {
            return list;
        }
        boolean videos = filter != AppConfig.FILTER_IMAGE;
        List<ImageEntity> result = new ArrayList<>();
        for (ImageEntity image : list) {
            if (image.isVideo() == videos) {
                result.add(image);
            }
        }
        return result;
    }

    /** The items of several albums (groups included), each item once, newest first. */
    public List<ImageEntity> getImagesInGroups(List<GroupEntity> groups, int filter) {
        // Keyed by the path in lower case, or by the id when the path is null, so an item found in
        // two albums appears once. A later copy replaces the value but keeps the key's first
        // position, and the list is re-sorted by date afterwards anyway.
        LinkedHashMap<String, ImageEntity> items = new LinkedHashMap<>();
        if (groups != null) {
            for (GroupEntity group : groups) {
                for (ImageEntity image : getGroupImages(group, filter, true)) {
                    items.put(image.getPath() == null ? String.valueOf(image.getId())
                            : image.getPath().toLowerCase(Locale.ROOT), image);
                }
            }
        }
        List<ImageEntity> list = new ArrayList<>(items.values());
        sortNewestFirst(list);
        return list;
    }

    public List<ImageEntity> getImagesInGroups(List<GroupEntity> groups) {
        return getImagesInGroups(groups, AppConfig.FILTER_ALL);
    }

    /** Every item of the selected albums. */
    public List<ImageEntity> queryImages(List<GroupEntity> groups) {
        return getImagesInGroups(groups, AppConfig.FILTER_ALL);
    }

    /** The items of the selected albums of one media kind. */
    public List<ImageEntity> filterEntities(List<GroupEntity> groups, int mediaType) {
        return getImagesInGroups(groups, mediaType);
    }

    /** For each album, its items (same order as the albums). */
    public List<List<ImageEntity>> getImagesOfGroups(List<GroupEntity> groups, int mediaType) {
        // One list per album, in the albums' order, and nothing is merged between them, so an item
        // in two albums appears in both lists.
        List<List<ImageEntity>> sets = new ArrayList<>();
        if (groups != null) {
            for (GroupEntity group : groups) {
                sets.add(getGroupImages(group, mediaType, true));
            }
        }
        return sets;
    }

    /** An album's items in date sections (headers followed by their items). */
    public List<Object> getImagesOfGroup(GroupEntity group, int mediaType) {
        return sectionByDate(getGroupImages(group, mediaType, true), false);
    }

    public List<Object> querySections(GroupEntity group, int mode) {
        // mode is passed on as the media filter. Sections are per month or per day according to
        // the global date-view setting.
        return sectionByDate(getGroupImages(group, mode, true), AppConfig.currentDateView == AppConfig.DATE_VIEW_TYPE_MONTH);
    }

    /** Every video, newest first. */
    public List<ImageEntity> getPreviewImages() {
        return queryImageList("media_type=3", null);
    }

    /** Every photo in date sections, to pick a cover or a slideshow start from. */
    public List<Object> getSlideImages() {
        return sectionByDate(queryImageList("media_type=1", null), false);
    }

    /** Photos to compare in a similar-photo scan: source 1 the screenshots, else every photo. */
    public List<ImageEntity> getScanCandidates(int source) {
        // Screenshots means both screenshot folders, photos only. Any other source takes every
        // photo.
        if (source == AppConfig.SCAN_SOURCE_TYPE_ONE) {
            return queryImageList("media_type=1 AND bucket_id IN (?,?)",
                    bucketArgs(screenshotsBucketId, picturesScreenshotsBucketId));
        }
        return queryImageList("media_type=1", null);
    }

    /**
     * The photo timeline memories may be picked from (featuredOnly: photos with people), newest
     * first: each day's header, then its photos.
     */
    public List<Object> getTimelineItems(boolean featuredOnly) {
        return sectionByDate(queryImageList(featuredOnly ? "media_type=1 AND is_person>0" : "media_type=1", null), false);
    }

    /** Photos with a known place (personOnly: with people on them), newest first. */
    public List<ImageEntity> queryAddressImages(boolean personOnly) {
        // Both the empty address and the unknown-address marker are excluded, so only photos with
        // a real place remain. personOnly adds the face-scan condition.
        String where = "media_type=1 AND address IS NOT NULL AND address<>'' AND address<>?";
        if (personOnly) {
            where += " AND is_person>0";
        }
        return queryImageList(where, new String[]{ImageEntity.UNKNOWN_ADDRESS});
    }

    /** Photos and videos new memories are made from (personEnabled: scanned photos only). */
    public List<ImageEntity> queryStoryImages(boolean personEnabled) {
        // With personEnabled, keeps every video and every photo whose is_person is 0 or more. A
        // NULL is_person compares as not true in SQL, so photos never scanned are left out.
        return queryImageList(personEnabled ? "media_type=3 OR is_person>=0" : null, null);
    }

    // ---------------------------------------------------------------- timeline

    private List<ImageEntity> timeline() {
        // The whole table comes back newest first, or oldest first when reverseOrder is set.
        // queryAlbum cuts it from the matching end.
        List<ImageEntity> list = queryImageList(null, null,
                AppConfig.reverseOrder ? "_time ASC, _id ASC" : ORDER_NEWEST, null);
        return list;
    }

    /** The newest {@code limit} items of the timeline in date sections; none when limit <= 0. */
    public List<Object> queryRecent(int limit) {
        // The newest limit rows are always taken by SQL and only then reversed in memory, so the
        // same items are shown whichever way the timeline runs. For example, limit 3 over items
        // dated 5,4,3,2,1 gives 5,4,3, shown as 3,4,5 when reversed.
        if (limit <= 0) {
            return new ArrayList<>();
        }
        List<ImageEntity> list = queryImageList(null, null, ORDER_NEWEST, String.valueOf(limit));
        if (AppConfig.reverseOrder) {
            Collections.reverse(list);
        }
        return sectionByDate(list, AppConfig.currentDateView == AppConfig.DATE_VIEW_TYPE_MONTH);
    }

    /** The timeline after its newest {@code limit} items (all when limit <= 0), in date sections. */
    public List<Object> queryAlbum(int limit) {
        // Complements queryRecent by skipping the same newest items, which sit at the front of a
        // newest-first list and at the back of a reversed one. For example, with 5 items and limit
        // 2, newest-first keeps positions 2 to 4 and reversed keeps positions 0 to 2. skip is
        // capped at the size, so a large limit leaves an empty list.
        List<ImageEntity> list = timeline();
        if (limit > 0) {
            int skip = Math.min(limit, list.size());
            list = AppConfig.reverseOrder ? new ArrayList<>(list.subList(0, list.size() - skip))
                    : new ArrayList<>(list.subList(skip, list.size()));
        }
        return sectionByDate(list, AppConfig.currentDateView == AppConfig.DATE_VIEW_TYPE_MONTH);
    }

    private static void sortNewestFirst(List<ImageEntity> list) {
        // Descending by date taken, then by id. getImagesInGroups uses it to restore one order
        // after merging several albums.
        Collections.sort(list, (a, b) -> {
            int c = Long.compare(b.getDateTaken(), a.getDateTaken());
            return c != 0 ? c : Long.compare(b.getId(), a.getId());
        });
    }

    /**
     * Items in the order given, each run of the same day (or month) under a header whose key is
     * the start of that day (or month) and whose title is its date text.
     */
    public static List<Object> sectionByDate(List<ImageEntity> images, boolean byMonth) {
        // Walks the items once in the given order and opens a new header whenever the truncated
        // key changes, so the input must already be ordered by date. Items of one day separated by
        // another day get two headers with the same key. For example, photos from 18:00 and 10:00
        // of one day followed by one from the day before give header, item, item, header, item.
        List<Object> result = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Built once per call from the locale's best month-and-year pattern, and used only for
        // month headers.
        SimpleDateFormat monthFormat = new SimpleDateFormat(
                android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMMyyyy"),
                Locale.getDefault());
        ImageGroupEntity current = null;
        long currentKey = Long.MIN_VALUE;
        for (ImageEntity image : images) {
            calendar.setTimeInMillis(image.getDateTaken());
            // Calendar.getInstance() uses the default time zone, so days start at local midnight.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (byMonth) {
                // For month sections, day 1 of the month is also set, so every item of a month
                // shares one key.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            }
            long key = calendar.getTimeInMillis();
            // current starts as null and currentKey as Long.MIN_VALUE, so the first item always
            // opens a header.
            if (current == null || key != currentKey) {
                current = new ImageGroupEntity();
                current.setKey(String.valueOf(key));
                current.setDate(key);
                current.setTitle(byMonth ? monthFormat.format(key) : TextFormatter.formatDate(key));
                result.add(current);
                currentKey = key;
            }
            image.setGroup(current);
            image.setGroupTitle(current.getTitle());
            // The index within the header is 0-based: it is the header's size before the item is
            // added.
            image.setIndexInGroup(current.getImages().size());
            current.getImages().add(image);
            result.add(image);
        }
        return result;
    }

    // ---------------------------------------------------------------- search

    private static boolean contains(String text, String word) {
        // The text is lower-cased with the default locale, the same way callers lower-case the
        // word. A null text never matches.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(word);
    }

    private static boolean matchesDate(long time, String word) {
        // Tries the app's own date text first, then the locale's best formats for month and year,
        // short month and year, year alone, and month and day. For example, the word "2021"
        // matches any item taken that year through the year pattern.
        if (contains(TextFormatter.formatDate(time), word)) {
            return true;
        }
        String[] patterns = {"MMMMyyyy", "MMMyyyy", "yyyy", "MMMMd"};
        for (String skeleton : patterns) {
            String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
            if (contains(new SimpleDateFormat(pattern, Locale.getDefault()).format(time), word)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(ImageEntity image, SearchKeyEntity key) {
        // The type keys for photos, videos and screenshots ignore their text. Any other key type
        // searches the name, folder name, address, note and date text, so a word matches when any
        // of them contains it.
        String word = key.getText().toLowerCase(Locale.getDefault());
        switch (key.getType()) {
            case SearchKeyEntity.TYPE_PHOTOS:
                return image.isImage();
            case SearchKeyEntity.TYPE_VIDEOS:
                return image.isVideo();
            case SearchKeyEntity.TYPE_SCREENSHOTS:
                return image.getBucketId() == screenshotsBucketId || image.getBucketId() == picturesScreenshotsBucketId;
            case SearchKeyEntity.TYPE_DATE:
                return matchesDate(image.getDateTaken(), word);
            case SearchKeyEntity.TYPE_ADDRESS:
                return contains(image.getAddress(), word);
            default:
                // The unknown-address marker is skipped here so its own text cannot make an item
                // match.
                return contains(image.getName(), word) || contains(image.getBucketName(), word)
                        || (!ImageEntity.UNKNOWN_ADDRESS.equals(image.getAddress()) && contains(image.getAddress(), word))
                        || contains(image.getNote(), word) || matchesDate(image.getDateTaken(), word);
        }
    }

    /** Items matching every key. */
    public List<ImageEntity> searchImages(List<SearchKeyEntity> keys) {
        List<ImageEntity> result = new ArrayList<>();
        // A null or empty key list gives no items rather than every item. Otherwise each item must
        // pass all keys, and the loop stops at the first key it fails.
        if (keys == null || keys.isEmpty()) {
            return result;
        }
        for (ImageEntity image : getAllImages()) {
            boolean all = true;
            for (SearchKeyEntity key : keys) {
                if (!matches(image, key)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                result.add(image);
            }
        }
        return result;
    }

    private static List<GroupEntity> filterByName(List<GroupEntity> groups, List<SearchKeyEntity> keys) {
        List<GroupEntity> result = new ArrayList<>();
        // As in searchImages, no keys means no albums. Each key's text must appear in the album
        // name, which is lower-cased the same way.
        if (keys == null || keys.isEmpty()) {
            return result;
        }
        for (GroupEntity group : groups) {
            boolean all = true;
            for (SearchKeyEntity key : keys) {
                if (!contains(group.getBucketName(), key.getText().toLowerCase(Locale.getDefault()))) {
                    all = false;
                    break;
                }
            }
            if (all) {
                result.add(group);
            }
        }
        return result;
    }

    /** Albums whose name holds every key. */
    public List<GroupEntity> searchGroups(List<SearchKeyEntity> keys) {
        return filterByName(getAlbums(AppConfig.FILTER_ALL), keys);
    }

    /** User groups (folders of albums) whose name holds every key. */
    public List<GroupEntity> searchCollections(List<SearchKeyEntity> keys) {
        return filterByName(loadAlbumGroups(), keys);
    }

    /** Albums to offer on the search screen, most items first. */
    public List<GroupEntity> loadNameGroups(Context context) {
        List<GroupEntity> albums = getAlbums(AppConfig.FILTER_ALL);
        // Sorted in place, largest count first. Albums with equal counts keep their folder order,
        // since Collections.sort is stable.
        Collections.sort(albums, (a, b) -> Integer.compare(b.getCount(), a.getCount()));
        return albums;
    }

    /** Places to offer on the search screen. */
    public List<GroupEntity> loadTagGroups() {
        return getTopAddressGroups();
    }

    /** The user's groups with their item counts and covers. */
    public List<GroupEntity> loadAlbumGroups() {
        // Only group rows are read. Each count and cover is computed from all the items of that
        // group's albums.
        List<GroupEntity> groups = queryAlbumRows("group_type=1", null);
        for (GroupEntity group : groups) {
            fillCountAndCover(group, getGroupImages(group, AppConfig.FILTER_ALL, true));
        }
        return groups;
    }

    // ================================================================= albums

    private static void fillCountAndCover(GroupEntity group, List<ImageEntity> images) {
        // The count is always set. With no items the cover path is cleared and the times keep
        // their old values.
        group.setCount(images.size());
        if (images.isEmpty()) {
            group.setPath(null);
            return;
        }
        ImageEntity cover = null;
        // A chosen cover is used only when its file exists and it is one of the items, compared
        // case-insensitively. Otherwise the cover falls back below.
        if (!TextUtils.isEmpty(group.getCoverPath()) && new File(group.getCoverPath()).exists()) {
            for (ImageEntity image : images) {
                if (group.getCoverPath().equalsIgnoreCase(image.getPath())) {
                    cover = image;
                    break;
                }
            }
        }
        // Single pass over the items: newest is the largest last-change time (never below 0),
        // oldest the smallest date taken, and first the item with the greatest date taken, the
        // earliest in the list winning ties.
        long newest = 0;
        long latest = Long.MIN_VALUE;
        long oldest = Long.MAX_VALUE;
        ImageEntity first = null;
        for (ImageEntity image : images) {
            newest = Math.max(newest, image.getLastModify());
            if (image.getDateTaken() > latest || first == null) {
                if (image.getDateTaken() > latest) {
                    latest = image.getDateTaken();
                    first = image;
                }
            }
            oldest = Math.min(oldest, image.getDateTaken());
        }
        if (cover == null) {
            // images.get(0) is reached only if first stayed null, which the loop above prevents
            // for a non-empty list.
            cover = first != null ? first : images.get(0);
        }
        group.setPath(cover.getPath());
        group.setOrientation(cover.getOrientation());
        group.setCoverLastModify(cover.getLastModify());
        group.setLastModify(newest);
        group.setDateTaken(latest);
        group.setStartTime(oldest);
        group.setEndTime(latest);
    }

    /**
     * The built-in folders that getAlbums and getExtraAlbums leave out of the folder list.
     */
    private static boolean isSpecialBucket(int bucketId) {
        return bucketId == cameraBucketId || bucketId == aliasBucketId || bucketId == screenshotsBucketId
                || bucketId == picturesScreenshotsBucketId || bucketId == collagesBucketId
                || bucketId == downloadsBucketId;
    }

    /** One album per folder holding items of the filter, with count and cover. */
    private List<GroupEntity> folderAlbums(int filter, boolean withSpecial) {
        // Items are grouped by bucket id in first-seen order. Because the query is newest first,
        // the albums come out ordered by their newest item.
        LinkedHashMap<Integer, List<ImageEntity>> buckets = new LinkedHashMap<>();
        for (ImageEntity image : queryImageList(filterClause(filter), null)) {
            if (!withSpecial && isSpecialBucket(image.getBucketId())) {
                continue;
            }
            List<ImageEntity> list = buckets.get(image.getBucketId());
            if (list == null) {
                list = new ArrayList<>();
                buckets.put(image.getBucketId(), list);
            }
            list.add(image);
        }
        List<GroupEntity> albums = new ArrayList<>();
        for (Map.Entry<Integer, List<ImageEntity>> entry : buckets.entrySet()) {
            // The first item of each bucket is its newest. Its parent folder gives the album path,
            // and the name comes from its folder-name column, else the folder's own name, else "".
            ImageEntity any = entry.getValue().get(0);
            File folder = any.getPath() == null ? null : new File(any.getPath()).getParentFile();
            String name = !TextUtils.isEmpty(any.getBucketName()) ? any.getBucketName()
                    : folder != null ? folder.getName() : "";
            // Built with album id 0 and no row id. The bucket id is set so that albumSelection
            // selects this folder by id.
            GroupEntity album = new GroupEntity(0, name, folder == null ? null : folder.getAbsolutePath());
            album.setBucketId(entry.getKey());
            album.setAlbumType(GroupEntity.TYPE_USER);
            fillCountAndCover(album, entry.getValue());
            albums.add(album);
        }
        return albums;
    }

    /** The folders holding photos or videos of the filter (the built-in folders left out). */
    public List<GroupEntity> getAlbums(int filter) {
        // Excludes the built-in folders, whose items are reached through their own albums.
        return folderAlbums(filter, false);
    }

    public List<GroupEntity> getAlbums() {
        return folderAlbums(AppConfig.FILTER_ALL, false);
    }

    /** Every folder with items (photosOnly: with photos), built-in folders included. */
    public List<GroupEntity> getAlbumList(boolean photosOnly) {
        // Includes the built-in folders. photosOnly narrows both the albums and their counts to
        // photos.
        return folderAlbums(photosOnly ? AppConfig.FILTER_IMAGE : AppConfig.FILTER_ALL, true);
    }

    /** Folders other than the built-in ones, for the "other albums" list. */
    public List<GroupEntity> getExtraAlbums() {
        return folderAlbums(AppConfig.FILTER_ALL, false);
    }

    /** Fills count, cover and times of a built-in album (or any album) for the filter. */
    public void loadAlbumInfo(GroupEntity group, int filter) {
        if (group == null) {
            return;
        }
        fillCountAndCover(group, getGroupImages(group, filter, true));
        // The bucket id is derived only when none is set and the path is absolute, so later
        // selections use the same id as the folder's items.
        if (group.getBucketId() == 0 && !TextUtils.isEmpty(group.getAlbumPath())
                && group.getAlbumPath().startsWith("/")) {
            group.setBucketId(bucketId(trimSlash(group.getAlbumPath())));
        }
    }

    /** Path of the newest item of an album, or null. */
    public String getLatestImagePath(GroupEntity group, int filter) {
        // The first item in getGroupImages order: for SQL albums and groups this is the newest,
        // while memories come in their saved order.
        List<ImageEntity> images = getGroupImages(group, filter, true);
        return images.isEmpty() ? null : images.get(0).getPath();
    }

    /** Paths of an album's items, to check a copy or move for name clashes. */
    public Set<String> getImagePaths(GroupEntity group) {
        // A HashSet of exact paths, so the check is case-sensitive. A null path adds one null
        // entry.
        Set<String> paths = new HashSet<>();
        for (ImageEntity image : getGroupImages(group, AppConfig.FILTER_ALL, false)) {
            paths.add(image.getPath());
        }
        return paths;
    }

    // ---------------------------------------------------------------- album table

    private List<GroupEntity> queryAlbumRows(String where, String[] args) {
        List<GroupEntity> list = new ArrayList<>();
        // Rows are ordered by sort, which saveGroups sets to the dragged position, and then by id
        // for rows with equal sort.
        try (Cursor cursor = db().query("album", null, where, args, null, null, "sort ASC, _id ASC")) {
            while (cursor.moveToNext()) {
                list.add(EntityMapper.toGroup(cursor));
            }
        }
        return list;
    }

    private GroupEntity findAlbumRow(GroupEntity group) {
        List<GroupEntity> rows;
        // Groups, and albums with an id but no path, are found by row id. Other albums are found
        // by exact album_path. With neither, the result is null, which makes getGroupId and
        // insertGroup store the album first.
        if (group.isGroup() || (TextUtils.isEmpty(group.getAlbumPath()) && group.getGroupId() > 0)) {
            rows = queryAlbumRows("_id=?", new String[]{String.valueOf(group.getGroupId())});
        } else if (!TextUtils.isEmpty(group.getAlbumPath())) {
            rows = queryAlbumRows("album_path=?", new String[]{group.getAlbumPath()});
        } else {
            return null;
        }
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The stored settings of every album and group. */
    public List<GroupEntity> getAlbumSettings() {
        return queryAlbumRows(null, null);
    }

    /** Every stored group, at any level (settings only). */
    public List<GroupEntity> getAllGroups() {
        return queryAlbumRows("group_type=1", null);
    }

    private List<GroupEntity> childRows(GroupEntity parent, String typeClause) {
        // A null parent, or one with id 0, reads the top level.
        int parentId = parent == null ? 0 : parent.getGroupId();
        String where = "group_parent=?" + (typeClause == null ? "" : " AND " + typeClause);
        List<GroupEntity> rows = queryAlbumRows(where, new String[]{String.valueOf(parentId)});
        // the top level holds the groups only: albums live in the album list itself
        for (GroupEntity row : rows) {
            if (row.isGroup()) {
                fillCountAndCover(row, getGroupImages(row, AppConfig.FILTER_ALL, true));
            } else {
                fillCountAndCover(row, getGroupImages(row, AppConfig.FILTER_ALL, true));
            }
        }
        return rows;
    }

    /** Groups directly under a group (null or a new GroupEntity: the top level). */
    public List<GroupEntity> getSubGroups(GroupEntity parent) {
        return childRows(parent, "group_type=1");
    }

    /** Albums directly under a group. */
    public List<GroupEntity> getSubAlbums(GroupEntity parent) {
        // An id of 0 means the top level or an unsaved group, and both give no albums here.
        if (parent == null || parent.getGroupId() == 0) {
            return new ArrayList<>();
        }
        return childRows(parent, "group_type=0");
    }

    /** Albums and groups directly under a group. */
    public List<GroupEntity> getChildren(GroupEntity parent) {
        // At the top level only groups are returned. Below it, albums and groups come together in
        // row order.
        if (parent == null || parent.getGroupId() == 0) {
            return getSubGroups(parent);
        }
        return childRows(parent, null);
    }

    /** Stored settings of the album's row: its chosen cover, or null. */
    public String getCoverPath(GroupEntity group) {
        GroupEntity row = findAlbumRow(group);
        return row == null ? null : row.getCoverPath();
    }

    /** Row id of an album (stored on first use). */
    public int getGroupId(GroupEntity group) {
        // Looks the row up and stores the album first if it has none. Returns 0 when no row is
        // found even then, as for an album without a path, which saveGroup ignores.
        GroupEntity row = findAlbumRow(group);
        if (row == null) {
            saveGroup(group);
            row = findAlbumRow(group);
        }
        return row == null ? 0 : row.getGroupId();
    }

    /** Stores the albums shown (a row for each, keeping the settings of rows already there). */
    public void syncAlbums(List<GroupEntity> albums) {
        // Groups and albums without a path are skipped. One transaction covers the whole list, so
        // a failure part-way stores none of it.
        if (albums == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (GroupEntity album : albums) {
                if (album.isGroup() || TextUtils.isEmpty(album.getAlbumPath())) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("album_id", album.getAlbumId());
                values.put("album_path", album.getAlbumPath());
                values.put("album_name", album.getBucketName() == null ? "" : album.getBucketName());
                values.put("bucket_id", album.getBucketId());
                values.put("type", album.getAlbumType());
                values.put("create_time", System.currentTimeMillis());
                // With CONFLICT_IGNORE a turned-down insert returns -1. Then only the name and
                // bucket id of the existing folder row (group_type 0) are refreshed, so the sort,
                // pin and cover stored there stay.
                long id = db.insertWithOnConflict("album", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1) {
                    ContentValues update = new ContentValues();
                    update.put("album_name", album.getBucketName() == null ? "" : album.getBucketName());
                    update.put("bucket_id", album.getBucketId());
                    db.update("album", update, "album_path=? AND group_type=0", new String[]{album.getAlbumPath()});
                } else {
                    album.setGroupId((int) id);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores an album's or group's settings (insert or update); its row id is set on it. */
    public void saveGroup(GroupEntity group) {
        if (group == null) {
            return;
        }
        // An album without a path cannot be matched to a row and is ignored. Groups are stored
        // even without a path.
        if (!group.isGroup() && TextUtils.isEmpty(group.getAlbumPath())) {
            return;
        }
        SQLiteDatabase db = db();
        ContentValues values = EntityMapper.toAlbumValues(group);
        values.put("modify_time", System.currentTimeMillis());
        GroupEntity row = findAlbumRow(group);
        if (row == null) {
            if (values.getAsString("album_path") == null) {
                // A new row whose values carry no album_path gets a generated group path, so it is
                // never stored without one.
                values.put("album_path", groupPath(group.getBucketName()));
            }
            values.put("create_time", System.currentTimeMillis());
            long id = db.insert("album", null, values);
            if (id != -1) {
                group.setGroupId((int) id);
            }
        } else {
            // On update the path is removed from the values, so a stored path is never rewritten
            // here. renameAlbum is the method that moves it.
            values.remove("album_path");
            db.update("album", values, "_id=?", new String[]{String.valueOf(row.getGroupId())});
            group.setGroupId(row.getGroupId());
        }
    }

    /** Stores an album's settings; the filter it was shown with does not change them. */
    public void saveGroup(GroupEntity group, int mode) {
        saveGroup(group);
    }

    /** Stores an album's row when it has none yet. */
    public void insertGroup(GroupEntity group) {
        if (group != null && findAlbumRow(group) == null) {
            saveGroup(group);
        }
    }

    /** Saves a changed album's settings (sort, pin, cover ...). */
    public void updateGroup(GroupEntity group) {
        saveGroup(group);
    }

    /** Saves the order the user dragged the albums into. */
    public void saveGroups(List<GroupEntity> groups) {
        if (groups == null) {
            return;
        }
        // Each entry gets its list position as sort and is saved on its own, with a row lookup
        // each time and no shared transaction.
        for (int i = 0; i < groups.size(); i++) {
            GroupEntity group = groups.get(i);
            group.setSort(i);
            saveGroup(group);
        }
    }

    /** Marks groups as changed now. */
    public void updateGroups(List<? extends GroupParent> groups) {
        if (groups == null) {
            return;
        }
        // Only modify_time changes, matched by row id. One timestamp is taken per item.
        SQLiteDatabase db = db();
        for (GroupParent group : groups) {
            ContentValues values = new ContentValues();
            values.put("modify_time", System.currentTimeMillis());
            db.update("album", values, "_id=?", new String[]{String.valueOf(group.getGroupId())});
        }
    }

    private static String groupPath(String name) {
        // A generated album_path for groups. The "group:" prefix and System.nanoTime() keep it
        // apart from folder paths and from other groups with the same name.
        return "group:" + System.nanoTime() + "/" + (name == null ? "" : name);
    }

    /**
     * Creates a group named as {@code newGroup} under {@code parent} (null: the top level).
     * Returns its row id, or -1.
     */
    public long createGroup(GroupEntity newGroup, GroupEntity parent) {
        // The row is stored as a user group under the parent's id, or under 0 for the top level,
        // with equal create and modify times.
        ContentValues values = new ContentValues();
        values.put("album_id", newGroup.getAlbumId());
        values.put("album_path", groupPath(newGroup.getBucketName()));
        values.put("album_name", newGroup.getBucketName() == null ? "" : newGroup.getBucketName());
        values.put("group_type", GroupEntity.GROUP_TYPE_GROUP);
        values.put("group_parent", parent == null ? 0 : parent.getGroupId());
        values.put("type", GroupEntity.TYPE_USER);
        values.put("create_time", System.currentTimeMillis());
        values.put("modify_time", System.currentTimeMillis());
        long id = db().insert("album", null, values);
        // The entity is changed only when the insert succeeded. On -1 it keeps its old id, path
        // and parent.
        if (id != -1) {
            newGroup.setGroup(true);
            newGroup.setGroupId((int) id);
            newGroup.setParentId(parent == null ? 0 : parent.getGroupId());
            newGroup.setAlbumPath(values.getAsString("album_path"));
        }
        return id;
    }

    /** Files albums and groups into a group; returns how many moved. */
    public int moveToGroup(List<?> items, GroupEntity target) {
        // A null target files items at the top level (parent 0). Items that are not GroupEntity
        // are skipped and not counted, and so is a group whose id equals the target's, so a group
        // never becomes its own parent.
        int parentId = target == null ? 0 : target.getGroupId();
        int moved = 0;
        if (items == null) {
            return 0;
        }
        for (Object item : items) {
            if (!(item instanceof GroupEntity)) {
                continue;
            }
            GroupEntity group = (GroupEntity) item;
            if (group.isGroup() && group.getGroupId() == parentId) {
                continue;
            }
            group.setParentId(parentId);
            saveGroup(group);
            moved++;
        }
        return moved;
    }

    /** Files the albums of the list into a group. */
    public boolean addImages(GroupEntity group, List<?> items) {
        // true only when every GroupEntity in the list was moved. A list holding the target group
        // itself therefore gives false.
        return items != null && moveToGroup(items, group) == countGroups(items);
    }

    public void addImagesToGroup(List<?> items, GroupEntity group) {
        moveToGroup(items, group);
    }

    private static int countGroups(List<?> items) {
        int count = 0;
        for (Object item : items) {
            if (item instanceof GroupEntity) {
                count++;
            }
        }
        return count;
    }

    /**
     * Removes groups: the groups of {@code tree} (the groups and all they hold) are deleted and
     * their albums go back to the top level.
     */
    public boolean moveImages(List<GroupEntity> groups, List<GroupEntity> tree) {
        // groups is read only when tree is null. Group rows are deleted, and albums with a row id
        // go back to the top level. The deletion does not reach nested entries by itself, so tree
        // has to list them. Any exception rolls everything back and returns false.
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            List<GroupEntity> all = new ArrayList<>(tree == null ? groups : tree);
            for (GroupEntity entry : all) {
                if (entry.isGroup()) {
                    db.delete("album", "_id=?", new String[]{String.valueOf(entry.getGroupId())});
                } else if (entry.getGroupId() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("group_parent", 0);
                    db.update("album", values, "_id=?", new String[]{String.valueOf(entry.getGroupId())});
                    entry.setParentId(0);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Renames a group or an album's shown name; returns rows changed. */
    public int renameGroup(GroupEntity group, String name) {
        ContentValues values = new ContentValues();
        values.put("album_name", name);
        values.put("modify_time", System.currentTimeMillis());
        int rows;
        // Groups and stored albums are matched by row id, and other albums by path. The entity
        // takes the new name only when a row changed.
        if (group.isGroup() || group.getGroupId() > 0) {
            rows = db().update("album", values, "_id=?", new String[]{String.valueOf(group.getGroupId())});
        } else {
            rows = db().update("album", values, "album_path=?", new String[]{String.valueOf(group.getAlbumPath())});
        }
        if (rows > 0) {
            group.setBucketName(name);
        }
        return rows;
    }

    /** The album {@code target} was renamed on disk to {@code group}'s folder: its row follows. */
    public void renameAlbum(GroupEntity target, GroupEntity group) {
        ContentValues values = new ContentValues();
        // The row is looked up by the old folder path of target and takes the new path, name and
        // bucket id of group.
        values.put("album_path", group.getAlbumPath());
        values.put("album_name", group.getBucketName());
        values.put("bucket_id", group.getBucketId());
        values.put("modify_time", System.currentTimeMillis());
        db().update("album", values, "album_path=?", new String[]{String.valueOf(target.getAlbumPath())});
    }

    /**
     * Moves the rows of items into another folder (after the folder was renamed); returns the
     * items' new paths.
     */
    public List<String> updateImagesAlbum(List<ImageEntity> images, GroupEntity group) {
        // Each new path is the folder path joined with the item's file name. Rows are matched by
        // their old path, so an item with no row is still renamed in memory and listed. The paths
        // come back in input order.
        List<String> paths = new ArrayList<>();
        if (images == null || group == null || TextUtils.isEmpty(group.getAlbumPath())) {
            return paths;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (ImageEntity image : images) {
                String oldPath = image.getPath();
                image.setPath(new File(group.getAlbumPath(), image.getName()).getAbsolutePath());
                image.setBucketId(group.getBucketId());
                image.setBucketName(group.getBucketName());
                ContentValues values = new ContentValues();
                values.put("_data", image.getPath());
                values.put("bucket_id", group.getBucketId());
                values.put("bucket_name", group.getBucketName());
                db.update("image", values, "_data=?", new String[]{oldPath});
                paths.add(image.getPath());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return paths;
    }

    /** Sets the cover an album shows ("" = its newest item). */
    public void setGroupCover(GroupEntity group, String coverPath) {
        // The entity is changed first, so saveGroup stores the new cover with the rest of its
        // settings.
        group.setCoverPath(coverPath);
        saveGroup(group);
    }

    public void updateGroupCover(GroupEntity group, String coverPath) {
        setGroupCover(group, coverPath);
    }

    /** The user's groups (all, or the top-level ones only) with counts and covers. */
    public List<GroupEntity> getGroups(boolean all) {
        // all selects groups at every level, otherwise top-level groups only. Counts and covers
        // are computed for each.
        List<GroupEntity> groups = all ? queryAlbumRows("group_type=1", null)
                : queryAlbumRows("group_type=1 AND group_parent=0", null);
        for (GroupEntity group : groups) {
            fillCountAndCover(group, getGroupImages(group, AppConfig.FILTER_ALL, true));
        }
        return groups;
    }

    /**
     * The items a picker may add to one folder (those of every other folder) in the given order:
     * 3 by size, 4 by last change, 6 shuffled, otherwise by date taken; newest (largest) first.
     */
    public List<ImageEntity> queryGroupImages(int bucketId, int sortType) {
        // SQL gives newest first. Types 3 and 4 re-sort in memory and 6 shuffles. reverseOrder
        // then flips every order but the shuffle; for example, sizes 10, 30, 20 with type 3 give
        // 30, 20, 10, or 10, 20, 30 reversed.
        List<ImageEntity> images = queryImageList("bucket_id<>?", bucketArgs(bucketId));
        if (sortType == 3) {
            Collections.sort(images, (a, b) -> Long.compare(b.getSize(), a.getSize()));
        } else if (sortType == 4) {
            Collections.sort(images, (a, b) -> Long.compare(b.getLastModify(), a.getLastModify()));
        } else if (sortType == 6) {
            Collections.shuffle(images);
        }
        if (AppConfig.reverseOrder && sortType != 6) {
            Collections.reverse(images);
        }
        return images;
    }

    /**
     * An album's items in date sections, those already in the memory {@code storyId} marked with
     * its id.
     */
    public List<Object> queryGroupImages(GroupEntity group, int storyId) {
        // Every item of the album, marked in place and then cut into day sections.
        List<ImageEntity> images = getGroupImages(group, AppConfig.FILTER_ALL, true);
        markStoryItems(images, storyId);
        return sectionByDate(images, false);
    }

    /** Marks the items already in the memory {@code storyId} with its id. */
    private void markStoryItems(List<ImageEntity> images, int storyId) {
        // Reads the media ids of all story_image rows of that memory, hidden ones included. Items
        // with a media id of 0 or less are never marked.
        Set<Long> inStory = new HashSet<>();
        try (Cursor cursor = db().query("story_image", new String[]{"media_id"}, "story_type=?",
                new String[]{String.valueOf(storyId)}, null, null, null)) {
            while (cursor.moveToNext()) {
                inStory.add(cursor.getLong(0));
            }
        }
        for (ImageEntity image : images) {
            if (image.getMediaId() > 0 && inStory.contains(image.getMediaId())) {
                image.setStoryId(storyId);
            }
        }
    }

    // ---------------------------------------------------------------- places

    private List<GroupEntity> placeGroups(String column, String parentColumn) {
        // Two passes. First the full items with a non-empty place column are indexed by path. Then
        // a narrow query of path and place columns, in the same newest-first order, assigns each
        // row to its place. A row whose path is not in the index adds nothing.
        LinkedHashMap<String, List<ImageEntity>> places = new LinkedHashMap<>();
        Map<String, String> parents = new LinkedHashMap<>();
        String[] columns = parentColumn == null ? new String[]{"_data", column} : new String[]{"_data", column, parentColumn};
        Map<String, ImageEntity> byPath = new LinkedHashMap<>();
        for (ImageEntity image : queryImageList(column + " IS NOT NULL AND " + column + "<>''", null)) {
            byPath.put(image.getPath(), image);
        }
        try (Cursor cursor = db().query("image", columns, column + " IS NOT NULL AND " + column + "<>''",
                null, null, null, ORDER_NEWEST)) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                String parent = parentColumn == null ? null : cursor.getString(2);
                // The parent and the name are joined with a newline, so one town name under two
                // countries forms two places.
                String key = parent == null ? name : parent + "\n" + name;
                List<ImageEntity> list = places.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    places.put(key, list);
                    parents.put(key, parent);
                }
                ImageEntity image = byPath.get(cursor.getString(0));
                if (image != null) {
                    list.add(image);
                }
            }
        }
        List<GroupEntity> groups = new ArrayList<>();
        for (Map.Entry<String, List<ImageEntity>> entry : places.entrySet()) {
            String parent = parents.get(entry.getKey());
            // The name is recovered by cutting the parent and the newline off the key. For
            // example, the key "France\nParis" with parent "France" gives substring(7), "Paris".
            String name = parent == null ? entry.getKey() : entry.getKey().substring(parent.length() + 1);
            // The place kind is ALBUM_LOCATIONS and the album path is the parent, or the name
            // itself at the top level. albumSelection later matches this name against the address
            // columns.
            GroupEntity group = new GroupEntity(ALBUM_LOCATIONS, name, parent == null ? name : parent);
            group.setAddress(name);
            fillCountAndCover(group, entry.getValue());
            groups.add(group);
        }
        return groups;
    }

    /** Countries with photos. */
    public List<GroupEntity> getTopAddressGroups() {
        return placeGroups("address_country", null);
    }

    /** Towns with photos, each with its country as album path. */
    public List<GroupEntity> getSubAddressGroups() {
        return placeGroups("address_locality", "address_country");
    }

    /** Towns with photos. */
    public List<GroupEntity> getAddressGroups() {
        return placeGroups("address_locality", null);
    }

    // ================================================================= item changes

    /** Stores an item (replacing the row of the same path). */
    public void insert(ImageEntity image) {
        // Items without a path are ignored, since the path identifies the row. CONFLICT_REPLACE
        // swaps out the row of the same path, and the new row id is set on the item.
        if (image == null || image.getPath() == null) {
            return;
        }
        ContentValues values = EntityMapper.toRecord(image);
        // An item with no date taken is timed by its last change, or by now when that is also
        // unknown, so it still has a place in date order.
        if (image.getDateTaken() <= 0) {
            values.put("_time", image.getLastModify() > 0 ? image.getLastModify() : System.currentTimeMillis());
        }
        long id = db().insertWithOnConflict("image", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id != -1) {
            image.setId(id);
        }
    }

    public void insertImage(ImageEntity image) {
        insert(image);
    }

    /** Removes an item's row (the file is handled by the caller). */
    public void delete(ImageEntity image) {
        if (image == null) {
            return;
        }
        // The item's story_image rows are removed from every memory first. Then the image row is
        // deleted by path, or by id when the path is null.
        SQLiteDatabase db = db();
        if (image.getMediaId() > 0) {
            db.delete("story_image", "media_id=?", new String[]{String.valueOf(image.getMediaId())});
        }
        if (image.getPath() != null) {
            db.delete("image", "_data=?", new String[]{image.getPath()});
        } else {
            db.delete("image", "_id=?", new String[]{String.valueOf(image.getId())});
        }
        // LruCache.remove rejects a null key, so a missing key is replaced before the call.
        extraInfoCache.remove(image.getUniqueKey() == null ? "" : image.getUniqueKey());
    }

    /** The file of an item was renamed from {@code oldPath} to its present path. */
    public void rename(ImageEntity image, String oldPath) {
        updateImagePath(image, oldPath);
    }

    /** The row of {@code oldPath} takes the item's present path (and folder). */
    public void updateImagePath(ImageEntity image, String oldPath) {
        // Does nothing when either path is null. The folder id and name are derived from the new
        // path, and the last-change time is read from the file when it exists.
        if (image == null || oldPath == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_data", image.getPath());
        values.put("bucket_id", EntityMapper.bucketIdOf(image.getPath()));
        File parent = new File(image.getPath()).getParentFile();
        if (parent != null) {
            values.put("bucket_name", parent.getName());
            image.setBucketName(parent.getName());
        }
        values.put("last_modify", new File(image.getPath()).exists()
                ? new File(image.getPath()).lastModified() : image.getLastModify());
        image.setBucketId(values.getAsInteger("bucket_id"));
        SQLiteDatabase db = db();
        // a row for the new path (left by an earlier load) gives way to the moved one
        db.delete("image", "_data=? AND _data<>?", new String[]{image.getPath(), oldPath});
        // When no row had the old path, the item is inserted as a new row instead.
        if (db.update("image", values, "_data=?", new String[]{oldPath}) == 0) {
            insert(image);
        }
        extraInfoCache.remove(oldPath);
    }

    /** Saves the rotation of an item whose file is not rewritten. */
    public void updateRotation(ImageEntity image, int degrees) {
        image.setOrientation(degrees);
        ContentValues values = new ContentValues();
        values.put("orientation", degrees);
        // Only the orientation column changes, matched by exact path.
        db().update("image", values, "_data=?", new String[]{String.valueOf(image.getPath())});
    }

    /** Saves every column of an item. */
    public void updateEntity(ImageEntity image) {
        ContentValues values = EntityMapper.toRecord(image);
        // The path is removed from the values because it is the key of the match, and every other
        // column is overwritten from the entity.
        values.remove("_data");
        db().update("image", values, "_data=?", new String[]{String.valueOf(image.getPath())});
    }

    /** Saves the memory exclusion of items. */
    public void updateImages(List<ImageEntity> images) {
        // Only exclude_time is written, one update per item by path, in one transaction.
        if (images == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (ImageEntity image : images) {
                ContentValues values = new ContentValues();
                values.put("exclude_time", image.getExcludeTime());
                db.update("image", values, "_data=?", new String[]{String.valueOf(image.getPath())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets or clears a flag: the pin of albums, the favourite mark of items.
     */
    public void updateFlag(List<?> items, boolean flag) {
        if (items == null) {
            return;
        }
        // One timestamp for all items, so pins or favourites set together compare equal.
        long now = System.currentTimeMillis();
        SQLiteDatabase db = db();
        for (Object item : items) {
            if (item instanceof GroupEntity) {
                GroupEntity group = (GroupEntity) item;
                // Albums keep their pin in their album row through saveGroup, while items get
                // collect_time written directly.
                group.setPinTime(flag ? now : 0);
                saveGroup(group);
            } else if (item instanceof ImageEntity) {
                ImageEntity image = (ImageEntity) item;
                image.setCollectTime(flag ? now : 0);
                ContentValues values = new ContentValues();
                values.put("collect_time", image.getCollectTime());
                db.update("image", values, "_data=?", new String[]{String.valueOf(image.getPath())});
            }
        }
    }

    /** Sets or clears the privacy mark of items; returns rows changed. */
    public int updatePrivacy(List<ImageEntity> images, boolean isPrivate) {
        int rows = 0;
        if (images == null) {
            return 0;
        }
        // The privacy mark is the story_hide_time column: the call's time when set, 0 when
        // cleared. The returned count sums the rows updated for each path.
        long now = System.currentTimeMillis();
        SQLiteDatabase db = db();
        for (ImageEntity image : images) {
            image.setHideTime(isPrivate ? now : 0);
            ContentValues values = new ContentValues();
            values.put("story_hide_time", image.getHideTime());
            rows += db.update("image", values, "_data=?", new String[]{String.valueOf(image.getPath())});
        }
        return rows;
    }

    /** Sets the note of an item; returns rows changed. */
    public int renameImage(ImageEntity image, String note) {
        // An empty note is stored as NULL, so the label column has no empty strings.
        image.setNote(TextUtils.isEmpty(note) ? null : note);
        ContentValues values = new ContentValues();
        values.put("label", image.getNote());
        return db().update("image", values, "_data=?", new String[]{String.valueOf(image.getPath())});
    }

    /** Sets the note of several items; returns rows changed. */
    public int renameImages(List<ImageEntity> images, String note) {
        int rows = 0;
        if (images != null) {
            for (ImageEntity image : images) {
                rows += renameImage(image, note);
            }
        }
        return rows;
    }

    /** Items of the private space (shown as a count on privacy pages). */
    public int getSelectedCount() {
        // Counted from BucketRepository's private list, not from the image table.
        return BucketRepository.getInstance().getPrivateImages(false).size();
    }

    // ---------------------------------------------------------------- face scan

    /** Every photo with its face-scan result. */
    public List<PersonImageEntity> getAllPersonImages() {
        List<PersonImageEntity> list = new ArrayList<>();
        // Photos only, newest first. A NULL is_person becomes -1, which is how the scan tells
        // unscanned photos from scanned ones.
        try (Cursor cursor = db().query("image", new String[]{"_id", "_data", "orientation", "is_person"},
                "media_type=1", null, null, null, ORDER_NEWEST)) {
            while (cursor.moveToNext()) {
                list.add(new PersonImageEntity(cursor.getLong(0), cursor.getString(1), cursor.getInt(2),
                        cursor.isNull(3) ? -1 : cursor.getInt(3)));
            }
        }
        return list;
    }

    /** Saves face-scan results. */
    public void savePersonImages(List<PersonImageEntity> images) {
        if (images == null) {
            return;
        }
        // Rows are matched by row id, not by path, and all results are written in one transaction.
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (PersonImageEntity image : images) {
                ContentValues values = new ContentValues();
                values.put("is_person", image.getFaceResult());
                db.update("image", values, "_id=?", new String[]{String.valueOf(image.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ================================================================= memories

    private static final String STORY_IMAGE_QUERY = "SELECT i.*, s.story_type AS story_id FROM story_image s"
            + " JOIN image i ON i.media_id=s.media_id";

    /**
     * Shared by the memory queries. Rows are mapped by EntityMapper.toImage as in queryImageList.
     */
    private List<ImageEntity> rawImages(String sql, String[] args) {
        List<ImageEntity> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                list.add(EntityMapper.toImage(cursor));
            }
        }
        return list;
    }

    /** Items of every memory, one memory after the other, each newest first. */
    public List<ImageEntity> getStoryImages() {
        // Items hidden from a memory (image_hide_time not 0) are left out. Memories come in id
        // order, and within each the saved order comes first, then date.
        return rawImages(STORY_IMAGE_QUERY + " WHERE s.image_hide_time=0"
                + " ORDER BY s.story_type ASC, s.image_sort ASC, i._time DESC", null);
    }

    /** Items of one memory in their saved order, without those left out of it (MemoryManagerActivity). */
    public List<ImageEntity> queryStoryImages(int storyId) {
        // Unlike getStoryImages(int), items marked as left out of memories (exclude_time not 0)
        // are skipped too.
        return rawImages(STORY_IMAGE_QUERY + " WHERE s.story_type=? AND s.image_hide_time=0 AND i.exclude_time=0"
                + " ORDER BY s.image_sort ASC, i._time DESC", new String[]{String.valueOf(storyId)});
    }

    /** Every item of one memory, those left out of it included. */
    public List<ImageEntity> getStoryImages(int storyId) {
        return rawImages(STORY_IMAGE_QUERY + " WHERE s.story_type=? AND s.image_hide_time=0"
                + " ORDER BY s.image_sort ASC, i._time DESC", new String[]{String.valueOf(storyId)});
    }

    /** All photos in date sections, those already in the memory {@code storyId} marked (MemoryAddActivity). */
    public List<Object> queryStoryPhotos(int storyId) {
        // Photos only, taken from the whole table, marked and then cut into day sections.
        List<ImageEntity> images = filterList(getAllImages(), AppConfig.FILTER_IMAGE);
        markStoryItems(images, storyId);
        return sectionByDate(images, false);
    }

    /** The highest memory id in use. */
    public int getMaxStoryId() {
        try (Cursor cursor = db().rawQuery("SELECT MAX(story_type) FROM story", null)) {
            // MAX over an empty table yields NULL, which is returned as 0.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        }
    }

    private static ContentValues storyValues(Story story) {
        ContentValues values = new ContentValues();
        values.put("story_type", story.getStoryId());
        values.put("last_story_type", story.getSourceStoryId());
        // collect_time: the pin time, or -1 for a hidden memory
        values.put("collect_time", story.isHide() ? -1 : story.getPinTime());
        values.put("start_time", story.getStartTime());
        values.put("end_time", story.getEndTime());
        values.put("story_title", story.getBucketName());
        values.put("story_address", story.getStoryAddress());
        values.put("cover_path", story.getCoverPath());
        values.put("music_path", story.getMusicPath());
        values.put("default_music_path", story.getDefaultMusicPath());
        return values;
    }

    /** Saved settings of every memory. */
    public List<Story> getSavedStories() {
        List<Story> list = new ArrayList<>();
        try (Cursor cursor = db().query("story", null, null, null, null, null, "story_type ASC")) {
            while (cursor.moveToNext()) {
                Story story = new Story();
                story.setStoryId(cursor.getInt(cursor.getColumnIndexOrThrow("story_type")));
                story.setSourceStoryId(cursor.getInt(cursor.getColumnIndexOrThrow("last_story_type")));
                // Reverses storyValues: a negative value means hidden with pin 0, and otherwise it
                // is the pin time.
                long collect = cursor.getLong(cursor.getColumnIndexOrThrow("collect_time"));
                story.setHide(collect < 0);
                story.setPinTime(Math.max(0, collect));
                story.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("start_time")));
                story.setEndTime(cursor.getLong(cursor.getColumnIndexOrThrow("end_time")));
                story.setBucketName(cursor.getString(cursor.getColumnIndexOrThrow("story_title")));
                story.setStoryAddress(cursor.getString(cursor.getColumnIndexOrThrow("story_address")));
                story.setCoverPath(cursor.getString(cursor.getColumnIndexOrThrow("cover_path")));
                story.setMusicPath(cursor.getString(cursor.getColumnIndexOrThrow("music_path")));
                story.setDefaultMusicPath(cursor.getString(cursor.getColumnIndexOrThrow("default_music_path")));
                list.add(story);
            }
        }
        return list;
    }

    /** Saves a memory's settings (insert or update). */
    public boolean updateStory(Story story) {
        // CONFLICT_REPLACE makes one call serve both insert and update. true unless the insert
        // returned -1.
        return db().insertWithOnConflict("story", null, storyValues(story), SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** Saves a memory's new title. */
    public boolean renameStory(Story story) {
        ContentValues values = new ContentValues();
        values.put("story_title", story.getBucketName());
        // The title is updated on its own when the row exists. Otherwise the full settings are
        // stored.
        if (db().update("story", values, "story_type=?", new String[]{String.valueOf(story.getStoryId())}) > 0) {
            return true;
        }
        return updateStory(story);
    }

    /** Gives a memory a new id (a generated memory the user changed becomes the user's own). */
    public void updateStoryId(Story story, int newId) {
        int oldId = story.getStoryId();
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // The old id is recorded as the source only when none is set yet, so a memory changed
            // twice keeps its first origin.
            if (story.getSourceStoryId() <= 0 && oldId != newId) {
                story.setSourceStoryId(oldId);
            }
            story.setStoryId(newId);
            db.insertWithOnConflict("story", null, storyValues(story), SQLiteDatabase.CONFLICT_REPLACE);
            // the user's memory keeps the items of the one it came from
            db.execSQL("INSERT INTO story_image (story_type, media_id, image_hide_time, image_sort)"
                    + " SELECT ?, media_id, image_hide_time, image_sort FROM story_image WHERE story_type=?",
                    new Object[]{newId, oldId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Saves generated memories (each with its items). */
    public boolean insertStories(Map<?, List<ImageEntity>> stories) {
        // Returns false for a null or empty map. Keys that are not Story are skipped, and a memory
        // without an id takes its type as id.
        if (stories == null || stories.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Map.Entry<?, List<ImageEntity>> entry : stories.entrySet()) {
                if (!(entry.getKey() instanceof Story)) {
                    continue;
                }
                Story story = (Story) entry.getKey();
                if (story.getStoryId() == 0) {
                    story.setStoryId(story.getType());
                }
                db.insertWithOnConflict("story", null, storyValues(story), SQLiteDatabase.CONFLICT_REPLACE);
                // Its old item rows are deleted before the new ones go in, so the saved items are
                // exactly the list, sorted 0 to n-1 in list order. Any exception rolls back
                // everything and returns false.
                db.delete("story_image", "story_type=?", new String[]{String.valueOf(story.getStoryId())});
                int sort = 0;
                for (ImageEntity image : entry.getValue()) {
                    ContentValues values = new ContentValues();
                    values.put("story_type", story.getStoryId());
                    values.put("media_id", image.getMediaId());
                    values.put("image_sort", sort++);
                    db.insert("story_image", null, values);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes the generated memories of one kind (ids kind * 100 ... kind * 100 + 99). */
    public void deleteStories(int storyGroupType) {
        // BETWEEN is inclusive: kind 3 covers ids 300 to 399. Item rows are deleted before the
        // memory rows.
        String[] args = {String.valueOf(storyGroupType * STORY_GROUP_SIZE),
                String.valueOf(storyGroupType * STORY_GROUP_SIZE + STORY_GROUP_SIZE - 1)};
        SQLiteDatabase db = db();
        db.delete("story_image", "story_type BETWEEN ? AND ?", args);
        db.delete("story", "story_type BETWEEN ? AND ?", args);
    }

    /** Adds items to a memory. */
    public void saveImagesToGroup(List<?> images, int storyId) {
        if (images == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Numbering continues after the items queryStoryImages returns; for example, 4 of them
            // give the new items sort 4, 5 and so on. Items that are not ImageEntity are skipped.
            int sort = queryStoryImages(storyId).size();
            for (Object item : images) {
                if (!(item instanceof ImageEntity)) {
                    continue;
                }
                ImageEntity image = (ImageEntity) item;
                ContentValues values = new ContentValues();
                values.put("story_type", storyId);
                values.put("media_id", image.getMediaId());
                values.put("image_sort", sort++);
                db.insert("story_image", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes a memory (MemoryPreviewActivity): its items are hidden from it, so it shows no more. */
    public void setStoryImages(int storyId, List<ImageEntity> images) {
        if (images == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // Every item gets the same timestamp. The rows stay but drop out of every memory query,
        // which reads only image_hide_time 0. The updates run one by one outside a transaction.
        values.put("image_hide_time", System.currentTimeMillis());
        for (ImageEntity image : images) {
            db().update("story_image", values, "story_type=? AND media_id=?",
                    new String[]{String.valueOf(storyId), String.valueOf(image.getMediaId())});
        }
    }

    /** Takes an item out of a memory. */
    public boolean removeFromStory(int storyId, ImageEntity image) {
        // true when at least one row was deleted. Other memories keep the item.
        return db().delete("story_image", "story_type=? AND media_id=?",
                new String[]{String.valueOf(storyId), String.valueOf(image.getMediaId())}) > 0;
    }

    /** Saves the order of a memory's items (their story ids say which memory). */
    public void updateImageOrder(List<ImageEntity> images) {
        if (images == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // The list position becomes image_sort. Each item's own story id picks the memory row,
            // so items of several memories can be saved in one call.
            for (int i = 0; i < images.size(); i++) {
                ImageEntity image = images.get(i);
                ContentValues values = new ContentValues();
                values.put("image_sort", i);
                db.update("story_image", values, "story_type=? AND media_id=?",
                        new String[]{String.valueOf(image.getStoryId()), String.valueOf(image.getMediaId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ================================================================= share targets

    /** Usage of the apps shared to: count, and priority 1 for the one used last. */
    public List<ShareApp> getShareAppRecords() {
        List<ShareApp> list = new ArrayList<>();
        // Rows come most recent first, and only the first row gets priority 1.
        try (Cursor cursor = db().query("app", new String[]{"package_name", "usage_count", "last_time"},
                null, null, null, null, "last_time DESC")) {
            boolean first = true;
            while (cursor.moveToNext()) {
                ShareApp app = new ShareApp();
                app.setPackageName(cursor.getString(0));
                app.setCount(cursor.getInt(1));
                app.setPriority(first ? 1 : 0);
                first = false;
                list.add(app);
            }
        }
        return list;
    }

    /** Counts a share sent to an app. */
    public void recordShareUsage(AppInfo app) {
        if (app == null || app.getPackageName() == null) {
            return;
        }
        // The insert with count 0 is ignored when the app already has a row. The update then adds
        // one and stamps the time, so a first share leaves the count at 1.
        SQLiteDatabase db = db();
        ContentValues values = new ContentValues();
        values.put("package_name", app.getPackageName());
        values.put("usage_count", 0);
        db.insertWithOnConflict("app", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.execSQL("UPDATE app SET usage_count=usage_count+1, last_time=? WHERE package_name=?",
                new Object[]{System.currentTimeMillis(), app.getPackageName()});
    }

    public void addRecentShareApp(AppInfo app) {
        // Same as recordShareUsage: counts the share and makes the app the most recent.
        recordShareUsage(app);
    }
}
