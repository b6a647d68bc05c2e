package entity;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Texts of an action-list row.
 */
public final class MediaItemFormatter {

    private MediaItemFormatter() {
    }

    /** The row's total size ("12 MB"). */
    public static String formatSize(Context context, MediaItem item) {
        return Formatter.formatShortFileSize(context, item.getSize());
    }

    /** The row's extra line, or null when it has none. */
    public static CharSequence formatSubtitle(Context context, MediaItem item) {
        return item.getSubtitle();
    }
}
