package settings;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.lb.library.ApplicationHelper;
import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

import xf.BasePreferences;

/**
 * Album list settings: the order of the user's groups as last shown, and whether album
 * shortcuts can be offered.
 */
public class AlbumSettings extends BasePreferences {

    private static volatile AlbumSettings instance;

    private AlbumSettings() {
        super("album_sp");
    }

    public static AlbumSettings getInstance() {
        if (instance == null) {
            synchronized (AlbumSettings.class) {
                if (instance == null) {
                    instance = new AlbumSettings();
                }
            }
        }
        return instance;
    }

    /** Keeps the ids of the groups in the order shown. */
    public void saveOrder(Context context, List<GroupEntity> groups) {
        StringBuilder order = new StringBuilder();
        if (groups != null) {
            for (GroupEntity group : groups) {
                if (order.length() > 0) {
                    order.append(',');
                }
                order.append(group.getGroupId());
            }
        }
        putString("key_group_order", order.toString());
    }

    /** Album shortcuts can be added: the launcher takes pinned shortcuts. */
    public boolean isOptionEnabled() {
        Context context = ApplicationHelper.getInstance().getContext();
        return context != null && ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
