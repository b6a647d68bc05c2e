/*
 * Converts between file paths, gallery entities and content URIs, and decides where the app may
 * write. Ordinary media are looked up in the MediaStore files table by their _data path and turned
 * into image, video or generic file URIs by media type; when nothing is found, FileProvider or
 * file URIs are used instead. Entities marked private get their URIs from PrivacyProvider.
 * getRealPath works the other way, turning file, external-storage document, media and provider
 * URIs back into paths. The write checks depend on the API level, on whether broad storage access
 * is granted, and on whether a path lies in the public media folders of any storage root.
 */
package app.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.hide.provider.PrivacyProvider;

import util.FileUtils;
import util.IoUtils;

import storage.StorageAccess;

import app.resources.StringIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ImageUriHelper {

    public static boolean hasWritePermission(String path) {
        // Below API 30 a path is writable unless it is on the SD card. From API 30 only all-files
        // access matters, whatever the path. So an SD card path gives false on API 29, and any
        // path gives false on API 30 without that access.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 30 && !EntityTextHelper.isSdCardPath(path)) {
            return true;
        }
        if (sdkInt >= 30) {
            return android.os.Environment.isExternalStorageManager();
        }
        return false;
    }

    private static List<String> getPicturesAndDcimDirs(Context context) {
        // Lists Pictures and DCIM under every storage root: root /storage/emulated/0 gives
        // /storage/emulated/0/Pictures and /storage/emulated/0/DCIM.
        ArrayList dirs = new ArrayList();
        for (String root : FileUtils.getStoragePaths(context)) {
            dirs.add(root + "/" + Environment.DIRECTORY_PICTURES);
            dirs.add(root + "/" + Environment.DIRECTORY_DCIM);
        }
        return dirs;
    }

    public static Uri getUriFromPath(Context context, String path) {
        // Returns null when the path has no MediaStore row or the query throws; getUri then falls
        // back to a file URI.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id", "media_type"}, "[_data]=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                int mediaType = cursor.getInt(1);
                // MediaStore media type 1 is an image and type 3 a video, and each maps to its own
                // collection. Any other type keeps the generic files URI with the same id.
                return mediaType == 1 ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id) : mediaType == 3 ? ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id) : ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    public static ArrayList<Uri> getPrivacyUris(Context context, List<ImageEntity> list) {
        // An entity whose URI cannot be built is skipped, so the result can be shorter than the
        // list and indexes need not line up.
        ArrayList<Uri> uris = new ArrayList<>();
        for (ImageEntity imageEntity : list) {
            try {
                uris.add(PrivacyProvider.getContentUri(context, imageEntity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uris;
    }

    public static Uri getUri(Context context, ImageEntity imageEntity) {
        // Private entities never touch MediaStore. For other entities, a path with no row gets a
        // FileProvider or file URI.
        if (imageEntity.isPrivacy()) {
            return PrivacyProvider.getContentUri(context, imageEntity);
        }
        Uri uriFromPath = getUriFromPath(context, imageEntity.getPath());
        return uriFromPath != null ? uriFromPath : getFileUri(context, imageEntity.getPath());
    }

    public static ArrayList<Uri> getUris(Context context, List<ImageEntity> list) {
        ArrayList<Uri> uris = new ArrayList<>();
        // Only the first entity's flag decides whether the whole list is treated as private. If no
        // private URI could be built, the method goes on to query MediaStore by path, as for
        // public items.
        if (list.size() > 0 && list.get(0).isPrivacy()) {
            uris = getPrivacyUris(context, list);
            if (!uris.isEmpty()) {
                return uris;
            }
        }
        if (list.isEmpty()) {
            return uris;
        }
        // Builds one placeholder per entity joined by OR, with the paths as arguments in the same
        // order; three items give "[_data]=? OR [_data]=? OR [_data]=?".
        StringBuilder selection = new StringBuilder();
        String[] paths = new String[list.size()];
        for (int index = 0; index < list.size(); index++) {
            if (index == 0) {
                selection = new StringBuilder("[_data]=?");
            } else {
                selection.append(" OR [_data]=?");
            }
            paths[index] = list.get(index).getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id", "media_type"}, selection.toString(), paths, null);
            // No sort order is given, so rows come back in the provider's order. Paths with no row
            // add nothing, so the result may be shorter than the list and in a different order.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                int mediaType = cursor.getInt(1);
                if (mediaType == 1) {
                    uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                } else if (mediaType == 3) {
                    uris.add(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
                } else {
                    uris.add(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        // Falls back to file URIs for every entity only when no row matched at all; a partial
        // match returns just the URIs that were found.
        return uris.isEmpty() ? getFileUris(context, list) : uris;
    }

    public static ArrayList<Uri> getFileUris(Context context, List<ImageEntity> list) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (ImageEntity imageEntity : list) {
            uris.add(getFileUri(context, imageEntity.getPath()));
        }
        return uris;
    }

    private static List<String> getMediaDirs(Context context) {
        // Like getPicturesAndDcimDirs with Movies added; used when videos should count as media.
        ArrayList dirs = new ArrayList();
        for (String root : FileUtils.getStoragePaths(context)) {
            dirs.add(root + "/" + Environment.DIRECTORY_PICTURES);
            dirs.add(root + "/" + Environment.DIRECTORY_MOVIES);
            dirs.add(root + "/" + Environment.DIRECTORY_DCIM);
        }
        return dirs;
    }

    public static boolean isRestrictedPath(Context context, String path, boolean includeMovies) {
        // A restricted path is one the app cannot write to. Empty paths are never restricted, and
        // neither is any path below API 30 or while storage access is granted.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 30 || StorageAccess.isGranted()) {
            return false;
        }
        // In the remaining case, SD card paths are always restricted, and other paths are free
        // only under a listed media folder of some storage root.
        if (EntityTextHelper.isSdCardPath(path)) {
            return true;
        }
        // Paths inside the public media folders are not restricted
        if (includeMovies) {
            for (String dir : getMediaDirs(context)) {
                if (path.startsWith(dir)) {
                    return false;
                }
            }
            return true;
        }
        for (String dir : getPicturesAndDcimDirs(context)) {
            if (path.startsWith(dir)) {
                return false;
            }
        }
        return true;
    }

    /** Same as {@link #isRestrictedPath}: the app can't add files there. */
    public static boolean isReadOnlyPath(Context context, String path, boolean includeMovies) {
        // Delegates directly, so both methods give the same answer for the same arguments.
        return isRestrictedPath(context, path, includeMovies);
    }

    public static Uri insertImageUri(Context context, String path) {
        // Reuses the image row that already holds this path. Otherwise it inserts a new row with
        // only _data set and returns the URI the provider gives back.
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            cursor = contentResolver.query(imagesUri, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                cursor.close();
                // Builds the URI by appending the row id to the external images collection path.
                return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", path);
            return context.getContentResolver().insert(imagesUri, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        // Reached only when the lookup or the insert threw: the path is parsed as a URI, or an
        // empty URI is returned for a null path.
        if (path == null) {
            return Uri.parse("");
        }
        return Uri.parse(path);
    }

    public static Uri getFileUri(Context context, String path) {
        File file = new File(path);
        // From API 24 this is a FileProvider URI under the app's provider authority; earlier
        // versions get a plain file URI.
        return Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, context.getString(StringIds.provider_authority), file) : Uri.fromFile(file);
    }

    public static String getRealPath(Context context, Uri uri) {
        // Returns null for a null URI, for schemes other than file and content, for an unmatched
        // volume, when no row is found, and on any exception.
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            if (!"content".equals(uri.getScheme())) {
                return null;
            }
            String authority = uri.getAuthority();
            if (authority.startsWith("com.android.externalstorage")) {
                // Takes the text after the colon in the document path, e.g.
                // "/document/primary:DCIM/a.jpg" gives "DCIM/a.jpg" under the external storage
                // root. Other volume names before the colon are matched against the storage roots.
                String[] parts = uri.getPath().split(":");
                // The volume is the text after the last slash before the colon. A non-primary
                // volume such as 1234-5678 matches a root ending in /1234-5678. A path with no
                // colon has no second part, so the index throws and the catch returns null.
                String volume = parts[0].substring(parts[0].lastIndexOf('/') + 1);
                if (!"primary".equalsIgnoreCase(volume)) {
                    for (String root : FileUtils.getStoragePaths(context)) {
                        if (root.endsWith(File.separator + volume)) {
                            return root + File.separator + parts[1];
                        }
                    }
                    return null;
                }
                return Environment.getExternalStorageDirectory() + File.separator + parts[1];
            }
            String id = "";
            // Media URIs use their last path segment as the row id: a URI ending in
            // /images/media/42 gives 42.
            if (authority.equals("media")) {
                String uriString = uri.toString();
                id = uriString.substring(uriString.lastIndexOf("/") + 1);
            } else if (authority.startsWith("com.android.providers")) {
                // Provider document ids have the form type:id, and the part after the colon is the
                // row id. Other authorities keep the empty id.
                id = DocumentsContract.getDocumentId(uri).split(":")[1];
            }
            // The files table covers images, videos and other media, so one lookup by id serves
            // all of them.
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_data"}, "_id=? ", new String[]{id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }
}
