/*
 * Stand-in for Android's media provider (the "media" authority, MediaStore), which Robolectric
 * does not have. It indexes the image and video files under external storage and answers
 * query/insert/update/delete with MediaStore's columns for the content Uris of
 * MediaStore.Images, MediaStore.Video and MediaStore.Files. Register it in tests and the start
 * command with Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * MediaStore over the files of external storage. The index is an in-memory table with
 * MediaStore's column names; it is brought in line with the files before every query, so files
 * created, renamed or deleted by any means are seen. Ids stay with their path.
 */
public class MediaProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final int TYPE_ANY = -1;

    private static final String TABLE = "files";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The index is an in-memory database, so it starts empty with each provider and is gone
        // after shutdown, while Android's provider keeps its database on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "_data TEXT UNIQUE, "
                + "_display_name TEXT, "
                + "title TEXT, "
                + "bucket_id INTEGER, "
                + "bucket_display_name TEXT, "
                + "relative_path TEXT, "
                + "volume_name TEXT DEFAULT 'external_primary', "
                + "date_added INTEGER DEFAULT 0, "
                + "date_modified INTEGER DEFAULT 0, "
                + "datetaken INTEGER DEFAULT 0, "
                + "mime_type TEXT, "
                + "media_type INTEGER DEFAULT 0, "
                + "width INTEGER DEFAULT 0, "
                + "height INTEGER DEFAULT 0, "
                + "resolution TEXT, "
                + "orientation INTEGER DEFAULT 0, "
                + "_size INTEGER DEFAULT 0, "
                + "duration INTEGER DEFAULT 0, "
                + "is_pending INTEGER DEFAULT 0, "
                + "is_trashed INTEGER DEFAULT 0, "
                + "is_favorite INTEGER DEFAULT 0, "
                + "owner_package_name TEXT)");
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    // ---------------------------------------------------------------- files

    private static File root() {
        return Environment.getExternalStorageDirectory();
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String mimeOf(String name) {
        String ext = extension(name);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) {
            switch (ext) {
                case "jpg":
                case "jpeg":
                    return "image/jpeg";
                case "png":
                    return "image/png";
                case "gif":
                    return "image/gif";
                case "webp":
                    return "image/webp";
                case "bmp":
                    return "image/bmp";
                case "heic":
                case "heif":
                    return "image/heif";
                case "mp4":
                case "m4v":
                    return "video/mp4";
                case "3gp":
                    return "video/3gpp";
                case "mkv":
                    return "video/x-matroska";
                case "webm":
                    return "video/webm";
                case "mov":
                    return "video/quicktime";
                case "avi":
                    return "video/avi";
                case "mp3":
                    return "audio/mpeg";
                default:
                    return null;
            }
        }
        return mime;
    }

    private static int mediaTypeOf(String mime) {
        if (mime == null) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        }
        if (mime.startsWith("image/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        if (mime.startsWith("video/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        if (mime.startsWith("audio/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /** Folders MediaStore leaves out: hidden ones, those with .nomedia, app-private data. */
    private static boolean isSkippedFolder(File folder) {
        String name = folder.getName();
        if (name.startsWith(".")) {
            return true;
        }
        if (new File(folder, ".nomedia").exists()) {
            return true;
        }
        File parent = folder.getParentFile();
        return parent != null && "Android".equals(parent.getName())
                && ("data".equals(name) || "obb".equals(name));
    }

    /** A file under a folder MediaStore leaves out, such as one given a .nomedia file later. */
    private static boolean inSkippedFolder(File file) {
        for (File folder = file.getParentFile(); folder != null && !folder.equals(root()); folder = folder.getParentFile()) {
            if (isSkippedFolder(folder)) {
                return true;
            }
        }
        return false;
    }

    private void collect(File folder, Map<String, File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (!isSkippedFolder(child)) {
                    collect(child, files);
                }
            } else if (!child.getName().startsWith(".")) {
                int type = mediaTypeOf(mimeOf(child.getName()));
                if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                        || type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        || type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                    files.put(child.getAbsolutePath(), child);
                }
            }
        }
    }

    /** Brings the index in line with the files under external storage. */
    private synchronized void scan() {
        Map<String, File> files = new HashMap<>();
        File root = root();
        if (root != null && root.isDirectory()) {
            collect(root, files);
        }
        Map<String, long[]> indexed = new HashMap<>();
        try (Cursor cursor = db.query(TABLE, new String[]{"_id", "_data", "_size", "date_modified", "is_pending"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                indexed.put(cursor.getString(1), new long[]{cursor.getLong(0), cursor.getLong(2),
                        cursor.getLong(3), cursor.getLong(4)});
            }
        }
        db.beginTransaction();
        try {
            for (Map.Entry<String, long[]> entry : indexed.entrySet()) {
                File file = entry.getKey() == null ? null : new File(entry.getKey());
                if (file == null || (!file.exists() || inSkippedFolder(file)) && entry.getValue()[3] == 0) {
                    db.delete(TABLE, "_id=?", new String[]{String.valueOf(entry.getValue()[0])});
                }
            }
            for (File file : files.values()) {
                long[] row = indexed.get(file.getAbsolutePath());
                long modified = file.lastModified() / 1000L;
                if (row == null) {
                    ContentValues values = describe(file);
                    values.put("date_added", System.currentTimeMillis() / 1000L);
                    db.insert(TABLE, null, values);
                } else if (row[1] != file.length() || row[2] != modified) {
                    ContentValues values = describe(file);
                    values.put("is_pending", 0);
                    db.update(TABLE, values, "_id=?", new String[]{String.valueOf(row[0])});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static String relativePath(File folder) {
        String base = root().getAbsolutePath();
        String path = folder == null ? "" : folder.getAbsolutePath();
        if (path.startsWith(base)) {
            path = path.substring(base.length());
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path.isEmpty() ? "" : path + "/";
    }

    /** MediaStore's columns of a file, read from the file (and its EXIF data). */
    private static ContentValues describe(File file) {
        ContentValues values = new ContentValues();
        String name = file.getName();
        String mime = mimeOf(name);
        int type = mediaTypeOf(mime);
        File folder = file.getParentFile();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        int dot = name.lastIndexOf('.');
        values.put("title", dot > 0 ? name.substring(0, dot) : name);
        values.put("bucket_id", folder == null ? 0 : folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", folder == null ? "" : folder.getName());
        values.put("relative_path", relativePath(folder));
        values.put("date_modified", file.lastModified() / 1000L);
        values.put("mime_type", mime);
        values.put("media_type", type);
        values.put("_size", file.length());
        long taken = file.lastModified();
        int orientation = 0;
        int width = 0;
        int height = 0;
        // Only images get width, height and orientation here; videos keep 0 for these and no row's
        // duration is ever set, whereas Android's scanner reads them from the video file.
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Read through a plain stream: Robolectric's decodeFile opens the path for writing,
            // which makes an empty file again when the picture was deleted meanwhile.
            try (InputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
                width = Math.max(0, options.outWidth);
                height = Math.max(0, options.outHeight);
            } catch (IOException | RuntimeException ignored) {
                // unreadable or deleted picture: no size
            }
            if ("image/jpeg".equals(mime)) {
                try {
                    ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                    switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            orientation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            orientation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            orientation = 270;
                            break;
                        default:
                            break;
                    }
                    String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                    if (!TextUtils.isEmpty(date)) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                        format.setTimeZone(TimeZone.getDefault());
                        taken = format.parse(date).getTime();
                    }
                } catch (IOException | ParseException | RuntimeException ignored) {
                    // no EXIF data: the file's time stands
                }
            }
        }
        values.put("datetaken", taken);
        values.put("orientation", orientation);
        values.put("width", width);
        values.put("height", height);
        if (width > 0 && height > 0) {
            values.put("resolution", width + "\u00d7" + height);
        }
        return values;
    }

    // ---------------------------------------------------------------- Uris

    /** What a content Uri names: a media type, maybe one row. */
    private static final class Target {
        int mediaType = TYPE_ANY;
        long id = -1;
        boolean unsupported;
    }

    private static Target parse(Uri uri) {
        Target target = new Target();
        List<String> segments = uri.getPathSegments();
        // <volume>/<images|video|audio|file|downloads>[/media][/<id>]
        if (segments.size() < 2) {
            target.unsupported = true;
            return target;
        }
        // The volume segment is never checked, so "internal" and "external" Uris both reach the
        // one index of external storage; Android keeps the internal volume in a separate index.
        String kind = segments.get(1);
        switch (kind) {
            case "images":
                target.mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                break;
            case "video":
                target.mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                break;
            case "audio":
                target.mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
                break;
            case "file":
            case "downloads":
                break;
            default:
                target.unsupported = true;
                return target;
        }
        int index = 2;
        if (target.mediaType != TYPE_ANY) {
            // Thumbnail, album and genre Uris, which Android's provider answers, are unsupported
            // here, so query and getType give null and update and delete give 0.
            if (segments.size() > 2 && !"media".equals(segments.get(2))) {
                // thumbnails, albums, genres ... are not indexed here
                target.unsupported = true;
                return target;
            }
            index = 3;
        }
        if (segments.size() > index) {
            try {
                target.id = Long.parseLong(segments.get(index));
            } catch (NumberFormatException e) {
                target.unsupported = true;
            }
        }
        return target;
    }

    private static Uri baseUri(int mediaType) {
        switch (mediaType) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO:
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            default:
                return MediaStore.Files.getContentUri("external");
        }
    }

    /** The selection of a Uri joined with the caller's selection; arguments in order. */
    private static String where(Target target, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder where = new StringBuilder();
        if (target.mediaType != TYPE_ANY) {
            where.append("media_type=?");
            args.add(String.valueOf(target.mediaType));
        }
        if (target.id >= 0) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("_id=?");
            args.add(String.valueOf(target.id));
        }
        if (!TextUtils.isEmpty(selection)) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append('(').append(selection).append(')');
            if (selectionArgs != null) {
                for (String arg : selectionArgs) {
                    args.add(arg);
                }
            }
        }
        return where.length() == 0 ? null : where.toString();
    }

    /** Tells observers of the Uri, and of all files (as MediaStore does), of a change. */
    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
            Uri files = MediaStore.Files.getContentUri("external");
            if (!uri.toString().startsWith(files.toString())) {
                getContext().getContentResolver().notifyChange(files, null);
            }
        }
    }

    // ---------------------------------------------------------------- ContentProvider

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = parse(uri);
        if (target.unsupported) {
            return null;
        }
        // Each query first walks external storage, so files written straight to disk show up at
        // once; Android's provider does not walk the disk on a query and learns of files through
        // its media scanner.
        scan();
        List<String> args = new ArrayList<>();
        String where = where(target, selection, selectionArgs, args);
        String limit = uri.getQueryParameter("limit");
        // Pending and trashed rows come back like any other row unless the caller's selection
        // leaves them out, whereas Android's provider leaves them out of queries by default.
        Cursor cursor = db.query(TABLE, projection, where, args.toArray(new String[0]), null, null,
                TextUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder, limit);
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Target target = parse(uri);
        if (target.unsupported) {
            return null;
        }
        if (target.id >= 0) {
            try (Cursor cursor = db.query(TABLE, new String[]{"mime_type"}, "_id=?",
                    new String[]{String.valueOf(target.id)}, null, null, null)) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }
        return "vnd.android.cursor.dir/" + (target.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                ? "video" : target.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "image" : "file");
    }

    /**
     * Adds a row. The file is values' _data, or relative_path + _display_name under external
     * storage; an empty file is made for it when none exists (the caller then writes it).
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = parse(uri);
        if (target.unsupported || target.id >= 0) {
            return null;
        }
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        String path = row.getAsString("_data");
        if (TextUtils.isEmpty(path)) {
            String name = row.getAsString("_display_name");
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            String relative = row.getAsString("relative_path");
            if (TextUtils.isEmpty(relative)) {
                relative = target.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
            }
            row.remove("relative_path");
            path = new File(new File(root(), relative), name).getAbsolutePath();
        }
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            return null;
        }
        synchronized (this) {
            ContentValues described = describe(file);
            described.putAll(row);
            described.put("_data", file.getAbsolutePath());
            if (!row.containsKey("mime_type") || row.getAsString("mime_type") == null) {
                described.put("mime_type", mimeOf(file.getName()));
            }
            if (target.mediaType != TYPE_ANY) {
                described.put("media_type", target.mediaType);
            } else if (!row.containsKey("media_type")) {
                described.put("media_type", mediaTypeOf(described.getAsString("mime_type")));
            }
            described.put("date_added", System.currentTimeMillis() / 1000L);
            long id = db.insertWithOnConflict(TABLE, null, described, SQLiteDatabase.CONFLICT_REPLACE);
            if (id == -1) {
                return null;
            }
            Uri result = ContentUris.withAppendedId(baseUri(described.getAsInteger("media_type")), id);
            notifyChange(result);
            return result;
        }
    }

    /**
     * Changes rows. A new _data, or a new _display_name / relative_path, moves the file too.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = parse(uri);
        if (target.unsupported || values == null) {
            return 0;
        }
        scan();
        List<String> args = new ArrayList<>();
        String where = where(target, selection, selectionArgs, args);
        int count = 0;
        synchronized (this) {
            List<long[]> ids = new ArrayList<>();
            List<String> paths = new ArrayList<>();
            try (Cursor cursor = db.query(TABLE, new String[]{"_id", "_data"}, where,
                    args.toArray(new String[0]), null, null, null)) {
                while (cursor.moveToNext()) {
                    ids.add(new long[]{cursor.getLong(0)});
                    paths.add(cursor.getString(1));
                }
            }
            for (int i = 0; i < ids.size(); i++) {
                ContentValues row = new ContentValues(values);
                File old = new File(paths.get(i));
                File moved = null;
                if (row.containsKey("_data")) {
                    moved = new File(row.getAsString("_data"));
                } else if (row.containsKey("_display_name") || row.containsKey("relative_path")) {
                    String name = row.containsKey("_display_name") ? row.getAsString("_display_name") : old.getName();
                    File folder = row.containsKey("relative_path")
                            ? new File(root(), row.getAsString("relative_path")) : old.getParentFile();
                    moved = new File(folder, name);
                }
                if (moved != null && !moved.getAbsolutePath().equals(old.getAbsolutePath())) {
                    File parent = moved.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    if (old.exists() && !old.renameTo(moved)) {
                        continue;
                    }
                    ContentValues described = describe(moved);
                    described.putAll(row);
                    described.put("_data", moved.getAbsolutePath());
                    described.put("relative_path", relativePath(moved.getParentFile()));
                    row = described;
                }
                count += db.update(TABLE, row, "_id=?", new String[]{String.valueOf(ids.get(i)[0])});
            }
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** Deletes rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = parse(uri);
        if (target.unsupported) {
            return 0;
        }
        scan();
        List<String> args = new ArrayList<>();
        String where = where(target, selection, selectionArgs, args);
        int count;
        synchronized (this) {
            try (Cursor cursor = db.query(TABLE, new String[]{"_data"}, where,
                    args.toArray(new String[0]), null, null, null)) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        new File(path).delete();
                    }
                }
            }
            count = db.delete(TABLE, where, args.toArray(new String[0]));
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target target = parse(uri);
        if (target.unsupported || target.id < 0) {
            throw new FileNotFoundException(uri.toString());
        }
        String path = null;
        try (Cursor cursor = db.query(TABLE, new String[]{"_data"}, "_id=?",
                new String[]{String.valueOf(target.id)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // Any caller can open any row's file in any mode here, while Android's provider checks the
        // caller's access before opening.
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
        if (mode != null && mode.contains("w")) {
            notifyChange(uri);
        }
        return descriptor;
    }
}
