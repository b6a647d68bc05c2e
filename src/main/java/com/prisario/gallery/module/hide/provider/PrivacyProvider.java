package com.prisario.gallery.module.hide.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;

import repository.BucketRepository;

/**
 * Hands files of the private space to other apps (share, open with) as read-only content Uris,
 * since they live in the app's hidden folder. Only items the private space holds are served.
 * Declared in the manifest with the authority {@code <package>.privacy}.
 */
public class PrivacyProvider extends ContentProvider {

    private static final String FILES = "file";

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".privacy";
    }

    /** The content Uri of a private item. */
    public static Uri getContentUri(Context context, ImageEntity image) {
        // Uri.Builder encodes the query parameter, so slashes in the file path do not turn into
        // extra path segments.
        return new Uri.Builder().scheme("content").authority(getAuthority(context))
                .appendPath(FILES).appendPath(String.valueOf(image.getId()))
                .appendQueryParameter("path", image.getPath()).build();
    }

    private static ImageEntity find(Uri uri) {
        // Only the path parameter identifies the item; a Uri without it resolves to nothing.
        String path = uri.getQueryParameter("path");
        if (path == null) {
            return null;
        }
        List<ImageEntity> items = BucketRepository.getInstance().getImagesByPaths(Collections.singletonList(path));
        // Takes the first match; an empty result means the repository does not know the path.
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ImageEntity image = find(uri);
        // Without a projection the cursor offers the two OpenableColumns that receiving apps use
        // to show a file name and size.
        String[] columns = projection != null ? projection
                : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (image != null) {
            Object[] row = new Object[columns.length];
            // Columns other than name and size stay null in the row, and an unknown item yields an
            // empty cursor rather than null.
            for (int i = 0; i < columns.length; i++) {
                if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                    row[i] = image.getName();
                } else if (OpenableColumns.SIZE.equals(columns[i])) {
                    // Size is read from the file on disk at query time; File.length gives 0 when
                    // the file is missing.
                    row[i] = new File(image.getPath()).length();
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        ImageEntity image = find(uri);
        // null tells the caller that the type is unknown.
        return image == null ? null : image.getMimeType();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ImageEntity image = find(uri);
        if (image == null || image.getPath() == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // The mode argument is not consulted; the descriptor is always opened read-only.
        return ParcelFileDescriptor.open(new File(image.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
