package repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lb.library.ApplicationHelper;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.gallery.db.EntityMapper;

/**
 * The app's own store of the items it keeps out of the gallery: the private space (items moved
 * into the app's hidden folder, each with the path it came from and an optional private album)
 * and the recycle bin (items with a delete time). It has its own database, "bucket.db", whose
 * {@code item} table has the columns of gallery.db's image table plus the private-space columns,
 * and whose {@code bucket} table holds the private albums' settings.
 */
public class BucketRepository {

    private static final String ORDER_NEWEST = "_time DESC, _id DESC";
    private static final String PRIVATE = "private_time>0 AND delete_time=0";
    /** Album kind of a private album. */
    private static final int PRIVATE_ALBUM = 13;

    private static volatile BucketRepository instance;

    private final Context context;
    private final Helper helper;

    private BucketRepository(Context context) {
        this.context = context;
        helper = new Helper(context);
    }

    /** The store of the running application (a new application gets its own). */
    public static BucketRepository getInstance() {
        Context context = ApplicationHelper.getInstance().getContext();
        Context app = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BucketRepository current = instance;
        if (current == null || current.context != app) {
            synchronized (BucketRepository.class) {
                if (instance == null || instance.context != app) {
                    instance = new BucketRepository(app);
                }
                current = instance;
            }
        }
        return current;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "bucket.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS item ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "media_id INTEGER DEFAULT 0, "
                    + "_data TEXT UNIQUE NOT NULL COLLATE NOCASE, "
                    + "_size INTEGER DEFAULT 0, "
                    + "_time INTEGER DEFAULT 0, "
                    + "last_modify INTEGER DEFAULT 0, "
                    + "longitude REAL DEFAULT 0, "
                    + "latitude REAL DEFAULT 0, "
                    + "address TEXT, "
                    + "media_type INTEGER DEFAULT 1, "
                    + "bucket_id INTEGER DEFAULT 0, "
                    + "bucket_name TEXT, "
                    + "orientation INTEGER DEFAULT 0, "
                    + "collect_time INTEGER DEFAULT 0, "
                    + "exclude_time INTEGER DEFAULT 0, "
                    + "delete_time INTEGER DEFAULT 0, "
                    + "width INTEGER DEFAULT 0, "
                    + "height INTEGER DEFAULT 0, "
                    + "duration INTEGER DEFAULT 0, "
                    + "video_start_time INTEGER DEFAULT 0, "
                    + "subtitle_path TEXT, "
                    + "subtitle_offset INTEGER DEFAULT 0, "
                    + "subtitle_position INTEGER DEFAULT 0, "
                    + "story_type INTEGER DEFAULT 0, "
                    + "story_hide_time INTEGER DEFAULT 0, "
                    + "label TEXT, "
                    + "is_person INTEGER DEFAULT -1, "
                    + "original_path TEXT, "
                    + "private_time INTEGER DEFAULT 0, "
                    + "private_folder TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS bucket ("
                    + "name TEXT UNIQUE NOT NULL, "
                    + "sort INTEGER DEFAULT 9999, "
                    + "image_sort_type INTEGER DEFAULT 0, "
                    + "image_sort_desc INTEGER DEFAULT 0, "
                    + "cover_path TEXT, "
                    + "create_time INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    // ---------------------------------------------------------------- reads

    private List<ImageEntity> query(String where, String[] args, String order) {
        List<ImageEntity> list = new ArrayList<>();
        try (Cursor cursor = db().query("item", null, where, args, null, null, order == null ? ORDER_NEWEST : order)) {
            while (cursor.moveToNext()) {
                list.add(EntityMapper.toImage(cursor));
            }
        }
        return list;
    }

    /** Items in the recycle bin, last deleted first. */
    public List<ImageEntity> getTrashList() {
        return query("delete_time>0", null, "delete_time DESC, _id DESC");
    }

    /** Items of the private space (ungroupedOnly: those in no private album), newest first. */
    public List<ImageEntity> getPrivateImages(boolean ungroupedOnly) {
        String where = PRIVATE;
        if (ungroupedOnly) {
            where += " AND (private_folder IS NULL OR private_folder='')";
        }
        return query(where, null, null);
    }

    public List<ImageEntity> getImages(boolean ungroupedOnly) {
        return getPrivateImages(ungroupedOnly);
    }

    public List<ImageEntity> getGroups(boolean ungroupedOnly) {
        return getPrivateImages(ungroupedOnly);
    }

    public List<ImageEntity> queryImages(boolean ungroupedOnly) {
        return getPrivateImages(ungroupedOnly);
    }

    /** Items of one private album, newest first. */
    public List<ImageEntity> getImages(String bucketName) {
        return query(PRIVATE + " AND private_folder=?", new String[]{bucketName == null ? "" : bucketName}, null);
    }

    public List<ImageEntity> getBucketImages(String bucketName) {
        return getImages(bucketName);
    }

    /** Items of one private album; newestFirst false gives the oldest first. */
    public List<ImageEntity> queryImages(String bucketName, boolean newestFirst) {
        return query(PRIVATE + " AND private_folder=?", new String[]{bucketName == null ? "" : bucketName},
                newestFirst ? ORDER_NEWEST : "_time ASC, _id ASC");
    }

    /** Items of several private albums. */
    public List<ImageEntity> getImagesOf(List<GroupEntity> groups) {
        List<ImageEntity> list = new ArrayList<>();
        if (groups != null) {
            for (GroupEntity group : groups) {
                list.addAll(getImages(group.getBucketName()));
            }
        }
        return list;
    }

    /** Stored items of the given paths. */
    public List<ImageEntity> getImagesByPaths(Collection<String> paths) {
        List<ImageEntity> list = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                list.addAll(query("_data=?", new String[]{path}, null));
            }
        }
        return list;
    }

    /** Settings of the private albums (name, order, sort, cover, creation time). */
    public List<GroupEntity> getPrivateAlbumSettings() {
        List<GroupEntity> list = new ArrayList<>();
        try (Cursor cursor = db().query("bucket", null, null, null, null, null, "sort ASC, create_time ASC")) {
            while (cursor.moveToNext()) {
                GroupEntity group = new GroupEntity(PRIVATE_ALBUM,
                        cursor.getString(cursor.getColumnIndexOrThrow("name")));
                group.setSort(cursor.getInt(cursor.getColumnIndexOrThrow("sort")));
                group.setImageSortType(cursor.getInt(cursor.getColumnIndexOrThrow("image_sort_type")));
                group.setImageSortDesc(cursor.getInt(cursor.getColumnIndexOrThrow("image_sort_desc")) != 0);
                group.setCoverPath(cursor.getString(cursor.getColumnIndexOrThrow("cover_path")));
                group.setDateTaken(cursor.getLong(cursor.getColumnIndexOrThrow("create_time")));
                list.add(group);
            }
        }
        return list;
    }

    /** The private albums: saved ones and those named by items, with count and cover. */
    public List<GroupEntity> getPrivateAlbums() {
        Map<String, GroupEntity> albums = new LinkedHashMap<>();
        for (GroupEntity settings : getPrivateAlbumSettings()) {
            albums.put(settings.getBucketName(), settings);
        }
        for (ImageEntity image : getPrivateImages(false)) {
            String name = image.getPrivateFolder();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            GroupEntity album = albums.get(name);
            if (album == null) {
                album = new GroupEntity(PRIVATE_ALBUM, name);
                albums.put(name, album);
            }
            if (album.getCount() == 0 && TextUtils.isEmpty(album.getPath())) {
                // items come newest first: the first is the cover unless one was chosen
                String cover = !TextUtils.isEmpty(album.getCoverPath()) && new File(album.getCoverPath()).exists()
                        ? album.getCoverPath() : image.getPath();
                album.setPath(cover);
                album.setOrientation(image.getOrientation());
                album.setCoverLastModify(image.getLastModify());
                album.setLastModify(image.getLastModify());
            }
            album.setCount(album.getCount() + 1);
        }
        for (GroupEntity album : albums.values()) {
            album.setAlbumPath(album.getBucketName());
        }
        return new ArrayList<>(albums.values());
    }

    public List<GroupEntity> getBuckets() {
        return getPrivateAlbums();
    }

    // ---------------------------------------------------------------- writes

    /** Stores an item that went to the private space or the recycle bin. */
    public void insert(ImageEntity image) {
        ContentValues values = EntityMapper.toRecord(image);
        values.put("original_path", image.getOriginalPath());
        values.put("private_time", image.getPrivateTime());
        values.put("private_folder", image.getPrivateFolder());
        if (image.isPrivate() && image.getPrivateFolder() != null) {
            addBucket(image.getPrivateFolder());
        }
        long id = db().insertWithOnConflict("item", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id != -1) {
            image.setId(id);
        }
    }

    /** Forgets the item of a path (restored or deleted for good). */
    public void deleteByPath(String path) {
        if (path != null) {
            db().delete("item", "_data=?", new String[]{path});
        }
    }

    /** Forgets items; entries that are no items (albums) are skipped. */
    public void removeImages(List<?> images) {
        if (images == null) {
            return;
        }
        for (Object image : images) {
            if (image instanceof ImageEntity) {
                deleteByPath(((ImageEntity) image).getPath());
            }
        }
    }

    /**
     * Private items go to the recycle bin (toTrash) or come back from it to the private space.
     */
    public void removeItems(List<ImageEntity> images, boolean toTrash) {
        if (images == null) {
            return;
        }
        long now = System.currentTimeMillis();
        SQLiteDatabase db = db();
        for (ImageEntity image : images) {
            image.setDeleteTime(toTrash ? now : 0);
            ContentValues values = new ContentValues();
            values.put("delete_time", image.getDeleteTime());
            db.update("item", values, "_data=?", new String[]{String.valueOf(image.getPath())});
        }
    }

    public void updateRotation(ImageEntity image, int degrees) {
        image.setOrientation(degrees);
        ContentValues values = new ContentValues();
        values.put("orientation", degrees);
        db().update("item", values, "_data=?", new String[]{String.valueOf(image.getPath())});
    }

    /** Saves every column of a stored item. */
    public void updateEntity(ImageEntity image) {
        ContentValues values = EntityMapper.toRecord(image);
        values.remove("_data");
        values.put("original_path", image.getOriginalPath());
        values.put("private_time", image.getPrivateTime());
        values.put("private_folder", image.getPrivateFolder());
        db().update("item", values, "_data=?", new String[]{String.valueOf(image.getPath())});
    }

    /** Files private items into a private album ("" = none). */
    public boolean moveToBucket(List<ImageEntity> images, String bucketName) {
        if (images == null) {
            return false;
        }
        String name = bucketName == null ? "" : bucketName.trim();
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            if (!name.isEmpty()) {
                addBucket(name);
            }
            for (ImageEntity image : images) {
                image.setPrivateFolder(name);
                ContentValues values = new ContentValues();
                values.put("private_folder", name);
                db.update("item", values, "_data=?", new String[]{String.valueOf(image.getPath())});
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public boolean moveToAlbum(List<ImageEntity> images, String albumName) {
        return moveToBucket(images, albumName);
    }

    public boolean renameAll(List<ImageEntity> images, String bucketName) {
        return moveToBucket(images, bucketName);
    }

    public boolean renameImages(List<ImageEntity> images, String bucketName) {
        return moveToBucket(images, bucketName);
    }

    /** Saves an empty private album. */
    public void addBucket(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("create_time", System.currentTimeMillis());
        db().insertWithOnConflict("bucket", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void saveNewAlbum(String name) {
        addBucket(name);
    }

    /** Forgets a private album's saved settings (items filed in it keep their album). */
    public void removeBucket(String name) {
        if (name != null) {
            db().delete("bucket", "name=?", new String[]{name});
        }
    }

    /** Renames a private album and its items' album. */
    public void renameGroup(GroupEntity group, String name) {
        String old = group.getBucketName();
        SQLiteDatabase db = db();
        ContentValues bucket = new ContentValues();
        bucket.put("name", name);
        // The items' move to the new name may have saved it already: the old row, with its
        // settings, takes its place.
        if (db.updateWithOnConflict("bucket", bucket, "name=?", new String[]{String.valueOf(old)},
                SQLiteDatabase.CONFLICT_REPLACE) == 0) {
            addBucket(name);
        }
        ContentValues items = new ContentValues();
        items.put("private_folder", name);
        db.update("item", items, "private_folder=?", new String[]{String.valueOf(old)});
        group.setBucketName(name);
    }

    /** Saves the order the user dragged the private albums into. */
    public void saveBucketOrder(List<GroupEntity> groups) {
        if (groups == null) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setSort(i);
            updateGroup(groups.get(i));
        }
    }

    /** Saves a private album's settings (order, sort, cover). */
    public void updateGroup(GroupEntity group) {
        if (group == null || TextUtils.isEmpty(group.getBucketName())) {
            return;
        }
        addBucket(group.getBucketName());
        ContentValues values = new ContentValues();
        values.put("sort", group.getSort());
        values.put("image_sort_type", group.getImageSortType());
        values.put("image_sort_desc", group.isImageSortDesc() ? 1 : 0);
        values.put("cover_path", group.getCoverPath());
        db().update("bucket", values, "name=?", new String[]{group.getBucketName()});
    }
}
