/*
 * pinShortcut builds a view intent for the album screen and has ExternalGroupHelper put the
 * album's folder into it. It wraps that intent in a shortcut whose id is "album:" plus the folder,
 * then asks the launcher to pin it.
 */
package settings;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.entity.GroupEntity;

import shortcut.ExternalGroupHelper;

/**
 * Home-screen shortcuts to albums.
 */
public final class ShortcutHelper {

    private ShortcutHelper() {
    }

    /** Asks the launcher to pin a shortcut that opens the album. */
    public static boolean pinShortcut(Context context, GroupEntity group) {
        // Without a folder there is nothing for the shortcut id or the intent to carry, so no
        // request is made.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context) || group.getAlbumPath() == null) {
            return false;
        }
        Intent intent = new Intent(context, AlbumImageActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        ExternalGroupHelper.putGroup(intent, group);
        String name = group.getBucketName() == null ? "" : group.getBucketName();
        // The id depends only on the folder, so pinning the same album again reuses one id; a null
        // or empty bucket name falls back to the app's label.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "album:" + group.getAlbumPath())
                .setShortLabel(name.isEmpty() ? context.getApplicationInfo().loadLabel(context.getPackageManager()) : name)
                .setIcon(IconCompat.createWithResource(context, context.getApplicationInfo().icon))
                .setIntent(intent)
                .build();
        return ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
