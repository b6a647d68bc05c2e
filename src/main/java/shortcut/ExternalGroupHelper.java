package shortcut;

import android.content.Intent;
import android.text.TextUtils;

import com.prisario.gallery.entity.GroupEntity;

import app.gallery.db.DataManager;

/**
 * Album screens opened from a home-screen shortcut: the intent carries the album's folder in
 * "extra_data" and the flag "external_group".
 */
public final class ExternalGroupHelper {

    public static final String EXTRA_EXTERNAL = "external_group";
    public static final String EXTRA_DATA = "extra_data";

    private ExternalGroupHelper() {
    }

    /** An intent for the album screen that names its album by folder. */
    public static Intent putGroup(Intent intent, GroupEntity group) {
        intent.putExtra(EXTRA_EXTERNAL, true);
        intent.putExtra(EXTRA_DATA, group.getAlbumPath());
        return intent;
    }

    public static boolean isExternalIntent(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_EXTERNAL, false);
    }

    /**
     * The album of a folder, with its count and cover; its bucket name is empty when the folder
     * holds no photos or videos any more.
     */
    public static GroupEntity parseGroup(String data) {
        if (!TextUtils.isEmpty(data)) {
            for (GroupEntity album : DataManager.getInstance().getAlbumList(false)) {
                if (data.equalsIgnoreCase(album.getAlbumPath())) {
                    return album;
                }
            }
        }
        return new GroupEntity(0, "", data);
    }
}
