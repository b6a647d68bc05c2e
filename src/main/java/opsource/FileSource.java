package opsource;

import android.net.Uri;

/**
 * A file that a file operation acts on: where it is, where the operation puts it, its MIME type
 * and its Uris (index 0: the MediaStore Uri when it has one; any other index: the file Uri).
 */
public interface FileSource {

    String getPath();

    /**
     * Destination of the pending operation (new name, album, private space, recycle bin or
     * restore place); null for a delete.
     */
    String getTargetPath();

    String getMimeType();

    Uri getUri(int index);
}
