package app.gallery.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.lb.library.ApplicationHelper;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.gallery.AppConfig;
import app.gallery.EntityTextHelper;
import app.model.MainThreadEventBus;
import app.model.MediaDataChangeEvent;
import fileop.Operation;

/**
 * Loads the photos and videos of the device's MediaStore into gallery.db's {@code image} table,
 * keeping the app's own columns (favourite, notes, memories ...) of rows that stay. Loading starts
 * with {@link #start(Context)}, which also watches MediaStore through {@link MediaStoreObserver}
 * for later changes; each load that changes the table posts a {@link MediaDataChangeEvent}.
 * Photos carrying a GPS position get their place names from the device's {@link Geocoder}.
 */
public class MediaDataSource {

    private static final String TAG = "MediaDataSource";

    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DURATION};

    private static final MediaDataSource INSTANCE = new MediaDataSource();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "media-sync");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicBoolean refreshPending = new AtomicBoolean();
    private final Object syncLock = new Object();
    private volatile boolean loaded;
    private MediaStoreObserver observer;

    private MediaDataSource() {
    }

    public static MediaDataSource getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        return ApplicationHelper.getInstance().getContext();
    }

    /**
     * Starts watching MediaStore (once) and loads it in the background.
     */
    public synchronized void start(Context context) {
        if (observer == null) {
            observer = new MediaStoreObserver();
            try {
                context.getContentResolver().registerContentObserver(
                        MediaStore.Files.getContentUri("external"), true, observer);
            } catch (Exception e) {
                Log.w(TAG, "cannot watch the media store", e);
            }
        }
        refresh();
    }

    /** A new database was opened: the next read loads MediaStore again, and watching restarts. */
    synchronized void reset() {
        loaded = false;
        if (observer != null) {
            context().getContentResolver().unregisterContentObserver(observer);
        }
        observer = null;
    }

    /** The first load has finished. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Loads MediaStore now, on the calling thread, unless it was loaded before. */
    public void ensureLoaded() {
        if (!loaded) {
            sync();
        }
    }

    /** Loads MediaStore again in the background; calls made while one is queued are merged. */
    public void refresh() {
        if (refreshPending.compareAndSet(false, true)) {
            executor.execute(() -> {
                refreshPending.set(false);
                sync();
            });
        }
    }

    /**
     * Brings the image table in line with MediaStore. Returns true when rows changed.
     */
    public boolean sync() {
        synchronized (syncLock) {
            boolean first = !loaded;
            boolean changed;
            try {
                changed = syncLocked(context());
            } catch (Exception e) {
                Log.w(TAG, "media store load failed", e);
                changed = false;
            }
            loaded = true;
            AppConfig.dataLoaded = true;
            if (changed || first) {
                MainThreadEventBus.getInstance().post(new MediaDataChangeEvent());
            }
            return changed;
        }
    }

    /** A stored row: what a MediaStore row is compared with. */
    private static class Row {
        long id;
        long mediaId;
        long size;
        long lastModify;
        String path;
    }

    private boolean syncLocked(Context context) {
        SQLiteDatabase db = DataManager.getInstance().getDatabase();
        Map<String, Row> stored = new HashMap<>();
        try (Cursor cursor = db.query("image", new String[]{"_id", "media_id", "_size", "last_modify", "_data"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Row row = new Row();
                row.id = cursor.getLong(0);
                row.mediaId = cursor.getLong(1);
                row.size = cursor.getLong(2);
                row.lastModify = cursor.getLong(3);
                row.path = cursor.getString(4);
                if (row.path != null) {
                    stored.put(row.path.toLowerCase(Locale.ROOT), row);
                }
            }
        }

        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?,?)";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        Set<String> seen = new HashSet<>();
        boolean changed = false;
        Cursor cursor = resolver.query(uri, PROJECTION, selection, args, null);
        if (cursor == null) {
            return false;
        }
        db.beginTransaction();
        try {
            while (cursor.moveToNext()) {
                ContentValues values = readRow(cursor);
                String path = values.getAsString("_data");
                if (TextUtils.isEmpty(path) || EntityTextHelper.isExcludedPath(path)) {
                    continue;
                }
                String key = path.toLowerCase(Locale.ROOT);
                seen.add(key);
                Row row = stored.get(key);
                if (row == null) {
                    if (db.insertWithOnConflict("image", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                        changed = true;
                    }
                } else if (row.mediaId != values.getAsLong("media_id")
                        || row.size != values.getAsLong("_size")
                        || row.lastModify != values.getAsLong("last_modify")) {
                    if (row.lastModify == values.getAsLong("last_modify")) {
                        // Same file contents: the taken date the app may have set stays.
                        values.remove("_time");
                    }
                    values.remove("_data");
                    db.update("image", values, "_id=?", new String[]{String.valueOf(row.id)});
                    changed = true;
                }
            }
            // Rows MediaStore no longer lists go when their file is gone too (files the app has
            // just written may not be indexed yet), or lies in a place it never indexes (a folder
            // given a ".nomedia" file). A row moved meanwhile (its path changed since it was read)
            // stays.
            for (Map.Entry<String, Row> entry : stored.entrySet()) {
                String path = entry.getValue().path;
                if (!seen.contains(entry.getKey()) && (!new File(path).exists() || Operation.isHiddenPlace(path))) {
                    db.delete("image", "_id=? AND _data=?", new String[]{String.valueOf(entry.getValue().id), path});
                    changed = true;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            cursor.close();
        }
        // The geocoder may go to the network: places are named off the main thread only.
        return (Looper.myLooper() != Looper.getMainLooper() && fillPlaces(context, db)) || changed;
    }

    /**
     * Names the place of each located photo that has none yet. A position the geocoder knows
     * nothing of is marked unknown; without a geocoder or a connection, the rest wait for the next
     * load. Returns true when rows changed.
     */
    private static boolean fillPlaces(Context context, SQLiteDatabase db) {
        if (!Geocoder.isPresent()) {
            return false;
        }
        Geocoder geocoder = new Geocoder(context);
        boolean changed = false;
        try (Cursor cursor = db.query("image", new String[]{"_id", "latitude", "longitude"},
                "media_type=1 AND address IS NULL AND (latitude<>0 OR longitude<>0)", null, null, null, null)) {
            while (cursor.moveToNext()) {
                List<Address> found = geocoder.getFromLocation(cursor.getDouble(1), cursor.getDouble(2), 1);
                ContentValues values = new ContentValues();
                if (found == null || found.isEmpty()) {
                    values.put("address", ImageEntity.UNKNOWN_ADDRESS);
                } else {
                    Address place = found.get(0);
                    values.put("address_country", place.getCountryName());
                    values.put("address_admin_area", place.getAdminArea());
                    values.put("address_sub_admin_area", place.getSubAdminArea());
                    values.put("address_locality", place.getLocality());
                    values.put("address_sub_locality", place.getSubLocality());
                    values.put("address_thoroughfare", place.getThoroughfare());
                    values.put("address", firstNamed(place.getLocality(), place.getSubAdminArea(),
                            place.getAdminArea(), place.getCountryName(), ImageEntity.UNKNOWN_ADDRESS));
                    values.put("full_address", place.getMaxAddressLineIndex() < 0 ? null : place.getAddressLine(0));
                }
                db.update("image", values, "_id=?", new String[]{cursor.getString(0)});
                changed = true;
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "places not named now", e);
        }
        return changed;
    }

    private static String firstNamed(String... names) {
        for (String name : names) {
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return null;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    /** Image-table values of a MediaStore row, with MediaStore's gaps filled from the file. */
    private static ContentValues readRow(Cursor cursor) {
        ContentValues values = new ContentValues();
        int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        String path = dataIndex < 0 ? null : cursor.getString(dataIndex);
        File file = path == null ? null : new File(path);
        values.put("media_id", getLong(cursor, MediaStore.Files.FileColumns._ID));
        values.put("_data", path);
        long size = getLong(cursor, MediaStore.MediaColumns.SIZE);
        if (size <= 0 && file != null) {
            size = file.length();
        }
        values.put("_size", size);
        long modified = getLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED) * 1000L;
        if (modified <= 0 && file != null) {
            modified = file.lastModified();
        }
        if (modified / 1000000000000L > 1000L) {
            // already in ms
            modified /= 1000L;
        }
        values.put("last_modify", modified);
        long taken = getLong(cursor, MediaStore.MediaColumns.DATE_TAKEN);
        if (taken / 1000000000000L > 1000L) {
            taken /= 1000L;
        }
        values.put("_time", taken > 0 ? taken : modified);
        values.put("media_type", (int) getLong(cursor, MediaStore.Files.FileColumns.MEDIA_TYPE));
        long bucketId = getLong(cursor, MediaStore.MediaColumns.BUCKET_ID);
        values.put("bucket_id", bucketId != 0 ? (int) bucketId : EntityMapper.bucketIdOf(path));
        int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
        String bucketName = nameIndex < 0 ? null : cursor.getString(nameIndex);
        if (TextUtils.isEmpty(bucketName) && file != null && file.getParentFile() != null) {
            bucketName = file.getParentFile().getName();
        }
        values.put("bucket_name", bucketName);
        values.put("width", (int) getLong(cursor, MediaStore.MediaColumns.WIDTH));
        values.put("height", (int) getLong(cursor, MediaStore.MediaColumns.HEIGHT));
        values.put("duration", getLong(cursor, MediaStore.MediaColumns.DURATION));
        if (file != null && values.getAsInteger("media_type") == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            try {
                double[] position = new ExifInterface(path).getLatLong();
                if (position != null) {
                    values.put("latitude", position[0]);
                    values.put("longitude", position[1]);
                }
            } catch (IOException | RuntimeException e) {
                // no readable position
            }
        }
        return values;
    }
}
