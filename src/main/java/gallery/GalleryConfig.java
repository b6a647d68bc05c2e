package gallery;

import app.gallery.AppConfig;

/**
 * Defaults of album screens opened from other apps.
 */
public final class GalleryConfig {

    /** Filter of the album an opened file belongs to: photos and videos. */
    public static int defaultSort = AppConfig.FILTER_ALL;

    private GalleryConfig() {
    }
}
